/*
 * Shows a list of files fetched from the server and lets the user upload a plain-text file picked
 * on the device. On creation, a LoadPresent bound to this activity runs a FileListApiRequest, and
 * the results come back through the ILoadDataView callbacks into listInfos, which backs the list
 * adapter. The upload button opens the system picker. The returned URI is turned into a local
 * path, URL-decoded, and sent with its name and MD5 through HttpUtil. When the upload completes,
 * the same list request runs again, so the list refreshes.
 */
package com.cyvolio.deepvoice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cyvolio.deepvoice.adapter.FilesAdapter;
import com.cyvolio.deepvoice.bean.FileInfo;
import com.cyvolio.deepvoice.bean.UploadFileEntityInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.net.UrlConstants;
import com.cyvolio.deepvoice.net.api.FileListApiRequest;
import com.cyvolio.deepvoice.net.load.ILoadDataView;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.HttpUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectFileActivity extends FragmentActivity implements View.OnClickListener, ILoadDataView {
    ImageButton upload;
    ListView listview;
    /**
     * Built over listInfos, so it is refreshed by changing that list and then notifying the
     * adapter.
     */
    FilesAdapter filesAdapter;
    List<FileInfo> listInfos = new ArrayList<>();
    private LoadPresent present;
    private FileListApiRequest fileListApiRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_file_activity);
        upload = (ImageButton) findViewById(R.id.upload);
        listview = (ListView) findViewById(R.id.listview);
        upload.setOnClickListener(this);
        listInfos.clear();
        filesAdapter = new FilesAdapter(this, listInfos);
        listview.setAdapter(filesAdapter);
        // The presenter reports back through this activity's ILoadDataView methods; only
        // setDataListView does anything with the result.
        present = new LoadPresent<List>(this);
        doFileListRequest();
        AppConfig.setCurActivity(this);
    }

    private void doFileListRequest() {
        // A new request object is made on each call, so a reload after an upload does not reuse
        // the earlier request.
        fileListApiRequest = new FileListApiRequest();
        // FileInfo.class is the item type the presenter parses the response into.
        present.loadData(fileListApiRequest, FileInfo.class, false, 0);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("text/plain");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Uses request code 1; the result handler checks only the result code.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            String value = uri.toString();
            File file;
            if (value.indexOf(String.valueOf(Environment.getExternalStorageDirectory())) != -1) {
                String[] path = value.split(String.valueOf(Environment.getExternalStorageDirectory()));
                file = new File(Environment.getExternalStorageDirectory(), path[1]);
            } else if (value.indexOf(String.valueOf(Environment.getDataDirectory())) != -1) {
                String[] path = value.split(String.valueOf(Environment.getDataDirectory()));
                file = new File(Environment.getDataDirectory(), path[1]);
            } else {
                // Reached when the URI text contains neither directory path; nothing is uploaded.
                ToastUtils.showToastOnce("文件路径解析失败！");
                return;
            }
            String path = file.getAbsolutePath();
            try {
                // The URI text keeps percent escapes, so "a%20b.txt" becomes "a b.txt" here; if
                // decoding throws, the undecoded path is kept.
                path = URLDecoder.decode(file.getAbsolutePath(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            file = new File(path);
            HashMap<String, String> params = new HashMap<>();
            params.put("file_name", file.getName());
            // The name and MD5 are taken from the decoded file, so they match the path that is
            // uploaded.
            params.put("file_md5", FileUtil.getMd5(file));
            params.put("user_id", "1");
            // The answer comes on a background thread; the list reloads on the UI thread.
            HttpUtil.uploadFile(UrlConstants.BASE_HOST.replaceFirst("^http:", "https:") + "/file", path, params, new HttpUtil.AsyncUploadFileCallback() {
                @Override
                public void onUploadComplete(UploadFileEntityInfo entityInfo) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doFileListRequest();
                        }
                    });
                }
            });
        }
    }


    /**
     * Loading, error, empty and finish states show nothing on this screen.
     */
    @Override
    public void showLoadingView(int rspType) {

    }

    @Override
    public void hideLoadingView() {

    }

    @Override
    public void setDataView(Object obj) {

    }

    @Override
    public void setDataView() {

    }

    /**
     * 显示错误界面
     */
    @Override
    public void showErrorView(Throwable cause, int rspType) {

    }

    @Override
    public void setDataListView(List datas) {
        // Replaces the whole list in place rather than appending, so a reload after an upload does
        // not duplicate entries.
        listInfos.clear();
        listInfos.addAll(datas);
        filesAdapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyView(int rspType) {

    }

    @Override
    public void loadFinish() {

    }
}
