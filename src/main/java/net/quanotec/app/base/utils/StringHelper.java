/*
 * Turns a string into the upper-case first letters of each character's pinyin. It does this by
 * looking up each Chinese character's GB2312 code in a sorted table of range starts.
 */
package net.quanotec.app.base.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字符串工具
 */
public class StringHelper {

	/** GB2312一级汉字按拼音排序，各首字母的起始区位码 */
	private static final int[] CODES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
			0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/**
	 * 每个字的拼音首字母(大写)，如"北京"得"BJ"；非汉字转大写保留
	 */
	public static String getPinYinHeadChar(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(getHeadChar(str.charAt(i)));
		}
		return sb.toString();
	}

	private static char getHeadChar(char c) {
		if (c < 0x80) {
			return Character.toUpperCase(c);
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				// Joins the two GB2312 bytes into one unsigned code. Characters that do not encode
				// to two bytes, or that fall outside every range, are returned unchanged.
				int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
				for (int i = 0; i < LETTERS.length(); i++) {
					// Range i runs from CODES[i] up to but not including CODES[i + 1], so CODES
					// needs one more entry than LETTERS. A code equal to CODES[2] gives 'C'.
					if (code >= CODES[i] && code < CODES[i + 1]) {
						return LETTERS.charAt(i);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return c;
	}
}
