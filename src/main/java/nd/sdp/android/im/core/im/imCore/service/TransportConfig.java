/*
 * Persists one boolean, whether the transport service last shut down normally, in the private
 * shared-preferences file "transport_config". getInstance lazily creates one shared object. Reads
 * go through isNormalShutdown and writes through setNormalShutdown, which commits synchronously so
 * that a read right after a write sees the new value.
 */
package nd.sdp.android.im.core.im.imCore.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;

/**
 * 传输服务的配置
 */
public final class TransportConfig {

	/* 退出标志 */
	private static final String IS_NORMAL_SHUTDOWN_KEY = "IS_NORMAL_SHUTDOWN";

	private static TransportConfig instance = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;


	public TransportConfig(Context context) {

		if (context == null) {
			// 抛出异常
			throw new IllegalArgumentException("Context can not be null");
		}
		// 私有模式的配置文件

		this.preferences = context.getSharedPreferences("transport_config",
				Context.MODE_PRIVATE);
		this.editor = this.preferences.edit();

	}

	/**
	 * 获取配置文件实例
	 * 
	 * @param context
	 * @return 返回配置文件实例
	 */
	public synchronized static TransportConfig getInstance(Context context) {

		// Synchronized so that concurrent first calls build only one instance; every later call
		// ignores its context argument.
		if (instance == null) {
			instance = new TransportConfig(context);
		}
		return instance;
	}

	
	/**
	 * 判断是否正常退出标记
	 * 
	 * @return true 如果为正常退出标识，否则表示异常退出
	 */
	public boolean isNormalShutdown() {
		// Defaults to false when the key was never written, so a first start counts as an abnormal
		// shutdown.
		return this.preferences.getBoolean(IS_NORMAL_SHUTDOWN_KEY, false);
	}

	/**
	 * 设置退出标记
	 * 
	 * @param normalShutdown 是否正常退出
	 */
	public void setNormalShutdown(boolean normalShutdown) {

		// 设置正常退出
		TransportLogUtils.I("saveNormalShutdown:" + normalShutdown);
		this.editor.putBoolean(IS_NORMAL_SHUTDOWN_KEY, normalShutdown);
		this.editor.commit();
	}


}
