/*
 * Asks for the name of a new folder under a given parent folder. On OK, buttonPressed keeps the
 * dialog open until the name is non-blank and not already used in that parent. A valid name is
 * stored trimmed, and getName returns it after the dialog closes.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;
import com.teltara.ui.util.ProjectUtil;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NewFolderDialog extends TitleAreaDialog {

	private IFolder parentFolder;
	
	/**
	 * Null until OK succeeds, so getName returns null after a cancel.
	 */
	private String name;

	// Widgets
	private Text nameText;

	/**
	 * @param shell
	 */
	public NewFolderDialog(Shell shell, IFolder parentFolder) {
		super(shell);
		this.parentFolder = parentFolder;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("New Folder");
		setMessage("Specify a name for the new folder.");
		setTitleImage(Activator.getImage("icons/folder_wiz.gif"));

		// Create the composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginBottom = 10;
		layout.verticalSpacing = 10;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(data);

		Label label = new Label(composite, SWT.LEFT);
		label.setText("New Folder Name:");

		nameText = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.grabExcessHorizontalSpace = true;
		nameText.setLayoutData(data);

		return composite;
	}

	private boolean isInputValid() {
		// Reset the message
		setErrorMessage(null);

		if (nameText.getText().trim().length() == 0) {
			setErrorMessage("A new folder name is required.");
			nameText.setFocus();
			return false;
		}
		// The same trimmed text that is later stored is checked here, so the tested value and the
		// value returned by getName always agree.
		if (ProjectUtil.containsFolderName(parentFolder, nameText.getText().trim())) {
			setErrorMessage("A folder with this name already exists.");
			nameText.setFocus();
			return false;
		}
		return true;	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public void buttonPressed(int id) {
		if (id == Dialog.OK) {
			// Returning before super.buttonPressed keeps the dialog open with the error showing.
			if (!isInputValid()) return;
			name = nameText.getText().trim();
		}
		super.buttonPressed(id);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("New Folder Dialog");
	}
}
