/*
 * Row data for the title row: the article title and an optional formatted byline, which may stay
 * null.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PlayerTitleItemData extends NoObfuscationClassBase implements Serializable, PlayerUIItemData {
    public String title;

    public String authroName;
}
