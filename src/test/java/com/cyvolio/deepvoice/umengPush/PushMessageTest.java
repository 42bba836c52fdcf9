/*
 * Checks that custom messages are routed by msgType. The test reads UPushCustomMsgUtil's private
 * handler map by reflection, confirms that ExampleMessageHandler is registered under its type, and
 * swaps in a recording handler. It then delivers three custom bodies through
 * PushAgent.deliverCustomMessage, which passes each one to the message handler the app registered.
 * Only the body with the matching msgType may reach the recorder, and it arrives as the inner msg
 * object in text form.
 */
package com.cyvolio.deepvoice.umengPush;

import com.cyvolio.deepvoice.TestHost;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A custom push message reaches the handler registered for its msgType; others are dropped. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Test
    @SuppressWarnings("unchecked")
    public void customMessageReachesItsHandlerByMsgType() throws Exception {
        TestHost.setUpHost();
        // The map is private, so it is read by reflection; the put below changes the map held by
        // the getInstance() object for as long as that object lives.
        Field field = UPushCustomMsgUtil.class.getDeclaredField("mMessageHandlerMap");
        field.setAccessible(true);
        Map<String, IMessagePushHandler> handlers = (Map<String, IMessagePushHandler>) field.get(UPushCustomMsgUtil.getInstance());
        assertTrue(handlers.get(ExampleMessageHandler.MESSAGE_TYPE) instanceof ExampleMessageHandler);
        final List<String> got = new ArrayList<String>();
        handlers.put(ExampleMessageHandler.MESSAGE_TYPE, new IMessagePushHandler() {
            @Override
            public void handleMessage(String content) {
                got.add(content);
            }
        });

        PushAgent agent = PushAgent.getInstance(RuntimeEnvironment.getApplication());
        // Only the first body is expected to arrive: the second has another msgType and the third
        // has none.
        for (String custom : new String[]{"{\"msgType\":\"barrage\",\"msg\":{\"content\":\"hi\"}}",
                "{\"msgType\":\"other\",\"msg\":{\"content\":\"no\"}}", "{\"msg\":{\"content\":\"no\"}}"}) {
            UMessage msg = new UMessage();
            msg.custom = custom;
            agent.deliverCustomMessage(msg);
        }
        assertEquals(1, got.size());
        // The handler receives the msg object as JSON text, so content is parsed back out of it.
        assertEquals("hi", new JSONObject(got.get(0)).getString("content"));
    }
}
