/*
 * Drop-down action whose menu lists DICTION's built-in dictionaries, built by a builtinMenuCreator
 * for the given window.
 */
package com.teltara.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.ui.IWorkbenchWindow;

public class  ShowBuiltinsAction extends Action {
	public final static String ID = "nl.contentanalysis.inet.actions.ShowBuiltins";
	public final static String label = "View DICTION's Dictionaries";
	private IWorkbenchWindow window;
	private IMenuCreator menuCreator;
	
	public ShowBuiltinsAction(IWorkbenchWindow window) { 
		super(label, IAction.AS_DROP_DOWN_MENU);  
		setId(ID);
		this.window = window;
	}
	
	/**
	 * Unlike OpenViewAction, this action reuses one creator, and that creator keeps its first
	 * menu, so the list stays fixed after it is first built.
	 */
	public IMenuCreator getMenuCreator() {
		// One creator per action, so the menu it built is the one its dispose releases.
		if (menuCreator == null) {
			menuCreator = new builtinMenuCreator(window);
		}
		return menuCreator;
	}
}
