/*
 * Holds the burn-after-reading countdowns of received messages for one conversation id, keyed by
 * local message id in a concurrent map. getBurningMessage lazily loads a message from the database
 * and adds it when it is a burn message not sent by the user and not recalled. setFlag starts its
 * countdown and the factory timer, and advanceBurning, called by that timer each second,
 * decrements started entries and drops those reaching zero. The ConversationSettings methods
 * expose this state by local id.
 */
package nd.sdp.android.im.core.im.messageBurn;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import nd.sdp.android.im.core.im.messageImpl.SDPMessageImpl;
import nd.sdp.android.im.core.orm.message.MessageDbUtils;
import nd.sdp.android.im.sdk._IMManager;
import nd.sdp.android.im.sdk.im.conversation.Conversation;
import nd.sdp.android.im.sdk.im.conversation.ConversationSettings;
import nd.sdp.android.im.sdk.im.enumConst.RecallFlag;
import nd.sdp.android.im.sdk.im.message.ISDPMessage;

import rx.Observable;

public class MessageBurner implements ConversationSettings {

  private String conversationId;

  public MessageBurner(@NonNull final String conversationId) {
    this.conversationId = conversationId;
  }

  private final ConcurrentHashMap<String, BurningMessage> burningMessages =
      new ConcurrentHashMap<>();

  public void advanceBurning() {
    // Iterates over a copy of the values so that entries can be removed from the map during the
    // loop.
    List<BurningMessage> burningMessageList = new ArrayList<>(burningMessages.values());
    for (final BurningMessage burningMessage : burningMessageList) {
      if (burningMessage.isStarted()) {
        burningMessage.countDown();
        int leftTime = burningMessage.getRemainTime();
        // Example: with a remaining time of 1, one call counts down to 0, so the entry is removed
        // and isMessageRead is called on the conversation with the message.
        if (leftTime <= 0) {
          burningMessages.remove(burningMessage.getMessage().getLocalMsgID());
          Conversation conversation = _IMManager.instance.getConversation(conversationId);
          if (conversation != null) {
              conversation.isMessageRead(burningMessage.getMessage());
          }
        }
      }
    }
  }

  @NonNull public List<ISDPMessage> getBurningMessages() {
    List<BurningMessage> messages = new ArrayList<>(burningMessages.values());
    List<ISDPMessage> burningMessages = new ArrayList<>();
    for (BurningMessage burningMessage : messages) {
      // Only started countdowns are counted, and the factory timer stops when every burner returns
      // an empty list.
      if (burningMessage.isStarted()) {
        burningMessages.add(burningMessage.getMessage());
      }
    }
    return burningMessages;
  }

  public void cancelBurn(final String localMsgID){
    if (localMsgID == null) {
      return;
    }
    burningMessages.remove(localMsgID);
  }

  public void clearAll(){
    burningMessages.clear();
  }

  @Override public Observable<Integer> observeCount(final String localMsgID) {
    BurningMessage burningMessage = getBurningMessage(localMsgID);
    return burningMessage == null ? null  : burningMessage.observeRemainTime();
  }

  @Nullable protected BurningMessage getBurningMessage(final String localMsgID) {
    BurningMessage burningMessage = null;
    if (localMsgID != null) {
      burningMessage = burningMessages.get(localMsgID);
      if (burningMessage == null) {
        // On a cache miss the message is read from the database. Entries that fail the checks are
        // not cached, so each later lookup for that id reads the database again.
        SDPMessageImpl message = MessageDbUtils.getMessageByLocalId(conversationId, localMsgID);
        if (message != null && message.isBurn() && !message.isFromSelf()
            && message.getRecallFlag() != RecallFlag.RECALL_SUCCESS.getValue()
            && message.getRecallFlag() != RecallFlag.RECALL_RECEIVED.getValue()) {
          burningMessage = new BurningMessage(message);
          burningMessages.put(localMsgID, burningMessage);
        }
      }
    }
    return burningMessage;
  }

  /**
   * A tracked message is also reset, pausing its countdown and restoring the default remaining
   * time, before true is returned.
   */
  @Override public boolean isFlagged(final String localMsgID) {
    BurningMessage burningMessage = getBurningMessage(localMsgID);
    if (burningMessage != null) {
      burningMessage.reset();
      return true;
    }
    return false;
  }

  @Override public void setFlag(final String localMsgID) {
    // Order of steps: start the countdown, make sure the shared one-second timer runs, update the
    // database copy, then pass the message to the core operator's deleteMessage.
    BurningMessage burningMessage = getBurningMessage(localMsgID);
    if (burningMessage != null) {
      burningMessage.start();
      MessageBurnerFactory.INSTANCE.startTimer();
      MessageDbUtils.updateMessage(burningMessage.getMessage());
      _IMManager.instance.getCoreOperator().deleteMessage(burningMessage.getMessage());
    }
  }

  /**
   * Unlike the other lookups, this reads only the map, so it never loads from the database and
   * returns false for untracked ids.
   */
  @Override public boolean hasFlag(final String localMsgID) {
    if (localMsgID != null) {
      BurningMessage burningMessage = burningMessages.get(localMsgID);
      if (burningMessage != null) {
        return burningMessage.isStarted();
      }
    }
    return false;
  }

  @Override public int getLevel(final String localMsgID) {
    BurningMessage burningMessage = getBurningMessage(localMsgID);
    // A result of 0 means there is no tracked burn message for the id.
    return burningMessage == null ? 0 : burningMessage.getRemainTime();
  }
}
