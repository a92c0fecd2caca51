/*
 * Asks for a single file chosen through a file dialog filtered to XML files and shows its path in
 * a disabled text field. Choosing a file runs isInputValid. isInputValid decides canFlipToNextPage
 * and has the container refresh its buttons. The page's completeness flag is never changed, so the
 * page never holds back Finish. getSelectedElephantFile turns the shown path into a File for the
 * wizard.
 */
package com.teltara.ui.wizards;

import com.teltara.ui.Activator;

import java.io.File;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class MigrationWizardPage4 extends WizardPage {
	
	private Text elephantPathText;

	private static final String[] FILTER_NAMES = {"Elephant File (*.xml)"};
	private static final String[] FILTER_EXTS = { "*.xml;"};
	
	private boolean canFlipToNextPage = true;

	/**
	 * Never reassigned, so isPageComplete always reports true and this page does not block Finish
	 * even before a file is chosen.
	 */
	private boolean isPageComplete = true;

	/**
	 * Create the wizard page.
	 */
	public MigrationWizardPage4() {
		super("wizardPage4");
		setTitle("Elephant File Selection");
		setDescription("Select the DICTION 6 elephant.xml file for migration.");
		setImageDescriptor(Activator.getImageDescriptor("icons/migrate_wiz.png"));
	}
	
	/**
	 * Create contents of the wizard page.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 12;
		layout.horizontalSpacing = 12;
		composite.setLayout(layout);
		
		// elephant file row
		Label label = new Label(composite, SWT.NONE);
		label.setText("Elephant File Path:");
		
		elephantPathText = new Text(composite, SWT.BORDER);
		// Disabled so the path can only be set by the Browse dialog.
		elephantPathText.setEnabled(false);
		elephantPathText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		final Button button = new Button(composite, SWT.NONE);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				final FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setText("Select the DICTION 6 elephant.xml file to migrate.");
				fd.setFilterNames(FILTER_NAMES);
				fd.setFilterExtensions(FILTER_EXTS);
				final String selected = fd.open();
				// Cancel returns null, so the text, the error message and the flags stay as they
				// were.
				if (selected != null) {
					elephantPathText.setText(selected);
					// validate 
					isInputValid();
				}
			}
		});
		
		label = new Label(composite, SWT.NONE);
		label.setText("WARNING - the imported file will over-write your current DICTION 7 elephant file.");
		label.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
		
		// warning for Windows Vista & 7 users
		label = new Label(composite, SWT.WRAP);
		label.setText("On Windows Vista and Windows 7, the elephant.xml file is stored in a VirtualStore directory. "
				+ "Example -\nC:\\Users\\<USERNAME>\\AppData\\Local\\VirtualStore"
				+ "\\Program Files (x86)\\Acme Writing, Inc\\Diction 6.14.10\\elephant.xml");
		label.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));

		setControl(composite);
	}

	public boolean isInputValid() {
		// Cleared first, so a failed check leaves Next unavailable; it is set back to true only
		// when the path text is non-empty.
		canFlipToNextPage = false;
		setErrorMessage(null);

		// enter the elephant file to be imported
		String path = elephantPathText.getText().trim();
		if (path.length() == 0) {
			setErrorMessage("Please specify the path to the DICTION 6 Elephant file.");
			return false;
		}
		
		// everything is kosher
		canFlipToNextPage = true;
		// Clears the error and asks the container to refresh its buttons, so the new
		// canFlipToNextPage takes effect at once.
		updateStatus(null);
		return true;
	}

	public File getSelectedElephantFile() {
		// Built from the trimmed text on each call, with no existence check on the resulting path.
		String path = elephantPathText.getText().trim();
		return new File(path);
	}

	private void updateStatus(final String message) {
		setErrorMessage(message);
		// Relies on the page being hosted in a wizard container; here it is reached only from the
		// Browse handler, which runs while the page is on screen.
		getContainer().updateButtons();
	}

	public boolean isPageComplete() {
		return isPageComplete;
	}	

	public boolean canFlipToNextPage() {
		return canFlipToNextPage;
	}
}
