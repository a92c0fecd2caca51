/*
 * Creates a subfolder under the folder selected in the given provider. The user names it in
 * NewFolderDialog; on OK, ProjectUtil creates it with the "input.folder" marker, the parent is
 * refreshed to full depth and the explorer expands it. Selections whose first element is not an
 * IFolder are ignored, and the action is disabled in trial mode.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.NewFolderDialog;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class NewFolderAction extends Action implements IWorkbenchWindowActionDelegate
{
   private final Logger logger = Logger.getLogger(this.getClass().getName());

   /**
    * Source of the parent folder, read each time the action runs.
    */
   private ISelectionProvider provider;
   
   public NewFolderAction(ISelectionProvider selectionProvider) 
   {
      super();
      setText("New Folder");
      setToolTipText("New Folder");
      setImageDescriptor(Activator.getImageDescriptor("icons/new_folder.gif"));
      setDisabledImageDescriptor(Activator.getImageDescriptor("icons/new_folder_disabled.gif"));
      provider = selectionProvider;
   }
   
   public void run(IAction action)
   {
      StructuredSelection ss = (StructuredSelection)provider.getSelection();
      // A selected project is an IProject rather than an IFolder, so folders can be added this way
      // only beneath existing folders.
      if (ss.getFirstElement() instanceof IFolder)
      {
         IFolder parentFolder = (IFolder)ss.getFirstElement();
         NewFolderDialog dialog = new NewFolderDialog(Activator.getActiveWorkbenchShell(), parentFolder);         
         // Cancelling the dialog leaves the workspace unchanged.
         if (dialog.open() == Dialog.OK)
         {
            String folderName = dialog.getName();            
            // The third argument is the same kind of marker string that other actions read back
            // through ProjectUtil.getFolderProperty, where "output.folder" is tested.
            ProjectUtil.createFolder(parentFolder, folderName, "input.folder");
            try
            {
               // Refreshing the parent to infinite depth makes the new folder visible to the
               // workspace before the explorer expands the parent.
               parentFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
               Explorer explorer = (Explorer)Explorer.findCommonNavigator();
               explorer.expandTreeElement(parentFolder);
            }
            catch (CoreException e)
            {
               // By this point the folder has already been created, so a CoreException from the
               // refresh or expansion is only logged and no dialog is shown.
               logger.error(e);
            }            
         }
      }
   }


   @Override
   public boolean isEnabled()
   {
      // Trial sessions cannot create folders.
      return !DictionManager.isTrial();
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
