/*
 * Groups four lists: mixed SpecialOrSelectedColumn objects, two SelectedForm lists and
 * SpecialColumn items.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.util.List;

public class HomeForm extends NoObfuscationClassBase {
    public List<SpecialOrSelectedColumn> object_list;
    public List<SelectedForm> news_list;
    public List<SelectedForm> books_list;
    public List<SpecialColumn> special_column_list;
}
