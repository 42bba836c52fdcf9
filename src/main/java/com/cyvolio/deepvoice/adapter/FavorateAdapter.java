/*
 * Shows a user's favourited entries and lets each row start, pause or resume playback in place.
 * getView binds the row and resets its play icon, then showPlayView with isClick false syncs that
 * icon to the shared player state. Tapping the icon calls showPlayView with isClick true, which
 * pauses, resumes or starts the list at that row. Icon changes go through a 200 ms delayed
 * UI-thread post, and lastImgView remembers the icon last switched to pause so that starting
 * another row can switch it back.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.ArticleInfo;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.AppConfig;
import com.cyvolio.deepvoice.listener.CustomLongClickListener;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceMediaPlayerService;
import com.cyvolio.deepvoice.mediaPlayer.DeepVoiceRefactorMediaPlayer;
import com.cyvolio.deepvoice.mediaPlayer.PlayerImpl;
import com.cyvolio.deepvoice.mediaPlayer.PlayerServiceDamon;
import com.cyvolio.deepvoice.ui.play.PlayerItemManager;
import com.cyvolio.deepvoice.utils.TimeUtil;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;

import java.util.List;

public class FavorateAdapter extends SimpleAdapter<SelectedForm> {
	private LayoutInflater mInflater;
	/**
	 * Set only inside the delayed runnable when an icon is switched to pause; read when a
	 * different row is tapped so the previous row's icon can be reset.
	 */
	private ImageView lastImgView;

	private CustomLongClickListener longClickListener;
	
	public FavorateAdapter(Context context, List<SelectedForm> list,
			CustomLongClickListener longClickListener) {
		super(context, list);
		this.longClickListener = longClickListener;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public View getView(final SelectedForm item, final int position,
			View convertView, ViewGroup parent) {
		final FavorateViewHolder favorateVh;
		if (convertView == null) {
			favorateVh = new FavorateViewHolder();
			convertView = mInflater.inflate(R.layout.favorate_list_item,
					parent, false);
			favorateVh.favorateAuthorImg = (CirclImageView) convertView
					.findViewById(R.id.favorate_author_img);
			favorateVh.favorateAuthorTv = (TextView) convertView
					.findViewById(R.id.favorate_author_tv);
			favorateVh.favorateDate = (TextView) convertView
					.findViewById(R.id.favorate_date);
			favorateVh.favorateLink = (TextView) convertView
					.findViewById(R.id.favorate_link);
			favorateVh.commentLayout = convertView.findViewById(R.id.comment_layout);
			favorateVh.comment = (TextView) convertView.findViewById(R.id.comment_title);
			favorateVh.favorateImg = (ImageView) convertView
					.findViewById(R.id.favorate_img);
			favorateVh.playImg = (ImageView) convertView.findViewById(R.id.play_img);
			favorateVh.favorateView = (ImageView) convertView.findViewById(R.id.favorate_view);
			favorateVh.favorateTitle = (TextView) convertView
					.findViewById(R.id.favorate_title);
			favorateVh.favorateCount = (TextView) convertView
					.findViewById(R.id.favorate_count);
			convertView.setTag(favorateVh);
		} else {
			favorateVh = (FavorateViewHolder) convertView.getTag();
		}

		favorateVh.comment.setText(item.recommend);
		// An empty recommendation hides the comment with GONE so it takes no space; the text is
		// set beforehand in both cases, so a visible comment never shows a recycled value.
		if (TextUtils.isEmpty(item.recommend)) {
			favorateVh.comment.setVisibility(View.GONE);
		} else {
			favorateVh.comment.setVisibility(View.VISIBLE);
		}

		favorateVh.favorateDate.setText(TimeUtil.getTimeDesc(item.create_time));
		favorateVh.favorateAuthorTv.setText(TextUtils
				.isEmpty(item.user_info.nick_name) ? item.user_info.nick_name
				: item.user_info.nick_name);
		favorateVh.favorateTitle.setText(item.title);

		XlImageLoader.showImageWithUrl(item.cover_img_id_url,
				favorateVh.favorateImg);
		XlImageLoader.showImageWithUrl(item.user_info.head_img_url,
				favorateVh.favorateAuthorImg);

		favorateVh.favorateCount.setText("" + item.views);
		
		favorateVh.favorateLink.setText(item.source_name);
		
		favorateVh.favorateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatHelper.onEvent(mContext, "id_clickitemplay_intingdan");
				// Tapping the row image logs the event and hands the whole adapter list to
				// playListWithPosGotoPlayer, starting from this position.
				PlayerImpl.getInstance().playListWithPosGotoPlayer(mContext , getData(), position);	
			}
		});

		// The position is stored under the favorate_view id key because one long-click listener
		// instance is shared by all rows and must read which row was pressed.
		favorateVh.favorateView.setTag(R.id.favorate_view, position);
		favorateVh.favorateView.setOnLongClickListener(longClickListener);

		favorateVh.playImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPlayView(favorateVh.playImg, item, true, position);
			}
		});

		// Resetting to the play icon first matters because the sync below changes nothing unless
		// this row is the current play item, so a recycled row would otherwise keep a pause icon.
		favorateVh.playImg.setImageResource(R.drawable.favorate_play);
		showPlayView(favorateVh.playImg, item, false, position);
		return convertView;
	}

	/**
	 * isClick false only mirrors state: it returns early when nothing is current and changes the
	 * icon only when this item's id matches the current item and the service exists. isClick true
	 * acts: on the current item, PLAYING pauses, PAUSE resumes and any other state starts the list
	 * at position; on another item it resets lastImgView and starts the list here.
	 */
	private void showPlayView(ImageView playImg, SelectedForm item, boolean isClick, int position) {
		ArticleInfo articleInfo = PlayerItemManager.getInstance().getCurrentPlayItem();
		DeepVoiceMediaPlayerService service = PlayerServiceDamon.getInstance().getService();
		// playerState stays null when the service is absent, so the PLAYING and PAUSE branches
		// below, which call service methods, run only with a non-null service.
		DeepVoiceRefactorMediaPlayer.PlayerState playerState = null;
		if (service != null) {
			playerState = service.getPlayerState();
		}

		if (!isClick) {
			//非点击
			if (articleInfo == null) {
				return;
			} else {
				SelectedForm curItem = articleInfo.getSelectedForm();
				// 判断是否是同一个item
				if (curItem.id.longValue() == item.id.longValue() && service != null) {
					if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
						//正在播放
						showPlayView(playImg, true);
					} else if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE) {
						//已暂停
						showPlayView(playImg, false);
					} else {
						//其他情况
						showPlayView(playImg, false);
					}
				}
			}
		} else {
			// With no current play item the branch goes by player state alone, e.g. a PAUSE state
			// resumes playback rather than starting this row.
			if (articleInfo == null) {
				//当前无播放项
				if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
					service.pause();
					showPlayView(playImg, false);
				} else if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE) {
					service.resume();
					showPlayView(playImg, true);
				} else {
					StatHelper.onEvent(mContext, "id_clickiconplay_intingdan");
					PlayerImpl.getInstance().playListWithPos(getData(), position);
					showPlayView(playImg, true);
				}

			} else {
				SelectedForm curItem = articleInfo.getSelectedForm();
				// With a current item but no service, a tap leaves playback and the icon
				// unchanged.
				if (service != null) {
					if (curItem.id.longValue() == item.id.longValue()) {
						if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PLAYING) {
							//正在播放
							service.pause();
							showPlayView(playImg, false);
						} else if (playerState == DeepVoiceRefactorMediaPlayer.PlayerState.PAUSE) {
							//已暂停
							service.resume();
							showPlayView(playImg, true);
						} else {
							//其他情况
							StatHelper.onEvent(mContext, "id_clickiconplay_intingdan");
							PlayerImpl.getInstance().playListWithPos(getData(), position);
							showPlayView(playImg, true);
						}
					} else {
						//不是同一条
						//之前的视图修改
						showPlayView(lastImgView, false);
						StatHelper.onEvent(mContext, "id_clickiconplay_intingdan");
						PlayerImpl.getInstance().playListWithPos(getData(), position);
						showPlayView(playImg, true);
					}
				}
			}
		}
	}

	private void showPlayView(final ImageView playImg, final boolean isPlaying) {
		// The icon change runs 200 ms later on the UI thread, so lastImgView is updated only when
		// the runnable fires, not when this method returns.
		AppConfig.postDelayOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (playImg == null) {
					return;
				}
				if (isPlaying) {
					playImg.setImageResource(R.drawable.favorate_pause);
					// Only a switch to pause records the view, so lastImgView stays null until one
					// happens, and the null check above then makes resetting it do nothing.
					lastImgView = playImg;
				} else {
					playImg.setImageResource(R.drawable.favorate_play);
				}
			}
		}, 200l);
	}

	class FavorateViewHolder {
		CirclImageView favorateAuthorImg;
		TextView favorateAuthorTv;
		TextView favorateDate;
		ImageView favorateImg;
		TextView favorateTitle;
		TextView favorateCount;
		ImageView favorateView;
		TextView comment;
		View commentLayout;
		ImageView playImg;
		TextView favorateLink;
	}

}
