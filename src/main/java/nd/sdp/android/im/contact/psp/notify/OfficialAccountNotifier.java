/*
 * Holds two observer lists, one for loading status and one for account events, and sends each
 * notification to every registered observer. Each notify method copies the list and calls
 * observers from the copy, so an observer that adds or removes itself during a callback does not
 * break the loop. An exception from one observer is printed and the rest still run. Account events
 * with a null detail, or a cancel with an ID of zero or below, reach nobody. Only getInstance is
 * synchronized; the register, remove and notify methods are not.
 */
package nd.sdp.android.im.contact.psp.notify;

import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.contact.psp.bean.OfficialAccountDetail;
import nd.sdp.android.im.core.utils.LogUtils;

/**
 * 公众号通知器
 *
 */
public class OfficialAccountNotifier {
	/**
	 * 单例引用 
	 */
	private static OfficialAccountNotifier instance = new OfficialAccountNotifier();
	
	/**
	 * 取得实例
	 * @return 单例
	 */
	public static synchronized OfficialAccountNotifier getInstance() {
		// The instance is created eagerly when the class loads, so this only returns it.
		return instance;
	}
	
	/**
	 * 加载状态观察器
	 */
	private List<LoadingStatusObserver> loadingObservers = new ArrayList<LoadingStatusObserver>();
	
	/**
	 * 订阅信息变更观察器 
	 */
	private List<OfficialAccountObserver> accountObservers = new ArrayList<OfficialAccountObserver>();
	
	/**
     * 添加公众帐号加载状态观察器
     * @param obs 加载状态观察器
     */
    public void addLoadingObserver(LoadingStatusObserver obs) {
		// Null observers are ignored, and an observer already present (by equals) is not added
		// twice, so it is called once per notification.
		if (obs == null)
			return;
		
		if (null == loadingObservers) {
			loadingObservers = new ArrayList<LoadingStatusObserver>();
		}
		if (!loadingObservers.contains(obs)) {
			loadingObservers.add(obs);
		}
	}
    
    /**
     * 移除公众帐号加载状态观察器
     * @param obs 加载状态观察器
     */
    public void removeLoadingObserver(LoadingStatusObserver obs) {
    	if (obs == null || loadingObservers == null) {
    		return;
    	}
    	
    	// Removes one matching entry by equals; an observer that was never registered is a no-op.
    	loadingObservers.remove(obs);
    }
    
    /**
     * 公众号加载状态变更通知
     * @param nStatus 加载状态
     */
    public void notifyLoadingStatus(int nStatus) {
    	//加载状态
    	LogUtils.info("jdoe", "notifyOALoadingStatusChanged:" + nStatus);
    	// 执行拷贝
    	List<LoadingStatusObserver> tempList = new ArrayList<LoadingStatusObserver>();
        // Snapshot before iterating: an observer calling removeLoadingObserver inside its callback
        // would otherwise make the for-each loop throw ConcurrentModificationException.
        tempList.addAll(loadingObservers);
        // 通知
        for (LoadingStatusObserver obs : tempList) {
        	try {
        		// Any Exception from an observer is printed and the loop continues; Errors are not
        		// caught.
        		obs.onLoadingStatusChanged(nStatus);
        	} catch (Exception e) {
				e.printStackTrace();
			}
        }
        tempList.clear();
    }
    
    /**
     * 添加订阅观察器
     * @param obs 订阅观察器
     */
	public void addAccountObserver(OfficialAccountObserver obs) {
		if (obs == null)
			return;
		
		if (null == accountObservers) {
			accountObservers = new ArrayList<OfficialAccountObserver>();
		}
		if (!accountObservers.contains(obs)) {
			accountObservers.add(obs);
		}
	}
	
	/**
	 * 移除订阅观察器
	 * @param obs 订阅观察器
	 */
    public void removeAccountObserver(OfficialAccountObserver obs) {
    	if (obs == null || accountObservers == null) {
    		return;
    	}
    	
    	accountObservers.remove(obs);
    }
    
    /**
     * 订阅通知
     * @param info 订阅的公众号
     */
    public void notifySubscribed(OfficialAccountDetail info) {
    	// 订阅
    	if (info != null) {
	    	// 执行拷贝
	    	LogUtils.info("jdoe", "notifyOfficialAccountSubed:" + info.getPsp_name());
	    	// Both subscribes and collects arrive here, from MyOfficialAccounts calls and from
	    	// push handling.
	    	List<OfficialAccountObserver> tempList = new ArrayList<OfficialAccountObserver>();
	        tempList.addAll(accountObservers);
	        // 通知
	        for (OfficialAccountObserver obs : tempList) {
	        	try {
	        		obs.onOfficialAccountSubed(info);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        tempList.clear();
    	}
    }
    
    /**
     * 取消订阅通知
     * @param info 取消订阅的公众号
     */
    public void notifyUnsubscribed(OfficialAccountDetail info) {
        // 取消订阅
        if (info != null) {
	        // 执行拷贝
	        LogUtils.info("jdoe", "notifyOfficialAccountUnSubed:" + info.getPsp_name());
	    	// Reached from unsubscribeOfficialAccount, cancelCollectOfficialAccount and
	    	// unsubscribe pushes.
	    	List<OfficialAccountObserver> tempList = new ArrayList<OfficialAccountObserver>();
	        tempList.addAll(accountObservers);
	        // 通知
	        for (OfficialAccountObserver obs : tempList) {
	        	try {
	        		obs.onOfficialAccountUnsubed(info);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        tempList.clear();
        }
    }
    
    /**
     * 取消收藏通知
     * @param info 取消收藏的公众号
     */
    public void notifyUnCollected(OfficialAccountDetail info) {
        if (info != null) {
	        // 执行拷贝
	    	List<OfficialAccountObserver> tempList = new ArrayList<OfficialAccountObserver>();
	        // Within this code only the uncollect push handler calls this, and unlike the other
	        // account notifications it writes no log line.
	        tempList.addAll(accountObservers);
	        // 通知
	        for (OfficialAccountObserver obs : tempList) {
	        	try {
	        		obs.onOfficialAccountUnCollect(info);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        tempList.clear();
        }
    }
    
    /**
     * 公众号信息变更通知
     * @param info 变更信息的公众号
     */
    public void notifyChanged(OfficialAccountDetail info) {
        // 更新资料
        if (info != null) {
	        // 执行拷贝
	        LogUtils.info("jdoe", "notifyOfficialAccountChanged:" + info.getPsp_name());
	    	// Reached from fetchAndSaveAccount and from handleChangeInfo, so a change-info push
	    	// whose fetch succeeds triggers this twice.
	    	List<OfficialAccountObserver> tempList = new ArrayList<OfficialAccountObserver>();
	        tempList.addAll(accountObservers);
	        // 通知
	        for (OfficialAccountObserver obs : tempList) {
	        	try {
	        		obs.onOfficialAccountChanged(info);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        tempList.clear();
        }
    }
    
    /**
     * 公众号菜单变更通知
     * @param info 变更菜单的公众号
     */
    public void notifyMenuChanged(OfficialAccountDetail info) {
        // 变更菜单
        if (info != null) {
	        // 执行拷贝
	        LogUtils.info("jdoe", "notifyOfficialAccountMenuChanged:" + info.getPsp_name());
	    	List<OfficialAccountObserver> tempList = new ArrayList<OfficialAccountObserver>();
	        // Sent after OfficialAccountUtil.clearMenu has blanked the stored menu.
	        tempList.addAll(accountObservers);
	        // 通知
	        for (OfficialAccountObserver obs : tempList) {
	        	try {
	        		obs.onOfficialAccountMenuChanged(info);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        tempList.clear();
        }
    }
    
    /**
     * 注销通知
     * @param pspid 注销的公众号ID
     */
    public void notifyCanceled(long pspid) {
        // 公众号被注销
    	if (pspid > 0) {
	        // 执行拷贝
	        LogUtils.info("jdoe", "notifyOfficialAccountCanceled:" + pspid);
	    	// Observers receive only the ID, after handleCancel has saved the status change.
	    	List<OfficialAccountObserver> tempList = new ArrayList<OfficialAccountObserver>();
	        tempList.addAll(accountObservers);
	        // 通知
	        for (OfficialAccountObserver obs : tempList) {
	        	try {
	        		obs.onOfficialAccountCanceled(pspid);
	        	} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	        tempList.clear();
    	}
    }
}
