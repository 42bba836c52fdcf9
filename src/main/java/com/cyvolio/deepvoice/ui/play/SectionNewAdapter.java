/*
 * Binds the player screen's list of PlayerUIItem rows to a ListView, picking a layout per row type
 * and reusing each row's holder stored in its view tag. Text rows join a Section's Segment
 * contents into one EmphasisTextView, cache each segment's line top and bottom in coordMap, and
 * highlight the segment whose index equals mCurrentPlayingIndex.
 * notifyChangeTextColorToSelectState records a touched row, its top offset and a y range, and the
 * next bind of that row finds the segment spanning the range and paints it as selected. Other rows
 * show images, author data, a follow toggle backed by network requests, a price and an external
 * link. The top cover image spins while the player service reports PLAYING, driven by button taps
 * and scroll callbacks.
 */
package com.cyvolio.deepvoice.ui.play;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.CommonCodeEntityInfo;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.emphasis.EmphasisTextView;
import com.cyvolio.deepvoice.emphasis.HighlightMode;
import com.cyvolio.deepvoice.event.SubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.event.UnSubscribeWxOfficeAccountEvent;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.net.api.OfficeAccountFollowPutRequest;
import com.cyvolio.deepvoice.net.api.OfficeAccountUnFollowPutRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.play.PlayerUIItem.PlayerUIItemType;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.XLLog;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放器界面列表适配器，顶层ui
 */
public class SectionNewAdapter extends SimpleAdapter<PlayerUIItem> implements PlayerNewFragment.ListViewScrollListener{
    private static final String TAG = SectionNewAdapter.class.getSimpleName();

    /**
     * Click handler supplied by the owner of the adapter; it is attached only to the unlock button
     * of lock rows.
     */
    private View.OnClickListener listener;
    /**
     * 播放片段id
     */
    private long mCurrentPlayingIndex = -1;

    /**
     * 手动连续切换片段id
     */
    private long mCurrentClickIndex = -1;
    //触摸点所在句子item logic position
    private long sectionSelectIndex = -1;
    /**
     * List position of the row given a secondary highlight because the selection shared its
     * section with the playing segment. It is -1 when there is none, and is reset to -1 once that
     * row's secondary highlight has been cleared and redrawn.
     */
    private long sameSectionPos = -1;

    /**
     * 图片转圈动画
     */
    private ObjectAnimator mAnimator;

    /**
     * Font loaded from the assets folder in the constructor; it stays null if loading throws.
     */
    Typeface tf;

    /**
     * The list this adapter fills. It is used to reach attached child views directly, both to
     * clear an old secondary highlight and to drive the top row's rotation.
     */
    private ListView listView;

    /**
     * 缓存片段在textview的位置
     * key:seg.index
     * value:int array(0): segment's top
     *       int array(1):segment's bottom
     *       int array(2):textview height
     */
    private Map<Long,int[]> coordMap = new HashMap<>();

    /**
     * Loads the asset font, keeps the ListView and the click listener, and starts with an empty
     * coordinate cache. A font failure is only logged, so construction never fails because of it.
     */
    public SectionNewAdapter(Context context, List<PlayerUIItem> list,ListView listView,View.OnClickListener listener) {
        super(context, list);

        try {
            tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/mini_fang_zheng_song_san_jian_ti.ttf");
        }catch (Exception e){
            e.printStackTrace();
            e.getMessage();
            XLLog.d(TAG, "加载字体出错");
        }
        this.listView = listView;

        coordMap.clear();

        this.listener = listener;
    }

    /**
     * The row type is the item's own type field. ListView recycling requires every
     * PlayerUIItemType value to lie between 0 and getViewTypeCount() - 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    /**
     * Ten types, one for each case handled in getView.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    /**
     * Views of an author-info row, looked up once at inflation and kept in the row's tag.
     */
    class AuthorInfoViewHolder{
        ImageView mImgHeader;
        TextView tvAuthroName;
        TextView tvDescription;
        RelativeLayout mLayoutAddCare;
        TextView tvFollowState;

    }

    class MsgInfoViewHolder{

    }

    /**
     * Holder for the paid-unlock row's views.
     */
    class LockItemViewHolder{
        RelativeLayout mLayoutBtnUnLock;
        ImageView imgLockIcon;
        ImageView imgLeftSplit;
        ImageView imgRightSplit;
        TextView tvPercent;
        TextView tvPrice;

    }

    class BaseLineViewHolder {

    }

    /**
     * Holder for the article-feature row, which shows the author header, the author name and the
     * follow toggle.
     */
    class ArticleFeatureViewHolder {
        CirclImageView imgHeader;
        TextView tvName;
        RelativeLayout mLayoutAddCare;
        TextView tvFollowState;
        TextView tvArticleFeature;
    }

    /**
     * Dispatches on the row type to a per-type builder. Each builder handles its own convertView
     * reuse and data binding.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        int type = getItemViewType(position);
        switch (type){
            case PlayerUIItemType.TOP_IMG: // 顶部图片
                view = getTopView(position,convertView,parent);
                break;
            case PlayerUIItemType.TOP_TITLE: // 标题
                view = getTopTitleView(position,convertView,parent);
                break;
            case PlayerUIItemType.TXT_CONTENT: // 文本段落
                view = getTxtContentView(position,convertView,parent);
                break;
            case PlayerUIItemType.IMG_CONTENT: // 图片
                view = getImgContentView(position,convertView,parent);
                break;
            case PlayerUIItemType.AUTHOR_INFO: // 作者信息
                view = getAuthorInfoView(position,convertView,parent);
                break;
            case PlayerUIItemType.MSG_INFO: // 消息信息
                view = getMsgInfoView(position,convertView,parent);
                break;
            case PlayerUIItemType.LOCK_ITEM: // 付费解锁
                view = getLockItemView(position,convertView,parent);
                break;
            case PlayerUIItemType.BASE_LINE: // 底线
                view = getBaseLineView(position,convertView,parent);
                break;
            case PlayerUIItemType.ARTICLE_FEATURE: // 文章特色
                view = getArticleFeature(position,convertView,parent);
                break;
            case PlayerUIItemType.READ_ARTICLE: // 阅读原文
                view = getReadArticleView(position,convertView,parent);
                break;

        }

        return view;
    }

    /**
     * Overload declared by SimpleAdapter. The position-based getView above is overridden, so rows
     * are built there and this one just hands back convertView.
     */
    @Override
    public View getView(PlayerUIItem item, int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Holder for the top row: the round cover image that rotates and the play/pause button over
     * it.
     */
    class TopViewHolder{
        CirclImageView mImgTop;
        ImageView mImgPlayBtn;
    }

    /**
     * Inflates or reuses the top row and loads the cover from PlayerTopItemData.url. It then wires
     * the button to toggle playback through the player service and to start or stop the spin.
     */
    private View getTopView(int position,View convertView,ViewGroup parent){
        TopViewHolder topViewHolder = null;

        if(convertView == null){
            topViewHolder = new TopViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_playerview_top,parent,false);
            topViewHolder.mImgTop = (CirclImageView) convertView.findViewById(R.id.img_top);
            topViewHolder.mImgPlayBtn = (ImageView) convertView.findViewById(R.id.img_topplay);

            convertView.setTag(topViewHolder);

        }else{
            topViewHolder = (TopViewHolder) convertView.getTag();
        }

        PlayerUIItem playerUIItem = getItem(position);
        final PlayerUIItemData itemData = playerUIItem.data;
        if(itemData != null && (itemData instanceof PlayerTopItemData)){
            PlayerTopItemData topItemData = (PlayerTopItemData) itemData;

            XlImageLoader.showImageWithUrl(topItemData.url,topViewHolder.mImgTop);

            // Copied to a final local so the click listener can reach the holder's views.
            final TopViewHolder holder = topViewHolder;
            topViewHolder.mImgPlayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The service state decides the action. PLAYING pauses playback and stops the
                    // spin, PAUSE resumes playback and restarts it, and any other state does
                    // nothing.
                    DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
                    DeepVoiceRefactorMediaPlayer.PlayerState state = service.getPlayerState();
                    if(state == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING){
                        service.pause();
                        // The icon pairing here matches onListViewScroll: ic_pause_top while
                        // paused and ic_play_top while playing, so both paths keep the button
                        // consistent.
                        holder.mImgPlayBtn.setImageResource(R.drawable.ic_pause_top);

                        //暂停旋转
                        pauseAnimator();
                    }else if(state == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE){
                        service.resume();
                        holder.mImgPlayBtn.setImageResource(R.drawable.ic_play_top);

                        //开始旋转
                        rotateByZ(holder.mImgTop);
                    }
                }
            });

        }

        return convertView;
    }

    class  TitleViewHolder{
        TextView tvTitle;
        TextView tvAuthorName;
    }

    /**
     * Binds the title and author name from PlayerTitleItemData. An empty value leaves whatever
     * text the possibly recycled view already had.
     */
    private View getTopTitleView(int position,View convertView,ViewGroup parent){
        TitleViewHolder titleViewHolder = null;
        if(convertView == null){
            titleViewHolder = new TitleViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_playertoptitle,parent,false);
            titleViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            titleViewHolder.tvAuthorName = (TextView) convertView.findViewById(R.id.tv_authorname);

            convertView.setTag(titleViewHolder);

        }else{
            titleViewHolder = (TitleViewHolder) convertView.getTag();
        }

        PlayerUIItem playerUIItem = getItem(position);
        PlayerUIItemData itemData = playerUIItem.data;
        if(itemData != null &&(itemData instanceof PlayerTitleItemData)){
            PlayerTitleItemData titleItemData = (PlayerTitleItemData) itemData;

            if(!TextUtils.isEmpty(titleItemData.title)){
                titleViewHolder.tvTitle.setText(titleItemData.title);
            }

            if(!TextUtils.isEmpty(titleItemData.authroName)){
                titleViewHolder.tvAuthorName.setText(titleItemData.authroName);
            }
        }

        return convertView;
    }

    /**
     * Holder for a text paragraph row: the highlighting text view, a background image and a
     * selection image that is hidden on every bind.
     */
    class TxtContentViewHolder{
        EmphasisTextView tvContent;
        ImageView imgBg;
        ImageView imgSelect;
    }

    /**
     * Holder for an inline picture row.
     */
    class ImgContentViewHolder{
        ImageView mImgContent;
    }

    /**
     * 处理分句联动播放，滑动分句，高亮展示
     */
    private View getTxtContentView(int position,View convertView,ViewGroup parent){
        final TxtContentViewHolder txtContentViewHolder;
        XLLog.d(TAG, "getTxtContentView");

        View view = null;
        PlayerUIItem playerUIItem = getItem(position);
        PlayerUIItemData itemData = playerUIItem.data;
        if(itemData != null && (itemData instanceof Section)){
            Section section = (Section) itemData;

            if(convertView == null){
                convertView = LayoutInflater.from(mContext).
                        inflate(R.layout.layout_section,parent,false);

                txtContentViewHolder = new TxtContentViewHolder();
                txtContentViewHolder.tvContent = (EmphasisTextView) convertView.findViewById(R.id.emphasisi_tv_segment);

                txtContentViewHolder.imgBg = (ImageView) convertView.findViewById(R.id.img_bg);

                txtContentViewHolder.imgSelect = (ImageView) convertView.findViewById(R.id.img_select);

                convertView.setTag(txtContentViewHolder);

            }else{
                txtContentViewHolder = (TxtContentViewHolder) convertView.getTag();
            }

            if(tf != null){
            }

            // The paragraph text is the concatenation of the segment contents in segList order.
            // Offsets in setSegCoordinate and getSegByCordinate are computed in the same order.
            // Example: segments "Ab" and "cde" give "Abcde", and the second segment starts at
            // offset 2.
            StringBuilder sb = new StringBuilder();
            for(Segment seg:section.segList){
                sb.append(seg.content);
            }
            txtContentViewHolder.tvContent.setText(sb.toString());

            /**
             * 蒙层+加粗的文字的ImageView合并，暂时去掉
             */
            txtContentViewHolder.imgSelect.setVisibility(View.GONE);

            //重新计算textview每一行字坐标，每一次滑动
            for(Segment s:section.segList){
                //计算缓存textview每个segment在坐标,tv显示后getLayout有效，character坐标运行时确定
                setSegCoordinate(txtContentViewHolder.tvContent,s);
            }

            // Playing highlight. dexList holds this section's segment indexes, and the playing
            // index's place in dexList picks the segment from segList, so both lists must be kept
            // in the same order.
            if(section.dexList.contains(mCurrentPlayingIndex)){
                int seqNum = getSequenceNum(mCurrentPlayingIndex, section.dexList);
                if(seqNum != -1) {
                    //根据索引取哪个segment加粗
                    final Segment segNeedBold = section.segList.get(seqNum);
                    // The highlight is set by the segment's text rather than by a character
                    // offset, and matching is case-sensitive.
                    txtContentViewHolder.tvContent.setTextToHighlight(segNeedBold.content);
                    txtContentViewHolder.tvContent.setTextHighlightColor("#f17c36");
                    txtContentViewHolder.tvContent.setCaseInsensitive(false);
                    txtContentViewHolder.tvContent.setHighlightMode(HighlightMode.TEXT);
                    txtContentViewHolder.tvContent.highlight();
                }
            }

            // Only the row under the touch point is matched: itemTop is that row's offset.
            Segment segment = position == sectionSelectIndex ? getSegByCordinate(txtContentViewHolder.tvContent,section,rangeMin,rangeMax) : null;
            // Selection only applies while the row at sectionSelectIndex is bound.
            // getSegByCordinate matches the segment that covers the stored touch range.
            if(segment != null) {

                // Kept in a static field of DeepVoiceConfig, so the segment last picked by touch
                // is visible outside this adapter.
                DeepVoiceConfig.curSelectSegment = segment;
                //查询句子是否处于该 排，播放时 蒙层 加深
                boolean sameSectionBool = false;
                // True when the touched segment and the playing segment both belong to this
                // section. Example: touching sentence 3 while sentence 1 of the same paragraph
                // plays.
                if (section.dexList.contains(segment.getIndex())
                        && section.dexList.contains(mCurrentPlayingIndex)) {
                    sameSectionBool = true;
                }

                //片段与播放点重合
                boolean isSameSegment = false;
                if(segment.index == mCurrentPlayingIndex){
                    isSameSegment = true;
                }

                // Three cases follow. If the touched segment is the playing one, it keeps the
                // playing color and the secondary highlight is cleared. If it is a different
                // segment in the same section, it gets a secondary highlight and the playing
                // highlight set above stays. Otherwise the playing segment is not in this section,
                // so the primary highlight is free to mark the selection.
                if(isSameSegment){
                    //设置segment加高亮
                    txtContentViewHolder.tvContent.setTextToHighlight(segment.content);
                    txtContentViewHolder.tvContent.setTextHighlightColor("#f17c36");


                    txtContentViewHolder.tvContent.setTextToHighlightExt("");
                }else{
                    if(sameSectionBool){
                        // Set as the secondary ("Ext") highlight, so the playing segment's primary
                        // highlight from earlier in this bind is not replaced.
                        txtContentViewHolder.tvContent.setTextToHighlightExt(segment.content);

                        txtContentViewHolder.tvContent.setTextHighlightColorExt("#A24F51B5");

                        // Remembered so that a later selection in another section can clear this
                        // secondary highlight.
                        sameSectionPos = section.position;

                    }else{
                        // Clears the secondary highlight on the remembered row. The reset to -1
                        // happens only when that row still has a primary highlight to redraw;
                        // otherwise the position is kept for a later pass.
                        if(sameSectionPos != -1){
                            // getChildAt indexes the currently attached child views. A null
                            // result, for example when no child is attached at that index, skips
                            // the clear.
                            View targetView = listView.getChildAt((int)sameSectionPos);
                            if(targetView != null){
                                EmphasisTextView tv = (EmphasisTextView) targetView.findViewById(R.id.emphasisi_tv_segment);
                                if(tv != null){
                                    tv.setTextToHighlightExt("");
                                    //刷新同一句生效
                                    String 	text_to_highlight_before = tv.getTextToHighlight();
                                    if(!TextUtils.isEmpty(text_to_highlight_before)){
                                        tv.highlight();
                                        sameSectionPos = -1;
                                    }
                                }
                            }
                        }
                        //设置segment加蒙层
                        txtContentViewHolder.tvContent.setTextToHighlight(segment.content);
                        txtContentViewHolder.tvContent.setTextHighlightColor("#A24F51B5");


                        txtContentViewHolder.tvContent.setTextToHighlightExt("");
                    }
                }

                // Highlighting is applied once, after the mode and both highlight texts have been
                // set.
                txtContentViewHolder.tvContent.setHighlightMode(HighlightMode.TEXT);
                txtContentViewHolder.tvContent.highlight();
            }


            view = convertView;
        }

        return view;
    }

    /**
     * Loads PlayerImgItemData.url into the picture row, reusing the holder when the view is
     * recycled.
     */
    private View getImgContentView(int position,View convertView,ViewGroup parent){
        ImgContentViewHolder imgContentViewHolder = null;
        if(convertView == null){
            imgContentViewHolder = new ImgContentViewHolder();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.layout_player_img,parent,false);
            imgContentViewHolder.mImgContent = (ImageView) convertView.findViewById(R.id.PlayerImgItemData);

            convertView.setTag(imgContentViewHolder);
        }else{
            imgContentViewHolder = (ImgContentViewHolder) convertView.getTag();
        }

        PlayerUIItem playerUIItem = getItem(position);
        PlayerUIItemData itemData = playerUIItem.data;
        if(itemData != null &&(itemData instanceof PlayerImgItemData)){
            PlayerImgItemData imgItemData = (PlayerImgItemData) itemData;

            XlImageLoader.showImageWithUrl(imgItemData.url,imgContentViewHolder.mImgContent);
        }

        return convertView;
    }

    /**
     * Binds the header image, name and description of the author row. An empty name or description
     * keeps the text already in the view.
     */
    private View getAuthorInfoView(int position,View convertView,ViewGroup parent){
        AuthorInfoViewHolder authorInfoViewHolder = null;
        if(convertView == null){
            authorInfoViewHolder = new AuthorInfoViewHolder();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.layout_player_authorinfo,parent,false);

            authorInfoViewHolder.mImgHeader = (ImageView) convertView.findViewById(R.id.img_header);

            authorInfoViewHolder.tvAuthroName = (TextView) convertView.findViewById(R.id.tv_authorname);

            authorInfoViewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tv_author_description);

            authorInfoViewHolder.tvFollowState = (TextView) convertView.findViewById(R.id.tv_followstate);

            authorInfoViewHolder.mLayoutAddCare = (RelativeLayout) convertView.findViewById(R.id.layout_addcare);

            convertView.setTag(authorInfoViewHolder);
        }else{
            authorInfoViewHolder = (AuthorInfoViewHolder) convertView.getTag();
        }

        PlayerUIItem playerUIItem = getItem(position);
        PlayerUIItemData itemData = playerUIItem.data;
        if(itemData != null && (itemData instanceof PlayerAuthorInfoItemData)){
            PlayerAuthorInfoItemData authorInfoItemData = (PlayerAuthorInfoItemData) itemData;
            XlImageLoader.showImageWithUrl(authorInfoItemData.headerUrl,authorInfoViewHolder.mImgHeader);

            if(!TextUtils.isEmpty(authorInfoItemData.authorName)){
                authorInfoViewHolder.tvAuthroName.setText(authorInfoItemData.authorName);
            }

            if(!TextUtils.isEmpty(authorInfoItemData.authorDescription)){
                authorInfoViewHolder.tvDescription.setText(authorInfoItemData.authorDescription);
            }

        }

        return convertView;
    }

    private View getMsgInfoView(int position,View convertView,ViewGroup parent){
        return null;
    }

    /**
     * Shows the unlock price with two decimals inside the template string and routes the unlock
     * button to the shared click listener. Example: a price of 1.5 is shown as 1.50. String.format
     * uses the default locale, so the decimal separator follows it.
     */
    private View getLockItemView(int position,View convertView,ViewGroup parent){
        LockItemViewHolder lockItemViewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_lockview,parent,false);
            lockItemViewHolder = new LockItemViewHolder();
            lockItemViewHolder.mLayoutBtnUnLock = (RelativeLayout) convertView.findViewById(R.id.layout_unlockbtn);

            lockItemViewHolder. tvPrice = (TextView) convertView.findViewById(R.id.tv_payunlock_price);

            convertView.setTag(lockItemViewHolder);
        }else{
            lockItemViewHolder = (LockItemViewHolder) convertView.getTag();
        }

        PlayerUIItem playerUIItem = getItem(position);
        PlayerUIItemData itemData = playerUIItem.data;
        if(itemData != null && itemData instanceof PlayerLockItemData){
            PlayerLockItemData lockItemData = (PlayerLockItemData) itemData;

            String txt = "需要支付%.2f书叶";
            lockItemViewHolder.tvPrice.setText(String.format(txt,lockItemData.price));

            lockItemViewHolder.mLayoutBtnUnLock.setOnClickListener(listener);
        }

        return convertView;
    }

    /**
     * Inflates a new footer view on every call. convertView is ignored and no data is bound.
     */
    private View getBaseLineView(int position,View convertView,ViewGroup parent){
         return LayoutInflater.from(mContext).inflate(R.layout.layout_player_baseline,parent,false);
    }

    /**
     * Binds the author header and name, then shows the follow toggle only when the currently
     * playing ArticleInfo has an official-account record. Without one the toggle is INVISIBLE, so
     * it keeps its space in the layout.
     */
    private View getArticleFeature(int position,View convertView,ViewGroup parent){
        ArticleFeatureViewHolder articleFeatureViewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_player_articlefeature,parent,false);

            articleFeatureViewHolder = new ArticleFeatureViewHolder();
            articleFeatureViewHolder.imgHeader = (CirclImageView) convertView.findViewById(R.id.img_top_authorheader);

            articleFeatureViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_top_authorname);

            articleFeatureViewHolder.tvFollowState = (TextView) convertView.findViewById(R.id.tv_followstate);

            articleFeatureViewHolder.mLayoutAddCare = (RelativeLayout) convertView.findViewById(R.id.layout_addcare);

            articleFeatureViewHolder.tvArticleFeature = (TextView) convertView.findViewById(R.id.tv_article_feature);

            convertView.setTag(articleFeatureViewHolder);
        }else{
            articleFeatureViewHolder = (ArticleFeatureViewHolder) convertView.getTag();
        }

        final PlayerUIItem playerUIItem = getItem(position);
        final PlayerUIItemData itemData = playerUIItem.data;
        if(itemData != null && (itemData instanceof PlayerArticleFeatureItemData)){
            final PlayerArticleFeatureItemData featureItemData = (PlayerArticleFeatureItemData)itemData;

            XlImageLoader.showImageWithUrl(featureItemData.headerUrl,articleFeatureViewHolder.imgHeader);

            if(!TextUtils.isEmpty(featureItemData.authorName)){
                articleFeatureViewHolder.tvName.setText(featureItemData.authorName);
            }

            // The follow target id comes from PlayerItemManager's current item, not from this
            // row's data.
            final ArticleInfo info = PlayerItemManager.getInstance().getCurrentPlayItem();
            if(info != null) {
                //订阅按钮显示控制
                if(info.getWxOfficeAccountInfo() != null) {

                    articleFeatureViewHolder.mLayoutAddCare.setVisibility(View.VISIBLE);

                    // featureItemData.followed drives both the label and which request a tap
                    // sends. follow and unfollow change it only after a reply with code 0.
                    if (featureItemData.followed) {
                        articleFeatureViewHolder.tvFollowState.setText("已关注");
                    } else {
                        articleFeatureViewHolder.tvFollowState.setText("关注");
                    }

                    final ArticleFeatureViewHolder holder = articleFeatureViewHolder;
                    articleFeatureViewHolder.mLayoutAddCare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With no userInfo a tap opens login. Otherwise the followed flag
                            // chooses between unfollow and follow, and a stat event is logged for
                            // the tap, plus a second one when following.
                            if (DeepVoiceConfig.userInfo == null) {
                                LoginUtil.login(mContext);
                            } else {
                                StatHelper.onEvent(mContext,"id_follow");
                                if (featureItemData.followed) {
                                    //取消关注
                                    unfollow(holder, featureItemData, info.getWxOfficeAccountInfo().id);
                                } else {
                                    StatHelper.onEvent(mContext,"click_subscription_onplay");
                                    //关注
                                    follow(holder, featureItemData, info.getWxOfficeAccountInfo().id);
                                }
                            }
                        }
                    });
                }else{
                    articleFeatureViewHolder.mLayoutAddCare.setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Sends a follow request for the account id. On a reply with code 0 it marks the row followed,
     * changes the label and posts SubscribeWxOfficeAccountEvent on EventBus.
     */
    private void follow(final ArticleFeatureViewHolder holder, final PlayerArticleFeatureItemData itemData, long officeAccountId) {
        if(!DeepVoiceConfig.isLogin) {
            LoginUtil.login(mContext);
        }
        else {
            // The presenter only builds the callback; nothing is sent until loadData is called
            // below.
            LoadPresent localPresenter = new LoadPresent(new ILoadResponse() {
                @Override
                public void setResponse(Object response) {
                    if (response instanceof CommonCodeEntityInfo) {
                        CommonCodeEntityInfo entity = (CommonCodeEntityInfo) response;
                        if (entity.code == 0) {
                            itemData.followed = true;
                            holder.tvFollowState.setText("已关注");

                            EventBus.getDefault().post(new SubscribeWxOfficeAccountEvent());
                        }
                    }
                    // Re-enabled whether or not the code was 0, so a rejected request leaves the
                    // label unchanged but keeps the button usable.
                    holder.mLayoutAddCare.setEnabled(true);
                }

                @Override
                public void setErrorResp() {
                    holder.mLayoutAddCare.setEnabled(true);
                }
            });

            // Both the login flag and userInfo are required, because userInfo.id is the user id
            // sent in the request.
            if (!DeepVoiceConfig.isLogin || DeepVoiceConfig.userInfo == null) {
                LoginUtil.login(mContext);
            } else {
                OfficeAccountFollowPutRequest request = new OfficeAccountFollowPutRequest(DeepVoiceConfig.userInfo.id, officeAccountId);
                localPresenter.loadData(request, CommonCodeEntityInfo.class, false, 1);
            }
        }
    }

    /**
     * Mirror of follow for unfollowing. On a reply with code 0 it restores the label, clears
     * followed and posts UnSubscribeWxOfficeAccountEvent. Any reply or error re-enables the
     * button.
     */
    private void unfollow(final ArticleFeatureViewHolder holder, final PlayerArticleFeatureItemData itemData, long officeAccountId) {
        if(!DeepVoiceConfig.isLogin) {
            LoginUtil.login(mContext);
        }else {
            LoadPresent localPresenter = new LoadPresent(new ILoadResponse() {
                @Override
                public void setResponse(Object response) {
                    if (response instanceof CommonCodeEntityInfo) {
                        CommonCodeEntityInfo entity = (CommonCodeEntityInfo) response;
                        if (entity.code == 0) {
                            holder.tvFollowState.setText("关注");

                            itemData.followed = false;

                            EventBus.getDefault().post(new UnSubscribeWxOfficeAccountEvent());
                        }
                    }

                    holder.mLayoutAddCare.setEnabled(true);
                }

                @Override
                public void setErrorResp() {
                    holder.mLayoutAddCare.setEnabled(true);
                }
            });

            OfficeAccountUnFollowPutRequest request = new OfficeAccountUnFollowPutRequest(DeepVoiceConfig.userInfo.id, officeAccountId);
            localPresenter.loadData(request, CommonCodeEntityInfo.class, false, 1);
        }
    }

    /**
     * Inflates a new row on every call. When the data is PlayerReadArticleItemData, it logs a stat
     * event on each bind and opens the data's url with an ACTION_VIEW intent when tapped.
     */
    private View getReadArticleView(int position,View convertView,ViewGroup parent){
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_readarticle,parent,false);

        final TextView tvReadArticle = (TextView) view.findViewById(R.id.tv_readarticle);

        PlayerUIItem playerUIItem = getItem(position);
        final PlayerUIItemData itemData = playerUIItem.data;
        if(itemData != null && (itemData instanceof PlayerReadArticleItemData)){
            StatHelper.onEvent(mContext, "id_read_article");

            tvReadArticle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse(((PlayerReadArticleItemData)itemData).url);
                    intent.setData(content_url);
                    mContext.startActivity(intent);
                }
            });
        }

        return view;
    }

    /**
     * 得到y范围[min,max]内的目标segment，取命中规则的最后一个
     */
    private Segment getSegByCordinate(TextView tv, Section section,int min,int max){

        /**
         * 命中规则segment list保存
         */
        List<Segment> segments = new ArrayList<>();

        /**
         * 0:match min,max rule
         * 1:get most match item
         */
        int matchMode = 1;

        // The layout is null until the text view has been laid out, so a row inflated during this
        // bind produces no match.
        Layout layout = tv.getLayout();
        if(layout == null){
            return null;
        }

        // position tracks the character offset of each segment's start in the joined text, in the
        // same order used to build that text.
        int position = 0;
        Rect bound = new Rect();
        for(Segment s:section.segList){
            // A segment's vertical span runs from the top of the line holding its first character
            // to the bottom of the line holding the offset just past its end.
            int lineTopStart = layout.getLineForOffset(position);
            position = position + s.content.length();
            int lineTopEnd = layout.getLineForOffset(position);

            int firstY,lastY;

            layout.getLineBounds(lineTopStart,bound);
            // Adding itemTop, the row's top offset, puts the line y values in the same frame as
            // rangeMin and rangeMax.
            firstY = bound.top + itemTop;

            layout.getLineBounds(lineTopEnd,bound);
            lastY = bound.bottom + itemTop;

            // matchMode is fixed at 1, so matching segments are collected instead of returning the
            // first one.
            if(matchMode == 0){
                if (firstY < min) {
                    if (lastY - max > 0) {
                        return s;
                    }
                }
            }else if(matchMode == 1){
                // A segment matches only if it starts above min and ends below max, so it covers
                // the whole touch range. Example: with itemTop 100 and line bounds 0 to 80, the
                // span is 100 to 180. A range of 120 to 130 matches; a range of 90 to 130 does
                // not.
                if (firstY < min) {
                    if (lastY > max){
                        /**
                         * 命中规则segment
                         */
                        segments.add(s);
                    }
                }
            }
        }
        // No segment covering the range, or no segments at all, means no selection.
        if(segments.size() <= 0){
            return null;
        }
        if(matchMode == 0){
        }else if(matchMode == 1){
            //获取命中规则segment数组的某一个sgement
            int get_target_mode = 1;
            // get_target_mode is fixed at 1, so the last matching segment is returned. When two
            // neighbouring segments share the touched lines, the later one wins.
            if(get_target_mode == 0) {
                return segments.get(0);
            }else if(get_target_mode == 1){
                return segments.get(segments.size() - 1);
            }
        }

        return null;
    }


    /**
     * 找segment所在section的position，没有则返回-1
     */
    private long findSectionPos(long index,List<PlayerUIItem> dataList){

        // Scans text rows in list order and returns the Section's own position field for the first
        // one whose dexList contains the index; -1 if none does.
        for(int i = 0;i < dataList.size();i++){
            // 文本段落
            if(dataList.get(i).type == PlayerUIItemType.TXT_CONTENT){
                PlayerUIItem playerUIItem = dataList.get(i);
                PlayerUIItemData itemData = playerUIItem.data;
                if (itemData != null && (itemData instanceof Section)) {
                    final Section s = (Section) itemData;
                    if(s.dexList.contains(index)){
                        return s.position;
                    }
                }

            }

        }

        return -1;
    }


    /**
     * 根据segment index在list中找到所在item的position，没有则返回-1
     */
    private long findItemIndex(long index,List<PlayerUIItem> dataList){
        // position grows by one for every row, text or not, so it always equals i. The result is
        // the list index of the first text row whose dexList contains the index.
        int position = 0;
        for(int i = 0;i < dataList.size();i++){
            // 文本段落
            if(dataList.get(i).type == PlayerUIItemType.TXT_CONTENT){
                PlayerUIItem playerUIItem = dataList.get(i);
                PlayerUIItemData itemData = playerUIItem.data;
                if(itemData != null && (itemData instanceof Section)){
                    final Section s = (Section) itemData;
                    if(s.dexList.contains(index)){
                        return position;
                    }
                }

                position++;
            }else{
                position++;
            }
        }

        return -1;
    }

    /**
     * 选中段落item在listview里的top偏移
     */
    private int itemTop;

    /**
     * 要触发选中状态的touch点范围
     */
    private int rangeMin,rangeMax;

    /**
     * 更新当前播放片段id，有效时刷新列表
     */
    public void notfiyChangeTextColorToPlayState(long playingSegmentIndex){
        mCurrentPlayingIndex = playingSegmentIndex;
        // A negative index updates the field without a refresh, so highlights drawn for the old
        // index stay until some other redraw.
        if(mCurrentPlayingIndex >= 0){
            notifyDataSetChanged();
        }
    }

    /**
     * 处理tap触发切换到选中状态，改变文本颜色
     * @param sectionPosAndTop 选中item的position及top
     * @param range touch点的y范围
     */
    public void notifyChangeTextColorToSelectState(int[] sectionPosAndTop,int[] range){
        XLLog.d(TAG, "notifyChangeTextColorToSelectState");
        // A null or short sectionPosAndTop keeps the previous row and offset, while the range is
        // always replaced. range must have at least two entries.
        if(sectionPosAndTop != null && sectionPosAndTop.length > 1){
            sectionSelectIndex = sectionPosAndTop[0];
            itemTop = sectionPosAndTop[1];
        }
        rangeMin = range[0];
        rangeMax = range[1];

        // Refreshes only when the stored row is a text row. sectionSelectIndex must be a valid
        // position in the current list for getItem.
        if (sectionSelectIndex >= 0) {

            PlayerUIItem playerUIItem = getItem((int) sectionSelectIndex);
            // 文本段落
            if (playerUIItem != null && playerUIItem.type == PlayerUIItemType.TXT_CONTENT) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * No row is enabled, so ListView item clicks and selection never fire. Taps reach the adapter
     * only through per-view listeners and the select-state method.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Returns false for every position, matching areAllItemsEnabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Returns the position of segIndex in dexList, or -1. Each Long is unboxed for the comparison,
     * and indexOf returns the first equal element, which is the one the loop hit. Example: dexList
     * [7, 8, 9] with segIndex 8 gives 1.
     */
    private int getSequenceNum(long segIndex,List<Long> dexList){
        for(Long index:dexList){
            if(segIndex == index){
                return dexList.indexOf(index);
            }
        }
        return -1;
    }

    /**
     * 计算缓存segment在textview坐标
     */
    public void setSegCoordinate(TextView tv,Segment segment){

        // Coordinates are computed once per segment index; later calls return early and the cached
        // values are never recomputed.
        if(coordMap.containsKey(segment.index)){
            return;
        }

        int[] coord = new int[3];

        // Without a layout nothing is cached, so a later bind can try again.
        Layout layout = tv.getLayout();
        if(layout == null){
            return;
        }

        //根据segment index查找所在item的position
        long itemPos = -1;
        // The owning Section is looked up in mList by segment index. Its segList, not the caller's
        // row, gives the character offset.
        itemPos = findItemIndex(segment.index,mList);

        if(itemPos == -1){
            return;
        }

        PlayerUIItem playerUIItem = mList.get((int)itemPos);
        PlayerUIItemData itemData = playerUIItem.data;
        if(itemData == null || (!(itemData instanceof Section))){
            return;
        }

        Section s = (Section) itemData;

        List<Segment> segmentList = s.segList;
        if(segmentList == null){
            return;
        }

        /**
         * 计算文本坐标
         */
        int position = 0;
        // The segment's start offset is the sum of the content lengths before it in segList.
        // Example: two earlier segments of length 5 and 7 give offset 12. If the index is absent,
        // the offset ends at the full text length.
        for(Segment seg:segmentList){
            if(seg.index == segment.index){
                break;
            }
            position += seg.content.length();
        }


        Rect bound = new Rect();
        int startLine = layout.getLineForOffset(position);
        int endLine = layout.getLineForOffset(position + segment.content.length());

        layout.getLineBounds(startLine,bound);
        // Top of the first line and bottom of the last line, in text-view coordinates without any
        // row offset.
        coord[0] = bound.top;


        layout.getLineBounds(endLine,bound);
        coord[1] = bound.bottom;

        // Height of the text view at the time of caching.
        coord[2] = tv.getHeight();

        coordMap.put(segment.index,coord);
    }

    /**
     * Returns the cached top, bottom and height array for the segment. It returns null when the
     * segment is null or has not been cached yet. The array returned is the one stored in
     * coordMap.
     */
    public int[] getSegCoord(Segment segment){
        if(segment == null){
            return null;
        }else{
            if(coordMap.containsKey(segment.index)){
                return coordMap.get(segment.index);
            }else{
                return null;
            }
        }
    }

    /**
     * Keeps the cover spin in step with playback while the top row is first. If child 0 holds a
     * TopViewHolder, PLAYING starts or resumes rotation and any other state pauses it. Any other
     * first visible item pauses the spin.
     */
    @Override
    public void onListViewScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(firstVisibleItem == 0){
            View view = listView.getChildAt(0);
            if(view != null && view.getTag() != null && (view.getTag() instanceof TopViewHolder)) {
                TopViewHolder holder = (TopViewHolder) view.getTag();


                DeepVoiceRefactorMediaPlayer.PlayerState state = PlayerServiceDamon.getInstance().getService().getPlayerState();
                if(state == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING){
                    //开始旋转
                    holder.mImgPlayBtn.setImageResource(R.drawable.ic_play_top);
                    rotateByZ(holder.mImgTop);
                }else{
                    //暂停旋转
                    holder.mImgPlayBtn.setImageResource(R.drawable.ic_pause_top);
                    pauseAnimator();
                }
            }
        }else{
            pauseAnimator();
        }
    }

    /**
     * 图片旋转动画
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void rotateByZ(View view){
        // One animator is created on the first call and bound to the view passed then. Later calls
        // only resume it when it is paused.
        if(mAnimator == null){
            mAnimator = ObjectAnimator.ofFloat(view,"rotation",0, 360);
            mAnimator.setRepeatMode(ValueAnimator.INFINITE);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setInterpolator(new LinearInterpolator());
            // A full 0 to 360 degree turn takes 20 seconds at a linear rate and repeats without
            // end.
            mAnimator.setDuration(20000);
            mAnimator.start();
        }else{
            // Animator.isPaused, pause and resume need API level 19, which the TargetApi
            // annotation marks.
            if(mAnimator.isPaused()){
                mAnimator.resume();
            }
        }
    }

    /**
     * 暂停旋转动画
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void pauseAnimator(){
        // Does nothing until rotateByZ has created the animator, and nothing if it is already
        // paused.
        if(mAnimator != null && !mAnimator.isPaused()){
            mAnimator.pause();
        }
    }
}
