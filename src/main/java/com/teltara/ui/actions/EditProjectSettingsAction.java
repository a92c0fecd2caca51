/*
 * Edits the settings of the project chosen in the selection. The project is either the selected
 * project itself or the project owning a selected container named Dictionaries; any other
 * selection does nothing. The dialog gets both the settings and the project, and on OK the
 * project's settings are replaced with the dialog's new settings object.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.EditSettingsDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.ISettings;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class EditProjectSettingsAction extends Action implements IWorkbenchWindowActionDelegate {
	
	private ISelectionProvider provider;

	public EditProjectSettingsAction(ISelectionProvider provider){
		
		this.setText("Project Settings"); //$NON-NLS-1$
		this.setToolTipText("Project Settings"); //$NON-NLS-1$
		this.setImageDescriptor(Activator.getImageDescriptor("icons/project.gif")); //$NON-NLS-1$
		this.provider = provider;
	}
	
	public void run(IAction action){
		// Only the first selected element is considered.
		StructuredSelection ss = (StructuredSelection)provider.getSelection();
		IProject iProject = null;
		// IProject is also an IContainer, so it is tested first; a project named Dictionaries is
		// therefore taken as itself.
		if(ss.getFirstElement() instanceof IProject){
			iProject = (IProject)ss.getFirstElement();
		}else if(ss.getFirstElement() instanceof IContainer){
			if(((IContainer)ss.getFirstElement()).getName().equals("Dictionaries")){ //$NON-NLS-1$
				iProject = ((IContainer)ss.getFirstElement()).getProject();
			}
		}
		if(iProject!=null){
			DictionProject project = DictionManager.getDictionProject(iProject);
	        ISettings settings = project.getSettings();
	        
	        EditSettingsDialog dialog = new EditSettingsDialog(Activator.getActiveWorkbenchShell(), settings, project);
	        if(dialog.open() == Window.OK){
	        	ISettings newSettings = dialog.getNewSettings();
	        	project.setSettings(newSettings);
	        }	
		}
	}

	public void run() {
		// Runs the delegate method with this action as the IAction.
		run(this);
	}

	public void selectionChanged(IAction action, ISelection selection) {}

	public void init(IWorkbenchWindow window) {}

	public void dispose() {}


	

	

}
