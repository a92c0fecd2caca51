/*
 * Collects an output path and a list separator for a CSV export, then on OK writes either an SWT
 * table or a segment node to that file and opens it. Which source is set depends on the
 * constructor used, and doExport checks table for null to pick the exporter. buttonPressed
 * validates the path and copies it, with the first character of the chosen separator, into fields.
 * Only then does it schedule the UI job that reads those fields, so the job uses the values from
 * the moment OK was pressed.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;
import com.teltara.ui.util.ExportUtil;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class ExportToCSVDialog extends TitleAreaDialog {

	private Text filePathText;
	private Combo partsCombo;
	private Combo stylesCombo;
	private Button exportAllButton;
	private Button exportPartButton;
	private Combo sepCombo;
	private Table table;
	
	/**
	 * Export source used only when table is null; set by the second constructor.
	 */
	private SegmentNode segmentNode;

	/**
	 * Trimmed path captured on OK; stays null if the dialog is cancelled, and getFilePath then
	 * returns null.
	 */
	private String filePath;
	/**
	 * One-character separator, "," or ";", taken from sepCombo on OK and passed to whichever
	 * ExportUtil exporter runs.
	 */
	private String delimiter;

	/**
	 * Constructor
	 * @param parentShell
	 */
	public ExportToCSVDialog(Shell parentShell, Table table) {
		super(parentShell);
		this.table = table;
	}
	
	public ExportToCSVDialog(Shell parentShell, SegmentNode segmentNode) {
		super(parentShell);
		this.segmentNode = segmentNode;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		setTitle("Export Report");
		setMessage("Press the 'Browse' button to specify an Output Location for the exported file.");
		setTitleImage(Activator.getImage("icons/report_wiz.gif"));

		// Create the composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		createReportGroup(composite);

		return composite;
	}

	private void createReportGroup(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 12;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		// Radio buttons in one composite act as a group; "Export whole output file" starts
		// selected, and each listener toggles whether partsCombo is enabled.
		exportAllButton = new Button(composite, SWT.RADIO);
		exportAllButton.setSelection(true);
		exportAllButton.setText("Export whole output file");
		exportAllButton.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
		exportAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				partsCombo.setEnabled(false);
			}
		});

		exportPartButton = new Button(composite, SWT.RADIO);
		exportPartButton.setText("Export part");
		exportPartButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				partsCombo.setEnabled(true);
			}
		});

		partsCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		partsCombo.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Report Style:");

		stylesCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		stylesCombo.add("csv");
		stylesCombo.select(0);
		stylesCombo.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));

		label = new Label(composite, SWT.NONE);
		label.setText("List Separator:");

		// Read-only, so its text is always one of the two entries, and buttonPressed relies on the
		// first character of that text being the separator itself.
		sepCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		sepCombo.add(", (English)");
		sepCombo.add("; (European)");
		sepCombo.select(0); // ","
		sepCombo.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));

		label = new Label(composite, SWT.NONE);
		label.setText("Output Location:");

		filePathText = new Text(composite, SWT.BORDER);
		// Disabled so the path can only come from the Browse dialog, not from typing.
		filePathText.setEnabled(false);
		filePathText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		Button browseButton = new Button(composite, SWT.NONE);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setFilterNames(new String[] { "Comma Separated Files (*.csv)" });
				dialog.setFilterExtensions(new String[] { "*.csv" });
				String fileName = dialog.open();
				// A cancelled FileDialog returns null; a null or blank result leaves any
				// previously chosen path in place.
				if (!(fileName == null || fileName.trim().length() == 0))
					filePathText.setText(fileName);
			}
		});
	}

	public void buttonPressed(int id) {

		// A validation failure returns before super.buttonPressed, so the dialog stays open with
		// the error message showing.
		if (id == Dialog.OK) {
			if (!isInputValid())
				return;

			// Set the path of the file (the state is only valid if the user
			// clicked Ok)
			filePath = filePathText.getText().trim();
			// Example: "; (European)" yields ";" and ", (English)" yields ",".
			delimiter = sepCombo.getText().substring(0, 1);

			// The export is scheduled before super.buttonPressed closes the dialog, and the job
			// reads the fields set just above rather than the widgets.
			doExport();
		}
		super.buttonPressed(id);
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Export Report Dialog");
	}

	/**
	 * Returns whether the input is valid for this Dialog.
	 */
	private boolean isInputValid() {
		// Reset the message
		setErrorMessage(null);

		// Only emptiness is checked here; a path that cannot be written surfaces later as the
		// job's error status.
		if (filePathText.getText().trim().length() == 0) {
			setErrorMessage("An output file location is required.");
			filePathText.setFocus();
			return false;
		}

		return true;
	}

	/**
	 * @return Returns the filePath.
	 */
	public String getFilePath() {
		return filePath;
	}

	/**
	 * A UIJob runs on the display thread, so the export and the file launch both happen there;
	 * setUser(true) makes its progress visible to the user.
	 */
	private void doExport() {
		Job job = new UIJob("Export to CSV file " + filePath) {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				// The amount of work is unknown, so the monitor shows indeterminate progress.
				monitor.beginTask(getName(), IProgressMonitor.UNKNOWN);
				monitor.worked(1);
				
				File exportFile = new File(filePath);

				try {
					// The table constructor leaves segmentNode null and the other leaves table
					// null, so a null table means the dialog was built for a segment node.
					if (table == null)
						ExportUtil.exportFromSegmentNode(segmentNode, exportFile, delimiter);
					else
						ExportUtil.exportSwtTableToCsvFile(table, exportFile, delimiter);
					
					// Program.launch opens the written file with the application the operating
					// system associates with its extension, while BusyIndicator shows a busy
					// cursor.
					BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
						public void run() {
							Program.launch(filePath);
						}
					});
				} catch (Exception e) {
					// Any failure while writing or launching is reported as the job's ERROR status
					// with the exception attached, rather than thrown.
					return new Status(IStatus.ERROR, "com.teltara.ui", -1, "Export operation failed", e);
				}

				monitor.done();
				return Status.OK_STATUS;
			}
		};

		job.setUser(true);
		job.schedule();
	}
}
