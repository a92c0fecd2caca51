/*
 * Collects a report name and a CSV output path in a modal title-area dialog and hands them back to
 * the caller after OK. createDialogArea builds a read-only description and then the input group,
 * whose Browse button is the only way to fill the disabled path field. On OK, buttonPressed runs
 * isInputValid, which keeps the dialog open and focuses the offending field at the first failed
 * check. Only after every check passes are the trimmed texts copied into the fields that the two
 * getters return, so those getters return null until OK succeeds.
 */
package com.teltara.ui.dialogs;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;

import org.eclipse.jface.dialogs.IDialogConstants;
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

/**
 * The Power Analysis Dialog
 * 
 */
public class PowerAnalysisDialog extends TitleAreaDialog {
	
	/**
	 * Created in createReportGroup and read in isInputValid and buttonPressed, so validation only
	 * works once the dialog area exists.
	 */
	private Text reportNameText;
	private Text outputFileText;

	/**
	 * Set only on a successful OK, in trimmed form; null if the dialog was cancelled or closed.
	 */
	private String reportName;
	private String outputFileName;
	
	private static final String POWER_MODE_DESC = "Power Analysis is required when analyzing a large number (1000+) of input files.\n" +
		"When Power Analysis completes, the CSV file is opened for viewing in a spreadsheet.";	

	/**
	 * Create the dialog.
	 * @param shell the parent shell
	 */
	public PowerAnalysisDialog(Shell shell) {
		super(shell);
	}

	/**
	 * Create the dialog area.
	 * @param parent the parent composite
	 * @return the control
	 */
	protected Control createDialogArea(Composite parent) {		
		
		setTitle("Power Analysis");
		setMessage("Specify the report name and CSV output file information.");					
		setTitleImage(Activator.getImage("icons/power_wiz.png"));

		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 8;
		layout.marginBottom = 8;
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // A read-only wrapping Text rather than a Label, so the description can be selected and
        // copied but not edited.
        Text powerModeLabel = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		powerModeLabel.setText(POWER_MODE_DESC);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
        data.verticalSpan = 3;
        powerModeLabel.setLayoutData(data);
        
        // Added after the description, so the group sits beneath it in the one-column layout.
        createReportGroup(composite);
        
		return composite;
	}
	
	/**
	 * Create the report information group.
	 */
	private void createReportGroup(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setText("Specify information for CSV Output File.");
		// Three columns hold the label, the field and either the Browse button or, on the report
		// name row, the field's second cell.
		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 8;
		layout.marginBottom = 12;
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 12;
		layout.horizontalSpacing = 12;
		group.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(data);

		Label label = new Label(group, SWT.NONE);
		label.setText("Report Name:");
		reportNameText = new Text(group, SWT.BORDER);
		reportNameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		data = new GridData(SWT.FILL, SWT.NONE, true, false);
		// Spanning two columns keeps the report name field as wide as the output row, whose third
		// cell holds the Browse button.
		data.horizontalSpan = 2;
		reportNameText.setLayoutData(data);
		reportNameText.setText("Report");
		// The default name is preselected and focused so typing replaces it at once.
		reportNameText.selectAll();
		reportNameText.setFocus();

	    label = new Label(group, SWT.NONE);
		label.setText("CSV Output File:");
		outputFileText = new Text(group, SWT.BORDER);
		// Disabled so the path can only come from the Browse file chooser, never from typing.
		outputFileText.setEnabled(false);
		outputFileText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));		
	    Button browseButton = new Button(group, SWT.PUSH);
	    browseButton.setText("Browse...");
	    browseButton.addSelectionListener(new SelectionAdapter() {
	    	public void widgetSelected(SelectionEvent e) {
				// SWT.SAVE lets the user name a file that does not yet exist.
				FileDialog dialog = new FileDialog(Activator.getActiveWorkbenchShell(), SWT.SAVE);
				dialog.setText("Specify a location for the CSV output file.");
				dialog.setFilterNames(new String[] {"Comma Separated Files (*.csv)" });
				dialog.setFilterExtensions(new String[] { "*.csv" });
				String path = dialog.open();
				if (path != null) {
					// The check is case-insensitive: 'results' becomes 'results.csv', while
					// 'data.CSV' is kept as is. A null path means the chooser was cancelled, and
					// the field is left unchanged.
					if (!path.toLowerCase().endsWith(".csv")) {
						path += ".csv";
					}
					outputFileText.setText(path);
				}
	    	}
	    });
	}

	/**
	 * Are the fields valid?
	 * 
	 * @return true if all fields are valid
	 */
	private boolean isInputValid() {

		// Clears any earlier message first, so a passing check leaves no stale error in the title
		// area.
		setErrorMessage(null);		
		String reportName = reportNameText.getText().trim();
		String fileName = outputFileText.getText().trim();

		if (reportName.length() == 0) {
			setErrorMessage("Please provide a report name.");
			reportNameText.setFocus();
			return false;
		}
		// Rejects the characters listed in this string, the same ones the error message shows to
		// the user.
		if (Toolkit.containsAny(reportName, "'\"&/\\:*?<>|")) {
			setErrorMessage("Report name cannot contain any of these characters: ' \" & / \\ : * ? < > |");
			reportNameText.setFocus();
			return false;
		}
		if (fileName.length() == 0) {
			setErrorMessage("Please provide a CSV output file path.");
			outputFileText.setFocus();
			return false;
		}

		return true;
	}

	/**
	 * Validate fields and close dialog.
	 * @param buttonId
	 */
	public void buttonPressed(int buttonId) {
		// Only OK is validated; Cancel and other buttons go straight to the default handling.
		// Returning early keeps the dialog open with the error shown.
		if (buttonId == IDialogConstants.OK_ID) {
			if (!isInputValid())
				return;
			reportName = reportNameText.getText().trim();
			outputFileName = outputFileText.getText().trim();
		}
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Return the report name.
	 * @return the report name
	 */
	public String getReportName() {
		return reportName;
	}
	
	/**
	 * Return the output file name.
	 * @return the output file name
	 */
	public String getOutputFileName() {
		return outputFileName;
	}
	
	/**
	 * Set the dialog title.
	 * @param shell the shell
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Power Analysis Dialog");
	}
}
