/*
 * Holds a single label text as a public field.
 */
package com.cyvolio.deepvoice.ui.label;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class LabelItem extends NoObfuscationClassBase {

    public String labelTxt;
}
