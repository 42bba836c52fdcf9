/*
 * Lists recently used local files from the map returned by RecentConfigUtil, reading each key as
 * the name and each value as the path. Only entries whose path names an existing regular file with
 * non-zero length are kept. The list is rebuilt when the view is created and each time the
 * fragment is shown again. Back presses are passed on.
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
import com.cyvolio.deepvoice.adapter.LocalFileAdapter;
import com.cyvolio.deepvoice.bean.LocalFileInfo;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.listener.ActivityBackPressedListener;
import com.cyvolio.deepvoice.utils.RecentConfigUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalFileRecentFragment extends Fragment implements ActivityBackPressedListener {
    private ListView listview;
    /**
     * Shared with filesAdapter and cleared and refilled in place, so notifyDataSetChanged shows
     * the rebuilt contents.
     */
    private List<LocalFileInfo> listInfos = new ArrayList<>();
    private LocalFileAdapter filesAdapter;

    public static Fragment newInstance() {
        return new LocalFileRecentFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recent_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listview = (ListView) view.findViewById(R.id.listview);
        filesAdapter = new LocalFileAdapter(getActivity(), listInfos);
        listview.setAdapter(filesAdapter);
        getLocalFiles();
    }

    @Override
    public boolean onBackPressed() {

        // Returning false leaves the back press to the caller.
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Rebuilds the list only when the fragment becomes visible, not when it is hidden.
        if (!hidden) {
            getLocalFiles();
        }
    }

    /**
     * 获取本地最近列表
     */
    private void getLocalFiles() {
        Map<String, ?> allData = RecentConfigUtil.getAll(AppConfig.getContext());
        listInfos.clear();
        // The list order follows the iteration order of the returned map.
        for (Map.Entry<String, ?> entry : allData.entrySet()) {
            LocalFileInfo localFileInfo = new LocalFileInfo();
            localFileInfo.fileName = entry.getKey();
            localFileInfo.filePath = entry.getValue().toString();
            // Skips empty paths, then drops missing files, directories and zero-length files.
            if (!TextUtils.isEmpty(localFileInfo.filePath)) {
                File file = new File(localFileInfo.filePath);
                if (file.exists() && file.isFile() && file.length() > 0) {
                    listInfos.add(localFileInfo);
                }
            }
        }
        // Guards the call for the case where no adapter has been created yet.
        if (filesAdapter != null)
            filesAdapter.notifyDataSetChanged();
    }

}
