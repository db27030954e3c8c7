/*
 * Process-wide singleton enum that maps each SystemNotify action to at most one BusinessProcessor.
 * It also holds a single SystemMessageProcessor for server messages, created once when the enum
 * constant initialises. Registration ignores null arguments and keeps the first processor
 * registered for an action; later registrations for the same action are dropped. Lookups with a
 * null action return null.
 */
package nd.sdp.android.im.core.im.imCore.businessProcessor;

import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.im.systemmsg.SystemMessageProcessor;
import nd.sdp.android.im.sdk.im.enumConst.SystemNotify;

public enum BusinessProcessorFactory {
    	
	instance;

	private ConcurrentHashMap<SystemNotify, BusinessProcessor> mProcessorMap = new ConcurrentHashMap<SystemNotify, BusinessProcessor>();
	private BusinessProcessor mIMBusinessProcessor;

	private BusinessProcessorFactory() {
		mIMBusinessProcessor = new SystemMessageProcessor();
	}
	/**
	 * Register system notification handle
	 */
	public void registerBusinessProcessor(SystemNotify pNotify, BusinessProcessor pProcessor) {
		if(pNotify == null || pProcessor == null || mProcessorMap.containsKey(pNotify)) {
			return;
		}
		mProcessorMap.put(pNotify, pProcessor);
	}
	/**
	 * Get system notification handle
	 */
	public BusinessProcessor getBusinessProcessor(SystemNotify pNotify) {
		if(pNotify == null) {
			return null;
		}
		return mProcessorMap.get(pNotify);
	}
	/**
	 * Get socket server message handle
	 */
	public BusinessProcessor getIMProcessor() {
		return mIMBusinessProcessor;
	}
}
