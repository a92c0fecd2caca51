package com.teltara.ui.wizards;

import com.teltara.ui.Activator;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * This wizard page shows a summary of results for importing a project.
 *
 */
public class ImportProjectWizardPage2 extends WizardPage {

	/** Multi-text area for results */
	private Text messagesArea;

	/**
	 * Create an instance of this class
	 */
	public ImportProjectWizardPage2() {
		super("wizardPage");
		setTitle("Import Summary");
		setDescription("Shows results of project import operation.");
		setImageDescriptor(Activator.getImageDescriptor("icons/import_wiz.gif"));
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 12;
		composite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		// Read-only multi-line area for the import results
		messagesArea = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		messagesArea.setEditable(false);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		messagesArea.setLayoutData(data);

		setControl(composite);
	}

	/**
	 * Update this page with the supplied summary message.
	 * 
	 * @param msg
	 */
	public void setSummaryMessages(String msg) {
		messagesArea.setText(msg);
	}

	/**
	 * Get this wizard.
	 * 
	 * @return the owning import wizard
	 */
	public ImportProjectWizard getImportResourcesWizard() {
		return (ImportProjectWizard) getWizard();
	}

	/**
	 * No previous page can be shown from the summary page.
	 * 
	 * @return <code>null</code>
	 */
	@Override
	public IWizardPage getPreviousPage() {
		return null;
	}

}
