/*
 * Read-only record of one system notice: the sys_type and re_type codes, the re_id and re_name of
 * the related item, sport, content, img, address, time and creation time. It also holds the
 * nickname, avatar and int sex of the user involved. The getters keep the underscore names, such
 * as getSys_type.
 */
package com.torvaria.app.go.entitys;

public class SystemDynamic {
	private int sys_type;
	private int re_type;
	private int re_id;
	private String re_name;
	private String sport;
	private String content;
	private String img;
	private String address;
	/**
	 * time and createtime are separate strings, and neither is parsed in this class.
	 */
	private String time;
	private String createtime;
	private String user_nickName;
	private String user_avatar;
	private int user_sex;

	public int getSys_type() {
		return sys_type;
	}

	public int getRe_type() {
		return re_type;
	}

	public int getRe_id() {
		return re_id;
	}

	public String getRe_name() {
		return re_name;
	}

	public String getSport() {
		return sport;
	}

	public String getContent() {
		return content;
	}

	public String getImg() {
		return img;
	}

	public String getAddress() {
		return address;
	}

	public String getTime() {
		return time;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getUser_nickName() {
		return user_nickName;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public int getUser_sex() {
		return user_sex;
	}
}
