/*
 * Imports user dictionaries into the project picked in a navigator, then shows the project's
 * dictionaries folder. The selection is read from the provider at run time, and either a project
 * or a container named "Dictionaries" resolves to that project. ImportUtil returns the imported
 * dictionaries, which are added to the project's dictionary list before the workspace refresh and
 * the tree expansion.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.models.UserDictionary;
import com.teltara.ui.util.ImportUtil;
import com.teltara.ui.views.explorer.Explorer;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ImportDictionaryAction
  extends Action
  implements IWorkbenchWindowActionDelegate
{
  private final Logger logger = Logger.getLogger(getClass().getName());
  private ISelectionProvider provider;
  
  public ImportDictionaryAction(ISelectionProvider selectionProvider)
  {
    setText("Import User Dictionary");
    setToolTipText("Import User Dictionary");
    setImageDescriptor(Activator.getImageDescriptor("icons/import.gif"));

    this.provider = selectionProvider;
  }
  
  public void run(IAction action)
  {
    // The provider's selection must be a StructuredSelection, and only its first element is
    // examined. Any other element type leaves iProject null, so nothing happens.
    StructuredSelection selection = (StructuredSelection)this.provider.getSelection();
    IProject iProject = null;
    if ((selection.getFirstElement() instanceof IProject)) {
      iProject = (IProject)selection.getFirstElement();
    } else if (((selection.getFirstElement() instanceof IContainer)) && (((IContainer)selection.getFirstElement()).getName().equals("Dictionaries"))) {
      iProject = ((IContainer)selection.getFirstElement()).getProject();
    }
    if (iProject != null)
    {
      DictionProject dictionProject = DictionManager.getDictionProject(iProject);
      // Taken before the import; this is the folder expanded in the explorer afterwards.
      IFolder dictionariesFolder = dictionProject.getDictionariesFolder();
      
      try
      {
        List<IUserDictionary> ds = ImportUtil.importDictionary(dictionProject);
        for (IUserDictionary ud : ds)
        {
          // Each imported entry is cast to the concrete UserDictionary. A failed cast is caught
          // below, and entries added before it stay in the list.
          UserDictionary dictionary = (UserDictionary)ud;
          dictionProject.getProjectDictionaries().add(dictionary);
        }
        // Files the import wrote anywhere in the project become visible to the workspace.
        iProject.refreshLocal(IResource.DEPTH_INFINITE, null);
        
        // The navigator comes from a static lookup and is cast, so it must be an Explorer.
        Explorer explorer = (Explorer)Explorer.findCommonNavigator();
        explorer.expandTreeElement(dictionariesFolder);
      }
      catch (Exception e)
      {
        MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error", "Error importing user dictionary");
        this.logger.error("Error importing user dictionary", e);
      }
    }
  }
  
  public void run()
  {
    // Passes itself as the IAction, so a menu or toolbar invocation takes the same path as the
    // delegate call.
    run(this);
  }
  
  public void selectionChanged(IAction action, ISelection selection) {}
  
  public void init(IWorkbenchWindow window) {}
  
  public void dispose() {}
}
