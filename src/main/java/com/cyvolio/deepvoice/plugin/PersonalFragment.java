/*
 * Runs the personal tab. It shows the login state, the user's balance and a set of entry rows that
 * open other screens. Login state is shared through the static DeepVoiceConfig.isLogin and
 * DeepVoiceConfig.userInfo fields. Login starts from LoginDialog, either through WXBiz auth, whose
 * onUserUpdate callback stores the user and posts LoginSuccessEvent, or through the phone login
 * screen. Because the fragment is registered on the event bus from onCreate to onDestroy, its
 * onEventMainThread handlers redraw the header and reload the balance on login and logout events.
 * Picking a text file with request code 1 ends in onActivityResult, which records the file's MD5
 * and posts GotoPlayerFragmentEvent.
 */
package com.cyvolio.deepvoice.plugin;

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

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.umeng.analytics.MobclickAgent;
import com.cyvolio.deepvoice.FragsActivity;
import com.cyvolio.deepvoice.MyConcernActivity;
import com.cyvolio.deepvoice.MyPublishActivity;
import com.cyvolio.deepvoice.PhoneLoginActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.SearchInfoActivity;
import com.cyvolio.deepvoice.SettingsActivity;
import com.cyvolio.deepvoice.bean.SpeakerInfo;
import com.cyvolio.deepvoice.bean.UserEntityInfo;
import com.cyvolio.deepvoice.bean.UserInfo;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.config.OnlineConfigManager;
import com.cyvolio.deepvoice.dialog.LoginDialog;
import com.cyvolio.deepvoice.event.GotoPlayerFragmentEvent;
import com.cyvolio.deepvoice.event.LogOutEvent;
import com.cyvolio.deepvoice.event.LoginSuccessEvent;
import com.cyvolio.deepvoice.listener.ActivityBackPressedListener;
import com.cyvolio.deepvoice.mediaPlayer.FileMd5Prefs;
import com.cyvolio.deepvoice.mediaPlayer.SegmentCache;
import com.cyvolio.deepvoice.net.api.UserInfoGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.PlayerHistoryActivity;
import com.cyvolio.deepvoice.ui.label.UserLabelActivity;
import com.cyvolio.deepvoice.ui.recharge.RechargeActivity;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.NetworkUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;
import com.cyvolio.deepvoice.views.LineItemLayout;
import com.cyvolio.deepvoice.views.LineItemView;
import com.cyvolio.deepvoice.views.ListDialogView;
import com.cyvolio.deepvoice.views.TableCell;
import com.cyvolio.deepvoice.wxapi.WXBiz;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks through two routes: single views go to onClick, and rows inside a LineItemLayout
 * go to onTableCellClicked, which is dispatched by the parent layout's id and the row index. It
 * also serves as the WXBiz callback during auth login.
 */
public class PersonalFragment extends Fragment implements ActivityBackPressedListener, View.OnClickListener, WXBiz.OnUserInfoListener, LineItemLayout.OnTableCellClickedListener {
    private LineItemLayout functionItems;
    private LineItemLayout settingItems,func0Items;
    /**
     * Action of the broadcast scheduled by the stop-playback timer. The set and cancel calls both
     * build a PendingIntent from this action with request code 0, so they match each other.
     */
    public static final String ALARM_SCHEDULE_ACTION = "schedule_an_alarm_action";
    private CirclImageView loginImg;
    private TextView userInfo;
    private TextView uploadUrl;
    private TextView uploadFile;
    private CheckBox gotoApp;
    private LineItemView feedback;
    private LineItemView settings;
    private LineItemView startColumn;
    private LineItemView interest;
    /**
     * Page opened by the start-column item through MyPublishActivity.
     */
    private static final String URL="http://reader-app.example/#apply";

    public static Fragment newInstance() {
        return new PersonalFragment();
    }

    /**
     * Registering here rather than in onViewCreated keeps event delivery for the whole fragment
     * lifetime, including while the fragment is hidden. The matching unregister is in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.resgisterEventBus(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.personal_frag_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loginImg = (CirclImageView) view.findViewById(R.id.login_img);
        loginImg.setOnClickListener(this);
        userInfo = (TextView) view.findViewById(R.id.user_info);
        userInfo.setOnClickListener(this);


        // Both the flag and the user object must be set; otherwise the layout's default avatar and
        // prompt stay in place.
        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            setLoginSuccUI(DeepVoiceConfig.userInfo.head_img_url);
        }

        // Row 0 of this layout shows the balance notice written by getRemainBalance and opens
        // recharge when tapped.
        functionItems = (LineItemLayout) view.findViewById(R.id.func2);
        functionItems.setOnTableCellClickedListener(this);


        settingItems = (LineItemLayout) view.findViewById(R.id.func1);
        settingItems.setOnTableCellClickedListener(this);

        func0Items = (LineItemLayout) view.findViewById(R.id.func0);
        func0Items.setOnTableCellClickedListener(this);
        settings = (LineItemView) view.findViewById(R.id.settings);
        feedback = (LineItemView) view.findViewById(R.id.feedback);
        startColumn = (LineItemView) view.findViewById(R.id.start_column);
        interest = (LineItemView) view.findViewById(R.id.interest);
        settings.setOnClickListener(this);
        feedback.setOnClickListener(this);
        startColumn.setOnClickListener(this);
        interest.setOnClickListener(this);
        // The balance is fetched again each time the view is created, not only after login.
        getRemainBalance();
    }

    /**
     * Shows the balance as the notice of functionItems row 0. When logged in, it requests the user
     * record by id and writes the formatted balance on success, or a fixed "unknown" text on
     * error. When not logged in, it sets an empty notice instead, clearing any earlier balance.
     */
    private void getRemainBalance() {
        LoadPresent present = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object data) {
                if (data instanceof UserEntityInfo) {
                    UserEntityInfo userEntityInfo = (UserEntityInfo) data;
                    // This check also rejects a response whose data field is null, which leaves
                    // the notice unchanged.
                    if (userEntityInfo.data instanceof UserInfo) {
                        double reaminBalance = userEntityInfo.data.balance;
                        // Two decimals in the default locale, so a balance of 3 gives "3.00" and
                        // 12.345 gives "12.35", each followed by the unit text.
                        String text = String.format("%.2f书叶", reaminBalance);
                        functionItems.setNotice(text, 0);
                    }
                }

            }

            @Override
            public void setErrorResp() {
                functionItems.setNotice("书叶余额未知", 0);
            }
        });

        if (DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin) {
            UserInfoGetRequest request = new UserInfoGetRequest(DeepVoiceConfig.userInfo.id);
            present.loadData(request, UserEntityInfo.class, false, 1);
        } else {
            functionItems.setNotice("", 0);
        }

    }

    @Override
    public boolean onBackPressed() {
        // Always false: the fragment takes no action on back press.
        return false;
    }


    @Override
    public void onClick(View v) {
        // Tapping the avatar or the name opens the login dialog only while logged out; once logged
        // in, these taps do nothing.
        if (v.getId() == R.id.login_img || v.getId() == R.id.user_info) {
            if (!DeepVoiceConfig.isLogin) {
                StatHelper.onEvent(getActivity(),"id_click_login");
                login();
            }
        }


        if (v.getId() == R.id.settings) {
            StatHelper.onEvent(getActivity(),"id_click_setting");
            Intent it=new Intent(getActivity(), SettingsActivity.class);
            startActivity(it);
        }

        if (v.getId() == R.id.feedback) {
            // Without a network connection, only a toast is shown and the feedback screen is not
            // opened.
            if (!NetworkUtil.isNetworkConnected(getActivity())) {
                ToastUtils.showToastOnce("网络异常，请检查您的网络！");
            } else {
                JSONObject jsonObject = new JSONObject();
                try {
                    // When no user is stored, id 0 and empty strings are sent. If put throws, the
                    // object is still passed on with whatever keys were added before the
                    // exception.
                    long userId = 0;
                    String userName = "";
                    String mobile = "";
                    if (DeepVoiceConfig.userInfo != null) {
                        userId = DeepVoiceConfig.userInfo.id;
                        userName = DeepVoiceConfig.userInfo.nick_name;
                        mobile = DeepVoiceConfig.userInfo.mobile;
                    }
                    jsonObject.put("userId", userId);
                    jsonObject.put("userName", userName);
                    jsonObject.put("mobile", mobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The extra info must be set before the feedback screen opens so that it goes
                // along with that session.
                FeedbackAPI.setAppExtInfo(jsonObject);
                StatHelper.onEvent(getActivity(),"id_click_feedback");
                FeedbackAPI.openFeedbackActivity();
            }
        }


        else if (v.getId() == R.id.start_column) {
            MyPublishActivity.startActivity(getActivity(), URL);
        }
    }

    /**
     * Offers two login paths. The first starts WXBiz auth with this fragment as listener, so the
     * result comes back through onUserUpdate, onUserAuth or onNetErr. The second opens
     * PhoneLoginActivity.
     */
    public void login() {
        LoginDialog dialog = new LoginDialog(getActivity());
        dialog.setOnLoginClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WXBiz.getInstance().loginByAuth(PersonalFragment.this);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getActivity(), PhoneLoginActivity.class);
                startActivity(it);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result is treated as a picked file without checking requestCode; the only request
        // started here is the text picker with code 1.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // A picked document that gives no file path (no _data column) cannot be read here.
            String path = FileUtil.getRealFilePath(getActivity(), uri);
            if (path == null) {
                ToastUtils.showToastOnce("文件路径解析失败！");
                return;
            }
            File file = new File(path);
            // Of these entries, only file_md5 is read afterwards, to store the digest under the
            // file name.
            HashMap<String, String> params = new HashMap<>();
            params.put("file_name", file.getName());
            params.put("file_md5", FileUtil.getMd5(file));
            params.put("user_id", "1");
            // The digest is stored before the event is posted, so any reader of FileMd5Prefs can
            // find it by that name.
            FileMd5Prefs.saveFileMd5(getActivity(), file.getName(), params.get("file_md5"));

            GotoPlayerFragmentEvent event = new GotoPlayerFragmentEvent();
            // extName carries the full file name, extension included, not just the extension.
            event.filePath = file.getAbsolutePath();
            event.extName = file.getName();
            EventBus.getDefault().post(event);

        }
    }

    /**
     * Also receives the event this fragment posts itself in onUserUpdate, so after a WXBiz login
     * the header is drawn twice and the balance is reloaded.
     */
    public void onEventMainThread(LoginSuccessEvent event) {
        if (DeepVoiceConfig.userInfo != null) {
            setLoginSuccUI(DeepVoiceConfig.userInfo.head_img_url);
            getRemainBalance();
        }
    }

    /**
     * Resets the header to the logged-out look. getRemainBalance then clears the notice, or
     * reloads it if the shared state still holds a logged-in user.
     */
    public void onEventMainThread(LogOutEvent event) {
        loginImg.setImageResource(R.drawable.login_icon);
        userInfo.setText("点击立即登录");
        getRemainBalance();
    }

    /**
     * The nickname is read from DeepVoiceConfig.userInfo rather than passed in, so that field must
     * be non-null and current before this call. onUserUpdate sets it first.
     */
    private void setLoginSuccUI(String url) {
        XlImageLoader.showImageWithUrl(url, loginImg);
        userInfo.setText(DeepVoiceConfig.userInfo.nick_name);
    }

    @Override
    public void onUserUpdate(UserInfo data) {
        // The shared state is updated before the UI and the event, so LoginSuccessEvent handlers
        // see the new user.
        DeepVoiceConfig.isLogin = true;
        DeepVoiceConfig.userInfo = data;
        setLoginSuccUI(data.head_img_url);
        EventBus.getDefault().post(new LoginSuccessEvent());
    }

    @Override
    public void onUserAuth(int code) {
        // The code is ignored and auth login is simply started again with the same listener.
        WXBiz.getInstance().loginByAuth(this);
    }

    @Override
    public void onNetErr() {

    }

    /**
     * Dispatches on the parent layout's id and the row index, and indexes with no branch do
     * nothing. In the function_items group, index 0 opens a text-file picker with request code 1,
     * which is handled in onActivityResult. Index 1 opens FragsActivity at page 0, and any higher
     * index needs login. The func1, func2 and func0 branches form a separate if/else chain, so one
     * click can match at most one of them.
     */
    @Override
    public void onTableCellClicked(ViewGroup parent, View childView, int index, TableCell item) {
        if (parent.getId() == R.id.function_items) {
            if (index == 0) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("text/plain");
                // CATEGORY_OPENABLE restricts the picker to content that can be opened as a
                // stream.
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 1);
            }
            else if(index==1){
                Intent it=new Intent(getActivity(),FragsActivity.class);
                it.putExtra("page",0);
                startActivity(it);
            }
            else {
                if(DeepVoiceConfig.isLogin&&DeepVoiceConfig.userInfo!=null){
                    startActivity(new Intent(getActivity(),MyPublishActivity.class));
                }
                else {
                    ToastUtils.showToastOnce("请登录之后发表文章");
                }
            }
        }
        if (parent.getId() == R.id.func1) {

            switch (index) {
                // Index 0 opens the play history and index 1 opens the user's labels.
                case 0:
                    //播放历史
                    PlayerHistoryActivity.startActivity(getActivity());
                    StatHelper.onEvent(getActivity(),"id_click_playhistory");
                    break;
                case 1:
                    //我的标签
                    StatHelper.onEvent(getActivity(),"id_click_mylabel");
                    UserLabelActivity.startActivity(getActivity());
                    break;
            }
        }

        else if(parent.getId() == R.id.func2){
            switch (index){
                case 0:
                    //充值
                    RechargeActivity.startActivity(getActivity());
                    break;
            }
        }

        else if(parent.getId() == R.id.func0){
            switch (index){
                case 0:
                    StatHelper.onEvent(getActivity(),"id_click_myfavorite");
                    MyConcernActivity.startActivity(getActivity());
                    break;
                case 1:


                    StatHelper.onEvent(getActivity(),"id_click_publish");

                    // Publishing needs both the login flag and a user object. The tool page
                    // address is built by appending the user id, and without a login only a toast
                    // is shown.
                    if(DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin)
                        MyPublishActivity.startActivity(getActivity(), "http://reader-app.example/#tool/"+
                                DeepVoiceConfig.userInfo.id ,true, "书摘录入");
                    else {
                        ToastUtils.showToastOnce("请登录之后发布书摘");
                    }

                    break;
            }
        }
    }

    /**
     * Shows a single-choice list of stop-playback delays, preselected at
     * DeepVoiceConfig.selectAlarmPos. Position 0 cancels the alarm; positions 1 to 6 map to 1, 10,
     * 20, 30, 45 and 60 minutes. For example, position 3 gives 20 × 60 × 1000 = 1,200,000 ms, and
     * the toast shows 1,200,000 / 60000 = 20. The chosen position is stored so the dialog reopens
     * on it.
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

        ListDialogView.showListChoice(menu, DeepVoiceConfig.selectAlarmPos, "定时停止播放",
                new ListDialogView.OnDialogListClickListener() {
                    @Override
                    public void onListClick(int position) {
                        AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent();
                        intent.setAction(ALARM_SCHEDULE_ACTION);
                        long interval = 0;
                        switch (position) {
                            case 1:
                                interval = 60 * 1000;
                                break;
                            case 2:
                                interval = 10 * 60 * 1000;
                                break;
                            case 3:
                                interval = 20 * 60 * 1000;
                                break;
                            case 4:
                                interval = 30 * 60 * 1000;
                                break;
                            case 5:
                                interval = 45 * 60 * 1000;
                                break;
                            case 6:
                                interval = 60 * 60 * 1000;
                                break;
                        }
                        // Because the PendingIntent always has the same action and request code, a
                        // new set replaces the earlier alarm, and cancel removes it.
                        PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        if (position == 0) {
                            alarm.cancel(pi);
                            ToastUtils.showToastOnce("定时播放功能关闭");
                        } else {
                            // Elapsed realtime counts from boot, so changing the wall clock does
                            // not move the alarm, and the WAKEUP type fires it even while the
                            // device sleeps.
                            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + interval, pi);
                            ToastUtils.showToastOnce(interval / 60000 + "分钟后停止播放");
                        }

                        DeepVoiceConfig.selectAlarmPos = position;
                    }
                }, getFragmentManager());
    }

    /**
     * Builds the speaker list from the online config, or falls back to the one saved speaker when
     * that list is null or empty. It preselects the first entry whose id and name both match the
     * saved speaker, or index 0 if none match.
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
        for (int i = 0; i < menu.size(); ++i) {
            SpeakerInfo sinfo = menu.get(i);
            if (sinfo.id == speakerInfo.id && TextUtils.equals(sinfo.name, speakerInfo.name)) {
                pos = i;
                break;
            }
        }

        ArrayList<String> uiData = new ArrayList<>();
        for (SpeakerInfo s : menu) {
            uiData.add(s.name);
        }

        ListDialogView.showListChoice(uiData, pos, "阅读者", new ListDialogView.OnDialogListClickListener() {
            @Override
            public void onListClick(int position) {
                SpeakerInfo sp = menu.get(position);
                // The choice is saved before SegmentCache is cleared and search opens, so anything
                // read afterwards sees the new speaker.
                SharedPrefsUtil.putSpeakerInfo(sp.name, sp.id);
                SegmentCache.getIntance().clearCache();
                SearchInfoActivity.startSearchActivity(getActivity());
            }
        }, getFragmentManager());
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page name here must match the one in onPause so the analytics start and end calls
        // pair up.
        MobclickAgent.onPageStart("PersonFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PersonFragment");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it, the bus would keep a reference to
        // this fragment after destruction.
        EventBusUtil.unResgisterEventBus(this);
    }
}
