/*
 * Lets the user pick files and converts each one through the ConversionManager into a workspace
 * folder as a ".dfxml" file, then reports the outcome. run resolves the target folder from the
 * selection and opens a multi-select file dialog filtered by the converter's formats. It hands the
 * chosen names to a progress dialog whose worker thread converts them one by one. Successes and
 * failures build up in one shared ImportFeedback; after the dialog closes, targets of failed
 * conversions are deleted, the folder is refreshed and a summary dialog is shown.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.conversion.ConversionManager;
import com.teltara.ui.dialogs.OperationSummaryDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.util.ImportFeedback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ImportFilesAction
  extends Action
  implements IWorkbenchWindowActionDelegate
{
  private final Logger logger = Logger.getLogger(getClass().getName());
  
  /**
   * Set only by one constructor; when it is present, run rereads the selection from it on every
   * call instead of using the fixed one.
   */
  private ISelectionProvider selectionProvider;
  private ISelection selection;
  
  public ImportFilesAction(ISelection selection)
  {
    setText("Import Files");
    setToolTipText("Import Files");
    setImageDescriptor(Activator.getImageDescriptor("icons/import.gif"));
    setDisabledImageDescriptor(Activator.getImageDescriptor("icons/import_disabled.gif"));

    this.selection = selection;
  }
  
  public ImportFilesAction(ISelectionProvider selectionProvider)
  {
    setText("Import Files");
    setToolTipText("Import Files");
    setImageDescriptor(Activator.getImageDescriptor("icons/import.gif"));
    setDisabledImageDescriptor(Activator.getImageDescriptor("icons/import_disabled.gif"));

    this.selectionProvider = selectionProvider;
  }
  
  public void run(IAction action)
  {
    if (this.selectionProvider != null) {
      this.selection = this.selectionProvider.getSelection();
    }
    StructuredSelection ss = (StructuredSelection)this.selection;
    IProject iProject = null;
    IContainer inputFolder = null;
    // A project imports into its "Input" folder and a folder imports into itself. Any other
    // selection imports nothing.
    if ((ss.getFirstElement() instanceof IProject))
    {
      iProject = (IProject)ss.getFirstElement();
      inputFolder = iProject.getFolder("Input");
    }
    else if ((ss.getFirstElement() instanceof IFolder))
    {
      inputFolder = (IContainer)ss.getFirstElement();
      iProject = inputFolder.getProject();
    }
    if (inputFolder == null) {
      return;
    }
    ConversionManager cm = ConversionManager.getInstance();
    
    // Filter names and extensions both come from the same manager, and FileDialog pairs them by
    // index.
    FileDialog dialog = new FileDialog(Activator.getActiveWorkbenchShell(), SWT.MULTI);
    dialog.setFilterNames(cm.getNames());
    dialog.setFilterExtensions(cm.getExtensions());
    
    ImportFeedback feed = new ImportFeedback();
    // A cancelled dialog returns null; the feedback then stays empty, and an empty summary is
    // still shown below.
    if (dialog.open() != null)
    {
      // getFileNames gives bare names relative to the filter path, which is why both are passed
      // on.
      Collection<String> fileNames = Arrays.asList(dialog.getFileNames());
      String filterPath = dialog.getFilterPath();
      addFiles(filterPath, fileNames, inputFolder, feed);
    }
    // errorFiles is filled by addFile for each conversion that threw. The target path recorded for
    // it is deleted here, after the progress dialog has closed.
    for (File badFile : feed.errorFiles)
    {
      this.logger.debug("delete bad file: " + badFile.getAbsolutePath());
      badFile.delete();
    }
    try
    {
      inputFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
    }
    catch (CoreException e)
    {
      // A refresh failure is only logged at debug level, and the summary is still shown.
      this.logger.debug(e);
    }
    showFeedback(feed);
  }
  
  /**
   * Runs the conversion in a ProgressMonitorDialog with fork and cancel enabled, so the work runs
   * off the UI thread and the user can cancel it. Error dialogs are posted back to the display
   * with asyncExec. Returns the same feed it was given.
   */
  private ImportFeedback addFiles(final String filterPath, final Collection<String> fileNames, final IContainer inputFolder, final ImportFeedback feed)
  {
    ProgressMonitorDialog dialog = new ProgressMonitorDialog(Activator.getActiveWorkbenchShell());
    try
    {
      dialog.run(true, true, new IRunnableWithProgress()
      {
        public void run(IProgressMonitor monitor)
        {
          monitor.beginTask("Importing files... ", fileNames.size() + 1);
          try
          {
            // Exceptions thrown here are caught and shown inside the runnable, so they do not
            // reach the outer catch blocks.
            ImportFilesAction.this.addFiles(filterPath, fileNames, inputFolder, monitor, feed);
          }
          catch (Exception e)
          {
            ImportFilesAction.this.logger.error(e);
            Display.getDefault().asyncExec(new Runnable()
            {
              public void run()
              {
                MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error", e.getMessage());
              }
            });
          }
          monitor.done();
        }
      });
    }
    catch (InvocationTargetException targetException)
    {
      this.logger.error(targetException.getCause());
      Display.getDefault().asyncExec(new Runnable()
      {
        public void run()
        {
          if (targetException.getCause() != null) {
            MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error", targetException.getCause().getMessage());
          }
        }
      });
    }
    catch (Exception e)
    {
      this.logger.error(e);
      Display.getDefault().asyncExec(new Runnable()
      {
        public void run()
        {
          MessageDialog.openError(Activator.getActiveWorkbenchShell(), "Error", e.getMessage());
        }
      });
    }
    return feed;
  }
  
  /**
   * Converts each named file under path into folder, with beginConversion and endConversion on the
   * shared manager around the batch. The task has one unit per file plus one for the closing step;
   * with 3 files the total is 4, and the second sub-task reads "Importing 2 out of 3: name". A
   * failing file is logged and skipped. Cancel is checked only after a file finishes, so
   * endConversion still runs.
   */
  public void addFiles(String path, Collection<String> fileNames, IContainer folder, IProgressMonitor m, ImportFeedback feed)
  {
    m.beginTask("Importing files", fileNames.size() + 1);
    ConversionManager.getInstance().beginConversion();
    
    File root = new File(path);
    int i = 0;
    for (String filename : fileNames)
    {
      m.subTask("Importing " + ++i + " out of " + fileNames.size() + ": " + filename);
      this.logger.debug("Importing file: " + filename);
      try
      {
        addFile(new File(root, filename), folder, feed);
      }
      catch (Exception e)
      {
        this.logger.error(e);
      }
      m.worked(1);
      if (m.isCanceled()) {
        break;
      }
    }
    ConversionManager.getInstance().endConversion();
    m.worked(1);
    m.done();
  }
  
  /**
   * Builds the target name by appending ".dfxml" unless the name already ends with it, so
   * "notes.txt" becomes "notes.txt.dfxml" in the container's file-system location.
   */
  public void addFile(File source, IContainer inputFolder, ImportFeedback feed)
  {
    String fn = source.getName();
    if (!fn.endsWith(".dfxml")) {
      fn = fn + ".dfxml";
    }
    File target = new File(inputFolder.getLocation().toFile(), fn);
    addFile(source, target, inputFolder, feed);
  }
  
  /**
   * Converts source into target under a fresh file ID from the owning project. If target exists,
   * the name is split at its first dot and a number from 2 upward is inserted: "notes.txt.dfxml"
   * tries "notes2.txt.dfxml", then "notes3.txt.dfxml". Success adds one to nok. A failure records
   * "path : message" in problems and the target in errorFiles instead of throwing.
   */
  public void addFile(File source, File target, IContainer inputFolder, ImportFeedback feed)
  {
    if (target.exists())
    {
      // Append an increasing number to the base name until the target is unused
      int i = 1;
      File folder = target.getParentFile();
      String[] fn = target.getName().split("\\.", 2);
      while (target.exists()) {
        target = new File(folder, fn[0] + ++i + "." + fn[1]);
      }
    }
    try
    {
      ConversionManager cm = ConversionManager.getInstance();
      IProject iProject = inputFolder.getProject();
      DictionProject project = DictionManager.getDictionProject(iProject);
      cm.convert(source, target, project.getNewFileID());
      
      feed.nok += 1;
    }
    catch (Exception e)
    {
      String value = source.getPath() + " : " + e.getMessage();
      this.logger.error(value, e);
      feed.problems.add(value);
      feed.errorFiles.add(target);
      return;
    }
  }
  
  /**
   * The summary shows the success count and the collected problem messages.
   */
  public static void showFeedback(ImportFeedback feed)
  {
    OperationSummaryDialog dialog = new OperationSummaryDialog(Activator.getActiveWorkbenchShell(), feed.nok, feed.problems, true);
    dialog.open();
  }
  
  /**
   * The action is disabled whenever DictionManager reports trial mode.
   */
  public boolean isEnabled()
  {
    boolean enabled = !DictionManager.isTrial();
    return enabled;
  }
  
  public void run()
  {
    run(this);
  }
  
  public void selectionChanged(IAction action, ISelection selection) {}
  
  public void init(IWorkbenchWindow window) {}
  
  public void dispose() {}
  
  /**
   * Sets the shell title to "Progress" after super.open, because the shell exists only once the
   * dialog is open.
   */
  class MyProgressMonitorDialog
    extends ProgressMonitorDialog
  {
    public MyProgressMonitorDialog(Shell parent)
    {
      super(parent);
    }
    
    public int open()
    {
      int i = super.open();
      getShell().setText("Progress");
      return i;
    }
  }
}
