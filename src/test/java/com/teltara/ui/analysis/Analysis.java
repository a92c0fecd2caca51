package com.teltara.ui.analysis;

import static com.teltara.ui.OsgiTestSupport.ui;

import com.teltara.ui.DictionManager;
import com.teltara.ui.engine.DictionEngine;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.util.OutputFileParser;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.output.models.SegmentNode;
import com.teltara.ui.views.output.models.Variable;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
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
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Test fixture for the analysis path: a project laid out as createSampleProject lays out
 * "Sample", input files in the .dfxml form, a run of the engine, the output read back, and the
 * driving of dialogs from a timer.
 */
final class Analysis {

	private Analysis() {
	}

	/** A project with the nature, the three folders with their roles and settings.xml. */
	static DictionProject project(String name) throws Exception {
		IProject p = ProjectUtil.createProject(name, "com.teltara.ui.dictionnature");
		ProjectUtil.createFolder(p, "Dictionaries", "dictionary.folder");
		ProjectUtil.createFolder(p, "Input", "input.folder");
		ProjectUtil.createFolder(p, "Output", "output.folder");
		DictionManager.createSettingsFile(p);
		DictionProject dp = new DictionProject(p);
		DictionManager.addDictionProject(p, dp);
		return dp;
	}

	static void delete(DictionProject dp) throws Exception {
		DictionManager.removeDictionProject(dp.getIProject());
		dp.getIProject().delete(true, true, null);
	}

	/** Writes Input/name.dfxml with the id, a title, two positional fields and the content. */
	static IFile input(DictionProject dp, String name, int id, String content) throws Exception {
		IFile f = dp.getInputFolder().getFile(name + ".dfxml");
		Files.writeString(f.getLocation().toFile().toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<inputfile><header><originalfile>/tmp/" + name + "</originalfile><id>" + id + "</id><title>T " + name
				+ "</title><posfield>f1</posfield><posfield>f2</posfield></header>\n<content>" + content
				+ "</content></inputfile>", StandardCharsets.UTF_8);
		f.refreshLocal(IResource.DEPTH_ZERO, null);
		return f;
	}

	/** The word n times, separated by blanks, with a blank at the end. */
	static String words(String word, int n) {
		return String.join(" ", Collections.nCopies(n, word)) + " ";
	}

	/**
	 * Runs the analysis as AnalyzeAction's runnable does, into Output/4-out.xml, with no shell, so
	 * no insistence preview opens.
	 */
	static File run(DictionProject dp, String report, IFile... files) throws Exception {
		File out = new File(dp.getOutputFolder().getLocation().toFile(), "4-out.xml");
		DictionEngine.analyze(Arrays.asList(files), new OutputFile(dp.getOutputFolder(), out), report,
				new NullProgressMonitor(), null);
		return out;
	}

	/** The segments of the report, read with OutputFileParser on the UI thread as the views do. */
	static List<SegmentNode> segments(File out, String report) throws Exception {
		return ui(() -> {
			OutputFileParser parser = new OutputFileParser(out);
			parser.scan();
			return parser.getReport(report).getSegmentNodes();
		});
	}

	/** The value of the first user dictionary column of the segment. */
	static String udict(SegmentNode s) {
		return s.getUserDictionaryVariable(0).getValue();
	}

	static String general(SegmentNode s, String name) {
		for (Variable v : s.getGeneralVariables()) {
			if (v.getName().equals(name)) {
				return v.getValue();
			}
		}
		return null;
	}

	/** Runs the code on the UI thread and waits for it. */
	static void exec(Runnable code) throws Exception {
		ui(() -> {
			code.run();
			return null;
		});
	}

	/** A selection provider with a fixed selection, as the explorer hands to its actions. */
	static ISelectionProvider selection(Object... elements) {
		return new ISelectionProvider() {
			public ISelection getSelection() {
				return new StructuredSelection(elements);
			}

			public void setSelection(ISelection s) {
			}

			public void addSelectionChangedListener(ISelectionChangedListener l) {
			}

			public void removeSelectionChangedListener(ISelectionChangedListener l) {
			}
		};
	}

	/** Once a window of the type opens, drives it on the UI thread (polled from a timer). */
	static <T extends Window> void whenOpen(Class<T> type, Consumer<T> drive) {
		Display d = Display.getDefault();
		d.asyncExec(new Runnable() {
			public void run() {
				for (Shell s : d.getShells()) {
					if (type.isInstance(s.getData()) && s.isVisible()) {
						drive.accept(type.cast(s.getData()));
						return;
					}
				}
				d.timerExec(100, this);
			}
		});
	}

	static <W extends Widget> List<W> find(Control root, Class<W> type) {
		List<W> result = new ArrayList<W>();
		if (type.isInstance(root)) {
			result.add(type.cast(root));
		}
		if (root instanceof Composite) {
			for (Control c : ((Composite) root).getChildren()) {
				result.addAll(find(c, type));
			}
		}
		if (root instanceof ExpandBar) {
			for (ExpandItem i : ((ExpandBar) root).getItems()) {
				result.addAll(find(i.getControl(), type));
			}
		}
		return result;
	}

	/** Presses the button with this text as a click would. */
	static void click(Window w, String text) {
		for (Button b : find(w.getShell(), Button.class)) {
			if (b.getText().replace("&", "").equals(text)) {
				if ((b.getStyle() & SWT.RADIO) != 0) {
					for (Control c : b.getParent().getChildren()) {
						if (c instanceof Button && c != b) {
							((Button) c).setSelection(false);
						}
					}
				}
				b.setSelection(true);
				b.notifyListeners(SWT.Selection, null);
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}
}
