/*
 * Maps each join-request policy to an int code from 1 to 3 and converts it both ways for Android
 * parcels and Jackson JSON. writeToParcel stores the code, CREATOR rebuilds the constant by
 * comparing codes, and forValue and toValue go through the static namesMap that the static block
 * fills after the constants are built.
 */
package nd.sdp.android.im.sdk.group.enumConst;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * 群入群申请策略
 */
public enum GroupJoinRequestPolicy implements Parcelable {

    /**
     * 自动批准新入群申请
     */
    AUTOMATIC_GRANT(1),
    /**
     * 手动批准新入群申请
     */
    MANUAL_GRANT(2),

    /**
     * 自动驳回新入群申请
     */
    AUTOMATIC_REJECT(3);

    ;

    private final int value;

    GroupJoinRequestPolicy(int value) {
        this.value = value;
    }

    /**
     * 获取 GroupJoinRequestPolicy枚举值
     * @return GroupJoinRequestPolicy枚举值
     */
    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.value);
    }

    public static final Creator<GroupJoinRequestPolicy> CREATOR = new Creator<GroupJoinRequestPolicy>() {
        @Override
        public GroupJoinRequestPolicy createFromParcel(Parcel source) {
            int policy = source.readInt();
            if (policy == AUTOMATIC_GRANT.getValue()){
                return AUTOMATIC_GRANT;
            } else if (policy == MANUAL_GRANT.getValue()){
                return MANUAL_GRANT;
            } else if (policy == AUTOMATIC_REJECT.getValue()){
                return AUTOMATIC_REJECT;
            }
            // Codes outside 1 to 3, including 0, come back as null, so callers reading a parcel
            // must handle a missing policy.
            return null;
        }

        @Override
        public GroupJoinRequestPolicy[] newArray(int size) {
            return new GroupJoinRequestPolicy[size];
        }
    };

    //用于枚举类型的查询
    static private Map<Integer, GroupJoinRequestPolicy> namesMap = new HashMap<Integer, GroupJoinRequestPolicy>();
    static {
        // Every constant must be registered here; one left out would make forValue return null for
        // its code.
        namesMap.put(AUTOMATIC_GRANT.getValue(), AUTOMATIC_GRANT);
        namesMap.put(MANUAL_GRANT.getValue(), MANUAL_GRANT);
        namesMap.put(AUTOMATIC_REJECT.getValue(), AUTOMATIC_REJECT);
    }

    @JsonCreator
    public static GroupJoinRequestPolicy forValue(int value){
        // For example, forValue(2) gives MANUAL_GRANT and forValue(4) gives null.
        return namesMap.get(value);
    }

    @JsonValue
    public int toValue() {
        for (Map.Entry<Integer, GroupJoinRequestPolicy> entry : namesMap.entrySet()) {
            if (entry.getValue() == this)
                return entry.getKey();
        }
        // The fallback 0 matches no constant here, so feeding it back to forValue would give null.
        return 0;
    }
}
