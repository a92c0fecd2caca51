package com.teltara.ui.reports;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltara.ui.DictionManager;
import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.util.OutputScanner;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;

/**
 * A project "5-<tag>" with two input files and one output file of a segmented analysis, written
 * here by the grammar the analysis writes: run R1, author Ann (ID 1), eight fields, every built-in
 * variable, eleven user dictionaries U1..U11 and an insistence count per segment. Segments: a.txt
 * parts 1 and 2 by Ann (R1:1, R1:2), b.txt part 1 with no author (R1:3). In segment n the fields are
 * "k" + n and "y,n" (a comma, so CSV quotes it), NWordTokens is 100 n, U<i> is i + n / 4, every
 * other variable 2.5, Char<i> is i and the insistence word "road" counts n.
 */
final class ReportFixture {

	static final String[] CATEGORIES = { "general", "dictionary", "calculated", "master", "final" };

	final IProject project;
	final File output;

	private ReportFixture(IProject project, File output) {
		this.project = project;
		this.output = output;
	}

	static ReportFixture create(String tag) throws Exception {
		OsgiTestSupport.startWorkbench();
		return OsgiTestSupport.ui(() -> {
			DictionManager.getInstance().loadResources();
			IProject p = ProjectUtil.createProject("5-" + tag, "com.teltara.ui.dictionnature");
			ProjectUtil.createFolder(p, "Project Dictionaries", "dictionary.folder");
			File in = ProjectUtil.createFolder(p, "Input", "input.folder").getLocation().toFile();
			File out = new File(ProjectUtil.createFolder(p, "Output", "output.folder").getLocation().toFile(), "out.xml");
			StringBuilder names = new StringBuilder();
			for (int i = 1; i <= 8; i++) {
				names.append("<fieldname id='f" + (i - 1) + "'>Field " + i + "</fieldname>");
			}
			String settings = "<settings><norm>General</norm><longoption>SEGMENT</longoption><shortoption>EXTRAPOLATE</shortoption>"
					+ "<usestakeholders>true</usestakeholders><descriptives><descriptive>InsistenceCount</descriptive></descriptives>"
					+ "<fieldnames>" + names + "</fieldnames><stakeholders><stakeholder ID=\"1\" color=\"#ff0000\">Ann</stakeholder>"
					+ "</stakeholders><characters>!?;:%</characters></settings>";
			write(new File(p.getLocation().toFile(), "settings.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + settings);
			for (int id = 1; id <= 2; id++) {
				String name = id == 1 ? "a.txt" : "b.txt";
				write(new File(in, name + ".dfxml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><inputfile><header><originalfile>/src/"
						+ name + "</originalfile><id>" + id + "</id><title>" + name + "</title></header><content><include>words "
						+ id + "</include></content></inputfile>");
			}
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report>\n<run name=\"R1\" date=\"2026-01-02T03:04:05\">")
					.append(settings.replace("</descriptives>", "</descriptives><dictionaries><dictionary>U1</dictionary></dictionaries>"));
			for (int n = 1; n <= 3; n++) {
				xml.append("\n<segment foldername=\"" + in + "\" filename=\"" + (n < 3 ? "a" : "b") + ".txt.dfxml\" fileid=\""
						+ (n < 3 ? 1 : 2) + "\" segmentname=\"Segment " + (n < 3 ? n : 1) + " : x\""
						+ (n < 3 ? " stakeholder=\"1\"" : "") + " originalfile=\"/src/" + (n < 3 ? "a" : "b") + ".txt\" segmentID=\"R1:" + n + "\">");
				for (int f = 0; f < 8; f++) {
					xml.append("<field id='f" + f + "'>" + (f == 0 ? "k" + n : f == 1 ? "y," + n : "0") + "</field>");
				}
				xml.append("<variables>");
				for (String category : CATEGORIES) {
					for (com.teltara.ui.views.output.models.Variable v : DictionManager.getInstance().getVariablesByCategory(category)) {
						String value = v.getName().equals("NWordTokens") ? 100 * n + ".000" : "2.500";
						xml.append("<" + v.getName() + ">" + value + "</" + v.getName() + ">");
					}
				}
				for (int i = 1; i <= 11; i++) {
					xml.append("<UDICT_U" + i + ">" + (i + n / 4f) + "</UDICT_U" + i + ">");
				}
				for (int i = 1; i <= 5; i++) {
					xml.append("<Char" + i + ">" + i + ".000</Char" + i + ">");
				}
				xml.append("</variables><descriptives><InsistenceCount><count key=\"road\" val=\"" + n + "\" rel=\"0.0" + n
						+ "\" /></InsistenceCount></descriptives></segment>");
			}
			write(out, xml.append("\n</run>\n</report>\n").toString());
			p.refreshLocal(IResource.DEPTH_INFINITE, null);
			DictionManager.addDictionProject(p, new DictionProject(p));
			return new ReportFixture(p, out);
		});
	}

	/** The report nodes the explorer shows under the output file. */
	List<ReportNode> reports() {
		return new OutputScanner(DictionManager.getDictionProject(project), output).getReportNodes();
	}

	SegmentNode segment(int n) {
		return (SegmentNode) reports().get(0).getSegmentNodes().get(n - 1);
	}

	void delete() throws Exception {
		OsgiTestSupport.ui(() -> {
			DictionManager.removeDictionProject(project);
			project.delete(true, true, null);
			return null;
		});
	}

	static void write(File f, String s) throws Exception {
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** The rows of a CSV file as the test splits them: quoted cells may hold the separator. */
	static List<List<String>> csv(File f, char sep) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (String line : read(f).split("\r?\n")) {
			List<String> row = new ArrayList<String>();
			StringBuilder cell = new StringBuilder();
			boolean quoted = false;
			for (char c : line.toCharArray()) {
				if (c == '"') {
					quoted = !quoted;
				}
				else if (c == sep && !quoted) {
					row.add(cell.toString());
					cell.setLength(0);
				}
				else {
					cell.append(c);
				}
			}
			row.add(cell.toString());
			rows.add(row);
		}
		return rows;
	}

	static ISelectionProvider selection(Object element) {
		return new ISelectionProvider() {
			public void addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener l) {
			}

			public org.eclipse.jface.viewers.ISelection getSelection() {
				return new StructuredSelection(element);
			}

			public void removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener l) {
			}

			public void setSelection(org.eclipse.jface.viewers.ISelection s) {
			}
		};
	}

	/** The view's tool bar action with that text. */
	static IAction action(IViewPart view, String text) {
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && text.equals(((ActionContributionItem) item).getAction().getText())) {
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no tool bar action " + text);
	}

	/**
	 * Runs the code on the UI thread; a dialog of the type it opens is handed, once open, to the
	 * driver, which must close it.
	 */
	static <T extends Window> void withDialog(Class<T> type, Consumer<T> driver, Runnable code) throws Exception {
		Throwable[] failure = new Throwable[1];
		OsgiTestSupport.ui(() -> {
			Display d = Display.getCurrent();
			Runnable poll = new Runnable() {
				public void run() {
					for (Shell s : d.getShells()) {
						if (type.isInstance(s.getData()) && s.isVisible()) {
							try {
								driver.accept(type.cast(s.getData()));
								if (!s.isDisposed()) {
									throw new AssertionError("the dialog stayed open");
								}
							}
							catch (Throwable e) {
								failure[0] = e;
								s.close();
							}
							return;
						}
					}
					d.timerExec(100, this);
				}
			};
			d.timerExec(100, poll);
			code.run();
			d.timerExec(-1, poll);
			return null;
		});
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/** Every control of that type under the composite, in creation order. */
	static <T extends Control> List<T> find(Composite c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		for (Control child : c.getChildren()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Composite) {
				result.addAll(find((Composite) child, type));
			}
		}
		return result;
	}

	static Button button(Composite c, String text) {
		return find(c, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	/** Selects the item with that text in the combo that holds it, and tells its listeners. */
	static void choose(Composite c, String item) {
		Combo combo = find(c, Combo.class).stream().filter(x -> x.indexOf(item) >= 0).findFirst()
				.orElseThrow(() -> new AssertionError(item + " is not in " + find(c, Combo.class).stream().map(x -> List.of(x.getItems())).toList()));
		combo.select(combo.indexOf(item));
		combo.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	/** Clicks a radio button as a user would: it alone becomes selected and its listeners run. */
	static void click(Button b) {
		for (Button other : find(b.getParent(), Button.class)) {
			other.setSelection(false);
		}
		b.setSelection(true);
		b.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}

	/** The newest file in the temporary folder whose name starts so, written after the time. */
	static File newestTemp(String prefix, long after) {
		File newest = null;
		for (File f : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
			if (f.getName().startsWith(prefix) && f.lastModified() >= after && (newest == null || f.lastModified() > newest.lastModified())) {
				newest = f;
			}
		}
		return newest;
	}
}
