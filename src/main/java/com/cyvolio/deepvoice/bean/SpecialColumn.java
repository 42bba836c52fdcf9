/*
 * Describes one column, carrying its owner both as a user id and as a nested UserInfo, its cover
 * image as both an id and a url, and a price and weight. It also holds a nested list of
 * SelectedForm entries.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.util.List;

public class SpecialColumn extends NoObfuscationClassBase {
	public Long id;
	public Long user_id;
	public String title;
	public String description;
	public String cover_img_id;
	public String cover_img_id_url;
	public Integer sub_count;
	public String create_time;
	public String update_time;
	public Float price;
	public UserInfo user_info;
	public List<SelectedForm> selected_form_list;
	public Integer weight;
}
