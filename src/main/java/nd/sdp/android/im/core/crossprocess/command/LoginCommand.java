/*
 * Builds the login request for the background service and starts it. send reads the current
 * account user and stops without sending anything when there is no user or no MAC token. Otherwise
 * it fills one bundle under command code 10001 with the LBS server host and port, the user's
 * credentials and the client's version, device and network details. The helpers all write into
 * that same bundle, and send attaches it to the intent only after all of them have run.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.sdp.im.transportlayer.Utils.TransportNetWorkUtils;
import com.nd.sdp.im.transportlayer.enumConst.IMNetwokType;
import com.nd.smartcan.accountclient.CurrentUser;
import com.nd.smartcan.accountclient.UCManager;

import nd.sdp.android.im.core.SdkContext;
import nd.sdp.android.im.core.im.MessageDispatcher;
import nd.sdp.android.im.core.utils.AppVersionUtils;
import nd.sdp.android.im.sdk.ImServerConfig;

/**
 * 登录命令
 */
public class LoginCommand extends CrossProcessRequest {

	public LoginCommand(Context pContext) {
		super(pContext);
	}

	@Override
	public void send() {
		CurrentUser pCurrentUser = UCManager.getInstance().getCurrentUser();
		if (pCurrentUser == null) {
			return;
		}

		if (pCurrentUser.getMacToken() == null) {
			return;
		}
		
		Intent in = createIntent();
		Bundle bundle = createBundle(10001);

		addServerInfo(bundle);
		putUserInfo(pCurrentUser, bundle);
		putClientInfo(bundle);
		
		in.putExtras(bundle);
		context.startService(in);
	}
	
	private void addServerInfo(Bundle bundle) {
		putServerAddress(ImServerConfig.lbsHost, ImServerConfig.lbsPort , bundle);
	}

	private void putServerAddress(String pAddr, int pPort , Bundle bundle) {
		bundle.putString("SERVER_ADDR", pAddr);
		bundle.putInt("SERVER_PORT", pPort);
	}
	
	/**
	 * Any null along the user or token chain, such as a missing user or token time, throws here.
	 * The catch forces the client offline, and the keys already written stay in the bundle.
	 */
	private void putUserInfo(CurrentUser pCurrentUser, Bundle bundle) {
		try {
			bundle.putLong("UID", pCurrentUser.getUser()
					.getUid());
			bundle.putString("ACCESS_TOKEN", pCurrentUser.getMacToken()
					.getAccessToken());

			bundle.putLong("TOKEN_LOGIN_TIME", pCurrentUser.getLoginTime());
			bundle.putLong("TOKEN_CURRENT_TIME", pCurrentUser.getMacToken()
					.getCurrentTime().getTime());
			bundle.putString("MAC_KEY", pCurrentUser.getMacToken()
					.getMacKey());
			bundle.putBoolean("ENCRYPT", true);
		} catch (Exception e) {
			e.printStackTrace();
			// 用户数据中有null时会发生异常，此时强制下线
			MessageDispatcher.instance.onForceOffLine();
		}

	}
	
	private void putClientInfo(Bundle bundle) {
		//当前版本
		String appVersion = AppVersionUtils.getAppVersion(SdkContext.getAppContext());
		String deviceName = "android";
		// Falls back to "android" when the build reports a null or empty model.
		if (!TextUtils.isEmpty(Build.MODEL)) {
			deviceName = Build.MODEL;
		}
		//当前网络类型
		String networkType;
		IMNetwokType  imNetworkType = TransportNetWorkUtils.getCurrentNetworkType(context);
		// A null type and UNKNOWN both end up as UNKNOWN's description, so NETWORK_TYPE is filled
		// rather than left out.
		if(imNetworkType != null && imNetworkType != IMNetwokType.UNKNOWN) {
			networkType = imNetworkType.getDesc();
		} else {
			networkType = IMNetwokType.UNKNOWN.getDesc();
		}
		bundle.putString("APP_VERSION", appVersion);
		bundle.putString("DEVICE_NAME", deviceName);
		bundle.putString("NETWORK_TYPE", networkType);
	}
}
