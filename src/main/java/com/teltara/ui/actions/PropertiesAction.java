/*
 * Opens a properties dialog for the first selected resource, reading the selection from the
 * provider given at construction. The delegate methods are empty, so the action acts only through
 * that provider, whether invoked by run() or run(IAction).
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.dialogs.PropertiesDialog;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class PropertiesAction extends Action implements 
	IWorkbenchWindowActionDelegate {

	private ISelectionProvider provider;

	public PropertiesAction(ISelectionProvider selectionProvider) {
        setText("Properties");
        setToolTipText("Properties");
        setImageDescriptor(Activator.getImageDescriptor("icons/properties.gif"));
        provider = selectionProvider;
	}
	
	public void run(IAction action) {
        // The provider's selection is cast without a check, so the provider must supply a
        // StructuredSelection.
        StructuredSelection ss = (StructuredSelection) provider.getSelection();
        // Only the first element counts; an empty selection yields null, which fails the
        // instanceof test, so no dialog opens.
        if (ss.getFirstElement() instanceof IResource) {
            IResource resource = (IResource) ss.getFirstElement();
            PropertiesDialog dialog = new PropertiesDialog(Activator.getActiveWorkbenchShell(), resource);
            dialog.open();
        }
	}
	public void run() {
		run(this);
	}
	public void dispose() { }
	public void init(IWorkbenchWindow window) { }
	public void selectionChanged(IAction action, ISelection selection) {  }
}
