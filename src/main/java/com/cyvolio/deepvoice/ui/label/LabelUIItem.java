/*
 * Pairs a label with whether the user has added it, for LabelAdapter.
 */
package com.cyvolio.deepvoice.ui.label;

import com.cyvolio.deepvoice.bean.LabelInfo;
import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class LabelUIItem extends NoObfuscationClassBase {
    public LabelInfo labelInfo;
    public boolean isUserLabel;
}
