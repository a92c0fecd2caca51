package com.teltara.ui.projects;

import com.teltara.ui.DictionManager;
import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;
import com.teltara.ui.wizards.NewProjectWizard;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * Drives the program's dialogs from the UI thread's timer, as a user would, and makes and
 * removes the projects the tests work on.
 */
final class Jobs {

	private static final List<Throwable> ERRORS = new ArrayList<Throwable>();

	/** Drivers whose window has not shown yet; they stop when the code they wait in ends. */
	private static final List<Object> PENDING = new ArrayList<Object>();

	static <T> T ui(Callable<T> code) throws Exception {
		OsgiTestSupport.startWorkbench();
		ERRORS.clear();
		T result = OsgiTestSupport.ui(() -> {
			try {
				return code.call();
			}
			finally {
				for (Object type : PENDING) {
					ERRORS.add(new AssertionError(type + " did not open"));
				}
				PENDING.clear();
			}
		});
		if (!ERRORS.isEmpty()) {
			throw new AssertionError(ERRORS.get(0));
		}
		return result;
	}

	/**
	 * Runs the driver once a window of the type shows; a driver that fails closes the window.
	 */
	static <W extends Window> void onOpen(Class<W> type, Consumer<W> driver) {
		Display display = Display.getCurrent();
		Object token = new Object() {
			public String toString() {
				return type.getSimpleName();
			}
		};
		PENDING.add(token);
		display.timerExec(100, new Runnable() {
			public void run() {
				if (!PENDING.contains(token)) {
					return;
				}
				for (Shell s : display.getShells()) {
					if (!s.isDisposed() && s.isVisible() && type.isInstance(s.getData())) {
						PENDING.remove(token);
						W w = type.cast(s.getData());
						try {
							driver.accept(w);
						}
						catch (Throwable e) {
							ERRORS.add(e);
							w.close();
						}
						return;
					}
				}
				display.timerExec(100, this);
			}
		});
	}

	static <T extends Control> List<T> find(Control c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(c)) {
			result.add(type.cast(c));
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				result.addAll(find(child, type));
			}
		}
		return result;
	}

	static Button button(Window w, String label) {
		for (Button b : find(w.getShell(), Button.class)) {
			if (b.getText().replace("&", "").equals(label)) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Presses a push button or toggles a check box, as a click does. */
	static void click(Button b) {
		if ((b.getStyle() & SWT.CHECK) != 0) {
			b.setSelection(!b.getSelection());
		}
		b.notifyListeners(SWT.Selection, new Event());
	}

	static void click(Window w, String label) {
		click(button(w, label));
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A project as New Project makes it, registered with the program. */
	static IProject project(String name) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		new NewProjectWizard().createProject(p, null, null);
		ProjectUtil.createFolder(p, "Dictionaries", "dictionary.folder");
		ProjectUtil.createFolder(p, "Input", "input.folder");
		ProjectUtil.createFolder(p, "Output", "output.folder");
		DictionManager.createSettingsFile(p);
		DictionManager.addDictionProject(p, new DictionProject(p));
		return p;
	}

	static void delete(IProject... projects) throws Exception {
		for (IProject p : projects) {
			DictionManager.removeDictionProject(p);
			p.delete(true, true, null);
		}
	}

	/** The explorer's viewer, the selection provider of its actions. */
	static CommonViewer explorer() {
		return Explorer.findCommonNavigator().getCommonViewer();
	}

	static Path file(IFolder folder, String name) {
		return folder.getLocation().toFile().toPath().resolve(name);
	}

	static String read(Path p) throws Exception {
		return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
	}
}
