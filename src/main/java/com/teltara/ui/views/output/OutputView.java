/*
 * Shows every segment of a parsed output file in one table that can be narrowed to a single
 * report. setInput parses the file under a busy cursor, fills the report combo, gathers the
 * segments of all reports into one list and swaps the intro message for the table area.
 * setReportContext then throws away the table, builds a new one with an OutputViewerFilter for the
 * chosen report and a column set taken from DictionManager categories and the first segment, and
 * feeds it the full segment list. createPartControl must run before setInput, since setInput
 * writes into widgets made there. Toolbar and context-menu actions export the table to CSV or open
 * the selected segment.
 */
package com.teltara.ui.views.output;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.ExportToCSVDialog;
import com.teltara.ui.util.ExportUtil;
import com.teltara.ui.util.OutputFileParser;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;
import com.teltara.ui.views.output.models.Variable;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;

/**
 * View that shows the segments of all reports within an output file.
 */
public class OutputView extends ViewPart {
  private final Logger logger = Logger.getLogger(this.getClass().getName());

  /**
   * View id, equal to the class's canonical name.
   */
  public static final String ID = OutputView.class.getCanonicalName();

  /**
   * File now shown; null before any load and after clearInput, which makes the spreadsheet action
   * do nothing and getOutputFile return null.
   */
  private File file;
  private List<ReportNode> reports;
  private String reportName;
  /**
   * Null when the last parse failed; setReportContext calls getReport on it, so it must be set
   * whenever a report is chosen.
   */
  private OutputFileParser parser;
  /**
   * Segments of every report joined in report order, for example all of report A's followed by all
   * of report B's; this whole list is always the viewer input and only the filter narrows it.
   */
  private List<SegmentNode> segments;

  private Text fileNameText;
  private CCombo reportCombo;
  private Text reportDateText;

  /**
   * Headers of the first eight columns; position i also selects segment.getFields().get(i), so
   * each segment needs at least eight fields.
   */
  private static final String[] FIELD_COLUMN_LABELS = { "id1", "id2", "id3", "id4", "id5", "id6", "id7", "id8" };
  /**
   * Fallback headers for the char columns, and its length of five sets how many char columns are
   * made.
   */
  private String[] CHAR_LABELS = { "Char 1", "Char 2", "Char 3", "Char 4", "Char 5" };

  private static final String INTRO_MSG = "This view shows the contents of all the reports within an output file.  "
      + "From the Project Explorer, double-click on an output file to view the contents here.";

  /**
   * Replaced by a new viewer every time setReportContext runs, so references to an older viewer
   * point at disposed widgets.
   */
  private TableViewer tableViewer;
  private OutputViewerFilter reportFilter;

  private Composite parentComposite;
  /**
   * Holds the viewer table and the status bar, and is disposed and rebuilt as a unit.
   */
  private Composite tableComposite;
  private Composite messageComposite;
  private Composite stackComposite;
  /**
   * Its topControl is messageComposite while no file is loaded and parentComposite once setInput
   * succeeds.
   */
  private StackLayout stackLayout;
  private Composite statusBar;
  private Label statusMessageLabel;

  private IAction openSpreadSheetAction;
  private IAction exportAction;
  private IAction openReportViewAction;

  @Override
  public void createPartControl(Composite parent) {
    stackComposite = new Composite(parent, SWT.NONE);
    stackLayout = new StackLayout();
    stackComposite.setLayout(stackLayout);

    messageComposite = createMessageComposite(stackComposite);
    stackLayout.topControl = messageComposite;
    stackComposite.layout();

    parentComposite = new Composite(stackComposite, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.marginTop = 2;
    layout.marginBottom = 2;
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 5;
    parentComposite.setLayout(layout);
    parentComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    createHeaderComposite(parentComposite);

    createTableViewer(parentComposite);

    createActions();
    contributeToActionBars();
  }

  private Composite createMessageComposite(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginWidth = 4;
    layout.marginHeight = 4;
    layout.horizontalSpacing = 12;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    Text introMessageText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
    introMessageText.setText(INTRO_MSG);
    introMessageText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    return composite;
  }

  /**
   * Six grid columns hold three label and field pairs in one row: file name, report combo and
   * analysis date.
   */
  private void createHeaderComposite(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(6, false);
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginWidth = 4;
    layout.marginHeight = 4;
    layout.horizontalSpacing = 12;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

    Label label = new Label(composite, SWT.NONE);
    label.setText("Output File:");

    fileNameText = new Text(composite, SWT.BORDER);
    // Disabled, so the file name is shown but cannot be edited.
    fileNameText.setEnabled(false);
    GridData gd = new GridData();
    gd.widthHint = 200;
    fileNameText.setLayoutData(gd);

    label = new Label(composite, SWT.NONE);
    label.setText("Report Name:");

    reportCombo = new CCombo(composite, SWT.READ_ONLY | SWT.BORDER);
    gd = new GridData();
    gd.widthHint = 150;
    reportCombo.setLayoutData(gd);
    reportCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The chosen entry may be "ALL" or a report name, and setReportContext rebuilds the table
        // for it.
        int index = reportCombo.getSelectionIndex();
        String reportName = reportCombo.getItem(index);
        setReportContext(reportName);
      }
    });

    label = new Label(composite, SWT.NONE);
    label.setText("Analysis Date:");

    reportDateText = new Text(composite, SWT.BORDER);
    reportDateText.setEnabled(false);
    gd = new GridData();
    gd.widthHint = 150;
    reportDateText.setLayoutData(gd);
  }

  /**
   * Only the file reference and the visible page change; the header fields and the table keep
   * their old content behind the message.
   */
  public void clearInput() {
    file = null;
    stackLayout.topControl = messageComposite;
    stackComposite.layout();
  }

  /**
   * reportName may be null. A failed parse shows the intro message and returns before any widget
   * is touched. Otherwise the combo is refilled and the table is rebuilt for the chosen name.
   */
  public void setInput(final File file, String reportName) {
    this.file = file;
    parseFile(file);
    if (parser == null) {
      clearInput();
      return;
    }

    String fileName = parser.getFileName();
    if (fileName != null) {
      fileNameText.setText(fileName);
    }

    reportCombo.removeAll();
    reports = parser.getReports();
    // "ALL" is offered only when there are at least two reports; with two reports A and B the
    // combo holds "ALL", "A", "B".
    if (reports.size() > 1) {
      reportCombo.add("ALL");
    }

    segments = new ArrayList<SegmentNode>();
    for (int i = 0; i < reports.size(); i++) {
      ReportNode report = reports.get(i);
      segments.addAll(report.getSegmentNodes());
      reportCombo.add(report.getReportName());
    }

    // With a single report it is selected whatever reportName was passed, so a one-report file
    // never shows "ALL".
    if (reportCombo.getItemCount() == 1) {
      reportCombo.select(0);
      reportName = reportCombo.getItem(0);

    } else if (reportName == null) {
      reportName = "ALL";
      reportCombo.setText("ALL");
    } else {
      reportCombo.setText(reportName);
    }

    // The table page is put on top before the rebuild so that the new table is laid out in a
    // visible parent.
    stackLayout.topControl = parentComposite;
    stackComposite.layout();
    setReportContext(reportName);

  }

  /**
   * "ALL" clears the date; any other name must be found by parser.getReport. The table is then
   * rebuilt from scratch, so the columns are worked out again from DictionManager on every switch.
   * The row count is read after setInput, so it counts only the rows that passed the new filter.
   */
  private void setReportContext(String reportName) {
    this.reportName = reportName;
    if (reportName.equals("ALL")) {
      reportDateText.setText("");
    } else {
      ReportNode report = parser.getReport(reportName);
      // A report without a date leaves whatever date text was showing before.
      if (report.getReportDate() != null) {
        reportDateText.setText(report.getReportDate());
      }
    }
    createTableViewer(parentComposite);
    tableViewer.addFilter(new OutputViewerFilter(reportName));
    createTableColumns();
    tableViewer.setInput(segments);
    statusMessageLabel.setText("Rows: " + tableViewer.getTable().getItemCount());
    statusBar.layout();
  }

  private void parseFile(final File file) {

    // file must be non-null here, since its absolute path is logged before anything else.
    logger.debug("parsing file: " + file.getAbsolutePath());
    IProgressService service = PlatformUI.getWorkbench().getProgressService();
    try {

      // busyCursorWhile blocks until the runnable ends, so parser is assigned before setInput
      // reads from it. A failure is logged and leaves parser null, so setInput shows no other
      // file's reports.
      service.busyCursorWhile(new IRunnableWithProgress() {
        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          // UNKNOWN total work, because the parser gives no progress count.
          monitor.beginTask("Parsing output file...", IProgressMonitor.UNKNOWN);
          parser = new OutputFileParser(file);
          parser.scan();
          monitor.done();
        }
      });

    } catch (Exception e) {
      logger.error("Error parsing output file", e);
      parser = null;
    }

  }

  /**
   * Any earlier table composite is disposed first, taking its viewer, table and status bar with
   * it, then a new one is appended below the header. Single, full-row selection means
   * handleOpenSelectedSegment deals with at most one segment.
   */
  private void createTableViewer(Composite parent) {

    if (tableComposite != null) {
      tableComposite.dispose();
      tableComposite = null;
    }

    tableComposite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    layout.verticalSpacing = 4;
    tableComposite.setLayout(layout);
    tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

    tableViewer = new TableViewer(tableComposite,
        SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    tableViewer.getTable().setHeaderVisible(true);
    tableViewer.getTable().setLinesVisible(true);
    tableViewer.setContentProvider(new TableContentProvider());
    tableViewer.addDoubleClickListener(new IDoubleClickListener() {
      @Override
      public void doubleClick(DoubleClickEvent event) {
        handleOpenSelectedSegment();
      }
    });

    tableViewer.getTable().addMouseTrackListener(new MouseTrackAdapter() {

      @Override
      public void mouseHover(MouseEvent e) {
        // Tooltip shows the file name of the segment under the pointer; away from any row it is
        // set to an empty string, which clears the previous tip.
        TableItem item = tableViewer.getTable().getItem(new Point(e.x, e.y));
        StringBuilder sb = new StringBuilder(30);
        if (item != null) {
          SegmentNode segment = (SegmentNode) item.getData();
          sb.append(segment.getFileName());
        }
        tableViewer.getTable().setToolTipText(sb.toString());
      }
    });

    GridData gridData = new GridData(GridData.FILL_BOTH);
    tableViewer.getTable().setLayoutData(gridData);

    // Each rebuilt table needs its own context menu, since the old menu went with the disposed
    // table.
    createContextMenu();

    // status bar
    statusBar = new Composite(tableComposite, SWT.NONE);
    layout = new GridLayout(1, false);
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginWidth = 0;
    layout.marginHeight = 0;
    statusBar.setLayout(layout);
    statusBar.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

    statusMessageLabel = new Label(statusBar, SWT.NONE);
    statusMessageLabel.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, true, false));

    // Lays out parentComposite again so that the newly added composite gets its size.
    parent.layout();
  }

  /**
   * Column order: eight field columns, Segment, the general, dictionary, calculated and master
   * variables, five char columns, up to 40 user dictionary columns, Folder, File, Original File,
   * Report, Stakeholder, Short Option, Long Option, Norm, then the final variables. Each variable
   * column reads the segment by its position in the DictionManager list for that category, so the
   * segment's lists must follow the same order.
   */
  private void createTableColumns() {
    new TextCellEditor(tableViewer.getTable());

    TableViewerColumn column;
    for (int i = 0; i < FIELD_COLUMN_LABELS.length; i++) {
      String label = FIELD_COLUMN_LABELS[i];
      column = new TableViewerColumn(tableViewer, SWT.NONE);
      column.getColumn().setText(label);
      column.getColumn().setWidth(50);

      // The loop index is handed to the provider's constructor and read back through
      // getColumnIndex, since i changes each pass and cannot be captured by the inner class.
      column.setLabelProvider(new MyColumnLabelProvider(i) {
        @Override
        public String getText(Object element) {
          SegmentNode segment = (SegmentNode) element;
          return segment.getFields().get(getColumnIndex()).getValue();
        }
      });
    }

    column = new TableViewerColumn(tableViewer, SWT.NONE);
    column.getColumn().setText("Segment");
    column.getColumn().setWidth(100);
    // No-argument provider for a column that reads one fixed property and needs no index.
    column.setLabelProvider(new MyColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        SegmentNode segment = (SegmentNode) element;
        return segment.getSegmentName();
      }
    });

    // Header comes from each variable's label and the cell from the segment's general variable at
    // the same index; with an empty category no columns are added.
    List<Variable> generalVariables = DictionManager.getInstance().getVariablesByCategory("general");
    for (int i = 0; i < generalVariables.size(); i++) {
      Variable var = generalVariables.get(i);
      column = new TableViewerColumn(tableViewer, SWT.NONE);
      column.getColumn().setText(var.getLabel());
      column.getColumn().setWidth(160);
      column.setLabelProvider(new MyColumnLabelProvider(i) {
        @Override
        public String getText(Object element) {
          SegmentNode segment = (SegmentNode) element;
          return segment.getGeneralVariable(getColumnIndex()).getValue();
        }
      });
    }

    List<Variable> dictionaryVariables = DictionManager.getInstance().getVariablesByCategory("dictionary");
    for (int i = 0; i < dictionaryVariables.size(); i++) {
      Variable var = dictionaryVariables.get(i);
      column = new TableViewerColumn(tableViewer, SWT.NONE);
      column.getColumn().setText(var.getLabel());
      column.getColumn().setWidth(100);
      column.setLabelProvider(new MyColumnLabelProvider(i) {
        @Override
        public String getText(Object element) {
          SegmentNode segment = (SegmentNode) element;
          return segment.getDictionaryVariable(getColumnIndex()).getValue();
        }
      });
    }

    List<Variable> calculatedVariables = DictionManager.getInstance().getVariablesByCategory("calculated");
    for (int i = 0; i < calculatedVariables.size(); i++) {
      Variable var = calculatedVariables.get(i);
      column = new TableViewerColumn(tableViewer, SWT.NONE);
      column.getColumn().setText(var.getLabel());
      column.getColumn().setWidth(100);
      column.setLabelProvider(new MyColumnLabelProvider(i) {
        @Override
        public String getText(Object element) {
          SegmentNode segment = (SegmentNode) element;
          return segment.getCalculatedVariable(getColumnIndex()).getValue();
        }
      });
    }

    List<Variable> masterVariables = DictionManager.getInstance().getVariablesByCategory("master");
    for (int i = 0; i < masterVariables.size(); i++) {
      Variable var = masterVariables.get(i);
      column = new TableViewerColumn(tableViewer, SWT.NONE);
      column.getColumn().setText(var.getLabel());
      column.getColumn().setWidth(100);
      column.setLabelProvider(new MyColumnLabelProvider(i) {
        @Override
        public String getText(Object element) {
          SegmentNode segment = (SegmentNode) element;
          return segment.getMasterVariable(getColumnIndex()).getValue();
        }
      });
    }
    // Char and user dictionary column headers come from the first segment of the whole file, not
    // from the selected report. They are then used for every row. A file with no segments gets
    // the default headers of an empty segment.
    SegmentNode segment = segments.isEmpty() ? new SegmentNode() : segments.get(0);
    String label = null;
    for (int i = 0; i < CHAR_LABELS.length; i++) {
      column = new TableViewerColumn(tableViewer, SWT.NONE);

      // The first segment must have at least five char variables. A null label falls back to
      // CHAR_LABELS, so a null at index 2 gives "Char 3".
      label = segment.getCharVariables().get(i).getLabel();
      if (label == null) {
        label = CHAR_LABELS[i];
      }
      column.getColumn().setText(label);
      column.getColumn().setWidth(50);
      column.setLabelProvider(new MyColumnLabelProvider(i) {
        @Override
        public String getText(Object element) {
          SegmentNode segment = (SegmentNode) element;
          return segment.getCharForIndex(getColumnIndex()).getValue();
        }
      });
    }

    // The first ten user dictionary columns are always created. From index 10 on, the loop stops
    // at the first name that is null or starts with "User Dic". For example, if index 10 has such
    // a name, only columns 0 to 9 appear.
    for (int i = 0; i < 40; i++) {
      label = segment.getUserDictionaryVariable(i).getName();
      if (i > 9 && (label == null || label.startsWith("User Dic"))) {
        break;
      }
      column = new TableViewerColumn(tableViewer, SWT.NONE);
      // Only reached for indexes 0 to 9 when the name is null, giving headers "User Dic 1" to
      // "User Dic 10"; index 3, for example, becomes "User Dic 4".
      if (label == null) {
        label = "User Dic " + (i + 1);
      }
      column.getColumn().setText(label);
      column.getColumn().setWidth(70);
      column.setLabelProvider(new MyColumnLabelProvider(i) {
        @Override
        public String getText(Object element) {
          SegmentNode segment = (SegmentNode) element;
          return segment.getUserDictionaryVariable(getColumnIndex()).getValue();
        }
      });
    }

    column = new TableViewerColumn(tableViewer, SWT.NONE);
    column.getColumn().setText("Folder");
    column.getColumn().setWidth(300);
    column.setLabelProvider(new MyColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        SegmentNode segment = (SegmentNode) element;
        return segment.getFolderName();
      }
    });

    column = new TableViewerColumn(tableViewer, SWT.NONE);
    column.getColumn().setText("File");
    column.getColumn().setWidth(200);
    column.setLabelProvider(new MyColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        SegmentNode segment = (SegmentNode) element;
        return segment.getFileName();
      }
    });

    column = new TableViewerColumn(tableViewer, SWT.NONE);
    column.getColumn().setText("Original File");
    column.getColumn().setWidth(500);
    column.setLabelProvider(new MyColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        SegmentNode segment = (SegmentNode) element;
        return segment.getOriginalLocation();
      }
    });
    // canEdit always returns true, so clicking a cell opens a HyperlinkCellEditor loaded with the
    // segment's original location from getValue; because setValue does nothing, the segment never
    // changes.
    column.setEditingSupport(new EditingSupport(tableViewer) {
      @Override
      protected boolean canEdit(Object element) {
        return true;
      }

      @Override
      protected CellEditor getCellEditor(Object element) {
        return new HyperlinkCellEditor(tableViewer.getTable());
      }

      @Override
      protected Object getValue(Object element) {
        SegmentNode segment = (SegmentNode) element;
        return segment.getOriginalLocation();
      }

      @Override
      protected void setValue(Object element, Object value) {
        // nothing handled here.
      }

    });

    column = new TableViewerColumn(tableViewer, SWT.NONE);
    column.getColumn().setText("Report");
    column.getColumn().setWidth(120);
    column.setLabelProvider(new MyColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        SegmentNode segment = (SegmentNode) element;
        // Text before the first colon of the segment id, so "R1:12" shows "R1". Each segment id
        // must contain a colon, since indexOf otherwise returns -1 and substring(0, -1) throws.
        int offset = segment.getSegmentId().indexOf(":");
        return segment.getSegmentId().substring(0, offset);
      }
    });

    column = new TableViewerColumn(tableViewer, SWT.NONE);
    column.getColumn().setText("Stakeholder");
    column.getColumn().setWidth(100);
    column.setLabelProvider(new MyColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        SegmentNode segment = (SegmentNode) element;
        // A segment with no author is shown as "default".
        if (segment.getAuthor() == null) {
          return "default";
        }
        return segment.getAuthor().getName();
      }
    });

    column = new TableViewerColumn(tableViewer, SWT.NONE);
    column.getColumn().setText("Short Option");
    column.getColumn().setWidth(100);
    column.setLabelProvider(new MyColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        SegmentNode segment = (SegmentNode) element;
        return segment.getShortOption();
      }
    });

    column = new TableViewerColumn(tableViewer, SWT.NONE);
    column.getColumn().setText("Long Option");
    column.getColumn().setWidth(100);
    column.setLabelProvider(new MyColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        SegmentNode segment = (SegmentNode) element;
        return segment.getLongOption();
      }
    });

    column = new TableViewerColumn(tableViewer, SWT.NONE);
    column.getColumn().setText("Norm");
    column.getColumn().setWidth(100);
    column.setLabelProvider(new MyColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        SegmentNode segment = (SegmentNode) element;
        return segment.getNorm();
      }
    });

    List<Variable> finalVariables = DictionManager.getInstance().getVariablesByCategory("final");
    for (int i = 0; i < finalVariables.size(); i++) {
      Variable var = finalVariables.get(i);
      column = new TableViewerColumn(tableViewer, SWT.NONE);
      column.getColumn().setText(var.getLabel());
      column.getColumn().setWidth(160);
      column.setLabelProvider(new MyColumnLabelProvider(i) {
        @Override
        public String getText(Object element) {
          SegmentNode segment = (SegmentNode) element;
          return segment.getFinalVariable(getColumnIndex()).getValue();
        }
      });
    }

  }

  /**
   * Returns the list's elements only when the input is an ArrayList, which segments is; any other
   * input, null included, gives an empty table.
   */
  private class TableContentProvider implements IStructuredContentProvider {
    @Override
    public Object[] getElements(Object parent) {
      List results = new ArrayList();
      if (parent instanceof java.util.ArrayList) {
        results = (ArrayList) parent;
      }
      return results.toArray();
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    }
  }

  /**
   * Runs on a double-click and from the context-menu action; only the action catches and logs
   * exceptions. With nothing selected, getFirstElement returns null and that null is passed to
   * showSegmentView.
   */
  private void handleOpenSelectedSegment() {
    // get the selected segment
    StructuredSelection ss = (StructuredSelection) tableViewer.getSelection();
    SegmentNode segmentNode = (SegmentNode) ss.getFirstElement();

    // show the segmentview editor
    DictionManager.showSegmentView(file, segmentNode);
  }

  /**
   * Builds three actions: the first two go on the toolbar in contributeToActionBars and the third
   * is added to the context menu each time it opens.
   */
  protected void createActions() {

    // Open Spreadsheet Action
    openSpreadSheetAction = new Action("Open Spreadsheet") {
      @Override
      public void run() {
        if (file == null) {
          return;
        }
        try {
          // Writes the table as it stands, meaning the current columns and filtered rows, into a
          // new temporary file with comma separators.
          File csvFile = File.createTempFile("TempDictionFile", ".csv");
          ExportUtil.exportSwtTableToCsvFile(tableViewer.getTable(), csvFile, ",");

          BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
            @Override
            public void run() {
              // Opens the CSV with whatever program the system links to that file type.
              Program.launch(csvFile.getAbsolutePath());
            }
          });
          // The temp file stays until the JVM exits, so the external program can still read it
          // after launch returns.
          csvFile.deleteOnExit();
        } catch (Exception e) {
          logger.error(e);
        }
      }
    };
    openSpreadSheetAction.setToolTipText("Open this report in an external spreadsheet program");
    openSpreadSheetAction.setImageDescriptor(Activator.getImageDescriptor("icons/excel.gif"));

    // Export Action
    exportAction = new Action("Export to File") {
      @Override
      public void run() {
        try {
          // The dialog gets the live table, so it exports the columns and rows on screen.
          ExportToCSVDialog dialog = new ExportToCSVDialog(Activator.getActiveWorkbenchShell(), tableViewer.getTable());
          dialog.open();
        } catch (Exception e) {
          logger.error(e);
        }
      }
    };
    exportAction.setToolTipText("Export to a 'csv' file");
    exportAction.setImageDescriptor(Activator.getImageDescriptor("icons/export.gif"));

    openReportViewAction = new Action("Open Report Viewer") {
      @Override
      public void run() {
        try {
          handleOpenSelectedSegment();
        } catch (Exception e) {
          logger.error(e);
        }
      }
    };
    openReportViewAction.setToolTipText("Open Report Viewer");
    openReportViewAction.setImageDescriptor(Activator.getImageDescriptor("icons/report.gif"));
  }

  protected void contributeToActionBars() {
    IActionBars actionBars = getViewSite().getActionBars();
    IMenuManager menuManager = actionBars.getMenuManager();
    // Separators named "additions" and "Additions" mark where other contributions can go; the two
    // names differ in case.
    menuManager.add(new Separator("additions"));
    IToolBarManager toolbarManager = actionBars.getToolBarManager();
    toolbarManager.add(new Separator("Additions"));
    toolbarManager.add(openSpreadSheetAction);
    toolbarManager.add(exportAction);
    actionBars.updateActionBars();
  }

  protected void createContextMenu() {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    // With remove-all set, the menu is emptied each time it opens and fillContextMenu adds the
    // entries again.
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager manager) {
        fillContextMenu(manager);
      }
    });
    Menu menu = menuMgr.createContextMenu(tableViewer.getTable());
    tableViewer.getControl().setMenu(menu);
    // Registering the menu with the site lets other plug-ins add entries to it for this viewer.
    getSite().registerContextMenu(menuMgr, tableViewer);
  }

  public void fillContextMenu(IMenuManager manager) {
    manager.add(openReportViewAction);
  }

  @Override
  public void setFocus() {
    // tableViewer is never null here, because createPartControl always builds a first table.
    tableViewer.getControl().setFocus();
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  /**
   * Null before any load and after clearInput.
   */
  public File getOutputFile() {
    return file;
  }

}
