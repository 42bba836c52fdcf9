package com.cyvolio.deepvoice.emphasis;

/**
 * 内容高亮显示的模式
 */
public enum  HighlightMode {
    /**
     * 背景模式
     */
    BACKGROUND,

    /**
     * 文字模式
     */
    TEXT
}
