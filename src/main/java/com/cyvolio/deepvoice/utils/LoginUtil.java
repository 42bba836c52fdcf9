/*
 * Shows a login dialog with two routes. The first button starts WXBiz authorization; when user
 * data arrives, it marks the shared DeepVoiceConfig as logged in, stores the user and posts a
 * LoginSuccessEvent on EventBus. The second button opens PhoneLoginActivity.
 */
package com.cyvolio.deepvoice.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cyvolio.deepvoice.PhoneLoginActivity;
import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.dialog.LoginDialog;
import com.cyvolio.deepvoice.event.LoginSuccessEvent;
import com.cyvolio.deepvoice.wxapi.WXBiz;

import de.greenrobot.event.EventBus;

public class LoginUtil {
    public static void login(final Context context) {
        LoginDialog dialog = new LoginDialog(context);
        dialog.setOnLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXBiz.getInstance().loginByAuth(new WXBiz.OnUserInfoListener() {
                    @Override
                    public void onUserUpdate(UserInfo data) {
                        // These static fields hold the global login state that other screens read
                        // after LoginSuccessEvent.
                        DeepVoiceConfig.isLogin = true;
                        DeepVoiceConfig.userInfo = data;
                        EventBus.getDefault().post(new LoginSuccessEvent());
                    }

                    @Override
                    public void onUserAuth(int code) {
                        // Each auth callback starts another login with the same listener and
                        // ignores the code value.
                        WXBiz.getInstance().loginByAuth(this);
                    }

                    @Override
                    public void onNetErr() {

                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No new-task flag is added, so the context passed to login should be an Activity.
                Intent it = new Intent(context, PhoneLoginActivity.class);
                context.startActivity(it);
            }
        });
        dialog.show();
    }
}
