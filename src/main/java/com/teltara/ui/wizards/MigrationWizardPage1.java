package com.teltara.ui.wizards;

import com.teltara.ui.Activator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page with one check box per part to migrate. The boxes start as the wizard's defaults
 * and pass every change to the wizard, which skips the pages of unchecked parts.
 */
public class MigrationWizardPage1 extends WizardPage {

	/**
	 * Create the wizard page.
	 */
	public MigrationWizardPage1() {
		super("wizardPage1");
		setTitle("Migration Options");
		setDescription("Select what to migrate from version 6.");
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
		final GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 8;
		layout.marginWidth = 8;
		layout.verticalSpacing = 12;
		composite.setLayout(layout);

		final MigrationWizard wizard = (MigrationWizard) getWizard();
		final Button projects = new Button(composite, SWT.CHECK);
		projects.setText("Projects (.dpf files)");
		projects.setSelection(true);
		projects.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				wizard.setMigrateProjects(projects.getSelection());
			}
		});
		final Button dicts = new Button(composite, SWT.CHECK);
		dicts.setText("Global User Dictionaries");
		dicts.setSelection(true);
		dicts.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				wizard.setMigrateGlobalDicts(dicts.getSelection());
			}
		});
		final Button elephant = new Button(composite, SWT.CHECK);
		elephant.setText("Elephant File (elephant.xml)");
		elephant.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				wizard.setMigrateElephant(elephant.getSelection());
			}
		});

		setControl(composite);
	}
}
