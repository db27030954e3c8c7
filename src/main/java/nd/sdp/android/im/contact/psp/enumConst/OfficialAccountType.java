/*
 * Each constant keeps the string given to its constructor, and getValue returns it unchanged.
 */
package nd.sdp.android.im.contact.psp.enumConst;

/**
 * Kinds of official accounts; getValue is the "type" the server and the local table hold.
 * OfficialAccountAll stands for every kind and has no value of its own.
 */
public enum OfficialAccountType {
    /**
     * getValue gives null for this constant, so code filtering by the value has to handle null.
     */
    OfficialAccountAll(null),
    OfficialAccountSubscribe("SUB"),
    OfficialAccountEnterprise("ENT");

    private final String mValue;

    OfficialAccountType(String value) {
        mValue = value;
    }

    public String getValue() {
        return mValue;
    }
}
