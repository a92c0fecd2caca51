/*
 * Opens one workbench view by id in the window's active page, as a separate named instance when a
 * secondary id is given.
 */
package com.teltara.ui.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class QuickOpenViewAction extends Action {
	private final Logger logger = Logger.getLogger(getClass().getName());
	private IWorkbenchWindow window;
	private String ID;
	private String secondaryID;

	public QuickOpenViewAction(String label, String ID, IWorkbenchWindow window) {
		this(label, ID, window, null);
	}
	
	public QuickOpenViewAction(String label, String ID, IWorkbenchWindow window, String secondaryID) {
		super();
		setText("Open " + label);
		// The action id is a fixed prefix plus the view id, so each view gets a distinct action
		// id.
		setId("nl.contentanalysis.diction.OpenView." + ID);
		this.window = window;
		this.ID = ID;
		this.secondaryID = secondaryID;
	}
	
	@Override
	public void run() {
		try {
			// With a secondary id the view opens as its own activated instance; otherwise
			// showView(ID) shows the plain view. Any failure, such as an unknown id, is logged
			// rather than thrown.
			if (secondaryID != null) {
				window.getActivePage().showView(ID, secondaryID, IWorkbenchPage.VIEW_ACTIVATE);
			} else {
				window.getActivePage().showView(ID);
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}

}
