// Small working replacement for RongCloud IM, written for this app: the chat service runs in
// this process. connect takes a non-empty token that was not revoked (the token stands for the
// user's id) and reports CONNECTED; chat rooms keep their members; a message sent into a room is
// encoded by its content (encode()), decoded again by the content class registered for its
// @MessageTag name and delivered to the receive listener of the room's other members. Callbacks
// and listeners run on the main looper. memberSend lets a second member join a room and talk.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import io.rong.imlib.model.ChatRoomInfo;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

/**
 * Keeps all its state in static fields guarded by the class lock: rooms maps room ids to member
 * user ids, types maps tag names to content classes, and connect sets the current user and status.
 * Join, quit, info and send fail with RC_NET_CHANNEL_INVALID until connect succeeds, and logout
 * takes the user out of every room.
 */
public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        NOT_IN_CHATROOM(23406, "not in the chat room"),
        RC_NET_CHANNEL_INVALID(30001, "not connected"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int value;
        private final String message;

        ErrorCode(int value, String message) {
            this.value = value;
            this.message = message;
        }

        public int getValue() {
            return value;
        }

        public String getMessage() {
            return message;
        }
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public static abstract class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    private static final String TAG = "RongIMClient";
    private static final RongIMClient instance = new RongIMClient();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static final Map<String, Set<String>> rooms = new HashMap<String, Set<String>>();
    private static final Map<String, Class<? extends MessageContent>> types = new HashMap<String, Class<? extends MessageContent>>();
    private static final Set<String> revokedTokens = new HashSet<String>();
    private static ConnectionStatusListener statusListener;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private static String userId;
    private static int messageIds;

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(InformationNotificationMessage.class);
    }

    /**
     * Does nothing in this stub, while the real SDK sets itself up here.
     */
    public static void init(Context context) {
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static synchronized void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type + " has no @MessageTag");
        }
        types.put(tag.value(), type);
    }

    /** The service stops accepting this token; connecting with it reports onTokenIncorrect. */
    public static synchronized void revokeToken(String token) {
        revokedTokens.add(token);
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final boolean accepted;
        synchronized (RongIMClient.class) {
            accepted = !TextUtils.isEmpty(token) && !revokedTokens.contains(token);
            if (accepted) {
                userId = token;
                status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
            }
        }
        main.post(() -> {
            if (!accepted) {
                if (callback != null) {
                    callback.onTokenIncorrect();
                }
                return;
            }
            reportStatus();
            if (callback != null) {
                callback.onSuccess(token);
            }
        });
        return instance;
    }

    private static void reportStatus() {
        if (statusListener != null) {
            statusListener.onChanged(status);
        }
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return userId;
    }

    public void logout() {
        synchronized (RongIMClient.class) {
            for (Set<String> members : rooms.values()) {
                members.remove(userId);
            }
            userId = null;
            status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
        }
        main.post(() -> {
            reportStatus();
        });
    }

    private static Set<String> members(String roomId) {
        Set<String> members = rooms.get(roomId);
        if (members == null) {
            rooms.put(roomId, members = new HashSet<String>());
        }
        return members;
    }

    private static ErrorCode check(String roomId, boolean member) {
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return ErrorCode.RC_NET_CHANNEL_INVALID;
        }
        if (TextUtils.isEmpty(roomId)) {
            return ErrorCode.PARAMETER_ERROR;
        }
        return member && !members(roomId).contains(userId) ? ErrorCode.NOT_IN_CHATROOM : null;
    }

    private static void reply(final OperationCallback callback, final ErrorCode error) {
        if (callback != null) {
            main.post(() -> {
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            });
        }
    }

    /**
     * defMessageCount is ignored, so no earlier messages arrive on joining, unlike in the real
     * SDK.
     */
    public void joinExistChatRoom(String roomId, int defMessageCount, OperationCallback callback) {
        ErrorCode error;
        synchronized (RongIMClient.class) {
            error = check(roomId, false);
            if (error == null) {
                members(roomId).add(userId);
            }
        }
        reply(callback, error);
    }

    public void quitChatRoom(String roomId, OperationCallback callback) {
        ErrorCode error;
        synchronized (RongIMClient.class) {
            error = check(roomId, true);
            if (error == null) {
                members(roomId).remove(userId);
            }
        }
        reply(callback, error);
    }

    /**
     * memberCount and order are ignored, and the info holds only the count, where the real call
     * also lists members.
     */
    public void getChatRoomInfo(String roomId, int memberCount, ChatRoomInfo.ChatRoomMemberOrder order, final ResultCallback<ChatRoomInfo> callback) {
        final ErrorCode error;
        final ChatRoomInfo info;
        synchronized (RongIMClient.class) {
            error = check(roomId, true);
            info = error == null ? new ChatRoomInfo(roomId, members(roomId).size()) : null;
        }
        main.post(() -> {
            if (error == null) {
                callback.onSuccess(info);
            } else {
                callback.onError(error);
            }
        });
    }

    /**
     * pushContent and pushData are ignored, so no push goes to members who are offline.
     */
    public void sendMessage(final Message message, String pushContent, String pushData, final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
        final ErrorCode error;
        final int messageId;
        synchronized (RongIMClient.class) {
            messageId = ++messageIds;
            message.setSenderUserId(userId);
            message.setMessageDirection(Message.MessageDirection.SEND);
            ErrorCode e = check(message.getTargetId(), true);
            error = e != null ? e : deliver(message.getTargetId(), userId, message.getContent()) ? null : ErrorCode.PARAMETER_ERROR;
        }
        main.post(() -> {
            if (resultCallback != null) {
                resultCallback.onSuccess(message);
            }
            if (callback != null && error == null) {
                callback.onSuccess(messageId);
            } else if (callback != null) {
                callback.onError(messageId, error);
            }
        });
    }

    /** A second member of a chat room, for trying the room out: joins userId to the room and, given content, sends it there. */
    public static synchronized void memberSend(String roomId, String userId, MessageContent content) {
        members(roomId).add(userId);
        if (content != null) {
            deliver(roomId, userId, content);
        }
    }

    /** Carries the content's bytes to the room's members other than the sender; false if it has no registered type. */
    private static boolean deliver(String roomId, String senderId, MessageContent content) {
        MessageTag tag = content == null ? null : content.getClass().getAnnotation(MessageTag.class);
        if (tag == null || types.get(tag.value()) == null) {
            return false;
        }
        byte[] data = content.encode();
        // Only the single connected user can receive, so a message the app sends itself reaches no
        // listener; only memberSend makes another member's message arrive.
        if (userId == null || userId.equals(senderId) || !members(roomId).contains(userId)) {
            return true;
        }
        try {
            final Message received = Message.obtain(roomId, Conversation.ConversationType.CHATROOM,
                    types.get(tag.value()).getConstructor(byte[].class).newInstance(data));
            received.setSenderUserId(senderId);
            received.setMessageDirection(Message.MessageDirection.RECEIVE);
            main.post(() -> {
                if (receiveListener != null) {
                    receiveListener.onReceived(received, 0);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "cannot decode " + tag.value(), e);
        }
        return true;
    }
}
