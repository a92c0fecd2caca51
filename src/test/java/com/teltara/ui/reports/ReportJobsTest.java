/*
 * Starts the report features the way a user does: actions run on explorer selections, tool bar
 * actions of the views, and export dialogs filled in through withDialog, then checks what results,
 * namely the HTML page a view's browser shows, the temporary spreadsheet files and the exported
 * CSV files. Every test works on the one fixture project made before all tests; afterwards the
 * views are hidden and the project deleted. Before each test the first workbench window is forced
 * active and awaited, because views and actions are reached through the active page. Several tests
 * change shared state (the DevMode property, style sheets in the resources, the DictionManager
 * resources field, the tabbed style sheet's name) and put it back in finally blocks.
 */
package com.teltara.ui.reports;

import static com.teltara.ui.OsgiTestSupport.ui;
import static com.teltara.ui.reports.ReportFixture.action;
import static com.teltara.ui.reports.ReportFixture.button;
import static com.teltara.ui.reports.ReportFixture.choose;
import static com.teltara.ui.reports.ReportFixture.click;
import static com.teltara.ui.reports.ReportFixture.csv;
import static com.teltara.ui.reports.ReportFixture.field;
import static com.teltara.ui.reports.ReportFixture.find;
import static com.teltara.ui.reports.ReportFixture.newestTemp;
import static com.teltara.ui.reports.ReportFixture.read;
import static com.teltara.ui.reports.ReportFixture.selection;
import static com.teltara.ui.reports.ReportFixture.waitFor;
import static com.teltara.ui.reports.ReportFixture.withDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.DictionManager;
import com.teltara.ui.actions.ExportWordsAction;
import com.teltara.ui.actions.OpenCompareViewAction;
import com.teltara.ui.actions.OpenReportViewAction;
import com.teltara.ui.dialogs.ExportReportDialog;
import com.teltara.ui.dialogs.ExportToCSVDialog;
import com.teltara.ui.dialogs.ExportWordsDialog;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.util.OutputScanner;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.CompareView;
import com.teltara.ui.views.ReportView;
import com.teltara.ui.views.output.OutputView;
import com.teltara.ui.views.output.SegmentView;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The report jobs from their starts: the explorer's context actions, the views' tool bar buttons
 * and the dialogs they open, on the output file of {@link ReportFixture}.
 */
class ReportJobsTest {

	private static ReportFixture fx;

	@TempDir
	File dir;

	@BeforeAll
	static void create() throws Exception {
		fx = ReportFixture.create("Jobs");
	}

	@AfterAll
	static void delete() throws Exception {
		// Several tests set DevMode, so it is cleared here.
		System.clearProperty("DevMode");
		ui(() -> {
			// Hides each view any test may have opened; view gives null for a view that was never
			// shown.
			for (IViewPart v : new IViewPart[] { view(CompareView.ID, null), view(SegmentView.ID, null), view(OutputView.ID, null),
					view(ReportView.ID, "individual"), view(ReportView.ID, "combined") }) {
				if (v != null) {
					page().hideView(v);
				}
			}
			return null;
		});
		fx.delete();
	}

	/** Without a window manager a closed dialog (also a progress one) leaves no window active. */
	@BeforeEach
	void activate() throws Exception {
		ui(() -> {
			PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell().forceActive();
			return null;
		});
		// Polls up to 300 times at 100 ms; ui throws checked exceptions, which the BooleanSupplier
		// can only pass on wrapped in a RuntimeException.
		waitFor(() -> {
			try {
				return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static IWorkbenchPage page() {
		// Takes window 0 directly, since the active window can be null while a dialog is closing.
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	}

	private static IViewPart view(String id, String secondary) {
		var ref = page().findViewReference(id, secondary);
		// getView(false) does not restore a view that is not yet created, so such a view also
		// gives null.
		return ref == null ? null : ref.getView(false);
	}

	/** The page the view's browser shows, once it is one that passes the test. */
	private static String shows(IViewPart view, Predicate<String> test) throws Exception {
		String[] page = new String[1];
		waitFor(() -> {
			try {
				// The browser field is read by reflection on the UI thread; any URL not ending in
				// .html counts as an empty page, so a test that waits for a non-empty page waits
				// for the first rendered one.
				String url = ui(() -> ((Browser) field(view, "browser")).getUrl());
				page[0] = url.endsWith(".html") ? read(new File(URI.create(url))) : "";
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
			return test.test(page[0]);
		});
		return page[0];
	}

	private static String shows(IViewPart view, String text) throws Exception {
		return shows(view, p -> p.contains(text));
	}

	/** Fills in a report export dialog: the part (null: whole file), the separator, the target. */
	private static void export(Window d, String part, String sep, File target) {
		Shell s = d.getShell();
		// click clears every other button in the radio's parent before it selects Export part, and
		// then the part combo gets its item.
		if (part != null) {
			click(button(s, "Export part"));
			choose(s, part);
		}
		choose(s, sep);
		Button browse = find(s, Button.class).stream().filter(b -> b.getText().startsWith("Browse")).findFirst().orElseThrow();
		// The target field is found as the first Text in the same parent as the Browse button.
		find(browse.getParent(), Text.class).get(0).setText(target.getPath());
		// OK is pressed on the dialog object, not through a widget; a Window of a fourth type
		// would fail the last cast.
		if (d instanceof ExportReportDialog) {
			((ExportReportDialog) d).buttonPressed(IDialogConstants.OK_ID);
		}
		else if (d instanceof ExportToCSVDialog) {
			((ExportToCSVDialog) d).buttonPressed(IDialogConstants.OK_ID);
		}
		else {
			((ExportWordsDialog) d).buttonPressed(IDialogConstants.OK_ID);
		}
	}

	@Test
	void compareViewerShowsTheChosenSegmentAndItsButtonsWork() throws Exception {
		IViewPart view = ui(() -> {
			// Segment 2 has NWordTokens 200, which the view shows with three decimals.
			new OpenCompareViewAction(selection(fx.segment(2))).run();
			return view(CompareView.ID, null);
		});
		shows(view, "200.000");
		ui(() -> {
			// Selecting the report node instead shows the whole report, and its first segment
			// gives 100.000.
			new OpenCompareViewAction(selection(fx.reports().get(0))).run();
			return null;
		});
		shows(view, "100.000");

		File target = new File(dir, "part.csv");
		withDialog(ExportReportDialog.class, d -> export(d, "a.txt.dfxml : Segment 2 : x : Ann", "; (European)", target),
				() -> action(view, "Export Report").run());
		List<List<String>> rows = csv(target, ';');
		assertEquals(2, rows.size());
		// The row starts with report, file, segment, stakeholder and word count, the count as
		// 200.000 with three decimals.
		assertEquals(List.of("R1", "a.txt.dfxml", "Segment 2 : x", "Ann", "200.000"), rows.get(1).subList(0, 5));

		SegmentNode shownInFileViewer = ui(() -> {
			// The Compare Viewer last showed the whole report, so the File Report Viewer opens on
			// that report's first segment.
			action(view, "File Report Viewer").run();
			return (SegmentNode) field(view(SegmentView.ID, null), "segmentNode");
		});
		assertEquals("R1:1", shownInFileViewer.getSegmentId());
	}

	@Test
	void fileReportViewerButtons() throws Exception {
		IViewPart view = ui(() -> {
			DictionManager.showSegmentView(fx.output, fx.segment(3));
			return view(SegmentView.ID, null);
		});
		// Showing the view may leave no active window, and the next action needs one.
		activate();
		ui(() -> {
			action(view, "Compare Viewer").run();
			return null;
		});
		shows(view(CompareView.ID, null), "300.000");

		// Two seconds back, so newestTemp's lastModified >= start check also takes a file whose
		// time stamp is rounded down.
		long start = System.currentTimeMillis() - 2000;
		ui(() -> {
			action(view, "Open Spreadsheet").run();
			return null;
		});
		String tabbed = read(newestTemp("Report-out.xml", start));
		// The file viewer's spreadsheet is an HTML table of segment 3 alone, so segment 2's count
		// must not appear.
		assertTrue(tabbed.contains("<table") && tabbed.contains("300.000") && !tabbed.contains("200.000"), tabbed);

		File target = new File(dir, "segment.csv");
		withDialog(ExportToCSVDialog.class, d -> export(d, null, "; (European)", target), () -> action(view, "Export to File").run());
		// The export may still be writing when the dialog closes, so the test waits for a
		// non-empty file.
		waitFor(() -> target.length() > 0);
		List<List<String>> rows = csv(target, ';');
		assertEquals(2, rows.size());
		assertEquals(rows.get(0).size(), rows.get(1).size());
		assertEquals(List.of("k3", "y,3"), rows.get(1).subList(0, 2));
	}

	@Test
	void projectReportViewerButtons() throws Exception {
		IViewPart view = ui(() -> {
			DictionManager.showOutputView(fx.output, null);
			return view(OutputView.ID, null);
		});
		long start = System.currentTimeMillis() - 2000;
		ui(() -> {
			action(view, "Open Spreadsheet").run();
			return null;
		});
		// The project viewer's spreadsheet is a comma-separated file: a header and one row for
		// each of the three segments.
		List<List<String>> sheet = csv(newestTemp("TempDictionFile", start), ',');
		assertEquals(4, sheet.size());
		sheet.forEach(row -> assertEquals(sheet.get(0).size(), row.size()));
		assertEquals(List.of("k1", "y,1"), sheet.get(1).subList(0, 2));

		File target = new File(dir, "table.csv");
		withDialog(ExportToCSVDialog.class, d -> export(d, null, "; (European)", target), () -> action(view, "Export to File").run());
		waitFor(() -> target.length() > 0);
		// The export with ";" must hold the same cells once each file is split by its own
		// separator.
		assertEquals(sheet, csv(target, ';'));
	}

	@Test
	void legacyReportViewerOnlyInDevModeAndItsChoicesRerender() throws Exception {
		SegmentNode seg = fx.segment(1);
		System.clearProperty("DevMode");
		// The action is enabled only while DevMode is set, even when its value is empty.
		assertFalse(new OpenReportViewAction(selection(seg)).isEnabled());
		System.setProperty("DevMode", "");
		assertTrue(new OpenReportViewAction(selection(seg)).isEnabled());

		IViewPart view = ui(() -> {
			new OpenReportViewAction(selection(seg)).run();
			return view(ReportView.ID, "individual");
		});
		shows(view, "100.000");
		ui(() -> {
			Combo segments = (Combo) field(view, "cmbSegments");
			// select alone fires no Selection event, so the listeners are told by hand, as for
			// every combo here.
			segments.select(1);
			segments.notifyListeners(org.eclipse.swt.SWT.Selection, new Event());
			return null;
		});
		shows(view, "200.000");
		// Going back to Summary after Tabbed checks that every change of style renders again.
		for (String style : new String[] { "Summary", "Tabbed", "Summary" }) {
			ui(() -> {
				choose(((Combo) field(view, "cmbStyles")).getParent(), style);
				return null;
			});
			// Summary names the norm by its label, which it reads through the resources href.
			shows(view, p -> p.contains("200.000") && p.contains("General Texts") == style.equals("Summary"));
		}

		IViewPart combined = ui(() -> {
			// The output file's resource opens the combined viewer, which holds all three
			// segments.
			new OpenReportViewAction(selection(fx.project.getFile("Output/out.xml"))).run();
			return view(ReportView.ID, "combined");
		});
		shows(combined, p -> p.contains("100.000") && p.contains("200.000") && p.contains("300.000"));

		File target = new File(dir, "all.csv");
		withDialog(ExportReportDialog.class, d -> export(d, null, ", (English)", target), () -> action(combined, "Export Report").run());
		List<List<String>> rows = csv(target, ',');
		assertEquals(4, rows.size());
		// Segment 3 has no stakeholder, and this export leaves the cell empty where
		// OutputExportUtil writes default.
		assertEquals(List.of("R1", "b.txt.dfxml", "Segment 1 : x", ""), rows.get(3).subList(0, 4));
	}

	/**
	 * The driver documents, through a style sheet that prints them (segment id, report href,
	 * resources href, separator, segments the report href holds), put beside the shipped ones.
	 */
	@Test
	void driverDocumentsOfTheLegacyViewerAndTheReportExport() throws Exception {
		System.setProperty("DevMode", "");
		File res = DictionManager.getInstance().getResources();
		// The sheet prints, separated by |, the segment id, the report href, the resources href,
		// the separator and the number of segments in the document the report href names.
		String echo = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:output method='html'/>"
				+ "<xsl:template match='/'><html><body><xsl:value-of select=\"concat(/output/segment/@id, '|', /output/report/@href, '|',"
				+ " /output/resources/@href, '|', /output/params/@sep, '|', count(document(/output/report/@href)//segment))\"/>"
				+ "</body></html></xsl:template></xsl:stylesheet>";
		// One copy goes with the viewer's styles and one with the export formats, so both offer
		// 5-Echo.
		File[] sheets = { new File(res, "StyleFiles/Individual/5-Echo.xsl"), new File(res, "StyleFiles/ExportFormats/5-Echo.xsl") };
		// The report href is expected to be a copy named DictionTemporary, then digits, then .xml
		// in the temporary folder.
		String copy = "|" + new File(System.getProperty("java.io.tmpdir")).toURI() + "DictionTemporary";
		String rest = "|" + res.toURI() + "|";
		try {
			for (File f : sheets) {
				ReportFixture.write(f, echo);
			}
			IViewPart view = ui(() -> {
				IViewPart old = view(ReportView.ID, "individual");
				if (old != null) {
					page().hideView(old);
				}
				new OpenReportViewAction(selection(fx.segment(1))).run();
				return view(ReportView.ID, "individual");
			});
			// Waits for the first page so that the style change below is not lost behind it.
			shows(view, p -> !p.isEmpty());
			ui(() -> {
				choose(((Combo) field(view, "cmbStyles")).getParent(), "5-Echo");
				return null;
			});
			// the view hands a copy of the output file and no separator
			shows(view, p -> p.matches("(?s).*R1:1" + Pattern.quote(copy) + "\\d*\\.xml"
					+ Pattern.quote(rest) + "\\|3.*"));
			File target = new File(dir, "echo.csv");
			withDialog(ExportReportDialog.class, d -> {
				choose(d.getShell(), "5-Echo");
				export(d, null, "; (European)", target);
			}, () -> action(view, "Export Report").run());
			// The whole-file export prints null for the segment id and hands ";" as the separator,
			// and the copy again holds 3 segments.
			assertTrue(read(target).matches("(?s).*null" + Pattern.quote(copy) + "\\d*\\.xml"
					+ Pattern.quote(rest) + ";\\|3.*"), read(target));
		}
		finally {
			for (File f : sheets) {
				f.delete();
			}
			ui(() -> {
				IViewPart v = view(ReportView.ID, "individual");
				if (v != null) {
					page().hideView(v);
				}
				return null;
			});
		}
	}

	@Test
	void exportInsistenceWordsOfASegmentedOutput() throws Exception {
		OutputView view = ui(() -> {
			DictionManager.showOutputView(fx.output, null);
			return (OutputView) view(OutputView.ID, null);
		});
		File target = new File(dir, "words.csv");
		withDialog(ExportWordsDialog.class, d -> export(d, null, "; (European)", target), () -> new ExportWordsAction(view).run());
		// Each segment n counts road n times with rel 0.0n, which the export writes as a
		// percentage: 0.01 becomes 1.0%.
		assertEquals(List.of(List.of("Report", "File", "Segment", "Word", "Count", "Relative"),
				List.of("R1", "a.txt.dfxml", "Segment 1 : x", "road", "1", "1.0%"),
				List.of("R1", "a.txt.dfxml", "Segment 2 : x", "road", "2", "2.0%"),
				List.of("R1", "b.txt.dfxml", "Segment 1 : x", "road", "3", "3.0%")), csv(target, ';'));
	}

	/** An output file with no run yet opens as an empty table under the usual headers. */
	@Test
	void projectReportViewerOfAnOutputFileWithNoRuns() throws Exception {
		File empty = new File(fx.output.getParentFile(), "empty.xml");
		ReportFixture.write(empty, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<report>\n</report>\n");
		try {
			Table table = ui(() -> {
				DictionManager.showOutputView(empty, null);
				return ((TableViewer) field(view(OutputView.ID, null), "tableViewer")).getTable();
			});
			List<String> headers = ui(() -> Stream.of(table.getColumns()).map(c -> c.getText()).toList());
			// With no run the table still has the default columns, up to User Dic 10 and no User
			// Dic 11.
			assertTrue(headers.containsAll(List.of("id1", "Char 5", "User Dic 10", "Folder")) && !headers.contains("User Dic 11"), headers.toString());
			assertEquals(0, (int) ui(() -> table.getItemCount()));
		}
		finally {
			empty.delete();
		}
	}

	/**
	 * A report viewer opened with no secondary ID is a project viewer, and showReport renders the
	 * whole report there; a file viewer with one style shows its start text and names the file.
	 */
	@Test
	void reportViewerWithoutSecondaryIdAndWithOneStyle() throws Exception {
		File tabbed = DictionManager.getInstance().getTabbedStyleSheet();
		// Renaming the tabbed style sheet away leaves the file viewer one style.
		File off = new File(tabbed.getPath() + ".off");
		try {
			ReportView plain = ui(() -> (ReportView) page().showView(ReportView.ID));
			assertFalse(ui(() -> plain.isFileReportViewer()));
			ui(() -> {
				// Renders the run of the OutputFile model of fx.output through a plain call rather
				// than a selection.
				plain.showReport(Toolkit.head(new OutputFile(ProjectUtil.fileToIFolder(fx.output.getParentFile()), fx.output).getReports()), null);
				return null;
			});
			shows(plain, p -> p.contains("100.000") && p.contains("200.000") && p.contains("300.000"));

			assertTrue(tabbed.renameTo(off));
			String name = ui(() -> {
				IViewPart old = view(ReportView.ID, "individual");
				if (old != null) {
					page().hideView(old);
				}
				DictionManager.showFileReportView(fx.reports().get(0), fx.segment(1));
				return ((ExpandItem) field(view(ReportView.ID, "individual"), "optionItem")).getText();
			});
			// The option item names the input file, then the report out and run R1, joined by a
			// backslash.
			assertTrue(name.startsWith("a.txt.dfxml - Report out\\R1"), name);
		}
		finally {
			// The name is restored even on failure, otherwise later tests lose the Tabbed style.
			off.renameTo(tabbed);
			ui(() -> {
				for (IViewPart v : new IViewPart[] { view(ReportView.ID, null), view(ReportView.ID, "individual") }) {
					if (v != null) {
						page().hideView(v);
					}
				}
				return null;
			});
		}
	}

	/** A report name may hold an apostrophe; the Compare Viewer still shows its segment. */
	@Test
	void compareViewerOfAReportWhoseNameHasAnApostrophe() throws Exception {
		File quoted = new File(fx.output.getParentFile(), "quoted.xml");
		// The replacement changes every attribute value starting with R1, so both the run name and
		// the segment IDs get the apostrophe.
		ReportFixture.write(quoted, read(fx.output).replace("\"R1", "\"Ann's R1"));
		try {
			IViewPart view = ui(() -> {
				new OpenCompareViewAction(selection(new OutputScanner(DictionManager.getDictionProject(fx.project), quoted).getReportNodes()
						.get(0).getSegmentNodes().get(1))).run();
				return view(CompareView.ID, null);
			});
			shows(view, "200.000");
		}
		finally {
			quoted.delete();
		}
	}

	/**
	 * The resources may lie under a folder whose name holds an apostrophe: the viewers' driver
	 * documents still parse, and Summary reads the norms through the resources href.
	 */
	@Test
	void viewersWithTheResourcesUnderAFolderWithAnApostrophe() throws Exception {
		System.setProperty("DevMode", "");
		// DictionManager keeps its resources folder in a private field; it is swapped by
		// reflection and set back in finally.
		Field resources = DictionManager.class.getDeclaredField("resources");
		resources.setAccessible(true);
		File res = DictionManager.getInstance().getResources();
		File quoted = new File(dir, "Ann's/resources");
		quoted.mkdirs();
		// Only norms.xml is copied, which Summary reads to print General Texts.
		Files.copy(new File(res, "norms.xml").toPath(), new File(quoted, "norms.xml").toPath());
		resources.set(DictionManager.getInstance(), quoted);
		try {
			IViewPart[] views = ui(() -> {
				// Hidden first, so each viewer opens anew on the swapped resources.
				for (IViewPart v : new IViewPart[] { view(CompareView.ID, null), view(ReportView.ID, "individual") }) {
					if (v != null) {
						page().hideView(v);
					}
				}
				new OpenCompareViewAction(selection(fx.segment(2))).run();
				new OpenReportViewAction(selection(fx.segment(2))).run();
				return new IViewPart[] { view(CompareView.ID, null), view(ReportView.ID, "individual") };
			});
			shows(views[0], "200.000");
			shows(views[1], p -> !p.isEmpty());
			ui(() -> {
				choose(((Combo) field(views[1], "cmbStyles")).getParent(), "Summary");
				return null;
			});
			shows(views[1], p -> p.contains("General Texts"));

			IViewPart segments = ui(() -> {
				DictionManager.showSegmentView(fx.output, fx.segment(3));
				return view(SegmentView.ID, null);
			});
			long start = System.currentTimeMillis() - 2000;
			ui(() -> {
				action(segments, "Open Spreadsheet").run();
				return null;
			});
			String tabbed = read(newestTemp("Report-out.xml", start));
			// The file viewer's spreadsheet of segment 3 is still written with the swapped
			// resources.
			assertTrue(tabbed.contains("<table") && tabbed.contains("300.000"), tabbed);
		}
		finally {
			resources.set(DictionManager.getInstance(), res);
			ui(() -> {
				IViewPart v = view(ReportView.ID, "individual");
				if (v != null) {
					page().hideView(v);
				}
				return null;
			});
		}
	}
}
