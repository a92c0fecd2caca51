/*
 * Builds a workbench preference page with a pair of radio buttons that chooses whether output
 * reports open in rich client viewers or in classic browser-based viewers. The choice is stored as
 * a boolean under OPEN_WITH_POWERVIEW in the plug-in's preference store. createContents lays out
 * the page and then calls initialize to set the radios from the store. performDefaults selects the
 * rich-client radio without saving it, and performOk writes the current selection back to the
 * store. The store is taken from the Activator in doGetPreferenceStore.
 */
package com.teltara.ui.preferences;

import com.teltara.ui.Activator;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralPreferences extends PreferencePage implements IWorkbenchPreferencePage {

	private Text excelHomeText;
	private Button excelHomeBrowse;

	private Text regWsdlText;

	private Button defaultToPowerViewButton;
	private Button defaultToProjectReportViewButton;

	/**
	 * Key of the stored boolean: true selects the rich client viewers, false the classic
	 * browser-based ones.
	 */
	public static final String OPEN_WITH_POWERVIEW = "openWithPowerView";
	public static final String EXCEL_APP_PROGRAM = "excelLocation";
	public static final String REGISTRATION_PATH = "registration"; 
	
	protected Control createContents(Composite parent) {

		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);

		// The composite fills the page in both directions and takes spare space.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		createAnalysisGroup(composite);

		// initialize must run after createAnalysisGroup, because it sets the selection of radio
		// buttons that group creates.
		initialize();

		return composite;
	}

	private void createAnalysisGroup(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setText("Select the Style for Viewing Output Reports");
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 8;
		layout.marginHeight = 8;
		layout.horizontalSpacing = 12;
		layout.verticalSpacing = 12;
		group.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		group.setLayoutData(data);
		
		// SWT radio buttons in the same Group are mutually exclusive, and initialize selects one
		// of the pair.
		defaultToPowerViewButton = new Button(group, SWT.RADIO);
		defaultToPowerViewButton.setText("Rich Client Viewers");
		
		defaultToProjectReportViewButton = new Button(group, SWT.RADIO);
		defaultToProjectReportViewButton.setText("Classic Report Viewers (Browser-based)");

	}
	
	private void createConnectionGroup(Composite parent) {

		Composite composite = new Composite(parent, SWT.NONE);
		
		// Two columns put the label and its text field on one row.
		GridLayout layout = new GridLayout(2, false);
		layout.verticalSpacing = 12;
		layout.horizontalSpacing = 12;
		composite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		composite.setLayoutData(data);
		
		Label label = new Label(composite, SWT.NULL);
		label.setText("License Registration:");
		regWsdlText = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		regWsdlText.setLayoutData(data);
		
	}
	
	private void createApplicationsGroup(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setText("Client Application Locations");
		// Three columns put the label, the path field and the Browse button on one row.
		GridLayout layout = new GridLayout(3, false);
		group.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		group.setLayoutData(data);

		Label label = new Label(group, SWT.NULL);
		label.setText("Microsoft Excel Path:");
		excelHomeText = new Text(group, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		excelHomeText.setLayoutData(data);
		excelHomeBrowse = new Button(group, SWT.PUSH);
		excelHomeBrowse.setText("Browse...");

		excelHomeBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(Activator
						.getActiveWorkbenchShell(), SWT.OPEN);
				dialog
						.setText("Browse for location of Microsoft Excel application");
				// open returns null when the dialog is cancelled, in which case the field keeps
				// its text.
				String path = dialog.open();
				if (path != null) {
					// Clears any error message the page is showing before the new path is filled
					// in.
					setErrorMessage(null);
					excelHomeText.setText(path);
				}
			}
		});

	}

	/**
	 * Registering the store with setPreferenceStore means later getPreferenceStore calls return it
	 * directly.
	 */
	protected IPreferenceStore doGetPreferenceStore() {
		IPreferenceStore pStore = Activator.getDefault().getPreferenceStore();
		setPreferenceStore(pStore);
		return pStore;
	}

	public void initialize() {

		IPreferenceStore store = getPreferenceStore();
		// Without a store, both radios are left in their initial unselected state.
		if (store == null) {
			return;
		}
		
		// getBoolean falls back to the default set for the key, or false if no default is set.
		boolean isDefaultPowerViewer = store.getBoolean(OPEN_WITH_POWERVIEW);
		
		// Setting one radio to the value and the other to its negation keeps exactly one of them
		// selected.
		defaultToPowerViewButton.setSelection(isDefaultPowerViewer);
		defaultToProjectReportViewButton.setSelection(!isDefaultPowerViewer);
		
	}



	protected void initializeDefaultPreferences(IPreferenceStore store) {

		// The default of true makes the rich client viewers the initial choice.
		store.setDefault(OPEN_WITH_POWERVIEW, true);
		
	}
	
	/**
	 * This will reset the values to defaults
	 * 
	 * @see IPreferencePage#performDefaults
	 */
	protected void performDefaults() {
		// Only the widgets change here; the store keeps its old value until performOk runs.
		defaultToPowerViewButton.setSelection(true);
		defaultToProjectReportViewButton.setSelection(false);
		super.performDefaults();
	}
	
	/**
	 * Handles "Apply" button presses.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#performOk()
	 */
	public boolean performOk() {

		if (!isDataValid()) {
			return false;
		}
		IPreferenceStore store = getPreferenceStore();
		// Only the rich-client radio is saved, because the classic radio is always its opposite.
		store.setValue(OPEN_WITH_POWERVIEW, defaultToPowerViewButton.getSelection());
		
		return super.performOk();
	}

	private boolean isDataValid() {
		// Clears any earlier error message and accepts the data without checking any field.
		setErrorMessage(null);

		return true;

	}

	public void init(IWorkbench workbench) {

	}
}
