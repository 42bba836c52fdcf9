/*
 * Singleton that connects the Umeng PushAgent to the app: init configures the agent, installs two
 * callback objects, registers the device and fills a table of handlers keyed by message type.
 * Custom messages go from messageHandler to dispatchMessage, which reads "msgType" and forwards
 * the "msg" body to the matching handler. Notification actions update the shared dismissed flag,
 * and a notification message reads a URL from its "msg" extra and opens MainActivity at a matching
 * screen. init must run before any custom message arrives, because the handler table is created
 * there.
 */
package com.cyvolio.deepvoice.umengPush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.cyvolio.deepvoice.MainActivity;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UPushCustomMsgUtil {

    private static final String TAG = UPushCustomMsgUtil.class.getSimpleName();
    /**
     * Shared by the click callbacks: set true by a dismissal, cleared by any other notification
     * action, and checked before navigating.
     */
    private boolean dismissed;
    /**
     * Maps a msgType string to its handler; created and filled only in init.
     */
    private Map<String, IMessagePushHandler> mMessageHandlerMap;


    private UPushCustomMsgUtil() {
    }

    public static UPushCustomMsgUtil getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The nested holder class creates the instance on first use of getInstance, and JVM class
     * initialization makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final UPushCustomMsgUtil instance = new UPushCustomMsgUtil();
    }

    public void init(Context context) {
        // Calling init again replaces the table, so handlers registered earlier are dropped.
        mMessageHandlerMap = new HashMap<>();
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setMuteDurationSeconds(3);

        //自定义消息处理回调函数
        pushAgent.setMessageHandler(messageHandler);

        //通知处理回调方法
        pushAgent.setNotificationClickHandler(notificationClickHandler);

        //获取device token
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                XLLog.d(TAG, "deviceToken = " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                XLLog.d(TAG, "onFailure = " + s + ",    " + s1);
            }
        });

        //目前只有一种消息类型
        mMessageHandlerMap.put(ExampleMessageHandler.MESSAGE_TYPE, new ExampleMessageHandler());

    }

    //根据消息类型来决定如何处理
    private void dispatchMessage(String customData) {
        XLLog.d(TAG, "enter dispatchMessage msg:" + customData);
        try {
            JSONObject jsonObject = new JSONObject(customData);
            // getString throws JSONException when "msgType" is absent, which ends in the catch
            // below.
            String msgType = jsonObject.getString("msgType");
            XLLog.i(TAG, "推送消息的类型：" + msgType);

            // Messages of unregistered types are logged and dropped.
            if (!mMessageHandlerMap.containsKey(msgType)) {
                XLLog.w(TAG, "遇到没有人认领的消息了：" + msgType);
                return;
            }

            // getJSONObject throws JSONException when "msg" is missing or not an object, which is
            // also handled by the catch.
            JSONObject msgBodyObj = jsonObject.getJSONObject("msg");
            if (msgBodyObj != null) {
                IMessagePushHandler msgHandler = mMessageHandlerMap.get(msgType);
                // The handler receives only the body, re-serialized:
                // {"msgType":"barrage","msg":{"content":"hi"}} yields {"content":"hi"}.
                msgHandler.handleMessage(msgBodyObj.toString());
            } else {
                XLLog.w(TAG, "没有消息体");
            }
        } catch (JSONException e) {
            XLLog.w(TAG, "解析推送的消息时发生错误 " + e);
            e.printStackTrace();
        }
    }

    /**
     * 自定义消息的回调方法
     */
    private UmengMessageHandler messageHandler = new UmengMessageHandler() {
        @Override
        public void dealWithCustomMessage(final Context context, final UMessage msg) {
            // msg.custom carries the payload string that dispatchMessage parses.
            dispatchMessage(msg.custom);
        }
    };

    /**
     * 通知的点击回调方法
     */
    private static final String SKIP_ACTIVITY_INDEX = "_skip_index";
    private static final String SKIP_ACTIVITY_PARAM = "_skip_param";

    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
        @Override
        public void openUrl(Context context, UMessage uMessage) {
            super.openUrl(context, uMessage);
            // Every action other than dismissNotification clears the flag, so a later
            // handleMessage call will navigate.
            dismissed = false;
        }

        @Override
        public void openActivity(Context context, UMessage uMessage) {
            super.openActivity(context, uMessage);
            dismissed = false;
        }

        @Override
        public void launchApp(Context context, UMessage uMessage) {
            super.launchApp(context, uMessage);
            dismissed = false;
        }

        @Override
        public void dealWithCustomAction(Context context, UMessage uMessage) {
            super.dealWithCustomAction(context, uMessage);
            dismissed = false;
        }

        @Override
        public void autoUpdate(Context context, UMessage uMessage) {
            super.autoUpdate(context, uMessage);
            dismissed = false;
        }

        @Override
        public void dismissNotification(Context context, UMessage uMessage) {
            super.dismissNotification(context, uMessage);
            // Makes the following handleMessage return without opening anything.
            dismissed = true;
        }

        @Override
        public void handleMessage(Context context, UMessage uMessage) {
            super.handleMessage(context, uMessage);
            if (dismissed) {
                return;
            }
            // Without extras or a "msg" key, json is null and the URL falls back to empty.
            String json = uMessage.extra == null ? null : uMessage.extra.get("msg");
            try {
                // optString returns "" when "url" is absent, as url is when there is no "msg"
                // extra. The Intent then carries no index and only opens MainActivity.
                String url = json == null ? "" : new JSONObject(json).optString("url");
                long id = 0;
                if (url.contains("=")) {
                    try {
                        id = Long.parseLong(url.split("=")[1]);
                    } catch (RuntimeException e) {
                        //值不是数字时 id 保持为 0
                    }
                }
                final Intent intent = new Intent(context, MainActivity.class);
                boolean needDelay = false;
                if (url.toLowerCase().contains("discover://")) {
                    intent.putExtra(SKIP_ACTIVITY_INDEX, 0);
                } else if (url.toLowerCase().contains("follow://")) {
                    needDelay = true;
                    intent.putExtra(SKIP_ACTIVITY_INDEX, 1);
                } else if (url.toLowerCase().contains("me://")) {
                    intent.putExtra(SKIP_ACTIVITY_INDEX, 2);
                } else if (url.toLowerCase().contains("search://")) {
                    intent.putExtra(SKIP_ACTIVITY_INDEX, 3);
                } else if (url.toLowerCase().contains("gzhdetail://id=")) {
                    intent.putExtra(SKIP_ACTIVITY_INDEX, 4);
                    intent.putExtra(SKIP_ACTIVITY_PARAM, id);
                } else if (url.toLowerCase().contains("articledetail://id=")) {
                    intent.putExtra(SKIP_ACTIVITY_INDEX, 5);
                    intent.putExtra(SKIP_ACTIVITY_PARAM, id);
                }
                // Starting an Activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                if (!needDelay) {
                    context.startActivity(intent);
                } else {
                    // The follow screen is opened 1000 ms later on the UI thread through AppConfig
                    // instead of immediately.
                    AppConfig.postDelayOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            context.startActivity(intent);
                        }
                    }, 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
}
