/*
 * Runs a sticky Android service that ties the transport-layer manager to system events. On
 * creation it registers a connection observer, loads the shared shutdown flag from TransportConfig
 * and registers a receiver for connectivity and user-present broadcasts. On destruction it undoes
 * both registrations and starts itself again unless the flag records a normal shutdown. The
 * observer rebroadcasts every connection status and clears the flag on Connected, while the
 * receiver stops a connected manager when the network is lost.
 */
package nd.sdp.android.im.core.im.imCore.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.nd.sdp.im.transportlayer.IIMConnectionStatusObserver;
import com.nd.sdp.im.transportlayer.ITransportLayerManager;
import com.nd.sdp.im.transportlayer.Utils.TransportLogUtils;
import com.nd.sdp.im.transportlayer.Utils.TransportNetWorkUtils;
import com.nd.sdp.im.transportlayer.enumConst.IMConnectionLayerStatus;
import com.nd.sdp.im.transportlayer.enumConst.IMNetwokType;

import nd.sdp.android.im.core.SdkContext;

/**
 * 通信模块线程服务
 */
public class TransportService  extends Service {

	/** 依赖的传输层管理器 */
	private ITransportLayerManager transportManager = null;
	/** 服务的配置文件 */
	private TransportConfig transportConfig = null;
	/** 网络状态检测模块 */
	private ConnectivityManager connectivityManager = null;

	/** 连接变化监听者 */
	private IIMConnectionStatusObserver connectionObserver = new IIMConnectionStatusObserver() {
		@Override
		public void onConnectionStatusChanged(IMConnectionLayerStatus status) {
			TransportLogUtils.W("conn status:" + status.getDesc());

			// 广播当前连接状态
			broadcastConnectionStatus(status);


			// 如果连接成功，更新配置文件重置标记
			if (status == IMConnectionLayerStatus.Connected) {
				// Clearing the flag on each successful connection means a later onDestroy will
				// restart the service, unless something sets the flag back to true first.
				transportConfig.setNormalShutdown(false);
			}
		}

	};

	/**
	 * 网络变化监听者 网络变化判断：必需网络可用
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ((context == null) || (intent == null)) {
				return;
			}
			// 监听系统网络即将发生的改变
			String action = intent.getAction();
			TransportLogUtils.UploadLogW("TransportService", "Service Receiver:" + action);
			if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
					|| action.equalsIgnoreCase(Intent.ACTION_USER_PRESENT)){
				TransportLogUtils.UploadLogW("TransportService", "getNetworkType");
				IMNetwokType mNetworkType = TransportNetWorkUtils.getCurrentNetworkType(context);
				//当网络断开的时候停止immanager
				if(mNetworkType == null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
					TransportLogUtils.UploadLogW("TransportService", "network not available");
					// Only a connected manager is stopped, and the receiver then returns. With no
					// network and a manager that is not connected, control falls through to the
					// Disconnected check below.
					if(transportManager.isConnected()){
						transportManager.stopIM();
						return;
					}
				}
				//已断开连接时，检查网络与退出标记
				if (transportManager.getConnectionStatus() ==  IMConnectionLayerStatus.Disconnected) {
					if(mNetworkType == null){
						TransportLogUtils.UploadLogW("TransportService", "network not available");
					}else {
						boolean isNormalShutdown = transportConfig.isNormalShutdown();
						if (isNormalShutdown == false){
							TransportLogUtils.UploadLogW("TransportService", "Network Connected:" + mNetworkType.getDesc());
							long lUid = SdkContext.getUid();
							TransportLogUtils.UploadLogW("TransportService", "getCurrentUid:" + lUid);
						}
					}
				}
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.connectivityManager = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);

		this.transportManager.addIMConnectionStatusObserver(this.connectionObserver);

		// This is the same singleton that restartServiceIfAbnormal reads, so flag writes made by
		// the observer are seen there.
		this.transportConfig = TransportConfig.getInstance(this.getApplicationContext());

		//获取当前用户ID
		long uid = 0;
		boolean isNormalShutdown = false;

		uid = SdkContext.getUid();
		isNormalShutdown = transportConfig.isNormalShutdown();

		TransportLogUtils.E("Transport Service Created。 UID:" + uid + " isNormalShutdown:" + isNormalShutdown);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		// 用户ID有效、非正常退出且网络可用时，此处不做处理
		if (uid > 0 && isNormalShutdown == false && info != null
				&& info.isAvailable()) {

		}

		// The receiver is registered last, and unregisterNetworkReceiver in onDestroy expects it
		// to be registered, because unregisterReceiver throws for a receiver that was never
		// registered.
		registerNetworkReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TransportLogUtils.E("Transport Service Destoryed");
		if(this.transportManager !=null) {
			this.transportManager.removeIMConnectionStatusObserver(this.connectionObserver);
		}
		// 执行恢复
		this.restartServiceIfAbnormal(this.getApplicationContext());
		unregisterNetworkReceiver();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		/**
		 * 被系统强制Kill掉后，会进行重启。因此需要返回START_STICKY.
		 */

		return Service.START_STICKY;
	}
	
	/**
	 * 广播IM的当前连接状态
	 * 
	 * @param status
	 *            连接的状态
	 */
	private void broadcastConnectionStatus(IMConnectionLayerStatus status) {
		// Null statuses are dropped. Otherwise receivers of the broadcast name get the status
		// value under the extra "status".
		if (status != null) {
			Intent in = new Intent(IMConnectionLayerStatus
					.getBroadcastName());
			in.putExtra("status", status.getValue());
			sendBroadcast(in);
		}
	}

	/**
	 * 注册网络变化监听者
	 */
	private void registerNetworkReceiver() {
		// 注册ConnectivityManager的变更广播
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(networkReceiver, mFilter);

	}

	/**
	 * 注销网络监听
	 */
	private void unregisterNetworkReceiver() {
		if(networkReceiver != null){
			unregisterReceiver(networkReceiver);
		}
	}
	
	/**
	 * 重启Service的方法
	 */
	public static void restartServiceIfAbnormal(Context context) {

		// A null context does nothing. The flag is read from the shared TransportConfig, created
		// here if needed, and startService is sent only when the flag is false.
		if (context != null) {
			// 如果不是被正常退出的，紧急重启服务
			if (TransportConfig
					.getInstance(context.getApplicationContext())
					.isNormalShutdown() == false) {

				// 重新启动服务
				Intent iStartor = new Intent(context, TransportService.class);
				context.startService(iStartor);
			}
		}

	}


}
