/*
 * Holds one row of the player screen: an int type taken from the PlayerUIItemType constants, plus
 * a PlayerUIItemData payload, with the whole item Serializable.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PlayerUIItem extends NoObfuscationClassBase implements Serializable {

    public static final class PlayerUIItemType {

        public static final int TOP_IMG = 0;
        public static final int TOP_TITLE = 1;
        public static final int TXT_CONTENT = 2;
        public static final int IMG_CONTENT = 3;
        public static final int AUTHOR_INFO = 4;
        public static final int MSG_INFO = 5;
        public static final int LOCK_ITEM = 6;
        public static final int BASE_LINE = 7;
        public static final int ARTICLE_FEATURE = 8;
        public static final int READ_ARTICLE = 9;

    }

    public PlayerUIItemData data;
    /**
     * Meant to carry one of the PlayerUIItemType values, 0 through 9; nothing here checks the
     * range.
     */
    public int type;

}
