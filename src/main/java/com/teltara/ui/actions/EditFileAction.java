/*
 * Asks the TextView open on the active workbench page to start editing its file text, and does
 * nothing when that view is not open. Finding the view goes through the active workbench window,
 * and any exception on the way is logged and treated as if no view were open.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.views.TextView;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class EditFileAction extends Action implements IWorkbenchWindowActionDelegate {
	
	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	@SuppressWarnings("unused")
	private ISelectionProvider provider;


	public EditFileAction(ISelectionProvider provider){
		this.setText("Edit File"); //$NON-NLS-1$
		this.setToolTipText("Edit text file"); //$NON-NLS-1$
		this.setImageDescriptor(Activator.getImageDescriptor("icons/edit.gif")); //$NON-NLS-1$
		this.provider = provider;
	}
	
	public void run(IAction action){
		TextView textView = getTextView();
		if(textView!=null){
			textView.editFileText();
		}
		
	}
	
	/**
	 * findView returns null when no view with TextView.ID is open on the page; a failure such as
	 * having no active window is caught and also gives null.
	 */
	private TextView getTextView(){
		try{
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        IViewPart part = page.findView(TextView.ID);
	        if(part==null){
	        	return null;
	        }
	        return (TextView)part;
			
		}catch(Exception e){
			logger.error("Error finding open TextView", e);
			return null;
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
