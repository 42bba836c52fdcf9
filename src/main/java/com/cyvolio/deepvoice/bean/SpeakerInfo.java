/*
 * Describes one speaker by numeric id, name, photo reference and description, with its creation
 * and update times held as plain strings.
 */
package com.cyvolio.deepvoice.bean;

import com.cyvolio.deepvoice.net.NoObfuscationClassBase;

public class SpeakerInfo extends NoObfuscationClassBase {
	public long id;
	public String name;
	public String photo_id;
	public String description;
	public String create_time;
	public String update_time;
}
