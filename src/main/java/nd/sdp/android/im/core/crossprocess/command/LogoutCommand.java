/*
 * Asks the background service to log out by starting it with a bundle that carries only command
 * code 10002 and no further data.
 */
package nd.sdp.android.im.core.crossprocess.command;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 退出命令
 */
public class LogoutCommand extends CrossProcessRequest {
	
	public LogoutCommand(Context pContext) {
		super(pContext);
	}

	/**
	 * 执行发送命令
	 */
	@Override
	public void send() {
		Intent in = createIntent();
		Bundle bundle = createBundle(10002);
		in.putExtras(bundle);
		getContext().startService(in);
	}
}
