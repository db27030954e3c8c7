/*
 * Maps each group invite policy to an int code and converts it both ways for Android parcels and
 * Jackson JSON. writeToParcel writes the code and CREATOR reads it back by comparing it against
 * each constant, while forValue and toValue use the static namesMap, which the static block fills
 * once the constants exist.
 */
package nd.sdp.android.im.sdk.group.enumConst;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.HashMap;
import java.util.Map;

/**
 * 群邀请策略
 */
public enum GroupInvitePolicy implements Parcelable {

    /**
     * 普通成员不能邀请，管理员（群主）可以
     */
    ONLY_MANAGER(0),
    /**
     * 所有成员都可以邀请
     */
    ALL_MEMBER(1);

    ;

    private final int value;

    GroupInvitePolicy(int value) {
        this.value = value;
    }

    /**
     * 获取 GroupInvitePolicy 枚举值
     * @return GroupInvitePolicy 枚举值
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

    public static final Creator<GroupInvitePolicy> CREATOR = new Creator<GroupInvitePolicy>() {
        @Override
        public GroupInvitePolicy createFromParcel(Parcel source) {
            int policy = source.readInt();
            if (policy == ONLY_MANAGER.getValue())
                return ONLY_MANAGER;
            else if (policy == ALL_MEMBER.getValue())
                return ALL_MEMBER;
            // Any parcel code other than 0 or 1 yields null rather than an exception.
            return null;
        }

        @Override
        public GroupInvitePolicy[] newArray(int size) {
            return new GroupInvitePolicy[size];
        }
    };

    //用于枚举类型的查询
    static private Map<Integer, GroupInvitePolicy> namesMap = new HashMap<Integer, GroupInvitePolicy>();
    static {
        namesMap.put(ONLY_MANAGER.getValue(), ONLY_MANAGER);
        namesMap.put(ALL_MEMBER.getValue(), ALL_MEMBER);
    }

    @JsonCreator
    public static GroupInvitePolicy forValue(int value){
        // The int is boxed as the map key, so forValue(1) gives ALL_MEMBER and forValue(5) gives
        // null.
        return namesMap.get(value);
    }

    @JsonValue
    public int toValue() {
        // Scans the map for this constant and returns its key, which equals value; the final 0 is
        // reached only if the constant is absent from the map.
        for (Map.Entry<Integer, GroupInvitePolicy> entry : namesMap.entrySet()) {
            if (entry.getValue() == this)
                return entry.getKey();
        }
        return 0;
    }

}
