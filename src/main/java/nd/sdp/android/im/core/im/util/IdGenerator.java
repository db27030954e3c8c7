package nd.sdp.android.im.core.im.util;

import java.util.Random;

/**
 * 逻辑主键的生成类
 */
public final class IdGenerator {

	/**
	 * 根据时间算法，拼装出逻辑主键
	 * @param logicId 逻辑id
	 * @param time 时间戳（毫秒）
	 * @return 逻辑主键
	 * 生成的规则：
	 * 低32位为逻辑id，高32位取自时间戳
	 */
	public static long combineIdParts(int logicId, long time){
		// The mask stops a negative logicId from sign-extending into the high half. For example,
		// logicId 5 with time 0x0000019012345678 gives 0x0000019000000005.
		return (0xffffffffL & (long)logicId ) | (0xffffffff00000000L & time);
	}

	/**
	 * 生成逻辑主键
	 * @return 逻辑主键
	 */
	public static long generateId(){
		// nextInt(Integer.MAX_VALUE) is never negative. The high half of the time changes only
		// about every 2^32 ms.
		return combineIdParts(new Random().nextInt(Integer.MAX_VALUE), System.currentTimeMillis() );
	}
}
