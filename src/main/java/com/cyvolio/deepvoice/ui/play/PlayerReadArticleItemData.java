/*
 * Row data for the read-original row, holding the url taken from the article metadata.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PlayerReadArticleItemData extends NoObfuscationClassBase implements Serializable, PlayerUIItemData {
    public String url;
}
