/*
 * Empty marker type, so PlayerUIItem.data can hold any row payload.
 */
package com.cyvolio.deepvoice.ui.play;

public interface PlayerUIItemData {

}
