/*
 * Opens a single selected element, choosing where by its type. Segment nodes go to the segment
 * view and report nodes to the output view, each after hiding the compare view and clearing the
 * other view. Workspace files go by extension: "dfxml" files open in TextView, "xml" files in a
 * folder whose property is "output.folder" open in the output view, and "ddxml" files are parsed
 * as a user dictionary, edited in a dialog and written back on OK. isEnabled accepts any single
 * IFile or node, so a file with another extension is accepted but opens nothing.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.EditDictionaryDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.InputFile;
import com.teltara.ui.models.UserDictionary;
import com.teltara.ui.util.DictionariesXmlUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.TextView;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OpenElementAction extends Action
{
   private final Logger logger = Logger.getLogger(this.getClass().getName());

   private ISelectionProvider provider;
   /**
    * Overwritten on each run; isEnabled reads a local selection instead.
    */
   private ISelection selection;
   /**
    * The most recently opened file, replaced on each run that selects a file.
    */
   private IFile file;
   
   public OpenElementAction(ISelectionProvider provider) 
   {
      super();
      setText("Open");
      setToolTipText("Open");
      setImageDescriptor(Activator.getImageDescriptor("icons/edit.gif"));
      this.provider = provider;
   }
   
   public void run()
   {
      run(this);
   }
   
   public void run(IAction action)
   {
      selection = provider.getSelection();
      IStructuredSelection ss = (IStructuredSelection)selection;
      // Exactly one selected element is required; multiple selections do nothing.
      if (!ss.isEmpty() && ss.size() <= 1)
      {
         if (ss.getFirstElement() instanceof SegmentNode)
         {
            SegmentNode segmentNode = (SegmentNode)ss.getFirstElement();
            ReportNode reportNode = segmentNode.getReportNode();
            // The compare view is hidden and the output view cleared before the segment view is
            // filled; the ReportNode branch mirrors this by clearing the segment view instead.
            DictionManager.hideCompareView();
            DictionManager.clearOutputView();
            DictionManager.showSegmentView(reportNode.getParent(), segmentNode);
         }
         else if (ss.getFirstElement() instanceof ReportNode)
         {
            ReportNode reportNode = (ReportNode)ss.getFirstElement();
            DictionManager.hideCompareView();
            DictionManager.clearSegmentView();
            DictionManager.showOutputView(reportNode.getParent(), reportNode.getReportName());
         }
         else if (ss.getFirstElement() instanceof IFile)
         {
            file = (IFile)ss.getFirstElement();
            
            // A file with no extension, such as one named "README", has nothing to go by, so the
            // method returns here.
            if (file.getFileExtension() == null)
            {
               return;
            }
            
            // Comparisons ignore case, so "Report.DFXML" also counts as dfxml; the three tests are
            // separate, but only one can match because each compares the same extension with a
            // different string.
            String extension = file.getFileExtension();
            if (extension.equalsIgnoreCase("dfxml"))
            {
               showFileInTextView(file);
            }
            if (extension.equalsIgnoreCase("xml"))
            {
               // A file sitting directly in a project has an IProject parent, not an IFolder, and
               // is skipped.
               if (file.getParent() instanceof IFolder)
               {
                  IFolder parentFolder = (IFolder)file.getParent();
                  // Null when the folder has no property; any value other than "output.folder"
                  // also leaves the xml file unopened.
                  String value = ProjectUtil.getFolderProperty(parentFolder);
                  if (value != null)
                  {
                     if (value.equals("output.folder"))
                     {
                        File f = file.getLocation().toFile();
                        try
                        {
                           DictionManager.hideCompareView();
                           DictionManager.clearSegmentView();
                           // Passes no report name, unlike the ReportNode branch, which names the
                           // report to show.
                           DictionManager.showOutputView(f, null);
                        }
                        catch (Exception e)
                        {
                          // A failure in the view calls is only logged.
                          logger.error(e);
                        }  
                     }
                  }                 
               }
            }
            
            if (extension.equalsIgnoreCase("ddxml"))
            {
               // The workspace file is converted to a local file so the dictionary utility can
               // parse and later rewrite it.
               File dictFile = ProjectUtil.iFileToFile(file);
               DictionariesXmlUtil dictUtil = new DictionariesXmlUtil(dictFile);
               UserDictionary ud  = dictUtil.parseFile();
               EditDictionaryDialog dialog = new EditDictionaryDialog(Activator.getActiveWorkbenchShell(), ud, false);
               if (dialog.open() == Dialog.OK)
               {
                  // The entries from the dialog are added to those parsed from the file, and the
                  // whole dictionary is written back to the same file; cancelling writes nothing.
                  ud.getEntries().addAll(dialog.getEntries());
                  dictUtil.writeFile(ud,dictFile);
               }
            }  
         }
      }
   }
   
   /**
    * Builds an InputFile from the file's local path and its DictionProject, then shows, fills and
    * activates TextView.
    */
   private void showFileInTextView(IFile iFile)
   {
      IProject iProject = iFile.getProject();
      DictionProject project = DictionManager.getDictionProject(iProject);
      File f = iFile.getLocation().toFile();
      try
      {
         InputFile inputFile = new InputFile(f, project);
         IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
         IViewPart part = page.showView(TextView.ID);
         TextView textView = (TextView)part;
         textView.setInput(inputFile, project);
         page.activate(part);         
      }
      catch (Exception e)
      {
         logger.error("Error opening file in TextView", e);
         // Any exception from building the InputFile or opening the view is logged and reported to
         // the user together with the file's absolute path.
         MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error", "File contains errors - cannot open file in Text Viewer.\n\n" + f.getAbsolutePath());
      }
   }
   
   /**
    * Enabled for exactly one selected element that is a workspace file, a ReportNode or a
    * SegmentNode.
    */
   public boolean isEnabled()
   {
      ISelection selection = provider.getSelection();
      if (!selection.isEmpty())
      {
         IStructuredSelection ss = (IStructuredSelection)selection;
         if (ss.size() == 1)
         {
            if (ss.getFirstElement() instanceof IFile)
            {
               return true;
            }
            else if (ss.getFirstElement() instanceof ReportNode
                  || ss.getFirstElement() instanceof SegmentNode)
            {
               return true;
            }
         }
      }
      return false;
   }
}
