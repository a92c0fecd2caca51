/*
 * Debugging aid that prints the selection of the active workbench part to standard output: its
 * size first, then each selected element's toString. run() forwards to run(IAction), which walks
 * from the workbench to the active window, page and part, and then to the part's selection
 * provider.
 */
package com.teltara.ui.actions;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class GetSelectionsAction extends Action {

	public GetSelectionsAction() {
		this.setText("Selection");
	}

	public void run(IAction action) {
		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();

		IWorkbenchPart part = page.getActivePart();
		ISelectionProvider selectionProvider = part.getSite()
				.getSelectionProvider();
		ISelection selection = selectionProvider.getSelection();
		// Precondition: the part's provider must return a StructuredSelection, or this cast throws
		// a ClassCastException.
		StructuredSelection ss = (StructuredSelection) selection;
		System.out.println("selection size: " + ss.size());
		// An empty selection prints only "selection size: 0".
		for (Iterator it = ss.iterator(); it.hasNext();) {
			Object obj = it.next();
			System.out.println(obj);
		}
	}

	@Override
	public void run() {
		this.run(this);
	}

	public void dispose() {
	}

}
