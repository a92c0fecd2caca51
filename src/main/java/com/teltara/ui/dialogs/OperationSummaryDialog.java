/*
 * Shows a read-only, scrollable summary after an import or analysis run. It reports how many files
 * succeeded and how many were skipped, then lists each skip message on its own line. isImportMode
 * picks the title, message, image, group label and verb. The text is built once when the dialog
 * area is created, and only an OK button is offered.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OperationSummaryDialog extends TitleAreaDialog {

	// Widgets ////////////////////////////////////
	private Text summaryText;

	// Models ////////////////////////////////////
	private int numFiles;
	/**
	 * Must be non-null, since its size and entries are read when the dialog area is built; each
	 * entry becomes one line of the summary.
	 */
	private List<String> problems;
	
	private boolean isImportMode;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 */
	public OperationSummaryDialog(Shell parentShell, int numFiles, List<String> problems, boolean isImportMode) {
		super(parentShell);
		// Adds resize and maximize to the inherited shell style so a long problem list can be read
		// in a larger window.
		setShellStyle(this.getShellStyle() | SWT.RESIZE | SWT.MAX);
		this.numFiles = numFiles;
		this.problems = problems;
		this.isImportMode = isImportMode;
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// Build customized Title Area
		if (isImportMode) {
			setTitle("Import Summary");
			setMessage("View import operation summary information.");
			setTitleImage(Activator.getImage("icons/import_wiz.gif"));
		} else {
			setTitle("Analysis Summary");
			setMessage("View analysis operation summary information.");
			setTitleImage(Activator.getImage("icons/analysis_wiz.png"));
		}

		// Create the composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		createInfoGroup(composite);

		return composite;
	}

	private void createInfoGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		String title = isImportMode ? "Import Summary" : "Analysis Summary";
		group.setText(title);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 12;
		group.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Hints give the summary a starting size of 600 by 200 pixels, and FILL_BOTH lets it grow
		// when the shell is resized.
		data.widthHint = 600;
		data.heightHint = 200;
		group.setLayoutData(data);

		summaryText = new Text(group, SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY | SWT.BORDER);
		summaryText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Construct the summary text
		StringBuilder sb = new StringBuilder();
		// Example: 3 files and 2 problems in import mode give "3 files were successfully
		// imported.", a blank line, "2 problem files were skipped.", a blank line, then the two
		// messages, one per line.
		sb.append(numFiles);
		sb.append(" files were successfully ");
		sb.append(isImportMode ? "imported." : "analyzed.");
		sb.append("\n\n");
		sb.append(problems.size());
		sb.append(" problem files were skipped.");
		sb.append("\n\n");
		for (String problem : problems) {
			sb.append(problem);
			sb.append("\n");
		}

		summaryText.setText(sb.toString());
	}

	/**
	 * Replaces the default OK and Cancel pair with a single default OK button, because the dialog
	 * only reports results and has nothing to cancel.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK button only
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Operation Summary Dialog");
	}
}
