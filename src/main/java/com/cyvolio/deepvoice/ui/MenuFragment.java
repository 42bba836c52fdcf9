/*
 * Drives the app's side menu. It shows the login state held in the static DeepVoiceConfig fields,
 * and sends taps on its two LineItemLayout lists to a text file picker, to other activities, or to
 * settings dialogs for blank lines, a stop-playback timer and the reading voice. Login runs
 * through WXBiz, whose callbacks arrive in onUserUpdate and onUserAuth. Login and logout update
 * DeepVoiceConfig, redraw the header and post LoginSuccessEvent or LogOutEvent on EventBus. The
 * fragment stays registered on that bus from onCreate to onDestroy, so it also receives its own
 * events. A picked file is hashed, its MD5 is saved, and a GotoPlayerFragmentEvent is posted to
 * open it in the player.
 */
package com.cyvolio.deepvoice.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.cyvolio.deepvoice.FragsActivity;
import com.cyvolio.deepvoice.MyPublishActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.SpeakerInfo;
import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.config.OnlineConfigManager;
import com.cyvolio.deepvoice.event.GotoPlayerFragmentEvent;
import com.cyvolio.deepvoice.event.LogOutEvent;
import com.cyvolio.deepvoice.event.LoginSuccessEvent;
import com.cyvolio.deepvoice.fragment.AlertDialogFragment;
import com.cyvolio.deepvoice.mediaPlayer.FileMd5Prefs;
import com.cyvolio.deepvoice.mediaPlayer.SegmentCache;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.views.LineItemLayout;
import com.cyvolio.deepvoice.views.ListDialogView;
import com.cyvolio.deepvoice.views.TableCell;
import com.cyvolio.deepvoice.views.XCRoundImageView;
import com.cyvolio.deepvoice.wxapi.WXBiz;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuFragment extends Fragment implements View.OnClickListener,WXBiz.OnUserInfoListener, LineItemLayout.OnTableCellClickedListener
{
    private SlidingMenu mSlidingMenu;
    public static  MenuFragment newInstance()
    {
        return new MenuFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers below
        // get events for the whole fragment lifetime, including the ones this fragment posts
        // itself.
        EventBusUtil.resgisterEventBus(this);
    }

    /**
     * Header and list views, all looked up in onViewCreated; the click, login and event handlers
     * below write to them.
     */
    private XCRoundImageView loginImg;
    private TextView userInfo;
    private View logout;
    private LineItemLayout functionItems;
    private TextView uploadFile;
    private TextView uploadUrl;
    private CheckBox       gotoApp;
    private LineItemLayout settingItems;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginImg = (XCRoundImageView) view.findViewById(R.id.login_img);
        loginImg.setOnClickListener(this);
        userInfo = (TextView) view.findViewById(R.id.user_info);
        logout = view.findViewById(R.id.logout);
        logout.setOnClickListener(this);
        // The header is filled only when both the profile and the login flag are set; otherwise it
        // stays as inflated and the logout view is not made visible here.
        if(DeepVoiceConfig.userInfo!=null && DeepVoiceConfig.isLogin)
        {
            
            XlImageLoader.showImageWithUrl(DeepVoiceConfig.userInfo.head_img_url,loginImg);
            // A sex value of 1 picks the first label; any other value picks the second.
            userInfo.setText(DeepVoiceConfig.userInfo.nick_name+"，  "+(DeepVoiceConfig.userInfo.sex == 1?"男" : "女"));
            logout.setVisibility(View.VISIBLE);
        }
        functionItems = (LineItemLayout) view.findViewById(R.id.function_items);
        functionItems.setOnTableCellClickedListener(this);
        settingItems = (LineItemLayout) view.findViewById(R.id.setting_items);
        settingItems.setOnTableCellClickedListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        // Login is started only while logged out, with this fragment passed as the WXBiz listener;
        // once logged in, tapping the avatar does nothing.
        if(v.getId() == R.id.login_img && !DeepVoiceConfig.isLogin){
            //发起登录
            WXBiz.getInstance().login(this);
        }
        // Logout does not happen here; it happens only after the user confirms in showQuitDialog.
        if(v.getId() == R.id.logout){
           showQuitDialog();
        }
    }

    /**
     * Action of the broadcast the stop-playback alarm fires; setting and cancelling must use the
     * same action so that their PendingIntents match.
     */
    public static final String  ALARM_SCHEDULE_ACTION = "schedule_an_alarm_action";

    /**
     * Handles the text file picked through function row 0. Only RESULT_OK is handled, so a
     * cancelled picker does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK)
        {
            Uri uri = data.getData();
            // A picked document that gives no file path (no _data column) cannot be read here.
            String path = FileUtil.getRealFilePath(getActivity(),uri);
            if (path == null) {
                ToastUtils.showToastOnce("文件路径解析失败！");
                return;
            }
            File file = new File(path);
            HashMap<String ,String > params = new HashMap<>();
            params.put("file_name",file.getName());
            params.put("file_md5",FileUtil.getMd5(file));
            params.put("user_id","1");
            FileMd5Prefs.saveFileMd5(AppConfig.getContext(), file.getName(), params.get("file_md5"));
            // The player is reached through the bus rather than called directly; the handler of
            // GotoPlayerFragmentEvent gets the absolute path and, in extName, the bare file name.
            GotoPlayerFragmentEvent event = new GotoPlayerFragmentEvent();
            event.filePath = file.getAbsolutePath();
            event.extName = file.getName();
            EventBus.getDefault().post(event);
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. It redraws the header
     * after any login, including the one this fragment posts from onUserUpdate, and leaves the
     * header unchanged if userInfo is null.
     */
    public void onEventMainThread(LoginSuccessEvent event){
        if(DeepVoiceConfig.userInfo!=null){
            XlImageLoader.showImageWithUrl(DeepVoiceConfig.userInfo.head_img_url,loginImg);
            userInfo.setText(DeepVoiceConfig.userInfo.nick_name+"，  "+(DeepVoiceConfig.userInfo.sex == 1?"男" : "女"));
            logout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Resets the header to the logged-out look. showQuitDialog has already done the same before
     * posting, so for a logout started here this runs a second time with the same result.
     */
    public void onEventMainThread(LogOutEvent event){
        loginImg.setImageResource(R.drawable.login_icon);
        userInfo.setText("点击头像登陆");
        logout.setVisibility(View.GONE);

    }
    /**
     * WXBiz callback with the fetched profile. It marks the session logged in globally and redraws
     * the header, then posts LoginSuccessEvent so that other subscribers, and this fragment's own
     * handler, refresh.
     */
    @Override
    public void onUserUpdate(UserInfo data)
    {
        DeepVoiceConfig.isLogin      = true;
        DeepVoiceConfig.userInfo     = data;
        XlImageLoader.showImageWithUrl(DeepVoiceConfig.userInfo.head_img_url,loginImg);
        userInfo.setText(data.nick_name+"，  "+(data.sex == 1?"男" : "女"));
        logout.setVisibility(View.VISIBLE);
        EventBus.getDefault().post(new LoginSuccessEvent());
    }

    /**
     * The auth code is not used; the method just continues the login with loginByAuth, again with
     * this fragment as listener.
     */
    @Override
    public void onUserAuth(int code)
    {
        WXBiz.getInstance().loginByAuth(this);
    }

    /**
     * Network errors are ignored, so the header keeps its current state.
     */
    @Override
    public void onNetErr() {}

    /**
     * Asks the user to confirm logout with two buttons; index 0 is the first label, "是".
     */
    public void showQuitDialog(){
        String[] button = new String[2];
        button[0] = "是";
        button[1] = "否";
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance("确定退出登录?",button);
        // 为弹出框设置监听器，监听按钮点击
        alertDialogFragment.setOnDialogButtonClickListener(new AlertDialogFragment.OnDialogButtonClickListener() {
            @Override
            public void onButtonClick(int which) {
                // Global login state is cleared before LogOutEvent is posted, so subscribers see
                // isLogin false and userInfo null when they handle it.
                if (which == 0){
                    DeepVoiceConfig.isLogin     = false;
                    DeepVoiceConfig.userInfo    = null;
                    loginImg.setImageResource(R.drawable.login_icon);
                    userInfo.setText("点击头像登陆");
                    logout.setVisibility(View.GONE);
                    EventBus.getDefault().post(new LogOutEvent());
                }
            }
        });
        alertDialogFragment.show(getFragmentManager(),null);
    }


    /**
     * Dispatches on which list was tapped, compared by parent view id, and on the row index. In
     * the function list, row 0 opens a system picker for openable text/plain documents with
     * request code 1, and its result returns to onActivityResult; row 1 opens FragsActivity on
     * page 0; every other row opens MyPublishActivity. In the settings list, rows 0 to 2 open the
     * three dialogs and other rows do nothing.
     */
    @Override
    public void onTableCellClicked(ViewGroup parent, View childView, int index, TableCell item)
    {
        if(parent.getId() == R.id.function_items) {
            if(index == 0 ){
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/plain");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }else if(index == 1){
                Intent it = new Intent(getActivity(), FragsActivity.class);
                it.putExtra("page",0);
                startActivity(it);
            }else{
                startActivity(new Intent(getActivity(), MyPublishActivity.class));
            }
        }
        if(parent.getId() == R.id.setting_items)
        {
            switch (index) {
                case 0:
                    showBlankLineDialog();
                    break;
                case 1:
                    showPlayerTimerSettingDialog();
                    break;
                case 2:
                    showSelectSpeakerDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Row order must match the switch below: 0 Original, 1 Clear, 2 OneLine, 3 TwoLine.
     * getSelectBlankPos supplies the preselected row.
     */
    private void showBlankLineDialog() {
        ArrayList<String> menu = new ArrayList<>();
        menu.add("保留原始空行");
        menu.add("删除所有空行");
        menu.add("空行不超过一行");
        menu.add("空行不超过两行");

        ListDialogView.showListChoice(
                menu, DeepVoiceConfig.getSelectBlankPos(), "空行设置",
                new ListDialogView.OnDialogListClickListener() {

                    @Override
                    public void onListClick(int position) {
                        switch (position)
                        {
                            case 0:
                                DeepVoiceConfig.blankLine = DeepVoiceConfig.BlankLineType.Original;
                                break;
                            case 1:
                                DeepVoiceConfig.blankLine = DeepVoiceConfig.BlankLineType.Clear;
                                break;
                            case 2:
                                DeepVoiceConfig.blankLine = DeepVoiceConfig.BlankLineType.OneLine;
                                break;
                            case 3:
                                DeepVoiceConfig.blankLine = DeepVoiceConfig.BlankLineType.TwoLine;
                                break;
                            // For a position outside 0..3 the type is left unchanged, but the
                            // position is still saved below.
                            default:
                                break;
                        }

                        // The choice is kept both in the static field and through setBlankLinePos.
                        DeepVoiceConfig.selectBlankPos = position;
                        DeepVoiceConfig.setBlankLinePos(position);
                    }
                }, getFragmentManager());
    }

    /**
     * Row index maps to a delay in minutes: 0 is off, then 1, 10, 20, 30, 45 and 60.
     */
    private void showPlayerTimerSettingDialog() {

        ArrayList<String> menu = new ArrayList<>();
        menu.add("不开启");
        menu.add("1分钟后（测试）");
        menu.add("10分钟后");
        menu.add("20分钟后");
        menu.add("30分钟后");
        menu.add("45分钟后");
        menu.add("60分钟后");

        ListDialogView.showListChoice(menu, DeepVoiceConfig.selectAlarmPos, "定时停止播放", new ListDialogView.OnDialogListClickListener() {

            @Override
            public void onListClick(int position) {
                AlarmManager alarm=(AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent intent=new Intent();
                intent.setAction(ALARM_SCHEDULE_ACTION);
                long interval = 0L;
                switch (position){
                    case 1:interval = 60*1000L;break;
                    case 2:interval = 10*60*1000L;break;
                    case 3:interval = 20*60*1000L;break;
                    case 4:interval = 30*60*1000L;break;
                    case 5:interval = 45*60*1000L;break;
                    case 6:interval = 60*60*1000L;break;
                }
                // The PendingIntent comes from an Intent with only the action set and request code
                // 0. Every pick therefore yields a matching PendingIntent, so set() replaces an
                // earlier timer and cancel() removes it.
                PendingIntent pi=PendingIntent.getBroadcast(getActivity(),0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
                if (position == 0){
                    alarm.cancel(pi);
                    ToastUtils.showToastOnce("定时播放功能关闭");
                }else{
                    // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and may
                    // wake the device. For example, row 3 gives 20*60*1000 = 1,200,000 ms from
                    // now, and the toast shows 1,200,000/60,000 = 20 minutes.
                    alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pi);
                    ToastUtils.showToastOnce(interval/(60*1000)+"分钟后停止播放");
                }

                // Kept only in the static field; it becomes the preselected row the next time this
                // dialog opens.
                DeepVoiceConfig.selectAlarmPos = position;
            }
        } , getFragmentManager());
    }

    /**
     * Lists the speakers from the online config, or only the saved speaker when that list is null
     * or empty, preselects the saved one, and stores the pick.
     */
    private void showSelectSpeakerDialog() {

        ArrayList<SpeakerInfo> menu = new ArrayList<>();

        List<SpeakerInfo> speakerInfoList = OnlineConfigManager.getInstance().getSpeakerList();
        if (speakerInfoList == null || speakerInfoList.size() == 0) {
            menu.add(SharedPrefsUtil.getSpeakerInfo());
        } else {
            menu.addAll(speakerInfoList);
        }

        int pos = 0;
        SpeakerInfo speakerInfo = SharedPrefsUtil.getSpeakerInfo();
        for (int i = 0; i < menu.size(); i++) {
            SpeakerInfo sinfo = menu.get(i);
            // A row matches only when both id and name equal those of the saved speaker; if no row
            // matches, row 0 is preselected.
            if (sinfo.id == speakerInfo.id && TextUtils.equals(sinfo.name, speakerInfo.name)) {
                pos = i;
                break;
            }
        }

        // The dialog shows names only; uiData and menu share indexes, so the clicked position
        // indexes straight back into menu.
        ArrayList<String> uiData = new ArrayList<>();
        for (SpeakerInfo s : menu) {
            uiData.add(s.name);
        }

        ListDialogView.showListChoice(uiData, pos, "阅读者", new ListDialogView.OnDialogListClickListener() {

            @Override
            public void onListClick(int position) {

                SpeakerInfo sp = menu.get(position);
                SharedPrefsUtil.putSpeakerInfo(sp.name, sp.id);
                // The cache is cleared on every pick, even when the same speaker is chosen again.
                SegmentCache.getIntance().clearCache();
            }
        }, getFragmentManager());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unResgisterEventBus(this);
    }

}
