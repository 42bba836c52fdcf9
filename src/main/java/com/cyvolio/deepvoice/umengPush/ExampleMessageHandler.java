/*
 * Handles pushed messages whose msgType is "barrage". UPushCustomMsgUtil registers an instance
 * under MESSAGE_TYPE and passes it the JSON text of the message's "msg" object. ExampleMessageData
 * and its nested UserInfoBean hold the message's text, location, decoration, icon list and sender
 * details as public, serializable fields.
 */
package com.cyvolio.deepvoice.umengPush;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class ExampleMessageHandler implements IMessagePushHandler {
    /**
     * Compared with the "msgType" field of each incoming custom message; only messages whose type
     * equals this string reach this handler.
     */
    public static final String MESSAGE_TYPE = "barrage";

    @Override
    public void handleMessage(String content) {

    }

    /**
     * Public fields are read and written directly, and the nested sender record is serializable
     * too, so the whole object graph can be serialized.
     */
    public static class ExampleMessageData extends NoObfuscationClassBase implements Serializable {
        public String content;
        public int location;
        public String decoration;
        public String[] add_icons;
        public UserInfoBean user_info;

        public static class UserInfoBean extends NoObfuscationClassBase implements Serializable {
            public String user_id;
            public String avartar_url;
            public String nick_name;

            public String getUser_id() {
                return user_id;
            }

            public void setUser_id(String user_id) {
                this.user_id = user_id;
            }

            public String getAvartar_url() {
                return avartar_url;
            }

            public void setAvartar_url(String avartar_url) {
                this.avartar_url = avartar_url;
            }

            public String getNick_name() {
                return nick_name;
            }

            public void setNick_name(String nick_name) {
                this.nick_name = nick_name;
            }
        }


    }
}
