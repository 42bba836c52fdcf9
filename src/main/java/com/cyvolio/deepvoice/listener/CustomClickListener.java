package com.cyvolio.deepvoice.listener;

import android.view.View;

/**
 *  data为position的点击事件
 *  position 从 view 以自身 id 为 key 的 tag 中取出
 */
public abstract class CustomClickListener implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        // The view must hold an Integer tag under its own id; a missing tag throws on unboxing.
        OnItemViewClick((Integer) v.getTag(v.getId()),v);
    }

    public abstract void OnItemViewClick(int position, View v);
}
