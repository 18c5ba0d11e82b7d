/*
 * Declares an empty utility class with no fields or methods.
 */
package com.torvaria.app.go.utils;

public class EmoticonsUtil {
	
}
