/*
 * Serializable player UI item that carries a single price value as a double.
 */
package com.cyvolio.deepvoice.ui.play;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class PlayerLockItemData extends NoObfuscationClassBase implements Serializable, PlayerUIItemData {

    public double price;
}
