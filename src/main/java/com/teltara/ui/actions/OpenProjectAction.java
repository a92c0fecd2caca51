package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.OpenProjectDialog;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Reopens projects hidden through the hide.project property, chosen from a dialog.
 */
public class OpenProjectAction extends Action implements IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	
	public OpenProjectAction(IWorkbenchWindow window) {
		setText("Open Project");
		setToolTipText("Open an existing project");
		setImageDescriptor(Activator.getImageDescriptor("icons/project.gif"));
		this.window = window;
	}

	public void run(IAction action) {

		List<IProject> allProjects = ProjectUtil.getAllProjects();

		List<IProject> hiddenProjects = new ArrayList<IProject>();
		
		// A project counts as hidden only when its property is exactly "hide.project".
		for (IProject iProject : allProjects) {
			// For any Project that has the hide.project property, save it
			if (ProjectUtil.getProjectProperty(iProject).equals("hide.project"))
				hiddenProjects.add(iProject);
		}
		
		// No hidden projects - let user know and return
		if (hiddenProjects.size() == 0) {
			// With nothing hidden there is nothing to choose, so the dialog is not opened.
			MessageDialog.openInformation(Activator.getActiveWorkbenchShell(), "Information", "All projects are currently opened.");
			return;
		}
		
		OpenProjectDialog dialog = new OpenProjectDialog(window.getShell(), hiddenProjects);
		
		if (dialog.open() == Window.OK) {

			// Get projects the user wants to open and clear their hide property
			List<IProject> selectedProjects = dialog.getSelectedProjects();
			// Setting the property to an empty string is what makes a project visible again.
			for (IProject iProject : allProjects) {
				if (selectedProjects.contains(iProject))
					ProjectUtil.setProjectProperty(iProject, "");
			}

			// Get the navigator and refresh it so the project(s) will appear
			Explorer.findCommonNavigator().getCommonViewer().refresh();
			
			// Only a single reopened project is selected and expanded. With several, the tree is
			// just refreshed.
			if (selectedProjects.size() == 1) {
				IProject project = selectedProjects.get(0);
				// Select and expand the project in the explorer
				Explorer explorer = (Explorer) Explorer.findCommonNavigator();
				ISelection selection = new StructuredSelection(project);
				explorer.selectReveal(selection);
				explorer.expandTreeElement(project, 1);
			}
		}
		
	}

	public boolean isEnabled() {
		// Disabled in trial mode.
		return !DictionManager.isTrial();
	}

	@Override
	public void run() {
		run(this);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose() {
	}
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}
}
