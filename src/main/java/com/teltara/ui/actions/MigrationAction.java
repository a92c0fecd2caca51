/*
 * Opens a migration wizard inside CustomWizardDialog, parented to the shell of the window given to
 * the constructor. Unlike the import and new-project actions, it does nothing further once the
 * dialog closes, whatever button ended it. Both run forms lead to run(IAction), and the action is
 * disabled while DictionManager reports trial mode.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.wizards.CustomWizardDialog;
import com.teltara.ui.wizards.MigrationWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Opens the migration Wizard dialog
 *
 */
public class MigrationAction extends Action implements IWorkbenchWindowActionDelegate
{
   /**
    * Window supplying the parent shell; init does not replace it, so the constructor value is the
    * one used.
    */
   private IWorkbenchWindow window;

   public MigrationAction(IWorkbenchWindow window)
   {
      super();
      setText("Migrate DICTION 6 Projects");
      setToolTipText("Migrate DICTION 6 Projects, User Dictionaries, and Elephant file");
      setImageDescriptor(Activator.getImageDescriptor("icons/migrate.gif"));
      this.window = window;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
    */
   public void run(IAction action)
   {
      MigrationWizard wizard = new MigrationWizard();
      CustomWizardDialog dialog = new CustomWizardDialog(this.window.getShell(), wizard);
      
      // The return code of open() is discarded, so a finished wizard and a cancelled one follow
      // the same path out of this method.
      dialog.open();
   }
   
   public void run()
   {
      // Routes the plain Action entry point to the delegate form with this action as the IAction.
      run(this);
   }


   @Override
   public boolean isEnabled()
   {
      // Trial sessions cannot start a migration.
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
