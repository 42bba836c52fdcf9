/*
 * Callback for one push message type; content is the serialized "msg" object.
 */
package com.cyvolio.deepvoice.umengPush;

public interface IMessagePushHandler {
    void handleMessage(String content);
}
