/*
 * Welcome action with text, tooltip and icon, created for the workbench window passed in.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class WelcomeAction extends Action {

	private IWorkbenchWindow window;
	
	public WelcomeAction(IWorkbenchWindow window) { 
		setText("Welcome");
		setToolTipText("Welcome");
        setImageDescriptor(Activator.getImageDescriptor("icons/welcome16.gif"));
		this.window = window; 
	}
	
	@Override
	public void run() {
	}
}
