/*
 * A title-area dialog that shows a dictionary's words and, when editable, lets the user change
 * them. The words live in one shared collection, entries, which setInput loads from the dictionary
 * during table-tab setup. The list tab changes that collection through in-place cell edits and the
 * Add and Delete buttons, and the text tab rebuilds it from the typed text. Switching tabs
 * re-syncs the other view from the collection. The table tab must be built before the text tab,
 * because the text tab's initial text and listeners read entries. After the dialog closes, callers
 * read the edited words through getEntries.
 */
package com.teltara.ui.dialogs;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.models.IDictionary;
import com.teltara.ui.util.ProjectUtil;

import java.util.Collection;
import java.util.HashSet;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Displays a dialog used to edit a DICTION dictionary object.
 * 
 * @see IDictionary
 * 
 */
public class EditDictionaryDialog extends TitleAreaDialog {
	
	/**
	 * Used only to record a failure to load the dictionary's entries.
	 */
	private final Logger logger = Logger.getLogger(getClass().getName());

	private IDictionary dict;
	
	/**
	 * The one working copy of the words that both tabs read and write. It is null until setInput
	 * runs from createTableTab.
	 */
	private Collection<String> entries;
	
	private CTabFolder tabFolder;
	/**
	 * Stays null in read-only mode, because the text tab is never built then.
	 */
	private Text astext; 
	private TableViewer tv;
	
	private boolean readonly;
	
	/**
	 * Resolved once, when the class loads, from the display of the thread doing the loading, and
	 * shared by every instance.
	 */
	private static Color background = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

	/**
	 * Creates a new dialog to edit an existing dictionary.
	 * 
	 * @param shell
	 *            the parent shell
	 * @param dict
	 *            the dictionary to be edited
	 * @param readonly
	 *            sets whether the dictionary is editable (built-in dictionaries
	 *            are read-only)
	 */
	public EditDictionaryDialog(Shell shell, IDictionary dict, boolean readonly) {
		super(shell);
		this.dict = dict;
		this.readonly = readonly;
	}

	/**
	 * Creates dialog contents.
	 */
	protected Control createContents(Composite parent) {
		// The superclass builds the title area and calls createDialogArea first, so the title and
		// message set below have a place to show.
		Control content = super.createContents(parent);
		if (readonly) {
			setTitle("View Dictionary");
			setMessage("DICTION built-in dictionaries may not be edited.");
		
		} else {
			setTitle("Edit Dictionary");
			setMessage("Add, change, or remove words in the table below and press OK to save changes.");
		}
		setTitleImage(Activator.getImage("icons/dictionary_wiz.png"));
		return content;
	}


	/**
	 * Creates dialog area.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite content = (Composite) super.createDialogArea(parent);
		content.setLayout(new GridLayout(1, false));
		// Drops the first child the superclass put into the area, so only the composite built
		// below fills it.
		content.getChildren()[0].dispose();
		content.setBackground(background);

		Composite composite = new Composite(content, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		composite.setBackground(background);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 400;
		gd.heightHint = 400;
		composite.setLayoutData(gd);
		
		createHeader(composite);

		tabFolder = new CTabFolder(composite, SWT.BORDER | SWT.FLAT);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		ProjectUtil.customizeTabFolder(tabFolder);

		createTableTab();
		createTextTab();
		return composite;
	}
	
	private void createHeader( Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		composite.setBackground(background);
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Dictionary Name:");
		label.setBackground(background);
		
		Text txtName = new Text(composite, SWT.BORDER);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		// Shows the name only. The field is disabled, so the dialog never changes it, and getName
		// must not return null here.
		txtName.setText(dict.getName().trim());
		txtName.setEnabled(false);
		txtName.setBackground(background);
		
	}

	private void createTableTab() {
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("As List");
		
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		composite.setBackground(background);

		// MULTI lets several words be selected at once for one delete.
		final Table table = new Table(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(tableData);			

		// add buttons 
		Composite buttons = new Composite(composite, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.verticalSpacing = 10;
		buttons.setLayout(layout);
		buttons.setLayoutData(new GridData(SWT.NONE, SWT.FILL,false, true));			
		buttons.setBackground(background);
		Button btnSelectAll = new Button(buttons, SWT.PUSH);
		btnSelectAll.setEnabled(!readonly);
		btnSelectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btnSelectAll.setText("Select all");
		btnSelectAll.setBackground(background);
		
		final Button btnSelectNone = new Button(buttons, SWT.PUSH);
		btnSelectNone.setEnabled(!readonly);
		btnSelectNone.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btnSelectNone.setText("Clear selection");
		btnSelectNone.setBackground(background);
		
		final Button btnAdd = new Button(buttons, SWT.PUSH);
		btnAdd.setEnabled(!readonly);
		btnAdd.setText("Add Entry");
		btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		btnAdd.setBackground(background);
		
		final Button btnDelete = new Button(buttons,SWT.PUSH);
		btnDelete.setEnabled(!readonly);
		btnDelete.setText("Delete Entry");
		btnDelete.setLayoutData(new GridData(SWT.FILL,SWT.FILL,false,false));
		// Delete starts disabled even when editable, and the selection listeners turn it on once
		// something is selected.
		btnDelete.setEnabled(false);
		btnDelete.setBackground(background);
		
		// create table viewer
		tv = new TableViewer(table);
		
		// set content provider
		tv.setContentProvider(new IStructuredContentProvider() {
			// Ignores the viewer input and returns a fresh array of entries, so each tv.refresh()
			// shows whatever the collection holds at that moment.
			public Object[] getElements(Object inputElement) {
				return entries.toArray();
			}
			public void dispose() {
				// nothing to dispose
			}
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		
		// set label provider
		tv.setLabelProvider(new ILabelProvider() {
			public String getText(Object element) {
				return element.toString();
			}			
			public Image getImage(Object element) {
				return null;
			}			
			public void addListener(ILabelProviderListener listener) {
			}
			public void dispose() {
			}
			// Returning true makes every property update redraw the label.
			public boolean isLabelProperty(Object element, String property) {
				return true;
			}
			public void removeListener(ILabelProviderListener listener) {
			}			
		});

		// set cell modifier
		if(!readonly) {
			// Only an editable dialog gets a modifier and cell editor, so a read-only table cannot
			// be edited in place.
			tv.setCellModifier(new ICellModifier() {
				Object previous; // editing starts only on a second click on the same element
				public boolean canModify(Object element, String property) {
					// Clicking a different element resets previous to it and refuses editing until
					// that element is clicked again.
					if(element==previous) return true;
					previous = element;
					return false;
				}
				public Object getValue(Object element, String property) {
					// The element is the word string itself, which the text cell editor shows as
					// its starting text.
					return element;
				}
				public void modify(Object element, String property, Object value) {
					// Here JFace passes the table item rather than the element, so the word is
					// read from the item's data.
					String oldValue = ((TableItem)element).getData().toString();
					String newValue = value.toString();
					
					if (oldValue.equals(newValue)) return;
					
					// Checks run before the old word is removed, so a rejected edit leaves the
					// list unchanged.
					if(entries.contains(newValue)) {
						MessageDialog.openError(getShell(), "Duplicate Entry",
								"Entry " + newValue + " already exists!");
						return;
					}
					
					if(Toolkit.containsAny(newValue, "\"&/\\:;*?<>|!@#$%^")) {
						MessageDialog.openError(getShell(), "Invalid Entry",
								"Dictionary words cannot contain special characters.");
						return;					
					}
					
					if(!entries.remove(oldValue)) {
						MessageDialog.openError(getShell(), "Missing Entry",
								"Entry " + oldValue + " does not exist!");
						return;						
					}
					
					// Clearing the cell deletes the word: editing "alpha" to "" or to spaces
					// removes alpha and adds nothing. Any other value is stored exactly as typed,
					// including surrounding spaces.
					if (newValue.trim().length() != 0) {
						entries.add(newValue);
					}
					
					// The refresh rereads entries, so the table shows the new word in place of the
					// old one.
					tv.update(element, new String[]{property});
					tv.refresh();
				}
			});
			// set cell editor
			tv.setCellEditors(new CellEditor[] {new TextCellEditor(table)});
		}
		// set column properties
		tv.setColumnProperties(new String[] {"entry"});
		
		// set input
		setInput(dict);
		
		// add selection listeners
		if(!readonly) {
			btnSelectAll.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					table.setSelection(table.getItems());
					// On an empty table nothing gets selected, so Delete stays disabled.
					boolean hasSelection = table.getSelection().length != 0;
					btnDelete.setEnabled(hasSelection);
				}
			});
			
			btnSelectNone.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					StructuredSelection s = new StructuredSelection();
					// Setting an empty selection also notifies the selection-changed listener
					// below.
					tv.setSelection(s);
					btnDelete.setEnabled(false);
				}
			});
			
			tv.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					// Keeps Delete in step with selections made by clicking in the table.
					btnDelete.setEnabled(!((StructuredSelection)tv.getSelection()).isEmpty());
				}
			});
			
			btnDelete.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					StructuredSelection s = (StructuredSelection)tv.getSelection();
					Object[] selected = s.toArray();
					// Each selected element is a word string, so it is removed from entries by
					// value.
					for(Object entry : selected) {
						entries.remove(entry);
					}
					tv.refresh();
				}
			});
			
			btnAdd.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					InputDialog dlg = new InputDialog(getShell(), "New Word",
							"Please enter a word to be added to the dictionary", null, null);
					// The input dialog has no validator, so only the special-character check
					// guards the added word.
					if (dlg.open() == Window.OK) {
						if(Toolkit.containsAny(dlg.getValue(), "\"&/\\:;*?<>|!@#$%^")) {
							MessageDialog.openError(getShell(), "Invalid Entry",
									"Dictionary words cannot contain special characters.");
							return;
						}
						else {
							entries.add(dlg.getValue());
							tv.refresh();
						}
					}
				}
			});
		}
		
		tabItem.setControl(composite);
	}

	// creates a text representation of the list
	private void createTextTab() {
		// A read-only dialog has only the list tab, so no text view or tab-switch listener exists.
		if(readonly) return;
		
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText("As Text");
		
		Composite composite = new Composite(tabFolder, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 12;
		layout.verticalSpacing = 12;
		composite.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 400;
		composite.setLayoutData(gridData);
		composite.setBackground(background);

		astext = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | (readonly?SWT.READ_ONLY:0));
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		astext.setLayoutData(gridData);
		astext.setBackground(background);
		// Words are joined in the collection's iteration order, so {alpha, beta} shows as "alpha,
		// beta".
		astext.setText(Toolkit.join(entries, ", "));
		astext.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every keystroke rebuilds entries from the whole text. Commas and spaces both
				// separate words, so "alpha, beta  gamma" gives alpha, beta and gamma, and a
				// phrase cannot be one entry here. Text that still shows the entries, as the
				// switch to this tab sets it, leaves them as they are.
				if (astext.getText().equals(Toolkit.join(entries, ", "))) return;
				entries.clear();
				// Text that starts with a separator gives a leading empty piece: ", alpha" splits
				// to "" and "alpha", and the empty one is skipped below.
				String words[] = astext.getText().split("[, ]+");
				for(String word : words) {
					if(word.trim().equals("")) continue;
					entries.add(word.trim());
				}
			}
		});

		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Index 1 is the text tab because createTableTab added its tab first.
				if (tabFolder.getSelectionIndex() == 1) { // astext tab
					// setText fires the modify listener above, which finds the entries unchanged.
					astext.setText(Toolkit.join(entries, ", "));
				}
				else { // list tab
					// Rereads entries, so words typed in the text tab appear in the table.
					tv.refresh();
				}
			};
		});
		
		tabItem.setControl(composite);
	}

	/**
	 * Loads entries before the viewer gets its input, because the content provider reads entries
	 * rather than the dictionary.
	 */
	private void setInput(IDictionary dict) {
		try {
			// If getEntries throws, the error is shown and logged, and the dialog starts with no
			// entries.
			entries = dict.getEntries();
		}
		catch(Exception e) {
			MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error", e.getMessage());
			logger.error(e);
			entries = new HashSet<String>();
		}
		// The dictionary serves only as a non-null input that makes the viewer pull its rows from
		// entries.
		tv.setInput(dict);
	}

	/**
	 * Returns the entries for this dictionary.
	 * 
	 * @return the set of entries associated with the dictionary
	 */
	public Collection<String> getEntries() {
		// Returns the same collection the dialog edited in place. Changes made before the dialog
		// closes are already in it, whichever button closed it.
		return entries;
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Sets the window title to match the view or edit mode chosen in the constructor.
		if(readonly)
			shell.setText("View Dictionary Dialog");
		else
			shell.setText("Edit Dictionary Dialog");
	}
}
