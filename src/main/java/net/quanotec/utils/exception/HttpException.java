/*
 * A checked exception that declares nothing beyond its serialization id.
 */
package net.quanotec.utils.exception;

/**
 * 网络请求异常
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
}
