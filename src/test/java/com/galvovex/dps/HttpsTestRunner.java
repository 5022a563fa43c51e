package com.galvovex.dps;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.Supplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner for tests whose jobs post to https:// hosts with Apache HttpClient.
 * android-all holds ~22 legacy org.apache.http classes (among them conn.ssl.SSLSocketFactory, which
 * is not the SchemeSocketFactory DefaultHttpClient's https scheme expects), and both the sandbox and
 * the test class path (android-all first) prefer those. Here the sandbox leaves org.apache.http to
 * its parent, and its parent (the context class loader when the sandbox is made) takes that package
 * from the served httpclient, httpcore and httpmime jars first.
 */
public class HttpsTestRunner extends RobolectricTestRunner {

	private static final ClassLoader HTTP_FIRST = new HttpFirst(HttpsTestRunner.class.getClassLoader());

	public HttpsTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}

	@Override
	protected AndroidSandbox getSandbox(FrameworkMethod method) {
		return httpFirst(() -> super.getSandbox(method));
	}

	@Override
	protected AndroidSandbox getSandboxForSandboxMapping(FrameworkMethod method) {
		return httpFirst(() -> super.getSandboxForSandboxMapping(method));
	}

	/** Makes the sandbox with HTTP_FIRST as the context class loader, which becomes its parent. */
	private static AndroidSandbox httpFirst(Supplier<AndroidSandbox> make) {
		Thread t = Thread.currentThread();
		ClassLoader before = t.getContextClassLoader();
		t.setContextClassLoader(HTTP_FIRST);
		try {
			return make.get();
		} finally {
			t.setContextClassLoader(before);
		}
	}

	/** Loads org.apache.http from the served jars where they have it, everything else as its parent. */
	private static final class HttpFirst extends ClassLoader {

		private final URLClassLoader jars;

		HttpFirst(ClassLoader parent) {
			super(parent);
			jars = new URLClassLoader(new URL[]{jarOf(org.apache.http.impl.client.DefaultHttpClient.class),
					jarOf(org.apache.http.HttpHost.class), jarOf(org.apache.http.entity.mime.MultipartEntity.class)}, null);
		}

		private static URL jarOf(Class<?> c) {
			return c.getProtectionDomain().getCodeSource().getLocation();
		}

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			synchronized (getClassLoadingLock(name)) {
				Class<?> c = findLoadedClass(name);
				if (c == null && name.startsWith("org.apache.http.")) {
					try (InputStream in = jars.getResourceAsStream(name.replace('.', '/') + ".class")) {
						if (in != null) {
							byte[] b = in.readAllBytes();
							c = defineClass(name, b, 0, b.length);
						}
					} catch (IOException e) {
						throw new ClassNotFoundException(name, e);
					}
				}
				return c != null ? c : super.loadClass(name, resolve);
			}
		}
	}
}
