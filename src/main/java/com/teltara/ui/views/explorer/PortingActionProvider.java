/*
 * Navigator action provider that takes the workbench window and selection provider from its site
 * at init and reads the current selection when the context menu is built. It adds no actions to
 * the action bars or to the menu.
 */
package com.teltara.ui.views.explorer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class PortingActionProvider extends CommonActionProvider {

	private ISelectionProvider provider;

	private IWorkbenchWindow window;

	@Override
	public void init(ICommonActionExtensionSite aSite) {
		ICommonViewerSite viewSite = aSite.getViewSite();
		// The window and selection provider stay null when the viewer is not hosted in a workbench
		// part.
		if (viewSite instanceof ICommonViewerWorkbenchSite) {
			ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) viewSite;
			this.window = workbenchSite.getWorkbenchWindow();
			this.provider = workbenchSite.getSelectionProvider();
		}
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
		// Ignore top level commands
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
		// The cast assumes the provider returns a StructuredSelection, and the first element alone
		// decides whether a project is selected.
		final StructuredSelection ss = (StructuredSelection) provider
				.getSelection();
		final boolean isProject = ss.getFirstElement() instanceof IProject;
	}

}
