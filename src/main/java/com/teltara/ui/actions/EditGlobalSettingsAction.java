/*
 * Opens the settings dialog on the global settings held by DictionManager. On OK, the dialog's new
 * settings object replaces the global settings; on cancel, nothing changes.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.EditSettingsDialog;
import com.teltara.ui.models.ISettings;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class EditGlobalSettingsAction extends Action implements IWorkbenchWindowActionDelegate {
	
	/**
	 * Shell owner for the dialog; set only by the constructor, since init ignores its argument.
	 */
	private IWorkbenchWindow window;

	public EditGlobalSettingsAction(IWorkbenchWindow window){
		
		this.setText("Global Settings"); //$NON-NLS-1$
		this.setToolTipText("Global Settings"); //$NON-NLS-1$
		this.setImageDescriptor(Activator.getImageDescriptor("icons/global.gif")); //$NON-NLS-1$
		this.window = window;
	}
	
	public void run(IAction action){
        ISettings globalSettings = DictionManager.getInstance().getGlobalSettings();
        EditSettingsDialog dialog = new EditSettingsDialog(window.getShell(), globalSettings);
        if(dialog.open() == Window.OK){
        	ISettings newSettings = dialog.getNewSettings();
        	DictionManager.getInstance().setGlobalSettings(newSettings);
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
