/*
 * Starts article playback. Each public entry point replaces the play queue and the UI list with
 * ArticleInfo wrappers around the given SelectedForm items and sets the current index. It then
 * either plays right away or first asks the user through a dialog. Every start goes through one
 * chain: the article's official-account info is fetched, then playImp records interest and
 * history, makes sure the audio file is stored locally (downloading it when needed), and after a
 * 500 ms delay hands it to the bound player service. The singleton also listens for player state
 * events and, when a track completes, moves on to the next queue entry.
 */
package com.cyvolio.deepvoice.mediaPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.CommonPostResultInfo;
import com.cyvolio.deepvoice.bean.OfficeAccountDetailEntityInfo;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.dialog.ConfirmDialog;
import com.cyvolio.deepvoice.event.DeepVoicePlayerStateEvent;
import com.cyvolio.deepvoice.event.GotoPlayerEvent;
import com.cyvolio.deepvoice.net.api.ArticleInterestPostRequest;
import com.cyvolio.deepvoice.net.api.GetWxOfficeAccountInfoByArticleInfo;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.play.PlayerHistoryManager;
import com.cyvolio.deepvoice.utils.EventBusUtil;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.XLLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class PlayerImpl{
    /**
     * Created eagerly when the class is loaded, so the constructor's event bus registration
     * happens together with that load.
     */
    private static PlayerImpl instance = new PlayerImpl();

    public static PlayerImpl getInstance() {
        return instance;
    }

    private PlayerImpl(){
        // Subscribes this instance through EventBusUtil, which is how onEvent below receives
        // player state events.
        EventBusUtil.resgisterEventBus(this);
    }

    /**
     * Replaces the queue with one article and chooses how to start it. If getFirstTimeEnterPlayer
     * is true, a confirm dialog is shown. Otherwise, if a saved position above zero exists for the
     * file hash, a resume dialog is shown. In any other case the article plays and the player
     * opens at once. A null form leaves the current queue untouched.
     */
    public void playWithGotoPlayer(Context context,SelectedForm selectedForm){
        if(selectedForm != null){
            // Both lists are cleared and then filled with the same ArticleInfo object, so the
            // queue and the UI list stay aligned by index.
            PlayerUIDataListManager.getInstance().clear();
            PlayListManager.getInstance().clearPlayList();
            ArticleInfo articleInfo = new ArticleInfo();
            articleInfo.setSelectedForm(selectedForm);
            PlayListManager.getInstance().addItem(articleInfo);
            PlayerUIDataListManager.getInstance().addItem(articleInfo);
            PlayListManager.getInstance().setCurrentPlayIndex(0);

            ArticleInfo tempInfo = PlayListManager.getInstance().getItem(PlayListManager.getInstance().getCurrentPlayIndex());
            if(tempInfo != null){
                if(SharedPrefsUtil.getFirstTimeEnterPlayer()){
                    showPlayDialog(context,tempInfo);
                }else{
                    // The saved position is looked up by file_hash, and any value above zero
                    // offers resuming instead of starting fresh.
                    long position = SharedPrefsUtil.getPlayDuration(tempInfo.getSelectedForm().file_hash);
                    if(position > 0){
                        showContinueDialog(context,tempInfo);
                    }else{
                        play(tempInfo);
                        gotoPlayer();
                    }
                }
            }
        }
    }

    /**
     * Does the same queue replacement as playWithGotoPlayer but starts playback directly, with no
     * dialog and no navigation to the player.
     */
    public void play(SelectedForm selectedForm){
        if(selectedForm != null){
            PlayerUIDataListManager.getInstance().clear();
            PlayListManager.getInstance().clearPlayList();
            ArticleInfo articleInfo = new ArticleInfo();
            articleInfo.setSelectedForm(selectedForm);
            PlayListManager.getInstance().addItem(articleInfo);
            PlayerUIDataListManager.getInstance().addItem(articleInfo);
            PlayListManager.getInstance().setCurrentPlayIndex(0);

            ArticleInfo tempInfo = PlayListManager.getInstance().getItem(PlayListManager.getInstance().getCurrentPlayIndex());
            if(tempInfo != null){
                play(tempInfo);
            }
        }
    }

    /**
     * List form of playWithGotoPlayer: every form becomes a queue entry in list order, and the
     * first one goes through the same dialog or direct-play decision. A null or empty list returns
     * before the current queue is cleared.
     */
    public void playListWithGotoPlayer(Context context,List<SelectedForm> selectedFormList){
        if(selectedFormList == null || selectedFormList.size() == 0){
            return;
        }

        PlayerUIDataListManager.getInstance().clear();
        PlayListManager.getInstance().clearPlayList();

        for(SelectedForm selectedForm : selectedFormList){
            ArticleInfo articleInfo = new ArticleInfo();
            articleInfo.setSelectedForm(selectedForm);
            PlayerUIDataListManager.getInstance().addItem(articleInfo);
            PlayListManager.getInstance().addItem(articleInfo);
        }
        PlayListManager.getInstance().setCurrentPlayIndex(0);

        ArticleInfo tempInfo = PlayListManager.getInstance().getItem(PlayListManager.getInstance().getCurrentPlayIndex());
        if(tempInfo != null){
            if(SharedPrefsUtil.getFirstTimeEnterPlayer()){
                showPlayDialog(context,tempInfo);
            }else{
                long position = SharedPrefsUtil.getPlayDuration(tempInfo.getSelectedForm().file_hash);
                if(position > 0){
                    showContinueDialog(context,tempInfo);
                }else{
                    play(tempInfo);
                    gotoPlayer();
                }
            }
        }
    }

    /**
     * Plays the list from its first item, without dialogs.
     */
    public void playList(List<SelectedForm> selectedFormList){
        playListWithPos(selectedFormList,0);
    }

    /**
     * Replaces the queue with the list and plays the entry at pos directly. Playback starts only
     * if the queue returns a non-null item for pos.
     */
    public void playListWithPos(List<SelectedForm> selectedFormList, int pos){
        if(selectedFormList == null || selectedFormList.size() == 0){
            return;
        }

        PlayerUIDataListManager.getInstance().clear();
        PlayListManager.getInstance().clearPlayList();

        for(SelectedForm selectedForm : selectedFormList){
            ArticleInfo articleInfo = new ArticleInfo();
            articleInfo.setSelectedForm(selectedForm);
            PlayerUIDataListManager.getInstance().addItem(articleInfo);
            PlayListManager.getInstance().addItem(articleInfo);
        }

        PlayListManager.getInstance().setCurrentPlayIndex(pos);

        ArticleInfo tempInfo = PlayListManager.getInstance().getItem(PlayListManager.getInstance().getCurrentPlayIndex());
        if(tempInfo != null){
            play(tempInfo);
        }
    }

    /**
     * Combines playListWithPos with the dialog flow: the entry at pos, not the first one, is
     * checked for first-time use and for a saved position.
     */
    public void playListWithPosGotoPlayer(Context context,List<SelectedForm> selectedFormList, int pos){
        if(selectedFormList == null || selectedFormList.size() == 0){
            return;
        }

        PlayListManager.getInstance().clearPlayList();
        PlayerUIDataListManager.getInstance().clear();

        for(SelectedForm selectedForm : selectedFormList){
            ArticleInfo articleInfo = new ArticleInfo();
            articleInfo.setSelectedForm(selectedForm);
            PlayerUIDataListManager.getInstance().addItem(articleInfo);
            PlayListManager.getInstance().addItem(articleInfo);
        }

        PlayListManager.getInstance().setCurrentPlayIndex(pos);

        ArticleInfo tempInfo = PlayListManager.getInstance().getItem(PlayListManager.getInstance().getCurrentPlayIndex());
        if(tempInfo != null){
            if(SharedPrefsUtil.getFirstTimeEnterPlayer()){
                showPlayDialog(context,tempInfo);
            }else{
                long position = SharedPrefsUtil.getPlayDuration(tempInfo.getSelectedForm().file_hash);
                if(position > 0){
                    showContinueDialog(context,tempInfo);
                }else{
                    play(tempInfo);
                    gotoPlayer();
                }
            }
        }
    }

    /**
     * Only posts a GotoPlayerEvent on the default bus; opening the player screen is left to its
     * subscriber.
     */
    public void gotoPlayer(){
        GotoPlayerEvent event = new GotoPlayerEvent();
        EventBus.getDefault().post(event);
    }

    /**
     * Handles player state changes. On COMPLETE it plays the entry after the current index and
     * then moves the index there. For example, at index 1 in a three-item queue it plays item 2
     * and sets the index to 2. When the queue returns no next item, the index stays and nothing
     * new is started.
     */
    @SuppressWarnings("unused")
    public void onEvent(DeepVoicePlayerStateEvent event) {
        if(event.playerState == DeepVoiceRefactorMediaPlayer.PlayerState.COMPLETE){
            int currentIndex = PlayListManager.getInstance().getCurrentPlayIndex();
            ArticleInfo articleInfo = PlayListManager.getInstance().getItem(currentIndex + 1);
            if(articleInfo != null){
                play(articleInfo);
                PlayListManager.getInstance().setCurrentPlayIndex(currentIndex + 1);
            }
        }
    }

    /**
     * Every playback start funnels through here. The account lookup runs first, and playImp is
     * called from that request's callback, not immediately.
     */
    private void play(ArticleInfo info){
        if(info != null){
            getWxOfficeAccountInfo(info);
        }
    }

    /**
     * Reports the article to the server as one the user is interested in; the result is only
     * logged and does not affect playback. It reads DeepVoiceConfig.userInfo.id, so playImp checks
     * userInfo before calling it.
     */
    private void submitInterest(final ArticleInfo info){
        LoadPresent loadPresent = new LoadPresent<CommonPostResultInfo>(new ILoadResponse(){

            @Override
            public void setResponse(Object entity) {
                XLLog.d("submit interest success, article id : " + info.getSelectedForm().id);
            }

            @Override
            public void setErrorResp() {
                XLLog.d("submit interest fail, article id : " + info.getSelectedForm().id);
            }
        });
        ArticleInterestPostRequest request = new ArticleInterestPostRequest(DeepVoiceConfig.userInfo.id,info.getSelectedForm().id);
        loadPresent.loadData(request, CommonPostResultInfo.class,false,1);
    }

    /**
     * Runs after the account lookup. For a known user it records interest and history, then plays
     * the local copy of the audio, downloading it first when needed.
     */
    private void playImp(final ArticleInfo info){
        if(info == null){
            return;
        }

        if(DeepVoiceConfig.userInfo != null){
            submitInterest(info);
        }

        addHistory(info);

        // The local file is named after the title with slashes removed, under the app data path,
        // so an article downloaded earlier is found again by its title.
        String fileDirLocalPath = AppConfig.getDataPath() + handleTitle(info.getSelectedForm().title);
        boolean isFileExist = FileUtil.isFileExist(fileDirLocalPath);
        // A file whose size from getFileSizes is not above 10 is treated as unusable and is
        // downloaded again.
        if (isFileExist && FileUtil.getFileSizes(new File(fileDirLocalPath)) > 10) {
            // The service is asked for only after a 500 ms delay on the UI thread. If it is still
            // not bound, getService starts binding and returns null, and this attempt plays
            // nothing.
            AppConfig.postDelayOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 服务尚未绑定时为null
                    DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
                    if (service != null) {
                        service.playWithPos(info);
                    }
                }
            }, 500);
        } else {
            // An existing but too-small file is removed so the download writes a fresh copy.
            if (isFileExist) {
                FileUtil.deleteFile(fileDirLocalPath);
            }

            // The download runs through AppConfig.execute, and playback is handed back to the UI
            // thread only after downloadFromUrl returns without throwing.
            AppConfig.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileUtil.downLoadFromUrl(info.getSelectedForm().file_id_url,handleTitle(info.getSelectedForm().title),fileDirLocalPath);
                        AppConfig.postOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the same 500 ms delayed service call as the cached-file
                                // branch, so both paths start playback the same way.
                                AppConfig.postDelayOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
                                        if (service != null) {
                                            service.playWithPos(info);
                                        }
                                    }
                                }, 500);
                            }
                        });
                    } catch (Exception e) {
                        // A failed download is only printed; there is no retry and the service is
                        // not called.
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Removes every '/' so the title cannot add directory levels to the path; for example "a/b"
     * becomes "ab". A null or empty title gives an empty string.
     */
    private String handleTitle(String title){
        if(TextUtils.isEmpty(title)){
            return "";
        }

        return title.replace("/","");
    }

    /**
     * Requests the article's official-account details, using the logged-in user's id or 0
     * otherwise. Both the success and error callbacks continue to playImp, so a failed lookup
     * still plays. A success entity of another type does not continue.
     */
    private void getWxOfficeAccountInfo(final ArticleInfo articleInfo){
        if(articleInfo != null){
            LoadPresent loadPresent = new LoadPresent<OfficeAccountDetailEntityInfo>(new ILoadResponse(){

                @Override
                public void setResponse(Object entity) {
                    if (entity instanceof OfficeAccountDetailEntityInfo) {
                        OfficeAccountDetailEntityInfo accountInfo = (OfficeAccountDetailEntityInfo) entity;
                        // Account info is attached only when the server code is 0 and data is
                        // present. followed arrives as an int, and any nonzero value means
                        // followed.
                        if(accountInfo.code == 0 && accountInfo.data != null){
                            ArticleInfo.WxOfficeAccountInfo wxOfficeAccountInfo = new ArticleInfo.WxOfficeAccountInfo();
                            wxOfficeAccountInfo.id = accountInfo.data.id;
                            wxOfficeAccountInfo.name = accountInfo.data.name;
                            wxOfficeAccountInfo.coverImgUrl = accountInfo.data.cover_img_id;
                            wxOfficeAccountInfo.followed = accountInfo.data.followed != 0;
                            articleInfo.setWxOfficeAccountInfo(wxOfficeAccountInfo);
                        }

                        playImp(articleInfo);
                    }
                }

                @Override
                public void setErrorResp() {
                    playImp(articleInfo);
                }
            });

            // uid stays 0 unless a user object exists and isLogin is set.
            long uid = 0;
            if(DeepVoiceConfig.userInfo != null && DeepVoiceConfig.isLogin){
                uid = DeepVoiceConfig.userInfo.id;
            }
            GetWxOfficeAccountInfoByArticleInfo request = new GetWxOfficeAccountInfoByArticleInfo(uid,articleInfo.getSelectedForm().id);
            loadPresent.loadData(request, OfficeAccountDetailEntityInfo.class,false,1);
        }
    }

    /**
     * Shown when getFirstTimeEnterPlayer is true. Both buttons call putFirstTimeEnterPlayer, but
     * only the right one plays and opens the player.
     */
    private void showPlayDialog(Context context,final ArticleInfo articleInfo){
        ConfirmDialog dlg = new ConfirmDialog(context);
        dlg.setContent("Welywely即将播放文章，是否继续");
        dlg.setLeftBtnStr("不听了");
        dlg.setRightBtnStr("马上听");
        dlg.setLeftBtnListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SharedPrefsUtil.putFirstTimeEnterPlayer();
            }
        });
        dlg.setRightBtnListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                play(articleInfo);
                gotoPlayer();
                SharedPrefsUtil.putFirstTimeEnterPlayer();
            }
        });
        dlg.show();
    }

    /**
     * Shown when a saved position exists. The left button zeroes the saved position before play,
     * so the article starts over. The right button plays with the saved position left as it is.
     */
    private void showContinueDialog(Context context,final ArticleInfo articleInfo){
        ConfirmDialog dlg = new ConfirmDialog(context);
        dlg.setContent("继续从上次退出位置收听文章？");
        dlg.setLeftBtnStr("重新听");
        dlg.setRightBtnStr("接着听");
        dlg.setLeftBtnListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SharedPrefsUtil.putPlayDuration(articleInfo.getSelectedForm().file_hash,0);
                play(articleInfo);
                gotoPlayer();
            }
        });
        dlg.setRightBtnListener(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                play(articleInfo);
                gotoPlayer();
            }
        });
        dlg.show();
    }

    /**
     * History is written only for a known user, starting at progress 0.0f.
     */
    private void addHistory(ArticleInfo articleInfo){
        if(DeepVoiceConfig.userInfo != null){
            PlayerHistoryManager.getInstance().addHistory(DeepVoiceConfig.userInfo.id,articleInfo,0.0f);
        }
    }
}
