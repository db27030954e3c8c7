/*
 * Declares the presenter for a chat's file list and the IView callbacks it drives. The presenter
 * lists, searches, uploads, downloads, deletes and forwards files for one contact, chosen through
 * onActivityCreate. Operations such as getFileInfo, search, upload and deleteFile return void.
 * IView has matching result callbacks such as onGetFileInfoComplete, onSearchComplete,
 * onUpLoadFileInfoSuccess and onFileDeleteComplete.
 */
package com.nd.module_im.chatfilelist.presenter;

import android.content.Context;

import com.nd.module_im.chatfilelist.bean.FileGetResult;
import com.nd.module_im.chatfilelist.bean.FileInfo;
import com.nd.module_im.chatfilelist.bean.FileSearchResult;
import com.nd.smartcan.content.model.Dentry;

import nd.sdp.android.im.sdk.im.conversation.Conversation;

/**
 * 聊天文件列表presenter接口
 */
public interface IChatFileListPresenter {

    /**
     * isFirst and pageSize mirror getFileInfo, so search results can be paged the same way;
     * matches come back via IView.onSearchComplete.
     */
    void search(String search, boolean isFirst, long pageSize);

    /**
     * 移动端绑定到view
     */
    void onActivityCreate(final int contactType, final long contactId, final String cid);

    /**
     * 移动端从view解绑定
     */
    void onActivityDestroy();

    /**
     * 下载文件
     *
     * @param fileInfo 文件信息
     * @return 下载文件操作已经提交成功
     */
    boolean downloadFile(FileInfo fileInfo);

    /**
     * 暂停文件传输
     */
    boolean pause(FileInfo fileInfo);

    /**
     * 恢复文件传输
     */
    boolean resume(FileInfo fileInfo);

    /**
     * Takes a FileInfo already shown in the list, while the overload below starts from a raw local
     * file path.
     */
    void upload(FileInfo fileInfo);

    void upload(String filePath);

    /**
     * Returns nothing; the outcome is reported through IView.onFileDeleteComplete with a success
     * flag and the same FileInfo.
     */
    void deleteFile(FileInfo fileInfo);

    /**
     * 选中了一个文件消息
     *
     * @param context  上下文
     * @param fileInfo 文件信息
     * @return 是否本地已有缓存文件，用于跳转文件预览界面
     */
    boolean onFileSelected(Context context, FileInfo fileInfo);

    /**
     * 保存为网盘文件
     *
     * @param fileInfo 文件信息
     */
    void saveToNetDisk(FileInfo fileInfo);

    /**
     * Results are not returned here; IView.onGetFileInfoComplete receives a FileGetResult.
     */
    void getFileInfo(boolean isFirst, long pageSize);

    /**
     * Takes the same contactType and contactId pair that onActivityCreate receives.
     */
    void getConversationId(int contactType, long contactId);

    /**
     * Progress and result callbacks: download failures carry a String message, while upload
     * failures carry the file path and the Exception.
     */
    interface IView {
        /**
         * 显示正在操作信息
         */
        void showPending();

        /**
         * 显示正在操作信息
         */
        void showPending(int resId);

        /**
         * 隐藏正在操作信息
         */
        void clearPending();

        /**
         * 需要更新显示索引index的信息
         */
        void onGetFileInfoComplete(FileGetResult result);

        /**
         * 搜索显示页
         *
         * @param result 搜索结果
         */
        void onSearchComplete(FileSearchResult result);


        /**
         * 获取该活动会话
         */
        void onGetConversation(Conversation conv);

        /**
         * 下载文件失败
         */
        void onDownloadFileInfoFaild(String error);

        /**
         * 下载文件转化百分比
         */
        void onDownloadFileInfoTransmitChage(String currLoad, long count, long total);

        /**
         * 下载文件成功
         */
        void onDownloadFileInfoSuccess(String error, String localPath);

        /**
         * 下载文件已暂停，取消
         */
        void onDownloadFileInfoPause(String error);

        /**
         * 文件上传失败
         */
        void onUpLoadFileInfoFaild(String filePath, Exception error);

        /**
         * 上传文件转化百分比
         */
        void onUpLoadFileInfoTransmitChage(String filePath, long count, long total);

        /**
         * 上传文件成功
         */
        void onUpLoadFileInfoSuccess(String filePath, Dentry dentry);

        /**
         * 文件删除成功
         */
        void onFileDeleteComplete(boolean result, FileInfo fileInfo);

        /**
         * 重新刷新数据
         */
        void refreshFileList();

        /**
         * 上传一个新文件
         */
        void onUploadNewFile(FileInfo fileInfo);

        /**
         * 发送异常
         */
        void onException(FileInfo fileInfo, Exception e);

        /**
         * 吐个消息
         */
        void toast(String msg);

        /**
         * 吐个消息
         *
         * @param msgId msgId
         */
        void toast(int msgId);

        /**
         * 关闭整个界面
         */
        void finishView();

        /**
         * 显示或隐藏搜索进度
         */
        void showSearchingPb(boolean pause);
    }

    /**
     * 是否有权限上传文件
     */
    boolean hasRightToUpload();

    /**
     * 快速上传
     */
    void quickUpload(String msgId, String localPath, String md5);

    /**
     * 转发文件
     *
     * @param fileInfo 文件信息
     */
    void forwardFile(FileInfo fileInfo);
}
