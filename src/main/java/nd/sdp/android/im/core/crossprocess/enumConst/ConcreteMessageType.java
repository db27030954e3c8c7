/*
 * Each constant keeps the int given to its constructor and getValue returns it; SDPMessageImpl is
 * tagged 1.
 */
package nd.sdp.android.im.core.crossprocess.enumConst;

/**
 * Tag of the concrete class of a message handed to the transport, so that the other side knows
 * what to rebuild. 0 (the transport's default) means none.
 */
public enum ConcreteMessageType {
    SDPMessageImpl(1);

    private final int value;

    ConcreteMessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
