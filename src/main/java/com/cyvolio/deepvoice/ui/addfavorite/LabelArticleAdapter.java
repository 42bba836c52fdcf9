/*
 * Binds each SelectedForm article to a list row that shows author, date, cover, view count and
 * source, and wires the row's controls to playback and favoriting. Tapping the comment area, title
 * or source opens the player on the whole list at that row's position. Tapping the play icon
 * toggles playback in place through the two showPlayView overloads, which compare the row with the
 * current play item and the player service state. The add control sends a booking request for the
 * article and switches the row to its added state on success. lastImgView is shared across rows so
 * that starting another article can reset the previous row's icon.
 */
package com.cyvolio.deepvoice.ui.addfavorite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.adapter.SimpleAdapter;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.BookingEntityInfo;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.event.AddFavoriteEvent;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.net.api.BookingPostRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.TimeUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Extends SimpleAdapter, whose mContext and getData() list the click handlers use; each position
 * handed to the player indexes into that list.
 */
public class LabelArticleAdapter extends SimpleAdapter<SelectedForm> {

    private LayoutInflater mInflater;

    /**
     * Image view that most recently received the pause icon; only the delayed icon update sets it,
     * and starting a different article from a row turns it back to the play icon.
     */
    private ImageView lastImgView;


    public LabelArticleAdapter(Context context, List<SelectedForm> dataList) {
        super(context, dataList);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds or reuses a row through the view holder, then rebinds every field and listener for
     * this item, because a recycled view still carries the previous article's text, icons and
     * listeners.
     */
    @Override
    public View getView(final SelectedForm item, final int position, View convertView, ViewGroup parent) {

        final FavorateViewHolder concernVh;

        if (convertView == null) {
            concernVh = new FavorateViewHolder();
            convertView = mInflater.inflate(R.layout.labelarticle_list_item, parent, false);

            concernVh.favorateAuthorImg = (CirclImageView) convertView.findViewById(R.id.favorate_author_img);
            concernVh.favorateAuthorTv = (TextView) convertView.findViewById(R.id.favorate_author_tv);
            concernVh.favorateDate = (TextView) convertView.findViewById(R.id.favorate_date);
            concernVh.favorateLink = (TextView) convertView.findViewById(R.id.favorate_link);
            concernVh.commentLayout = convertView.findViewById(R.id.comment_layout);
            concernVh.comment = (TextView) convertView.findViewById(R.id.comment_title);
            concernVh.favorateImg = (ImageView) convertView.findViewById(R.id.favorate_img);
            concernVh.playImg = (ImageView) convertView.findViewById(R.id.play_img);
            concernVh.favorateTitle = (TextView) convertView.findViewById(R.id.favorate_title);
            concernVh.favorateCount = (TextView) convertView.findViewById(R.id.favorate_count);
            concernVh.mLayoutAdd = (RelativeLayout) convertView.findViewById(R.id.layout_addcare);
            concernVh.imgPlus = (ImageView) convertView.findViewById(R.id.img_plus);
            concernVh.tvAddState = (TextView) convertView.findViewById(R.id.tv_add_state);

            convertView.setTag(concernVh);
        } else {
            concernVh = (FavorateViewHolder) convertView.getTag();
        }

        concernVh.comment.setText(item.recommend);

        // A null or empty recommend hides the comment line, so rows without a recommendation
        // collapse it.
        if (TextUtils.isEmpty(item.recommend)) {
            concernVh.comment.setVisibility(View.GONE);
        } else {
            concernVh.comment.setVisibility(View.VISIBLE);
            concernVh.comment.setText(item.recommend);
        }

        // Sets is_personal to 1 on the item object itself, so the change persists beyond this row
        // binding.
        item.is_personal = 1;
        concernVh.favorateDate.setText(TimeUtil.getTimeDesc(item.create_time));

        concernVh.favorateAuthorTv.setText(item.user_info.nick_name);
        concernVh.favorateTitle.setText(item.title);
        XlImageLoader.showImageWithUrl(item.cover_img_id_url, concernVh.favorateImg);
        XlImageLoader.showImageWithUrl(item.user_info.head_img_url, concernVh.favorateAuthorImg);

        // Concatenating with an empty string converts views to its decimal text.
        concernVh.favorateCount.setText("" + item.views);
        concernVh.favorateLink.setText(item.source_name);

        // The comment area, title and source link behave the same way: log the play stat, then
        // open the player on the full adapter list starting at this row's position.
        concernVh.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEvent(mContext,"id_recommand_label_play");
                PlayerImpl.getInstance().playListWithPosGotoPlayer(mContext, getData(), position);
            }
        });

        concernVh.favorateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEvent(mContext,"id_recommand_label_play");
                PlayerImpl.getInstance().playListWithPosGotoPlayer(mContext, getData(), position);
            }
        });

        concernVh.favorateLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.onEvent(mContext,"id_recommand_label_play");
                PlayerImpl.getInstance().playListWithPosGotoPlayer(mContext, getData(), position);
            }
        });

        // The play icon toggles playback on this screen instead of opening the player.
        concernVh.playImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayView(concernVh.playImg, item, true, position);
            }
        });

        // The holder is passed so the response can switch this row's add control to its added
        // state.
        concernVh.mLayoutAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addCollection(concernVh, item.id);
            }
        });
        // Reset, because a recycled row may still show the added state of another article.
        concernVh.imgPlus.setVisibility(View.VISIBLE);
        concernVh.tvAddState.setVisibility(View.GONE);
        concernVh.mLayoutAdd.setEnabled(true);

        // Start from the play icon; the delayed update from showPlayView below switches it to
        // pause only when this article is the one currently playing.
        concernVh.playImg.setImageResource(R.drawable.favorate_play);

        showPlayView(concernVh.playImg, item, false, position);

        return convertView;
    }


    /**
     * Chooses the icon and, when isClicked is true, also drives the player. On a bind it changes
     * the icon only when this item matches the current play item and the service exists. On a
     * click with a current item, the same article pauses if PLAYING, resumes if PAUSE, or else
     * starts from position. A different article resets lastImgView and starts the list at
     * position. With no current item, playerState alone chooses pause, resume or start.
     */
    private void showPlayView(ImageView playImg, SelectedForm item, boolean isClicked, int position) {
        ArticleInfo articleInfo =
                PlayerItemManager.getInstance().getCurrentPlayItem();

        DeepVoiceMediaPlayerService service =
                PlayerServiceDamon.getInstance().getService();

        // Stays null when no service is bound, and every comparison below then treats it as
        // neither PLAYING nor PAUSE.
        DeepVoiceRefactorMediaPlayer.PlayerState playerState = null;
        if (service != null) {
            playerState = service.getPlayerState();
        }

        if (!isClicked) {
            if (null != articleInfo) {
                SelectedForm curItem = articleInfo.getSelectedForm();
                // The ids are compared as primitive longs because == on two boxed Long objects
                // would compare identity instead of value.
                if (curItem.id.longValue() == item.id.longValue() && service != null) {
                    if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
                        showPlayView(playImg, true);
                    } else if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE) {
                        showPlayView(playImg, false);
                    } else {
                        showPlayView(playImg, false);
                    }
                }
            }
        } else {
            if (null != articleInfo) {
                SelectedForm curItem = articleInfo.getSelectedForm();

                // With a current item but no service, a click on the icon does nothing.
                if (service != null) {

                    if (curItem.id.longValue() == item.id.longValue()) {

                        if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
                            service.pause();
                            showPlayView(playImg, false);
                        } else if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE) {
                            service.resume();
                            showPlayView(playImg, true);
                        } else {
                            PlayerImpl.getInstance().playListWithPos(getData(), position);
                            showPlayView(playImg, true);
                        }

                    } else {
                        // Turns the row that showed pause for the previous article back to the
                        // play icon before the new article starts.
                        if (lastImgView != null) {
                            showPlayView(lastImgView, false);
                        }
                        StatHelper.onEvent(mContext,"id_recommand_label_play");
                        PlayerImpl.getInstance().playListWithPos(getData(), position);
                        showPlayView(playImg, true);
                    }
                }
            } else {
                // Example: when nothing has been played yet and no service is bound, playerState
                // is null, so the else branch starts the list at this position.
                if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
                    service.pause();
                    showPlayView(playImg, false);
                } else if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE) {
                    service.resume();
                    showPlayView(playImg, true);
                } else {
                    StatHelper.onEvent(mContext,"id_recommand_label_play");
                    PlayerImpl.getInstance().playListWithPos(getData(), position);
                    showPlayView(playImg, true);
                }
            }
        }
    }


    /**
     * Posts the icon change to the UI thread 200 ms later instead of applying it at once. Only the
     * pause-icon branch records lastImgView.
     */
    private void showPlayView(final ImageView playImg, final boolean isPlaying) {
        AppConfig.postDelayOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    playImg.setImageResource(R.drawable.favorate_pause);
                    lastImgView = playImg;

                } else {
                    playImg.setImageResource(R.drawable.favorate_play);
                }
            }
        }, 200);
    }


    /**
     * Requires a logged-in user and otherwise opens login and returns; an id of 0 shows the
     * failure toast and sends no request. Response codes 0 and 2 count as success: the row hides
     * the plus icon, shows the added-state text, disables the add control and posts
     * AddFavoriteEvent on the default EventBus. Any other code, a null or other response type, or
     * an error shows the failure toast and leaves the row unchanged.
     */
    private void addCollection(final FavorateViewHolder holder, long selectedId) {

        if (DeepVoiceConfig.userInfo == null) {
            LoginUtil.login(mContext);
            return;
        }

        if (selectedId == 0){
            ToastUtils.showToastOnce("添加失败");
            return;

        }

        LoadPresent present = new LoadPresent<>(new ILoadResponse() {

            @Override
            public void setResponse(Object data) {
                if (data != null && data instanceof BookingEntityInfo) {
                    if (((BookingEntityInfo) data).code == 0 || ((BookingEntityInfo) data).code == 2) {
                        ToastUtils.showToastOnce("添加成功");
                        holder.imgPlus.setVisibility(View.GONE);
                        holder.tvAddState.setVisibility(View.VISIBLE);
                        holder.mLayoutAdd.setEnabled(false);
                        EventBus.getDefault().post(new AddFavoriteEvent());
                    }else {
                        ToastUtils.showToastOnce("添加失败");
                    }
                } else {
                    ToastUtils.showToastOnce("添加失败");
                }


            }

            @Override
            public void setErrorResp() {
                ToastUtils.showToastOnce("添加失败");
            }
        });

        StatHelper.onEvent(mContext,"id_recommand_label_addfavorate");
        // Pairs the article id with the logged-in user's id, which the check above guarantees is
        // available.
        BookingPostRequest request = new BookingPostRequest(selectedId, DeepVoiceConfig.userInfo.id);

        present.loadData(request, BookingEntityInfo.class, false, 1);

    }


    /**
     * Holds the row's child views after the first inflate so recycled rows skip the findViewById
     * lookups.
     */
    class FavorateViewHolder {
        CirclImageView favorateAuthorImg;
        TextView favorateAuthorTv;
        TextView favorateDate;
        TextView favorateLink;
        View commentLayout;
        TextView comment;
        ImageView favorateImg;
        ImageView playImg;
        TextView favorateTitle;
        TextView favorateCount;
        RelativeLayout mLayoutAdd;
        ImageView imgPlus;
        TextView tvAddState;
    }
}
