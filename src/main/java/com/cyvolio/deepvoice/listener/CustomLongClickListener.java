/*
 * Hands long clicks to OnItemLongClick with the position from the view's id-keyed tag, always
 * consuming the event.
 */
package com.cyvolio.deepvoice.listener;

import android.view.View;

public abstract class CustomLongClickListener implements View.OnLongClickListener{
    @Override
    public boolean onLongClick(View v) {
        OnItemLongClick((Integer) v.getTag(v.getId()),v);
        return true;
    }

    public abstract void OnItemLongClick(int position, View v);
}
