/*
 * Fetches a page from a caller-supplied URL, then sends the URL-encoded body to
 * ParseWxPublicDetailPostRequest, either to view an account's details or to follow it. When the
 * GET answers, handleMessage picks follow type 0 if type is 1 and follow type 1 otherwise.
 * viewOrConcernPublic then builds the POST and runs it through LoadPresent. The response callback
 * writes the returned subscriptionId back into the shared wxEntry. It then either opens
 * OfficeAccountDetailActivity or flips wxEntry.followed and the concern icon. The optional loading
 * view is shown just before the POST and hidden after any success or error callback.
 */
package com.cyvolio.deepvoice.net.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.PublicAccountEntity;
import com.cyvolio.deepvoice.bean.PublicAccountInfo;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.net.apirequest.BaseGetApiRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.subscribedaccount.OfficeAccountDetailActivity;
import com.cyvolio.deepvoice.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetWxDetailApiRequest extends BaseGetApiRequest {

    private static final String TAG = GetWxDetailApiRequest.class.getSimpleName();

    /**
     * Address fetched by the GET; initUrl returns it unchanged.
     */
    private String url;
    /**
     * Entry shared with the caller: the POST callback overwrites its id and followed fields in
     * place.
     */
    private SubscribeDataInfo wxEntry;
    /**
     * Mode selector: 1 means view details, and any other value means follow.
     */
    private int type;
    /**
     * Icon updated after a successful follow; when null, both the icon change and the toggle of
     * wxEntry.followed are skipped, and only the toast shows.
     */
    private ImageView concernView;
    private long userId;
    private Context context;
    private ShowOrHideLoadingView showOrHideLoadingView;

    public GetWxDetailApiRequest(Context context, long userId, String url, SubscribeDataInfo wxEntry, int type, ImageView concernView, ShowOrHideLoadingView showOrHideLoadingView) {
        this.context = context;
        this.userId = userId;
        this.url = url;
        this.wxEntry = wxEntry;
        this.type = type;
        this.concernView = concernView;
        this.showOrHideLoadingView = showOrHideLoadingView;
    }

    @Override
    public String initUrl() {
        return url;
    }

    @Override
    public void handleMessage(String data) {
        if (!TextUtils.isEmpty(data)) {
            String content = null;
            try {
                // The fetched body is URL-encoded once here because ParseWxPublicDetailPostRequest
                // appends html_content to its form body as is. A null or empty body sends no POST
                // and leaves the loading view untouched.
                content = URLEncoder.encode(data, "utf-8");
                if (type == 1) {
                    viewOrConcernPublic(content, wxEntry, 0);
                } else {
                    viewOrConcernPublic(content, wxEntry, 1);
                }


            } catch (UnsupportedEncodingException e) {
                // An encoding failure only prints the trace; no POST is sent and the loading view
                // is never shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * A failed GET does nothing here, so no POST follows and no loading animation is shown or
     * hidden.
     */
    @Override
    public void handleError(int code, VolleyError error) {

    }

    private void viewOrConcernPublic(String content, final SubscribeDataInfo wxEntry, final int followType) {
        // The type argument is always 0 here, independent of this class's own type field, which
        // only chose followType.
        ParseWxPublicDetailPostRequest request = new ParseWxPublicDetailPostRequest(content, userId, followType, wxEntry.href, wxEntry.weixin, wxEntry.description, 0, wxEntry.name, wxEntry.cover_img_id, wxEntry.first_article_id);
        LoadPresent loadPresent = new LoadPresent(new ILoadResponse() {

            @Override
            public void setResponse(Object data) {
                if (data instanceof PublicAccountEntity) {
                    PublicAccountInfo info = ((PublicAccountEntity) data).data;
                    if (info != null) {
                        // Stored before branching, so both the view path and the follow path leave
                        // the server's id in wxEntry.
                        wxEntry.id = info.subscriptionId;
                    }
                    if (followType == 0) { // view detail
                        // Without a context or account info nothing opens; the loading animation
                        // below is hidden either way.
                        if (context != null && info != null) {
                            // With articles in the response, the activity gets the full info and
                            // the entry. With a null or empty list, it receives only
                            // subscriptionId.
                            if (info.weixinArticleFormList!= null && info.weixinArticleFormList.size() != 0) {
                                OfficeAccountDetailActivity.startActivity(context, info, wxEntry);
                            } else {
                                OfficeAccountDetailActivity.startActivity(context, info.subscriptionId);
                            }
                        }
                    } else if (info != null) { // concern; a refused follow answers without account info
                        ToastUtils.showToastOnce("订阅成功");
                        if (concernView != null) {
                            changeFollowStatus(wxEntry, concernView);
                        }
                    }
                }
                // Runs after any response, even one that is not a PublicAccountEntity, so the
                // animation never stays on after a success callback.
                if (showOrHideLoadingView != null) {
                    showOrHideLoadingView.hideLoadingAnim();
                }
            }

            @Override
            public void setErrorResp() {
                if (showOrHideLoadingView != null) {
                    showOrHideLoadingView.hideLoadingAnim();
                }
            }
        });

        if (showOrHideLoadingView != null) {
            showOrHideLoadingView.showLoadingAnim();
        }
        loadPresent.loadData(request, PublicAccountEntity.class, false, 1);
    }

    /**
     * Toggles followed between 0 and 1, where any value other than 1 becomes 1, then picks the
     * icon from the new state. For example, 0 becomes 1 and shows account_select, and 1 becomes 0
     * and shows account_add.
     */
    private void changeFollowStatus(SubscribeDataInfo wxEntry, ImageView concernView) {
        if (wxEntry.followed == 1) {
            wxEntry.followed = 0;
        } else {
            wxEntry.followed = 1;
        }
        concernView.setImageResource(wxEntry.followed == 1 ? R.drawable.account_select : R.drawable.account_add);
    }

    /**
     * Hooks for the caller's progress UI: showLoadingAnim runs once before the POST, and
     * hideLoadingAnim runs once after either callback.
     */
    public interface ShowOrHideLoadingView {
        void showLoadingAnim();

        void hideLoadingAnim();
    }
}
