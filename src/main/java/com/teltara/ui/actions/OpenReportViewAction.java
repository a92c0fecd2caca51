/*
 * Opens the legacy report viewer for a selected segment node or an output XML file. A SegmentNode
 * goes with its ReportNode to DictionManager.showFileReportView, while an "xml" file whose parent
 * folder has the "output.folder" property is wrapped in an OutputFile and passed to
 * showProjectReportView. The action is offered only when the DevMode system property exists and
 * exactly one xml file, report node or segment node is selected.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;

public class OpenReportViewAction extends Action
{
   private final Logger logger = Logger.getLogger(this.getClass().getName());
   
   private ISelectionProvider provider;
   /**
    * Overwritten on each run; isEnabled reads a local selection instead.
    */
   private ISelection selection;
   private IFile file;
   
   public OpenReportViewAction(ISelectionProvider provider) 
   {
      super();
      setText("Open with Legacy Report Viewer");
      setToolTipText("Open with Legacy Report Viewer");
      setImageDescriptor(Activator.getImageDescriptor("icons/report.gif"));
      this.provider = provider;
   }
   
   public void run()
   {
      selection = provider.getSelection();
      IStructuredSelection ss = (IStructuredSelection)selection;
      // Requires exactly one element; larger selections do nothing.
      if (!ss.isEmpty() && ss.size() <= 1)
      {
         if (ss.getFirstElement() instanceof SegmentNode)
         {
            SegmentNode segmentNode = (SegmentNode)ss.getFirstElement();
            ReportNode reportNode = segmentNode.getReportNode();
            // The segment's owning report node is passed along with it, so the viewer receives
            // both.
            DictionManager.showFileReportView(reportNode, segmentNode);
         }
         if (ss.getFirstElement() instanceof IFile)
         {
            file = (IFile)ss.getFirstElement();
            // A file with no extension skips the xml test entirely.
            if (file.getFileExtension() != null)
            {
               if (file.getFileExtension().equalsIgnoreCase("xml") )
               {
                  if (file.getParent() instanceof IFolder)
                  {
                     IFolder parentFolder = (IFolder)file.getParent();
                     // Null when the folder has no property, in which case nothing opens.
                     String value = ProjectUtil.getFolderProperty(parentFolder);
                     if (value != null)
                     {
                        if (value.equals("output.folder"))
                        {
                           File f = file.getLocation().toFile();
                           try
                           {
                              // Pairs the workspace folder with the local file to form the output
                              // model handed to the viewer.
                              IOutputFile outputFile = new OutputFile(parentFolder, f);                              
                             
                              DictionManager.showProjectReportView(outputFile);

                           }
                           catch (Exception e)
                           {
                              // Failures while building or showing the report are only logged.
                              logger.error(e);
                           }  
                        }
                     }                 
                  }
   
               }
            }
         }         
      }
   }
   
   public boolean isEnabled()
   {
      // The legacy viewer is only offered when the DevMode system property is set
      String devMode = System.getProperty("DevMode"); 
      // Only presence is tested, so -DDevMode=true and -DDevMode=false both enable the action.
      if (devMode == null)
      {
         return false;
      }
      
      ISelection selection = provider.getSelection();
      if (!selection.isEmpty())
      {
         IStructuredSelection ss = (IStructuredSelection)selection;
         if (ss.size() == 1)
         {
            if (ss.getFirstElement() instanceof IFile)
            {
               IFile file = (IFile)ss.getFirstElement();
               
               // Only the extension is checked here; the output-folder test happens in run, so an
               // xml file outside an output folder enables the action but opens no view.
               if (file.getFileExtension() != null && file.getFileExtension().equalsIgnoreCase("xml"))               
               {
                  return true;
               }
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
