/*
 * Wraps the Rong IM client as one shared instance. init sets the client up and routes every
 * received message onto an event bus, and sendMessage posts each send's outcome there too. The bus
 * hands events to registered objects on the main thread by reflection, through their public
 * onEventMainThread method. The instance also maps each message content class to the template that
 * draws it, and caches the current user's info, filled lazily from a provider and cleared on
 * logout.
 */
package com.jalterel.yanguang.live.livechat;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.jalterel.yanguang.live.livechat.model.BusEvent;
import com.jalterel.yanguang.live.livechat.template.BaseMessageTemplate;
import com.jalterel.yanguang.live.livechat.template.TemplateTag;
import com.jalterel.yanguang.live.livechat.template.TextMessageTemplate;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 融云: the app's layer over RongIMClient. Received messages are posted on its bus as
 * BusEvent.MessageReceived, send results as BusEvent.MessageSent. It also keeps the chat list
 * template of each message content and the current user's info.
 */
public class RongIM {

    /**
     * Built when the class loads, so the text template is registered before any caller can reach
     * the instance.
     */
    private static final RongIM instance = new RongIM();

    private final Bus eventBus = new Bus();
    /**
     * Keyed by the content class named in each template's TemplateTag, so each content class has
     * at most one template.
     */
    private final Map<Class<?>, BaseMessageTemplate> templates = new HashMap<Class<?>, BaseMessageTemplate>();
    private UserInfoProvider userInfoProvider;
    private UserInfo currentUserInfo;

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private RongIM() {
        registerMessageTemplate(new TextMessageTemplate());
    }

    public static void init(Context context) {
        // The listener posts through the bus, which moves delivery to the main thread whatever
        // thread the client calls back on.
        RongIMClient.init(context);
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                instance.eventBus.post(new BusEvent.MessageReceived(message, left));
                return false;
            }
        });
    }

    public static RongIM getInstance() {
        return instance;
    }

    public void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    /** The template's @TemplateTag names the content it draws. */
    public void registerMessageTemplate(BaseMessageTemplate template) {
        // A class without TemplateTag makes getAnnotation return null, and this line then throws
        // NullPointerException. A second template for the same content replaces the first.
        templates.put(template.getClass().getAnnotation(TemplateTag.class).messageContent(), template);
    }

    public BaseMessageTemplate getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    public void setUserInfoProvider(UserInfoProvider provider) {
        userInfoProvider = provider;
    }

    public void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public void logout() {
        RongIMClient.getInstance().logout();
        currentUserInfo = null;
    }

    /** After the user changed name or head. */
    public void setNewUserInfo(String userId, String name, String portraitUrl) {
        // A null url stays a null Uri rather than being parsed. The new info replaces the cached
        // one until logout.
        currentUserInfo = new UserInfo(userId, name, portraitUrl == null ? null : Uri.parse(portraitUrl));
    }

    /** The info set last, else what the provider gives for the connected user. */
    public UserInfo getCurrentUserInfo() {
        // The provider is asked only while nothing is cached, so a provider that returns null is
        // asked again on the next call.
        if (currentUserInfo == null && userInfoProvider != null) {
            currentUserInfo = userInfoProvider.getUserInfo(RongIMClient.getInstance().getCurrentUserId());
        }
        return currentUserInfo;
    }

    public void sendMessage(final Message message) {
        RongIMClient.getInstance().sendMessage(message, null, null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer messageId) {
                // The event carries the Message passed in, not one built from the callback's id,
                // and code 0 marks success.
                eventBus.post(new BusEvent.MessageSent(message, 0));
            }

            @Override
            public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                eventBus.post(new BusEvent.MessageSent(message, errorCode.getValue()));
            }
        }, null);
    }

    public Bus getEventBus() {
        return eventBus;
    }

    /**
     * Hands each posted event, on the main thread, to the public onEventMainThread(event type)
     * method of every registered object that has one. Objects are held weakly.
     */
    public static class Bus {
        /**
         * Backed by a WeakHashMap, so a subscriber no longer referenced elsewhere drops out
         * without unregister.
         */
        private final Set<Object> subscribers = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
        private final Handler main = new Handler(Looper.getMainLooper());

        public synchronized void register(Object subscriber) {
            subscribers.add(subscriber);
        }

        public synchronized void unregister(Object subscriber) {
            subscribers.remove(subscriber);
        }

        public void post(final Object event) {
            // Off the main thread the same event is re-posted to the main looper and handled there
            // later, so subscribers are only ever called on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        post(event);
                    }
                });
                return;
            }
            Object[] targets;
            synchronized (this) {
                // Snapshot taken under the lock, so a subscriber may register or unregister during
                // delivery without disturbing this loop.
                targets = subscribers.toArray();
            }
            for (Object target : targets) {
                try {
                    // getMethod finds only public methods whose parameter is exactly the event's
                    // runtime class. A method taking a supertype is not found, and that target is
                    // skipped.
                    target.getClass().getMethod("onEventMainThread", event.getClass()).invoke(target, event);
                } catch (NoSuchMethodException e) {
                    // takes no events of this type
                } catch (InvocationTargetException e) {
                    // A subscriber that throws ends delivery of this event, and the remaining
                    // targets are not called.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
