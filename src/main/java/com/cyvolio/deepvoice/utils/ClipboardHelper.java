/*
 * Watches the system clipboard, pulls web links out of copied text and, once the user confirms,
 * sends the first link off and plays the article that comes back. init registers a primary-clip
 * listener and also checks the clipboard once straight away. Each change passes a one-second
 * throttle, reads the first clip item, splits it into links with getUrls and devideUrls, and keeps
 * the distinct http/https ones via getWebUrls in mHttpUrls. showClipboardDialog shows a dialog
 * over that stored list, and confirming runs handleCreateUrls. A successful response is written to
 * a text file, its hash is recorded and a player event is posted, all through one eagerly created
 * shared instance.
 */
package com.cyvolio.deepvoice.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.UploadUrlM2EntityInfo;
import com.cyvolio.deepvoice.clipboard.ClipboardUrlDialog;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.event.GotoMainFragmentEvent;
import com.cyvolio.deepvoice.event.GotoPlayerFragmentEvent;
import com.cyvolio.deepvoice.event.PlayTipsMusicEvent;
import com.cyvolio.deepvoice.mediaPlayer.FileMd5Prefs;
import com.cyvolio.deepvoice.net.api.UploadUrlM2PostRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipboardHelper {


    private static final String TAG = ClipboardHelper.class.getSimpleName();
    /**
     * Eager singleton, so every caller shares the same listener, dialog and link state.
     */
    private static final ClipboardHelper instance = new ClipboardHelper();

    private ClipboardManager clipboardManager;
    private ClipboardUrlDialog currentDialog;
    private String currentContent;

    /**
     * Set true whenever the clipboard gains a primary clip and reset to false when the dialog is
     * shown.
     */
    boolean bClipboardChange;
    /**
     * Time of the last clipboard change that was actually processed; skipped changes do not update
     * it.
     */
    private long lastShowTimeInMills;
    private int taskId;
    /**
     * Null means no candidate links; it is reset to null before each clipboard read and after the
     * confirm button is handled.
     */
    private List<String> mHttpUrls;
    private List<String> mHttpSelectedUrls;

    private ClipboardHelper() {

    }

    public static ClipboardHelper getInstance() {
        return instance;
    }

    public void init() {
        initClipboardContentListener();
    }


    private void setCurrentContent(String currentContent) {
        this.currentContent = currentContent;
    }

    private String getCurrentContent() {
        return currentContent;
    }

    public List<String> getClipboardUrls() {
        return mHttpUrls;
    }

    public void setClipboardUrls(List<String> mHttpUrls) {
        this.mHttpUrls = mHttpUrls;
    }

    public List<String> getSelectedUrls() {
        return mHttpSelectedUrls;
    }

    public void setSelectedUrls(List<String> mHttpSelectedUrls) {
        this.mHttpSelectedUrls = mHttpSelectedUrls;
    }

    private boolean isClipboardChange() {
        return bClipboardChange;
    }

    private void setClipboardChange(boolean bClipboardChange) {
        this.bClipboardChange = bClipboardChange;
    }

    private void initClipboardContentListener() {

        XLLog.d(TAG, "initClipboardContentListener");
        // Registers a new listener on every call, so init should run only once or changes would be
        // handled several times.
        clipboardManager = (ClipboardManager) AppConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {

            @Override
            public void onPrimaryClipChanged() {
                if (clipboardManager.hasPrimaryClip()) {
                    setClipboardChange(true);
                    XLLog.d(TAG, "clipboard onPrimaryClipChanged content change");
                    handleClipChanged();
                }
            }
        });

        // 首次运行要检测一次剪贴板
        if (clipboardManager.hasPrimaryClip()) {
            XLLog.d(TAG, "init clipboard has content");
            setClipboardChange(true);
            handleClipChanged();
        }
    }

    private void handleClipChanged() {
        // With changes at 0 ms and 600 ms the second returns early, while one at 1200 ms is
        // processed because 1200 - 0 >= 1000.
        long now = System.currentTimeMillis();
        if (now - lastShowTimeInMills < 1000) { // 一秒内只处理一次剪贴板变化
            return;
        }
        lastShowTimeInMills = now;
        checkClipboardContent();

        //显示弹框
        if (getClipboardUrls() != null) {
            showPopupDialog();
        }
    }

    private void checkClipboardContent() {
        // Cleared first so that a clipboard without usable text leaves null instead of the
        // previous links.
        setClipboardUrls(null);
        List<String> httpUrls = getClipboardContent();
        httpUrls = getWebUrls(httpUrls);
        setClipboardUrls(httpUrls);
    }

    public static List<String> getWebUrls(List<String> srcUrls) {
        List<String> httpUrls = null;
        if (srcUrls != null && !srcUrls.isEmpty()) {
            httpUrls = new ArrayList<>();
            for (String url : srcUrls) {
                if (!TextUtils.isEmpty(url) && !httpUrls.contains(url)) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        httpUrls.add(url);
                    }
                }
            }
        }

        return httpUrls;
    }

    private List<String> getClipboardContent() {
        List<String> list = null;
        ClipboardManager clipboardManager = (ClipboardManager) AppConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (!clipboardManager.hasPrimaryClip()) {
            return list;
        }
        ClipData clipData = clipboardManager.getPrimaryClip();
        int count = clipData.getItemCount();
        if (count == 0) {
            return list;
        }
        // Only the first clip item is read; its trimmed text is kept in currentContent before it
        // is split into links.
        ClipData.Item item = clipData.getItemAt(0);
        if(item == null || item.getText() == null){
            XLLog.d(TAG, "item 为null，返回");
            return null;
        }
        String text = item.getText().toString();
        XLLog.d(TAG, "clipboard has content item = "  + text);
        text = text.trim();
        setCurrentContent(text);
        list = getUrls(text);
        return list;
    }

    /**
     * Each of the six prefixes is split separately and the results are concatenated in prefix
     * order, so duplicates are possible and are removed later by getWebUrls.
     */
    public static List<String> getUrls(String str) {
        final List<String> matchs = new ArrayList<String>();
        matchs.addAll(devideUrls(str, "([\\s+?]|^)http"));
        matchs.addAll(devideUrls(str, "([\\s+?]|^)https"));
        matchs.addAll(devideUrls(str, "([\\s+?]|^)ftp"));
        matchs.addAll(devideUrls(str, "([\\s+?]|^)magnet"));
        matchs.addAll(devideUrls(str, "([\\s+?]|^)thunder"));
        matchs.addAll(devideUrls(str, "([\\s+?]|^)ed2k"));
        return matchs;
    }


    public static List<String> devideUrls(String src, String prefix) {

        List<String> fixedList = new ArrayList<>();
        if (!TextUtils.isEmpty(prefix)) {
            // A piece matches only if it starts with ':'; the shortest non-whitespace run must
            // then be followed by whitespace or the end, so group(1) runs up to the first
            // whitespace, e.g. "://a.com/x".
            Pattern pattern = Pattern.compile("(^:\\S+?)((\\s+?[\\S\\s]*?)|($))");

            String[] tmpList = src.split(prefix);

            for (String tmpHttp : tmpList) {
                Matcher matcher = pattern.matcher(tmpHttp);
                //有2个group，使用正则是或的方式，目的是如果给的tmpHttp右侧有脏文字可以去掉，而使用非贪婪的\\S+?又尽量取较长匹配。
                if (matcher.matches()) {
                    // 去掉前缀中的括号及其内容后与group(1)拼接
                    String head = prefix.replaceAll("\\(.*\\)", "");
                    String http = head + matcher.group(1);
                    XLLog.d("devideUrls", head + " 过滤后的url = " + http);
                    fixedList.add(http);
                }
            }
        }
        return fixedList;
    }

    public static ClipboardUrlDialog showClipboardUrlDialog(Context context, String title, String content,
                                                            String leftBtnText, String rightBtnText,
                                                            DialogInterface.OnClickListener leftBtnOnClickListener,
                                                            DialogInterface.OnClickListener rightBtnOnClickListener) {
        // Shows the dialog before returning it, so callers get a dialog that is already visible.
        ClipboardUrlDialog confirmSendDialog = new ClipboardUrlDialog(context);
        confirmSendDialog.setTitle(title);
        confirmSendDialog.setContentText(content);
        confirmSendDialog.setLeftBtnText(leftBtnText);
        confirmSendDialog.setRightBtnText(rightBtnText);
        confirmSendDialog.setCancelable(true);
        confirmSendDialog.setLeftBtnClickListener(leftBtnOnClickListener);
        confirmSendDialog.setRightBtnClickListener(rightBtnOnClickListener);
        confirmSendDialog.show();
        confirmSendDialog.setCanceledOnTouchOutside(true);
        return confirmSendDialog;
    }

    public void showClipboardDialog() {
        // Dismisses any earlier dialog so only one is tracked in currentDialog.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }

        setClipboardChange(false);

        currentDialog = ClipboardHelper.showClipboardUrlDialog(AppConfig.getCurActivity(),
                "温馨提示",
                "检测到以下网址",
                AppConfig.getContext().getResources().getString(R.string.cancel),
                AppConfig.getContext().getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleCancel();
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleCreateUrls();
                    }
                });
        // Requires getClipboardUrls() to be non-null, since size() is called on it.
        currentDialog.setUrlCount(getClipboardUrls().size());
    }

    public void showPopupDialog() {
    }

    /**
     * Drops only the dialog reference; the stored links stay until the next clipboard check.
     */
    private void handleCancel() {
        currentDialog = null;
    }

    private void handleCreateUrls() {
        // The whole stored list becomes the selection and must be non-null; only its first entry
        // is sent in the request.
        List<String> selectedUrls = getClipboardUrls();

        if (selectedUrls.isEmpty()) {
            ToastUtils.showToastOnce("没有选中链接地址！");
        } else {
            setSelectedUrls(selectedUrls);
            // 调用接口，获取链接对应的文章信息
            LoadPresent loadPresent = new LoadPresent<>(new ILoadResponse() {
                @Override
                public void setResponse(Object response) {
                    // Only UploadUrlM2EntityInfo responses are handled. Setting empty text fires
                    // the clipboard listener again, but if that change is processed the empty text
                    // yields no links and mHttpUrls becomes null.
                    if (response instanceof UploadUrlM2EntityInfo) {
                        handleUploadResponse((UploadUrlM2EntityInfo) response);
                        // 播放后，清除剪贴板
                        clipboardManager.setText("");
                    }
                }

                @Override
                public void setErrorResp() {

                }
            });
            UploadUrlM2PostRequest request = new UploadUrlM2PostRequest(selectedUrls.get(0));
            loadPresent.loadData(request, UploadUrlM2EntityInfo.class, false, 1);
            //跳转首页
            GotoMainFragmentEvent gotoMainFragmentEvent = new GotoMainFragmentEvent();
            // The navigation and sound events are posted right after the request starts, without
            // waiting for its response.
            EventBus.getDefault().post(gotoMainFragmentEvent);

            //播放音效
            PlayTipsMusicEvent playTipsMusicEvent = new PlayTipsMusicEvent();
            playTipsMusicEvent.playerTipsMusicEventType = PlayTipsMusicEvent.PlayerTipsMusicEventType.PLAY;
            EventBus.getDefault().post(playTipsMusicEvent);
        }
        // Runs on both branches, so each confirm uses the stored links only once.
        setClipboardUrls(null);
        currentDialog = null;
        // 设置开启时打开应用
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AppConfig.getContext());
        // A missing "listenInApp" preference counts as true.
        boolean listenInAppFlag = sharedPreferences.getBoolean("listenInApp", true);
        if (listenInAppFlag) {
            MiscUtil.startApp(AppConfig.getContext(), "com.cyvolio.deepvoice", "com.cyvolio.deepvoice.SplashActivity");
        }
    }


    /**
     * Expects entityInfo.data to be present; the three fields are passed on unchanged to
     * playArticle.
     */
    private void handleUploadResponse(UploadUrlM2EntityInfo entityInfo) {
        String title = entityInfo.data.title;
        String content = entityInfo.data.content;
        String hash = entityInfo.data.hash;

        playArticle(title, content, hash);
        ClipboardManager clipboardManager = (ClipboardManager) AppConfig.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setText(""); // 播放后，清除剪贴板


    }
    public static void playArticle(String title, String content, String hash) {
        // Builds base/title/title.txt under the SD card path, e.g. the title "News" gives
        // .../TingFou/Data/News/News.txt.
        String filePath = FileUtil.getSDCardPath() + "/TingFou/Data/";

        // 先创建一个文件夹
        String folderPath = filePath + title + "/";
        File file = new File(folderPath + title + ".txt");
        // A title such as "../x" resolves outside the data folder, so the method returns before
        // any folder or file is created.
        if (!isInsideFolder(new File(filePath), file)) {
            XLLog.d(TAG, "playArticle invalid title = " + title);
            return;
        }
        FileUtil.createFolder(folderPath);

        // 创建单篇txt
        try {
            // An existing file is not overwritten, so a repeated title keeps its first content; if
            // writing throws, the trace is printed and the hash and player event still follow.
            if (!file.exists()) {
                file.createNewFile();
                FileUtil.writeStrToFile(content, file, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 保存文章hash值
        FileMd5Prefs.saveFileMd5(AppConfig.getContext(), file.getName(), hash);
        // 滑动到播放器界面 & 播放音频
        GotoPlayerFragmentEvent gotoPlayerFragmentEvent = new GotoPlayerFragmentEvent();
        gotoPlayerFragmentEvent.filePath = file.getAbsolutePath();
        gotoPlayerFragmentEvent.extName = file.getName();
        EventBus.getDefault().post(gotoPlayerFragmentEvent);

    }

    private static boolean isInsideFolder(File baseDir, File file) {
        try {
            // The trailing separator stops a sibling such as ".../DataX/..." from matching the
            // base ".../Data"; an IOException counts as outside.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }




}
