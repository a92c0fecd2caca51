/*
 * Opens the project export wizard in a dialog, seeded with a selection. With a selection provider,
 * the provider's current selection is used; without one, the first project the workspace root
 * returns is used, or null when there are no projects. The action is disabled in trial mode.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.wizards.ExportProjectWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ExportProjectAction extends Action implements IWorkbenchWindowActionDelegate {

		private IWorkbenchWindow window;
		/**
		 * May be null when built with the window-only constructor, which switches run to the
		 * workspace fallback.
		 */
		private ISelectionProvider provider;
		
		public ExportProjectAction(IWorkbenchWindow window, ISelectionProvider provider){
			super();
			this.window = window;
			this.provider = provider;
		
			this.setText("Export DICTION 7 Project"); //$NON-NLS-1$
			this.setToolTipText("Export a DICTION 7 Project Archive"); //$NON-NLS-1$
			this.setImageDescriptor(Activator.getImageDescriptor("icons/export.gif")); //$NON-NLS-1$
		}
		
		/**
		 * Builds the action without a selection provider.
		 */
		public ExportProjectAction(IWorkbenchWindow window){
			this(window, null);
		}
		
		public void run(IAction action){
			IStructuredSelection selection = null;
			if(provider==null){
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				IProject[] projects = workspace.getRoot().getProjects();
				// The length check keeps an empty workspace from failing at index 0; the wizard
				// then gets a null selection.
				if(projects!=null && projects.length > 0){
					selection = new StructuredSelection(projects[0]);
				}	
			}else{
				// The provider must return an IStructuredSelection, otherwise this cast fails.
				selection = (IStructuredSelection) provider.getSelection();
			}
			
			ExportProjectWizard wizard = new ExportProjectWizard(selection);
			WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
			dialog.open();
		}

		public void run(){
			// Runs the delegate method with this action as the IAction.
			run(this);
		}
		
		@Override
		public boolean isEnabled() {
			// Enablement depends only on the trial flag in DictionManager, not on the selection.
			return !DictionManager.isTrial();
		}

		public void selectionChanged(IAction action, ISelection selection) {}

		public void init(IWorkbenchWindow window) {}

		public void dispose() {}
}
