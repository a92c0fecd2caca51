/*
 * Accepts drops of explorer resources into input folders and copies them there. validateDrop
 * allows only a local-selection transfer carrying at least one usable resource onto a folder whose
 * folder property is input.folder; a drop on a file counts as a drop on its parent folder.
 * performDrop collects the same resources and copies them into that folder through the workbench
 * copy operation, later on the UI thread. getSelectedResources decides which dragged items count,
 * and both steps use getActualTarget to map a file target to its folder.
 */
package com.teltara.ui.views.explorer;

import com.teltara.ui.util.ProjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.CopyFilesAndFoldersOperation;

public class ExplorerDropAdapter
   extends ViewerDropAdapter
{

   /**
    * The only transfer accepted; ExplorerCommonViewer registers drop support with this array, and
    * validateDrop rejects any other transfer type.
    */
   private final static Transfer[] SUPPORTED_DROP_TRANSFERS = { LocalSelectionTransfer.getTransfer() };

   // ******************************************************************************
   // CONSTRUCTOR
   // ******************************************************************************

   public ExplorerDropAdapter(Viewer viewer)
   {
      super(viewer);
      // Turns off ViewerDropAdapter's insertion-point feedback, so only the item under the cursor
      // matters as the target.
      setFeedbackEnabled(false);
   }

   // ******************************************************************************
   // PUBLIC METHODS
   // ******************************************************************************

   @Override
   public boolean performDrop(Object data)
   {
      // The target has already passed validateDrop, so it is a resource; a file is replaced by its
      // parent folder.
      final IContainer target = getActualTarget((IResource)getCurrentTarget());
      final List<IResource> selectedResources = getSelectedResources();
      // Copied into an array now, while the drag selection is still available, for use by the
      // deferred runnable.
      final IResource[] sources = selectedResources.toArray(new IResource[selectedResources.size()]);

      // The copy runs later on the UI thread, so performDrop returns before any file is copied;
      // the shell is activated first because the copy operation can open dialogs on it.
      Display.getCurrent().asyncExec(new Runnable()
      {
         @Override
         public void run()
         {
            getShell().forceActive();
            CopyFilesAndFoldersOperation copy = new CopyFilesAndFoldersOperation(getShell());
            // The resources are copied into the target whether the drag operation was copy or
            // move.
            copy.copyResources(sources, target);
         }
      });

      // refresh the target folder
      if (target != null && target.isAccessible())
         try
         {
            // Refreshes only the target's direct members from disk; a failure here is ignored.
            target.refreshLocal(IResource.DEPTH_ONE, null);
         }
         catch (CoreException e)
         {
         }

      // Reports success to the drop framework in every case.
      return true;
   }

   @Override
   public boolean validateDrop(Object target, int operation, TransferData transferType)
   {
      // Only the local-selection transfer carries the explorer's own dragged selection.
      if (!LocalSelectionTransfer.getTransfer().isSupportedType(transferType))
         return false;

      // can't drop an empty selection
      List<IResource> selectedResources = getSelectedResources();
      // Example: dragging only a folder without the input.folder property leaves the list empty,
      // so the drop is refused.
      if (selectedResources.size() == 0)
      {
         return false;
      }

      // The target is not an IResource so it must be a logical parent in the viewer
      // which is being dropped on
      if (!(target instanceof IResource))
      {
         return false;
      }

      // if we're dropping a resource directly onto a file, get the parent folder
      IContainer destination = getActualTarget((IResource)target);
      // A project or the workspace root is not an IFolder, so dropping onto a project, or onto a
      // file at the top level of a project, is refused.
      if (!(destination instanceof IFolder))
         return false;

      IFolder targetFolder = (IFolder)destination;
      String value = ProjectUtil.getFolderProperty(targetFolder);
      if (value == null)
         return false;

      // Example: dropping onto data.dfxml inside an input folder resolves to that folder and is
      // accepted; the same drop inside an output folder is refused.
      if (!value.equals("input.folder"))
         return false;

      return true;

   }

   private List<IResource> getSelectedResources()
   {
      // LocalSelectionTransfer holds the selection being dragged; a selection that is missing or
      // not structured yields an empty list.
      ISelection selection = LocalSelectionTransfer.getTransfer().getSelection();
      if (selection instanceof IStructuredSelection)
      {
         return getSelectedResources((IStructuredSelection)selection);
      }

      return Collections.emptyList();
   }

   // ******************************************************************************
   // PRIVATE METHODS
   // ******************************************************************************

   private List<IResource> getSelectedResources(IStructuredSelection selection)
   {
      List<IResource> selectedResources = new ArrayList<IResource>();

      IResource resource = null;
      for (@SuppressWarnings("unchecked")
      Iterator<?> i = selection.iterator(); i.hasNext();)
      {
         Object o = i.next();
         // Files are taken from any folder, with no check of their location.
         if (o instanceof IFile)
         {
            resource = (IResource)o;
            selectedResources.add(resource);
         }
         else if (o instanceof IFolder)
         { // check if it is an input folder
            // Folders count only when they have the input.folder property; because of the else-if
            // chain, other folders are skipped and not retried as adaptables.
            String value = ProjectUtil.getFolderProperty((IFolder)o);
            if (value != null)
            {
               if (value.equals("input.folder"))
               {
                  resource = (IResource)o;
                  selectedResources.add(resource);
               }
            }
         }
         else if (o instanceof IAdaptable)
         {
            IAdaptable a = (IAdaptable)o;
            // Other elements are adapted to IResource; only folders and files are kept, and
            // folders reached this way skip the input-folder check.
            resource = a.getAdapter(IResource.class);
            if (resource != null && (resource instanceof IFolder || resource instanceof IFile))
            {
               selectedResources.add(resource);
            }
         }
      }

      return selectedResources;
   }

   /**
    * Example: a.dfxml in folder In gives In, while a folder or project is returned as it is;
    * mouseTarget must not be null.
    */
   private IContainer getActualTarget(IResource mouseTarget)
   {
      // if we haven't actually dropped onto a container then we may have dropped
      // onto a file in which case fallback to that files parent, otherwise use
      // the container directly
      return (mouseTarget.getType() == IResource.FILE) ? mouseTarget.getParent()
             : (IContainer)mouseTarget;
   }

   public Transfer[] getSupportedDropTransfers()
   {
      // Returns the same shared array on every call.
      return SUPPORTED_DROP_TRANSFERS;
   }

   private final Shell getShell()
   {
      // The shell of the viewer's control is used to activate the window and to parent the copy
      // operation's dialogs.
      return getViewer().getControl().getShell();
   }

}
