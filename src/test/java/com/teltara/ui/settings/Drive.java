package com.teltara.ui.settings;

import static com.teltara.ui.OsgiTestSupport.ui;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.teltara.ui.DictionManager;
import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.util.ProjectUtil;

/** Test support for issue 6: a project made by the program's code, and dialogs driven on the UI thread. */
final class Drive {

	static Throwable failure;

	/** A project like the sample project: Dictionaries, Input, Output, settings.xml from the global settings. */
	static IProject project(String name) throws Exception {
		OsgiTestSupport.startWorkbench();
		return ui(() -> {
			IProject p = ProjectUtil.createProject("i6-" + name, "com.teltara.ui.dictionnature");
			ProjectUtil.createFolder(p, "Dictionaries", "dictionary.folder");
			ProjectUtil.createFolder(p, "Input", "input.folder");
			ProjectUtil.createFolder(p, "Output", "output.folder");
			DictionManager.createSettingsFile(p);
			DictionManager.addDictionProject(p, new DictionProject(p));
			p.refreshLocal(IResource.DEPTH_INFINITE, null);
			return p;
		});
	}

	static void delete(IProject p) throws Exception {
		ui(() -> {
			DictionManager.removeDictionProject(p);
			p.delete(true, true, null);
			return null;
		});
	}

	/** An input file in the C4 layout; content is XML text. */
	static File dfxml(IProject p, String name, String title, String content) throws Exception {
		File f = new File(p.getFolder("Input").getLocation().toFile(), name);
		Files.writeString(f.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<inputfile><header>"
				+ "<originalfile>/tmp/" + name + "</originalfile><id>1</id><title>" + title + "</title>"
				+ "</header><content>" + content + "</content></inputfile>");
		ui(() -> {
			p.refreshLocal(IResource.DEPTH_INFINITE, null);
			return null;
		});
		return f;
	}

	static ISelectionProvider selection(Object o) {
		return new ISelectionProvider() {
			public ISelection getSelection() {
				return new StructuredSelection(o);
			}
			public void setSelection(ISelection s) {}
			public void addSelectionChangedListener(ISelectionChangedListener l) {}
			public void removeSelectionChangedListener(ISelectionChangedListener l) {}
		};
	}

	/**
	 * On the UI thread: once a visible shell of a window of the type opens, runs the body on it.
	 * A failure is kept in {@link #failure} and closes that window, so no dialog stays open.
	 */
	static void when(Class<?> type, Consumer<Shell> body) {
		Display d = Display.getCurrent();
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for (Shell s : d.getShells()) {
				if (!s.isDisposed() && s.isVisible() && type.isInstance(s.getData())) {
					try {
						body.accept(s);
					}
					catch (Throwable t) {
						failure = t;
						if (!s.isDisposed()) {
							((Window) s.getData()).close();
						}
					}
					return;
				}
			}
			d.timerExec(50, poll[0]);
		};
		d.timerExec(50, poll[0]);
	}

	/** Rethrows what a driver caught. */
	static void check() throws Exception {
		Throwable t = failure;
		failure = null;
		if (t instanceof Exception) {
			throw (Exception) t;
		}
		if (t != null) {
			throw (Error) t;
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Control> List<T> all(Control root, Class<T> type, Predicate<T> p) {
		List<T> result = new ArrayList<T>();
		if (type.isInstance(root) && p.test((T) root)) {
			result.add((T) root);
		}
		if (root instanceof Composite) {
			for (Control c : ((Composite) root).getChildren()) {
				result.addAll(all(c, type, p));
			}
		}
		return result;
	}

	static <T extends Control> T find(Control root, Class<T> type, Predicate<T> p) {
		List<T> l = all(root, type, p);
		if (l.isEmpty()) {
			throw new AssertionError("no " + type.getSimpleName() + " in " + root);
		}
		return l.get(0);
	}

	static Button button(Control root, String textStart) {
		return find(root, Button.class, b -> b.getText().startsWith(textStart));
	}

	/** Clicks a button: a check or radio button is turned on (radios in its group off), as a click does. */
	static void click(Control root, String textStart) {
		Button b = button(root, textStart);
		if ((b.getStyle() & SWT.RADIO) != 0) {
			for (Control c : b.getParent().getChildren()) {
				if (c != b && c instanceof Button && (c.getStyle() & SWT.RADIO) != 0 && ((Button) c).getSelection()) {
					((Button) c).setSelection(false);
					c.notifyListeners(SWT.Selection, new Event());
				}
			}
			b.setSelection(true);
		}
		else if ((b.getStyle() & SWT.CHECK) != 0) {
			b.setSelection(!b.getSelection());
		}
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Types into the first text field of the shell that passes the test. */
	static void type(Control root, Predicate<Text> p, String s) {
		find(root, Text.class, p).setText(s);
	}
}
