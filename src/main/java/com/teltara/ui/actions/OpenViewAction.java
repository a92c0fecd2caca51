/*
 * Drop-down toolbar action whose menu lists every view in the workbench view registry;
 * viewMenuCreator builds that menu for the window given here.
 */
package com.teltara.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.ui.IWorkbenchWindow;

public class OpenViewAction extends Action {
	public final static String ID = "nl.contentanalysis.inet.actions.OpenView";
	public final static String label = "Open View";
	private IWorkbenchWindow window;
	
	public OpenViewAction(IWorkbenchWindow window) { 
		super(label, IAction.AS_DROP_DOWN_MENU);  
		setId(ID);
		this.window = window;
	}
	
	/**
	 * Each call returns a new viewMenuCreator, and that creator rebuilds its menu every time it is
	 * asked.
	 */
	public IMenuCreator getMenuCreator() {
		return new viewMenuCreator(window);
	}
}
