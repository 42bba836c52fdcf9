/*
 * A fragment where the user types a web address to listen to, with a second label that opens the
 * guide page. After the address is checked, it is sent as a request through LoadPresent, and the
 * main-screen and tip-music events are posted at once. When a reply of the expected type arrives,
 * handleUploadResponse saves its text under the app's data folder and stores its hash under the
 * file name. It then posts the player event for that file and empties the clipboard.
 */
package com.cyvolio.deepvoice.plugin;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvolio.deepvoice.FragsActivity;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.UploadUrlM2EntityInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.event.GotoMainFragmentEvent;
import com.cyvolio.deepvoice.event.GotoPlayerFragmentEvent;
import com.cyvolio.deepvoice.event.PlayTipsMusicEvent;
import com.cyvolio.deepvoice.mediaPlayer.FileMd5Prefs;
import com.cyvolio.deepvoice.net.api.UploadUrlM2PostRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

public class UploadUrlFragment extends Fragment implements View.OnClickListener {

    EditText urlAddress;
    IGuidePageListener guidePageListener;
    TextView listenTv;
    TextView guideTv;
    public void setOnGuidePageListene(IGuidePageListener guidePageListener) {
        this.guidePageListener = guidePageListener;
    }

    public static Fragment newInstance() {
        return new UploadUrlFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upload_url_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        urlAddress = (EditText)view.findViewById(R.id.url_address);
        listenTv = (TextView)view.findViewById(R.id.listenTv);
        guideTv = (TextView)view.findViewById(R.id.guideTv);

        listenTv.setOnClickListener(this);
        guideTv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // 指引页
        if (v.getId() == R.id.guideTv) {
            // Opens FragsActivity with extra "page" set to 1; the stored guide listener is not
            // called here.
            Intent it = new Intent(getActivity(), FragsActivity.class);
            it.putExtra("page", 1);
            startActivity(it);
        }

        // 立即收听
        if (v.getId() == R.id.listenTv) {
            String url = urlAddress.getText().toString();
            if (TextUtils.isEmpty(url)) {
                ToastUtils.showToastOnce("URL地址为空请重新输入！");
                return;
            }

            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                ToastUtils.showToastOnce("请输入正确的url链接地址！");
                return;
            }

            // setResponse ignores replies of any other type, and setErrorResp does nothing, so a
            // failed request shows no message even though the main-screen and music events below
            // were already posted.
            LoadPresent present = new LoadPresent<>(new ILoadResponse() {
                @Override
                public void setResponse(Object t) {
                    if(t instanceof UploadUrlM2EntityInfo) {
                        handleUploadResponse((UploadUrlM2EntityInfo) t);
                    }
                }
                @Override
                public void setErrorResp() {}
            });
            UploadUrlM2PostRequest request = new UploadUrlM2PostRequest(url);
            // The reply is parsed into UploadUrlM2EntityInfo, the type setResponse tests for.
            present.loadData(request, UploadUrlM2EntityInfo.class, false, 1);

            GotoMainFragmentEvent event = new GotoMainFragmentEvent();
            EventBus.getDefault().post(event);

            // 请求上传的提示音乐
            PlayTipsMusicEvent playTipsMusicEvent = new PlayTipsMusicEvent();
            playTipsMusicEvent.playerTipsMusicEventType = PlayTipsMusicEvent.PlayerTipsMusicEventType.PLAY;
            EventBus.getDefault().post(playTipsMusicEvent);
        }
    }


    /**
     * Uses the reply's nested data object without a null check, so a reply with no data fails
     * here.
     */
    private void handleUploadResponse(UploadUrlM2EntityInfo data) {
        String title = data.data.title;
        String content = data.data.content;
        String hash = data.data.hash;
        String baseDir = FileUtil.getSDCardPath() + "/TingFou/Data/";
        // The title serves as both folder name and file name: title "News" gives
        // <sdcard>/TingFou/Data/News/News.txt.
        String dirPath = baseDir + title + "/";

        File file = new File(dirPath +title + ".txt");
        File base = new File(baseDir);
        // The title comes from the server and may hold ".." or separators. If either the folder or
        // the file resolves outside the base folder, the method returns silently. For example,
        // title "../x" resolves to <sdcard>/TingFou/x and is rejected.
        if (!isInsideFolder(base, new File(dirPath)) || !isInsideFolder(base, file)) {
            return;
        }
        // The folder must exist before createNewFile, which does not create missing parents.
        FileUtil.createFolder(dirPath);

        try {
            // An existing file with this name is kept unchanged: its text is not rewritten, but
            // the new hash is still saved and the player is still opened on it.
            if(!file.exists()) {
                file.createNewFile();

                FileUtil.writeStrToFile(content, file, "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Without the file there is nothing to play: no hash is kept and no player opened.
            ToastUtils.showToastOnce("文件保存失败！");
            return;
        }
        // The hash is keyed only by file name, so a later reply with the same title replaces the
        // stored hash.
        FileMd5Prefs.saveFileMd5(AppConfig.getContext(), file.getName(), hash);

        GotoPlayerFragmentEvent event = new GotoPlayerFragmentEvent();
        event.filePath = file.getAbsolutePath();
        event.extName = file.getName();
        EventBus.getDefault().post(event);


        ClipboardManager cm = (ClipboardManager) AppConfig.getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        // Empties the clipboard text once the file is ready to play.
        cm.setText("");
    }

    /**
     * getCanonicalPath resolves ".." and links before comparing, and the trailing separator stops
     * a sibling prefix from matching. With base /sd/TingFou/Data, the string compared is
     * "/sd/TingFou/Data/", so "/sd/TingFou/Data2/a" fails. The base itself also fails, which is
     * what an empty title gives. A path that cannot be resolved counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return targetPath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    public interface IGuidePageListener {
        void onGuidePage();
    }
}
