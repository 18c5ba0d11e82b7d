// Stand-in for the Easemob chat SDK's HanziToPinyin: turns a name into tokens for sorting contacts by letter.
// The stand-in holds no pinyin table: every character is its own target.
package com.easemob.util;

import java.util.ArrayList;

public class HanziToPinyin {

	private static HanziToPinyin instance = new HanziToPinyin();

	public static class Token {
		public String target;

		Token(String target) {
			this.target = target;
		}
	}

	public static HanziToPinyin getInstance() {
		return instance;
	}

	/**
	 * One token per character of the input.
	 */
	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length(); i++) {
			tokens.add(new Token(String.valueOf(input.charAt(i))));
		}
		return tokens;
	}
}
