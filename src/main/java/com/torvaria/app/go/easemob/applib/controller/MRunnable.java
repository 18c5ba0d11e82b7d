/*
 * Callback type whose run method receives a single typed value.
 */
package com.torvaria.app.go.easemob.applib.controller;

public abstract class MRunnable<T> {
	public abstract void run(T obj);
}
