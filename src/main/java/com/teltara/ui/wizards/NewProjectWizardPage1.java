package com.teltara.ui.wizards;

import com.teltara.ui.Activator;

import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * The platform's new-project page, which also accepts only the names that
 * ImportProjectWizardPage1.isValidName allows.
 */
public class NewProjectWizardPage1 extends WizardNewProjectCreationPage {

	public NewProjectWizardPage1() {
		super("wizardPage");
		setTitle("New Project");
		setDescription("Enter a name for the new project (letters, digits, spaces and underscores).");
		setImageDescriptor(Activator.getImageDescriptor("icons/project_wiz.gif"));
	}

	@Override
	protected boolean validatePage() {
		if (!super.validatePage())
			return false;
		if (!ImportProjectWizardPage1.isValidName(getProjectName())) {
			setErrorMessage("The project name is invalid.");
			return false;
		}
		return true;
	}

	/**
	 * Answer true if the page is complete.
	 */
	public boolean isInputValid() {
		return validatePage();
	}
}
