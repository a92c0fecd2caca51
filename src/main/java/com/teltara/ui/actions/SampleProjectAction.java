/*
 * Creates the sample project and expands it in the explorer tree. If a project named "Sample"
 * already exists, the action does nothing. The delegate callbacks are empty, so both run() and
 * run(IAction) follow the same path.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SampleProjectAction extends Action implements IWorkbenchWindowActionDelegate {

	public SampleProjectAction(IWorkbenchWindow window) {
        setText("Sample Project");
        setToolTipText("Sample Project");
        setImageDescriptor(Activator.getImageDescriptor("icons/sample.gif"));
	}
	
	public void run(IAction action) {
		// Returns early if "Sample" already exists, so repeated runs never create a second one.
		if (ProjectUtil.getProject("Sample") != null) {
			return;
		}
		
		IProject project = DictionManager.createSampleProject();
		// The navigator is cast to Explorer to reach expandTreeElement, which expands the new
		// project's node.
		Explorer explorer = (Explorer) Explorer.findCommonNavigator();
		explorer.expandTreeElement(project);
	}

	public void run() {
		// run() delegates to run(IAction) so the toolbar path and the delegate path share the
		// existence check.
		run(this);
	}
	
	public void selectionChanged(IAction action, ISelection selection) { 
	}
	public void dispose() {  }
	public void init(IWorkbenchWindow window) { }
}
