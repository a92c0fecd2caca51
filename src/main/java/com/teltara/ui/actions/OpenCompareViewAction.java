/*
 * Opens the compare view for a report or segment node selected in an output tree. run acts only
 * when exactly one element is selected: a ReportNode with segments opens on its first segment, and
 * a SegmentNode opens with its owning report. openView resets the output view context, builds an
 * OutputFile model for the report's file, finds the named report and the segment's input file
 * through ProjectUtil, then shows, fills and activates CompareView. isEnabled uses the same
 * single-element and node-type test.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.CompareView;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OpenCompareViewAction extends Action
{
   private final Logger logger = Logger.getLogger(this.getClass().getName());

   private ISelectionProvider provider;
   /**
    * Overwritten on every run; isEnabled reads its own local copy instead.
    */
   private ISelection selection;
   
   public OpenCompareViewAction(ISelectionProvider provider) 
   {
      super();
      setText("Open with Compare Viewer");
      setToolTipText("Open with Compare Viewer");
      setImageDescriptor(Activator.getImageDescriptor("icons/compare_view.gif"));
      this.provider = provider;
   }
   
   public void run()
   {
      selection = provider.getSelection();
      IStructuredSelection ss = (IStructuredSelection)selection;
      // A non-empty selection with size at most 1 means exactly one element, for example a single
      // ReportNode; two selected nodes do nothing.
      if (!ss.isEmpty() && ss.size() <= 1)
      {
         if (ss.getFirstElement() instanceof ReportNode
               && !((ReportNode)ss.getFirstElement()).getSegmentNodes().isEmpty())
         {
            
            ReportNode reportNode = (ReportNode)ss.getFirstElement();
            // A report opens on its first segment; a report with no segment nodes opens nothing.
            SegmentNode segmentNode = reportNode.getSegmentNodes().get(0);
            openView(reportNode, segmentNode);
         }
         // Checked as a separate test after the ReportNode branch, so a segment node goes straight
         // to its owning report.
         if (ss.getFirstElement() instanceof SegmentNode)
         {
            SegmentNode segmentNode = (SegmentNode)ss.getFirstElement();
            ReportNode reportNode = segmentNode.getReportNode();
            openView(reportNode, segmentNode);            
         }         
      }
   }
   
   public void openView(ReportNode reportNode, SegmentNode segmentNode)
   {
      // The context reset runs before the try, so an exception from it is not caught by the
      // handler below.
      DictionManager.resetOutputViewContext(reportNode.getParent());
      try
      {
         // The report's parent is a plain file on disk; its directory is converted to a workspace
         // IFolder to build the output model.
         File outputFile = reportNode.getParent();
         IFolder outputFolder = ProjectUtil.fileToIFolder(outputFile.getParentFile());
         
         // A fresh OutputFile model is created on each call rather than kept between calls.
         IOutputFile iOutputFile =  new OutputFile(outputFolder, outputFile);
         // The report is found by name among the output file's reports, and the input file is then
         // matched inside that report by the segment's file name.
         IReport iReport = ProjectUtil.findReport(reportNode.getReportName(), iOutputFile.getReports());
         IInputFile inputFile = ProjectUtil.findInputFile(iReport, segmentNode.getFileName());
                  
         IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
         // showView opens the view or brings an existing instance forward, and the returned part
         // is then cast to CompareView.
         IViewPart part = page.showView(CompareView.ID);
         CompareView compareView = (CompareView)part;
         compareView.setInput(iReport, inputFile, segmentNode);
         page.activate(part);         
      }
      catch (Exception e)
      {
         // Any failure in lookup, view creation or input is only logged; the user sees no dialog.
         logger.error("Error opening file in File Report Viewer", e);
      }
   }
   
   /**
    * Enabled for exactly one selected ReportNode or SegmentNode.
    */
   public boolean isEnabled()
   {
      ISelection selection = provider.getSelection();
      if (!selection.isEmpty())
      {
         IStructuredSelection ss = (IStructuredSelection)selection;
         if (ss.size() == 1)
         {
            if (ss.getFirstElement() instanceof ReportNode
                  || ss.getFirstElement() instanceof SegmentNode)
            {
               return true;
            }
         }
      }
      return false;
   }
}
