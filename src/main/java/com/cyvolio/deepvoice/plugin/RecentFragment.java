/*
 * Lists the server's files that also exist locally as subdirectories under TingFou/Data on the SD
 * card. A file-list request is sent when the view is created and again each time the fragment is
 * shown. LoadPresent returns the result to setDataView(Object), which rebuilds listInfos in place
 * and then notifies the adapter. Errors show the throwable's message as a toast, and the remaining
 * load callbacks do nothing.
 */
package com.cyvolio.deepvoice.plugin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.FilesAdapter;
import com.cyvolio.deepvoice.bean.FileInfo;
import com.cyvolio.deepvoice.bean.FilesEntityInfo;
import com.cyvolio.deepvoice.listener.ActivityBackPressedListener;
import com.cyvolio.deepvoice.net.api.FileListApiRequest;
import com.cyvolio.deepvoice.net.load.ILoadDataView;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.FileUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends Fragment  implements ILoadDataView,ActivityBackPressedListener{

    private ListView listview;
    private FileListApiRequest fileListApiRequest;
    private FilesAdapter filesAdapter;
    private LoadPresent present;

    /**
     * The adapter holds this same list instance, so it must be changed in place and never
     * replaced, or the adapter would stop seeing updates.
     */
    private List<FileInfo> listInfos=new ArrayList<FileInfo>();

    public static Fragment newInstance() {
        return new RecentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recent_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listview= (ListView) view.findViewById(R.id.listview);
        filesAdapter=new FilesAdapter(getActivity(),listInfos);
        listview.setAdapter(filesAdapter);
        // The presenter needs this fragment as its ILoadDataView, so it is created before the
        // first request.
        present=new LoadPresent(this);
        doFileListRequest();
    }

    /**
     * Reloads only when the fragment becomes visible again through show/hide, which catches files
     * downloaded while it was hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden){
            doFileListRequest();
        }
    }

    private void doFileListRequest() {
        // A new request object is built for each load rather than reused.
        fileListApiRequest=new FileListApiRequest();
        present.loadData(fileListApiRequest,FilesEntityInfo.class,false, 1);
    }

    @Override
    public void showLoadingView(int rspType) {

    }

    @Override
    public void hideLoadingView() {

    }

    @Override
    public void setDataListView(List dataList) {

    }

    @Override
    public void setDataView(Object data) {
        // The list is cleared before rebuilding, so entries from an earlier load never remain. If
        // the local directory is absent, nothing is added, and the cleared list is shown.
        if(data instanceof FilesEntityInfo){
            listInfos.clear();
            List<String> localFileList =getLocalFileList();
            if(localFileList!=null){
                List<FileInfo> allFileList = ((FilesEntityInfo) data).data;
                // Keeps the server's order and adds each FileInfo at most once because of the
                // break. For example, server names [a, b, c] with local folders [c, a] give [a,
                // c]. Null server entries are skipped.
                for(FileInfo fileInfo:allFileList){
                    if(fileInfo!=null){
                        for(String fileName:localFileList){
                            if(TextUtils.equals(fileName,fileInfo.name)){
                                listInfos.add(fileInfo);
                                break;
                            }
                        }
                    }
                }
            }
            filesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the path is missing, is a file or cannot be listed, and an empty list when
     * no subdirectory qualifies. Plain files are never counted.
     */
    private List<String> getLocalFileList(){
        // Local folder names are compared with server file names as-is, so the match depends on
        // exact string equality.
        String path= FileUtil.getSDCardPath()+"/TingFou/Data/";
        File file=new File(path);
        if(file.exists()&&!file.isFile()){
            File[] files= file.listFiles();
            if (files == null) {
                return null;
            }
            List<String> fileNameList=new ArrayList<String>();
            for (File f:files){
                if(f!=null&&f.exists()&&f.isDirectory()&&f.length()>0){
                    fileNameList.add(f.getName());
                }
            }
            return fileNameList;
        }
        return null;
    }

    @Override
    public void setDataView() {

    }

    @Override
    public void showErrorView(Throwable t, int rspType) {
        // The toast shows the throwable's message text as it is.
        ToastUtils.showToastOnce(t.getMessage());
    }

    @Override
    public void showEmptyView(int rspType) {

    }

    @Override
    public void loadFinish() {

    }

    @Override
    public boolean onBackPressed() {
        // Always false: no back-press handling here.
        return false;
    }
}
