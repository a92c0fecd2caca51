package com.teltara.ui.wizards;

import java.util.zip.ZipFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to create and execute the import of a DICTION 7 Project.
 */

public class ImportProjectWizard extends Wizard implements INewWizard {
	private ImportProjectWizardPage1 page1;
	private ImportProjectWizardPage2 page2;
	private IProject project;
	
	public ImportProjectWizard() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle("Import DICTION 7 Project Wizard");
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		// project select page
		page1 = new ImportProjectWizardPage1();
		addPage(page1);

		// results page
		page2 = new ImportProjectWizardPage2();
		addPage(page2);

	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	public boolean canFinish() {
		// Finish is enabled only on the results page, so the import on the Next step has already
		// run.
		if (getContainer().getCurrentPage() == page2) {
			return true;
		}
		return false;
	}

	/*
	 * @see Wizard.performFinish()
	 */
	public boolean performFinish() {
		// Only records the chosen project; the files were imported when moving to the results
		// page.
		project = page1.getProject();

		return true;
	}
	
	public IProject getProject() {
		return project;
	}
	
	/**
	 * Appends results to the second Import wizard page.
	 */
	public void appendResults(String msg) {
		// Needs addPages to have run, or page2 is null.
		page2.setSummaryMessages(msg);
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		IWizardPage nextPage = super.getNextPage(page);
		
		// There is no page after the last one.
		if (nextPage == null) {
			return null;
		}
		
		// validate current page 1 and prevents next page if invalid
		if (page1.isInputValid() == false) {
			return null;
		}

		// import the files of the selected zip before showing the results page
		if (page == page1) {
			ZipFile zipFile = page1.getZipFile();
			// a file that is no readable archive keeps the first page, and no project is made
			if (zipFile == null) {
				page1.setErrorMessage("The project archive cannot be opened.");
				return null;
			}
			page1.importFiles(zipFile);
			nextPage = page2;
		}
		
		return nextPage;
	}

}
