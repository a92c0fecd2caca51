/*
 * Shows analysis reports in an Eclipse view by running an XSLT stylesheet over a report file and
 * loading the resulting HTML into an embedded SWT browser. The view works in one of two modes: one
 * viewer for whole projects, and one for individual files, where the user also picks an author and
 * segment. Input arrives through setInput, setReport or showReport. Each of these updates the
 * option widgets and then calls openReport, which copies the report, transforms it on a background
 * thread and hands the HTML file back to the UI thread. The fields currentReport and currentfile
 * hold the shared state, and segmentIDs and styles are index-parallel to their combos.
 * createPartControl must run before any other method, because every widget is created there.
 */
package com.teltara.ui.views;

import com.teltara.core.util.GenericIOException;
import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.ExportReportDialog;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.events.ExpandListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * One instance is a project report viewer and another a file report viewer; fileReportViewer
 * decides which option widgets are created and which inputs are needed before anything renders.
 */
public class ReportView extends ViewPart {
	private static final Logger logger = Logger.getLogger(ReportView.class);
	/**
	 * Also used as the help context id of the browser in createPartControl.
	 */
	public static final String ID = ReportView.class.getCanonicalName();
	private static final String START_TEXT = "<span style='font-family: Tahoma, Arial, sans-serif; font-size:8pt'>This pane shows reports of whole projects. There is currently no report selected. Start a new analysis or select a report in the Project Explorer to start using this pane.</span>";
	private static final String START_TEXT_INDIVIDUAL = "<span style='font-family: Tahoma, Arial, sans-serif; font-size:8pt'>This pane shows reports of individual files. There is currently no file or report selected. Start a new analysis and select a file in the Project Explorer to start using this pane.</span>";

	private PrintAction printAction;
	private OpenExternalAction openExternalAction;
	private ExportAction exportAction;
	private OpenSpreadsheet openSpreadsheet;

	private Browser browser;
	private Combo cmbStyles;
	/**
	 * Index-parallel to the items of cmbStyles, so index i in the combo opens styles.get(i);
	 * filled once in createOptions.
	 */
	private ArrayList<File> styles;

	private IOutputFile iOutputFile;
	private IReport currentReport;
	private IInputFile currentfile;
	/**
	 * Overwritten in createPartControl before any widget is built, so the initial value only
	 * matters if other methods run earlier.
	 */
	private boolean fileReportViewer = true;

	private ExpandItem optionItem;

	private Text txtReportName;
	private Combo cmbSegments;

	/**
	 * Holds the most recent temporary copy of the report; each openReport call resets it, and each
	 * worker deletes its own copy.
	 */
	private File tempFile;

	/**
	 * Index-parallel to the items of cmbSegments and rebuilt in updateOptions; it is only indexed
	 * when the combo has a selection.
	 */
	private List<String> segmentIDs;

	/**
	 * Creates label and control pairs for the two-column grid of the options panel, so the
	 * creation order sets the row order.
	 */
	private void createOptions(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Report Style:");
		cmbStyles = new Combo(parent, SWT.READ_ONLY);
		// The flag passed to getStyles is true for the project viewer and false for the file
		// viewer.
		styles = new ArrayList<File>(DictionManager.getInstance().getStyles(!fileReportViewer));
		// Display names are the file names with a trailing .xsl or .xslt removed; for example,
		// "Summary.xslt" is shown as "Summary".
		Collection<String> stylenames = Toolkit.map(styles, new Toolkit.ITransformer<File, String>() {
			public String transform(File file) {
				return Toolkit.stripExtension(file.getName(), new String[] { ".xsl", ".xslt" });
			}
		});
		cmbStyles.setItems(stylenames.toArray(new String[0]));
		// The file viewer starts on the second style and the project viewer on the first. SWT
		// ignores an index that is out of range, which leaves the selection at -1; the reload
		// paths then show the start text instead of a report.
		if (fileReportViewer) {
			cmbStyles.select(1);
		} else {
			cmbStyles.select(0);
		}
		cmbStyles.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reloadBrowser(false);
			}
		});
		cmbStyles.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		// The segment combo exists only in file mode; in project mode cmbSegments stays null,
		// which is why later code checks it for null.
		if (fileReportViewer) {
			label = new Label(parent, SWT.NONE);
			label.setText("Author and Segment:");
			cmbSegments = new Combo(parent, SWT.READ_ONLY);
			cmbSegments.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					reloadBrowser(false);
				}
			});
			cmbSegments.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		}

		label = new Label(parent, SWT.NONE);
		label.setText("Report Name:");
		txtReportName = new Text(parent, SWT.BORDER);
		txtReportName.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		// A secondary id of "individual", in any letter case, selects file mode; any other id, or
		// none, selects project mode.
		fileReportViewer = "individual".equalsIgnoreCase(getViewSite().getSecondaryId());
		setPartName(fileReportViewer ? "File Report Viewer" : "Project Report Viewer");

		// Replaces the layout set above with one that has zero margins on every side.
		GridLayout layout = new GridLayout(1, false);
		layout.marginBottom = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		parent.setLayout(layout);

		final ExpandBar bar = new ExpandBar(parent, SWT.NONE);
		bar.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		final Composite options = new Composite(bar, SWT.NONE);
		options.setLayout(new GridLayout(2, false));

		optionItem = new ExpandItem(bar, SWT.NONE, 0);
		optionItem.setText("Report Options");
		optionItem.setExpanded(false);
		optionItem.setControl(options);
		options.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createOptions(options);
		// Measured while the item is collapsed, so this is the header height: it is the height
		// hint when collapsed and is added to the options height when expanded.
		final int barheight = bar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
		// setName(true) inverts getExpanded(), so the caption shows the state being entered while
		// the event is handled.
		bar.addExpandListener(new ExpandListener() {

			public void itemCollapsed(ExpandEvent e) {
				((GridData) bar.getLayoutData()).heightHint = barheight;
				// The bar's new height hint takes effect only after the grandparent is laid out
				// again, which also resizes the browser below it.
				parent.getParent().layout(true, true);
				setName(true);
			}

			public void itemExpanded(ExpandEvent e) {
				int h = options.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
				((GridData) bar.getLayoutData()).heightHint = h + barheight;
				parent.getParent().layout(true, true);
				setName(true);
			}
		});
		// Gives the expand item the preferred height of the options panel, so all its rows are
		// visible once expanded.
		optionItem.setHeight(options.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);

		browser = new Browser(parent, SWT.BORDER);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setStartText();
		PlatformUI.getWorkbench().getHelpSystem().setHelp(browser, ReportView.ID);

		// Both a resize and a finished page load call resize(), so the report table is fitted
		// again after either event.
		browser.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resize();
			}
		});
		browser.addLocationListener(new LocationAdapter() {
			@Override
			public void changed(LocationEvent event) {
				resize();
			}
		});

		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), new CopyAction());

		this.printAction = new PrintAction();
		this.openExternalAction = new OpenExternalAction();
		exportAction = new ExportAction(getSite().getShell());
		openSpreadsheet = new OpenSpreadsheet();

		getViewSite().getActionBars().getToolBarManager().add(printAction);
		getViewSite().getActionBars().getToolBarManager().add(openSpreadsheet);
		getViewSite().getActionBars().getToolBarManager().add(openExternalAction);
		getViewSite().getActionBars().getToolBarManager().add(exportAction);

		setName(false);
	}

	/**
	 * Sizes the element with id "tblcon" to the browser minus 5 pixels; for example, an 800x600
	 * browser gives "795px" by "595px". The null check in the script leaves pages without that
	 * element unchanged.
	 */
	private void resize() {
		if (currentReport == null) {
			return;
		}
		String w = ".style.width = \"" + (browser.getSize().x - 5) + "px\"";
		String h = ".style.height = \"" + (browser.getSize().y - 5) + "px\"";
		String javascript = "var e = document.getElementById(\"tblcon\"); if (e!=null) {e" + w + "; e" + h + "}";
		browser.execute(javascript);
	}

	private void setStartText() {
		browser.setText(fileReportViewer ? START_TEXT_INDIVIDUAL : START_TEXT);
	}

	/**
	 * Refreshes the report name field and, in file mode, rebuilds the segment combo. The combo
	 * gets one entry per stakeholder of each segment, and the ID list is built alongside it so the
	 * indexes stay aligned.
	 */
	private void updateOptions() {
		txtReportName.setText(currentReport == null ? "(no report selected)" : currentReport.getName());
		txtReportName.setEnabled(currentReport != null);

		if (fileReportViewer) {
			if (currentfile == null || currentReport == null || currentReport.getSegments(currentfile) == null) {
				cmbSegments.setItems(new String[0]);
				return;
			}
			segmentIDs = new ArrayList<String>();
			ArrayList<String> segmentLabels = new ArrayList<String>();
			for (String segment : currentReport.getSegments(currentfile)) {
				for (IStakeHolder stake : currentReport.getStakeholders(currentfile, segment)) {
					segmentIDs.add(currentReport.getID(currentfile, segment, stake));
					// A null stakeholder gives a label of just the segment; otherwise the label is
					// "name, segment", for example "Editor, Intro".
					String label = stake == null ? "" : stake.getName() + ", ";
					label = label + segment;
					segmentLabels.add(label);
				}
			}
			cmbSegments.setItems(segmentLabels.toArray(new String[segmentLabels.size()]));
			// Selects the first entry only when there are entries and nothing is selected yet.
			if (cmbSegments.getItems().length != 0 && cmbSegments.getSelectionIndex() == -1) {
				cmbSegments.select(0);
			}
		}
	}

	/**
	 * Sets both report and file and then renders straight away. File mode needs a selected
	 * segment, both modes need a selected style, and otherwise the start text is shown.
	 */
	public void showReport(IReport report, IInputFile inputFile) {
		this.currentReport = report;
		this.currentfile = inputFile;

		updateOptions();
		int segmentIndex = -1;
		if (fileReportViewer && cmbSegments != null) {
			segmentIndex = cmbSegments.getSelectionIndex();
		}
		String segmentid = null;
		if (segmentIndex != -1) {
			segmentid = segmentIDs.get(segmentIndex);
		}
		if ((fileReportViewer && segmentid == null) || cmbStyles.getSelectionIndex() == -1) {
			setStartText();
		} else {
			openReport(currentReport.getFile(), segmentid, styles.get(cmbStyles.getSelectionIndex()));
		}
		setName(false);
	}

	/**
	 * DictionManager.currentReport is updated even when the report has not changed. A repeated
	 * non-null report returns early, but null always passes through, so the start text is shown
	 * again.
	 */
	public void setReport(IReport report) {
		DictionManager.currentReport = report;

		if (report != null && report == currentReport) {
			return;
		}
		currentReport = report;

		reloadBrowser(true);
	}

	/**
	 * The combo listeners pass false so the user's current selections are kept. The setters pass
	 * true after the report or file changes, so the option lists are rebuilt before the segment
	 * and style indexes are read.
	 */
	public void reloadBrowser(boolean update) {
		if (currentReport == null || cmbStyles.getSelectionIndex() == -1 || (fileReportViewer && currentfile == null)) {
			setStartText();
		} else {
			if (update) {
				updateOptions();
			}
			int segindex = fileReportViewer && cmbSegments != null ? cmbSegments.getSelectionIndex() : -1;
			String segmentid = segindex == -1 ? null : segmentIDs.get(segindex);

			if (fileReportViewer && segmentid == null) {
				setStartText();
			} else {
				openReport(currentReport.getFile(), segmentid, styles.get(cmbStyles.getSelectionIndex()));
			}
			setName(false);
		}
	}

	/**
	 * Disables the toolbar actions and copies the report to a temporary XML file. It then starts a
	 * worker that transforms the copy and loads the HTML. The actions are re-enabled as soon as
	 * the worker starts, not when rendering ends. A missing report or a failed copy returns early
	 * and leaves them disabled.
	 */
	private void openReport(final File report, final String segmentid, final File stylesheet) {
		logger.debug("openReport " + report.getName() + " segmentid: " + segmentid + " stylesheet: "
				+ stylesheet.getName());
		enableActions(false);
		if (!report.exists()) {
			browser.setText("(No input)");
			return;
		}
		tempFile = null;
		browser.setText("Generating report...");
		try {
			tempFile = File.createTempFile("DictionTemporary", ".xml");
			ProjectUtil.copyFile(report, tempFile);
			logger.debug("Copy OutputFile " + report.getAbsolutePath() + " to " + tempFile.getAbsolutePath());
		} catch (IOException e) {
			logger.error(e);
			browser.setText("Error extracting report to temporary location<br/>" + e);
			return;
		}

		// Each worker keeps its own copy: a second report may start before this one ends.
		final File copy = tempFile;
		// The transformation runs off the UI thread. The browser is touched only through
		// asyncExec, because SWT widgets may only be used on the display thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				final String html = generateReport(copy, segmentid, stylesheet);

				try {
					// The prefix "Report-" keeps the name above the three characters that
					// createTempFile requires, even for a short report name.
					final File tempHtmlFile = File.createTempFile("Report-" + report.getName(), ".html");
					logger.debug("Create Temp HTML File " + tempHtmlFile.getAbsolutePath());

					Toolkit.writefile(tempHtmlFile, html);

					// The HTML must outlive this thread because the browser loads it by URL, so it
					// is removed only when the JVM exits.
					tempHtmlFile.deleteOnExit();
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							try {
								browser.setUrl(tempHtmlFile.toURI().toURL().toExternalForm());
							} catch (Exception e) {
								logger.error(e);
							}
						}
					});
				} catch (IOException e) {
					logger.error(e);
				} finally {
					// Runs whether or not the HTML was written: the worker's copy is deleted and
					// the workspace is refreshed for the original report.
					copy.delete();

					showElementInExplorer(report);
				}
			}
		});
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
		enableActions(true);
	}

	/**
	 * Maps the file to its workspace IFile, then on the UI thread refreshes it and expands its
	 * parent folder one level in the explorer.
	 */
	private void showElementInExplorer(File file) {
		// Refresh resources
		final IFile iFile = ProjectUtil.fileToIFile(file);
		final IContainer iContainer = iFile.getParent();

		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					iFile.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					((Explorer) Explorer.findCommonNavigator()).getCommonViewer().expandToLevel(iContainer, 1);
				} catch (CoreException e) {
					logger.error("Error refreshing resources after analysis", e);
				}
			}
		});
	}

	/**
	 * Builds a small XML document whose attributes carry the stylesheet URI, the segment id, the
	 * report URI and the resources URI. Each value is passed through xmlClean. The stylesheet runs
	 * against this document, so it must load the report itself through the href. In project mode
	 * the null segment id is written as the text "null".
	 */
	private String generateReport(File report, String segmentid, File stylesheet) {
		logger.debug("generateReport " + report.getName() + " segmentid: " + segmentid + " stylesheet: "
				+ stylesheet.getName());
		String xml = "<?xml version='1.0' encoding='UTF-8'?>\n<?xml-stylesheet type='text/xsl' href=\"" + Toolkit.xmlClean(stylesheet.toURI().toString()) + "\" ?>"
				+ "\n<output>" + "\n  <segment id=\"" + Toolkit.xmlClean(String.valueOf(segmentid)) + "\" />" + "\n  <report href=\"" + Toolkit.xmlClean(report.toURI().toString()) + "\" />"
				+ "\n  <resources href=\"" + Toolkit.xmlClean(DictionManager.getInstance().getResources().toURI().toString()) + "\" />" + "\n</output>";
		try {
			StringWriter sw = new StringWriter();
			transform(xml, stylesheet, sw);
			xml = sw.toString();
		} catch (IOException e) {
			logger.error(e);
			xml = "<html><body><h1>Error</h1><p>" + e.toString().replace("\n", "<br />");
			if (e.getCause() != null) {
				xml += "</p><p>Caused by:</p><p>" + e.getCause().toString().replace("\n", "<p>");
			}
			xml += "<pre>" + xml + "</pre>";
			xml += "</body></html>";
		}
		return xml;
	}

	/**
	 * The four toolbar actions are always enabled or disabled together.
	 */
	private void enableActions(boolean enabled) {
		printAction.setEnabled(enabled);
		openExternalAction.setEnabled(enabled);
		exportAction.setEnabled(enabled);
		openSpreadsheet.setEnabled(enabled);
	}

	// ================ Printing Action
	class PrintAction extends Action {
		public PrintAction() {
			setText("Print");
			setToolTipText("Print this report");
			setImageDescriptor(Activator.getImageDescriptor("icons/print.gif"));
			setEnabled(false);
		}

		public void run() {
			// Printing is delegated to the page's own print command inside the embedded browser.
			browser.execute("javascript:window.print();");
		}
	}

	// ================ Opening External Browser Action
	class OpenExternalAction extends Action {
		public OpenExternalAction() {
			setText("Open External");
			setToolTipText("Open this report in an external browser");
			setImageDescriptor(Activator.getImageDescriptor("icons/iex.png"));
			setEnabled(false);
		}

		public void run() {
			try {
				// Passes the current browser URL, which is the temporary HTML file, to the Windows
				// rundll32 file protocol handler.
				Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + browser.getUrl());
			} catch (IOException e) {
				logger.error(e);
			}
		}
	}

	// ================ Opening Spreadsheet Program
	class OpenSpreadsheet extends Action {
		public OpenSpreadsheet() {
			setText("Open Spreadsheet");
			setToolTipText("Open this report in an external spreadsheet program");
			setImageDescriptor(Activator.getImageDescriptor("icons/excel.gif"));
			setEnabled(false);
		}

		public void run() {
			// Uses the program registered for .xls files, falling back to the one for .csv. If
			// neither is registered, nothing happens.
			Program p = Program.findProgram(".xls");
			if (p == null) {
				p = Program.findProgram(".csv");
			}
			if (p != null) {
				p.execute(browser.getUrl());
			}

		}
	}

	class ExportAction extends Action {
		private Shell shell;

		public ExportAction(Shell shell) {
			setText("Export Report");
			setToolTipText("Export Report");
			setImageDescriptor(Activator.getImageDescriptor("icons/export.gif"));
			this.shell = shell;
			setEnabled(false);
		}

		@Override
		public void run() {
			// The dialog receives whichever report is current when the button is pressed.
			ExportReportDialog dialog = new ExportReportDialog(shell, currentReport, null);
			dialog.open();
		}
	}

	// ================ Copying the report panel action
	class CopyAction extends Action {
		public void run() {
			// Runs the browser's Copy command on the current selection in the page through a
			// script.
			browser.execute("document.selection.createRange().execCommand(\"Copy\");");
		}
	}

	/**
	 * Collects every message from the error listener into errorinfo instead of throwing. When the
	 * factory or transformer then fails, the wrapped IOException carries all collected messages,
	 * each formatted like "\nError@12: message".
	 */
	public static void transform(String xml, File xslt, Writer writer) throws IOException {
		final StringBuilder errorinfo = new StringBuilder();
		ErrorListener errorListener = new ErrorListener() {
			private void append(String type, TransformerException exception) {
				errorinfo.append("\n" + type);
				// The line number is added only when the exception has a locator.
				if (exception.getLocator() != null) {
					errorinfo.append("@" + exception.getLocator().getLineNumber());
				}
				errorinfo.append(": " + exception.getMessageAndLocation());
			}

			@Override
			public void error(TransformerException exception) throws TransformerException {
				append("Error", exception);
			}

			@Override
			public void fatalError(TransformerException exception) throws TransformerException {
				append("Fatal Error", exception);
			}

			@Override
			public void warning(TransformerException exception) throws TransformerException {
				append("Warning", exception);
			}
		};
		try {
			Source xsltSrc = new StreamSource(xslt);
			Source xmlSrc = new StreamSource(new StringReader(xml));
			Result xmlDest = new StreamResult(writer);
			TransformerFactory factory = TransformerFactory.newInstance();
			factory.setErrorListener(errorListener);
			Transformer transformer = factory.newTransformer(xsltSrc);
			// When newTransformer returns null instead of throwing, a TransformerException is
			// raised so the collected messages still reach the caller through the catch below.
			if (transformer == null) {
				Toolkit.debug(errorinfo);
				throw new TransformerException(errorinfo.toString());
			}
			transformer.setErrorListener(errorListener);
			transformer.transform(xmlSrc, xmlDest);
		} catch (TransformerException e) {
			throw new GenericIOException(errorinfo.toString(), e);
		} catch (TransformerFactoryConfigurationError e) {
			throw new GenericIOException(e);
		}
	}

	@Override
	public void setFocus() {
		if (fileReportViewer && currentfile == null) {
			logger.debug("Reloading browser...");
			setInput(DictionManager.currentFile);
		}
		browser.setFocus();
	}

	/**
	 * Any IInputFile is recorded globally, even in the project viewer. In file mode the same file
	 * returns early, and a new one forces a reload. An IOutputFile is replaced by its first
	 * report, unless the current report already belongs to it, which keeps the user's choice. A
	 * different report goes to setReport.
	 */
	public void setInput(Object input) {
		boolean forcereload = false;
		if (input instanceof IInputFile) {
			DictionManager.currentFile = (IInputFile) input;
		}
		if (fileReportViewer && input instanceof IInputFile) {
			if (currentfile == input) {
				return;
			}
			this.currentfile = (IInputFile) input;
			forcereload = true;
		}
		if (input instanceof IOutputFile) {
			iOutputFile = (IOutputFile) input;
			input = Toolkit.head(iOutputFile.getReports());
			if (currentReport != null && currentReport.getOutputFile() == iOutputFile) {
				input = currentReport;
			}
		}
		if (input instanceof IReport && input != currentReport) {
			setReport((IReport) input);
		} else {
			if (forcereload) {
				reloadBrowser(true);
			}
		}
		// A null input, including one produced from an output file above, clears the report.
		if (input == null) {
			setReport(null);
		}
	}

	public IOutputFile getOutputFile() {
		return iOutputFile;
	}

	public boolean isFileReportViewer() {
		return fileReportViewer;
	}

	public IReport getCurrentReport() {
		return currentReport;
	}

	/**
	 * Builds the expand item caption from the file, the report and the panel state; XOR with
	 * inverse flips the hide or show wording. For example, a file viewer with file "a.txt", no
	 * report and a collapsed panel gives "a.txt - File Report Viewer - click to show options".
	 */
	private void setName(boolean inverse) {
		StringBuilder sb = new StringBuilder();
		if (fileReportViewer) {
			// individual
			if (this.currentfile == null) {
				sb.append("no file");
			} else {
				sb.append(this.currentfile.getName());
			}
			sb.append(" - ");
		}
		if (currentReport == null) {
			if (fileReportViewer) {
				sb.append("File ");
			} else {
				sb.append("Project ");
			}
			sb.append("Report Viewer");
		} else {
			sb.append("Report ");
			sb.append(currentReport.getOutputFile().getName());
			// A single backslash separates the output file name from the report name.
			sb.append("\\");
			sb.append(currentReport.getName());
			sb.append(" in project ");
			sb.append(currentReport.getProject().getIProject().getName());
		}
		sb.append(" - click to ");
		if (optionItem.getExpanded() ^ inverse) {
			sb.append("hide");
		} else {
			sb.append("show");
		}
		sb.append(" options");
		optionItem.setText(sb.toString());
	}

	/**
	 * A standalone harness: it prints the input XML, transforms it with a fixed stylesheet and
	 * writes the HTML to a file.
	 */
	public static void main(String[] args) throws Exception {
		File stylesheet = new File("d:/tmp/rtest/ReportStyles/Combined/By analysis.xsl");
		String xml = Toolkit.read(new File("d:/tmp/go.xml"));
		System.out.println(xml);
		System.out.println("-----------");
		String fn = "d:/tmp/out3.html";
		FileWriter fw = new FileWriter(fn);
		transform(xml, stylesheet, fw);
		System.out.println("Written to " + fn);
	}

	@Override
	public void dispose() {
		super.dispose();
	}
}
