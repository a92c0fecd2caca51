/*
 * End-to-end tests that start the workbench, build a throwaway project with the Analysis fixture,
 * run the program's actions on the UI thread and then check the widgets, resources and output
 * files those actions leave behind. Because exec waits until the action returns and the action's
 * dialogs are modal, every dialog is driven by a handler registered with whenOpen before exec.
 * Each handler polls from a UI timer and drives the first matching window once. The private
 * helpers search widgets across all open shells and read the explorer's tree content provider.
 * Each test deletes its project in a finally block, so later tests start without it.
 */
package com.teltara.ui.analysis;

import static com.teltara.ui.OsgiTestSupport.ui;
import static com.teltara.ui.analysis.Analysis.click;
import static com.teltara.ui.analysis.Analysis.exec;
import static com.teltara.ui.analysis.Analysis.find;
import static com.teltara.ui.analysis.Analysis.input;
import static com.teltara.ui.analysis.Analysis.selection;
import static com.teltara.ui.analysis.Analysis.whenOpen;
import static com.teltara.ui.analysis.Analysis.words;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltara.ui.DictionManager;
import com.teltara.ui.OsgiTestSupport;
import com.teltara.ui.actions.AnalyzeAction;
import com.teltara.ui.actions.OpenElementAction;
import com.teltara.ui.actions.SampleProjectAction;
import com.teltara.ui.dialogs.AddToElephantDialog;
import com.teltara.ui.dialogs.AnalysisDialog;
import com.teltara.ui.dialogs.PowerAnalysisDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IElephant;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.ISettings;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.models.StakeHolder;
import com.teltara.ui.models.LongOption;
import com.teltara.ui.models.ShortOption;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.TextView;
import com.teltara.ui.views.explorer.Explorer;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the sample project, the analyses and the views of their results, each run from its
 * start as the menus and the explorer run it.
 */
class AnalysisJobsTest {

	/**
	 * Used to reach the Display and its shells; the tests call it from inside ui blocks, where
	 * widgets may be touched.
	 */
	private static Shell shell() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
	}

	/** The widgets of the type in every shell. */
	private static <W extends Control> List<W> all(Class<W> type) {
		List<W> result = new ArrayList<W>();
		// Walks every shell, not only the workbench window, so open dialogs count too; find
		// descends through Composite children and ExpandBar items, and the result keeps that
		// walk's order, which the get(0) calls rely on.
		for (Shell s : shell().getDisplay().getShells()) {
			result.addAll(find(s, type));
		}
		return result;
	}

	/** The visible widgets of the type, that is those of the views on top. */
	private static <W extends Control> List<W> shown(Class<W> type) {
		// isVisible is false when any ancestor is hidden, so widgets of views stacked under
		// another view drop out and only those on top remain.
		return all(type).stream().filter(Control::isVisible).collect(Collectors.toList());
	}

	/**
	 * Handles Text, TableItem (its first column) and CTabItem; any other widget reaches the last
	 * cast and throws ClassCastException.
	 */
	private static List<String> texts(List<? extends Widget> items) {
		List<String> result = new ArrayList<String>();
		for (Widget w : items) {
			result.add(w instanceof Text ? ((Text) w).getText()
					: w instanceof TableItem ? ((TableItem) w).getText() : ((CTabItem) w).getText());
		}
		return result;
	}

	private static Object[] children(Object element) {
		// Asks the explorer's content provider directly, so the result is what the tree would list
		// under the element without expanding anything; callers wrap it in ui because it touches
		// the viewer.
		Explorer explorer = (Explorer) Explorer.findCommonNavigator();
		return ((ITreeContentProvider) explorer.getCommonViewer().getContentProvider()).getChildren(element);
	}

	private static void select(CCombo combo, int index) {
		// A programmatic select sends no Selection event in SWT, so the listeners are notified by
		// hand; without it the viewer would not react to the change.
		combo.select(index);
		combo.notifyListeners(SWT.Selection, null);
	}

	@Test
	void sampleProjectIsMadeOnceAndShownExpanded() throws Exception {
		OsgiTestSupport.startWorkbench();
		// Precondition: the workspace must have no "Sample" project, otherwise the first run would
		// find it rather than create it.
		assertNull(ProjectUtil.getProject("Sample"));
		try {
			// The action is built with a null argument and run on the UI thread, as a menu would
			// run it.
			exec(() -> new SampleProjectAction(null).run());
			IProject p = ProjectUtil.getProject("Sample");
			assertTrue(p.hasNature("com.teltara.ui.dictionnature"));
			assertTrue(p.getLocation().append("settings.xml").toFile().exists());
			DictionProject dp = DictionManager.getDictionProject(p);
			assertEquals(List.of("dictionary.folder", "input.folder", "output.folder"),
					List.of(ProjectUtil.getFolderProperty(dp.getDictionariesFolder()),
							ProjectUtil.getFolderProperty(dp.getInputFolder()),
							ProjectUtil.getFolderProperty(dp.getOutputFolder())));
			// One input file is expected for each entry of the plug-in's samples folder.
			String[] samples = new File(ProjectUtil.getPathFromPluginDir("samples")).list();
			IResource[] inputs = dp.getInputFolder().members();
			assertEquals(samples.length, inputs.length);
			// Each text became an input file with the title and fields of its header.
			for (IResource r : inputs) {
				// Each imported file is read back through the input file model to check that its
				// header yields a title and a first field.
				IInputFile f = new com.teltara.ui.models.InputFile(r.getLocation().toFile(), dp);
				assertTrue(f.getTitle().length() > 0 && f.getField(0) != null, r.getName());
			}
			assertTrue(ui(() -> ((Explorer) Explorer.findCommonNavigator()).getCommonViewer().getExpandedState(p)));
			// A second start finds the project and imports nothing more.
			exec(() -> new SampleProjectAction(null).run());
			// The member count is unchanged after the second run, so nothing was imported twice.
			assertEquals(inputs.length, dp.getInputFolder().members().length);
		}
		finally {
			// Looked up again because the project may not exist if the action failed before
			// creating it.
			IProject p = ProjectUtil.getProject("Sample");
			if (p != null) {
				DictionManager.removeDictionProject(p);
				p.delete(true, true, null);
			}
		}
	}

	@Test
	void openingAnInputFileShowsItsTextAndHeaderInTheTextViewer() throws Exception {
		OsgiTestSupport.startWorkbench();
		DictionProject dp = Analysis.project("4-open");
		try {
			// The viewer drops the include tags, so it shows "Kept words. Left out.": "Kept words.
			// " is 12 characters and offset 13 falls inside "Left out.".
			IFile f = input(dp, "a.txt", 1, "<include>Kept words.</include> Left out.");
			exec(() -> new OpenElementAction(selection(f)).run());
			// The view is found by its ID on the active page, where the open action has just shown
			// it.
			TextView view = ui(() -> (TextView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView(TextView.ID));
			assertEquals(f.getLocation().toFile(), view.getCurrentFile().getFile());
			ui(() -> {
				// Searches every Text, shown or not, for the title "T a.txt" and the fields f1 and
				// f2 that input wrote into the header.
				assertTrue(texts(all(Text.class)).containsAll(List.of("T a.txt", "f1", "f2")));
				StyledText text = shown(StyledText.class).get(0);
				assertEquals("Kept words. Left out.", text.getText());
				// Only the text outside <include> is marked.
				assertNull(text.getStyleRangeAtOffset(0));
				assertTrue(text.getStyleRangeAtOffset(13).background != null);
				return null;
			});
		}
		finally {
			Analysis.delete(dp);
		}
	}

	@Test
	void standardAnalysisWritesTheOutputAndTheViewsShowIt() throws Exception {
		OsgiTestSupport.startWorkbench();
		DictionProject dp = Analysis.project("4-standard");
		try {
			IFile a = input(dp, "a.txt", 1, "<include>" + words("one", 5) + "</include>");
			IFile b = input(dp, "b.txt", 2, "<include>" + words("two", 7) + "</include>");
			// From the project's context menu, with the dialog's proposals: report "Report" in "New Output".
			whenOpen(AnalysisDialog.class, d -> click(d, "OK"));
			exec(() -> new AnalyzeAction(selection(dp.getIProject()), false).run());
			IFile out = dp.getOutputFolder().getFile("New Output.xml");
			assertTrue(out.exists());
			// The written output names the schema by the program's resources folder URI followed
			// by /report.xsd.
			assertTrue(Files.readString(out.getLocation().toFile().toPath()).contains(
					DictionManager.getInstance().getResources().toURI() + "/report.xsd"));

			// From the Text Viewer, appended to that file: a name the file has is refused first.
			exec(() -> new OpenElementAction(selection(a)).run());
			List<Boolean> refused = new ArrayList<Boolean>();
			// First OK with the proposed name "Report", which the file already holds: the dialog
			// must stay open (shell not disposed); the name is then changed to "Second" and OK
			// pressed again.
			whenOpen(AnalysisDialog.class, d -> {
				click(d, "Append To Existing Output File");
				click(d, "OK");
				refused.add(!d.getShell().isDisposed());
				for (Text t : find(d.getShell(), Text.class)) {
					if (t.getText().equals("Report")) {
						t.setText("Second");
					}
				}
				click(d, "OK");
			});
			// The no-argument action, run while the Text Viewer shows a.txt.
			exec(() -> new AnalyzeAction().run());
			// Exactly one entry: the handler ran once and the first OK was refused.
			assertEquals(List.of(true), refused);

			// The explorer lists both reports with their segments, the Project Report Viewer the last.
			Object[] reports = ui(() -> children(out));
			assertEquals(List.of("Report", "Second"), List.of(((ReportNode) reports[0]).getReportName(),
					((ReportNode) reports[1]).getReportName()));
			// The first report has two segment nodes, matching the two input files it analysed.
			assertEquals(2, ui(() -> children(reports[0])).length);
			ui(() -> {
				Table table = shown(Table.class).get(0);
				// The report viewer's table holds one row, for the last report "Second" over a.txt
				// alone, with field f1 in its first column.
				assertEquals(List.of(1, "f1"), List.of(table.getItemCount(), table.getItem(0).getText(0)));
				return null;
			});
		}
		finally {
			Analysis.delete(dp);
		}
	}

	@Test
	void reportViewersFilterOpenRowsAndMoveBetweenFilesSegmentsAndAuthors() throws Exception {
		OsgiTestSupport.startWorkbench();
		DictionProject dp = Analysis.project("4-views");
		ISettings s = dp.getSettings();
		// Fetched inside ui because SWT allows Display access only from the UI thread.
		Color c = ui(() -> shell().getDisplay().getSystemColor(SWT.COLOR_BLUE));
		try {
			IFile a = input(dp, "a.txt", 1, "<include>" + words("one", 600) + "</include>");
			IFile b = input(dp, "b.txt", 2, "<include>" + words("two", 7) + "</include>");
			IFile au = input(dp, "c.txt", 3, "<include>two two </include><include stakeholder=\"0\">" + words("one", 3)
					+ "</include>");
			// R1 splits a.txt (600 words) into 0..500 and 500..600 and keeps b.txt whole: 3 rows;
			// R2 averages c.txt with one pass for no author and one for Ann: 2 rows; "ALL" then
			// shows 5.
			s.setLongOption(LongOption.SEGMENT);
			Analysis.run(dp, "R1", a, b);
			s.setLongOption(LongOption.AVERAGE);
			s.setStakeHolders(new ArrayList<IStakeHolder>(List.of(new StakeHolder(41, "Ann", c))));
			s.setUseStakeholders(true);
			Analysis.run(dp, "R2", au);
			IFile out = dp.getOutputFolder().getFile("4-out.xml");
			// Analysis.run writes through java.io, so the workspace has to be refreshed before the
			// explorer and the open action see the file.
			out.refreshLocal(IResource.DEPTH_ZERO, null);

			// The Project Report Viewer shows every report, or the one chosen as "Report Name".
			exec(() -> new OpenElementAction(selection(out)).run());
			ui(() -> {
				CCombo reports = shown(CCombo.class).get(0);
				assertEquals(List.of("ALL", "R1", "R2"), List.of(reports.getItems()));
				assertEquals(5, shown(Table.class).get(0).getItemCount());
				select(reports, 1);
				Table rows = shown(Table.class).get(0);
				assertEquals(3, rows.getItemCount());
				// A double-click on the row of a.txt's second segment opens it in the File Report Viewer.
				int row = 0;
				// Column 8 holds the segment name; if no row matches, getItem runs past the end
				// and throws.
				while (!rows.getItem(row).getText(8).equals("Segment 2 : 500 .. 600")) {
					row++;
				}
				rows.setSelection(row);
				Event e = new Event();
				e.item = rows.getItem(row);
				// A DefaultSelection event carrying the item is how the table reports a
				// double-click.
				rows.notifyListeners(SWT.DefaultSelection, e);
				List<CCombo> combos = shown(CCombo.class);
				assertEquals(List.of("a.txt.dfxml", "Segment 2 : 500 .. 600"),
						List.of(combos.get(0).getText(), combos.get(1).getText()));
				// Picks the tab folder whose first tab is "Summary", since other views on top may
				// also show a CTabFolder.
				CTabFolder tabs = shown(CTabFolder.class).stream().filter(t -> t.getItem(0).getText().equals("Summary"))
						.findFirst().get();
				assertEquals(List.of("Summary", "Processed Text", "Counts", "Variables"), texts(List.of(tabs.getItems())));
				// The master variables with their normal ranges.
				Table master = shown(Table.class).get(0);
				assertEquals(5, master.getItemCount());
				// Columns 2 and 3 of the first master variable hold its normal range.
				assertTrue(master.getItem(0).getText(2).length() > 0 && master.getItem(0).getText(3).length() > 0);
				select(combos.get(1), 0);
				assertTrue(texts(shown(Text.class)).contains("Segment 1 : 0 .. 500"));
				// Switching the file combo to b.txt, which has only 7 words, shows its single
				// segment 0..7.
				select(combos.get(0), 1);
				assertEquals("b.txt.dfxml", combos.get(0).getText());
				assertTrue(texts(shown(Text.class)).contains("Segment 1 : 0 .. 7"));
				return null;
			});

			// An author's segment node in the explorer opens that author's pass.
			ReportNode r2 = (ReportNode) ui(() -> children(out))[1];
			// Index 0 of R2's children is the pass of no author, index 1 is Ann's.
			SegmentNode ann = (SegmentNode) ui(() -> children(r2))[1];
			exec(() -> new OpenElementAction(selection(ann)).run());
			ui(() -> {
				assertTrue(texts(shown(Text.class)).contains("Ann"));
				// The second combo of the File Report Viewer names the author of the pass shown.
				assertEquals("Ann", shown(CCombo.class).get(1).getText());
				return null;
			});
		}
		finally {
			Analysis.delete(dp);
		}
	}

	@Test
	void powerAnalysisTakesOverAbove1000FilesAndWritesTheCsv() throws Exception {
		OsgiTestSupport.startWorkbench();
		DictionProject dp = Analysis.project("4-power");
		File csv = new File("target/osgi/4-power.csv").getAbsoluteFile();
		try {
			// Files p1..p1001 with 1 to 7 words each (i % 7 + 1); 1001 files is one more than a
			// standard analysis takes.
			for (int i = 1; i <= 1001; i++) {
				input(dp, "p" + i + ".txt", i, "<include>" + words("word", i % 7 + 1) + "</include>");
			}
			// A standard analysis of 1001 files says so and runs as a power analysis.
			List<String> told = new ArrayList<String>();
			// Handlers are registered for all three windows at once; each polls on its own and
			// drives its window once when it becomes visible.
			whenOpen(MessageDialog.class, d -> {
				told.add(d.getShell().getText());
				click(d, "OK");
			});
			// The insistence preview offers the unknown "word"; cancelled, the elephant stays as it was.
			whenOpen(AddToElephantDialog.class, d -> click(d, "Cancel"));
			whenOpen(PowerAnalysisDialog.class, d -> {
				// The path field is the one disabled Text, so its value is set directly rather
				// than typed.
				find(d.getShell(), Text.class).stream().filter(t -> !t.getEnabled()).findFirst().get().setText(csv.getPath());
				click(d, "OK");
			});
			exec(() -> new AnalyzeAction(selection(dp.getInputFolder()), false).run());
			assertEquals(List.of("Power Analysis"), told);
			// One row per file after the header; the temporary output is gone.
			List<String> lines = Files.readAllLines(csv.toPath());
			// A header line plus one row for each of the 1001 files.
			assertEquals(1002, lines.size());
			assertTrue(lines.get(0).startsWith("id1,id2,id3,id4,id5,id6,id7,id8,Segment,Total Words Analyzed"));
			assertFalse(dp.getOutputFolder().getLocation().append("PowerTempFile.xml").toFile().exists());
		}
		finally {
			// Removed in finally so a later run does not find an old CSV.
			csv.delete();
			Analysis.delete(dp);
		}
	}

	@Test
	void insistencePreviewOffersUnknownWordsAndTheChoiceIsKept() throws Exception {
		OsgiTestSupport.startWorkbench();
		DictionProject dp = Analysis.project("4-elephant");
		String word = "zorbfour";
		String other = "quenfour";
		IElephant elephant = DictionManager.getInstance().getElephant();
		try {
			// zorbfour and quenfour appear 3 times each and sky once.
			input(dp, "e.txt", 1, "<include>" + words(word, 3) + words(other, 3) + "sky</include>");
			List<String> offered = new ArrayList<String>();
			whenOpen(AnalysisDialog.class, d -> click(d, "OK"));
			whenOpen(AddToElephantDialog.class, d -> {
				Table t = find(d.getShell(), Table.class).get(0);
				offered.addAll(texts(List.of(t.getItems())));
				t.getItem(1).setChecked(true);
				click(d, "OK");
			});
			// RAW avoids scaling this 7-token text to 500 words, so the insistence value stays at
			// its unscaled 0.30.
			dp.getSettings().setLongOption(LongOption.AVERAGE);
			dp.getSettings().setShortOption(ShortOption.RAW);
			// From the project's context menu, as the explorer runs it.
			exec(() -> new AnalyzeAction(selection(dp.getIProject()), false).run());
			// Only the unknown words seen 3 times are offered; the checked one is saved as eligible
			// and then scored, 1 word type times 3 tokens over 10, the other as exempt.
			assertEquals(List.of(other, word), offered);
			// Item 1 of the sorted offer was zorbfour, the checked one; the unchecked quenfour is
			// saved as EXEMPT.
			IElephant saved = DictionManager.getInstance().getElephant();
			assertEquals(List.of(IElephant.WordStatus.ELIGIBLE, IElephant.WordStatus.EXEMPT),
					List.of(saved.getStatus(word, true), saved.getStatus(other, true)));
			SegmentNode n = Analysis.segments(dp.getOutputFolder().getLocation().append("New Output.xml").toFile(),
					"Report").get(0);
			assertEquals("0.30", n.getCalculatedVariables().stream().filter(v -> v.getName().equals("Insistence"))
					.findFirst().get().getValue());
		}
		finally {
			// Returns the checked word to UNKNOWN and saves, so a later run is offered it again.
			elephant.setStatus(word, IElephant.WordStatus.UNKNOWN);
			elephant.save();
			Analysis.delete(dp);
		}
	}

	@Test
	void powerAnalysisShowsWhyTheCsvCouldNotBeWritten() throws Exception {
		OsgiTestSupport.startWorkbench();
		DictionProject dp = Analysis.project("4-power-error");
		// The folder does not exist, so writing the CSV fails.
		File csv = new File("target/osgi/no such folder/4-power.csv").getAbsoluteFile();
		try {
			input(dp, "q.txt", 1, "<include>sky</include>");
			List<String> told = new ArrayList<String>();
			whenOpen(PowerAnalysisDialog.class, d -> {
				find(d.getShell(), Text.class).stream().filter(t -> !t.getEnabled()).findFirst().get().setText(csv.getPath());
				click(d, "OK");
				// Registered only after OK, because the error message appears only once the export
				// has been attempted.
				whenOpen(MessageDialog.class, m -> {
					told.add(m.getShell().getText());
					click(m, "OK");
				});
			});
			// The true flag starts a power analysis directly, without the standard dialog.
			exec(() -> new AnalyzeAction(selection(dp.getInputFolder()), true).run());
			// The error can appear after exec returns; up to 50 rounds of about 100 ms, each empty
			// exec waiting for the UI thread to get through what is queued before it, before
			// checking again.
			for (int i = 0; i < 50 && told.isEmpty(); i++) {
				exec(() -> {});
				Thread.sleep(100);
			}
			assertEquals(List.of("Export output error"), told);
		}
		finally {
			Analysis.delete(dp);
		}
	}
}
