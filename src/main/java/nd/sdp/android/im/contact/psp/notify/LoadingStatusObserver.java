package nd.sdp.android.im.contact.psp.notify;

/**
 * 加载状态观察器
 *
 */
public interface LoadingStatusObserver {
	
	/**
	 * 加载状态变化
	 * @param nStatus 加载状态
	 */
	void onLoadingStatusChanged(int nStatus);
}
