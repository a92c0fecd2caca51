/*
 * Static helpers for an Eclipse UI plugin that map between workspace resources and plain files,
 * walk folders to collect files, find reports held in a project's output folder, copy resources
 * bundled in the plugin onto disk, and drive workbench parts such as editors, views and the status
 * line. The class has no fields, so each call reads the workspace, file system or workbench
 * afresh. Most methods print and swallow failures, then return what they gathered so far, an empty
 * value or a bare handle, so callers must check results rather than wait for exceptions. Methods
 * that open an error dialog or touch the active workbench window need the UI thread.
 */
package com.teltara.ui.util;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.OutputFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * The rawtypes suppression covers the unparameterized Iterator used when walking a structured
 * selection in getInputFiles.
 */
@SuppressWarnings("rawtypes")
public class ProjectUtil {
    /**
     * Recursively gathers all files under a directory.
     * 
     * @param dir
     *            not null, must be a directory.
     * @param allFiles
     *            Found files are added to this list.
     */
    public static void getFilesFromDirectory(File dir, List<File> allFiles) {
        System.out.println("directory: " + dir.getAbsolutePath());
        // Depth-first: a subdirectory's files are added before the remaining entries of its
        // parent, and sibling order is whatever listFiles returns. Each visited directory and each
        // found file is also printed to standard output.
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {

                getFilesFromDirectory(f, allFiles);
            } else {
                allFiles.add(f);
                System.out.println("\tfile: " + f.getAbsolutePath());
            }
        }
    }

    /**
     * 
     * @param iProject
     * @param inputFile
     * @return a list of reports where an input file was used
     */
    public static List<IReport> getReportsForInputFile(IProject iProject, IInputFile inputFile) {
        List<IReport> reports = new ArrayList<IReport>();

        // Only files directly inside the project's output folder are read. Each one is wrapped in
        // an OutputFile whose reports are scanned, and a report is kept when one of its input
        // files has the same ID as the given input file.
        DictionProject project = DictionManager.getDictionProject(iProject);

        IFolder outputFolder = project.getOutputFolder();

        IFile file = null;
        IOutputFile outputFile = null;
        try {
            IResource[] children = outputFolder.members();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof IFile) {
                    file = (IFile) children[i];
                    outputFile = new OutputFile(outputFolder, iFileToFile(file));
                    Collection<IReport> iReports = outputFile.getReports();
                    for (IReport report : iReports) {
                        Collection<IInputFile> iFiles = report.getFiles();
                        for (IInputFile input : iFiles) {
                            if (input.getID() == inputFile.getID()) {
                                reports.add(report);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the scan, and the reports matched up to that point are still
            // returned.
            e.printStackTrace();
        }

        return reports;

    }

    public static List<IReport> getReportsForProject(IProject iProject) {
        List<IReport> reports = new ArrayList<IReport>();

        // Collects every report from every file directly inside the output folder, in member order
        // and without filtering. Subfolders are not searched, and a failure returns the partial
        // list.
        DictionProject project = DictionManager.getDictionProject(iProject);

        IFolder outputFolder = project.getOutputFolder();

        IFile file = null;
        IOutputFile outputFile = null;
        try {
            IResource[] children = outputFolder.members();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof IFile) {
                    file = (IFile) children[i];
                    outputFile = new OutputFile(outputFolder, iFileToFile(file));
                    Collection<IReport> iReports = outputFile.getReports();
                    reports.addAll(iReports);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return reports;
    }

    public static IReport findReport(String reportName, Collection<IReport> reports) {

        // Returns the first report whose name matches ignoring case, so "Summary" matches
        // "SUMMARY". Returns null when none matches.
        for (IReport report : reports) {
            if (report.getName().equalsIgnoreCase(reportName)) {
                return report;
            }
        }
        return null;
    }

    public static IInputFile findInputFile(IReport iReport, String inputFileName) {

        // The first input file of the report whose name matches ignoring case, or null when none
        // does.
        for (IInputFile iFile : iReport.getFiles()) {
            if (iFile.getName().equalsIgnoreCase(inputFileName)) {
                return iFile;
            }
        }
        return null;
    }

    public static String convertBooleanToYesNo(boolean b) {
        return b ? "Yes" : "No";

    }

    public static String getFolderProperty(IFolder folder) {
        // The folder getter and setter build this same key with an empty qualifier, so they read
        // and write one persistent property; the project pair uses its own key.
        QualifiedName key = new QualifiedName("", "diction.folder");
        String value = "";
        try {
            value = folder.getPersistentProperty(key);
            // An unset property comes back as null and becomes an empty string. A CoreException
            // also gives an empty string, so callers can't tell an unset property from a failed
            // read.
            if (value == null) {
                value = "";
            }
        } catch (CoreException cex) {
        }
        return value;
    }

    public static void setFolderProperty(IFolder folder, String property) {
        QualifiedName key = new QualifiedName("", "diction.folder");
        try {
            // A failed write is dropped silently; passing null removes the property.
            folder.setPersistentProperty(key, property);
        } catch (CoreException cex) {
        }
    }

    public static String getProjectProperty(IProject project) {
        QualifiedName key = new QualifiedName("", "diction.project");
        String value = "";
        try {
            // The same empty-string rule as getFolderProperty applies, keyed on the project
            // instead.
            value = project.getPersistentProperty(key);
            if (value == null) {
                value = "";
            }
        } catch (CoreException cex) {
        }
        return value;
    }

    public static void setProjectProperty(IProject project, String property) {
        QualifiedName key = new QualifiedName("", "diction.project");
        try {
            project.setPersistentProperty(key, property);
        } catch (CoreException cex) {
        }
    }

    public static void setStatusLineMessage(String message) {
        // Off the UI thread the workbench reports no active window, so the call does nothing
        // there. It also does nothing when there is no active page or part.
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }

        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }
        IWorkbenchPart part = page.getActivePart();

        if (part == null) {
            return;
        }

        IActionBars bars = null;
        // Only views and editors reach action bars through their site. Any other kind of part ends
        // the call without showing the message.
        if (part instanceof IViewPart) {
            IViewPart viewPart = (IViewPart) part;
            bars = viewPart.getViewSite().getActionBars();
        } else if (part instanceof IEditorPart) {
            IEditorPart editorPart = (IEditorPart) part;
            bars = editorPart.getEditorSite().getActionBars();
        } else {
            return;
        }

        // The text is set as an error message, which the status line shows in place of a normal
        // message; passing null clears it.
        bars.getStatusLineManager().setErrorMessage(message);
    }

    /**
     * Gets the cause of a wrapped exception.
     * 
     * @param ex
     * @return
     */
    public static Throwable getCause(Throwable ex) {
        Throwable cause = ex;
        // Walks the cause chain to its end. For a wrapper around a wrapper around an IOException,
        // two steps land on the IOException, and an exception with no cause is returned itself.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        return cause;
    }

    public static IPath getWorkspacePath() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        // The local file-system location of the workspace root.
        return root.getLocation();
    }

    public static int getWorkspaceProjectsCount() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        // Counts every project in the workspace, open or closed.
        return root.getProjects().length;
    }

    public static void getAllWorkspaceFilesWithExtension(String extension, List<IFile> fileList) {
        List<IFile> allFilesList = new ArrayList<IFile>();
        getAllWorkspaceFiles(allFilesList);
        for (IFile f : allFilesList) {
            // The extension is given without its dot and matched exactly and case-sensitively, so
            // "xml" matches a.xml but not a.XML. The three-argument getFilesFromFolder ignores
            // case instead.
            if (f.getFileExtension() != null && f.getFileExtension().equals(extension)) {
                fileList.add(f);
            }
        }
    }

    /**
     * Gets a list of all projects in the workspace.
     * 
     * @return
     */
    public static List<IProject> getAllProjects() {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        IProject[] projects = root.getProjects();
        // Arrays.asList gives a fixed-size list backed by the array: set works, but add or remove
        // throw UnsupportedOperationException. Closed projects are included.
        return Arrays.asList(projects);
    }

    /**
     * Collects the files of all open projects and folders in the workspace.
     * 
     * @param fileList
     */
    public static void getAllWorkspaceFiles(List<IFile> fileList) {
        Object resource = null;
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IWorkspaceRoot root = workspace.getRoot();
            IResource[] resources = root.members();
            for (int i = 0; i < resources.length; i++) {
                resource = resources[i];
                if (resource instanceof IProject) {
                    IProject proj = (IProject) resource;
                    // Projects are entered only when they exist and are open, since a closed
                    // project's members can't be read. Other containers found at the root are
                    // walked directly.
                    if (proj.exists() && proj.isOpen()) {
                        getFilesFromFolder(fileList, proj);
                    }
                } else if (resource instanceof IContainer) {
                    IContainer container = (IContainer) resource;
                    getFilesFromFolder(fileList, container);
                } else if (resource instanceof IFile) {
                    IFile file = (IFile) resource;
                    // A file found at the root is kept if it has an extension, or if its name does
                    // not start with a dot.
                    if (file.getFileExtension() != null || !file.getName().startsWith(".")) {
                        fileList.add(file);
                    }
                }
            }
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects all files of a project, recursing into its folders.
     * 
     * @param project
     * @param fileList
     */
    public static void getAllFilesInProject(IProject project, List<IFile> fileList) {
        Object resource = null;
        try {
            IContainer container = project;
            // The project itself is not checked for being open. If members fails, the
            // CoreException is printed and the list keeps only what was added before the failure.
            IResource[] resources = container.members();
            for (int i = 0; i < resources.length; i++) {
                resource = resources[i];
                if (resource instanceof IProject) {
                    IProject proj = (IProject) resource;
                    getFilesFromFolder(fileList, proj);
                } else if (resource instanceof IContainer) {
                    IContainer childContainer = (IContainer) resource;
                    // Each folder is walked fully by getFilesFromFolder, which adds its files
                    // depth-first.
                    getFilesFromFolder(fileList, childContainer);
                } else if (resource instanceof IFile) {
                    IFile file = (IFile) resource;
                    fileList.add(file);
                }
            }

        } catch (CoreException e) {
            e.printStackTrace();
        }

    }

    /**
     * @param container
     * @return
     * @throws Exception
     */
    public static IResource[] getMembers(IContainer container) throws Exception {
        try {
            // The CoreException is rethrown unchanged; the wider throws clause only widens what
            // callers must handle.
            return container.members();
        } catch (CoreException cex) {
            throw cex;
        }
    }

    /**
     * @param container
     * @return the folders directly contained in the container
     * @throws Exception
     */
    public static IFolder[] getSubMembers(IContainer container) throws Exception {
        IResource[] members = getMembers(container);
        List<IFolder> toReturn = new ArrayList<IFolder>();
        // Only direct child folders are returned; files and deeper folders are skipped, and an
        // empty container gives an empty array.
        for (IResource res : members) {
            if (res instanceof IFolder) {
                toReturn.add((IFolder) res);
            }
        }

        return toReturn.toArray(new IFolder[0]);
    }

    /**
     * Identify if a folder is contained within a parent folder.
     * 
     * @param parentFolder
     *            never null.
     * @param folder
     *            never null.
     * @return boolean indicating that the source folder is contained within the
     *         parent folder.
     */
    public static boolean isDescendantFolder(IFolder parentFolder, IFolder folder) {
        // A folder counts as its own descendant, so isDescendantFolder(f, f) is true.
        if (folder.equals(parentFolder)) {
            return true;
        }
        try {
            // Searches the whole subtree under parentFolder depth-first and stops at the first
            // match. A CoreException at one level is printed and that branch counts as no match,
            // while the caller's level goes on with its remaining children.
            IResource[] resources = parentFolder.members();
            IFolder childFolder = null;
            for (int i = 0; i < resources.length; i++) {
                if (resources[i] instanceof IFolder) {
                    childFolder = (IFolder) resources[i];
                    if (childFolder.equals(folder)) {
                        return true;
                    } else if (isDescendantFolder(childFolder, folder)) {
                        return true;
                    }
                }
            }
        } catch (CoreException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Unzips the passed in source file and outputs the contents to the
     * targetFolder.
     * 
     * @param zipFile
     *            file to unzip.
     * @param targetFolder
     *            target folder for contents.
     */
    public static void unzip(String zipFile, String targetFolder) throws Exception {
        // The first failure is held here so the zip can be closed in the outer finally before the
        // failure is rethrown.
        Exception exception = null;
        ZipFile zip = new ZipFile(zipFile);
        byte[] buf = new byte[8192];
        try {
            Enumeration<? extends ZipEntry> enm = zip.entries();
            // The trailing separator makes the prefix test exact. With a target of /out the prefix
            // is "/out/", so an entry that resolves to /out2/x does not start with it and is
            // skipped.
            String targetPath = new File(targetFolder).getCanonicalPath() + File.separator;
            while (enm.hasMoreElements()) {
                ZipEntry entry = enm.nextElement();
                File file = new File(targetFolder, entry.getName());
                // skip entries that would end up outside the target folder
                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!file.exists()) {
                        // mkdir creates only the last level of the entry's path; missing parents
                        // are made later, when a file inside them is written.
                        file.mkdir();
                    }
                    continue;
                }
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    // Parents are created here because a zip archive need not list directory
                    // entries before the files inside them.
                    dir.mkdirs();
                }
                InputStream zin = zip.getInputStream(entry);
                OutputStream fout = new FileOutputStream(file);
                try {
                    int n;
                    while ((n = zin.read(buf)) != -1) {
                        fout.write(buf, 0, n);
                    }
                    fout.flush();
                } catch (Exception e) {
                    // A copy error stops extraction at this entry, and files already written stay
                    // on disk. The finally block below still closes both streams first.
                    exception = e;
                    break;
                } finally {
                    zin.close();
                    fout.close();
                }
            }
        } catch (Exception e) {
            // Failures outside the copy loop, such as resolving a canonical path or opening the
            // output file, are recorded here.
            exception = e;
        } finally {
            zip.close();
            if (exception != null) {
                // Thrown only after the zip is closed; nothing is thrown when every entry
                // succeeded.
                throw exception;
            }
        }
    }

    /**
     * Copies the bundled style files and resources into the given directories.
     * 
     * @param reportStyles
     * @param combinedReportStyles
     * @param exportStyles
     * @throws IOException
     */
    public static void initialize(File reportStyles, File combinedReportStyles, File exportStyles, File helperfiles, File resources)
            throws IOException {

        // Each style subfolder is copied whole into its own target directory. From the top-level
        // resources folder, only the three named files are copied.
        copyAll(reportStyles, "/resources/StyleFiles/Individual");
        copyAll(combinedReportStyles, "/resources/StyleFiles/Combined");
        copyAll(exportStyles, "/resources/StyleFiles/ExportFormats");
        copyAll(helperfiles, "/resources/StyleFiles/HelperFiles");
        copy(resources, "/resources/", new String[] { "norms.xml", "report.xsd", "Sample.dpf" });
    }

    /**
     * @param targetdir
     * @param bundlePath
     * @throws IOException
     */
    public static void copyAll(File targetdir, String bundlePath) throws IOException {
        // Resources are read from the bundle with this symbolic name, whichever plugin makes the
        // call.
        Bundle b = Platform.getBundle("com.teltara.ui");
        if (b == null) {
            throw new IOException("Could not find resource bundle");
        }

        // getEntryPaths lists only the direct entries under the path, and null means the path is
        // absent from the bundle.
        Enumeration<?> paths = b.getEntryPaths(bundlePath);
        if (paths == null) {
            throw new IOException("EntryPaths for " + b.getBundleId() + "\\" + bundlePath + " is null");
        }
        for (Object o : new EnumerationIterator<>(paths)) {

            URL u = b.getEntry(o.toString());
            // The last path segment becomes the target name, so
            // "resources/StyleFiles/Individual/a.xsl" is written as targetdir/a.xsl.
            String p[] = o.toString().split("/");
            File target = new File(targetdir, p[p.length - 1]);
            Toolkit.writefile(target, u.openStream());
        }
    }

    /**
     * @param targetdir
     * @param bundlePath
     * @param entries
     * @throws IOException
     */
    public static void copy(File targetdir, String bundlePath, String[] entries) throws IOException {
        Bundle bundle = Platform.getBundle("com.teltara.ui");
        if (bundle == null) {
            throw new IOException("Could not find resource bundle");
        }

        for (String entry : entries) {
            // bundlePath must end with a slash because the entry name is appended directly, as in
            // "/resources/" + "norms.xml". Copying stops at the first missing entry, and files
            // written before it stay.
            URL u = bundle.getEntry(bundlePath + entry);
            if (u == null) {
                throw new IOException("EntryPath for " + bundle.getBundleId() + "\\" + bundlePath + entry + " is null");
            }
            File target = new File(targetdir, entry);
            Toolkit.writefile(target, u.openStream());
        }
    }

    /**
     * Return a string path for a file in a directory under the plugin
     * directory.
     * 
     * @param dirName
     * @return
     */
    public static String getPathFromPluginDir(String dirName) {
        StringBuilder path = new StringBuilder();
        Bundle bundle;
        try {
            bundle = Activator.getDefault().getBundle();
            // FileLocator.resolve turns the bundle's root entry into a URL with a protocol Java
            // can load, and its path serves as the plugin directory. If resolve throws, nothing
            // has been appended yet, so an empty string is returned.
            String pluginPath = FileLocator.resolve(bundle.getEntry("/")).getPath();
            path.append(pluginPath);
            path.append("/");
            path.append(dirName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return path.toString();
    }

    /**
     * Returns an array of files from a given directory within the plugin
     * directory.
     * 
     * @param dirName
     * @return
     */
    public static File[] getFilesFromPluginDir(String dirName) {
        List<File> fileList = new ArrayList<File>();
        Bundle bundle;
        try {
            bundle = Activator.getDefault().getBundle();
            String pluginPath = FileLocator.resolve(bundle.getEntry("/")).getPath();
            StringBuffer sb = new StringBuffer();
            sb.append(pluginPath);
            sb.append("/");
            sb.append(dirName);
            // The same plugin-root path as in getPathFromPluginDir is built here and passed
            // through Path, so its separators match the local system before it becomes a File.
            IPath path = new Path(sb.toString());
            File dir = new File(path.toOSString());
            if (dir.exists() && dir.isDirectory()) {
                // Only direct entries are listed, subdirectories included as plain entries, and
                // names starting with a dot are left out. A missing directory or a failure gives
                // an empty array.
                for (File f : dir.listFiles()) {
                    if (!f.getName().startsWith(".")) {
                        fileList.add(f);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileList.toArray(new File[fileList.size()]);
    }

    /**
     * Get input files into the file list for the report.
     * 
     * @param files
     * @param ss
     */
    public static void getInputFiles(List<IFile> files, IStructuredSelection ss) {
        Object object = null;
        IFolder inputFolder;
        for (Iterator iterator = ss.iterator(); iterator.hasNext();) {
            object = iterator.next();
            // Only folders in the selection are used; selected files, projects and other objects
            // are ignored. Each folder appends its files after those of the folders before it.
            if (object instanceof IFolder) {
                inputFolder = (IFolder) object;
                ProjectUtil.getInputFiles(files, inputFolder);
            }
        }
    }

    /**
     * Get input files for a container into the file list.
     * 
     * @param container
     */
    public static void getInputFiles(List<IFile> fileList, IFolder container) {

        // Folders come deepest first with the given folder last, so for in/sub/x the files of
        // in/sub/x are added before those of in/sub, and those of in come last.
        List<String> folders = getSubFoldersFirst(container);

        IResource[] children = null;
        IFile iFile = null;
        IFolder iFolder = null;
        try {
            for (String path : folders) {

                // Each file-system path is mapped back to a workspace folder. Paths that don't
                // map, or whose folder doesn't exist in the workspace, are skipped.
                iFolder = fileToIFolder(new File(path));
                if (iFolder != null && iFolder.exists()) {
                    children = iFolder.members();
                    for (int i = 0; i < children.length; i++) {
                        if (children[i] instanceof IFile) {
                            iFile = (IFile) children[i];
                            // Only direct children with the dfxml extension, matched ignoring
                            // case, are taken from each folder, since its subfolders get their own
                            // turn in the list. One exception ends the whole walk.
                            if ("dfxml".equalsIgnoreCase(iFile.getFileExtension())) {
                                fileList.add(iFile);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Helper method to recurse through folders in post-order traversal order.
     * Returns a folder list with the very bottom folder being the first
     * element of the list and the top most folder the last element.
     * 
     * @param container
     * @return
     */
    public static List<String> getSubFoldersFirst(IContainer container) {

        // Walks the file system under the container's local location rather than workspace
        // members, so it sees every directory on disk. The container must have a local location.
        File tempFile = container.getLocation().toFile();

        List<String> folderList = new ArrayList<String>();

        if (tempFile.isDirectory()) {
            // For A holding B, which holds C, fetchCompleteList adds C and then B, and A is added
            // last, giving [A/B/C, A/B, A]. Sibling order follows listFiles.
            fetchCompleteList(folderList, tempFile.getAbsolutePath());
            folderList.add(tempFile.getAbsolutePath());
        }
        return folderList;
    }

    /**
     * Recurse recursively to load all subfolders into list
     * 
     * @param folderList
     * @param path
     */
    private static void fetchCompleteList(List<String> folderList, String path) {

        File file = new File(path);
        File[] listOfFile = file.listFiles();

        for (File tempFile : listOfFile) {
            if (tempFile.isDirectory()) {
                fetchCompleteList(folderList, tempFile.getAbsolutePath());
                // A child is added after all of its own subfolders, which is what gives the
                // deepest-first order.
                folderList.add(tempFile.getAbsolutePath());
            }
        }
    }

    /**
     * Collect all files from a folder
     * 
     * @param fileList
     * @param container
     */
    public static void getFilesFromFolder(List<IFile> fileList, IContainer container) {
        IFile file = null;
        try {
            // Each call catches its own exceptions. A container that can't be read is skipped, and
            // its siblings are still collected by the caller.
            IResource[] children = container.members();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof IFile) {
                    file = (IFile) children[i];
                    fileList.add(file);
                } else if (children[i] instanceof IContainer) {
                    IContainer child = (IContainer) children[i];
                    // Recursing into every child container makes the walk depth-first: a folder's
                    // files land before those of later siblings.
                    getFilesFromFolder(fileList, child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getFilesFromFolder(List<IFile> fileList, IContainer container, String extension) {
        IFile file = null;
        try {
            IResource[] children = container.members();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof IFile) {
                    file = (IFile) children[i];

                    // The extension is compared ignoring case, and files with no extension are
                    // left out, so a.DFXML matches "dfxml" but README never does.
                    if (file.getFileExtension() != null && file.getFileExtension().equalsIgnoreCase(extension)) {
                        fileList.add(file);
                    }
                } else if (children[i] instanceof IContainer) {
                    IContainer child = (IContainer) children[i];
                    // Recursion carries the same extension down, and a failure in one subfolder
                    // doesn't stop its siblings.
                    getFilesFromFolder(fileList, child, extension);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean containsFolderName(IFolder folder, String name) {
        IFolder subFolder = null;
        try {
            // Only direct subfolders are checked, with names compared ignoring case; a read
            // failure counts as not found.
            IResource[] children = folder.members();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof IFolder) {
                    subFolder = (IFolder) children[i];
                    if (subFolder.getName().equalsIgnoreCase(name)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;

    }

    public static boolean containsFileName(IFolder folder, String fileName) {
        IFile file = null;
        try {
            // Only direct child files are checked, with names compared ignoring case; subfolders
            // are not searched.
            IResource[] children = folder.members();
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof IFile) {
                    file = (IFile) children[i];
                    if (file.getName().equalsIgnoreCase(fileName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean containsFileName(List<IFile> files, String fileName) {

        for (IFile file : files) {
            // The full name, extension included, must match ignoring case.
            if (file.getName().equalsIgnoreCase(fileName)) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsNameIgnoreExtension(List<IFile> files, String fileName) {
        String name = null;
        for (IFile file : files) {
            // Compares the name without its last extension against fileName as given. For
            // report.dfxml the stripped name is "report", which matches "REPORT" but not
            // "report.dfxml".
            name = stripExtension(file);
            if (name.equalsIgnoreCase(fileName)) {
                return true;
            }
        }

        return false;
    }

    public static IProject getProject(String name) {
        // The workspace root hands out a handle for any name. Null is returned unless the project
        // exists and is open, since isAccessible is false for a closed project.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        if (project != null && project.isAccessible() && project.exists()) {
            return project;
        }
        return null;
    }

    public static IFolder getFolder(IProject project, String dirName) {
        // Returns null only when the project doesn't exist. A missing folder is created, so a
        // non-null result may be a new folder.
        if (project.exists()) {
            IFolder folder = project.getFolder(dirName);
            if (folder != null && folder.exists()) {
                return folder;
            }
            return createFolder(project, dirName);
        }
        return null;
    }

    public static IFolder createFolder(IProject project, String dirName) {
        IFolder folder = null;
        try {
            folder = project.getFolder(dirName);
            if (!folder.exists()) {
                // On a CoreException, a dialog is shown on the active window's shell, which needs
                // the UI thread, and the uncreated handle is still returned.
                folder.create(true, true, null);
            }
        } catch (CoreException e) {
            Shell lShell = Activator.getActiveWorkbenchWindow().getShell();
            MessageDialog.openError(lShell, "Error", "Error creating folder.");
            e.printStackTrace();
        }
        return folder;
    }

    public static IFolder createFolder(IContainer container, String name, String prop) {
        IFolder folder = null;
        try {
            NullProgressMonitor pm = new NullProgressMonitor();
            // Only a project or a folder can hold the new folder. For any other container the
            // result is null and no property is written.
            if (container instanceof IProject) {
                folder = ((IProject) container).getFolder(name);
                if (!folder.exists()) {
                    folder.create(true, true, pm);
                }
            } else if (container instanceof IFolder) {
                folder = ((IFolder) container).getFolder(name);
                if (!folder.exists()) {
                    folder.create(true, true, pm);
                }
            }
            if (folder != null) {
                // The property is written even when the folder already existed, replacing any
                // earlier value.
                setFolderProperty(folder, prop);
            }
        } catch (CoreException e) {
            Shell lShell = Activator.getActiveWorkbenchWindow().getShell();
            MessageDialog.openError(lShell, "Error", "Error creating folder.");
            e.printStackTrace();
        }
        return folder;
    }

    public static void getFolders(List<IFolder> folders, IContainer container) {
        IFolder folder = null;
        try {
            for (IResource resource : container.members()) {
                if (resource instanceof IFolder) {
                    folder = (IFolder) resource;
                    // Pre-order: each folder is added before its descendants, so a container
                    // holding A, which holds B, gives [A, A/B].
                    folders.add(folder);
                    getFolders(folders, folder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static IProject createProject(String name, String natureId) {
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        IProjectDescription description;
        String[] newNatures;
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        // Get a project handle
        try {
            project = root.getProject(name);
            if (!project.exists()) {
                // Only a project that didn't exist gets the nature, and it then has exactly that
                // one. It is opened before its description is read, because a closed project's
                // description can't be read. An existing project keeps its natures and is only
                // opened if closed.
                project.create(null);
                project.open(null);
                // Set the project's nature
                description = project.getDescription();
                newNatures = new String[1];
                newNatures[0] = natureId;
                description.setNatureIds(newNatures);
                project.setDescription(description, null);
            }
            if (!project.isOpen()) {
                project.open(null);
            }

        } catch (CoreException e) {
            // A CoreException is printed, and the handle is returned anyway, even if the project
            // was not created or opened.
            e.printStackTrace();
        }
        return project;
    }

    public static void copyFile(File in, IFile out) throws CoreException, IOException {
        if (out.exists()) {
            // An existing target is deleted with force, so the new contents fully replace it
            // rather than being merged or kept in history.
            out.delete(true, null);
        }
        FileInputStream fis = new FileInputStream(in);
        if (!out.exists()) {
            out.create(fis, true, null);
        }
        fis.close();

    }

    /**
     * This method deletes a list of resources (files/folders) from the
     * filesystem.
     * 
     * @param resources
     *            the list of resources that need to be deleted
     * @throws Exception
     *             if a resource cannot be deleted
     */
    public static void deleteResources(List<IResource> resources) throws Exception {
        for (IResource resource : resources) {
            try {
                // Stops at the first resource that can't be deleted. Resources earlier in the list
                // stay deleted, and later ones are left untouched. The new exception carries the
                // resource name and keeps the CoreException as its cause.
                resource.delete(true, null);
            } catch (org.eclipse.core.runtime.CoreException e) {
                String msg = "Unable to delete resource " + resource.getName();
                throw new Exception(msg, e);
            }
        }
    }

    public static File iFileToFile(IFile ifile) {
        // getLocation is null for a resource with no local location, so this needs a resource that
        // maps to a local file.
        String filestr = ifile.getLocation().toOSString();
        return new File(filestr);
    }

    public static File iFolderToFile(IFolder ifolder) {
        String filestr = ifolder.getLocation().toOSString();
        return new File(filestr);
    }

    public static IFolder fileToIFolder(File file) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // getContainerForLocation gives null when the path lies outside the workspace.
        IPath location = Path.fromOSString(file.getAbsolutePath());
        return (IFolder) workspace.getRoot().getContainerForLocation(location);
    }

    public static IFile fileToIFile(File file) {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IPath location = Path.fromOSString(file.getAbsolutePath());
        // Null when the path does not lie inside the workspace.
        return workspace.getRoot().getFileForLocation(location);
    }

    public static void savePropertiesFile(IFile file) {
        try {
            Properties properties = new Properties();
            // Loading and storing again rewrites the file in Properties format. Comments are
            // dropped, a date comment is written at the top, escaping is normalized and keys may
            // change order. FORCE writes even when the resource is out of sync with the file
            // system.
            properties.load(file.getContents());
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            properties.store(output, null);
            file.setContents(new ByteArrayInputStream(output.toByteArray()), IResource.FORCE, null);
        } catch (Exception e) {
            Shell lShell = Activator.getActiveWorkbenchWindow().getShell();
            MessageDialog.openError(lShell, "Error", "Error on properties file operation.");
            e.printStackTrace();
        }
    }

    public static Properties getPropertiesFile(File file) {
        Properties properties = new Properties();
        try {
            FileInputStream fis = new FileInputStream(file);
            // A missing or unreadable file yields an empty set, or the entries read before the
            // failure.
            properties.load(fis);
            fis.close();
        } catch (IOException e) {
            // use empty properties list
        }
        return properties;
    }

    public static Properties getPropertiesFromPlugin(String fileName, String pluginId) {
        Properties properties = new Properties();
        try {
            IPath path = new Path(fileName);
            Bundle bundle = Platform.getBundle(pluginId);
            // The file name is taken relative to the bundle root, and false turns off path
            // variable substitution. Only IOException is absorbed, so pluginId must name an
            // installed bundle.
            InputStream propStream = FileLocator.openStream(bundle, path, false);
            properties.load(propStream);
            propStream.close();
        } catch (IOException e) {
            // use empty properties list
        }
        return properties;
    }

    public static String getFileNameWithoutExtension(File file) {
        String fileNameWithExtension = file.getName();
        // Cuts at the last dot, so "a.b.txt" gives "a.b". A name with no dot gives an index of -1,
        // and substring then throws StringIndexOutOfBoundsException.
        int dot = fileNameWithExtension.lastIndexOf(".");
        return fileNameWithExtension.substring(0, dot);
    }

    public static String stripExtension(String fileName) {
        // The same last-dot rule as getFileNameWithoutExtension(File), including the exception
        // when there is no dot.
        int dot = fileName.lastIndexOf(".");
        return fileName.substring(0, dot);
    }

    public static String stripExtension(IFile file) {
        String fileName = file.getName();
        // Unlike the String overload, a name without a dot is returned whole.
        if (fileName.contains(".")) {
            fileName = fileName.substring(0, fileName.lastIndexOf('.'));
        }
        return fileName;
    }

    public static String getFileNameWithoutExtension(IFile file) {
        // Uses the full workspace path in OS form, so the result keeps the project and folders:
        // /Proj/in/a.dfxml gives /Proj/in/a, with backslashes on Windows. There must be a dot
        // somewhere in the path.
        String fileNameWithExtension = file.getFullPath().toOSString();
        int dot = fileNameWithExtension.lastIndexOf(".");
        return fileNameWithExtension.substring(0, dot);
    }

    public static IFile copyFileToFolder(File sourceFile, IFolder targetFolder, String targetFileName) {
        IFile targetFile = null;

        try {
            FileInputStream fis = new FileInputStream(sourceFile);

            targetFile = targetFolder.getFile(targetFileName);
            // An existing target is overwritten with force and without local history; otherwise it
            // is created. On failure the handle is still returned, but the file may be missing or
            // unchanged.
            if (targetFile.exists()) {
                targetFile.setContents(fis, true, false, null);
            } else {
                targetFile.create(fis, true, null);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return targetFile;
    }

    public static File copyFile(File sourceFile, File targetFile) {
        try {
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
            // copy closes both streams. Any failure opens a dialog, which needs the UI thread, and
            // the target File is returned anyway.
            copy(new FileInputStream(sourceFile), new FileOutputStream(targetFile));
        } catch (Exception e) {
            Shell lShell = Activator.getActiveWorkbenchWindow().getShell();
            MessageDialog.openError(lShell, "Error", "Error on copy operation.");
            e.printStackTrace();
        }
        return targetFile;
    }

    public static void copyXmlFile(File sourceFile, File targetFile) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(sourceFile), "UTF-8"));
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(targetFile), "UTF-8"));

        String line = null;
        // Lines are decoded and re-encoded as UTF-8, each ending in the platform line separator.
        // LF or CRLF endings therefore become platform ones, and a last line without a newline
        // gains one.
        while ((line = reader.readLine()) != null) {
            writer.write(line);
            writer.newLine();
        }
        reader.close();
        writer.close();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {

        // Transfer bytes from in to out
        byte[] buffer = new byte[1024];
        try {
            // Copies in 1 KB chunks. Both streams are closed in the finally block, even on
            // failure, so callers must not use them afterwards.
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    public static String getFileContents(File file) {
        StringBuffer sb = new StringBuffer();
        try {
            FileInputStream fis = new FileInputStream(file);
            // Decoded with the platform default charset. Each line is given "\n", so CRLF endings
            // become LF and the result always ends with a newline when the file has content. On
            // IOException, the text read so far is returned.
            InputStreamReader streamReader = new InputStreamReader(fis);
            BufferedReader bufferReader = new BufferedReader(streamReader);
            String line;
            while ((line = bufferReader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            bufferReader.close();
            streamReader.close();
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    public static boolean isDevEnvironment() {

        try {
            String installRoot = Platform.getInstallLocation().getURL().getPath();
            IPath installPath = new Path(installRoot);
            // Path ignores a trailing slash, so /home/u/eclipse/ has the last segment "eclipse".
            // Any other last segment, or any exception such as a missing install location, gives
            // false.
            if (!installPath.lastSegment().equals("eclipse")) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void customizeTabFolder(CTabFolder tabFolder) {
        ColorRegistry reg = JFaceResources.getColorRegistry();
        Color c1 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_START");
        Color c2 = reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_BG_END");
        // Display.getCurrent is null off the UI thread, so this must run on the UI thread.
        tabFolder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // The selected tab gets a gradient from c1 at 0% to c2 at 100%, drawn vertically.
        tabFolder.setSelectionBackground(new Color[] { c1, c2 }, new int[] { 100 }, true);
        tabFolder.setSelectionForeground(reg.get("org.eclipse.ui.workbench.ACTIVE_TAB_TEXT_COLOR"));
        tabFolder.setSimple(true);
    }

    public static List<IViewPart> getOpenedViews() {
        List<IViewPart> viewParts = new ArrayList<IViewPart>();
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IViewReference[] viewReferences = page.getViewReferences();
        for (IViewReference viewRef : viewReferences) {
            // getView(false) does not restore views that have not been created yet, so those are
            // left out rather than instantiated.
            IViewPart viewPart = viewRef.getView(false);
            if (viewPart != null) {
                viewParts.add(viewPart);
            }
        }
        return viewParts;
    }

    public static void closeEditor(IFile file) {

        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IEditorPart editor = null;
        IEditorReference[] editorRefs = page.getEditorReferences();
        for (IEditorReference editorRef : editorRefs) {
            editor = editorRef.getEditor(false);
            // Editors are matched by the IFile their input adapts to. Every match is closed
            // without saving, so its unsaved changes are lost, and editors not yet restored are
            // skipped.
            if (editor != null && file.equals(editor.getEditorInput().getAdapter(IFile.class))) {
                page.closeEditor(editor, false);
            }
        }

    }

    public static List<IEditorPart> getOpenEditorsForType(Class<?> c) {
        List<IEditorPart> openEditors = new ArrayList<IEditorPart>();
        if (c != null) {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            IEditorPart editor = null;
            IEditorReference[] editorRefs = page.getEditorReferences();
            for (IEditorReference editorRef : editorRefs) {
                editor = editorRef.getEditor(false);
                // Uses exact class equality, so subclasses of c don't match. A null c yields an
                // empty list.
                if (editor != null && c.equals(editor.getClass())) {
                    openEditors.add(editor);
                }
            }
            return openEditors;
        }
        return openEditors;
    }

    public static IViewPart getView(String viewId) {
        IViewPart part = null;
        try {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            // findView returns null when the view is not open on the active page. A missing window
            // or page also ends in null, since the exception is caught.
            part = page.findView(viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return part;
    }
}
