/*
 * Drives a one-page wizard that creates a project. On Finish it validates the page, then creates
 * and opens the project at the default or chosen location with a single nature id. It then adds
 * three folders and a settings file. getProject exposes the project handle afterwards.
 */
package com.teltara.ui.wizards;

import com.teltara.ui.DictionManager;
import com.teltara.ui.util.ProjectUtil;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class NewProjectWizard extends Wizard implements INewWizard {

	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	private NewProjectWizardPage1 mainPage;

	private IProject project;

	public NewProjectWizard() {
		super();
		setNeedsProgressMonitor(true);
		setWindowTitle("New Diction Project Wizard");
	}

	@Override
	public void addPages() {
		mainPage = new NewProjectWizardPage1();
		addPage(mainPage);
	}

	public void init(final IWorkbench workbench, final IStructuredSelection selection) {
		// Current implementation ignores the list of selected items
	}

	@Override
	public boolean performFinish() {
		// An invalid page keeps the wizard open without creating anything.
		if ( !mainPage.isInputValid() ) {
			return false;
		}
		
		// Kept in the field so getProject returns it after Finish; before Finish it is null.
		project = mainPage.getProjectHandle();

		// null stands for the workspace's default location.
		IPath path = mainPage.useDefaults() ? null : mainPage.getLocationPath();

		try {
			createProject(project, path, new NullProgressMonitor());
		} catch(CoreException e) {
			logger.error(e);
			// The wizard stays open with the reason, and nothing is built on the failed project.
			mainPage.setErrorMessage(e.getMessage());
			return false;
		}
		
		// Runs only after createProject has succeeded, so the folders and settings file go into an
		// open project.
		ProjectUtil.createFolder(project, "Dictionaries", "dictionary.folder");
		ProjectUtil.createFolder(project, "Input", "input.folder");
		ProjectUtil.createFolder(project, "Output", "output.folder");
		
		DictionManager.createSettingsFile(project);

		return true;
	}

	/*
	 * Just do the basics: create a basic project.
	 */
	public void createProject(final IProject project, final IPath locationPath, final IProgressMonitor monitor) throws CoreException {
		try {
			// An existing project is left as it is, with no nature added; it is only opened below
			// if it is closed.
			if ( !project.exists() ) {
				// A location given is where the project's folder goes; null keeps the default one.
				IProjectDescription description = project.getWorkspace().newProjectDescription(project.getName());
				description.setLocation(locationPath);
				project.create(description, monitor);
				project.open(monitor);
				// The project must be open before its description can be read and rewritten, hence
				// the open call before getDescription.
				IProjectDescription desc = project.getDescription();
				// Replaces the project's nature list with this single id.
				desc.setNatureIds(new String[] {"com.teltara.ui.dictionnature"});
				project.setDescription(desc, monitor);
			}
			if ( !project.isOpen() ) {
				project.open(monitor);
			}
		} finally {
			// done runs in the finally block, so it also runs when a CoreException leaves the
			// method; a null monitor is tolerated.
			if (monitor != null)
				monitor.done();
		}
	}

	public IProject getProject() {
		return project;
	}
}
