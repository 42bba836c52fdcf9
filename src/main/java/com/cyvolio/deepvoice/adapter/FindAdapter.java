/*
 * Feeds a discovery list that mixes two kinds of rows: audio entries, whose FindEntity.object is a
 * SelectedForm, and a label picker, whose object is treated as a list of labels. getView inflates
 * and tags a holder per type and binds audio rows with their cover and author. For the label row
 * it builds a LabelGridAdapter, and the submit button turns that grid's selections into a
 * comma-separated id string. The ids go to submitAndRemoveLabels directly when a user is logged
 * in, or else a login starts first, and a successful reply closes the label row through
 * LabelClickListener.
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
import com.cyvolio.deepvoice.bean.CommonPostResultInfo;
import com.cyvolio.deepvoice.bean.FindEntity;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.config.DeepVoiceConfig;
import com.cyvolio.deepvoice.listener.LabelClickListener;
import com.cyvolio.deepvoice.net.api.LabelsPostRequest;
import com.cyvolio.deepvoice.net.load.ILoadResponse;
import com.cyvolio.deepvoice.net.load.LoadPresent;
import com.cyvolio.deepvoice.utils.LoginUtil;
import com.cyvolio.deepvoice.utils.ToastUtils;
import com.cyvolio.deepvoice.utils.XlImageLoader;
import com.cyvolio.deepvoice.utils.stat.StatHelper;
import com.cyvolio.deepvoice.views.CirclImageView;
import com.cyvolio.deepvoice.views.NoScrollGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindAdapter extends SimpleAdapter<FindEntity> {

	private LayoutInflater mInflater;
	private LabelGridAdapter labelGridAdapter;

	private LabelClickListener labelClickListener;

	private final static int TYPE_AUDIO = 0;
	private static final int TYPE_LABEL = 1;
	private static final int TYPE_COUNT = 2;

	public FindAdapter(Context context, List<FindEntity> list,
			LabelClickListener listener) {
		super(context, list);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		labelClickListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		FindEntity findEntity = mList.get(position);
		// Any object that is not a SelectedForm, including null, counts as a label row.
		if (findEntity.object instanceof SelectedForm) {
			return TYPE_AUDIO;
		} else {
			return TYPE_LABEL;
		}
	}

	/**
	 * Reporting two types makes the list hand back only a convertView of the same type, which is
	 * what lets the tag below be cast to the matching holder.
	 */
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(FindEntity item, final int position, View convertView,
			ViewGroup parent) {
		final int type = getItemViewType(position);
		BooksViewHolder booksVh = null;
		LabelsViewHolder labelsVh = null;
		if (convertView == null) {
			if (type == TYPE_AUDIO) {
				booksVh = new BooksViewHolder();
				convertView = mInflater.inflate(
						R.layout.select_list_item_books, parent, false);
				booksVh.booksImg = (ImageView) convertView
						.findViewById(R.id.books_img);
				booksVh.booksAuthorImg = (CirclImageView) convertView
						.findViewById(R.id.books_author_img);
				booksVh.booksTitle = (TextView) convertView
						.findViewById(R.id.books_title);
				booksVh.booksAuthor = (TextView) convertView
						.findViewById(R.id.books_author);
				booksVh.booksComment = (TextView) convertView
						.findViewById(R.id.books_comment);
				booksVh.booksLayout = convertView
						.findViewById(R.id.books_layout);
				convertView.setTag(booksVh);
			} else {
				labelsVh = new LabelsViewHolder();
				convertView = mInflater.inflate(R.layout.label_list_item,
						parent, false);
				labelsVh.labelClose = (ImageView) convertView
						.findViewById(R.id.label_close);
				labelsVh.labelGrid = (NoScrollGridView) convertView
						.findViewById(R.id.label_gridview);
				labelsVh.labelSubmit = (TextView) convertView
						.findViewById(R.id.label_submit);
				labelsVh.labelsLayout = convertView
						.findViewById(R.id.labels_view);
				convertView.setTag(labelsVh);
			}
		} else {
			if (type == TYPE_AUDIO) {
				booksVh = (BooksViewHolder) convertView.getTag();
			} else {
				labelsVh = (LabelsViewHolder) convertView.getTag();
			}
		}
		if (type == TYPE_AUDIO) {
			SelectedForm selectedForm = (SelectedForm) item.object;
			XlImageLoader.showImageWithUrl(selectedForm.cover_img_id_url,
					booksVh.booksImg);
			// A weixin_subscription, when present, supplies the author image and name in place of
			// the user's profile.
			if (selectedForm.weixin_subscription != null) {
				XlImageLoader.showImageWithUrl(
						selectedForm.weixin_subscription.cover_img_id,
						booksVh.booksAuthorImg);
				booksVh.booksAuthor.setText(selectedForm.weixin_subscription.name);
			} else {
				XlImageLoader.showImageWithUrl(
						selectedForm.user_info.head_img_url,
						booksVh.booksAuthorImg);
				booksVh.booksAuthor.setText(selectedForm.user_info.nick_name);
			}
			booksVh.booksTitle.setText(selectedForm.title);
			booksVh.booksComment.setText(selectedForm.recommend);

		} else {
			// A fresh grid adapter is made on every bind and kept in the labelGridAdapter field.
			// The submit click and submitAndRemoveLabels read that field later, so they act on the
			// most recently bound label row.
			labelGridAdapter = new LabelGridAdapter(mContext,
					(List) item.object);
			labelsVh.labelGrid.setAdapter(labelGridAdapter);

			labelsVh.labelSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collects ids marked true into a comma list and trims the final comma, e.g.
					// statuses {3=true, 5=false, 8=true} give '3,8,' and then selIds '3,8', in the
					// map's iteration order.
					StringBuilder sb = new StringBuilder();
					Map<Long, Boolean> mapStatus = labelGridAdapter
							.getLabelStatus();
					for (Map.Entry<Long, Boolean> entry : mapStatus.entrySet()) {
						if (entry.getValue()) {
							sb.append("" + entry.getKey());
							sb.append(",");
						}
					}
					String temp = sb.toString();
					if (!TextUtils.isEmpty(temp)) { // 标签不为空
						selIds = temp.substring(0, temp.length() - 1);
						// Without a logged-in user the loginFromLabel flag is raised and login
						// starts. selIds stays in the field, so a later call to
						// submitAndRemoveLabels can still send it.
						if (DeepVoiceConfig.userInfo == null) { // 还未登录
							DeepVoiceConfig.loginFromLabel = true;
							LoginUtil.login(mContext);
						} else {
							submitAndRemoveLabels();
						}
					} else {
						ToastUtils.showToastOnce("请选择感兴趣的内容!");
					}
				}

			});

			labelsVh.labelClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					labelClickListener.OnLabelCloseClick();
				}
			});
		}
		return convertView;
	}

	/**
	 * Holds the pending label ids between the submit click and the request reply; reset to an
	 * empty string only after a successful reply.
	 */
	private String selIds;

	/**
	 * Requires a logged-in DeepVoiceConfig.userInfo, which is dereferenced when building the
	 * request, and sends whatever selIds holds at call time.
	 */
	public void submitAndRemoveLabels() {
		LoadPresent<CommonPostResultInfo> localPresent = new LoadPresent<CommonPostResultInfo>(
				new ILoadResponse() {
					@Override
					public void setErrorResp() {

					}

					@Override
					public void setResponse(Object data) {
						if (data instanceof CommonPostResultInfo) {
							CommonPostResultInfo resultInfo = (CommonPostResultInfo) data;
							// A code of 0 means success: the label row is closed, the login flag
							// is cleared, one stat event is logged per submitted id with its label
							// name, and selIds is reset. Other codes change nothing.
							if (resultInfo.code == 0) {
								labelClickListener.OnLabelCloseClick();
								DeepVoiceConfig.loginFromLabel = false;								
								String[] ids = selIds.split(",");
								for (String id : ids) {
									HashMap<String, String> labelNameValue = new HashMap<String, String>();
									if (labelGridAdapter != null) {
										labelNameValue.put("labelName", labelGridAdapter.getLabelName(id));
										StatHelper.onEvent(mContext, "id_labels_find", labelNameValue);
									}
								}
								selIds = "";
							}
						}
					}

				});
		LabelsPostRequest request = new LabelsPostRequest(
				DeepVoiceConfig.userInfo.id, selIds);
		localPresent.loadData(request, CommonPostResultInfo.class, false, 1);
	}

	class BooksViewHolder {
		ImageView booksImg;
		TextView booksTitle;
		CirclImageView booksAuthorImg;
		TextView booksAuthor;
		TextView booksComment;
		View booksLayout;
	}

	class LabelsViewHolder {
		ImageView labelClose;
		NoScrollGridView labelGrid;
		TextView labelSubmit;
		View labelsLayout;
	}

}
