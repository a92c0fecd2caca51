/*
 * Lets the user choose projects to hide in a dialog, then writes a property on every workspace
 * project and refreshes the explorer tree. It works as a plain JFace action through run() and as a
 * workbench delegate through run(IAction); both reach the same dialog logic. The constructors and
 * the delegate callbacks only record the window or selection provider.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.dialogs.ProjectFilterDialog;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ProjectFilterAction extends Action implements 
		IObjectActionDelegate,IWorkbenchWindowActionDelegate {

	private IWorkbenchWindow window;
	private ISelectionProvider provider;
	
	public ProjectFilterAction(ISelectionProvider provider) {
		this();
		this.provider = provider;
	}
	
	public ProjectFilterAction(IWorkbenchWindow window) {
		this();
		this.window  = window;
	}
	public ProjectFilterAction() {
		super();
        setText("Hide/Show Projects");
        setToolTipText("Hide/Show Projects");
        setImageDescriptor(Activator.getImageDescriptor("icons/filter.gif"));
	}

	@Override
	public void run(IAction action) {
		// launch project filter dialog
		ProjectFilterDialog dialog = new ProjectFilterDialog(Activator.getActiveWorkbenchShell());
		// Only an OK close applies changes; cancelling leaves every project's property untouched.
		if (dialog.open() == Window.OK) {
			
			List<IProject> hideProjects = dialog.getHideProjects();

			// Every project is rewritten, not just the chosen ones: listed projects get
			// "hide.project" and all others an empty value, so a project dropped from the hide
			// list loses its marker.
			for (IProject project : ProjectUtil.getAllProjects()) {
				if (hideProjects.contains(project)) {
					ProjectUtil.setProjectProperty(project, "hide.project");
				} else {
					ProjectUtil.setProjectProperty(project, "");
				}
			}
			// Refresh once, after all properties are written, so the tree redraws with the final
			// values.
			Explorer.findCommonNavigator().getCommonViewer().refresh();		
		}
	}
	@Override
	public void run() {
		run(this);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) { }

	@Override
	public void dispose() {	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Takes the window from the part that this object contribution is bound to.
		window = targetPart.getSite().getWorkbenchWindow();
	}
	
}
