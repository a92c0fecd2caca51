/*
 * Runs a one-page export wizard whose page works on a structured selection. The selection comes
 * from the constructor or from init, which falls back to the workspace's first project when
 * nothing is selected. addPages passes that selection to the page, and finishing hands the whole
 * work to the page.
 */
package com.teltara.ui.wizards;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard to create and execute the packaging of a DICTION 7 Project.
 */

public class ExportProjectWizard extends Wizard implements INewWizard {
	private ExportProjectWizardPage1 page1;
	private IStructuredSelection selection;

	public ExportProjectWizard(IStructuredSelection selection) {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle("Export DICTION 7 Project Wizard");
		this.selection = selection;
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		page1 = new ExportProjectWizardPage1(selection);
		addPage(page1);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		if (selection == null || selection.size() == 0) {
			// use default project
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProject[] projects = workspace.getRoot().getProjects();
			// With no projects in the workspace the selection stays null or empty, and the page
			// gets it as it is.
			if (projects != null && projects.length > 0) {
				this.selection = new StructuredSelection(projects[0]);
			}
		}
	}

	/*
	 * @see Wizard.performFinish()
	 */
	public boolean performFinish() {
		// addPages must have run first, or page1 is still null here.
		return page1.finish();
	}

}
