package nd.sdp.android.im.contact.psp.core;

import android.content.Context;

/**
 * 功能 ：公众号操作中创建不同管理类的工厂类
 */

public final class OfficialAccountOperatorFactory {

	private static String baseUrl = "http://official-account.example/";

	public static String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Takes effect on every request built afterwards, because each API method reads the base URL
	 * at call time.
	 */
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	/**
	 * The factory method to create an official account operator.
	 */
	public static OfficialAccountService createOperator(Context context, String uri) {
		return new OfficialAccountOperatorImpl(context, uri);
	}

}
