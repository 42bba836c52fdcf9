/*
 * Shows mixed search results in one list, choosing one of four row layouts from each entry's
 * displayType. The list recycles views per type, so a reused row always has the matching holder in
 * its tag. getView runs in three steps: it inflates a row and fills a holder, or reuses the tagged
 * holder; it then binds the entry's payload object into that holder. A payload is bound only when
 * it has the class its row type expects. Column and news rows play audio through PlayerImpl when
 * tapped. Public-account rows pass their taps to the listener given to the constructor.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.SearchResultInfoEntity;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.bean.SpecialColumn;
import com.cyvolio.deepvoice.bean.SubscribeDataInfo;
import com.cyvolio.deepvoice.bean.WeixinArticle;
import com.cyvolio.deepvoice.listener.CustomClickListener;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.utils.TimeUtil;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;
import com.cyvolio.deepvoice.views.XCRoundImageView;

import java.util.List;

public class SearchResultAdapter extends SimpleAdapter<SearchResultInfoEntity> {

    private LayoutInflater mInflater;
    private CustomClickListener customClickListener;

    /**
     * These values double as view-type ids, so they must stay within 0 to TYPE_COUNT - 1, as the
     * list requires of getItemViewType.
     */
    public static final int TYPE_DIGEST = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int TYPE_NEWS = 2;
    public static final int TYPE_PUBLIC = 3;
    /**
     * Must equal the number of distinct values getItemViewType can return; the list sizes its
     * recycle pool by this count.
     */
    private static final int TYPE_COUNT = 4;

    public SearchResultAdapter(Context context, List<SearchResultInfoEntity> list, CustomClickListener listener) {
        super(context, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        customClickListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Maps displayType 0, 1 and 2 to digest, column and news; every other value, including
     * negative or unknown ones, becomes a public-account row.
     */
    @Override
    public int getItemViewType(int position) {
        SearchResultInfoEntity itemData = mList.get(position);
        if (itemData.displayType == 0) {
            return TYPE_DIGEST;
        } else if (itemData.displayType == 1) {
            return TYPE_COLUMN;
        } else if (itemData.displayType == 2) {
            return TYPE_NEWS;
        } else {
            return TYPE_PUBLIC;
        }
    }

    @Override
    public View getView(final SearchResultInfoEntity item, int position, View contentView, ViewGroup parent) {

        // The type is computed once and reused by all three switches, so the inflated layout, the
        // holder cast and the binding always agree.
        final int type = getItemViewType(position);
        DigestViewHolder digestViewHolder = null;
        ColumnViewHolder columnViewHolder = null;
        NewsViewHolder newsViewHolder = null;
        PublicViewHolder publicViewHolder = null;
        // Only the holder for this type is assigned; the other three stay null, so each bind
        // branch below must touch only its own holder.
        if (contentView == null) {
            switch (type) {
                case TYPE_DIGEST:
                    digestViewHolder = new DigestViewHolder();
                    contentView = mInflater.inflate(R.layout.search_list_item_digest, parent, false);
                    digestViewHolder.digestTitleLayout = (LinearLayout) contentView.findViewById(R.id.item_title);
                    digestViewHolder.img = (ImageView) contentView.findViewById(R.id.digest_img);
                    digestViewHolder.title = (TextView) contentView.findViewById(R.id.digest_title);
                    digestViewHolder.desp = (TextView) contentView.findViewById(R.id.digest_desc);
                    digestViewHolder.digestTime = (TextView) contentView.findViewById(R.id.digest_time);
                    digestViewHolder.digestSource = (TextView) contentView.findViewById(R.id.digest_source);
                    digestViewHolder.divider = (ImageView) contentView.findViewById(R.id.digest_divider);
                    digestViewHolder.itemLayout = contentView.findViewById(R.id.digest_layout);
                    contentView.setTag(digestViewHolder);
                    break;
                case TYPE_COLUMN:
                    columnViewHolder = new ColumnViewHolder();
                    contentView = mInflater.inflate(R.layout.search_list_item_column, parent, false);
                    columnViewHolder.columnTitleLayout = (LinearLayout) contentView.findViewById(R.id.item_title);
                    columnViewHolder.img = (ImageView) contentView.findViewById(R.id.column_img);
                    columnViewHolder.title = (TextView) contentView.findViewById(R.id.column_title);
                    columnViewHolder.desp = (TextView) contentView.findViewById(R.id.column_desc);
                    columnViewHolder.spec = (TextView) contentView.findViewById(R.id.column_spec);
                    columnViewHolder.price = (TextView) contentView.findViewById(R.id.column_price);
                    columnViewHolder.divider = (ImageView) contentView.findViewById(R.id.column_divider);
                    columnViewHolder.itemLayout = contentView.findViewById(R.id.column_layout);
                    contentView.setTag(columnViewHolder);
                    break;
                case TYPE_NEWS:
                    newsViewHolder = new NewsViewHolder();
                    contentView = mInflater.inflate(R.layout.search_list_item_news, parent, false);
                    newsViewHolder.newsTitleLayout = (LinearLayout) contentView.findViewById(R.id.item_title);
                    newsViewHolder.title = (TextView) contentView.findViewById(R.id.news_title);
                    newsViewHolder.img = (XCRoundImageView) contentView.findViewById(R.id.news_src_img);
                    newsViewHolder.date = (TextView) contentView.findViewById(R.id.news_date_txt);
                    newsViewHolder.src = (TextView) contentView.findViewById(R.id.news_src_txt);
                    newsViewHolder.divider = (ImageView) contentView.findViewById(R.id.news_divider);
                    newsViewHolder.itemLayout = contentView.findViewById(R.id.news_layout);
                    contentView.setTag(newsViewHolder);
                    break;
                case TYPE_PUBLIC:
                    publicViewHolder = new PublicViewHolder();
                    contentView = mInflater.inflate(R.layout.search_list_item_public, parent, false);
                    publicViewHolder.title = (TextView) contentView.findViewById(R.id.public_title);
                    publicViewHolder.img = (CirclImageView) contentView.findViewById(R.id.public_img);
                    publicViewHolder.concern = (ImageView) contentView.findViewById(R.id.public_concern);
                    publicViewHolder.desp = (TextView) contentView.findViewById(R.id.public_desc);
                    publicViewHolder.itemLayout = contentView.findViewById(R.id.public_layout);
                    publicViewHolder.content = contentView.findViewById(R.id.public_content);
                    contentView.setTag(publicViewHolder);
                    break;
            }
        } else {
            // The cast is valid because the list hands back only views created for the same type,
            // and each such view carries that type's holder as its tag.
            switch (type) {
                case TYPE_DIGEST:
                    digestViewHolder = (DigestViewHolder) contentView.getTag();
                    break;
                case TYPE_COLUMN:
                    columnViewHolder = (ColumnViewHolder) contentView.getTag();
                    break;
                case TYPE_NEWS:
                    newsViewHolder = (NewsViewHolder) contentView.getTag();
                    break;
                case TYPE_PUBLIC:
                    publicViewHolder = (PublicViewHolder) contentView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_DIGEST: {
                // If the payload is not a WeixinArticle, nothing is bound and a recycled row keeps
                // its old content.
                if (item.object instanceof WeixinArticle) {
                    final WeixinArticle data = (WeixinArticle) item.object;
                    // Digest rows always hide the section header and always show the divider,
                    // unlike column and news rows, which use the first and last flags.
                    digestViewHolder.digestTitleLayout.setVisibility(View.GONE);
                    digestViewHolder.divider.setVisibility(View.VISIBLE);
                    XlImageLoader.showImageWithUrl(data.img_src, digestViewHolder.img);
                    digestViewHolder.title.setText(data.title);
                    digestViewHolder.desp.setText(data.description);
                    digestViewHolder.digestTime.setText(TimeUtil.getTimeDesc(data.publish_time));
                    digestViewHolder.digestSource.setText("来源：" + data.weixin);
                }
            }
            break;

            case TYPE_COLUMN: {
                if (item.object instanceof SpecialColumn) {
                    final SpecialColumn data = (SpecialColumn) item.object;
                    // A column is bound only when it has at least one selected form, because both
                    // the subtitle and the tap action use the first form.
                    if (null != data.selected_form_list && data.selected_form_list.size() > 0) {
                        // The section header appears only on the first entry of its type, and the
                        // divider is hidden only on the last one, so each group of results is
                        // framed once.
                        columnViewHolder.columnTitleLayout.setVisibility(item.isFirstType?View.VISIBLE:View.GONE);
                        columnViewHolder.divider.setVisibility(item.isLastType?View.GONE:View.VISIBLE);
                        XlImageLoader.showImageWithUrl(data.user_info.head_img_url, columnViewHolder.img);
                        columnViewHolder.title.setText(data.title);
                        columnViewHolder.desp.setText(data.description);
                        // The subtitle shows the title of the first form, index 0, which is the
                        // same form the click below plays.
                        columnViewHolder.spec.setText(data.selected_form_list.get(0).title);
                        columnViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StatHelper.onEvent(mContext, "id_play_searchresult");
                                // The listener captures data, so a tap plays that column's first
                                // form even after the row is reused.
                                PlayerImpl.getInstance().playWithGotoPlayer(mContext, data.selected_form_list.get(0));
                            }
                        });
                    }
                }
            }
            break;
            case TYPE_NEWS: {
                if (item.object instanceof SelectedForm) {
                    final SelectedForm data = (SelectedForm) item.object;
                    newsViewHolder.newsTitleLayout.setVisibility(item.isFirstType?View.VISIBLE:View.GONE);
                    newsViewHolder.divider.setVisibility(item.isLastType?View.GONE:View.VISIBLE);
                    newsViewHolder.title.setText(data.title);
                    XlImageLoader.showImageWithUrl(data.user_info.head_img_url, newsViewHolder.img);
                    newsViewHolder.src.setText(data.user_info.nick_name);
                    // Keeps only the text before the first space; for "A B" the row shows "A", and
                    // a value with no space is shown whole.
                    newsViewHolder.date.setText(data.create_time.split(" ")[0]);
                    newsViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatHelper.onEvent(mContext, "id_play_searchresult");
                            // Plays this news item itself and logs the same statistics event as
                            // column rows.
                            PlayerImpl.getInstance().playWithGotoPlayer(mContext, data);
                        }
                    });
                }
            }
            break;
            case TYPE_PUBLIC: {
                // Public rows set no section header or divider; only the title, description, cover
                // and follow icon are bound.
                if (item.object instanceof SubscribeDataInfo) {
                    SubscribeDataInfo data = (SubscribeDataInfo) item.object;
                    publicViewHolder.title.setText(data.name);
                    publicViewHolder.desp.setText(data.description);
                    XlImageLoader.showImageWithUrl(data.cover_img_id, publicViewHolder.img);
                    // Uses the same icon rule as the grid adapter: followed equal to 1 shows the
                    // followed icon, anything else the add icon.
                    publicViewHolder.concern.setImageResource(data.followed == 1 ? R.drawable.account_select : R.drawable.account_add);
                    // Both clickable views share customClickListener, so each stores the row
                    // position under its own id key; the listener can then tell which view was
                    // tapped and for which row.
                    publicViewHolder.concern.setTag(R.id.public_concern, position);
                    publicViewHolder.concern.setOnClickListener(customClickListener);
                    publicViewHolder.content.setTag(R.id.public_content, position);
                    publicViewHolder.content.setOnClickListener(customClickListener);
                }
            }
            break;
        }
        return contentView;
    }

    /**
     * Holds the views of a digest row, looked up once at inflation.
     */
    class DigestViewHolder {
        LinearLayout digestTitleLayout;
        ImageView img;
        TextView title;
        TextView desp;
        TextView digestTime;
        TextView digestSource;
        ImageView divider;
        View itemLayout;
    }

    /**
     * Holds the views of a column row; its header and divider visibility depend on the entry's
     * first and last flags.
     */
    class ColumnViewHolder {
        LinearLayout columnTitleLayout;
        ImageView img;
        TextView title;
        TextView desp;
        TextView spec;
        TextView price;
        ImageView divider;
        View itemLayout;
    }

    /**
     * Holds the views of a news row, including a round source image and separate date and source
     * texts.
     */
    class NewsViewHolder {
        LinearLayout newsTitleLayout;
        TextView title;
        XCRoundImageView img;
        TextView date;
        TextView src;
        ImageView divider;
        View itemLayout;
    }

    /**
     * Holds the views of a public-account row; concern and content are the two views whose taps go
     * to customClickListener.
     */
    class PublicViewHolder {
        TextView title;
        CirclImageView img;
        ImageView concern;
        TextView desp;
        View itemLayout;
        View content;
    }
}
