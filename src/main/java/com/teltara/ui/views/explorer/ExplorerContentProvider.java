/*
 * Supplies the explorer tree: the workspace root yields its projects, open containers yield their
 * members, XML files in a folder named Output are scanned into report nodes, and report nodes
 * yield their segment nodes. hasChildren and getParent follow these same levels so the viewer can
 * draw expand arrows and walk upwards. The constructor subscribes to post-change workspace events
 * and dispose unsubscribes. Each event refreshes the viewer recorded by inputChanged, on the UI
 * thread.
 */
package com.teltara.ui.views.explorer;

import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.util.OutputScanner;
import com.teltara.ui.views.output.models.ReportNode;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;

/**
 * Provide content for the explorer tree.
 */
public class ExplorerContentProvider
   implements ICommonContentProvider, IResourceChangeListener
{

   /** Logger. */
   private final Logger logger = Logger.getLogger(getClass().getName());

   /** Viewer reference. */
   private Viewer viewer;

   // ******************************************************************************

   /**
    * Class constructor.
    */
   public ExplorerContentProvider()
   {
      // POST_CHANGE fires after a workspace change has completed, so the refresh sees the updated
      // resources; the listener stays registered until dispose.
      ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
         IResourceChangeEvent.POST_CHANGE);
   }

   // ******************************************************************************
   //
   // PUBLIC METHODS
   //
   // ******************************************************************************

   public Object[] getChildren(Object parentElement)
   {
      if (parentElement instanceof IWorkspaceRoot)
      {
         // Closed projects are listed here too, but asking for their children returns an empty
         // array because of the isAccessible check below.
         return ((IWorkspaceRoot)parentElement).getProjects();
      }
      else if (parentElement instanceof IContainer)
      {
         IContainer container = (IContainer)parentElement;
         try
         {
            if (container.isAccessible())
            {
               // Projects also take this branch, since IProject is an IContainer; an inaccessible
               // container falls through to the empty array at the end.
               return container.members();
            }
         }
         catch (CoreException e)
         {
            // A failed members() call is logged and the node shows no children.
            logger.error(e);
         }
      }
      else if (parentElement instanceof ReportNode)
      {
         ReportNode reportNode = (ReportNode)parentElement;
         return reportNode.getSegmentNodes().toArray();
      }
      else if (parentElement instanceof IFile)
      {
         IFile file = (IFile)parentElement;
         IContainer folder = file.getParent();
         // Only files whose direct parent folder is named Output are treated as reports; other
         // files have no children here.
         if (folder.getName().equals("Output"))
         {
            String extension = file.getFileExtension();
            if (extension.equalsIgnoreCase("xml"))
            {
               try
               {
                  IProject iProject = file.getProject();
                  DictionProject dictionProject = DictionManager.getDictionProject(iProject);
                  // The scanner reads the file from its local file-system location, interpreted
                  // with the DictionProject model of the file's project.
                  OutputScanner scanner = new OutputScanner(dictionProject, file.getLocation()
                     .toFile());
                  return scanner.getReportNodes().toArray();
               }
               catch (Exception e)
               {
                  // Any scan failure is logged and yields no children rather than breaking the
                  // tree.
                  logger.error(e);
               }
            }
         }
      }
      return new Object[0];
   }

   public boolean hasChildren(Object element)
   {
      if (element instanceof IProject)
      {
         try
         {
            IProject project = (IProject)element;
            if (!project.isAccessible())
            {
               return false;
            }
            if (project.hasNature("com.teltara.ui.globaldictionarynature"))
            { // one member is not shown as child
               // Example: a global dictionary project with exactly one member reports no children
               // and so gets no expand arrow, while one with two members does.
               if (project.members().length > 1)
               {
                  return true;
               }
               return false;
            }
            else
            {
               if (project.members().length > 0)
               {
                  return true;
               }
               return false;
            }
         }
         catch (CoreException e)
         {
            // After a failure the project falls through to the IContainer check below, which asks
            // for its members again.
            logger.error(e);
         }
      }
      if (element instanceof IContainer)
      {
         try
         {
            IContainer container = (IContainer)element;
            if (container.members().length > 0)
            {
               return true;
            }
            return false;
         }
         catch (CoreException e)
         {
            logger.error(e);
         }
         return false;
      }
      else if (element instanceof ReportNode)
      {
         // Report nodes always claim children, even when getSegmentNodes turns out to be empty.
         return true;
      }
      else if (element instanceof IFile)
      {
         IFile file = (IFile)element;
         String extension = file.getFileExtension();
         if (extension == null)
         {
            return false;
         }
         // Every .xml file claims children wherever it lies, but getChildren scans only those
         // directly inside an Output folder, so others expand to nothing.
         if (extension.equalsIgnoreCase("xml"))
         {
            return true;
         }
      }
      return false;
   }

   public Object[] getElements(Object inputElement)
   {
      // The explorer's input is the workspace root, which is resolved like any other parent, so
      // the top level is the list of projects.
      return getChildren(inputElement);
   }

   public Object getParent(Object element)
   {
      if (element instanceof IProject)
      {
         return ((IProject)element).getParent();
      }
      else if (element instanceof IContainer)
      {
         return ((IContainer)element).getParent();
      }
      else if (element instanceof IFile)
      {
         return ((IFile)element).getParent();
      }
      else if (element instanceof ReportNode)
      {
         return ((ReportNode)element).getParent();
      }
      // Any other element type has no known parent and gets null.
      return null;
   }

   public void dispose()
   {
      // Pairs with the registration in the constructor; without it the workspace would keep
      // notifying a disposed provider.
      ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
   }

   /**
    * Only the viewer is kept, because resourceChanged needs it; the inputs are not stored since
    * getChildren receives each parent directly.
    */
   public void inputChanged(Viewer aViewer, Object oldInput, Object newInput)
   {
      // save reference to viewer to allow reloading on resource change
      this.viewer = aViewer;
   }

   /**
    * Refresh viewer after resource change event.
    */
   public void resourceChanged(IResourceChangeEvent event)
   {
      // Display.getCurrent is non-null only on a UI thread, where the viewer can be refreshed at
      // once.
      if (Display.getCurrent() != null)
      {
         if (viewer != null)
         {
            viewer.refresh();
         }
      }
      else
      { // this will happen if a background resource operation is in progress
         // From any other thread the refresh is queued onto the UI thread with asyncExec, since
         // SWT widgets may only be touched there; the viewer is null-checked again when the
         // runnable runs.
         Display.getDefault().asyncExec(new Runnable()
         {
            @Override
            public void run()
            {
               if (viewer != null)
               {
                  viewer.refresh();
               }
            }
         });
      }
   }

   /**
    * This provider uses no extension configuration and saves or restores no state.
    */
   public void init(ICommonContentExtensionSite aConfig)
   {
   }

   public void restoreState(IMemento aMemento)
   {
   }

   public void saveState(IMemento aMemento)
   {
   }

}
