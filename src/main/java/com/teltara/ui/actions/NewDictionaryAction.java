/*
 * Creates a user dictionary for the project found in the provider's current selection. A project
 * is found when the first selected element is the project itself, or a container named
 * "Dictionaries", whose owning project is then used; any other selection does nothing. The
 * dictionary is added through ImportUtil and opened for editing, then the project's Dictionaries
 * folder is refreshed and expanded in the explorer. A failure at any of these steps shows an error
 * dialog and is logged.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.util.ImportUtil;
import com.teltara.ui.views.explorer.Explorer;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NewDictionaryAction extends Action implements IWorkbenchWindowActionDelegate
{
   private final Logger logger = Logger.getLogger(this.getClass().getName());

   /**
    * Selection source read anew on each run; the action keeps no selection of its own.
    */
   private ISelectionProvider provider;
   
   public NewDictionaryAction(ISelectionProvider selectionProvider) 
   {
      super();
      setText("New User Dictionary");
      setToolTipText("New User Dictionary");
      setImageDescriptor(Activator.getImageDescriptor("icons/dictionary.png"));
      provider = selectionProvider;
   }
   
   public void run(IAction action)
   {
      // An empty selection yields a null first element, which matches neither instanceof test
      // below, so no project is chosen.
      StructuredSelection ss = (StructuredSelection)provider.getSelection();
      
      IProject iProject = null;
      
      if (ss.getFirstElement() instanceof IProject)
      {
         iProject = (IProject)ss.getFirstElement();
      }
      else if (ss.getFirstElement() instanceof IContainer)
      {
         // The name test is exact and case-sensitive, so a folder named "dictionaries" is not
         // accepted.
         if (((IContainer)ss.getFirstElement()).getName().equals("Dictionaries"))
         {
            iProject = ((IContainer)ss.getFirstElement()).getProject();
         }
      }
      
      // Null when the selection did not qualify; the method then returns without any message.
      if (iProject != null)
      {
         DictionProject dictionProject = DictionManager.getDictionProject(iProject);
         try
         {
            // The dictionary has to be added to the project before it can be edited, and both
            // steps run before the refresh.
            IUserDictionary dictionary = ImportUtil.addDictionary(dictionProject);
            ImportUtil.editDictionary(dictionary,false);
            // The new dictionary file must be visible to the workspace before the explorer expands
            // the folder.
            IFolder dictFolder = iProject.getFolder("Dictionaries");
            dictFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
            Explorer explorer = (Explorer)Explorer.findCommonNavigator();
            explorer.expandTreeElement(dictFolder);
         }
         catch (Exception e)
         {
            // The catch covers every step in the try, so a failure in the refresh or the explorer
            // lookup after the dictionary was added also reports that the dictionary could not be
            // created.
            MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error", "Unable to create new user dictionary");
            logger.error("Error creating new user dictionary", e);
         }
         
      }
   }

   public void run()
   {
      run(this);
   }

   public void selectionChanged(IAction action, ISelection selection)
   {
      
   }

   public void init(IWorkbenchWindow window)
   {
      
      
   }

   public void dispose()
   {
      
   }
}
