package com.cyvolio.deepvoice.emphasis;

/**
 * 重点内容高亮
 */
public interface Emphasis {
    /**
     * 设置被高亮显示的内容
     * @param text 被高亮显示的内容
     */
    void setTextToHighlight(String text);

    /**
     * 设置被高亮显示的内容
     * @param textExt 被高亮显示的内容
     */
    void setTextToHighlightExt(String textExt);

    /**
     * 设置内容高亮显示的颜色
     * @param color 内容高亮显示的颜色
     */
    void setTextHighlightColor(int color);

    /**
     * 设置内容高亮显示的颜色
     * @param colorExt 内容高亮显示的颜色
     */
    void setTextHighlightColor(String colorExt);

    /**
     * 设置内容高亮显示的颜色
     * @param colorExt 内容高亮显示的颜色
     */
    void setTextHighlightColorExt(String colorExt);

    /**
     * 设置大小写是否敏感
     * @param caseInsensitive 大小写是否敏感
     */
    void setCaseInsensitive(boolean caseInsensitive);

    /**
     * 设置高亮显示的模式
     * @param highlightMode 高亮显示的模式
     */
    void setHighlightMode(HighlightMode highlightMode);

    /**
     * 高亮显示指定内容
     */
    void highlight();
}
