/*
 * Shows license details in read-only fields and lets the user pick a license file through Browse.
 * Choosing a file puts its path in the license field, clears any error message and marks the
 * license as changed. Callers read isLicenseChanged after the dialog closes to learn whether a
 * file was chosen. The feature check boxes are disabled, so they can be set from code but not by
 * the user. setInvalidMessage reports a rejected license by showing an error, selecting the path
 * and blanking every detail field and check box.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.eclipse.jface.dialogs.TitleAreaDialog;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LicenseDialog extends TitleAreaDialog {

	// Widgets
	private Text licenseText;
	private Button licenseBrowseButton;
	private Text issuedToText;
	private Text emailText;
	private Text companyText;
	private Text expirationText;
	
	private Button trialCheckBox;
	private Button portalCheckBox;

	private File licenseFile;
	/**
	 * Becomes true once a file is chosen through Browse, and nothing in the dialog resets it, so
	 * it stays true even if the dialog is then cancelled.
	 */
	private boolean isLicenseChanged = false;

	/**
	 * Fixed to Locale.US so formatted timestamps do not vary with the user's default locale.
	 */
	private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

	public LicenseDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("License");
		setMessage("View your Diction license settings.");
		setTitleImage(Activator.getImage("icons/new_wiz.gif"));

		// Create the composite
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: a label, a field and, on the first row, the Browse button; rows without a
		// button let the field span the last two columns.
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 10;
		layout.marginWidth = 10;
		layout.horizontalSpacing = 12;
		layout.verticalSpacing = 12;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		Label label = new Label(composite, SWT.NONE);
		label.setText("License File:");

		licenseText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		licenseText.setLayoutData(data);

		licenseBrowseButton = new Button(composite, SWT.PUSH);
		licenseBrowseButton.setText("Browse...");
		licenseBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Parented to the active workbench shell rather than this dialog's shell, and only
				// *.lic files are listed.
				FileDialog dialog = new FileDialog(Activator.getActiveWorkbenchShell(), SWT.OPEN);
				dialog.setText("Select a Phurnace Deliver license file.");
				dialog.setFilterExtensions(new String[] { "*.lic" });

				String path = dialog.open();
				// Null means the user cancelled, which leaves both the shown path and the changed
				// flag untouched.
				if (path != null) {
					initializeLicense(path);
					isLicenseChanged = true;
				}
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText("Issued To:");

		issuedToText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		issuedToText.setLayoutData(data);

		label = new Label(composite, SWT.NONE);
		label.setText("Email Address:");

		emailText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		emailText.setLayoutData(data);

		label = new Label(composite, SWT.NONE);
		label.setText("Company:");

		companyText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		companyText.setLayoutData(data);

		label = new Label(composite, SWT.NONE);
		label.setText("Expiration:");

		expirationText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		expirationText.setLayoutData(data);

		// Spans all three columns so the feature box sits below the detail rows at full width.
		Group group = new Group(composite, SWT.NONE);
		group.setText("License Features");
		layout = new GridLayout(3, false);
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.marginLeft = 10;
		layout.marginRight = 10;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		group.setLayout(layout);
		data = new GridData(GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		group.setLayoutData(data);

		trialCheckBox = new Button(group, SWT.CHECK);
		trialCheckBox.setText("Trial");
		// Disabled so the user cannot toggle features; only code can change their selection.
		trialCheckBox.setEnabled(false);

		portalCheckBox = new Button(group, SWT.CHECK);
		portalCheckBox.setText("Portal");
		portalCheckBox.setEnabled(false);

		return composite;
	}

	/**
	 * Only records the path and clears an earlier error; the detail fields are not refreshed here.
	 */
	private void initializeLicense(String licensePath) {
		setErrorMessage(null);
		licenseText.setText(licensePath);
	}

	/**
	 * Selecting and focusing the path shows which file was rejected, and blanking the details and
	 * check boxes keeps values from an earlier license from appearing next to the error.
	 */
	private void setInvalidMessage() {
		setErrorMessage("License file is invalid. Please contact ...");
		licenseText.selectAll();
		licenseText.setFocus();
		issuedToText.setText("");
		expirationText.setText("");
		emailText.setText("");
		companyText.setText("");

		portalCheckBox.setSelection(false);
		trialCheckBox.setSelection(false);
	}

	/**
	 * Only delegates with no validation, so OK and Cancel both close the dialog.
	 */
	public void buttonPressed(int id) {
		super.buttonPressed(id);
	}

	public boolean isLicenseChanged() {
		return isLicenseChanged;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("License Dialog");
	}
}
