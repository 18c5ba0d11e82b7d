/*
 * Extends Robolectric's runner so all test classes in the JVM share one GoServer, whose base URL
 * is published in the go.server system property.
 */
package com.torvaria.app.go;

import goserver.GoServer;

import java.io.IOException;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the replacement server: started once on a free loopback port unless go.server
 * already names one, and shared with the tests (goserver is loaded outside the sandbox).
 */
public class GoTestRunner extends RobolectricTestRunner {
	private static GoServer server;

	public GoTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Locked on the class so runners built at the same time start only one server; the
		// property set afterwards is what tells later runners to skip starting. Port 0 lets the
		// system pick a free port.
		synchronized (GoTestRunner.class) {
			if (System.getProperty("go.server") == null) {
				try {
					server = GoServer.start(0);
				} catch (IOException e) {
					throw new InitializationError(e);
				}
				System.setProperty("go.server", server.getBaseUrl());
			}
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// goserver classes are left to the ordinary class loader instead of Robolectric's
		// per-sandbox one, so every test sees the single server and its static state.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("goserver").build();
	}
}
