/*
 * Shows a modal title-area dialog with an input-file chooser and a spreadsheet option for a job
 * mode. createDialogArea builds the input group and then the output group in a single-column
 * layout, so they stack in that order. The Browse button's file chooser is the only way to fill
 * the read-only path field. Button handling and shell setup defer to the JFace base dialog, so OK
 * and Cancel close it without reading the widgets.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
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
 * The Power Mode Dialog
 * 
 */
public class PowerModeDialog extends TitleAreaDialog {

	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Read-only, filled only by the Browse handler below.
	 */
	private Text inputFileText;
	private Button browseButton;
	private Button openSpreadsheetCheck;
	@SuppressWarnings("unused")
	private File licenseFile;
	
	/**
	 * Create the dialog.
	 * @param shell the parent shell
	 */
	public PowerModeDialog(Shell shell) {
		super(shell);
   	}

	/**
	 * Create the dialog area.
	 * @param parent the parent composite
	 * @return the control
	 */
	protected Control createDialogArea(Composite parent) {		
	
		setTitle("Power Mode");
		setMessage("Specify Power Mode job information.");					
		setTitleImage(Activator.getImage("icons/lightening48.png"));

		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, false);
		// Smaller margins than the groups inside, so the two groups nearly reach the dialog edges.
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);

        createInputGroup(composite);
        createOutputGroup(composite);

		return composite;
	}

	/**
	 * Create the input information group.
	 */
	private void createInputGroup(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setText("Input File Information");
		// Three columns hold the label, the stretching path field and the Browse button in one
		// row.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		group.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(data);
		
		Label label = new Label(group, SWT.NONE);
		label.setText("File:");
        inputFileText = new Text(group, SWT.READ_ONLY | SWT.BORDER);
        // FILL_HORIZONTAL lets the path field take the width left over after the label and the
        // button.
        data = new GridData(GridData.FILL_HORIZONTAL);
        inputFileText.setLayoutData(data);             
		browseButton = new Button(group, SWT.PUSH);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// SWT.OPEN asks for an existing file, offered through a .txt filter.
				FileDialog dialog = new FileDialog(Activator.getActiveWorkbenchShell(), SWT.OPEN);
				dialog.setText("Select a file.");
				dialog.setFilterExtensions(new String[] { "*.txt" });
				String path = dialog.open();
				// Null means the chooser was cancelled, so the previous path is kept.
				if (path != null) {
					inputFileText.setText(path);
				}
			}
		});
	}
	
	/**
	 * Create the output information group.
	 */
	private void createOutputGroup(Composite parent) {

		Group group = new Group(parent, SWT.NONE);
		group.setText("Output File Information");
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		group.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(data);
	
		openSpreadsheetCheck = new Button(group, SWT.CHECK);
		openSpreadsheetCheck.setText("Open spreadsheet on completion");
		// Created disabled, so it stays at its default unchecked state and the user cannot change
		// it.
		openSpreadsheetCheck.setEnabled(false);
	}
	
	/**
	 * Run a progress dialog for getting the folder properties.
	 */
	private void processFolderData(final List<PropertiesDialog.RowContainer> rows, final IFolder inputFolder) {

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Activator.getActiveWorkbenchShell());
		try {
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					monitor.beginTask("Getting Folder Properties...", IProgressMonitor.UNKNOWN);
		
					monitor.done();
				}
			});
		}
		catch (Exception e) {
			logger.error(e);
			MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Folder Properties Error", e.getMessage());
		}
	}

	/**
	 * Handle a button press.
	 * @param buttonId
	 */
	public void buttonPressed(int buttonId) {
		// Defers entirely to the base handler, which closes the dialog with OK or Cancel as the
		// return code.
		super.buttonPressed(buttonId);
	}
	
	/**
	 * Set the dialog title.
	 * @param shell the shell
	 */
	protected void configureShell(Shell shell) {
		// The base call comes first; the text set here is the window caption, separate from the
		// title area set in createDialogArea.
		super.configureShell(shell);
		shell.setText("Power Mode Dialog");
	}
}
