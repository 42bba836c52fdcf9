/*
 * Describes one user account with a numeric id, contact fields, a nick name, a balance held as a
 * double, sex as a nullable Integer, a state and an avatar url. Its times are kept as strings.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

import java.io.Serializable;

public class UserInfo extends NoObfuscationClassBase implements Serializable {
	public long id;
	public String mobile;
	public String password;
	public String email;
	public String nick_name;
	public double balance;
	public Integer sex;
	public String create_time;
	public String update_time;
	public String state;
	public String head_img_url;
	public String we_chat_id;
}
