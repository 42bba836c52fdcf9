/*
 * Extends SelectedForm with an owner id, a cover file id, sub_count, a weight and a nested
 * SelectedForm list.
 */
package com.cyvolio.deepvoice.bean;

import java.util.List;

public class SpecialOrSelectedColumn extends SelectedForm {
	public Long user_id;
	public String cover_img_id; // 封面文件id
	public Integer sub_count;
	public List<SelectedForm> selected_form_list;
	public Integer weight;
}
