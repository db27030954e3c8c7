/*
 * Estimates current server time by remembering the last server timestamp and the local clock
 * reading when it arrived, then adding the whole seconds of local time elapsed since.
 * updateServerTime keeps both values in memory and commits them to SharedPreferences, so the
 * estimate survives process restarts. While the in-memory timestamp is still zero, getServerTime
 * falls back to the stored pair; with nothing stored it uses the local clock in seconds. Example:
 * a server value of 1000 received at local millis 50000, read at local millis 55500, gives 1000 +
 * 5 = 1005.
 */
package nd.sdp.android.im.core.im.imCore.codec;

import android.content.SharedPreferences;

import com.nd.smartcan.commons.util.logger.Logger;

import nd.sdp.android.im.core.SdkContext;

/**
 * 服务器时间校对类
 */
public class ServerTimeManager {
    private static ServerTimeManager instance = new ServerTimeManager();
    private long serverTime = 0;
    //更新服务器时间时的本地时间(ms)
    private long startUpdateTime;

    public static ServerTimeManager getInstance() {
        if (instance == null) {
            instance = new ServerTimeManager();
        }
        return instance;
    }

    /**
     * 更新服务器时间
     *@param cwrokTime 服务器最新时间
     */
    public void updateServerTime(long cwrokTime) {

        this.serverTime = cwrokTime;

        startUpdateTime = System.currentTimeMillis();
        Logger.v("DEBUG", "cwrokTime:" + cwrokTime);
        Logger.v("DEBUG", "mStartUpdatetime:" + startUpdateTime);


        SharedPreferences mSettings = SdkContext.getAppContext().getSharedPreferences("serverTimeSp", 0);
        SharedPreferences.Editor mEditor = mSettings.edit();
        mEditor.putLong("serverTimekey", serverTime);
        mEditor.putLong("StartUpdateTimeKey", startUpdateTime);
        mEditor.commit();
    }

    /**
     * 获取服务器时间
     *@return 服务器时间,单位为秒
     */
    public long getServerTime() {
        long standardTime = this.serverTime;
        //内存中没有服务器时间时,取缓存中值
        if (this.serverTime == 0) {
            SharedPreferences mSettings =   SdkContext.getAppContext().getSharedPreferences("serverTimeSp", 0);
            standardTime = mSettings.getLong("serverTimekey", System.currentTimeMillis() / 1000);
            startUpdateTime = mSettings.getLong("StartUpdateTimeKey", System.currentTimeMillis());

            Logger.v("DEBUG", "standardTime2:" + standardTime);
            Logger.v("DEBUG", "mStartUpdatetime2:" + startUpdateTime);
        }
        long nowUpdatetime = System.currentTimeMillis();
        long percise = (nowUpdatetime - startUpdateTime) / 1000;
        long resultTime = standardTime + percise;
        return resultTime;
    }


}
