/*
 * Runs the new-project wizard and, once it finishes, registers the created project with
 * DictionManager and selects and expands it in the explorer. The user may then be offered an
 * import of text files through a CustomMessageDialog keyed by DO_NOT_SHOW_AGAIN_KEY; the offer is
 * skipped when the boolean preference under that key is true. Accepting runs ImportFilesAction on
 * a selection holding only the new project, the same selection revealed in the explorer. The
 * action is disabled in trial mode.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.CustomMessageDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.views.explorer.Explorer;
import com.teltara.ui.wizards.NewProjectWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * <p>
 * Opens a new project Wizard dialog
 * 
 */
public class NewProjectAction extends Action implements IWorkbenchWindowActionDelegate
{  
   /**
    * Window whose shell parents both the wizard and the follow-up question.
    */
   private IWorkbenchWindow window;

   /**
    * Preference key read through Activator and also handed to the question dialog, so one key ties
    * the check to the dialog.
    */
   public static final String DO_NOT_SHOW_AGAIN_KEY = "NewProjectAction.DoNotAskAgain";
   
   public NewProjectAction(IWorkbenchWindow window) 
   {
      super();
      setText("New Project");
      setToolTipText("New Project");
      setImageDescriptor(Activator.getImageDescriptor("icons/new_project.gif"));
      setDisabledImageDescriptor(Activator.getImageDescriptor("icons/new_project_disabled.gif"));
      this.window = window;
   }
   
   /* (non-Javadoc)
    * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
    */
   public void run(IAction action) 
   {
      NewProjectWizard wizard = new NewProjectWizard();
      WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
      
      // A cancelled wizard skips registration, reveal and the import offer alike.
      if (dialog.open() == Window.OK)
      {
         IProject iProject = wizard.getProject();
         // Registration comes before the explorer calls so that the new project is already known
         // to DictionManager when it appears in the tree.
         DictionProject dictionProject = new DictionProject(iProject);
         DictionManager.addDictionProject(iProject, dictionProject);
         Explorer explorer = (Explorer)Explorer.findCommonNavigator();
         // This single-element selection serves twice: it is revealed in the explorer and, if
         // accepted, becomes the import target below.
         ISelection selection = new StructuredSelection(iProject);
         explorer.selectReveal(selection);
         explorer.expandTreeElement(iProject);
         
         // The question is shown whenever the preference is not true, including when it has never
         // been set.
         if (!Activator.getDefault().getBooleanPreference(NewProjectAction.DO_NOT_SHOW_AGAIN_KEY))
         {
            CustomMessageDialog messageDialog = new CustomMessageDialog(
                  window.getShell(),
                  "Question",
                  "DICTION uses right-click for importing folders and other actions.\n\nWould you like to import one or more text files into the new project now?",
                  DO_NOT_SHOW_AGAIN_KEY);
            // Only OK starts the import; any other result leaves the new project empty.
            if (messageDialog.open() == Dialog.OK)
            {
               // The import action is built on the new project's selection and run at once, so the
               // user lands straight in its flow.
               new ImportFilesAction(selection).run();
            }
         }
         
      }
   }
   

   public boolean isEnabled()
   {
      // Trial sessions cannot create projects.
      return !DictionManager.isTrial();
   }

   public void run()
   {
      run(this);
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
