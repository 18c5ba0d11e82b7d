/*
 * Table of smiley codes as public string constants, plus a list of them for membership tests.
 * ExpressionAdapter reads the constants by field name through reflection. Renaming a field or
 * making it non-public breaks that lookup, and the cell then shows the raw name. getSmiledText
 * returns the text as a Spannable with no spans added.
 */
package com.torvaria.app.go.easemob.go.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

import java.util.Arrays;
import java.util.List;

/**
 * Smiley codes. Each field is named after the expression it stands for ("ee_1"..), which the
 * expression grids look up by name. The app ships no smiley images, so smileys stay as their codes.
 */
public class SmileUtils {
	/**
	 * Field names are what the grid items hold; the values are what the cells show and what
	 * containsKey checks.
	 */
	public static final String ee_1 = "[):]";
	public static final String ee_2 = "[:D]";
	public static final String ee_3 = "[;)]";
	public static final String ee_4 = "[:-o]";
	public static final String ee_5 = "[:p]";
	public static final String ee_6 = "[(H)]";
	public static final String ee_7 = "[:@]";
	public static final String ee_8 = "[:s]";
	public static final String ee_9 = "[:$]";
	public static final String ee_10 = "[:(]";
	public static final String ee_11 = "[:'(]";
	public static final String ee_12 = "[:|]";
	public static final String ee_13 = "[(a)]";
	public static final String ee_14 = "[8o|]";
	public static final String ee_15 = "[8-|]";
	public static final String ee_16 = "[+o(]";
	public static final String ee_17 = "[<o)]";
	public static final String ee_18 = "[|-)]";
	public static final String ee_19 = "[*-)]";
	public static final String ee_20 = "[:-#]";
	public static final String ee_21 = "[:-*]";
	public static final String ee_22 = "[^o)]";
	public static final String ee_23 = "[8-)]";
	public static final String ee_24 = "[(|)]";
	public static final String ee_25 = "[(u)]";
	public static final String ee_26 = "[(S)]";
	public static final String ee_27 = "[(*)]";
	public static final String ee_28 = "[(#)]";
	public static final String ee_29 = "[(R)]";
	public static final String ee_30 = "[({)]";
	public static final String ee_31 = "[(})]";
	public static final String ee_32 = "[(k)]";
	public static final String ee_33 = "[(F)]";
	public static final String ee_34 = "[(W)]";
	public static final String ee_35 = "[(D)]";

	/**
	 * Must list every constant for containsKey to match it. A constant left out here would still
	 * resolve in ExpressionAdapter, but containsKey would report false.
	 */
	private static final List<String> emoticons = Arrays.asList(
			ee_1, ee_2, ee_3, ee_4, ee_5, ee_6, ee_7, ee_8, ee_9, ee_10, ee_11, ee_12, ee_13,
			ee_14, ee_15, ee_16, ee_17, ee_18, ee_19, ee_20, ee_21, ee_22, ee_23, ee_24, ee_25,
			ee_26, ee_27, ee_28, ee_29, ee_30, ee_31, ee_32, ee_33, ee_34, ee_35);

	public static Spannable getSmiledText(Context context, CharSequence text) {
		// No spans are added, so callers get the same characters back; e.g. "[:D]" stays as typed.
		return new SpannableString(text);
	}

	public static boolean containsKey(String key) {
		// An exact, case-sensitive match against the list: "[:D]" is true, "[:d]" is false.
		return emoticons.contains(key);
	}
}
