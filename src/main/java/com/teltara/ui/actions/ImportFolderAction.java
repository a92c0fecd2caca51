/*
 * Imports a whole directory tree into a project folder, converting each file whose name ends with
 * one of a fixed set of extensions into a ".dfxml" file. run resolves the target folder from the
 * selection and asks for a source directory, starting at the last remembered path. It then creates
 * a matching workspace folder, renamed if that name is taken. A progress dialog's worker walks the
 * tree depth-first, creating a workspace folder for each subdirectory and converting each
 * directory's files after its subdirectories. Results build up in one ImportFeedback; failed
 * targets are deleted, the folder is refreshed and a summary is shown.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.conversion.ConversionManager;
import com.teltara.ui.dialogs.OperationSummaryDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.util.ImportFeedback;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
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
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ImportFolderAction
  extends Action
  implements IWorkbenchWindowActionDelegate
{
  private final Logger logger = Logger.getLogger(getClass().getName());
  
  /**
   * Compared against the lower-cased file name, so matching ignores case, and a name is taken on
   * its first matching suffix.
   */
  private final String[] extensions = { ".txt", ".dfxml", ".in", ".ine", ".doc", ".rtf", ".html", ".xml", ".pdf", ".docx", ".htm", ".odt" };
  private ISelectionProvider provider;
  
  public ImportFolderAction(ISelectionProvider selectionProvider)
  {
    setText("Import Folder");
    setToolTipText("Import Folder");
    setImageDescriptor(Activator.getImageDescriptor("icons/import_folder.gif"));
    this.provider = selectionProvider;
  }
  
  public void run(IAction action)
  {
    // Only the first selected element counts, and the provider's selection must be a
    // StructuredSelection.
    StructuredSelection ss = (StructuredSelection)this.provider.getSelection();
    IProject iProject = null;
    IContainer inputFolder = null;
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
    // Any other selection has no folder to import into.
    if (inputFolder == null) {
      return;
    }
    ImportFeedback feed = new ImportFeedback();
    
    // Loads the remembered source path into the static lastPath before the directory dialog uses
    // it.
    restoreWidgetValues();
    
    DirectoryDialog dialog = new DirectoryDialog(Activator.getActiveWorkbenchShell());
    dialog.setMessage("Please select a folder to import into the project");
    dialog.setText("Select Folder for Import");
    if (lastPath != null) {
      dialog.setFilterPath(lastPath);
    }
    // null means the dialog was cancelled; nothing is imported, and the remembered path is left
    // unchanged.
    String path = dialog.open();
    if (path == null) {
      return;
    }
    lastPath = path;
    saveWidgetValues();
    
    File sourceDir = new File(path);
    // The new folder takes the source directory's own name; for example, choosing "/data/letters"
    // targets "Input/letters" when a project was selected.
    File targetDir = new File(inputFolder.getLocation().toFile(), sourceDir.getName());
    if (targetDir.exists())
    {
      // If the rename dialog is cancelled, targetDir keeps the existing name and files go into the
      // existing folder.
      InputDialog inputDialog = new InputDialog(Activator.getActiveWorkbenchShell(), "Duplicate Folder Name", "A folder with this name already exists, please enter a new name", "", new FolderNameValidator(inputFolder.getLocation().toFile()));
      if (inputDialog.open() == Window.OK) {
        targetDir = new File(inputFolder.getLocation().toFile(), inputDialog.getValue());
      }
    }
    IFolder targetFolder = ProjectUtil.createFolder(inputFolder, targetDir.getName(), "input.folder");
    addFolder(sourceDir, targetFolder, feed);
    // Targets of failed conversions anywhere in the tree are deleted after the progress dialog
    // closes.
    for (File badFile : feed.errorFiles)
    {
      this.logger.debug("delete bad file: " + badFile.getAbsolutePath());
      badFile.delete();
    }
    try
    {
      // All new subfolders and files become visible.
      inputFolder.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
    }
    catch (CoreException e)
    {
      this.logger.debug(e);
    }
    showFeedback(feed);
  }
  
  /**
   * Uses the same progress-dialog pattern as the single-file import: a forked, cancellable worker
   * walks sourceDir, and errors are shown through asyncExec on the UI thread. Returns the feed
   * passed in.
   */
  private ImportFeedback addFolder(File sourceDir, IFolder targetFolder, ImportFeedback feed)
  {
    ProgressMonitorDialog dialog = new ProgressMonitorDialog(Activator.getActiveWorkbenchShell());
    try
    {
      dialog.run(true, true, new IRunnableWithProgress()
      {
        public void run(IProgressMonitor monitor)
        {
          // The total file count is not known in advance.
          monitor.beginTask("Importing Folder... ", IProgressMonitor.UNKNOWN);
          try
          {
            ImportFolderAction.this.processDirectory(sourceDir, targetFolder, monitor, feed);
          }
          catch (Exception e)
          {
            ImportFolderAction.this.logger.error(e);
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
   * Recurses depth-first. Files with an accepted extension are collected by name, and every other
   * non-file entry is treated as a directory and mirrored as a workspace subfolder. Only after all
   * subdirectories are done are this directory's collected files converted. Files with other
   * extensions are skipped without being counted, and for "a/x.txt" and "a/b/y.pdf" the file in b
   * is converted before x.txt.
   */
  private void processDirectory(File sourceDir, IFolder targetFolder, IProgressMonitor monitor, ImportFeedback feed)
  {
    Collection<String> fileNames = new ArrayList<>();
    // An unreadable directory lists as null and is left empty.
    File[] files = sourceDir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      // Cancel stops the walk: no further directory is created or imported.
      if (monitor.isCanceled()) {
        return;
      }
      if (file.isFile())
      {
        for (String ext : this.extensions) {
          if (file.getName().toLowerCase().endsWith(ext)) {
            fileNames.add(file.getName());
            break;
          }
        }
      }
      else
      {
        IFolder subFolder = ProjectUtil.createFolder(targetFolder, file.getName(), "input.folder");
        this.logger.debug("subFolder: " + subFolder.getLocation().toOSString());
        processDirectory(file, subFolder, monitor, feed);
      }
    }
    addFiles(sourceDir.getAbsolutePath(), fileNames, targetFolder, monitor, feed);
  }
  
  /**
   * Converts each named file under path, with beginConversion and endConversion around the batch;
   * the task has one unit per file plus one closing unit. With 2 files the sub-tasks read
   * "Importing 1 out of 2: name" and then "Importing 2 out of 2: name". A failing file is logged
   * and the rest continue.
   */
  private void addFiles(String path, Collection<String> fileNames, IContainer targetFolder, IProgressMonitor m, ImportFeedback feed)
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
        addFile(new File(root, filename), targetFolder, feed);
      }
      catch (Exception e)
      {
        this.logger.error(e);
      }
      m.worked(1);
      // Cancel ends this directory's loop, and processDirectory then stops the walk.
      if (m.isCanceled()) {
        break;
      }
    }
    // Runs even after a cancel, so every beginConversion here is paired with an endConversion.
    ConversionManager.getInstance().endConversion();
    m.worked(1);
    m.done();
  }
  
  /**
   * Appends ".dfxml" unless it is already present, so "report.pdf" becomes "report.pdf.dfxml" in
   * the workspace folder's location.
   */
  private void addFile(File source, IContainer targetFolder, ImportFeedback feed)
  {
    String fn = source.getName();
    if (!fn.endsWith(".dfxml")) {
      fn = fn + ".dfxml";
    }
    File target = new File(targetFolder.getLocation().toFile(), fn);
    addFile(source, target, targetFolder, feed);
  }
  
  /**
   * On a name clash the name is split at its first dot and a number from 2 upward is inserted:
   * "report.pdf.dfxml" becomes "report2.pdf.dfxml", then "report3.pdf.dfxml". Success counts in
   * nok. A failure records "path : message" and the target in the feed instead of throwing.
   */
  private void addFile(File source, File target, IContainer targetFolder, ImportFeedback feed)
  {
    this.logger.debug("addFile: " + source.getAbsolutePath());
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
      IProject iProject = targetFolder.getProject();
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
   * Shows the success count and the collected problem messages.
   */
  private static void showFeedback(ImportFeedback feed)
  {
    OperationSummaryDialog dialog = new OperationSummaryDialog(Activator.getActiveWorkbenchShell(), feed.nok, feed.problems, true);
    dialog.open();
  }
  
  /**
   * Disabled whenever DictionManager reports trial mode.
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
  
  class MyProgressMonitorDialog
    extends ProgressMonitorDialog
  {
    public MyProgressMonitorDialog(Shell parent)
    {
      super(parent);
    }
    
    /**
     * The shell exists only after super.open, so the title is set afterwards.
     */
    public int open()
    {
      int i = super.open();
      getShell().setText("Progress");
      return i;
    }
  }
  
  class ImportFileNameFilter
    implements FilenameFilter
  {
    ImportFileNameFilter() {}
    
    /**
     * Accepts a name when its lower-cased form ends with any entry of extensions, the same test
     * processDirectory applies inline.
     */
    public boolean accept(File dir, String name)
    {
      for (String ext : ImportFolderAction.this.extensions) {
        if (name.toLowerCase().endsWith(ext)) {
          return true;
        }
      }
      return false;
    }
  }
  
  /**
   * Key under which the last chosen source directory is kept in the plugin's dialog settings.
   */
  public static final String LAST_PATH = "ImportFolderAction.LAST_PATH";
  /**
   * Static, so every instance of the action shares the remembered path.
   */
  public static String lastPath;
  
  private void saveWidgetValues()
  {
    IDialogSettings settings = Activator.getDefault().getDialogSettings();
    // Writes only a non-null path, so this method never clears a stored value.
    if ((settings != null) && (lastPath != null)) {
      settings.put(LAST_PATH, lastPath);
    }
  }
  
  private void restoreWidgetValues()
  {
    IDialogSettings settings = Activator.getDefault().getDialogSettings();
    if (settings != null) {
      // Overwrites lastPath with the stored value. JFace returns null for a missing key, and the
      // directory dialog then opens without a start path.
      lastPath = settings.get(LAST_PATH);
    }
  }
}
