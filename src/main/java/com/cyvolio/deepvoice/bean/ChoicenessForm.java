/*
 * Groups three lists, two of SelectedForm items and one of SpecialColumn items; any may be null.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.util.List;

public class ChoicenessForm extends NoObfuscationClassBase {
    public List<SelectedForm> excerpt_list;
    public List<SelectedForm> news_list;
    public List<SpecialColumn> column_list;
}
