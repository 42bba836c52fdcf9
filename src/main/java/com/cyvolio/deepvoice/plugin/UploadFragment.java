/*
 * A fragment that offers two ways to add content, shown as two labels with large left-hand icons,
 * and handles taps on both itself. Tapping the file label opens the system picker for a plain-text
 * document. The picked document is resolved to a filesystem path and uploaded through HttpUtil,
 * and a success reply posts an event that opens the player on the local file. Tapping the address
 * label passes a fixed address to the listener given through setOnUploadListener.
 */
package com.cyvolio.deepvoice.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.UploadFileEntityInfo;
import com.cyvolio.deepvoice.event.GotoMainFragmentEvent;
import com.cyvolio.deepvoice.event.GotoPlayerFragmentEvent;
import com.cyvolio.deepvoice.event.PlayTipsMusicEvent;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.HttpUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

public class UploadFragment extends Fragment implements View.OnClickListener {

    TextView uploadFile;
    TextView uploadUrl;
    /**
     * Called from onClick without a null check, so setOnUploadListener must run before the address
     * label can be tapped.
     */
    IUploadUrlListener uploadUrlListener;

    public void setOnUploadListener(IUploadUrlListener uploadListener) {
        this.uploadUrlListener = uploadListener;
    }

    public static Fragment newInstance() {
        return new UploadFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.upload_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uploadFile = (TextView)view. findViewById(R.id.upload_file);
        uploadUrl = (TextView)view. findViewById(R.id.upload_url);

        // setCompoundDrawables draws a drawable at its current bounds, so each icon needs
        // setBounds first or it would have no size and not show.
        Drawable fileIcon = getResources().getDrawable(R.drawable.upload_file_img);
        fileIcon.setBounds(0, 0, 260, 260); //第一0是距左边距离，第二0是距上边距离，260分别是长宽
        uploadFile.setCompoundDrawables(fileIcon, null, null, null);      //只放左边

        Drawable urlIcon = getResources().getDrawable(R.drawable.upload_url_img);
        urlIcon.setBounds(0, 0, 260, 260); //第一0是距左边距离，第二0是距上边距离，260分别是长宽
        uploadUrl.setCompoundDrawables(urlIcon, null, null, null);      //只放左边

        // Both labels share this fragment as listener; onClick tells them apart by view id.
        uploadFile.setOnClickListener(this);
        uploadUrl.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // 文件上传的
        if (v.getId() == R.id.upload_file) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("text/plain");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // onActivityResult checks only the result code, not this request code 1, so any OK
            // result reaching this fragment is read as a picked file.
            startActivityForResult(intent, 1);
        }

        // 以url为参数上传的
        if (v.getId() == R.id.upload_url) {
            // Hands over a fixed address string; nothing the user typed is used here.
            uploadUrlListener.onUploadUrl("www.baidu.com");
        }
    }

    // 上传文件选择对话框回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker gives a result other than RESULT_OK, so nothing is uploaded and no
        // event is posted.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // The picker returns a content Uri. FileUtil turns it into a filesystem path so the
            // upload can read the file by path; a document that gives no path cannot be uploaded.
            String path = FileUtil.getRealFilePath(this.getActivity(), uri);
            if (path == null) {
                ToastUtils.showToastOnce("文件路径解析失败！");
                return;
            }
            final File file = new File(path);

            // Form fields sent with the file body: the file's own name and a fixed user id of "1".
            HashMap<String, String> params = new HashMap<>();
            params.put("file_name", file.getName());
            params.put("user_id", "1");
            HttpUtil.uploadFile("https://service.deepvoice.cyvolio.com/v1/file", file.getAbsolutePath(), params, new HttpUtil.AsyncUploadFileCallback(){
                @Override
                public void onUploadComplete(UploadFileEntityInfo entityInfo) {
                    // Only reply code 0 opens the player; any other code is ignored without a
                    // message.
                    if (entityInfo.code == 0){
                        GotoPlayerFragmentEvent event = new GotoPlayerFragmentEvent();
                        event.filePath = file.getAbsolutePath();
                        // extName gets the whole file name with its extension, e.g. "notes.txt".
                        event.extName = file.getName();
                        EventBus.getDefault().post(event);
                    }
                }
            });

            // Posted right after the upload starts, not after it ends, so the main screen and the
            // tip music come first and the player event may follow later.
            GotoMainFragmentEvent event = new GotoMainFragmentEvent();
            EventBus.getDefault().post(event);

            // 请求上传的提示音乐
            PlayTipsMusicEvent playTipsMusicEvent = new PlayTipsMusicEvent();
            playTipsMusicEvent.playerTipsMusicEventType = PlayTipsMusicEvent.PlayerTipsMusicEventType.PLAY;
            EventBus.getDefault().post(playTipsMusicEvent);
        }
    }


    public interface IUploadUrlListener {
        void onUploadUrl(String address);
    }
}
