/*
 * Closes any Closeable while swallowing its IOException, and does nothing when given null.
 */
package net.quanotec.utils.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 流操作工具
 */
public class IOUtils {

	/**
	 * 关闭流，忽略异常
	 * 
	 * @param closeable
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
