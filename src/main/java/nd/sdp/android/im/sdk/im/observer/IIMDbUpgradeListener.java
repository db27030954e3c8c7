/*
 * Reports the progress of the message-table merge through one callback, whose info string depends
 * on the status.
 */
package nd.sdp.android.im.sdk.im.observer;

/**
 * Hears how the merge of the old per-conversation message tables into one table goes: PROGRESS
 * with "done/total", then SUCCESS, or FAIL with the error's message.
 */
public interface IIMDbUpgradeListener {

    enum UPGRADE_STATUS {
        SUCCESS,
        FAIL,
        PROGRESS
    }

    void onUpgrade(UPGRADE_STATUS status, String info);
}
