/*
 * Binds recommended book entries into a recycled list row: cover image, title, recommendation text
 * and author nickname. A holder is built once per inflated row and stored as the view's tag, so
 * reused rows skip the findViewById lookups.
 */
package com.cyvolio.deepvoice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.bean.SelectedForm;
import com.cyvolio.deepvoice.utils.XlImageLoader;

import java.util.List;

public class BooksAdapter extends SimpleAdapter<SelectedForm>{
    private LayoutInflater mInflater;

    public BooksAdapter(Context context, List<SelectedForm> list) {
        super(context, list);
        mInflater  = (LayoutInflater)context
        		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(SelectedForm item, int position, View convertView, ViewGroup parent) {
        BooksViewHolder booksVh;
        if (convertView == null) {
            booksVh = new BooksViewHolder();
            convertView = mInflater.inflate(R.layout.select_list_item_books, parent, false);
            booksVh.booksImg = (ImageView)convertView.findViewById(R.id.books_img);
            booksVh.booksTitle = (TextView)convertView.findViewById(R.id.books_title);
            booksVh.booksAuthor = (TextView)convertView.findViewById(R.id.books_author);
            booksVh.booksComment = (TextView)convertView.findViewById(R.id.books_comment);
            booksVh.booksLayout = convertView.findViewById(R.id.books_layout);
            // The tag is the only link between a recycled row and its holder; getView reads it
            // back whenever convertView is reused.
            convertView.setTag(booksVh);
        } else {
            booksVh = (BooksViewHolder)convertView.getTag();
        }


        // Each of these fields is rebound on every call, including the image, so a reused row does
        // not keep the previous item's text or cover.
        XlImageLoader.showImageWithUrl(item.cover_img_id_url, booksVh.booksImg);
        booksVh.booksTitle.setText(item.title);
        booksVh.booksComment.setText(item.recommend);
        // The author is shown as the nickname followed by a full-width colon, e.g. a nickname
        // 'Ann' appears as 'Ann：'.
        booksVh.booksAuthor.setText(item.user_info.nick_name + "：");
        // booksCount is never bound to a view
        if (booksVh.booksCount != null) {
            booksVh.booksCount.setText("" + item.views);
        }

        return convertView;
    }

    class BooksViewHolder {
        ImageView booksImg;
        TextView booksTitle;
        TextView booksAuthor;
        TextView booksComment;
        TextView booksCount;
        View booksLayout;
    }

}
