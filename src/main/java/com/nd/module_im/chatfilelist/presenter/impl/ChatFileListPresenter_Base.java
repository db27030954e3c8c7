/*
 * Abstract presenter for a chat's file list: it turns server or locally cached file dentries and
 * this device's upload records into FileInfo rows, starts, pauses and deletes transfers, and
 * passes every result and transfer callback to the IView. onActivityCreate must run first, since
 * it stores the contact type, contact id and conversation id, picks the upload manager keyed by
 * that conversation id and registers both transfer listeners. onActivityDestroy removes the
 * listeners and cancels the three tracked subscriptions. Listing, searching, remote deletion and
 * transfer starts run on Schedulers.io() and report to the view on the Android main thread.
 * Subclasses supply the conversation lookup and the delete permission check.
 */
package com.nd.module_im.chatfilelist.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.nd.android.sdp.dm.DownloadManager;
import com.nd.android.sdp.dm.observer.DownloadObserver;
import com.nd.android.sdp.dm.options.DownloadOptions;
import com.nd.android.sdp.dm.pojo.BaseDownloadInfo;
import com.nd.android.sdp.dm.pojo.IDownloadInfo;
import com.nd.module_im.IMGlobalVariable;
import com.nd.module_im.R;
import com.nd.module_im.chatfilelist.ChatFileSdk;
import com.nd.module_im.chatfilelist.bean.FileDentry;
import com.nd.module_im.chatfilelist.bean.FileGetResult;
import com.nd.module_im.chatfilelist.bean.FileInfo;
import com.nd.module_im.chatfilelist.bean.FileSearchResult;
import com.nd.module_im.chatfilelist.bean.FileState;
import com.nd.module_im.chatfilelist.bean.FileType;
import com.nd.module_im.chatfilelist.bean.UploadDentry;
import com.nd.module_im.chatfilelist.presenter.IChatFileListPresenter;
import com.nd.module_im.chatfilelist.utils.ChatFileUtil;
import com.nd.module_im.chatfilelist.utils.FileInfoUtil;
import com.nd.module_im.common.helper.aop.EventAspect;
import com.nd.module_im.common.utils.SelectContactManager;
import com.nd.smartcan.appfactory.AppFactory;
import com.nd.smartcan.appfactory.nativejs.util.MapScriptable;
import com.nd.smartcan.commons.util.logger.Logger;
import com.nd.smartcan.content.model.Dentry;
import com.nd.smartcan.frame.exception.DaoException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.core.utils.NetworkUtils;
import nd.sdp.android.im.core.utils.StorageUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.exception.IMException;
import nd.sdp.android.im.sdk.fileTransmit.UploadEntity;
import nd.sdp.android.im.sdk.fileTransmit.UploadListener;
import nd.sdp.android.im.sdk.fileTransmit.UploadManager;
import nd.sdp.android.im.sdk.fileTransmit.UploadManagerFactory;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.message.IFileMessage;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;
import nd.sdp.android.im.sdk.im.message.SDPMessageFactory;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public abstract class ChatFileListPresenter_Base implements IChatFileListPresenter {
	/**
	 * Page size for network listing and search. A page that returns exactly this many entries sets
	 * hasNext, so 20 results lead to another request and 7 results end paging. A last page of
	 * exactly 20 therefore costs one further request, which may come back empty.
	 */
	protected static final int PAGE_LIMIT_SIZE = 20;
	
	/**
	 * Both managers are assigned in onActivityCreate and stay null until then, so pause,
	 * downloadFile, upload and row building must not be called before it.
	 */
	protected DownloadManager mDownloadManager;
	protected UploadManager mUploadManager;
	/**
	 * Contact identity comes from onActivityCreate. mContactType also selects the upload module in
	 * ChatFileSdk.getUpload, and mConversationId becomes the upload manager key through
	 * getUploadManagerId.
	 */
	protected long mContactId;
	protected int mContactType;
	protected String mConversationId;
	
	protected IView mView;
	protected Context mContext;
	
	/**
	 * Each subscription is non-null only while its request runs. It is reset in onCompleted or
	 * onError and cancelled in onActivityDestroy. mGetConversationSub also lets only one
	 * conversation lookup run at a time.
	 */
	protected Subscription mGetConversationSub;
	protected Subscription mGetFileInfoSubscribe;
	protected Subscription mGetSearchInfoSub;
	
	public ChatFileListPresenter_Base(Context context, IView view) {
		mView = view;
		mContext = context;
	}
	
	/**
	 * Upload callbacks are keyed by local path. On success the view is updated first, and then the
	 * subclass hook receives the server dentry.
	 */
	protected UploadListener mUploadListener = new UploadListener(){
		@Override
		public void onSuccess(Dentry dentry,
				String path) {
			mView.onUpLoadFileInfoSuccess(path, dentry);
			onFileUploadSucsGetDentrySucs(dentry);
		}
		
		@Override
		public void onFail(String path, Exception errorMsg) {
			mView.onUpLoadFileInfoFaild(path, errorMsg);			
		}
		
		@Override
		public void onProgress(String path, long now, long total) {
			mView.onUpLoadFileInfoTransmitChage(path, now, total);			
		}
		
	};
	
	/**
	 * Download callbacks are keyed by the module id that ChatFileUtil.makeDownloadModuleIdFromUrl
	 * builds from the dentry id. Both a cancel and an error reach the view as a failure for that
	 * id.
	 */
	protected DownloadObserver.OnDownloadLisener mDownloadListener = new DownloadObserver.OnDownloadLisener(){
		@Override
		public void onPause(String mID) {
			mView.onDownloadFileInfoPause(mID);
		}
		
		@Override
		public void onComplete(String mID) {
	        // The local path is read from the download manager's stored record. If that lookup
	        // throws or finds nothing, the view still gets the success callback, with a null path.
	        String localPath = null;
	        try {
	            IDownloadInfo downloadInfo = mDownloadManager.getDownloadInfo(mContext, BaseDownloadInfo.class, mID);
	            if(downloadInfo != null){
	                localPath = downloadInfo.getFilePath();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();

	        }

			mView.onDownloadFileInfoSuccess(mID, localPath);
		}
		
		@Override
		public void onProgress(String mID,long now, long total) {
			mView.onDownloadFileInfoTransmitChage(mID, now, total);	
		}
		
		@Override
		public void onCancel(String mID) {
			mView.onDownloadFileInfoFaild(mID);	
		}
		
		@Override
		public void onError(String mModuleId, int code) {
			mView.onDownloadFileInfoFaild(mModuleId);				
		}
	};
	
	@Override
	public boolean pause(FileInfo fileInfo) {
		if(fileInfo.getType() != FileType.DOWNLOAD){
			return false;
		}
		
		// The module id has to be built the same way as in downloadFile, so that the pause
		// addresses the task that was started. Upload rows return false above without touching
		// either manager.
		String url = ChatFileUtil.makeDownloadModuleIdFromUrl(fileInfo.getDentryId());		
		mDownloadManager.pause(mContext, url);
		
		return true;
	}
	
	@Override
	public boolean resume(FileInfo fileInfo) {
		if(fileInfo.getType() != FileType.DOWNLOAD){
			return false;
		}
		
		//here resume and retry is same ACTION
		downloadFile(fileInfo);
		
		return true;
	}
	
	/**
	 * Builds a DOWNLOAD row from a server dentry. A local download record sets the path, state and
	 * transferred bytes; without one the row starts as TRANSMIT_UNSTART. For example, a remote
	 * file never downloaded here, but uploaded from /sdcard/a.pdf that still exists, ends up
	 * TRANSMIT_SUCCESS with that path.
	 */
	protected FileInfo fileDentry2FileInfo(FileDentry fileDentry){

		FileInfo fileInfo = new FileInfo();
		
		fileInfo.setFileName(fileDentry.getName());
		fileInfo.setOwnUid(fileDentry.getUid());
		fileInfo.setSize(fileDentry.getSize());
		fileInfo.setDentryId(fileDentry.getDentryId());
		fileInfo.setType(FileType.DOWNLOAD);
		fileInfo.setMd5(fileDentry.getMd5());
		fileInfo.setMime(fileDentry.getMIME());
		fileInfo.setTime(fileDentry.getUpdateAt());
		
		//first check downloaded, second check uploaded
		String url = ChatFileUtil.makeDownloadModuleIdFromUrl(fileDentry.getDentryId());
		IDownloadInfo downloadInfo = ChatFileUtil.getDownloadInfo(mContext, url);
		if(downloadInfo != null){
			//downloaded
			fileInfo.setFilePath(downloadInfo.getFilePath());
			fileInfo.setState(FileInfoUtil.downloadState2FileState(downloadInfo.getState()));
			fileInfo.setmTransmitSize(downloadInfo.getCurrentSize());
		
		}else{			
			fileInfo.setState(FileState.TRANSMIT_UNSTART);
		}		
		
		// The upload lookup runs only when there is no download record, or when the record's state
		// maps to TRANSMIT_UNSTART. The upload entry must match by md5, carry a dentry id and
		// point at a file that exists.
		if(fileInfo.getState() == FileState.TRANSMIT_UNSTART){
			UploadEntity uploadEntity = mUploadManager.findUploadInfoByMd5(fileDentry.getMd5());
			if(uploadEntity != null && !TextUtils.isEmpty(uploadEntity.getDentryId())
					&& new File(uploadEntity.getPath()).exists()){
				//upload already
				fileInfo.setFilePath(uploadEntity.getPath());
				fileInfo.setState(FileState.TRANSMIT_SUCCESS);
			}
		}
			
		return fileInfo;
	}
	
	/**
	 * Gives one row per dentry, in input order, built through fileDentry2FileInfo. An empty input
	 * gives an empty list.
	 */
	protected List<FileInfo> getFileInfosFromFileDentry(List<FileDentry> fileDentries){
		List<FileInfo> fileInfos = new ArrayList<>();
		for(FileDentry fileDentry : fileDentries){
			FileInfo fileInfo = fileDentry2FileInfo(fileDentry);
			fileInfos.add(fileInfo);
		}		
		return fileInfos;
	}
	
	/**
	 * Linear scan of the upload manager's entries that returns the first entry whose md5 equals
	 * the argument, or null when none does.
	 */
	protected UploadEntity getUploadInfo(String md5){
		List<UploadEntity> list =  mUploadManager.getUploadInfos();
		if(!list.isEmpty()){
			for(UploadEntity entity : list){
				if(entity.getMd5().equals(md5)){
					return entity;
				}
			}
		} 	
		return null;
	}
	
	/**
	 * Returns the first entry with this exact local path, whatever its state. upload(String) uses
	 * it to refuse a path the manager already knows.
	 */
	protected UploadEntity getUploadInfoByLocalPath(String localPath) {  
		List<UploadEntity> list =  mUploadManager.getUploadInfos();
		if(!list.isEmpty()){
			for(UploadEntity entity : list){
				if(entity.getPath().equals(localPath)){
					return entity;
				}
			}
		} 	
		return null;
	}
	
	/**
	 * Builds an UPLOAD row owned by the current user, named after the last element of the local
	 * path and marked TRANSMITTING. No dentry id is set here. getFileInfosFromUploadDentry
	 * overwrites the state, the size and the dentry id afterwards.
	 */
	protected FileInfo uploadDentry2FileInfo(UploadDentry uploadDentry){
		String localPath = uploadDentry.getLocalPath();
		String name = ChatFileUtil.getNameFromPath(localPath);
		
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFileName(name);
		fileInfo.setOwnUid(IMGlobalVariable.getCurrentUid());
		fileInfo.setMd5(uploadDentry.getMd5());
		fileInfo.setType(FileType.UPLOAD);
		fileInfo.setFilePath(localPath);
		//set state
		fileInfo.setState(FileState.TRANSMITTING);
		fileInfo.setSize(uploadDentry.getSize());
		
		return fileInfo;
	}
	
	/**
	 * Database upload records with no upload manager entry of the same md5 are skipped. For the
	 * rest, the state is TRANSMITTING while the manager reports the path as uploading; otherwise
	 * it is TRANSMIT_SUCCESS if the entry has a dentry id, and TRANSMIT_FAIL if not. The total and
	 * current byte counts also come from the manager entry.
	 */
	protected List<FileInfo> getFileInfosFromUploadDentry(List<UploadDentry> transmitDentries){
		List<FileInfo> fileInfos = new ArrayList<>();
		FileInfo fileInfo;
		UploadEntity uploadEntity;
		for(UploadDentry transmitDentry : transmitDentries){			
			uploadEntity = getUploadInfo(transmitDentry.getMd5());
			if(uploadEntity == null){
				continue;
			}else{				
				fileInfo = uploadDentry2FileInfo(transmitDentry);
				if(fileInfo == null){
					continue;
				}
				if(mUploadManager.isUploading(uploadEntity.getPath())){
					//ui show the same as upload
					fileInfo.setState(FileState.TRANSMITTING);
				}else if(!TextUtils.isEmpty(uploadEntity.getDentryId())){
					fileInfo.setState(FileState.TRANSMIT_SUCCESS);
					
				}else{
					fileInfo.setState(FileState.TRANSMIT_FAIL);
				}
				fileInfo.setSize(uploadEntity.getTotal());
				fileInfo.setmTransmitSize(uploadEntity.getNow());//set upload size
				fileInfo.setDentryId(uploadEntity.getDentryId());
				
				fileInfos.add(fileInfo);
			
			}
		}
		return fileInfos;
	}
	
	@Override 
	public void getConversationId(int contactType, long contactId){
		// A call made while a lookup is running is ignored. The field is cleared in onCompleted
		// and onError, so a later call can start a fresh lookup.
		if(mGetConversationSub == null){
			mView.showPending();

			mGetConversationSub = Observable.create(new Observable.OnSubscribe<Conversation>() {

				@Override
				public void call(Subscriber<? super Conversation> subscriber) {
					try {						
						Conversation conversion = getConversation(contactId);
						subscriber.onNext(conversion);
						
					} catch (Exception e) {
						e.printStackTrace();
						subscriber.onError(e);
					} finally {
						// RxJava 1 wraps the subscriber in SafeSubscriber, so this onCompleted is
						// dropped after onError has fired, and the cleanup below runs once either
						// way.
						subscriber.onCompleted();
					}
				}
								
			}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<Conversation>() {

				@Override
				public void onCompleted() {
					mView.clearPending();
					mGetConversationSub = null;
				}

				@Override
				public void onError(Throwable e) {
					mView.clearPending();
					mGetConversationSub = null;
					
					// When the lookup fails, the error text is shown and the view is closed.
					if(e != null){
						mView.toast(e.getMessage());
						mView.finishView();
					}
				}
				
				@Override
				public void onNext(Conversation o) {
					mView.onGetConversation(o);
				}
			});
		}
		
	}
	
	public abstract Conversation getConversation(long contactId) throws Exception;
	
	/**
	 * get next page file dentry from net, or get all from db
	 * @param append
	 * @param lastUpdateTime
	 * @param fileDentries : return value
	 * @return if has next
	 * @throws Exception
	 */
	protected boolean setNextFileDentries(boolean append, long lastUpdateTime, List<FileDentry> fileDentries) throws Exception{		
		// Clears and then fills the caller's list. Offline, it loads every locally cached dentry
		// for this contact, ignores append and lastUpdateTime, and returns false. Online, it
		// fetches one page, newest first; for an append, the filter "updateAt lt <lastUpdateTime>"
		// asks only for entries strictly older than that time.
		boolean hasNext = false;
		fileDentries.clear();
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			//load from local
			List<FileDentry> tempFileDentris = ChatFileSdk.getInstance().getFileList().getFileDentryAllListLocal(mContactType, mContactId);
			fileDentries.addAll(tempFileDentris);
		}else{
			
			String filter = null;
			if(append){
				filter = "updateAt lt " + lastUpdateTime;
			}
			List<FileDentry> tempFileDentris = ChatFileSdk.getInstance().getFileList().getFileDentryListNet(filter, PAGE_LIMIT_SIZE, "updateAt desc", mContactType, mContactId);
			fileDentries.addAll(tempFileDentris);
			hasNext = fileDentries.size() == PAGE_LIMIT_SIZE;

		}	
		
		return hasNext;		
	}	
	
	protected List<UploadDentry> getUploadDentrys() throws Exception{
		// Reads the persisted upload records for this contact from the database operator of the
		// upload module for this contact type.
		List<UploadDentry> transmitDenties = ChatFileSdk.getInstance().getUpload(mContactType).getDbOperator().dbGetUploadDentry(mContactType, mContactId);
		return transmitDenties;
	}
	
	@Override 
	public void getFileInfo(final boolean append, final long lastUpdateTime){
		// An append that arrives during a running load is dropped. A refresh cancels the running
		// load and starts again, so the first page always answers the latest refresh.
		if(mGetFileInfoSubscribe != null){
			if(append){
				return;
			}else{
				mGetFileInfoSubscribe.unsubscribe();
				mGetFileInfoSubscribe = null;
			}			
		}
		
		mView.showPending();

		mGetFileInfoSubscribe = Observable
				.create(new Observable.OnSubscribe<FileGetResult>() {
					@Override
					public void call(Subscriber<? super FileGetResult> t) {
						try {
							// get unsuccess transmit dentry
							List<FileInfo> fileInfos = new ArrayList<>();
							
							FileGetResult fileGetResult = new FileGetResult();
							fileGetResult.setAppend(append);
							
							// do not add unsuccess dentry to the first page
							if (!append) {
								// get upload dentry
								List<UploadDentry> uploadDentries = getUploadDentrys();
								
								List<FileInfo> temp = getFileInfosFromUploadDentry(uploadDentries);

								// only add transmitting and transmit_fail dentry
								for(FileInfo f : temp){
									if(f.getState() != FileState.TRANSMIT_SUCCESS){
										fileInfos.add(f);
									}
								}
							}
							
							//get file dentry
							List<FileDentry> fileDentries = new ArrayList<>();
							// The dentry rows are appended after the upload rows. hasNext depends
							// only on the dentry page.
							boolean hasNext = setNextFileDentries(append, lastUpdateTime, fileDentries);
							
							fileInfos.addAll(getFileInfosFromFileDentry(fileDentries));
							
							fileGetResult.setFileInfos(fileInfos);
							fileGetResult.setHasNext(hasNext);
							t.onNext(fileGetResult);
							
						} catch (Exception e) {
							e.printStackTrace();
							t.onError(e);
						} finally {
							t.onCompleted();
						}
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<FileGetResult>() {

					@Override
					public void onCompleted() {
						mView.clearPending();
						mGetFileInfoSubscribe = null;
					}

					@Override
					public void onError(Throwable e) {
						mView.clearPending();
						mGetFileInfoSubscribe = null;
						if(e instanceof DaoException){
							DaoException daoe = (DaoException) e;
							// A DaoException with status 400 is reported to the view as an empty
							// first page with no next page, not as an error toast.
							if(daoe.getStatus().getCode() == 400){
								onEmptyDentryInit();
								return;
							}
							
						}
						
						mView.toast(e.getMessage());			
					}

					@Override
					public void onNext(FileGetResult t) {
						mView.onGetFileInfoComplete(t);
					}
				});

	}
	
	/**
	 * Sends the view the same result that a refresh which found no files would send.
	 */
	private void onEmptyDentryInit(){
		FileGetResult fileGetResult = new FileGetResult();
		fileGetResult.setAppend(false);
		fileGetResult.setHasNext(false);
		fileGetResult.setFileInfos(new ArrayList<FileInfo>());
		mView.onGetFileInfoComplete(fileGetResult);
	}
	

	/**
	 * The conversation id serves both as the upload manager key and as the id passed to every
	 * upload call. Subclasses can override this to use another key.
	 */
	protected String getUploadManagerId(){
		return mConversationId;
	}
	
	/**
	 * Decides whether deleteFile may remove a DOWNLOAD row; UPLOAD rows never reach this check.
	 */
	protected abstract boolean hasRightToDelete(FileInfo fileInfo);

	/**
	 * Needs network access and a row that is not in transfer, and otherwise only toasts. The
	 * server dentry is deleted on the io thread. On success, for a TRANSMIT_SUCCESS row, the
	 * upload manager record at the row's local path is also dropped, so that path can be uploaded
	 * again. The view receives the boolean result, including false.
	 */
	protected void deleteDownloadFile(final FileInfo fileInfo){
		if(!NetworkUtils.isNetworkAvailable(mContext)){
			mView.toast(R.string.im_chat_net_not_work);
			
		}else if(fileInfo.getState() == FileState.TRANSMITTING){
			mView.toast(R.string.im_chat_cant_delte_file_transmiting);
			
		}else{
			mView.showPending();
			
			Observable.create(new Observable.OnSubscribe<Boolean>() {

				@Override
				public void call(Subscriber<? super Boolean> t) {
					try {
						FileDentry fileDentry = new FileDentry();
						fileDentry.setDentryId(fileInfo.getDentryId());
						
						// delete from net
						boolean result = ChatFileSdk.getInstance().getFileList().deleteFileDentry(fileDentry, mContactType, mContactId);
						
						if(result){
							if(fileInfo.getState() == FileState.TRANSMIT_SUCCESS){
								mUploadManager.removeUploadInfo(fileInfo.getFilePath());
							}	
						}
						
						t.onNext(result);
					} catch (Exception e) {
						e.printStackTrace();
						t.onError(e);
					} finally {
						t.onCompleted();
					}
				}			
			}).subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber<Boolean>() {

								@Override
								public void onCompleted() {
									mView.clearPending();
								}

								@Override
								public void onError(Throwable e) {
									mView.clearPending();
									mView.toast(e.getMessage());
								}

								@Override
								public void onNext(Boolean t) {
									mView.onFileDeleteComplete(t, fileInfo);
								}
			});
		}
		
	}
	
	@Override
	public void forwardFile(FileInfo fileInfo) {
		try {
			String md5 = fileInfo.getMd5();
			String fileName = fileInfo.getFileName();
			long fileSize = fileInfo.getSize();

			// "%s%s" joins the external cache directory path and the file name with no separator
			// added. The message refers to the content by its md5, name and size.
			String filePath = String.format("%s%s", StorageUtils.getExternalCacheDirPath(mContext),fileInfo.getFileName()); 
			
			ISDPMessage message = SDPMessageFactory.createFileMessageByMd5(
					md5
					, fileName
					, fileSize
					, filePath);
			SelectContactManager.startSelectContactActivityByForward(mContext, message);
		} catch (IMException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A row that is transmitting is refused with a toast. A failed row has its database record
	 * found by local path and deleted; a database delete error is logged and removal goes on. The
	 * upload manager entry is then dropped and the view is told. Rows in other states, or with no
	 * record found, are left untouched and get no callback.
	 */
	protected void deleteUploadFile(FileInfo fileInfo){
		if(fileInfo.getState() == FileState.TRANSMITTING){
			mView.toast(R.string.im_chat_cant_delete_uploading_file);
			
		}else if(fileInfo.getState() == FileState.TRANSMIT_FAIL){
			//delete from db
			UploadDentry uploadDentry = null;
			try {
				uploadDentry = ChatFileSdk.getInstance().getUpload(mContactType).getDbOperator().dbGetUploadDentry(mContactType, mContactId, fileInfo.getFilePath());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(uploadDentry != null){
				try {
					ChatFileSdk.getInstance().getUpload(mContactType).getDbOperator().dbDelete(uploadDentry);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//reset message read
				if(!TextUtils.isEmpty(uploadDentry.getMsgId())){
					ISDPMessage message = MessageDbUtils.getMessageByLocalId(mConversationId, uploadDentry.getMsgId());
					
					if(message != null && message instanceof IFileMessage){
						Conversation conversation = _IMManager.instance.getConversation(mConversationId);
						if(conversation != null){
							conversation.isMessageRead(message);
						}
						
					}											
				}
				
				//remove from uploadmanager
				mUploadManager.removeUploadInfo(fileInfo.getFilePath());
				
				mView.onFileDeleteComplete(true, fileInfo);
			}			
		}	
	}
	
	@Override
	public void deleteFile(FileInfo fileInfo) {
		// Upload rows are deleted locally with no permission check. Download rows are deleted only
		// when hasRightToDelete allows it; otherwise nothing happens and the view gets no
		// callback.
		if(fileInfo.getType() == FileType.UPLOAD){
			deleteUploadFile(fileInfo);
		}else if(hasRightToDelete(fileInfo)){		
			deleteDownloadFile(fileInfo);
		}	
	}

	@Override
	public boolean onFileSelected(Context context, final FileInfo fileInfo) {
		// The base class does not handle selection and returns false; subclasses can override
		// this.
		return false;
	}
	

	@Override
	public boolean downloadFile(final FileInfo fileInfo) {
		// The analytics event fires before the state check, so it is recorded even for a row that
		// is declined.
		EventAspect.triggerEvent("IM_talk_set_file", "下载文件");

		
		// A row already in transfer is not restarted. Any other row returns true at once, before
		// the start has run. A start failure reaches the view through onDownloadFileInfoFaild with
		// the module id.
		if(fileInfo.getState() == FileState.TRANSMITTING){
			return false;
		
		}else{
			final String url = ChatFileUtil.makeDownloadModuleIdFromUrl(fileInfo.getDentryId());
			Observable.create(new Observable.OnSubscribe<Object>() {
				
		            @Override
		            public void call(Subscriber<? super Object> subscriber) {
		                try {

		                    String md5 = fileInfo.getMd5();
		                    // The target path comes from the file name alone. The options tie the
		                    // download to this contact type and id.
		                    String localPath = FileInfoUtil.getPersonChatLocalPath(fileInfo.getFileName());
		                    DownloadOptions downloadOptions = ChatFileUtil.generateDownloadOption(localPath, mContactType, mContactId);
		                    
		                    mDownloadManager.start(mContext, url, md5, downloadOptions);
		                    subscriber.onNext(url);
		                } catch (Exception e) {
		                    e.printStackTrace();
		                    subscriber.onError(e);
		                } finally {
		                    subscriber.onCompleted();
		                }
		            }
		            
		        })
		        .subscribeOn(Schedulers.io())
		        .observeOn(AndroidSchedulers.mainThread())
		        .subscribe(new Subscriber<Object>() {
		            @Override
		            public void onCompleted() {

		            }

		            @Override
		            public void onError(Throwable e) {
		            	mView.onDownloadFileInfoFaild(url);	
		            }

		            @Override
		            public void onNext(Object o) {
		            }
		        });
			
			return true;
		}
	}
	
	/**
	 * The base class allows uploads for every user; subclasses can restrict this.
	 */
	@Override public boolean hasRightToUpload(){
		return true;
	}
	
	@Override
	public void upload(final String localPath) {
		// A path that is uploading now, or that has any upload manager record (finished or
		// failed), is refused with a toast that includes the path. Otherwise the upload starts on
		// the io thread. A null dentry skips onNext, so no row is added and no toast is shown.
		// Later progress arrives through mUploadListener.
		if(mUploadManager.isUploading(localPath)){
			String toast = String.format(mContext.getString(R.string.im_chat_file_uploading_now), localPath);
			mView.toast(toast);
			
		}else{ 
			//can't upload same path twice
			UploadEntity uploadInfo = getUploadInfoByLocalPath(localPath);
			if(uploadInfo != null){
				String toast = String.format(mContext.getString(R.string.im_chat_canot_upload_same_filename), localPath);	
				mView.toast(toast);			

			}else{
			
				Observable.create(new Observable.OnSubscribe<UploadDentry>() {
	
					@Override
					public void call(Subscriber<? super UploadDentry> t) {
						try {
							UploadDentry uploadDentry = ChatFileSdk.getInstance().getUpload(mContactType).upload(getUploadManagerId(), localPath, null, mContactType, mContactId);
							if (uploadDentry == null) {
								return;
							}
							t.onNext(uploadDentry);
	
						} catch (Exception e) {
							e.printStackTrace();
							t.onError(e);
						} finally {
							t.onCompleted();
						}
					}
					
				}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UploadDentry>() {
					
					@Override
					public void onCompleted() {
					}
					
					@Override
					public void onError(Throwable e) {
						Logger.d("upload faild...", "haha");
						e.printStackTrace();

						mView.toast(R.string.im_chat_uploading_file_faild);
					}
					
					@Override
					public void onNext(UploadDentry t) {
						
						FileInfo fileInfo = uploadDentry2FileInfo(t);
						if(fileInfo != null){
							mView.onUploadNewFile(fileInfo);
						}
										
					}
				});
			}
		}
		
	}
	
	@Override
	public void upload(final FileInfo fileInfo) {
		Observable.create(new Observable.OnSubscribe<UploadDentry>() {

			@Override
			public void call(Subscriber<? super UploadDentry> t) {
				try {
					UploadDentry uploadDentry = ChatFileSdk.getInstance().getUpload(mContactType).upload(getUploadManagerId(), 
							fileInfo.getFilePath(), null, mContactType, mContactId);
					t.onNext(uploadDentry);

				} catch (Exception e) {
					e.printStackTrace();
					t.onError(e);
				} finally {
					t.onCompleted();
				}
			}
			
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<UploadDentry>() {
			
			@Override
			public void onCompleted() {
			}
			
			@Override
			public void onError(Throwable e) {
				mView.toast(R.string.im_chat_uploading_file_faild);
			}
			
			@Override
			public void onNext(UploadDentry t) {
			
			}
		});
	}
	
	@Override
	public void quickUpload(String name, String dentryId, String md5){
		try {
			String localPath = FileInfoUtil.getPersonChatLocalPath(name);
			
			UploadDentry uploadDentry = ChatFileSdk.getInstance().getUpload(mContactType).upload(getUploadManagerId(), localPath, md5,mContactType, mContactId);
			if (uploadDentry != null) {
				FileInfo fileInfo = uploadDentry2FileInfo(uploadDentry);
				if(fileInfo != null){
					mView.onUploadNewFile(fileInfo);
				}
				
			}	
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hook run by mUploadListener.onSuccess after the view update. It does nothing here.
	 */
	protected void onFileUploadSucsGetDentrySucs(Dentry dentry){		
	}

	@Override
	public void onActivityCreate(int contactType, long contactId, String conversationId) {
		mContactType = contactType;
		mContactId = contactId;
		mConversationId = conversationId;
		
		//set upload manager
		mUploadManager = UploadManagerFactory.INSTANCE.getUploadManager(getUploadManagerId());
		mDownloadManager = DownloadManager.INSTANCE;
		mUploadManager.addUploadListener(mUploadListener);
		mDownloadManager.registerDownloadListener(mContext, mDownloadListener);
	}
	
	@Override
	public void onActivityDestroy() {
		// The null checks let destroy run even when onActivityCreate never ran.
		if(mUploadManager != null){
			mUploadManager.removeUploadListener(mUploadListener);
		}
		
		if(mDownloadManager != null){
			mDownloadManager.unregisterDownloadListener(mDownloadListener);
		}
		
		if(mGetConversationSub != null){
			mGetConversationSub.unsubscribe();
			mGetConversationSub = null;
		}
		
		if(mGetFileInfoSubscribe != null){
			mGetFileInfoSubscribe.unsubscribe();
			mGetFileInfoSubscribe = null;
		}
		
		if(mGetSearchInfoSub != null){
			mGetSearchInfoSub.unsubscribe();
			mGetSearchInfoSub = null;
		}
	}
	
	/**
	 * Name of the app event raised by saveToNetDisk, which carries the md5 and file name in a
	 * MapScriptable. A null fileInfo is ignored.
	 */
	protected static final String EVENT_NET_DISK = "event_save_to_netdisk";
	
	@Override
	public void saveToNetDisk(FileInfo fileInfo) {
		if(fileInfo != null){
			MapScriptable<String, String> map = new MapScriptable<String, String>();
			map.put("md5", fileInfo.getMd5());
			map.put("filename", fileInfo.getFileName());
			
			AppFactory.instance().triggerEvent(mContext, EVENT_NET_DISK, map);
		}		
	}
	
	@Override
	public void search(String key, final boolean append, final long lastTime) {
		// A null or blank key is ignored, and the key is trimmed before use. A new search cancels
		// the running one, whether that search was for a first page or a later one.
		if(key == null){
			return;
		}
		
		String temp = key.trim();
		if(TextUtils.isEmpty(temp)){
			return;
		}
		
		final String search = temp;
		
        if (mGetSearchInfoSub != null) {
            mGetSearchInfoSub.unsubscribe();
        }
        
        // only show search progress bar when the first page
        if(!append){
        	mView.showSearchingPb(true);
        }
		
		mGetSearchInfoSub = Observable.create(new Observable.OnSubscribe<FileSearchResult>() {

			@Override
			public void call(Subscriber<? super FileSearchResult> subscriber) {
				try {
					FileSearchResult fileSearchResult = new FileSearchResult();
					fileSearchResult.setKey(search);
					
					List<FileDentry> fileDentries;
					//search if net work, else search local
					if(NetworkUtils.isNetworkAvailable(mContext)){
						String filter = null;
						if(append){
							filter = "updateAt lt " + lastTime;
						}
						fileDentries = ChatFileSdk.getInstance().getFileList().search(search, filter, PAGE_LIMIT_SIZE, "updateAt desc", mContactType, mContactId);
						
						fileSearchResult.setHasNext(fileDentries.size() == PAGE_LIMIT_SIZE);
						
					}else{	
						fileDentries = ChatFileSdk.getInstance().getFileList().searchAllLocal(search, mContactType, mContactId);
						fileSearchResult.setHasNext(false);		
						
					}
					
					List<FileInfo> fileInfos = getFileInfosFromFileDentry(fileDentries);
					fileSearchResult.setFileInfos(fileInfos);
					fileSearchResult.setAppend(append);
					subscriber.onNext(fileSearchResult);

				} catch (Exception e) {
					e.printStackTrace();
					subscriber.onError(e);
					
				} finally {
					subscriber.onCompleted();
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<FileSearchResult>() {

					@Override
					public void onCompleted() {
						mGetSearchInfoSub = null;
						mView.showSearchingPb(false);
					}

					@Override
					public void onError(Throwable e) {
						mGetSearchInfoSub = null;
						mView.showSearchingPb(false);
						
						if(e instanceof DaoException){
							DaoException daoe = (DaoException) e;
							// Status 400 becomes an empty first-page result for the same key, so
							// the view shows no matches and no toast.
							if(daoe.getStatus().getCode() == 400){
								FileSearchResult fileSearchResult = new FileSearchResult();
								fileSearchResult.setKey(search);
								
								fileSearchResult.setAppend(false);
								fileSearchResult.setHasNext(false);
								fileSearchResult.setFileInfos(new ArrayList<FileInfo>());
								mView.onSearchComplete(fileSearchResult);
								return;
							}
						}
						mView.toast(e.getLocalizedMessage());
					}

					@Override
					public void onNext(FileSearchResult o) {
						mView.onSearchComplete(o);
					}
				});
		
	}
}
