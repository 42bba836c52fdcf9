/*
 * Eagerly created singleton holding the speaker list fetched from the server.
 * getSpeakerListFromServer first stores a default speaker entry, then sends a SpeakerGetRequest
 * through LoadPresent. Every SpeakerInfo in a SpeakerEntityInfo response is appended to the
 * in-memory list, and getSpeakerList hands out that same list.
 */
package com.cyvolio.deepvoice.config;

import com.cyvolio.deepvoice.bean.SpeakerEntityInfo;
import com.cyvolio.deepvoice.bean.SpeakerInfo;
import com.cyvolio.deepvoice.net.api.SpeakerGetRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;
import com.cyvolio.deepvoice.utils.XLLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线配置管理
 */

public class OnlineConfigManager {

    private static final String TAG = OnlineConfigManager.class.getSimpleName();

    private static OnlineConfigManager onlineConfigManager = new OnlineConfigManager();

    private OnlineConfigManager() {
    }

    public static OnlineConfigManager getInstance() {
        return onlineConfigManager;
    }

    private List<SpeakerInfo> mSpeakerList = new ArrayList<>();


    public void getSpeakerListFromServer() {
        //先保存默认发音人信息到本地
        SharedPrefsUtil.putSpeakerInfo("默认", 1L);

        LoadPresent loadPresent = new LoadPresent<>(new ILoadResponse() {
            @Override
            public void setResponse(Object object) {
                // A null response or one of another type is ignored, and the list stays unchanged.
                if (null != object && object instanceof SpeakerEntityInfo) {
                    SpeakerEntityInfo speakerEntityInfo = (SpeakerEntityInfo) object;
                    SpeakerInfo[] speakerInfos = speakerEntityInfo.data;

                    // Appends without clearing, so fetching twice adds the server list twice.
                    for (SpeakerInfo speakerInfo : speakerInfos) {
                        mSpeakerList.add(speakerInfo);
                    }
                }
            }

            @Override
            public void setErrorResp() {
                XLLog.d(TAG, "获取speaker列表失败");
            }
        });

        loadPresent.loadData(new SpeakerGetRequest(), SpeakerEntityInfo.class, false, 1);
    }

    public List<SpeakerInfo> getSpeakerList() {
        // Returns the live list, not a copy; it stays empty until a response has been handled.
        return mSpeakerList;
    }
}
