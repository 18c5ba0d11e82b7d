// Replacement of the push example's ExampleUtil that the app carried: the one helper it calls.
package com.example.jpushdemo;

public class ExampleUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
