/*
 * Keeps two target strings and colours, and on highlight() rebuilds the current text as a
 * SpannableString with a colour span over every match of each target, then sets it back. Matching
 * scans left to right with regionMatches, honouring the case-insensitive flag, and the kind of
 * span is chosen from the mode at the moment highlight() runs.
 */
package com.cyvolio.deepvoice.emphasis;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that highlights every occurrence of a given text (the sentence being read) in one
 * colour, and every occurrence of a second "Ext" text in a second colour. highlight() applies
 * them to the current text: in TEXT mode as the text colour, in BACKGROUND mode as the background
 * colour. Setting new text drops earlier highlighting until highlight() runs again.
 */
public class EmphasisTextView extends TextView implements Emphasis {

    private String mTextToHighlight;
    private String mTextToHighlightExt;
    private int mHighlightColor = Color.YELLOW;
    private int mHighlightColorExt = Color.YELLOW;
    private boolean mCaseInsensitive;
    private HighlightMode mHighlightMode = HighlightMode.TEXT;

    public EmphasisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTextToHighlight(String text) {
        mTextToHighlight = text;
    }

    public String getTextToHighlight() {
        return mTextToHighlight;
    }

    @Override
    public void setTextToHighlightExt(String textExt) {
        mTextToHighlightExt = textExt;
    }

    @Override
    public void setTextHighlightColor(int color) {
        mHighlightColor = color;
    }

    @Override
    public void setTextHighlightColor(String colorExt) {
        // Takes a colour string as Color.parseColor reads it; a string it cannot parse throws
        // IllegalArgumentException and leaves the old colour.
        mHighlightColor = Color.parseColor(colorExt);
    }

    @Override
    public void setTextHighlightColorExt(String colorExt) {
        mHighlightColorExt = Color.parseColor(colorExt);
    }

    @Override
    public void setCaseInsensitive(boolean caseInsensitive) {
        mCaseInsensitive = caseInsensitive;
    }

    @Override
    public void setHighlightMode(HighlightMode highlightMode) {
        mHighlightMode = highlightMode;
    }

    @Override
    public void highlight() {
        String text = getText().toString();
        Spannable spannable = new SpannableString(text);
        // Both targets are matched against the same plain text, so their matches can overlap and
        // then carry both spans.
        markAll(spannable, text, mTextToHighlight, mHighlightColor);
        markAll(spannable, text, mTextToHighlightExt, mHighlightColorExt);
        setText(spannable);
    }

    private void markAll(Spannable spannable, String text, String target, int color) {
        // A null or empty target is skipped; with length 0 every position would match and start +=
        // length would never advance.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(target)) {
            return;
        }
        int length = target.length();
        int start = 0;
        // Matches do not overlap: after a hit the scan jumps past it, so in "aaaa" the target "aa"
        // is marked at 0 and 2, and in "aaa" only at 0.
        while (start + length <= text.length()) {
            if (text.regionMatches(mCaseInsensitive, start, target, 0, length)) {
                spannable.setSpan(createSpan(color), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start += length;
            } else {
                start++;
            }
        }
    }

    private CharacterStyle createSpan(int color) {
        if (mHighlightMode == HighlightMode.BACKGROUND) {
            return new BackgroundColorSpan(color);
        }
        return new ForegroundColorSpan(color);
    }
}
