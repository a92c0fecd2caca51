package com.teltara.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Assumptions;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.wiring.BundleRevision;
import org.osgi.framework.wiring.BundleWire;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Runs Equinox in this JVM, once, with the test class path and target/classes as bundles in one
 * class space; optionally the program's workbench on a thread of its own. All areas, and
 * user.home, lie under target/osgi, wiped at the first start. Also the FrameworkUtilHelper
 * (META-INF/services) that maps a class's jar or folder to the bundle installed from it.
 */
public final class OsgiTestSupport implements FrameworkUtilHelper {

	private static final Map<File, Bundle> BUNDLES = new HashMap<File, Bundle>();
	private static final CountDownLatch OPENED = new CountDownLatch(1);
	private static BundleContext context;
	private static Thread workbench;

	/** Starts the framework and every bundle, dependencies first; returns the system context. */
	public static synchronized BundleContext start() throws Exception {
		if (context != null) {
			return context;
		}
		File root = new File("target/osgi").getAbsoluteFile();
		if (root.exists()) {
			try (var files = Files.walk(root.toPath())) {
				files.sorted(Comparator.reverseOrder()).map(f -> f.toFile()).forEach(File::delete);
			}
		}
		Map<String, String> p = new HashMap<String, String>();
		for (String area : new String[] { "instance", "configuration", "install", "user" }) {
			new File(root, area).mkdirs();
			p.put("osgi." + area + ".area", new File(root, area).toURI().toString());
		}
		p.put("org.osgi.framework.bootdelegation", "*");
		p.put("osgi.parentClassloader", "app");
		p.put("osgi.noShutdown", "true");
		p.put("eclipse.ignoreApp", "true");
		p.put("eclipse.product", "com.teltara.ui.product");
		p.put("eclipse.application.launchDefault", "false");
		// the bundles start eagerly here: no default HTTP server, only the help system's own
		p.put("org.eclipse.equinox.http.jetty.autostart", "false");
		System.setProperty("user.home", new File(root, "home").getPath());
		new File(root, "swt").mkdirs();
		System.setProperty("swt.library.path", new File(root, "swt").getPath());
		EclipseStarter.setInitialProperties(p);
		BundleContext ctx = EclipseStarter.startup(new String[0], null);
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(entry).getAbsoluteFile();
			String name = symbolicName(f);
			if (name == null || name.equals("org.eclipse.osgi")) {
				continue;
			}
			BUNDLES.put(f, ctx.installBundle("reference:" + f.toURI()));
		}
		ctx.getBundle().adapt(FrameworkWiring.class).resolveBundles(null);
		Set<Bundle> started = new HashSet<Bundle>();
		// SCR first, as in the launch: services such as the content type manager are its components
		BUNDLES.values().stream().sorted(Comparator.comparing(b -> !"org.apache.felix.scr".equals(b.getSymbolicName())))
				.forEach(b -> startWithDependencies(b, started));
		ctx.registerService(IApplicationContext.class, (IApplicationContext) Proxy.newProxyInstance(
				OsgiTestSupport.class.getClassLoader(), new Class<?>[] { IApplicationContext.class },
				(proxy, m, a) -> switch (m.getName()) {
					case "getArguments" -> Map.of(IApplicationContext.APPLICATION_ARGS, new String[0]);
					case "hashCode" -> 0;
					case "equals" -> proxy == a[0];
					default -> null;
				}), null);
		context = ctx;
		return ctx;
	}

	private static String symbolicName(File f) throws Exception {
		Manifest m;
		if (f.isDirectory()) {
			File mf = new File(f, "META-INF/MANIFEST.MF");
			if (!mf.exists()) {
				return null;
			}
			try (InputStream in = new FileInputStream(mf)) {
				m = new Manifest(in);
			}
		}
		else {
			try (JarFile jar = new JarFile(f)) {
				m = jar.getManifest();
			}
		}
		String name = m == null ? null : m.getMainAttributes().getValue("Bundle-SymbolicName");
		return name == null ? null : name.split(";")[0].trim();
	}

	private static void startWithDependencies(Bundle b, Set<Bundle> started) {
		BundleWiring wiring = b.adapt(BundleWiring.class);
		if (!started.add(b) || wiring == null
				|| (wiring.getRevision().getTypes() & BundleRevision.TYPE_FRAGMENT) != 0) {
			return;
		}
		for (BundleWire wire : wiring.getRequiredWires(null)) {
			startWithDependencies(wire.getProvider().getBundle(), started);
		}
		try {
			b.start();
		}
		catch (Exception e) {
			System.err.println("Cannot start " + b + ": " + e);
		}
	}

	/** Starts the framework and the program's workbench; skips the test when there is no display. */
	public static synchronized void startWorkbench() throws Exception {
		Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no DISPLAY");
		start();
		if (workbench == null) {
			workbench = new Thread(() -> {
				try {
					PlatformUI.createAndRunWorkbench(PlatformUI.createDisplay(), new ApplicationWorkbenchAdvisor() {
						@Override
						public void postStartup() {
							super.postStartup();
							OPENED.countDown();
						}
					});
				}
				finally {
					OPENED.countDown();
				}
			}, "workbench");
			workbench.setDaemon(true);
			workbench.start();
		}
		if (!OPENED.await(2, TimeUnit.MINUTES) || !workbench.isAlive()) {
			throw new IllegalStateException("The workbench opened no window");
		}
	}

	/** Runs the code on the UI thread and returns its result; what it throws is thrown here. */
	@SuppressWarnings("unchecked")
	public static <T> T ui(Callable<T> code) throws Exception {
		Object[] result = new Object[2];
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				result[0] = code.call();
			}
			catch (Throwable e) {
				result[1] = e;
			}
		});
		if (result[1] instanceof Error) {
			throw (Error) result[1];
		}
		if (result[1] != null) {
			throw (Exception) result[1];
		}
		return (T) result[0];
	}

	@Override
	public Optional<Bundle> getBundle(Class<?> c) {
		try {
			return Optional.ofNullable(BUNDLES.get(
					new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsoluteFile()));
		}
		catch (Exception e) {
			return Optional.empty();
		}
	}
}
