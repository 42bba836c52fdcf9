/*
 * Serializable data for an author-info item: description, header URL, author name and follow
 * state.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PlayerAuthorInfoItemData extends NoObfuscationClassBase implements Serializable, PlayerUIItemData {
    public String authorDescription;
    public String headerUrl;
    public String authorName;
    public boolean followState;

}
