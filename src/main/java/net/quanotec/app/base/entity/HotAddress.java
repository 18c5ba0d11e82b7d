/*
 * Value holding a display name and its pinyin form, both set once in the constructor and never
 * changed.
 */
package net.quanotec.app.base.entity;

/**
 * 城市（名称与拼音），名称只有一个字母时为索引标题
 */
public class HotAddress {
	private String name;
	private String pinYinName;

	public HotAddress(String name, String pinYinName) {
		this.name = name;
		this.pinYinName = pinYinName;
	}

	public String getName() {
		return name;
	}

	public String getPinYinName() {
		return pinYinName;
	}
}
