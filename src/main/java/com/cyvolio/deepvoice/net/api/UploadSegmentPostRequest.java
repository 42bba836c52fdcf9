/*
 * Posts one text segment to the TTS path as a form-encoded body. The constructor captures identity
 * from global state: the user id comes from DeepVoiceConfig.userInfo, falling back to 1, and the
 * speaker id comes from the speaker saved in SharedPrefsUtil. initRequest then serializes these
 * together with the caller's version, title, text, hashes, segment index and last flag.
 */
package com.cyvolio.deepvoice.net.api;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.net.apirequest.BasePostApiRequest;
import com.cyvolio.deepvoice.utils.SharedPrefsUtil;

public class UploadSegmentPostRequest extends BasePostApiRequest {

    /**
     * Stays 1 when no user info is loaded at construction.
     */
    private long userId = 1L;
    private long spkId;
    private int spv;
    private String title;
    private String specHash;
    private String txt;
    private String txtHash;
    private long segIdx;
    private int last;

    public UploadSegmentPostRequest(int spv, String title, String specHash, String txt, String txtHash, long segIdx, int last) {
        if (DeepVoiceConfig.userInfo != null) {
            this.userId = DeepVoiceConfig.userInfo.id;
        }
        // Read once, so a speaker change made after this request is built doesn't affect it.
        this.spkId = SharedPrefsUtil.getSpeakerInfo().id;
        this.spv = spv;
        this.title = title;
        this.specHash = specHash;
        this.txt = txt;
        this.txtHash = txtHash;
        this.segIdx = segIdx;
        this.last = last;
    }

    @Override
    public String initUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("http://api.speechapp.example/v1").append("/tts");
        return stringBuilder.toString();
    }

    @Override
    public String initRequest() {
        StringBuilder stringBuilder = new StringBuilder();
        // The body starts with "&", for example "&u_id=5&sp_v=2&spk_id=3&...". Title and text are
        // escaped with Uri.encode because free text may contain "&" or "="; for example, "a&b"
        // becomes "a%26b". The hashes and numbers are appended as they are.
        stringBuilder.append("&u_id=").append(userId)
                .append("&sp_v=").append(spv)
                .append("&spk_id=").append(spkId)
                .append("&title=").append(Uri.encode(title))
                .append("&spec_hash=").append(specHash)
                .append("&txt=").append(Uri.encode(txt))
                .append("&txt_hash=").append(txtHash)
                .append("&seg_idx=").append(segIdx)
                .append("&last=").append(last);
        return stringBuilder.toString();
    }

    @Override
    public void handleMessage(String response) {

    }

    @Override
    public void handleError(int errorCode, VolleyError error) {

    }

    @Override
    public String initContentType() {
        // Matches the key=value&... body built by initRequest.
        return "application/x-www-form-urlencoded";
    }
}
