/*
 * Shows one analyzed segment of an output file in an Eclipse view: a header for picking the input
 * file and the author/segment, and four tabs of read-only fields and tables. The view starts on an
 * intro message. setInput parses the file under a busy cursor, finds the report named by the
 * segment id's prefix, groups its segments by input file name in segmentMap, fills both combos,
 * and then switches the stack layout to the main composite. setContext is the one place that
 * pushes a segment's values into the controls, and both combo listeners go through it, so setInput
 * must have set reportNode and segmentMap first. The toolbar actions use the current reportNode
 * and segmentNode to open the Compare view, to render the segment through an XSL stylesheet into a
 * temporary HTML file for a spreadsheet program, or to open a CSV export dialog.
 */
package com.teltara.ui.views.output;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.ExportToCSVDialog;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.norms.Norm;
import com.teltara.ui.norms.NormEntry;
import com.teltara.ui.util.OutputFileParser;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.CompareView;
import com.teltara.ui.views.output.models.Field;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;
import com.teltara.ui.views.output.models.Variable;
import com.teltara.ui.views.output.providers.CountLabelProvider;
import com.teltara.ui.views.output.providers.RangeLabelProvider;
import com.teltara.ui.widgets.TableComposite;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IProgressService;

/**
 * The SegmentView displays individual segments in tables
 */
public class SegmentView extends ViewPart {

  private final Logger logger = Logger.getLogger(this.getClass().getName());
  /**
   * Shown in a read-only Text on the intro page until setInput succeeds, and again after
   * clearInput.
   */
  private static final String INTRO_MSG =
      "This view shows the contents of an individual file analysis.  From the Project Explorer, expand an output report and double-click an individual file from the report.";
  /**
   * Used as the view id; it is the fully qualified class name, so renaming or moving the class
   * changes it.
   */
  public static final String ID = SegmentView.class.getCanonicalName();

  /**
   * Set at the start of setInput and reset to null by clearInput; the spreadsheet action reads it
   * for the report href and the temp file name.
   */
  private File outputFile;
  /**
   * Segments of the current report, grouped by input file name; the TreeMap keeps keys sorted and
   * each list keeps report order. List positions match the author/segment combo items, which
   * findSegmentByIndex relies on.
   */
  private Map<String, List<SegmentNode>> segmentMap;
  /**
   * Assigned inside the progress runnable in parseFile; null after a failed parse, which setInput
   * treats as "nothing to show".
   */
  private OutputFileParser parser;
  /**
   * The report that the shown segment belongs to; setContext, getVariableRangeValues and the find
   * methods dereference it, so it must be set before any of them run.
   */
  private ReportNode reportNode;
  /**
   * The segment currently on screen; it is replaced on every combo selection and read by all three
   * toolbar actions.
   */
  private SegmentNode segmentNode;

  private Composite messageComposite;
  private Composite stackComposite;
  /**
   * Stacks the intro composite and the main composite; only topControl is visible, and layout()
   * must be called for a change to show.
   */
  private StackLayout stackLayout;
  /**
   * Main content (header plus tab folder), made visible by setInput.
   */
  private Composite comp;
  private CTabFolder tabFolder;

  private StyledText analyzedText;

  /**
   * Both master tables get the same variable list in setContext, one on the Summary tab and one on
   * the Variables tab.
   */
  private TableComposite masterTable1;
  private TableComposite masterTable2;
  private TableComposite calculatedTable;
  private TableComposite dictionaryTable;
  private TableComposite generalTable;
  private TableComposite userDictTable;

  /**
   * These four tables on the Counts tab are cleared on every setContext, then filled only when the
   * report enables their data.
   */
  private TableComposite countedCharactersTable;
  private TableComposite characterCountsTable;
  private TableComposite insistenceCountsTable;
  private TableComposite wordCountsTable;

  /**
   * Each identifier box shows one entry of the segment's field list, index 0 through 7, in order.
   */
  private Text identifier1Text;
  private Text identifier2Text;
  private Text identifier3Text;
  private Text identifier4Text;
  private Text identifier5Text;
  private Text identifier6Text;
  private Text identifier7Text;
  private Text identifier8Text;

  private Text fileNameText;
  private Text reportNameText;
  /**
   * Items are the distinct input file names of the report, sorted; choosing one rebuilds
   * authorSegmentCombo.
   */
  private CCombo inputFileCombo;
  /**
   * Item positions match the list in segmentMap for the chosen input file, so a selection index
   * maps straight to a SegmentNode.
   */
  private CCombo authorSegmentCombo;
  private Text shortOptionText;
  private Text longOptionText;
  private Text normText;
  private Text analysisNameText;
  private Text segmentText;
  private Text stakeholderText;
  private Text viewCharCountsText;
  private Text viewWordCountsText;
  private Text viewInsistenceWordsText;
  private Text viewInputTextText;

  /**
   * Column headers for tables that show a score next to its norm range; getVariableRangeValues
   * fills the range and out-of-range values shown in the last three columns.
   */
  private static final String[] RANGE_LABELS = new String[] {"Variable", "Score", "Normal Range Low", "Normal Range High",
      "Out-Of-Range"};

  /**
   * Score-only headers, used for the general and user dictionary tables, whose variables get no
   * norm range.
   */
  private static final String[] SCORE_LABELS = new String[] {"Variable", "Score"};

  /**
   * Shared by the insistence-word and frequent-word tables.
   */
  private static final String[] WORDS_LABELS = new String[] {"Words", "Count", "Percentage"};
  private static final String[] CHARACTERS_LABELS = new String[] {"Character", "Count", "Percentage"};
  
  /**
   * Used by the counted-characters table, which shows only a label and a count.
   */
  private static final String[] COUNTED_LABELS = new String[] {"Character", "Count"};

  /**
   * Shown in the Processed Text tab when the report did not store text or the segment has none.
   */
  private static final String NO_TEXT_MSG = "The analyzed text is not available for this report. "
      + "You can enable the storage of the analyzed texts in the Project Settings (not recommended for large projects).";

  /**
   * Created in createActions and added to the toolbar by contributeToActionBars, so they are null
   * until createPartControl runs.
   */
  private IAction openSpreadSheetAction;
  private IAction exportAction;
  private IAction compareViewAction;

  /**
   * Formats norm bounds with two decimals, for example a bound of 3.14159 becomes "3.14" and 7
   * becomes "7.00".
   */
  private final static DecimalFormat decimalFormat = new DecimalFormat("0.00");


  /**
   * Builds both pages of the stack and shows the intro until setInput is called. The header is
   * created before the tab folder, so it sits above the tabs in the one-column grid. Tabs are
   * added in order Summary, Processed Text, Counts and Variables, so index 0 is Summary.
   * createActions must run before contributeToActionBars, because that method adds the action
   * fields to the toolbar.
   */
  @Override
  public void createPartControl(Composite parent) {
    parent.setLayout(new FillLayout());
    stackComposite = new Composite(parent, SWT.NULL);
    stackLayout = new StackLayout();
    stackComposite.setLayout(stackLayout);

    // Intro composite
    messageComposite = createMessageComposite(stackComposite);
    // The intro is the top control from the start, so an empty view never shows blank tables.
    stackLayout.topControl = messageComposite;
    stackComposite.layout();

    // The real deal
    comp = new Composite(stackComposite, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.marginTop = 2;
    layout.marginBottom = 2;
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 5;
    comp.setLayout(layout);
    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    comp.setLayoutData(gridData);

    createHeaderComposite(comp);

    tabFolder = new CTabFolder(comp, SWT.TOP | SWT.FLAT);
    tabFolder.setSimple(false);
    tabFolder.setFont(comp.getFont());
    tabFolder.setLayout(new GridLayout());
    tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // customizeTabFolder ends with setSimple(true), which overrides the setSimple(false) just
    // above, so the folder ends up with simple tabs.
    customizeTabFolder(tabFolder);

    createSummaryTab();
    createTextTab();
    createCountsTab();
    createVariablesTab();
    createActions();
    contributeToActionBars();

    // Selects Summary, the first tab created.
    tabFolder.setSelection(0);
  }

  /**
   * Creates a composite with directions controls
   * 
   * @param parent
   */
  private Composite createMessageComposite(Composite parent) {

    // One-column grid holding a single read-only Text that fills the page.
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginWidth = 4;
    layout.marginHeight = 4;
    layout.horizontalSpacing = 12;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    Text introMessageText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
    introMessageText.setText(INTRO_MSG);
    introMessageText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    return composite;
  }

  /**
   * Create the header, shows the name of the output file
   * 
   * @param parent
   */
  private void createHeaderComposite(Composite parent) {
    Composite composite = new Composite(parent, SWT.NULL);
    // Eight columns fit the four label-plus-control pairs of the header on one row.
    GridLayout layout = new GridLayout(8, false);
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginWidth = 4;
    layout.marginHeight = 4;
    layout.horizontalSpacing = 12;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

    Label label = new Label(composite, SWT.NULL);
    label.setText("Output File:");

    // Disabled rather than read-only, so the output file name can't be focused or edited.
    fileNameText = new Text(composite, SWT.BORDER);
    fileNameText.setEnabled(false);
    GridData gd = new GridData();
    gd.widthHint = 200;
    fileNameText.setLayoutData(gd);

    label = new Label(composite, SWT.NULL);
    label.setText("Report Name:");

    reportNameText = new Text(composite, SWT.BORDER);
    reportNameText.setEnabled(false);
    gd = new GridData();
    gd.widthHint = 150;
    reportNameText.setLayoutData(gd);

    label = new Label(composite, SWT.NULL);
    label.setText("Input File:");

    inputFileCombo = new CCombo(composite, SWT.BORDER | SWT.READ_ONLY);
    inputFileCombo.setVisibleItemCount(25);
    gd = new GridData();
    gd.widthHint = 250;
    inputFileCombo.setLayoutData(gd);
    // Choosing another input file rebuilds the author/segment items for it and then shows the
    // segment at position 0 of that file's list.
    inputFileCombo.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The combo text is the key into segmentMap, because its items come from the same file
        // names used to build the map.
        String inputFileName = inputFileCombo.getText();
        setSegmentsForInputFile(inputFileName);
        // The combo items show author and segment, so select the first segment by position
        segmentNode = findSegmentByIndex(inputFileName, 0);
        setContext(segmentNode);
      }
    });

    label = new Label(composite, SWT.NULL);
    label.setText("Author and Segment:");

    authorSegmentCombo = new CCombo(composite, SWT.BORDER | SWT.READ_ONLY);
    authorSegmentCombo.setVisibleItemCount(25);
    gd = new GridData();
    gd.widthHint = 250;
    authorSegmentCombo.setLayoutData(gd);
    // The selection index is used directly as a position in segmentMap's list for the current
    // input file; this works because setSegmentsForInputFile adds items in that list's order.
    authorSegmentCombo.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        String inputFileName = inputFileCombo.getText();
        int index = authorSegmentCombo.getSelectionIndex();
        segmentNode = findSegmentByIndex(inputFileName, index);
        setContext(segmentNode);
      }
    });
  }

  /**
   * Create summary tab
   */
  private void createSummaryTab() {
    CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL);
    tabItem.setText("Summary");
    // Both expand flags let the content grow to the viewport; the minimum size set below decides
    // when scrollbars appear.
    ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);

    Composite composite = new Composite(scrolledComposite, SWT.NONE);
    // Two columns place the general and option groups on the first row and the descriptive and
    // identifier groups on the second, then the master table.
    GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 12;
    layout.verticalSpacing = 12;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    createGeneralGroup(composite);
    createOptionGroup(composite);
    createDescriptiveGroup(composite);
    createIdentifierGroup(composite);

    masterTable1 =
        new TableComposite(composite, SWT.NULL, 2, RANGE_LABELS, new RangeLabelProvider(), "Master Variables", 150, 120);

    scrolledComposite.setContent(composite);
    // The minimum size is computed once, from the empty controls at creation time, and is not
    // recomputed when data is loaded.
    scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    tabItem.setControl(scrolledComposite);

  }

  /**
   * Create group with general info controls
   * 
   * @param parent
   */
  private void createGeneralGroup(Composite parent) {
    // Two-column grid of label and read-only Text pairs; setContext fills the texts.
    Group group = new Group(parent, SWT.NULL);
    group.setText("General Information");
    GridLayout layout = new GridLayout(2, false);
    layout.marginTop = 2;
    layout.marginBottom = 2;
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 5;
    group.setLayout(layout);
    group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

    Label label = new Label(group, SWT.NULL);
    label.setText("Report Name:");
    analysisNameText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    analysisNameText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Segment:");
    segmentText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    segmentText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Stakeholder:");
    stakeholderText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    stakeholderText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));
  }


  /**
   * Create group with options controls
   * 
   * @param parent
   */
  private void createOptionGroup(Composite parent) {
    // Shows the report's short and long file options and the label of its norm, all taken from
    // reportNode in setContext.
    Group group = new Group(parent, SWT.NULL);
    group.setText("Processing Options");
    GridLayout layout = new GridLayout(2, false);
    layout.marginTop = 2;
    layout.marginBottom = 2;
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 5;
    group.setLayout(layout);
    group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

    Label label = new Label(group, SWT.NULL);
    label.setText("Short Files Option:");
    shortOptionText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    shortOptionText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Long Files Option:");
    longOptionText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    longOptionText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Norm:");
    normText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    normText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));
  }

  /**
   * Create group with descriptives controls
   * 
   * @param parent
   */
  private void createDescriptiveGroup(Composite parent) {
    // Each Text shows whether the report enabled that output, as text from
    // ProjectUtil.convertBooleanToYesNo.
    Group group = new Group(parent, SWT.NULL);
    group.setText("Show Descriptives");
    GridLayout layout = new GridLayout(2, false);
    layout.marginTop = 2;
    layout.marginBottom = 2;
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 5;
    group.setLayout(layout);
    group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

    Label label = new Label(group, SWT.NULL);
    label.setText("Word Counts:");
    viewWordCountsText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    viewWordCountsText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Character Counts:");
    viewCharCountsText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    viewCharCountsText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Insistence Words:");
    viewInsistenceWordsText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    viewInsistenceWordsText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Processed Text:");
    viewInputTextText = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    viewInputTextText.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));
  }

  /**
   * Create group with Identifier controls
   * 
   * @param parent
   */
  private void createIdentifierGroup(Composite parent) {
    Group group = new Group(parent, SWT.NULL);
    group.setText("Field Identifiers");
    // Four columns hold two label/text pairs per row, so the eight identifiers take four rows.
    GridLayout layout = new GridLayout(4, false);
    layout.marginTop = 2;
    layout.marginBottom = 2;
    layout.horizontalSpacing = 10;
    layout.verticalSpacing = 5;
    group.setLayout(layout);
    group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));

    Label label = new Label(group, SWT.NULL);
    label.setText("Id1:");
    identifier1Text = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    identifier1Text.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Id2:");
    identifier2Text = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    identifier2Text.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Id3:");
    identifier3Text = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    identifier3Text.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Id4:");
    identifier4Text = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    identifier4Text.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Id5:");
    identifier5Text = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    identifier5Text.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Id6:");
    identifier6Text = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    identifier6Text.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Id7:");
    identifier7Text = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    identifier7Text.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));

    label = new Label(group, SWT.NULL);
    label.setText("Id8:");
    identifier8Text = new Text(group, SWT.BORDER | SWT.READ_ONLY);
    identifier8Text.setLayoutData(new GridData(GridData.FILL, SWT.NULL, true, false));
  }


  /**
   * Create processed text tab
   */
  private void createTextTab() {
    CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL);
    tabItem.setText("Processed Text");

    Composite composite = new Composite(tabFolder, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    layout.horizontalSpacing = 12;
    layout.verticalSpacing = 12;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // Read-only and word-wrapped; it receives either the segment's processed text or NO_TEXT_MSG.
    analyzedText = new StyledText(composite, SWT.BORDER | SWT.V_SCROLL);
    analyzedText.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    analyzedText.setWordWrap(true);
    analyzedText.setEditable(false);

    tabItem.setControl(composite);
  }

  /**
   * Create counts tab
   */
  private void createCountsTab() {
    CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL);
    tabItem.setText("Counts");
    ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);

    Composite composite = new Composite(scrolledComposite, SWT.NONE);
    // Two-column grid, so the four count tables form two rows of two.
    GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 12;
    layout.verticalSpacing = 12;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // Filled only with character variables whose labels do not start with "Char"; see setContext.
    countedCharactersTable =
        new TableComposite(composite, SWT.NULL, 1, COUNTED_LABELS, new RangeLabelProvider(), "Counted Characters", 300);

    characterCountsTable =
        new TableComposite(composite, SWT.NULL, 1, CHARACTERS_LABELS, new CountLabelProvider(), "Character Counts", 300);

    insistenceCountsTable =
        new TableComposite(composite, SWT.NULL, 1, WORDS_LABELS, new CountLabelProvider(), "Words Used For Insistence Score",
            800);

    wordCountsTable =
        new TableComposite(composite, SWT.NULL, 1, WORDS_LABELS, new CountLabelProvider(), "Frequent Word Counts", 800);

    scrolledComposite.setContent(composite);
    scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    tabItem.setControl(scrolledComposite);
  }

  /**
   * Create variables tab
   */
  private void createVariablesTab() {
    // Two-column grid holding general, user dictionary, dictionary, calculated and master tables
    // in creation order.
    CTabItem tabItem = new CTabItem(tabFolder, SWT.NULL);
    tabItem.setText("Variables");
    ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
    scrolledComposite.setExpandHorizontal(true);
    scrolledComposite.setExpandVertical(true);

    Composite composite = new Composite(scrolledComposite, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    layout.horizontalSpacing = 12;
    layout.verticalSpacing = 12;
    composite.setLayout(layout);
    composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

    // Receives the general variables followed by the final variables, combined into one list.
    generalTable =
        new TableComposite(composite, SWT.NULL, 1, SCORE_LABELS, new RangeLabelProvider(), "General Variables", 140);

    userDictTable =
        new TableComposite(composite, SWT.NULL, 1, SCORE_LABELS, new RangeLabelProvider(), "User Dictionaries", 140);

    dictionaryTable =
        new TableComposite(composite, SWT.NULL, 2, RANGE_LABELS, new RangeLabelProvider(), "Dictionary Variables", 600);

    calculatedTable =
        new TableComposite(composite, SWT.NULL, 2, RANGE_LABELS, new RangeLabelProvider(), "Calculated Variables", 140);

    // Duplicate of the master table on the Summary tab, fed the same list.
    masterTable2 =
        new TableComposite(composite, SWT.NULL, 2, RANGE_LABELS, new RangeLabelProvider(), "Master Variables", 140);

    scrolledComposite.setContent(composite);
    scrolledComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    tabItem.setControl(scrolledComposite);
  }

  /**
   * Cleanup view input
   * 
   */
  public void clearInput() {
    // Only outputFile is reset; parser, reportNode, segmentNode and the control contents keep
    // their values while hidden behind the intro.
    outputFile = null;
    stackLayout.topControl = messageComposite;
    stackComposite.layout();
  }

  /**
   * Set the input file and segment and show it in the View
   * 
   * @param outputFile
   * @param segmentNode
   */
  public void setInput(File outputFile, SegmentNode segmentNode) {
    // Fails with a NullPointerException if either argument is null, since both are dereferenced
    // here.
    logger.debug("setInput outputFile: " + outputFile.getName() + " segment name: " + segmentNode.getSegmentName() + " id: "
        + segmentNode.getSegmentId());

    // Set file and name
    this.outputFile = outputFile;

    // Scan the file looking for segments
    parseFile(outputFile);
    // parseFile sets parser to null on any failure, so a bad file sends the view back to the
    // intro.
    if (parser == null) {
      clearInput();
      return;
    }

    // Set the file name field
    String fileName = parser.getFileName();
    // A null file name leaves the previous text in the field.
    if (fileName != null) {
      fileNameText.setText(fileName);
    }

    // Get the report name from the segment's id
    int offset = segmentNode.getSegmentId().indexOf(":");
    // The report name is everything before the first colon of the segment id; for example "Report
    // A:12" gives "Report A". An id without a colon makes indexOf return -1, and substring then
    // throws.
    String reportName = segmentNode.getSegmentId().substring(0, offset);
    reportNameText.setText(reportName);

    // Get the report the segment belongs to
    reportNode = parser.getReport(reportName);
    // On these early returns the file and report name fields are already updated, but the combos
    // and stack page are not changed.
    if (reportNode == null) {
      logger.debug("OutputFileParser found no report " + reportName);
      return;
    }
    if (reportNode.getSegmentNodes() == null || reportNode.getSegmentNodes().size() == 0) {
      logger.debug("OutputFileParser returned no segments for report " + reportName);
      return;
    }

    // Set the list of input file names
    Set<String> inputFileNames = new TreeSet<String>();
    // Collected into a TreeSet, so duplicates collapse and the combo lists names alphabetically.
    for (SegmentNode segment : reportNode.getSegmentNodes()) {
      inputFileNames.add(segment.getFileName());
    }
    inputFileCombo.setItems(inputFileNames.toArray(new String[0]));
    inputFileCombo.setText(segmentNode.getFileName());

    // Find the selected segment by its ID; the passes of the authors share the segment name
    for (SegmentNode segment : reportNode.getSegmentNodes()) {
      // The caller's node may come from a different parse; swapping in the instance from this
      // report lets indexOf on segmentMap's lists find it below. If no id matches, the caller's
      // node is kept.
      if (segment.getSegmentId().equals(segmentNode.getSegmentId())) {
        segmentNode = segment;
        break;
      }
    }

    // Build a map of segment lists keyed by file name
    segmentMap = new TreeMap<String, List<SegmentNode>>();
    // Groups segments by input file, keeping report order inside each list.
    String key = null;
    for (SegmentNode segment : reportNode.getSegmentNodes()) {
      key = segment.getFileName();
      if (!segmentMap.containsKey(key)) {
        segmentMap.put(key, new ArrayList<SegmentNode>());
      }
      segmentMap.get(key).add(segment);
    }

    // Setup the segments for the selected input file
    setSegmentsForInputFile(segmentNode.getFileName());
    // Overrides the select(0) done by setSegmentsForInputFile; indexOf returns -1 if the node is
    // not in the list.
    authorSegmentCombo.select(segmentMap.get(segmentNode.getFileName()).indexOf(segmentNode));

    // Set the stack layout to the view and set the context
    stackLayout.topControl = comp;
    // setContext ends with stackComposite.layout(), which makes the topControl change just above
    // visible.
    setContext(segmentNode);
    return;
  }

  /**
   * Get the segments for an input file
   * 
   * @param inputFileName
   */
  private void setSegmentsForInputFile(String inputFileName) {
    // The file name must be a key of segmentMap; a missing key gives a null list and the loop
    // throws.
    List<SegmentNode> segments = segmentMap.get(inputFileName);
    authorSegmentCombo.removeAll();
    for (SegmentNode aSegmentNode : segments) {
      StringBuilder sb = new StringBuilder();
      // Builds each item from the author name and segment name: author "Reviewer" and segment "S1"
      // give "Reviewer, S1"; segment "-" gives just "Reviewer"; no author and segment "S1" gives
      // "S1".
      if (aSegmentNode.getAuthor() != null) {
        sb.append(aSegmentNode.getAuthor().getName());
      }
      if (!"-".equals(aSegmentNode.getSegmentName())) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(aSegmentNode.getSegmentName());
      }
      authorSegmentCombo.add(sb.toString());
    }
    // Selecting item 0 matches the index-0 lookup done by the input file listener.
    if (authorSegmentCombo.getItemCount() > 0) {
      authorSegmentCombo.select(0);
    }
  }

  /**
   * Set the segment context in the view
   * 
   * @param segmentNode
   */
  private void setContext(SegmentNode segmentNode) {
    // Stored first so actions and lookups see the segment now on screen.
    this.segmentNode = segmentNode;

    // Set the general controls
    segmentText.setText(segmentNode.getSegmentName());
    analysisNameText.setText(reportNode.getReportName());
    // A segment without an author is shown with the stakeholder "default".
    if (segmentNode.getAuthor() == null) {
      stakeholderText.setText("default");
    } else {
      stakeholderText.setText(segmentNode.getAuthor().getName());
    }

    // Set the options
    shortOptionText.setText(reportNode.getShortOption());
    // These and the norm label come from the report, so they stay the same while the user moves
    // between segments of one report.
    longOptionText.setText(reportNode.getLongOption());
    normText.setText(reportNode.getNorm().getLabel());


    // Set the view options
    viewCharCountsText.setText(ProjectUtil.convertBooleanToYesNo(reportNode.getCharacterCount()));
    viewWordCountsText.setText(ProjectUtil.convertBooleanToYesNo(reportNode.getWordCount()));
    viewInsistenceWordsText.setText(ProjectUtil.convertBooleanToYesNo(reportNode.getInsistenceCount()));
    viewInputTextText.setText(ProjectUtil.convertBooleanToYesNo(reportNode.getProcessedText()));

    // Set the analyzed text field, unless it's not available
    if (reportNode.getProcessedText() && segmentNode.getProcessedText() != null) {
      // Needs both the report flag and the text itself; either one missing shows NO_TEXT_MSG.
      analyzedText.setText(segmentNode.getProcessedText());
    } else {
      analyzedText.setText(NO_TEXT_MSG);
    }

    // Set the identifier fields
    List<Field> fields = segmentNode.getFields();
    // Expects at least eight fields; a shorter list throws IndexOutOfBoundsException partway,
    // leaving earlier boxes updated.
    identifier1Text.setText(fields.get(0).getValue());
    identifier2Text.setText(fields.get(1).getValue());
    identifier3Text.setText(fields.get(2).getValue());
    identifier4Text.setText(fields.get(3).getValue());
    identifier5Text.setText(fields.get(4).getValue());
    identifier6Text.setText(fields.get(5).getValue());
    identifier7Text.setText(fields.get(6).getValue());
    identifier8Text.setText(fields.get(7).getValue());

    // Setup the counts
    countedCharactersTable.setInput(null);
    // Clearing all count tables first ensures that a table whose output is disabled shows no rows
    // left over from the previous segment.
    characterCountsTable.setInput(null);
    insistenceCountsTable.setInput(null);
    wordCountsTable.setInput(null);
    
    
    // If there is counted characters variables others than
    // the character variables, place them on the table.
    List<Variable> tempCharList = new ArrayList<Variable>();
    // Keeps every character variable whose label does not start with "Char"; if none is left, the
    // title turns into a hint instead.
    for (Variable var : segmentNode.getCharVariables()) {
      if (!var.getLabel().startsWith("Char")) {
        tempCharList.add(var);
      }
    }
    if (tempCharList.size() > 0) {
      countedCharactersTable.setInput(tempCharList);
      countedCharactersTable.setTitle("Counted Characters");
    } else {
      countedCharactersTable.setTitle("Counted characters can be specified in the Global or Project Settings.");
    }

    // If character counts are enabled place them on the table.
    if (reportNode.getCharacterCount()) {
      // Each count table is filled only when the report enables that count; otherwise its title
      // says where to enable it.
      characterCountsTable.setInput(segmentNode.getCharacterCounts());
      characterCountsTable.setTitle("Character Counts");
    } else {
      characterCountsTable.setTitle("Character Counts can be turned on in the Global or Project Settings.");
    }

    // If insistence word counts are enabled place them on the table.
    if (reportNode.getInsistenceCount()) {
      insistenceCountsTable.setInput(segmentNode.getInsistenceCounts());
      insistenceCountsTable.setTitle("Words Used For Insistence Score");
    } else {
      insistenceCountsTable.setTitle("Insistence Words can be turned on in the Global or Project Settings.");
    }

    // If word counts are enabled place them on the table.
    if (reportNode.getWordCount()) {
      wordCountsTable.setInput(segmentNode.getWordCounts());
      wordCountsTable.setTitle("Word Counts");
    } else {
      wordCountsTable.setTitle("Word Counts can be turned on in the Global or Project Settings.");
    }

    // Combine the General and Final Variables
    List<Variable> generalVariables = segmentNode.getGeneralVariables();
    List<Variable> finalVariables = segmentNode.getFinalVariables();
    // A new list, general variables first, so the segment's own lists are not changed.
    List<Variable> bothVariableLists = new ArrayList<Variable>();
    bothVariableLists.addAll(generalVariables);
    bothVariableLists.addAll(finalVariables);
    generalTable.setInput(bothVariableLists);

    // Setup the master variables
    List<Variable> masterVariables = segmentNode.getMasterVariables();
    // Sets range and out-of-range values on the Variable objects in place before the tables read
    // them; master variables feed both master tables.
    getVariableRangeValues(masterVariables);
    masterTable1.setInput(masterVariables);
    masterTable2.setInput(masterVariables);

    // Setup the calculated variables
    List<Variable> calculatedVariables = segmentNode.getCalculatedVariables();
    getVariableRangeValues(calculatedVariables);
    calculatedTable.setInput(calculatedVariables);

    // Setup the dictionary variables
    List<Variable> dictionaryVariables = segmentNode.getDictionaryVariables();
    getVariableRangeValues(dictionaryVariables);
    dictionaryTable.setInput(dictionaryVariables);

    // Setup the User Dictionary variables. Remove the variables at the user dict
    // level that are for the "default".
    List<Variable> userDictVariables = new ArrayList<Variable>();
    // Variables whose name starts with "User" are left out of the user dictionary table.
    for (Variable var : segmentNode.getUserDictionaryVariables()) {
      if (!var.getName().startsWith("User")) {
        userDictVariables.add(var);
      }
    }
    userDictTable.setInput(userDictVariables);
    // Re-lays out the stack so a topControl change made by setInput takes effect.
    stackComposite.layout();
  }

  /**
   * Get the range values for variable, use the norms from the report to determine if the variable is out of
   * range and mark it with a "*".
   * 
   * @param variables
   */
  private void getVariableRangeValues(List<Variable> variables) {
    // Casts the report norm to Norm for getEntry; every variable name must have an entry, or
    // normEntry is null and the comparison throws.
    Norm norm = (Norm) reportNode.getNorm();
    for (Variable var : variables) {
      NormEntry normEntry = norm.getEntry(var.getName());
      // Variable values are strings; a non-numeric value throws NumberFormatException and stops
      // the loop.
      float score = Float.parseFloat(var.getValue());
      // Bounds are inclusive: with low 10 and hi 20, a score of 20 is in range and 25 is marked
      // "*".
      if (score < normEntry.getLow() || score > normEntry.getHi()) {
        var.setOutOfRange("*");
      }
      // Bounds are stored as two-decimal strings, for example 10 becomes "10.00".
      var.setMinRange(decimalFormat.format(normEntry.getLow()));
      var.setMaxRange(decimalFormat.format(normEntry.getHi()));
    }
  }


  /**
   * Scan the file to find the report segments
   * 
   * @param file
   */
  private void parseFile(File file) {
    // Runs the scan on the workbench progress service so the UI shows a busy cursor; the file
    // parameter is captured by the anonymous runnable.
    IProgressService service = PlatformUI.getWorkbench().getProgressService();
    try {
      // busyCursorWhile blocks the caller until the runnable ends. The parser field is assigned
      // inside it. If parsing fails, the error is logged and parser is set to null, which setInput
      // checks.
      service.busyCursorWhile(new IRunnableWithProgress() {
        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          // The amount of work is unknown, so the monitor shows an indeterminate task.
          monitor.beginTask("Parsing output file...", IProgressMonitor.UNKNOWN);
          // A new parser is created on every call, so results from an earlier file never mix in.
          parser = new OutputFileParser(file);
          parser.scan();
          monitor.done();
        }
      });
    } catch (Exception e) {
      logger.error("Error parsing output file", e);
      // Any failure, including a wrapped InvocationTargetException or an interruption, ends with
      // parser null.
      parser = null;
    }
  }

  /**
   * Create the actions
   */
  protected void createActions() {

    // Compare View
    compareViewAction = new Action("Compare Viewer") {
      // Delegates to showCompareView, which does nothing before a report has been loaded.
      public void run() {
        showCompareView();
      }
    };
    compareViewAction.setToolTipText("Open Compare Viewer");
    compareViewAction.setImageDescriptor(Activator.getImageDescriptor("icons/compare_view.gif"));

    // Spreadsheet Action
    openSpreadSheetAction = new Action("Open Spreadsheet") {
      public void run() {
        // The tabbed stylesheet is used both as the xml-stylesheet href and as the transform's
        // stylesheet.
        File stylesheet = DictionManager.getInstance().getTabbedStyleSheet();

        // Reads outputFile and segmentNode directly, so this action throws if run before setInput
        // has shown a segment.
        logger.debug("Create Temp HTML " + outputFile.getName() + " segmentid: " + segmentNode.getSegmentId() + " stylesheet: "
            + stylesheet.getName());

        // Every inserted value goes through Toolkit.xmlClean before it is placed inside
        // double-quoted attributes.
        StringBuilder xml = new StringBuilder();
        // This builds a small XML document whose stylesheet instruction, segment id and report and
        // resources hrefs are passed to CompareView.transform together with the stylesheet. All paths
        // are written as file URIs.
        xml.append("<?xml version='1.0' encoding='UTF-8'?>");
        xml.append("\n<?xml-stylesheet type='text/xsl' href=\"");
        xml.append(Toolkit.xmlClean(stylesheet.toURI().toString()));
        xml.append("\" ?>");
        xml.append("\n<output>");
        xml.append("\n  <segment id=\"");
        xml.append(Toolkit.xmlClean(segmentNode.getSegmentId()));
        xml.append("\" />");

        try {
          xml.append("\n  <report href=\"");
          xml.append(Toolkit.xmlClean(outputFile.toURI().toString()));
          xml.append("\" />");

          xml.append("\n  <resources href=\"");
          xml.append(Toolkit.xmlClean(DictionManager.getInstance().getResources().toURI().toString()));
          xml.append("\" />");
          xml.append("\n</output>");

          // Transform the XML using the style sheet
          StringWriter sw = new StringWriter();
          // On success the builder is replaced by the transform output, so the XML request is
          // dropped and only the result is written.
          CompareView.transform(xml.toString(), stylesheet, sw);
          xml = new StringBuilder();
          xml.append(sw.toString());

        } catch (Exception e) {
          logger.error(e);
          // On failure an HTML error page is appended after the partial XML, with line breaks in
          // the messages turned into HTML tags so the page still opens.
          xml.append("<html><body><h1>Error</h1><p>");
          xml.append(e.toString().replace("\n", "<br />"));
          if (e.getCause() != null) {
            xml.append("</p><p>Caused by:</p><p>");
            xml.append(e.getCause().toString().replace("\n", "<p>"));
          }
          xml.append("<pre>" + xml.toString() + "</pre>");
          xml.append("</body></html>");
        }
        try {
          // The "Report-" prefix keeps the temp file prefix at least three characters long, as
          // File.createTempFile requires.
          final File tempHtmlFile = File.createTempFile("Report-" + outputFile.getName(), ".html");
          logger.debug("Create Temp HTML File " + tempHtmlFile.getAbsolutePath());
          Toolkit.writefile(tempHtmlFile, xml.toString());
          // The file lasts until the JVM exits, so the external program can still read it after
          // this action returns.
          tempHtmlFile.deleteOnExit();

          // Program lookup and launch are deferred with asyncExec onto the display thread; errors
          // there are only logged.
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              try {
                // Tries the program registered for ".xls" first, then ".csv"; if neither exists,
                // nothing is opened and nothing is reported.
                Program p = Program.findProgram(".xls");
                if (p == null) {
                  p = Program.findProgram(".csv");
                }
                if (p != null) {
                  p.execute(tempHtmlFile.getAbsolutePath());
                }
              } catch (Exception e) {
                logger.error(e);
              }
            }
          });
        } catch (Exception e) {
          logger.error(e);
        }
      }
    };
    openSpreadSheetAction.setToolTipText("Open this report in an external spreadsheet program");
    openSpreadSheetAction.setImageDescriptor(Activator.getImageDescriptor("icons/excel.gif"));

    // Export to csv file Action
    exportAction = new Action("Export to File") {
      public void run() {
        try {
          // The dialog gets the segment on screen now; export works from segmentNode, not from the
          // parsed file.
          ExportToCSVDialog dialog = new ExportToCSVDialog(Activator.getActiveWorkbenchShell(), segmentNode);
          dialog.open();
        } catch (Exception e) {
          logger.error(e);
        }
      }
    };
    exportAction.setToolTipText("Export to a 'csv' file");
    exportAction.setImageDescriptor(Activator.getImageDescriptor("icons/export.gif"));
  }

  /**
   * Contribute the actions to the view's tool bar
   */
  protected void contributeToActionBars() {
    IActionBars actionBars = getViewSite().getActionBars();
    IMenuManager menuManager = actionBars.getMenuManager();
    // The menu only gets the standard additions group; all three actions go on the toolbar.
    menuManager.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    IToolBarManager toolbarManager = actionBars.getToolBarManager();
    toolbarManager.add(new Separator("Additions"));
    // Toolbar order follows the add order: compare, spreadsheet, export.
    toolbarManager.add(compareViewAction);
    toolbarManager.add(openSpreadSheetAction);
    toolbarManager.add(exportAction);
    actionBars.updateActionBars();
  }

  @Override
  public void dispose() {
    // No extra cleanup; colors in customizeTabFolder come from the JFace registry and fonts are
    // shared, so nothing is disposed here.
    super.dispose();
  }

  public void setFocus() {
    // Focus goes to the stack composite, whichever page is on top.
    stackComposite.setFocus();
  }


  /**
   * Get rid of double look "folder" tabs
   * 
   * @param tabFolder
   */
  public static void customizeTabFolder(CTabFolder tabFolder) {
    // Reuses the workbench's active-tab colors from the shared JFace registry, so this view's
    // selected tab matches other views.
    ColorRegistry reg = JFaceResources.getColorRegistry();
    Color c1 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_START");
    Color c2 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END");
    // A vertical gradient from the start color to the end color across the full tab height.
    tabFolder.setSelectionBackground(new Color[] {c1, c2}, new int[] {100}, true);
    tabFolder.setSelectionForeground(reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_TEXT_COLOR"));
    tabFolder.setSimple(true);
  }

  /**
   * Get the output file
   * 
   * @return
   */
  public File getOutputFile() {
    // Null before the first setInput and after clearInput.
    return outputFile;
  }

  /**
   * Find the segment with a specific input file name and segment name in the report
   * 
   * @param inputFileName
   * @param segmentName
   * @return
   */
  public SegmentNode findSegmentByName(String inputFileName, String segmentName) {
    // Returns the first segment whose segment name and input file name both match, ignoring case,
    // or null if none; reportNode must already be set.
    for (SegmentNode segment : reportNode.getSegmentNodes()) {
      if (segment.getSegmentName().equalsIgnoreCase(segmentName) && segment.getFileName().equalsIgnoreCase(inputFileName)) {
        return segment;
      }
    }
    return null;
  }

  /**
   * Find the segment with a specific input file name and 0-based index of the segment name.
   * 
   * @param inputFileName
   * @param index
   * @return
   */
  public SegmentNode findSegmentByIndex(String inputFileName, int index) {
    // The index is a position in the report-order list for that input file, which matches the
    // author/segment combo items; an unknown file name or an out-of-range index throws.
    List<SegmentNode> nodes = segmentMap.get(inputFileName);
    return nodes.get(index);
  }

  /**
   * Show and activate the Compare View for the current file/segment
   * 
   */
  public void showCompareView() {
    // No report yet means there is nothing to compare, so the call is silently ignored.
    if (reportNode == null) {
      return;
    }
    try {
      // Find the report in the output file
      File outputFile = reportNode.getParent();
      // The report node's parent file is mapped back to its workspace folder so that an OutputFile
      // model can be built for it.
      IFolder outputFolder = ProjectUtil.fileToIFolder(outputFile.getParentFile());
      IOutputFile iOutputFile = new OutputFile(outputFolder, outputFile);
      // Matches the report by name among the reports of the rebuilt output file, then the input
      // file by the current segment's file name.
      IReport iReport = ProjectUtil.findReport(reportNode.getReportName(), iOutputFile.getReports());

      // Find the input file in the report
      IInputFile inputFile = ProjectUtil.findInputFile(iReport, segmentNode.getFileName());

      // Show the file in the report viewer
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      // showView opens the Compare view or brings it forward, and the cast assumes the view with
      // that id is a CompareView.
      IViewPart part = page.showView(CompareView.ID);
      CompareView compareView = (CompareView) part;
      compareView.setInput(iReport, inputFile, segmentNode);
      page.activate(part);
    } catch (Exception e) {
      // Any failure, from model lookup to opening the view, is only logged and leaves the current
      // view unchanged.
      logger.error("Error opening file in File Report Viewer", e);
    }
  }
}
