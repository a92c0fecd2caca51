/*
 * Runs an import wizard in a dialog parented to the window's shell, then registers the resulting
 * Eclipse project with DictionManager and expands it in the explorer tree. The window comes in
 * through the constructor, because init leaves it untouched. Both run forms end in run(IAction),
 * and the action is disabled while DictionManager reports trial mode.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.views.explorer.Explorer;
import com.teltara.ui.wizards.ImportProjectWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * <p>
 * Opens the import project Wizard dialog
 * 
 */
public class ImportProjectAction extends Action implements IWorkbenchWindowActionDelegate
{  
   /**
    * Supplies the parent shell for the wizard dialog; only the constructor assigns it.
    */
   private IWorkbenchWindow window;
   
   
   public ImportProjectAction(IWorkbenchWindow window) 
   {
      super();
      setText("Import DICTION 7 Project");
      setToolTipText("Import a DICTION 7 Project Archive");
      setImageDescriptor(Activator.getImageDescriptor("icons/import.gif"));
      this.window = window;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
    */
   public void run(IAction action) 
   {
      ImportProjectWizard wizard = new ImportProjectWizard();
      WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
      
      // Only a finished wizard leads on; cancelling leaves the manager and the explorer unchanged.
      if (dialog.open() == Window.OK)
      {
         IProject iProject = wizard.getProject();
         // The project is wrapped and recorded with DictionManager before the explorer is asked to
         // show it, so the manager already knows the project when the tree expands it.
         DictionProject dictionProject = new DictionProject(iProject);
         DictionManager.addDictionProject(iProject, dictionProject);
         Explorer explorer = (Explorer)Explorer.findCommonNavigator();
         // Uses the two-argument form with a level of 1, whereas NewProjectAction calls the
         // single-argument form.
         explorer.expandTreeElement(iProject, 1);             
      }		
   }
   
   public void run()
   {
      // Lets menus and toolbars run the action directly by routing to the delegate form with this
      // action as the IAction.
      run(this);
   }


   @Override
   public boolean isEnabled()
   {
      // Any trial session disables the import.
      return !DictionManager.isTrial();
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
    */
   public void selectionChanged(IAction action, ISelection selection) 
   {
	
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
    */
   public void dispose() 
   {
	
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
    */
   public void init(IWorkbenchWindow window) 
   {
		
   }
	
}
