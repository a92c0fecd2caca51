package com.teltara.ui.views.explorer;

import com.teltara.ui.Activator;
import com.teltara.ui.actions.ProjectFilterAction;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * A customized {@link org.eclipse.ui.navigator.CommonNavigator}.
 */
public class Explorer extends CommonNavigator
{

   /** View ID. */
   public static final String ID = "com.teltara.ui.views.explorer";

   /** Common viewer reference. */
   private CommonViewer commonViewer;

   /**
    * Static so other classes can reach it through getExplorerFilter. It is replaced each time an
    * Explorer creates its part control, so it refers to the most recently created view's filter.
    */
   private static ExplorerFilter explorerFilter;

   // ******************************************************************************

   /**
    * Class constructor.
    */
   public Explorer()
   {
   }

   /**
    * {@inheritDoc}
    * <p>
    * Installs the filter and sorter on the viewer.
    * </p>
    */
   @Override
   public void createPartControl(Composite aParent)
   {
      super.createPartControl(aParent);

      // This is the viewer built by createCommonViewer during super.createPartControl, so it must
      // be read after that call.
      commonViewer = getCommonViewer();

      explorerFilter = new ExplorerFilter();
      commonViewer.addFilter(explorerFilter);

      commonViewer.setSorter(new ExplorerSorter());

      IAction filterAction = new Action()
      {
         @Override
         public void run()
         {
            ProjectFilterAction projectFilterAction = new ProjectFilterAction();
            projectFilterAction.run();
         }
      };
      filterAction.setText("Hide/Show Projects");
      filterAction.setToolTipText("Hide/Show Projects");
      filterAction.setImageDescriptor(Activator.getImageDescriptor("icons/filter.gif"));
      filterAction.setEnabled(false);

   }

   /**
    * Creates a common viewer.
    *
    */
   @Override
   protected CommonViewer createCommonViewer(Composite aParent)
   {
      // Overridden so the navigator uses ExplorerCommonViewer, which installs this view's drag and
      // drop handling. The field is also set here, before createPartControl continues.
      this.commonViewer = new ExplorerCommonViewer(getViewSite().getId(), aParent, SWT.V_SCROLL
         | SWT.MULTI);
      return this.commonViewer;
   }

   /**
    * Returns null until an Explorer has created its part control.
    */
   public static ExplorerFilter getExplorerFilter()
   {
      return explorerFilter;
   }

   /**
    * {@inheritDoc}
    * <p>
    * Returns the workspace.
    * </p>
    */
   @Override
   protected IAdaptable getInitialInput()
   {
      // make sure we have the latest resources displayed
      getCommonViewer().refresh();

      // With the workspace root as input, the tree's top level is the workspace projects (see
      // ExplorerContentProvider.getChildren).
      return ResourcesPlugin.getWorkspace().getRoot();
   }

   // ******************************************************************************
   // PUBLIC METHODS
   // ******************************************************************************

   /**
    * Expands the tree view for the given modelElement to all child-levels
    *
    * @param modelElement
    *           the element which should be expanded
    */
   public void expandTreeElement(Object modelElement)
   {

      // get the root object
      TreeViewer treeViewer = getCommonViewer();

      // force the tree to refresh itself before we trying to expand it
      treeViewer.refresh(modelElement, true);
      treeViewer.expandToLevel(modelElement, AbstractTreeViewer.ALL_LEVELS);
   }

   /**
    * Expands the tree view for the given modelElement to the given level
    *
    * @param modelElement
    *           the element which should be expanded
    */
   public void expandTreeElement(Object modelElement, int expandLevel)
   {

      // get the root object
      TreeViewer treeViewer = getCommonViewer();

      // force the tree to refresh itself before we trying to expand it
      treeViewer.refresh(modelElement, true);
      treeViewer.expandToLevel(modelElement, expandLevel);
   }

   /**
    * Search the {@link CommonNavigator} instance within the workbench site.
    *
    * @return
    */
   public static CommonNavigator findCommonNavigator()
   {
      // Expects an active workbench window, so call this from the UI thread while a window is
      // open.
      IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
      if (page != null)
      {
         IViewPart view = page.findView(Explorer.ID);
         if (view != null)
         {
            // The view registered under ID is normally an Explorer, and so a CommonNavigator. Any
            // other part under that ID yields null.
            if (view instanceof CommonNavigator)
            {
               return (CommonNavigator)view;
            }
         }
      }

      // Return null if no Common navigator is found
      return null;
   }

   /**
    * Does nothing unless the tree has at least two top-level items. The first item's data must be
    * an IProject.
    */
   public void setInitialProjectSelection()
   {
      //Select the project at index 1
      if (commonViewer.getTree().getItemCount() > 1)
      {
         TreeItem[] treeItem = commonViewer.getTree().getItems();
         commonViewer.getTree().setSelection(treeItem[1]);
         //expand the global dictionary at index 0
         TreeItem item = treeItem[0];
         IProject project = (IProject)item.getData();
         try
         {
            project.refreshLocal(-1, null);
         }
         catch (CoreException e)
         {
            // A failed refresh is only printed, and the expansion below still runs.
            e.printStackTrace();
         }

         // Expanding all levels first makes the viewer create items for every descendant. The
         // collapse that follows trims what is shown back to level 1.
         commonViewer.expandToLevel(project, AbstractTreeViewer.ALL_LEVELS);
         commonViewer.collapseToLevel(project, 1);
      }
   }

}
