/*
 * Shows one segment of a report as HTML in an embedded SWT browser, with read-only fields naming
 * the output file, report and input file. setInput records the report, input file and segment
 * node, then calls openReport with the first style sheet from DictionManager. openReport copies
 * the report file to a temporary XML file and starts a worker thread. The worker builds a small
 * driver document, runs it through the XSLT style sheet, writes the HTML to a temporary file and
 * loads it into the browser on the UI thread; it then deletes the copy and refreshes the report's
 * folder in the Explorer. Toolbar actions print, open a spreadsheet program, export the report and
 * open the segment view.
 */
package com.teltara.ui.views;

import com.teltara.core.util.GenericIOException;
import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.ExportReportDialog;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;
import com.teltara.ui.views.output.SegmentView;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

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
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationAdapter;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.part.ViewPart;

public class CompareView extends ViewPart {

    private static final Logger logger = Logger.getLogger(CompareView.class);
    /**
     * The fully qualified class name serves as this view's id and as the help context id attached
     * to the browser.
     */
    public static final String ID = CompareView.class.getCanonicalName();
    private PrintAction printAction;
    private OpenSpreadsheet openSpreadsheet;
    private ExportAction exportAction;
    private IAction segmentViewAction;
    private Browser browser;
    private Text inputFileNameText;
    private Text fileNameText;
    private Text reportNameText;
    /**
     * Style sheet files loaded when the part is created; setInput always uses element 0, so the
     * list must not be empty once a report is shown.
     */
    private ArrayList<File> styles;
    /**
     * Set by setInput and read by resize, ExportAction and showSegmentView; null until the first
     * report is shown.
     */
    private IReport currentReport;
    private IInputFile currentfile;
    private SegmentNode segmentNode;
    /**
     * Holds the most recent temporary XML copy; each worker thread uses its own final reference
     * instead of this field.
     */
    private File tempFile;

    /**
     * The parent gets a one-column grid: the first row is a header composite and the second is the
     * browser, which takes the remaining space.
     */
    public void createPartControl(Composite parent) {
        GridLayout layout = new GridLayout(1, false);
        layout.marginLeft = 0;
        layout.marginTop = 0;
        layout.marginRight = 0;
        layout.marginBottom = 0;
        parent.setLayout(layout);
        parent.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        Composite composite = new Composite(parent, SWT.NONE);
        // Six columns lay the three label and text pairs out in a single row.
        layout = new GridLayout(6, false);
        layout.marginTop = 0;
        layout.marginBottom = 0;
        layout.marginWidth = 4;
        layout.marginHeight = 4;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
        
        Label label = new Label(composite, SWT.NONE);
        label.setText("Output File:");
        fileNameText = new Text(composite, SWT.BORDER);
        // The text fields are disabled, so they only display the names filled in by setInput.
        fileNameText.setEnabled(false);
        GridData gd = new GridData();
        gd.widthHint = 200;
        fileNameText.setLayoutData(gd);
        
        label = new Label(composite, SWT.NONE);
        label.setText("Report Name:");
        // Loading the styles creates no widget, so placing it between the widgets does not change
        // the grid order.
        styles = new ArrayList<File>(DictionManager.getInstance().getStyles(false));
        reportNameText = new Text(composite, SWT.BORDER);
        reportNameText.setEnabled(false);
        gd = new GridData();
        gd.widthHint = 150;
        reportNameText.setLayoutData(gd);
        
		label = new Label(composite, SWT.NONE);
        label.setText("Input File:");
        inputFileNameText = new Text(composite, SWT.BORDER);
        inputFileNameText.setEnabled(false);
        gd = new GridData();
        gd.widthHint= 200;
        inputFileNameText.setLayoutData(gd);
        
        // The browser is a child of parent, not of the header composite, so it fills the second
        // row of the outer grid.
        browser = new Browser(parent, SWT.FLAT);
        browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // clearInput writes to the browser, so it has to follow the browser's creation.
        clearInput();
        PlatformUI.getWorkbench().getHelpSystem().setHelp(browser, ID);
        
        // Resizing runs both when the browser widget changes size and when a new page has loaded,
        // so the table container matches the browser after each load.
        browser.addControlListener(new ControlAdapter() {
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
        
        // Binds the workbench Copy command to CopyAction while this view is active.
        getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), new CopyAction());
        
        printAction = new PrintAction();
        openSpreadsheet = new OpenSpreadsheet();
        exportAction = new ExportAction(getSite().getShell());
        
        segmentViewAction = new Action("File Report Viewer") {
            @Override
            public void run() {
                showSegmentView();
            }
        };
        
        segmentViewAction.setToolTipText("File Report Viewer");
        segmentViewAction.setImageDescriptor(Activator.getImageDescriptor("icons/segment.gif"));
        // Toolbar order is print, segment view, spreadsheet, export.
        getViewSite().getActionBars().getToolBarManager().add(printAction);
        getViewSite().getActionBars().getToolBarManager().add(segmentViewAction);
        getViewSite().getActionBars().getToolBarManager().add(openSpreadsheet);
        getViewSite().getActionBars().getToolBarManager().add(exportAction);
    }

    /**
     * Sizes the page's "tblcon" element to the browser minus 5 pixels; for an 800 by 600 browser
     * the script sets width "795px" and height "595px". It does nothing before a report has been
     * set, and the script itself skips pages without that element.
     */
    private void resize() {
        if (currentReport == null) {
            return;
        }
        String w = (".style.width = " + '"' + (browser.getSize().x - 5) + "px\"");
        String h = (".style.height = " + '"' + (browser.getSize().y - 5) + "px\"");
        String javascript = ("var e = document.getElementById(\"tblcon\"); if (e!=null) {e" + w + "; e" + h + "}");
        browser.execute(javascript);
    }

    public void clearInput() {
        browser.setText("");
    }

    /**
     * Shows the given segment node's segment.
     */
    public void setInput(final IReport report, IInputFile inputFile, final SegmentNode segmentNode) {
        // The fields are assigned before openReport so the toolbar actions and resize see the new
        // report.
        currentReport = report;
        currentfile = inputFile;
        this.segmentNode = segmentNode;
        fileNameText.setText(currentReport.getOutputFile().getName());
        reportNameText.setText(currentReport.getName());
        inputFileNameText.setText(currentfile.getName());
        // The segment id comes from the node and the first loaded style sheet is used.
        openReport(currentReport.getFile(), segmentNode.getSegmentId(), styles.get(0));
    }

    private void openReport(final File report, final String segmentid, final File stylesheet) {
        // Actions are disabled while loading; on the two early returns below they stay disabled.
        enableActions(false);
        if (!report.exists()) {
            browser.setText("(No input)");
            return;
        }

        // The report is generated from a temporary copy of the output file,
        // which is deleted once the report has been generated
        tempFile = null;
        // The placeholder text shows until the worker loads the generated page.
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
        
        // The transform runs off the UI thread. Every widget update from it goes through
        // Display.asyncExec, because SWT widgets may only be touched on the UI thread.
        // Each worker keeps its own copy: a second report may start before this one ends.
        final File copy = tempFile;
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // generateReport turns transform failures into an HTML error page, so the browser
                // receives either the report or that page.
                final String html = generateReport(copy, segmentid, stylesheet);
                try {
                    // The report's file name is part of the temporary HTML file name.
                    final File tempHtmlFile = File.createTempFile("Report-" + report.getName(), ".html");
                    logger.debug("Create Temp HTML File " + tempHtmlFile.getAbsolutePath());
                    
                    Toolkit.writefile(tempHtmlFile, html);
                    // The HTML file is kept until the JVM exits so the browser and the spreadsheet
                    // action can still read it from its URL.
                    tempHtmlFile.deleteOnExit();
                    
                    Display.getDefault().asyncExec(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // The browser loads the file through its file URL, which triggers
                                // the location listener and hence resize.
                                browser.setUrl(tempHtmlFile.toURI().toURL().toExternalForm());
                            } catch (Exception e) {
                                logger.error(e);
                            }
                        }

                    });
                } catch (IOException e) {
                    logger.error(e);
                } finally {
                    // Delete temp xml output file
                    copy.delete();
                    // Runs from the finally block, so the copy is deleted and the Explorer
                    // refreshed even if writing the HTML failed.
                    showElementInExplorer(report);
                }
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
        // This runs right after the thread starts, so the actions are enabled while the report is
        // still being generated.
        enableActions(true);
    }

    /**
     * Called from the worker thread, so the workspace refresh and Explorer update are posted to
     * the UI thread.
     */
    private void showElementInExplorer(final File file) {
        final IFile iFile = ProjectUtil.fileToIFile(file);
        final IContainer iContainer = iFile.getParent();
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// Refreshing syncs the workspace with the file system so the Explorer can show
					// the files there.
					iFile.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
					Explorer explorer = (Explorer) Explorer.findCommonNavigator();
					CommonViewer viewer = explorer.getCommonViewer();
					// Expands the report's parent folder one level in the Explorer's tree.
					viewer.expandToLevel(iContainer, 1);
				} catch (CoreException e) {
					logger.error("Error refreshing resources after analysis", e);
				}
			}
		});
		
	}

	/**
	 * Builds a driver document whose elements give the style sheet the segment id and the URIs of
	 * the report copy and resources; each value goes through Toolkit.xmlClean before entering an
	 * attribute. For segment id "S1" the document contains <segment id="S1" />. The style sheet
	 * file itself is passed to transform, independent of the xml-stylesheet instruction.
	 */
	private String generateReport(final File report, String segmentid, File stylesheet) {
        logger.debug("generateReport " + report.getName() + " segmentid: " + segmentid + " stylesheet: " + stylesheet.getName());
        
        String xml = "<?xml version='1.0' encoding='UTF-8'?>\n"
                + "<?xml-stylesheet type='text/xsl' href=\"" + Toolkit.xmlClean(stylesheet.toURI().toString()) + "\" ?>"
                + "\n<output>"
                + "\n  <segment id=\"" + Toolkit.xmlClean(segmentid) + "\" />"
                + "\n  <report href=\"" + Toolkit.xmlClean(report.toURI().toString()) + "\" />"
                + "\n  <resources href=\"" + Toolkit.xmlClean(DictionManager.getInstance().getResources().toURI().toString()) + "\" />"
                + "\n</output>";

        try {
            StringWriter sw = new StringWriter();
            transform(xml, stylesheet, sw);
            xml = sw.toString();
        } catch (IOException e) {
            logger.error(e);
            // On failure the result is an HTML error page with the exception text and any cause,
            // line breaks turned into markup.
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
     * Toggles print, export and spreadsheet; the segment view action stays enabled throughout.
     */
    private void enableActions(boolean b) {
        printAction.setEnabled(b);
        exportAction.setEnabled(b);
        openSpreadsheet.setEnabled(b);
    }

    /**
     * Runs the XSLT file over the XML string into the writer. The same listener is set on the
     * factory and the transformer and records every error, fatal error and warning into errorinfo
     * without throwing. A TransformerException is rethrown as GenericIOException carrying the
     * recorded messages and the cause; a factory configuration error is wrapped as well.
     */
    public static void transform(String xml, final File xslt, Writer w) throws IOException {
        final StringBuilder errorinfo = new StringBuilder();
        ErrorListener errorListener = new ErrorListener() {
            private void append(String type, TransformerException exception) {
                errorinfo.append("\n" + type);
                if (exception.getLocator() != null) {
                    // Each entry reads like "\nError@12: message", with the line part only when a
                    // locator is present.
                    errorinfo.append("@" + exception.getLocator().getLineNumber());
                }
                errorinfo.append(": " + exception.getMessageAndLocation());
            }

            @Override
            public void error(TransformerException exception)
                    throws TransformerException {
                append("Error", exception);
            }

            @Override
            public void fatalError(TransformerException exception)
                    throws TransformerException {
                append("Fatal Error", exception);
            }

            @Override
            public void warning(TransformerException exception)
                    throws TransformerException {
                append("Warning", exception);
            }
        };

        try {
            Source xsltSrc = new StreamSource(xslt);
            Source xmlSrc = new StreamSource(new StringReader(xml));
            Result xmlDest = new StreamResult(w);
            TransformerFactory factory = TransformerFactory.newInstance();
            factory.setErrorListener(errorListener);
            Transformer transformer = factory.newTransformer(xsltSrc);
            // A null transformer counts as failure: the messages gathered so far become the
            // exception text, which the catch below wraps.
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

    public void setFocus() {
        browser.setFocus();
    }

    /**
     * Always returns true.
     */
    public boolean isFileReportViewer() {
        return true;
    }

    public IReport getCurrentReport() {
        return currentReport;
    }

    /**
     * Starts disabled and is enabled by enableActions; printing runs window.print() inside the
     * loaded page.
     */
    class PrintAction extends Action {

        public PrintAction() {
            setText("Print");
            setToolTipText("Print this report");
            setImageDescriptor(Activator.getImageDescriptor("icons/print.gif"));
            setEnabled(false);
        }

        @Override
        public void run() {
            browser.execute("javascript:window.print();");
        }

    }

    /**
     * Looks for the program registered for ".xls", then for ".csv", and passes it the browser's
     * current URL, which is the temporary HTML file once a report has loaded; if neither program
     * is found nothing happens.
     */
    class OpenSpreadsheet extends Action {

        public OpenSpreadsheet() {
            setText("Open Spreadsheet");
            setToolTipText("Open this report in an external spreadsheet program");
            setImageDescriptor(Activator.getImageDescriptor("icons/excel.gif"));
            setEnabled(false);
        }

        @Override
        public void run() {
            Program p = Program.findProgram(".xls");
            if (p == null) {
                p = Program.findProgram(".csv");
            }
            if (p != null) {
                p.execute(browser.getUrl());
            }
        }

    }

    /**
     * Opens the export dialog for the report most recently passed to setInput, using the shell
     * captured when the view was created.
     */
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
            ExportReportDialog dialog = new ExportReportDialog(shell, currentReport, null);
            dialog.open();
        }
    }

    /**
     * Registered as the global Copy handler; it asks the page's script to copy the current
     * selection.
     */
    class CopyAction extends Action {

        @Override
        public void run() {
            browser.execute("document.selection.createRange().execCommand(\"Copy\");");
        }
    }
    
    @Override
    public void dispose() {
        super.dispose();
    }

    /**
     * Opens or brings up the segment view and passes it the current report's file and the segment
     * node from the last setInput; any exception, including one from having no report set, is only
     * logged.
     */
    public void showSegmentView() {
        try {
            File outputFile = currentReport.getFile();
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IViewPart part = page.showView(SegmentView.ID);
            SegmentView segmentView = (SegmentView) part;
            segmentView.setInput(outputFile, segmentNode);
            page.activate(part);
        } catch (Exception e) {
            logger.error("Error opening file in File Report Viewer", e);
        }
    }
}
