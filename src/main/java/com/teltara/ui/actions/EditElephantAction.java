/*
 * Shows the shared elephant object from DictionManager in an edit dialog. On OK it is saved; with
 * any other dialog result, load is called on the same object instead. An IOException from either
 * call is logged and shown as an error dialog. The window that owns the dialog comes from the
 * constructor, init or setActivePart, whichever was called last.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.EditElephantDialog;
import com.teltara.ui.models.IElephant;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class EditElephantAction extends Action implements IWorkbenchWindowActionDelegate, 
														  IObjectActionDelegate{
	
	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Supplies the shell for both dialogs; it must be set before run is called.
	 */
	private IWorkbenchWindow window;

	public EditElephantAction(IWorkbenchWindow window){
		
		this.setText("Edit Elephant"); //$NON-NLS-1$
		this.setToolTipText("Edit Elephant"); //$NON-NLS-1$
		this.setImageDescriptor(Activator.getImageDescriptor("icons/elephant.png")); //$NON-NLS-1$
		this.window = window;
	}
	
	public void run(IAction action){
        IElephant elephant = DictionManager.getInstance().getElephant();
        
        EditElephantDialog dialog = new EditElephantDialog(window.getShell(), elephant);
        try {
        	// Both save and load run inside the try, so the error message about saving is shown
        	// even when the failure came from load.
        	if(dialog.open() == Window.OK){
	        	logger.debug("save elephant");
	        	elephant.save();
	        }else{
	        	logger.debug("load elephant");
	        	elephant.load();
	        }
        } catch (IOException e) {
        	logger.error(e);
        	MessageDialog.openError(window.getShell(), "Error", "Unable to save elephant file.");
        }
        
	}

	public void run() {
		run(this);
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// When used as an object contribution, the window is taken from the target part's site.
		this.window = targetPart.getSite().getWorkbenchWindow();	
	}

	public void selectionChanged(IAction action, ISelection selection) {}

	public void dispose() {}

	public void init(IWorkbenchWindow window) {
		 this.window = window;
	}
}
