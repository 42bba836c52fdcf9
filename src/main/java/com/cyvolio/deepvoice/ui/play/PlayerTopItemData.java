/*
 * Row data for the top cover row, holding the cover image URL shown there.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PlayerTopItemData extends NoObfuscationClassBase implements Serializable, PlayerUIItemData {
    public String url;
}
