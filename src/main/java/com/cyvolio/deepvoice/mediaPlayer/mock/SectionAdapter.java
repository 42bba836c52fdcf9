/*
 * Binds a list of Section rows to a ListView. Row 0 is a header showing title, author image, name
 * and date, and a last row marked isLockedItem shows a lock view. Every other row joins its
 * segments' text into one EmphasisTextView. While binding, it records each segment's vertical
 * span, highlights the playing segment and, for the selected row, highlights the segment lying
 * under a given vertical range. The notify methods store the playing index or the selected row,
 * its top and the range, then call notifyDataSetChanged() so getView re-applies them.
 */
package com.cyvolio.deepvoice.mediaPlayer.mock;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.emphasis.EmphasisTextView;
import com.cyvolio.deepvoice.emphasis.HighlightMode;
import com.cyvolio.deepvoice.mediaPlayer.Section;
import com.cyvolio.deepvoice.mediaPlayer.Segment;
import com.cyvolio.deepvoice.utils.XLLog;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.views.XCRoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用来展示Sectionlist
 */
public class SectionAdapter extends SimpleAdapter<Section> {

    private static final String TAG = SectionAdapter.class.getSimpleName();
    /**
     * The playing index is a segment index matched against dexList. sectionSelectIndex is a row
     * compared with the row being bound. -1 means none.
     */
    private long mCurrentPlayingIndex = -1;
    private long mCurrentClickIndex = -1;
    private long sectionSelectIndex = -1;

    /**
     * Holds the list row of the section given a secondary highlight, so it can be cleared when the
     * selection moves to another section. -1 when none.
     */
    private long sameSectionPos = -1;
    Typeface tf;
    /**
     * Top of the selected row. getSegByCordinate adds it to line bounds to bring them into the
     * same coordinates as rangeMin and rangeMax.
     */
    private int itemTop;/*滚动时item的top值*/

    /**
     * Used only to reach the on-screen view of an earlier row when its secondary highlight must be
     * cleared.
     */
    private ListView listView;
    /**
     * Vertical range set by notifyChangeTextColorToSelectState. A segment is chosen when its span
     * covers this range.
     */
    private int rangeMin;
    private int rangeMax;

    /**
     * key:sementIndex,value:Coordinate
     */
    private Map<Long, int[]> coordMap = new HashMap<Long, int[]>();

    public SectionAdapter(Context context, List<Section> list, ListView listView) {
        super(context, list);
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/mini_fang_zheng_song_san_jian_ti.ttf");
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
            XLLog.d(TAG, "加载字体出错");
        }

        this.listView = listView;
        // coordMap is cleared only here, so each segment's coordinates are computed once and kept
        // for the life of this adapter.
        coordMap.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header, 2 is the locked last row, and 1 is any other row. getViewTypeCount
        // must stay 3 to match, because ListView recycles views by type. A one-row list reports
        // type 0.
        if (position == 0) {
            return 0;
        } else if (position == getData().size() - 1) {
            Section section = getItem(position);
            if (section.isLockedItem) {
                return 2;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }


    @Override
    public boolean isEnabled(int position) {
        //所有item均不响应点击
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        //设置Item是否响应点击事件
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are routed here, so the getView(Section, ...) override below does not build them.
        int type = getItemViewType(position);
        if (type == 0) {
            convertView = getHeaderView(position, convertView, parent);
        } else if (type == 2) {
            convertView = getBottomLockView(position, convertView, parent);
        } else {
            convertView = getItemView(position, convertView, parent);
        }
        return convertView;
    }

    @Override
    public View getView(Section item, int position, View convertView, ViewGroup parent) {
        return convertView;
    }


    private View getItemView(final int position, View convertView, ViewGroup parent) {

        final Section section = getItem(position);
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_section, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvContent = (EmphasisTextView) convertView.findViewById(R.id.emphasisi_tv_segment);
            viewHolder.imgBg = (ImageView) convertView.findViewById(R.id.img_bg);
            viewHolder.imgSelect = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (tf != null) {
            viewHolder.tvContent.setTypeface(tf);
        }

        // Segments are joined without separators, so a segment's character offset is the sum of
        // the lengths before it. getSegByCordinate and setSegCoordinate rely on this.
        StringBuilder sb = new StringBuilder();
        for (Segment seg : section.segList) {
            sb.append(seg.content);
        }

        viewHolder.tvContent.setText(sb.toString());
        viewHolder.imgSelect.setVisibility(View.GONE);

        if (section.dexList.contains(mCurrentClickIndex)) {
        }
        Segment seg;
        //存储各片段的坐标信息
        for (int i = 0; i < section.segList.size(); i++) {
            // setSegCoordinate returns early while the TextView has no layout, so a freshly
            // inflated view records nothing until a later bind.
            seg = section.segList.get(i);
            setSegCoordinate(viewHolder.tvContent, seg);
        }
        if (section.dexList.contains(mCurrentPlayingIndex)) {
            // dexList and segList are read in parallel: the playing index's position in dexList
            // picks the segment to highlight. For dexList [7, 9, 12] and playing index 9,
            // segList.get(1) is highlighted.
            int sequence = getSequenceNum(mCurrentPlayingIndex, section.dexList);
            if (sequence != -1) {
                viewHolder.tvContent.setTextToHighlight(section.segList.get(sequence).content);
                viewHolder.tvContent.setTextHighlightColor("#f17c36");
                viewHolder.tvContent.setCaseInsensitive(false);
                viewHolder.tvContent.setHighlightMode(HighlightMode.TEXT);
                viewHolder.tvContent.highlight();
            }
        }
        if (position == sectionSelectIndex) {
            // The chosen segment is published through DeepVoiceConfig.curSelectSegment.
            Segment cursorSeg = getSegByCordinate(viewHolder.tvContent, section, rangeMin, rangeMax);
            if (cursorSeg != null) {
                DeepVoiceConfig.curSelectSegment = cursorSeg;
                // Three cases follow. The selection is the playing segment, or another segment of
                // the playing section, or neither.
                boolean isSameSection = section.dexList.contains(cursorSeg.getIndex()) && section.dexList.contains(mCurrentPlayingIndex);
                boolean isSameSegment = cursorSeg.index == mCurrentPlayingIndex;

                //如果标点是针对当前段落内的所有内容，还是点在当前段落内，还是点在不同段落
                if (isSameSegment) {
                    //选中区域与正在播放的内容颜色相同
                    viewHolder.tvContent.setTextToHighlight(cursorSeg.content);
                    // Same segment: the main highlight keeps the playing colour and the secondary
                    // highlight is cleared.
                    viewHolder.tvContent.setTextHighlightColor("#f17c36");
                    viewHolder.tvContent.setTextToHighlightExt("");
                } else if (isSameSection) {
                    //选中区域在当前段落内，但不是当前播放内容
                    viewHolder.tvContent.setTextToHighlightExt(cursorSeg.content);
                    // The secondary highlight sits beside the playing one. The row is remembered
                    // so a later selection in another section can clear it.
                    viewHolder.tvContent.setTextHighlightColorExt("#A24F51B5");
                    sameSectionPos = position;
                } else {
                    //不同段落
                    if (sameSectionPos != -1) {
                        // sameSectionPos is a list row; the ListView's children are the visible rows only.
                        View secView = listView.getChildAt((int) sameSectionPos - listView.getFirstVisiblePosition());
                        // Null when that row has scrolled off screen, and then its secondary
                        // highlight is not touched.
                        if (secView != null) {
                            EmphasisTextView segTV = (EmphasisTextView) secView.findViewById(R.id.emphasisi_tv_segment);
                            segTV.setTextToHighlightExt("");
                            if (!TextUtils.isEmpty(segTV.getTextToHighlight())) {
                                segTV.highlight();
                                sameSectionPos = -1;
                            }
                        }
                    }
                    // Reached when the selection and the playing segment are not both in this
                    // section, so the main highlight takes the selection colour.
                    viewHolder.tvContent.setTextToHighlight(cursorSeg.content);
                    viewHolder.tvContent.setTextHighlightColor("#A24F51B5");
                    viewHolder.tvContent.setTextToHighlightExt("");
                }

                viewHolder.tvContent.setHighlightMode(HighlightMode.TEXT);
                viewHolder.tvContent.highlight();
            }

        }

        return convertView;
    }

    private View getHeaderView(int position, View convertView, ViewGroup parent) {
        final Section section = getItem(position);
        HeaderViewHolder holder;
        final SelectedForm selectedForm = section.selectedForm;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_playlist_header, parent, false);
            holder = new HeaderViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_articletitle);
            holder.mImgAuthorHeader = (XCRoundImageView) convertView.findViewById(R.id.img_authorheader_icon);
            holder.mTvAuthorName = (TextView) convertView.findViewById(R.id.tv_authorname);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_articledate);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // Header fields come from this section's selectedForm, and the author image is loaded from
        // its URL by XlImageLoader.
        if (selectedForm != null) {
            holder.tvTitle.setText(selectedForm.title);
            XlImageLoader.showImageWithUrl(selectedForm.cover_img_id_url, holder.mImgAuthorHeader);
            holder.mTvAuthorName.setText(selectedForm.author);
            holder.mTvDate.setText(selectedForm.create_time);
        }

        return convertView;
    }

    private View getBottomLockView(int position, View convertView, ViewGroup parent) {
        // Inflates a new lock view on every call and does not reuse convertView.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_lockview, parent, false);
        return convertView;
    }

    /**
     * @return 被选中的句子，多个时返回最后一个
     */
    private Segment getSegByCordinate(TextView tv, Section section, int rangeMin, int rangeMax) {
        // With condition 1, the last matching segment wins.
        int condition = 1;//0返回第一条句子数据，1返回最后一条句子数据
        Segment res = null;
        List<Segment> segList = new ArrayList<>();
        Layout layout = tv.getLayout();
        if (layout == null) {
            return null;
        }
        Rect rect = new Rect();
        int startPos = 0, endPos = 0;
        int topL = 0, bottomL = 0;

        for (Segment seg : section.segList) {
            startPos = endPos;
            endPos += seg.content.length();
            int startL = layout.getLineForOffset(startPos);
            int endL = layout.getLineForOffset(endPos);
            layout.getLineBounds(startL, rect);
            topL = rect.top + itemTop;
            layout.getLineBounds(endL, rect);
            bottomL = rect.bottom + itemTop;
            if (topL < rangeMin && bottomL > rangeMax) {
                segList.add(seg);
            }
        }

        // With no match the result is null, and the caller then skips the selection highlight.
        int size = segList.size();
        if (size > 0) {
            res = condition == 0 ? segList.get(0) : condition == 1 ? segList.get(size - 1) : null;
        }
        return res;
    }


    /**
     * 遍历所有的sectionlist，如何找到该段落在那个section内的
     */
    private long findSectionPos(long segIndex, List<Section> sections) {
        // Row 0, the header, and sections without dexList are skipped. Returns the row of the
        // section holding segIndex, or -1 when none does.
        for (int i = 0; i < sections.size(); i++) {
            if (i == 0) {
                continue;
            }
            Section section = sections.get(i);
            if (section.dexList == null) {
                continue;
            }
            List<Long> dexList = section.dexList;
            if (dexList.contains(segIndex)) {
                return i;
            }
        }
        return -1;
    }

    public void setSegCoordinate(TextView tv, Segment item) {
        long segIndex;
        // Later calls for an already recorded segment index return at once, even if the layout has
        // changed since.
        if (coordMap.containsKey(item.index)) {
            return;
        }

        int[] coordinate = new int[3];

        Layout layout = tv.getLayout();
        if (layout == null) {
            return;
        }
        // The segment's section is looked up in mList, and the segment's offset is rebuilt from
        // that section's segList.
        long secPos = findSectionPos(item.index, mList);
        Section section = mList.get((int) secPos);
        List<Segment> segList = section.segList;
        if (segList == null) {
            return;
        }
        segIndex = item.index;
        int startPos = 0, endPos = 0;
        //遍历所有的Segment，首先找到期头部，查找出当前句在TextView中的起始点
        for (Segment segment : segList) {
            if (segment.index == segIndex) {
                break;
            }
            // Sums the lengths before the match. For segments "ab", "cde", "f" and item "f", the
            // start is 5 and the end is 6.
            endPos += segment.content.length();
        }

        startPos = endPos;
        int endOffset = startPos + item.content.length();
        int startL = 0, endLine = 0, topL = 0, bottomL = 0;
        Rect rect = new Rect();
        startL = layout.getLineForOffset(startPos);
        endLine = layout.getLineForOffset(endOffset);

        layout.getLineBounds(startL, rect);
        topL = rect.top;
        layout.getLineBounds(endLine, rect);
        bottomL = rect.bottom;
        // Stored as top and bottom relative to the TextView, without itemTop, followed by the
        // TextView's height.
        coordinate[0] = topL;
        coordinate[1] = bottomL;
        coordinate[2] = tv.getHeight();

        coordMap.put(item.index, coordinate);
    }

    /**
     * 根据坐标获取该段坐标信息
     */
    public int[] getSegCoord(Segment item) {
        // Null for a null item or for a segment whose coordinates were never recorded.
        if (item != null && coordMap.containsKey(item.index)) {
            return coordMap.get(item.index);
        } else {
            return null;
        }

    }

    /**
     * 返回dexId在dexList中的序号，找不到时返回-1
     */
    private int getSequenceNum(long dexId, List<Long> dexList) {
        // id is unboxed for the comparison. indexOf returns the first position holding an equal
        // value, so with duplicates the earliest one wins.
        int resNum = -1;

        for (Long id : dexList) {
            if (dexId == id) {
                resNum = dexList.indexOf(id);
                break;
            }
        }
        return resNum;
    }

    public void notfiyChangeTextColorToPlayState(long index) {
        // Matched against every section's dexList on the next bind, so the highlight follows the
        // segment to whichever row holds it.
        mCurrentPlayingIndex = index;
        notifyDataSetChanged();
    }

    public void notifyChangeTextColorToClickState(long index) {
        mCurrentPlayingIndex = index;
        notifyDataSetChanged();
    }

    public void notifyChangeTextColorToSelectState(int[] index, int[] range) {
        // index holds the selected row and that row's top; when index is null or shorter than two,
        // the previous row and top are kept. range must hold at least the minimum and the maximum.
        if (index != null && index.length > 1) {
            sectionSelectIndex = index[0];
            itemTop = index[1];
        }
        rangeMin = range[0];
        rangeMax = range[1];
        notifyDataSetChanged();
    }


    class ViewHolder {
        EmphasisTextView tvContent;
        ImageView imgBg;
        ImageView imgSelect;
    }

    class HeaderViewHolder {
        TextView tvTitle;
        XCRoundImageView mImgAuthorHeader;
        TextView mTvAuthorName;
        TextView mTvDate;
    }

    class BottomLockViewHolder {
        ImageView imgLockIcon;
        ImageView imgLeftSplit;
        ImageView imgRightSplit;
        TextView tvPercent;
    }
}
