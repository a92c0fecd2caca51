/*
 * Shows a tabbed dialog that edits a working copy of an ISettings, either for one project or, when
 * no project is given, the global settings. The constructors copy the incoming settings into
 * newsettings; widgets take their starting state from the original settings, and their listeners
 * write each change into newsettings, which callers read through getNewSettings. Identifier labels
 * are parsed and stored only when OK passes validation in buttonPressed. Dictionary actions,
 * unlike the other tabs, change dictionary files, DictionManager or the project straight away,
 * whether or not the dialog is later confirmed.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IDescriptiveVariable;
import com.teltara.ui.models.INorm;
import com.teltara.ui.models.ISettings;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.models.LongOption;
import com.teltara.ui.models.Settings;
import com.teltara.ui.models.ShortOption;
import com.teltara.ui.models.StakeHolder;
import com.teltara.ui.models.UserDictionary;
import com.teltara.ui.util.DictionariesXmlUtil;
import com.teltara.ui.util.Images;
import com.teltara.ui.util.ImportUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.variables.Descriptives;
import com.teltara.ui.views.explorer.Explorer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class EditSettingsDialog extends TitleAreaDialog {
	
	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Original settings, only read here: they seed the initial widget states and the stakeholder
	 * copies.
	 */
	private ISettings settings;
	
	/**
	 * Working copy that every listener writes into; the special-characters field also takes its
	 * initial text from here rather than from settings.
	 */
	private ISettings newsettings;

	/**
	 * Multi-line field holding one identifier label per line, parsed back by getFieldNames when OK
	 * is pressed.
	 */
	private Text fieldnames;

	/**
	 * Null in global mode; that choice drives titles, backgrounds, where dictionaries come from
	 * and which container is refreshed after dictionary changes.
	 */
	private DictionProject project;

	private CTabFolder tabFolder;

	/**
	 * Kept so that failed identifier validation can bring this tab to the front.
	 */
	private CTabItem identifiersTabItem;

	private Button overrideStandardModeMax;

	private TableViewer dictTableViewer;

	/**
	 * Doubles as the viewer's column properties, so TableCellModifier turns a property back into a
	 * column index with indexOf; index 1 is the checkbox column.
	 */
	private static final String[] DICTIONARY_HEADINGS = { "Name", "Enable for Analysis" };

	/**
	 * Backing list of the dictionary viewer; the import, new and delete buttons change this list
	 * and the viewer together so the two stay in step.
	 */
	private List<IUserDictionary> dictionaries;
	
	/**
	 * Copies of the original stakeholders shown in the Internal Author Analysis tab; it is handed
	 * to newsettings after each add, edit or delete.
	 */
	private ArrayList<IStakeHolder> stakes;

	/**
	 * Evaluated when the class is initialised through Display.getCurrent(), which returns null off
	 * a UI thread, so the class must first be loaded on the display thread; white is used for
	 * project mode.
	 */
	private static Color background = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

	/**
	 * Gray background marking every tab as global mode.
	 */
	private static Color globalBackground = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
	
	private Button longAbbreviatedButton;

	private Button longAveragedButton;

	private Button longSegmentedButton;

	private Button longUnSegmentedButton;

	private Button longRawScoresButton;

	/**
	 * Special characters field, enabled only while the Raw long-file option is selected.
	 */
	private Text charsText;

	/**
	 * Project mode: the working copy is built from the project and the given settings.
	 */
	public EditSettingsDialog(Shell shell, ISettings settings, DictionProject project) {
		super(shell);
		this.settings = settings;
		newsettings = new Settings(project, settings);
		this.project = project;
	}

	/**
	 * Global mode: project stays null, so every mode check in the dialog takes its global branch.
	 */
	public EditSettingsDialog(Shell shell, ISettings settings) {
		super(shell);
		this.settings = settings;
		newsettings = new Settings(settings);
	}

	protected Control createDialogArea(Composite parent) {
		// Title, message and title image differ between global and project mode.
		if (project == null) {
			setTitle("GLOBAL Settings");
			setMessage("These Global Settings will apply to all new projects");
			setTitleImage(Activator.getImage("icons/global_wiz.png"));
		} else {
			setTitle("Project Settings");
			setMessage("Settings for project " + project.getProjectName());
			setTitleImage(Activator.getImage("icons/project_wiz.gif"));
		}

		tabFolder = new CTabFolder(parent, SWT.FLAT);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ProjectUtil.customizeTabFolder(tabFolder);

		// Tabs are added in order: processing options, identifiers, user dictionaries, internal
		// author analysis.
		CTabItem tabitem = new CTabItem(tabFolder, SWT.NONE);
		tabitem.setControl(createOptions(tabFolder));
		tabitem.setText("Processing Options");
		
		identifiersTabItem = new CTabItem(tabFolder, SWT.NONE);
		identifiersTabItem.setText("Identifiers");
		identifiersTabItem.setControl(createFieldnames(tabFolder));

		tabitem = new CTabItem(tabFolder, SWT.NONE);
		tabitem.setText("User Dictionaries");
		tabitem.setControl(createDictionaries(tabFolder));

		tabitem = new CTabItem(tabFolder, SWT.NONE);
		tabitem.setText("Internal Author Analysis");
		tabitem.setControl(createStakeholders(tabFolder));

		return tabFolder;
	}

	/**
	 * Creates the user dictionaries tab with its table and buttons
	 */
	private Control createDictionaries(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		// Background colour signals the mode: gray for global, white for project.
		composite.setBackground(this.project == null ? globalBackground : background);

		Table table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL
				| SWT.SINGLE);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// The table spans four rows of the two-column grid so the four buttons stack in the second
		// column beside it.
		GridData data = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 4);
		data.heightHint = 300;
		table.setLayoutData(data);

		// 1st column
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);
		// Name column has weight 20 and a minimum width of 120 and cannot be resized; the checkbox
		// column below has a minimum of 80 and can.
		tableLayout.addColumnData(new ColumnWeightData(20, 120, false));
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setText(DICTIONARY_HEADINGS[0]);
		column.setAlignment(SWT.CENTER);

		// 2nd column
		tableLayout.addColumnData(new ColumnWeightData(20, 80, true));
		column = new TableColumn(table, SWT.NONE);
		column.setText(DICTIONARY_HEADINGS[1]);
		column.setAlignment(SWT.LEFT);

		dictTableViewer = new TableViewer(table);

		// These property names are what TableCellModifier receives and maps back to column
		// indices.
		dictTableViewer.setColumnProperties(DICTIONARY_HEADINGS);

		// Specify the content provider
		dictTableViewer.setContentProvider(new TableContentProvider());
		dictTableViewer.setLabelProvider(new TableLabelProvider());

		CellEditor[] editors = new CellEditor[DICTIONARY_HEADINGS.length];
		// A text editor is attached to the name column, but canModify only allows column 1, so
		// names cannot be edited in place.
		editors[0] = new TextCellEditor(table);
		editors[1] = new CheckboxCellEditor(table);
		dictTableViewer.setCellEditors(editors);

		dictTableViewer.setCellModifier(new TableCellModifier());

		// Global mode copies the DictionManager collection; project mode parses the .ddxml files
		// of the project's dictionaries folder. Both branches yield an ArrayList, which is the
		// only input TableContentProvider turns into rows.
		String path = null;
		if (this.project == null) {
			Collection<IUserDictionary> dics = DictionManager.getInstance().getGlobalDictionaries();
			dictionaries = new ArrayList<IUserDictionary>(dics);
		} else {
			path = project.getDictionariesFolder().getLocation().toOSString();
			dictionaries = getProjectDictionaries(path);
		}
		logger.debug("dictionaries: " + dictionaries.size());
		
		dictTableViewer.setInput(dictionaries);

		Button importDictButton = new Button(composite, SWT.NONE);
		importDictButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		importDictButton.setText("Import Dictionary");
		importDictButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Collection<IUserDictionary> dicts = new ArrayList<IUserDictionary>();
				// If the import throws, dicts stays the empty list created above, so nothing is
				// added to the table.
				try {
					if (EditSettingsDialog.this.project == null) {
						dicts = ImportUtil.importDictionary(null);
					} else {
						dicts = ImportUtil.importDictionary(EditSettingsDialog.this.project);
					}
				} catch (Exception e1) {
					logger.error(e1);
				}
				logger.debug("importing add dicts: " + dicts.size());
				dictionaries.addAll(dicts);
				dictTableViewer.add(dicts.toArray());
			}
		});

		Button newDictButton = new Button(composite, SWT.NONE);
		newDictButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		newDictButton.setText("New Dictionary");
		newDictButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A null result or an exception leaves d null, so nothing is added and no editor
				// opens; otherwise the new dictionary is listed and opened for editing at once.
				IUserDictionary d = null;
				try {
					if (EditSettingsDialog.this.project == null) {
						d = ImportUtil.addDictionary(null);
					} else {
						d = ImportUtil.addDictionary(EditSettingsDialog.this.project);
					}
				} catch (Exception e1) {
					logger.error(e1);
				}
				if (d != null) {
					dictionaries.add(d);
					dictTableViewer.add(d);
					ImportUtil.editDictionary(d, false);
				}
			}
		});

		Button editDictButton = new Button(composite, SWT.NONE);
		editDictButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		editDictButton.setText("Edit Dictionary");
		editDictButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection ss = (StructuredSelection) dictTableViewer
						.getSelection();
				// Only the first selected dictionary is edited. On OK its entries are written to
				// its file before the in-memory entries are replaced.
				if (!ss.isEmpty()) {
					IUserDictionary dict = (IUserDictionary) ss.getFirstElement();
					try {
						EditDictionaryDialog dialog = new EditDictionaryDialog(
								Activator.getActiveWorkbenchShell(), dict,
								false);
						int result = dialog.open();
						if (result == Window.OK) {
							if (dict instanceof IUserDictionary) {
								Collection<String> entries = dialog.getEntries();
								dict.writeFileEntries(entries);
								dict.setEntries(entries);
							}
						}
					} catch (Exception e1) {
						logger.error(e1);
					}
				}
			}
		});


		Button deleteDictButton = new Button(composite, SWT.NONE);
		deleteDictButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
		deleteDictButton.setText("Delete Dictionary");
		deleteDictButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection ss = (StructuredSelection) dictTableViewer
						.getSelection();
				// Each selected dictionary is removed from the backing list and its file deleted,
				// then dropped from DictionManager (global) or the project. Its container is
				// refreshed so the workspace and the Explorer view see the removal; the viewer is
				// refreshed once after the loop.
				for (Object o : ss.toArray()) {
					dictionaries.remove(o);
					IUserDictionary dict = (IUserDictionary) o;
					File file = dict.getFile();
					try {
						file.delete();
					} catch (Exception e1) {
						logger.error(e1);
					}
					IContainer dictContainer = null;
					if (EditSettingsDialog.this.project == null) {
						DictionManager.getInstance().deleteGlobalDictionary(dict.getName());
						dictContainer = DictionManager.getInstance().getGlobalDictProject()
								.getIProject();
					} else {
						EditSettingsDialog.this.project.deleteDictionary(dict);
						dictContainer = EditSettingsDialog.this.project.getDictionariesFolder();
					}
					try {
						dictContainer
								.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
						Explorer explorer = (Explorer) Explorer.findCommonNavigator();
						explorer.expandTreeElement(dictContainer);
					} catch (CoreException ce) {
						logger.debug(ce);
					}
				}
				dictTableViewer.refresh();
			}
		});
		return composite;
	}

	/**
	 * Returns an empty list when the folder is missing or not a directory; otherwise one parsed
	 * dictionary per file whose name ends in ".ddxml", in listFiles order.
	 */
	private List<IUserDictionary> getProjectDictionaries(String path) {
		List<IUserDictionary> dictionaries = new ArrayList<IUserDictionary>();
		DictionariesXmlUtil dictUtil = null;
		UserDictionary dictionary = null;

		File dictFolder = new File(path);
		if (!dictFolder.exists() || !dictFolder.isDirectory()) {
			return dictionaries;
		}
		for (File file : dictFolder.listFiles()) {
			if (file.getName().endsWith(".ddxml")) {
				dictUtil = new DictionariesXmlUtil(file);
				dictionary = dictUtil.parseFile();
				dictionaries.add(dictionary);
				logger.debug("getDictionaries dict: " + dictionary.getName() + " ID: " + dictionary.getID() + " entries: " + dictionary.getEntries());
			}
		}
		return dictionaries;
	}
	
	private Control createStakeholders(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		c.setLayout(new GridLayout(2, false));
		c.setBackground(background);
		// This second call overrides the white background set just above, so the tab follows the
		// mode colour like the others.
		c.setBackground(this.project == null ? globalBackground : background);
		Table t = new Table(c, SWT.BORDER | SWT.MULTI);
		t.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 2));
		
		// Each stakeholder is copied into a new StakeHolder so editing in this tab changes the
		// copies rather than the objects held by settings.
		stakes = new ArrayList<IStakeHolder>(); 
		for (IStakeHolder s : settings.getStakeHolders()) {
			stakes.add(new StakeHolder(s.getID(), s.getName(), s.getColor()));
		}
		
		final TableViewer tv = new TableViewer(t);
		tv.setContentProvider( new TableContentProvider());
		tv.setLabelProvider(new ILabelProvider() {

			@Override
			public void addListener(ILabelProviderListener listener) {
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				// Returning true makes any property change relabel the element.
				return true;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
			}

			@Override
			public Image getImage(Object element) {
				// Each row shows a circle image in the stakeholder's colour next to its name.
				return Images.getInstance().getCircle( ((IStakeHolder)element).getColor() );
			}

			@Override
			public String getText(Object element) {
				return ((IStakeHolder)element).getName();
			}
			
		});
		tv.setInput(stakes);
		// Opening a row edits it in a StakeholderDialog; on OK the name and colour are copied back
		// into the listed object and the whole list is given to newsettings again.
		tv.addOpenListener(new IOpenListener() {
			@Override
			public void open(OpenEvent event) {
				IStakeHolder s = (IStakeHolder) ((IStructuredSelection)event.getSelection()).getFirstElement();
				StakeholderDialog shd = new StakeholderDialog(getShell(), s, false);
				if (shd.open() == Window.OK) {
					s.setColor(shd.stakeholder.getColor());
					s.setName(shd.stakeholder.getName());
					newsettings.setStakeHolders(stakes);
					tv.refresh();
				}
			}
		});
		
		Button btnNew = new Button(c, SWT.NONE);
		btnNew.setText("New Author");
		btnNew.setLayoutData(new GridData(GridData.FILL, SWT.NONE, false, false));
		btnNew.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new stakeholder starts as "New Author" in dark blue and is added only if its
				// dialog ends with OK.
				StakeholderDialog shd = new StakeholderDialog(getShell(), StakeHolder.newStakeholder("New Author", Display.getDefault().getSystemColor(SWT.COLOR_DARK_BLUE)), true);
				if (shd.open() == Window.OK) {
					stakes.add(shd.stakeholder);
					newsettings.setStakeHolders(stakes);
					tv.refresh();
				}
			}
		});
		Button btnDel = new Button(c, SWT.NONE);
		btnDel.setText("Delete Author");
		btnDel.setLayoutData(new GridData(GridData.FILL, SWT.NONE, false, false));
		btnDel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Every selected stakeholder is removed; newsettings is updated even when nothing
				// was selected.
				for (Object o : ((IStructuredSelection)tv.getSelection()).toArray()) {
					stakes.remove(o);
				}
				newsettings.setStakeHolders(stakes);
				tv.refresh();
			}
		});

		
		
		return c;
	}

	private Control createFieldnames(Composite parent) {
		StringBuilder sb = new StringBuilder();
		// Each label gets a trailing newline, giving one label per line; getFieldNames reverses
		// this.
		for (String name : settings.getFieldNames()) {
			sb.append(name).append('\n');
		}
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		c.setLayout(new GridLayout(1, false));
		c.setBackground(this.project == null ? globalBackground : background);

		fieldnames = new Text(c, SWT.MULTI | SWT.BORDER);
		fieldnames.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		fieldnames.setText(sb.toString());
		
		return c;
	}

	private Control createOptions(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		composite.setLayout(new GridLayout(2, false));
		composite.setBackground(this.project == null ? globalBackground : background);
		Group group;
		Button extrapolateButton;

		group = new Group(composite, SWT.NONE);
		group.setText("Short Files Option");
		group.setBackground(composite.getBackground());
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		group.setLayout(new GridLayout(1, false));
		extrapolateButton = new Button(group, SWT.RADIO);
		extrapolateButton.setBackground(group.getBackground());
		extrapolateButton.setText(ShortOption.EXTRAPOLATE.getDesc());
		// SWT fires selection events on a radio button both when it is selected and when it is
		// deselected, so each listener acts only when its own button is now selected.
		extrapolateButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (extrapolateButton.getSelection()) {
					newsettings.setShortOption(ShortOption.EXTRAPOLATE);
				}
			}
		});
		final Button shortRawButton = new Button(group, SWT.RADIO);
		shortRawButton.setBackground(group.getBackground());
		// The asterisk points to the footnote label added at the bottom of this tab.
		shortRawButton.setText(ShortOption.RAW.getDesc() + " * ");
		shortRawButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (shortRawButton.getSelection()) {
					newsettings.setShortOption(ShortOption.RAW);
				}
			}
		});
		// Any short option other than EXTRAPOLATE selects the raw button.
		if (settings.getShortOption() == ShortOption.EXTRAPOLATE) {
			extrapolateButton.setSelection(true);
		} else {
			shortRawButton.setSelection(true);
		}

		group = new Group(composite, SWT.NONE);
		group.setText("Long Files Option");
		group.setBackground(composite.getBackground());
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		group.setLayout(new GridLayout(1, false));
		longAbbreviatedButton = new Button(group, SWT.RADIO);
		longAbbreviatedButton.setBackground(group.getBackground());
		longAbbreviatedButton.setText(LongOption.TRUNCATE.getLabel() + " (" + LongOption.TRUNCATE.getDesc() + ")");
		longAbbreviatedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (longAbbreviatedButton.getSelection()) {
					newsettings.setLongOption(LongOption.TRUNCATE);
				}
			}
		});
		longAveragedButton = new Button(group, SWT.RADIO);
		longAveragedButton.setBackground(group.getBackground());
		longAveragedButton.setText(LongOption.AVERAGE.getLabel() + " (" + LongOption.AVERAGE.getDesc() + ")");
		longAveragedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (longAveragedButton.getSelection()) {
					newsettings.setLongOption(LongOption.AVERAGE);
				}
			}
		});
		longSegmentedButton = new Button(group, SWT.RADIO);
		longSegmentedButton.setBackground(group.getBackground());
		longSegmentedButton.setText(LongOption.SEGMENT.getLabel() + " (" + LongOption.SEGMENT.getDesc() + ")");
		longSegmentedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (longSegmentedButton.getSelection()) {
					newsettings.setLongOption(LongOption.SEGMENT);
				}
			}
		});
		longUnSegmentedButton = new Button(group, SWT.RADIO);
		longUnSegmentedButton.setBackground(group.getBackground());
		longUnSegmentedButton.setText(LongOption.TRUEAVERAGE.getLabel() + " (" + LongOption.TRUEAVERAGE.getDesc() + ")");
		longUnSegmentedButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (longUnSegmentedButton.getSelection()) {
					newsettings.setLongOption(LongOption.TRUEAVERAGE);
				}
			}
		});
		longRawScoresButton = new Button(group, SWT.RADIO);
		longRawScoresButton.setBackground(group.getBackground());
		longRawScoresButton.setText(LongOption.RAW.getLabel() + " (" + LongOption.RAW.getDesc()
				+ ")");
		// Since the deselection event also arrives here, choosing any other long option disables
		// and clears charsText; the clear fires its modify listener, which sets characters in
		// newsettings to null.
		longRawScoresButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (longRawScoresButton.getSelection()) {
					newsettings.setLongOption(LongOption.RAW);
					charsText.setEnabled(true);
				} else {
					charsText.setEnabled(false);
					charsText.setText("");
				}
			}
		});

		// If the stored long option matches none of these five values, no long-file radio button
		// starts selected.
		if (settings.getLongOption() == LongOption.TRUNCATE) {
			longAbbreviatedButton.setSelection(true);
		} else if (settings.getLongOption() == LongOption.AVERAGE) {
			longAveragedButton.setSelection(true);
		} else if (settings.getLongOption() == LongOption.SEGMENT) {
			longSegmentedButton.setSelection(true);
		} else if (settings.getLongOption() == LongOption.TRUEAVERAGE) {
			longUnSegmentedButton.setSelection(true);
		} else if (settings.getLongOption() == LongOption.RAW) {
			longRawScoresButton.setSelection(true);
		}

		// One check box per built-in descriptive, ticked when the original settings already
		// contain it; toggling adds it to or removes it from the working copy.
		Collection<IDescriptiveVariable> descs = Descriptives.getBuiltinDescriptives()
				.values();
		group = new Group(composite, SWT.NONE);
		group.setText("Show Descriptives (not recommended for use with Projects with a large number of files because of memory limitations)");
		group.setBackground(composite.getBackground());
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		group.setLayout(new GridLayout(1, false));
		for (final IDescriptiveVariable desc : descs) {
			Button btnDesc = new Button(group, SWT.CHECK);
			btnDesc.setBackground(group.getBackground());
			btnDesc.setText(desc.getLabel());
			btnDesc.setSelection(settings.getDescriptives().contains(desc));
			btnDesc.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (btnDesc.getSelection()) {
						newsettings.addDescriptive(desc);
					} else {
						newsettings.removeDescriptive(desc);
					}
				}
			});
		}

		group = new Group(composite, SWT.NONE);
		group.setText("Miscellaneous");
		group.setBackground(composite.getBackground());
		group.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1));
		group.setLayout(new GridLayout(2, false));

		Label label = new Label(group, SWT.NONE);
		label.setText("Norm:");
		label.setBackground(composite.getBackground());
		final Combo normCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
		normCombo.setBackground(composite.getBackground());
		final INorm selected = settings.getNorm();
		// Items are added in the order of norms, so a combo index equals the list index used by
		// the selection listener. The item equal to the stored norm is selected as it is added; if
		// none matches, nothing starts selected.
		final List<INorm> norms = DictionManager.getInstance().getAvailableNorms();
		for (INorm n : norms) {
			normCombo.add(n.getCategory() + " : " + n.getLabel());
			if (n.equals(selected)) {
				normCombo.select(normCombo.getItemCount() - 1);
			}
		}
		normCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newsettings.setNorm(norms.get(normCombo.getSelectionIndex()));
			}
		});
		
		label = new Label(group, SWT.NONE);
		label.setText("Internal Author Analysis:");
		label.setBackground(composite.getBackground());
		final Button btnStake = new Button(group, SWT.CHECK);
		btnStake.setBackground(composite.getBackground());
		btnStake.setSelection(settings.useStakeholders());
		btnStake.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newsettings.setUseStakeholders(btnStake.getSelection());
			}
		});
		
		label = new Label(group, SWT.NONE);
		label.setText("Special Characters (requires Long Files Option Raw Scores) (up to 5):");
		label.setBackground(composite.getBackground());
		charsText = new Text(group, SWT.BORDER);
		GridData gd = new GridData(SWT.NONE, SWT.NONE, false, false);
		gd.widthHint = 100;
		charsText.setLayoutData(gd);
		// At most 5 characters can be typed, matching the label.
		charsText.setTextLimit(5);
		String s = newsettings.getCharacters();
		// A null value is shown as an empty field; the modify listener maps an empty field back to
		// null.
		if (s == null) s = "";
		charsText.setText(s);
		charsText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String s = charsText.getText();
				if ("".equals(s)) s = null;
				newsettings.setCharacters(s);
			}
		});
		// Enablement follows the original long option; afterwards the Raw radio listener keeps it
		// in step.
		if (settings.getLongOption() == LongOption.RAW) {
			charsText.setEnabled(true);
		} else {
			charsText.setEnabled(false);
		}
		

		overrideStandardModeMax = new Button(group, SWT.CHECK);
		overrideStandardModeMax.setBackground(composite.getBackground());
		overrideStandardModeMax.setText("Do not use 'Power Analysis' for large datasets (n >= 1000 files)");
		overrideStandardModeMax.setSelection(settings.getStandardAnalysisOverride());
		// Spans both columns of the Miscellaneous grid.
		overrideStandardModeMax.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false, 2, 1));
		overrideStandardModeMax.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				newsettings.setStandardAnalysisOverride(overrideStandardModeMax.getSelection());
			}
		});


		
		// Footnote for the asterisk on the raw short-file option, spanning both columns of the
		// tab.
		label = new Label(composite, SWT.NONE);
		label.setText("* Results only appropriate for Standard Dictionaries and User-defined Dictionaries.");
		label.setBackground(composite.getBackground());
		gd = new GridData(GridData.FILL, SWT.NONE, true, false);
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		
		
		return composite;
	}
	
	public void buttonPressed(int id) {
		// Only OK is validated; when validation fails the method returns before
		// super.buttonPressed, so the dialog stays open.
		if (id == IDialogConstants.OK_ID) {
			if (!isInputValid()) {
				return;
			}
		}
		super.buttonPressed(id);
	}

	private boolean isInputValid() {
		// There must be exactly 8 non-empty labels; otherwise the Identifiers tab is selected and
		// a warning shown. Field names are copied into newsettings only when the count is right.
		List<String> fieldNames = getFieldNames();
		if (fieldNames.size() != 8) {
			tabFolder.setSelection(identifiersTabItem);
			MessageDialog.openWarning(getShell(), "Identifies Warning", 
					"There must be exactly 8 Identifier labels, each occurring on separate line.");
			return false;
		}
		
		newsettings.setFieldNames(fieldNames);
		return true;
	}
	
	private List<String> getFieldNames() {
		List<String> fn = new ArrayList<String>();
		// Splitting on runs of newlines drops blank lines, and a trailing carriage return is
		// removed for CRLF text. For example "a\r\n\r\nb\n" splits into "a\r", "\r" and "b",
		// giving the labels "a" and "b"; lines holding only spaces are kept.
		for (String s : fieldnames.getText().split("\\n+")) {
			if (s.length() == 0) {
				continue;
			}
			if (s.charAt(s.length() - 1) == '\r') {
				s = s.substring(0, s.length() - 1);
			}
			if (s.length() == 0) {
				continue;
			}
			fn.add(s);
		}
		return fn;
	}

	/**
	 * Returns the working copy whether the dialog ended with OK or Cancel; field names in it are
	 * updated only by an OK that passed validation.
	 */
	public ISettings getNewSettings() {
		return newsettings;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Shell title follows the same mode rule as the dialog title.
		if (this.project == null) {
			shell.setText("Global Settings Dialog");
		} else {
			shell.setText("Project Settings Dialog");
		}
	}

	/**
	 * Shared by the dictionary and stakeholder viewers; only an ArrayList input yields rows, and
	 * any other input gives an empty table.
	 */
	class TableContentProvider implements IStructuredContentProvider {

		/**
		 * Returns the elements
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				List results = (ArrayList) parent;
				return results.toArray();
			}
			return new Object[0];
		}

		public void dispose() {
		}

		/**
		 * Notifies this content provider that the given viewer's input has been
		 * switched to a different element.
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	/**
	 * Column 0 shows a dictionary icon and the name; column 1 shows a checked or unchecked image
	 * for the active flag and no text.
	 */
	class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {
			IUserDictionary dictionary = (IUserDictionary) element;
			if (columnIndex == 0) {
				return Activator.getImage("icons/dictionary.png");
			} else if (columnIndex == 1) {
				if (dictionary.isActive()) {
					return Activator.getImage("icons/checked.gif");
				} else {
					return Activator.getImage("icons/unchecked.gif");
				}
			}
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			IUserDictionary dictionary = (IUserDictionary) element;

			switch (columnIndex) {
			case 0:
				return dictionary.getName();
			case 1:
				return null;
			default:
				return null;
			}
		}
	}

	/**
	 * Makes only the "Enable for Analysis" column editable. A toggle is saved to the dictionary's
	 * file at once, not kept in newsettings.
	 */
	class TableCellModifier implements ICellModifier {

		public boolean canModify(Object element, String property) {
			List list = Arrays.asList(DICTIONARY_HEADINGS);
			int columnIndex = list.indexOf(property);
			if (columnIndex == 1) {
				return true;
			}
			return false;
		}

		public Object getValue(Object element, String property) {
			Object result = null;
			// The viewer may pass a table item instead of the model element, so its data is
			// unwrapped first.
			if (element instanceof Item) {
				element = ((Item) element).getData();
			}

			IUserDictionary dictionary = (IUserDictionary) element;
			List list = Arrays.asList(DICTIONARY_HEADINGS);
			int columnIndex = list.indexOf(property);

			switch (columnIndex) {
			case 0:
				result = dictionary.getName();
				break;
			case 1:
				// The checkbox editor works on a Boolean taken from the active flag.
				result = new Boolean(dictionary.isActive());
				break;
			default:
				break;

			}
			return result;
		}

		public void modify(Object element, String property, Object value) {
			List list = Arrays.asList(DICTIONARY_HEADINGS);
			int columnIndex = list.indexOf(property);
			// Here the element is always treated as a TableItem whose data is the dictionary.
			TableItem tableItem = (TableItem) element;
			IUserDictionary dictionary = (IUserDictionary) tableItem.getData();

			switch (columnIndex) {
			case 1: {
				boolean isActive = (Boolean) value;
				dictionary.setActive(isActive);
				DictionariesXmlUtil dictXmlUtil = null;
				// After the active flag changes, the dictionary is rewritten to its own file;
				// writeFile needs the concrete UserDictionary type, hence the cast.
				dictXmlUtil = new DictionariesXmlUtil(dictionary.getFile());
				dictXmlUtil.writeFile((UserDictionary) dictionary, dictionary.getFile());
				break;
			}
			default:
				break;

			}

			// Refreshing the row redraws the checkbox image, and refreshing the container lets the
			// workspace see the rewritten file before the Explorer view expands it.
			dictTableViewer.update(dictionary, null);
			IContainer dictContainer = null;

			if (EditSettingsDialog.this.project == null) {
				dictContainer = DictionManager.getInstance().getGlobalDictProject()
						.getIProject();
			} else {
				dictContainer = EditSettingsDialog.this.project.getDictionariesFolder();
			}

			try {
				dictContainer.refreshLocal(IResource.DEPTH_INFINITE, null);
			} catch (CoreException ce) {
				logger.debug(ce);
			}
			Explorer explorer = (Explorer) Explorer.findCommonNavigator();
			explorer.expandTreeElement(dictContainer);
		}
	}

	/**
	 * A label wrapped in a composite whose grid layout adds the given top margin and no bottom or
	 * side margin.
	 */
	class LabelWithTopMargin extends Composite {
		private Label lbl;

		public LabelWithTopMargin(Composite parent, String text, int margin) {
			super(parent, SWT.NONE);
			GridLayout lo = new GridLayout();
			lo.marginBottom = 0;
			lo.marginTop = margin;
			lo.marginWidth = 0;
			setLayout(lo);
			lbl = new Label(this, SWT.NONE);
			lbl.setText(text);
		}

		/**
		 * The background is passed on to the inner label so it matches the surrounding composite.
		 */
		public void setBackground(Color color) {
			lbl.setBackground(color);
			super.setBackground(color);
		}
	}
}
