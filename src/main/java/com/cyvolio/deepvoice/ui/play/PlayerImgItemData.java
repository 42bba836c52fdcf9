/*
 * Serializable player UI item that carries a single image url string.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PlayerImgItemData extends NoObfuscationClassBase implements Serializable, PlayerUIItemData{
    public String url;
}
