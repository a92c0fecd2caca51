/*
 * Runs a Diction analysis over dfxml input files taken from the current selection, or from the
 * file open in the text view when there is no selection provider. run collects the files and picks
 * standard or power mode, and each mode's handler asks for options in a dialog. The handler then
 * calls runAnalysis, which drives DictionEngine.analyze inside a progress dialog, and reports
 * error files from the engine's shared feedback. Standard mode writes or appends to an XML output
 * file and shows its last report. Power mode writes a temporary XML file, exports it to CSV and
 * opens the CSV with the system program.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.AnalysisDialog;
import com.teltara.ui.dialogs.AnalysisProgressDialog;
import com.teltara.ui.dialogs.OperationSummaryDialog;
import com.teltara.ui.dialogs.PowerAnalysisDialog;
import com.teltara.ui.engine.AnalysisFeedback;
import com.teltara.ui.engine.DictionEngine;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.util.OutputExportUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.TextView;
import com.teltara.ui.views.explorer.Explorer;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * The main Diction analyze action
 */
public class AnalyzeAction extends Action implements IObjectActionDelegate, IWorkbenchWindowActionDelegate {

  private static final Logger logger = Logger.getLogger(AnalyzeAction.class);
  private IWorkbenchWindow window;

  private ISelectionProvider provider;
  /**
   * Above this many input files, such as 1001, run switches to power mode; exactly 1000 stays
   * standard.
   */
  private static final int MAX_STANDARD_FILES = 1000;

  /**
   * Mode fixed at construction; run copies it into isPowerMode every time, so an automatic switch
   * to power mode lasts for that run only.
   */
  private boolean isOriginalPowerMode = false;

  /**
   * Mode for the current run; run may set it to true when the file limit is exceeded.
   */
  private boolean isPowerMode = false;

  /**
   * A null provider makes run analyze the text view's current file instead of a selection.
   */
  public AnalyzeAction(ISelectionProvider provider, boolean isPowerMode) {
    this.provider = provider;
    this.isOriginalPowerMode = isPowerMode;
    this.isPowerMode = isPowerMode;
    setText(isPowerMode ? "Power Analysis" : "Standard Analysis");
    setToolTipText(isPowerMode ? "Power Analysis" : "Standard Analysis");
    setImageDescriptor(isPowerMode ? Activator.getImageDescriptor("icons/power.jpg")
        : Activator.getImageDescriptor("icons/analysis.png"));
  }

  /**
   * Form used when the workbench creates the action as a delegate: no provider, standard mode.
   */
  public AnalyzeAction() {
    this(null, false);
  }

  public void run(IAction action) {
    isPowerMode = isOriginalPowerMode;

    List<IFile> files = new ArrayList<IFile>();

    IProject iProject = null;
    IFile file = null;
    Object obj = null;

    if (provider != null) {

      // The cast requires the provider to return a StructuredSelection.
      StructuredSelection ss = (StructuredSelection) provider.getSelection();

      // A single selected project or folder is searched for dfxml files. Any other selection,
      // including several projects, keeps only the directly selected files whose extension
      // matches.
      if (ss.size() == 1 && ss.getFirstElement() instanceof IProject) {
        iProject = (IProject) ss.getFirstElement();
        ProjectUtil.getFilesFromFolder(files, iProject, "dfxml");
      }

      else if (ss.size() == 1 && (ss.getFirstElement() instanceof IFolder)) {
        IFolder inputFolder = (IFolder) ss.getFirstElement();
        iProject = inputFolder.getProject();
        ProjectUtil.getFilesFromFolder(files, inputFolder, "dfxml");
      }

      else {
        for (Iterator<?> iterator = ss.iterator(); iterator.hasNext();) {
          obj = iterator.next();
          if (obj instanceof IFile) {
            file = (IFile) obj;
            // A file without an extension yields null, which the comparison on the constant treats
            // as no match, so the file is skipped.
            if ("dfxml".equalsIgnoreCase(file.getFileExtension())) {
              files.add(file);
            }
          }
        }
      }

    }

    else { // no selection provider: analyze the file shown in the text view

      IViewPart viewPart = ProjectUtil.getView(TextView.ID);

      if (viewPart != null) {
        TextView textView = (TextView) viewPart;
        IInputFile inputFile = textView.getCurrentFile();

        if (inputFile != null) {

          File f = inputFile.getFile();
          // The text view holds a plain java.io.File, which is mapped back to its workspace
          // resource for the engine.
          IFile iFile = ProjectUtil.fileToIFile(f);

          files.add(iFile);

        }
      }
    }

    // Stopping on an empty list matters because both handlers take the project from the first
    // file.
    if (files.size() == 0) {
      logger.debug("no input files to be analyzed");
      return;
    }

    // For example, 1500 files in a standard action open this notice and the run continues in power
    // mode.
    if (files.size() > MAX_STANDARD_FILES && !isOriginalPowerMode) {
      MessageDialog.openInformation(Activator.getActiveWorkbenchShell(), "Power Analysis",
            "The number of input files exceeds the maximum for standard analysis.\nSwitching to Power Analysis.");
      isPowerMode = true;
    }

    logger.debug("number of input files for analysis: " + files.size());

    if (isPowerMode) {
      handlePowerAnalysis(files);
    } else {
      handleStandardAnalysis(files);
    }
  }

  private void handleStandardAnalysis(List<IFile> files) {

    // The first file's project alone decides the output folder, even when the files come from
    // several projects.
    final IProject iProject = files.get(0).getProject();
    logger.debug("Running Standard Analysis for project: " + iProject.getLocation().toOSString());

    // get project and output folder
    DictionProject project = DictionManager.getDictionProject(iProject);
    IFolder outputFolder = project.getOutputFolder();

    AnalysisDialog dialog = new AnalysisDialog(Activator.getActiveWorkbenchShell(), outputFolder);

    // Cancelling the options dialog skips the analysis entirely.
    if (dialog.open() == Window.OK) {
      String reportName = dialog.getReportName();
      String outputFileName = dialog.getNewOutputFileName();
      IFile appendFile = dialog.getAppendOutputFile();

      IOutputFile outputFile = null;

      try {
        // With no file chosen for appending, a new file named from the user's entry plus .xml is
        // made in the output folder. Otherwise the chosen file is reused, so the new report is
        // added to it.
        if (appendFile == null) {
          File outputDir = outputFolder.getLocation().toFile();
          File f = new File(outputDir, outputFileName + ".xml");
          outputFile = new OutputFile(outputFolder, f);
        } else {
          outputFile = new OutputFile(outputFolder, ProjectUtil.iFileToFile(appendFile));
        }
      } catch (Exception e) {
        logger.error(e);
      }

      final IOutputFile output = outputFile;
      Image image = Activator.getImage("icons/analysis_wiz.png");
      String title = "Standard Analysis Progress Dialog";

      runAnalysis(files, output, reportName, title, image);

      // get output errors, if any
      if (DictionEngine.getAnalysisFeedback().errorFiles.size() > 0) {
        AnalysisFeedback feedback = DictionEngine.getAnalysisFeedback();
        OperationSummaryDialog feedbackDialog = new OperationSummaryDialog(Activator.getActiveWorkbenchShell(),
            feedback.numFilesAnalyzed, feedback.problems, false);
        feedbackDialog.open();
      }

      // Standard results are shown in the views; power mode shows them only as CSV.
      showResults(outputFile);

    } // if dialog ok
  }

  private void handlePowerAnalysis(List<IFile> files) {

    final IProject iProject = files.get(0).getProject();
    logger.debug("Running Power Analysis for project: " + iProject.getLocation().toOSString());

    // get project and output folder
    DictionProject project = DictionManager.getDictionProject(iProject);
    IFolder outputFolder = project.getOutputFolder();

    // Launch Power Analysis Dialog
    PowerAnalysisDialog dialog = new PowerAnalysisDialog(Activator.getActiveWorkbenchShell());

    if (dialog.open() == Window.OK) {

      String reportName = dialog.getReportName();
      String outputFileName = dialog.getOutputFileName();
      // The dialog's value is used as a path as given; a relative one resolves against the process
      // working directory.
      final File csvOutputFile = new File(outputFileName);

      IOutputFile outputFile = null;
      File temp = null;
      try {
        File outputDir = outputFolder.getLocation().toFile();
        // Analysis output goes to a fixed-name XML file in the output folder, which the CSV export
        // reads and then deletes.
        temp = new File(outputDir, "PowerTempFile.xml");
        outputFile = new OutputFile(outputFolder, temp);
      } catch (Exception e) {
        logger.error(e);
      }

      final IOutputFile output = outputFile;
      final File tempFile = temp;
      Image image = Activator.getImage("icons/power_wiz.png");
      String title = "Power Analysis Progress Dialog";

      // hide segment view and compare view, clear the output view
      DictionManager.hideSegmentView();
      DictionManager.hideCompareView();
      DictionManager.clearOutputView();

      runAnalysis(files, output, reportName, title, image);

      // get output errors, if any
      if (DictionEngine.getAnalysisFeedback().errorFiles.size() > 0) {
        AnalysisFeedback feedback = DictionEngine.getAnalysisFeedback();
        OperationSummaryDialog feedbackDialog = new OperationSummaryDialog(Activator.getActiveWorkbenchShell(),
            feedback.numFilesAnalyzed, feedback.problems, false);
        feedbackDialog.open();
      }

      // export to csv and show
      IProgressService service = PlatformUI.getWorkbench().getProgressService();
      try {
        // busyCursorWhile runs the export off the UI thread under a busy cursor. The order is
        // export, delete the temporary file, then open the CSV. If the export throws, the
        // temporary file is kept and nothing is opened.
        service.busyCursorWhile(new IRunnableWithProgress() {

          @Override
          public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            monitor.beginTask("Exporting output to CSV", IProgressMonitor.UNKNOWN);
            try {
              OutputExportUtil exportUtil = new OutputExportUtil(tempFile, csvOutputFile);
              exportUtil.export();

              monitor.done();

              tempFile.delete();

              // open the csv file
              Program.launch(csvOutputFile.getAbsolutePath());

            } catch (Exception e) {
              logger.error(e);
              // The worker cannot open dialogs itself, so the error is shown on the UI thread.
              Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                  MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Export output error", e.getMessage());
                }
              });
            }
          } // run

        });
      } // try
      catch (InvocationTargetException e) {
        logger.error(e);
      } catch (InterruptedException e) {
        logger.error(e);
      }
    } // if - power analysis dialog

  }

  /**
   * Runs the engine in a worker thread behind a modal progress dialog. The first flag forks the
   * work and the second offers no cancel. The shell is captured before forking because the worker
   * thread cannot query the display for it.
   */
  private void runAnalysis(final List<IFile> files, final IOutputFile outputFile, final String name, String title,
      Image image) {

    // The shell is captured on the UI thread before the work is forked, then passed to the engine;
    // when no shell is active just after the options dialog closed, the workbench window's.
    final Shell active = Display.getDefault().getActiveShell();
    final Shell shell = active != null ? active : Activator.getActiveWorkbenchShell();

    AnalysisProgressDialog dialog = new AnalysisProgressDialog(shell, title, image);

    // Launch analysis progress dialog
    try {
      dialog.run(true, false, new IRunnableWithProgress() {

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          monitor.beginTask("Running analysis...", IProgressMonitor.UNKNOWN);

          try {
            // The monitor and shell are passed on so the engine can report progress and parent its
            // own prompts.
            DictionEngine.analyze(files, outputFile, name, monitor, shell);
          } catch (Exception e) {
            logger.error(e);

            // Engine errors are logged and then shown through asyncExec, because dialogs must open
            // on the UI thread.
            Display.getDefault().asyncExec(new Runnable() {

              @Override
              public void run() {
                MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Analysis Error", e.getMessage());
              }

            });
            // Returning inside try still runs the finally block, so the monitor is always marked
            // done.
            return;
          } finally {
            monitor.done();
          }
        }
      });
    } catch (Exception e) {
      // Problems starting or running the progress dialog itself are only logged.
      logger.error("Error running analysis", e);
    }
  }

  /**
   * Refreshes the output folder so the workspace sees the written file, reveals the file in the
   * explorer, and opens the output view on its last report.
   */
  private void showResults(final IOutputFile outputFile) {

    // show results in the output view
    File file = outputFile.getFile();

    IFile iFile = ProjectUtil.fileToIFile(file);

    IContainer outputFolder = iFile.getParent();

    // refresh the output folder and expand the explorer tree to show the file
    try {
      // The refresh goes to infinite depth so the new file exists as a workspace resource before
      // the explorer tries to expand to it.
      outputFolder.refreshLocal(IFolder.DEPTH_INFINITE, null);
      ((Explorer) Explorer.findCommonNavigator()).expandTreeElement(iFile);
    } catch (CoreException e1) {
      logger.error(e1);
    }

    // retrieve the last report element
    int index = outputFile.getReports().size() - 1;
    IReport report = (IReport) outputFile.getReports().toArray()[index];

    DictionManager.showOutputView(file, report.getName());
  }

  /**
   * Toolbar and menu use calls the no-argument run, which forwards to the delegate form so both
   * paths share one implementation.
   */
  public void run() {
    run(this);
  }

  /**
   * Selection changes are ignored; run reads the selection from the provider when it fires.
   */
  public void selectionChanged(IAction action, ISelection selection) {

  }

  public void dispose() {

  }

  /**
   * Stores the window when the action is used as a workbench window delegate.
   */
  public void init(IWorkbenchWindow window) {
    this.window = window;
  }

  public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    // As an object contribution, the window comes from the active part's site instead.
    this.window = targetPart.getSite().getWorkbenchWindow();
  }

}
