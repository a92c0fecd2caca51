/*
 * Builds the explorer's context menu and global action handlers from a fixed set of actions. init
 * creates every action once and binds each to the view's selection provider, so each one works on
 * the current explorer selection. fillActionBars routes Open and Delete to two of them. On each
 * right-click, fillContextMenu picks the actions to append from the type of the first selected
 * element: projects, folders by name or folder property, and files by extension. Closed projects
 * and the global dictionary project get a reduced menu, and init must run before the other methods
 * because they use the fields it sets.
 */
package com.teltara.ui.views.explorer;

import com.teltara.ui.actions.AnalyzeAction;
import com.teltara.ui.actions.DeleteAction;
import com.teltara.ui.actions.EditDictionaryAction;
import com.teltara.ui.actions.EditFileAction;
import com.teltara.ui.actions.EditProjectSettingsAction;
import com.teltara.ui.actions.ImportDictionaryAction;
import com.teltara.ui.actions.ImportFilesAction;
import com.teltara.ui.actions.ImportFolderAction;
import com.teltara.ui.actions.NewDictionaryAction;
import com.teltara.ui.actions.NewFolderAction;
import com.teltara.ui.actions.OpenCompareViewAction;
import com.teltara.ui.actions.OpenElementAction;
import com.teltara.ui.actions.OpenReportViewAction;
import com.teltara.ui.actions.ProjectFilterAction;
import com.teltara.ui.actions.PropertiesAction;
import com.teltara.ui.models.Report;
import com.teltara.ui.util.ProjectUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * Action provider for the explorer.
 */
public class ExplorerActionProvider
   extends CommonActionProvider
{

   /**
    * Ids of three custom menu groups that order the project, input-folder and input-file items;
    * appendToGroup fails unless the menu already holds a group with the given id.
    */
   public static final String GROUP_OPEN_TOP = "group.open.top";

   public static final String GROUP_OPEN_MIDDLE = "group.open.middle";

   public static final String GROUP_OPEN_BOTTOM = "group.open.bottom";

   /**
    * Selection provider of the hosting view; it is shared by every action and read again in
    * fillContextMenu to choose the menu.
    */
   private ISelectionProvider provider;

   private IWorkbenchWindow window;

   private OpenElementAction openElementAction;

   private DeleteAction deleteAction;

   private NewFolderAction newFolderAction;

   private PropertiesAction propertiesAction;

   private ImportDictionaryAction importDictionaryAction;

   private NewDictionaryAction addDictionaryAction;

   private EditDictionaryAction editDictionaryAction;

   private EditProjectSettingsAction projectSettingsAction;

   private ImportFilesAction importFilesAction;

   private ImportFolderAction importFolderAction;

   /**
    * Two instances of the same action class; they differ only in the boolean flag passed in init,
    * false here and true for powerAnalysisAction.
    */
   private AnalyzeAction analysisAction;

   private AnalyzeAction powerAnalysisAction;

   /**
    * Appended by several menu branches, so Hide/Show Projects appears for projects, dictionary
    * folders, input and output folders, dictionary files and input files.
    */
   private ProjectFilterAction filterProjectsAction;

   private EditFileAction editFileAction;

   private OpenReportViewAction openReportViewAction;

   private OpenCompareViewAction openCompareViewAction;

   // ******************************************************************************
   // PUBLIC METHODS
   // ******************************************************************************

   @Override
   public void init(ICommonActionExtensionSite aSite)
   {
      ICommonViewerSite viewSite = aSite.getViewSite();
      // Only a workbench-hosted viewer site provides a window and a selection provider; on any
      // other site no action is created and every action field stays null.
      if (viewSite instanceof ICommonViewerWorkbenchSite)
      {
         ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite)viewSite;
         this.window = workbenchSite.getWorkbenchWindow();
         this.provider = workbenchSite.getSelectionProvider();

         // Create our actions
         this.openElementAction = new OpenElementAction(provider);
         // Every action receives the same provider, so its enablement and its run both follow the
         // explorer's live selection.
         this.deleteAction = new DeleteAction(provider);
         this.newFolderAction = new NewFolderAction(provider);
         this.importDictionaryAction = new ImportDictionaryAction(provider);
         this.importFilesAction = new ImportFilesAction(provider);
         this.importFolderAction = new ImportFolderAction(provider);
         this.addDictionaryAction = new NewDictionaryAction(provider);
         this.editDictionaryAction = new EditDictionaryAction(provider);
         this.propertiesAction = new PropertiesAction(provider);
         this.projectSettingsAction = new EditProjectSettingsAction(provider);
         this.analysisAction = new AnalyzeAction(provider, false);
         this.powerAnalysisAction = new AnalyzeAction(provider, true);
         this.filterProjectsAction = new ProjectFilterAction(provider);
         this.editFileAction = new EditFileAction(provider);
         this.openReportViewAction = new OpenReportViewAction(provider);
         this.openCompareViewAction = new OpenCompareViewAction(provider);
      }
   }

   @Override
   public void fillActionBars(IActionBars actionBars)
   {
      // openAction is the action that gets run when the user hits the 'enter'
      // key by itself (no other modifier keys)
      actionBars.setGlobalActionHandler(ICommonActionConstants.OPEN, openElementAction);
      // Edit > Delete and the Delete key act on the explorer's selection.
      actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);

      updateActionBars();
   }

   @Override
   public void fillContextMenu(IMenuManager menu)
   {
      // Open is offered first, before any checks, so closed projects and items in the global
      // dictionary project keep it whenever it is enabled.
      if (openElementAction.isEnabled())
      {
         menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, openElementAction);
      }

      // show no further options for closed projects or the global dictionary
      // project
      ISelection selection = provider.getSelection();
      // With an empty selection these checks are skipped and the type dispatch below finds no
      // first element, so only the compare and report view actions can be added.
      if (!selection.isEmpty())
      {
         IStructuredSelection ss = (IStructuredSelection)selection;
         if (ss.getFirstElement() instanceof IResource)
         {
            try
            {
               // Hide/Show Projects is added for a project before the accessibility checks, so a
               // closed project or the global dictionary project still gets it.
               if (ss.getFirstElement() instanceof IProject)
               {
                  menu.appendToGroup(ICommonMenuConstants.GROUP_ADDITIONS, filterProjectsAction);
               }
               IResource iResource = (IResource)ss.getFirstElement();
               // For a file or folder this is its enclosing project, so items inside a closed or
               // global dictionary project are cut off as well.
               IProject iProject = iResource.getProject();
               if (!iProject.isAccessible())
               {
                  return;
               }
               // Example: right-clicking a folder inside the global dictionary project returns
               // here, leaving at most the open action in the menu.
               if (iProject.hasNature("com.teltara.ui.globaldictionarynature"))
               {
                  return;
               }
            }
            catch (CoreException e)
            {
               // If the nature check throws, the error is printed and the menu is built as for an
               // ordinary project.
               e.printStackTrace();
            }
         }
      }

      if (openCompareViewAction.isEnabled())
      {
         menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, openCompareViewAction);
      }

      if (openReportViewAction.isEnabled())
      {
         menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, openReportViewAction);
      }

      // Only the first element decides the menu; the rest of a multiple selection is ignored.
      StructuredSelection selected = (StructuredSelection)this.provider.getSelection();
      if (selected.getFirstElement() instanceof IProject)
      {
         addProjectMenuItems(menu);
      }
      else if (selected.getFirstElement() instanceof IFolder)
      {
         /* check property to see what type of folder it is */
         String folderName = ((IFolder)selected.getFirstElement()).getName();
         // The name test and the property tests below are independent, so a folder named
         // Dictionaries that also carries a folder property receives both sets of items.
         if (folderName.equals("Dictionaries"))
         {
            addDictionaryFolderMenuItems(menu);
         }
         String value = ProjectUtil.getFolderProperty((IFolder)selected.getFirstElement());
         // The folder property tells input folders from output folders; a folder with no property
         // or with another value gets nothing from these two checks.
         if (value != null && value.equals("input.folder"))
         {
            addInputFolderMenuItems(menu);
         }
         value = ProjectUtil.getFolderProperty((IFolder)selected.getFirstElement());
         if (value != null && value.equals("output.folder"))
         {
            addOutputFolderMenuItems(menu);
         }
      }
      else if (selected.getFirstElement() instanceof IFile)
      {
         IFile file = (IFile)selected.getFirstElement();
         // getFileExtension returns null for a name without a dot, so this test must come before
         // any equalsIgnoreCase call on the extension.
         if (file.getFileExtension() == null)
         {
            // files without extension get no extra items
         }
         else if (file.getFileExtension().equalsIgnoreCase("dfxml"))
         {
            // Matching ignores case, so report.DFXML gets the same items as report.dfxml.
            addInputFileMenuItems(menu);
         }
         else if (file.getFileExtension().equalsIgnoreCase("ddxml"))
         {
            // Dictionary files are recognised purely by the ddxml extension, in any folder or
            // project.
            addDictionaryFileMenuItems(menu);
         }
         else if (file.getFileExtension().equalsIgnoreCase("xml"))
         {
            addOutputFileMenuItems(menu);
         }
      }
      else if (selected.getFirstElement() instanceof Report)
      {

      }
   }

   /**
    * Places project items across the custom groups: settings at the top, dictionary import and
    * creation in the middle, both analysis variants at the bottom, and properties in the standard
    * properties group.
    */
   private void addProjectMenuItems(IMenuManager menu)
   {
      menu.appendToGroup(GROUP_OPEN_TOP, projectSettingsAction);
      menu.appendToGroup(GROUP_OPEN_MIDDLE, importDictionaryAction);
      menu.appendToGroup(GROUP_OPEN_MIDDLE, addDictionaryAction);
      menu.appendToGroup(GROUP_OPEN_BOTTOM, analysisAction);
      menu.appendToGroup(GROUP_OPEN_BOTTOM, powerAnalysisAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_PROPERTIES, propertiesAction);
   }

   /**
    * Dictionary folder items go into the standard open group, not the custom groups, together with
    * the filter action under additions.
    */
   private void addDictionaryFolderMenuItems(IMenuManager menu)
   {
      menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, importDictionaryAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, addDictionaryAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_ADDITIONS, filterProjectsAction);
   }

   /**
    * Input folders offer file and folder import at the top, both analysis variants below, new
    * folder under edit, then the filter and properties actions.
    */
   private void addInputFolderMenuItems(IMenuManager menu)
   {
      menu.appendToGroup(GROUP_OPEN_TOP, importFilesAction);
      menu.appendToGroup(GROUP_OPEN_TOP, importFolderAction);
      menu.appendToGroup(GROUP_OPEN_MIDDLE, analysisAction);
      menu.appendToGroup(GROUP_OPEN_MIDDLE, powerAnalysisAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_EDIT, newFolderAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_ADDITIONS, filterProjectsAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_PROPERTIES, propertiesAction);
   }

   /**
    * Output folders only get the Hide/Show Projects action.
    */
   private void addOutputFolderMenuItems(IMenuManager menu)
   {
      menu.appendToGroup(ICommonMenuConstants.GROUP_ADDITIONS, filterProjectsAction);
   }

   /**
    * Dictionary files offer only editing in the open group plus the filter action.
    */
   private void addDictionaryFileMenuItems(IMenuManager menu)
   {
      menu.appendToGroup(ICommonMenuConstants.GROUP_OPEN, editDictionaryAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_ADDITIONS, filterProjectsAction);
   }

   /**
    * Input files offer both analysis variants at the top, editing, the filter action and
    * properties.
    */
   private void addInputFileMenuItems(IMenuManager menu)
   {
      menu.appendToGroup(GROUP_OPEN_TOP, analysisAction);
      menu.appendToGroup(GROUP_OPEN_TOP, powerAnalysisAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_EDIT, editFileAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_ADDITIONS, filterProjectsAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_PROPERTIES, propertiesAction);
   }

   private void addOutputFileMenuItems(IMenuManager menu)
   {
   }

}
