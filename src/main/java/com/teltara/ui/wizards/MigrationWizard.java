/*
 * Runs a five-page wizard that migrates DICTION 6 data into the workspace: project archives chosen
 * on page2, global dictionary files chosen on page3 and an elephant xml file chosen on page4.
 * Progress and errors go to page5. getNextPage skips the pages of parts whose flags are off and
 * holds a page while its input is invalid. performFinish runs the enabled imports in a fixed
 * order. Each project archive is extracted into a newly created workspace project on a worker
 * thread, after which folder properties are set, settings.xml is escaped and the project is
 * registered. Afterwards the Finish and Previous buttons are disabled and the dialog stays open to
 * show the results.
 */
package com.teltara.ui.wizards;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.UserDictionary;
import com.teltara.ui.util.DictionariesXmlUtil;
import com.teltara.ui.util.DictionaryScanner;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class MigrationWizard extends Wizard implements INewWizard
{
	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	/**
	 * The pages are kept as fields so that navigation and finishing can compare them by identity
	 * and read their selections.
	 */
	private MigrationWizardPage1 page1;
    private MigrationWizardPage2 page2;
    private MigrationWizardPage3 page3;
    private MigrationWizardPage4 page4;
    private MigrationWizardPage5 page5;
    /**
     * Cleared at the end of performFinish, so canFinish returns false from then on and the imports
     * cannot run a second time.
     */
    private boolean isFinishButtonEnabled = true;
    /**
     * These three flags are read by getNextPage to skip pages and by performFinish to choose the
     * imports; the elephant import is off unless setMigrateElephant turns it on.
     */
    private boolean isMigrateProjects = true;
    private boolean isMigrateGlobalDicts = true;
    private boolean isMigrateElephant = false;
    
	public MigrationWizard()
	{
        // A progress monitor is needed because importFromDiction6Project runs its extraction
        // through getContainer().run.
        setNeedsProgressMonitor(true);
        setWindowTitle("DICTION Migration Wizard");
	}
	
	public void addPages()
	{
        // The addPage order is the order super.getNextPage follows, and the page-skipping in
        // getNextPage relies on it.
        page1 = new MigrationWizardPage1();
        addPage(page1);
        page2 = new MigrationWizardPage2();
        addPage(page2);
        page3 = new MigrationWizardPage3();
        addPage(page3);
        page4 = new MigrationWizardPage4();
        addPage(page4);
        page5 = new MigrationWizardPage5();
        addPage(page5);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	public boolean canFinish()
	{
		if(!isFinishButtonEnabled)
			return false;
			
		// Finish is offered only on the results page, because performFinish writes all of its
		// output there.
		if (getContainer().getCurrentPage() == page5)
            return true;

        return false;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish()
	{
		// Projects are imported first, then global dictionaries, then the elephant file; each part
		// runs only if its flag is set.
		if(isMigrateProjects)
		{
			appendResults("---Importing DICTION 6 projects---");
			
			ZipFile file;
			List<ZipFile> zipFiles = page2.getSelectedProjects();
			
			for(Iterator<ZipFile> it = zipFiles.iterator(); it.hasNext(); )
			{
				file = it.next();
				importProject(file);
			}
		}
		
		if(isMigrateGlobalDicts)
		{
			appendResults("\n---Importing DICTION 6 Global Dictionaries---");
			File file;
			List<File> globalDictFiles = page3.getSelectedDictionaries();
			
			for(Iterator<File> it = globalDictFiles.iterator(); it.hasNext(); )
			{
				file = it.next();
				
				importGlobalDictionary(file);
			}
		}
		
		if(isMigrateElephant)
		{
			appendResults("\n---Importing DICTION 6 elephant.xml file---");
			File sourceFile = page4.getSelectedElephantFile();
			
			importElephantXmlFile(sourceFile);
		}
		
		// Disabling both Finish and Previous after one run leaves the user on page5 with its
		// messages.
		this.isFinishButtonEnabled = false;
		page5.setEnablePrevious(false);

		getContainer().updateButtons();
		
		// Returning false keeps the dialog open so the results on page5 stay visible.
		return false;
	}
	
	private void importElephantXmlFile(File sourceFile)
	{
		String path = DictionManager.getInstance().getElephantFilePath();
		File targetFile = new File(path);
		
		appendResults("Importing elephant from " + sourceFile.getAbsolutePath());
		appendResults("Importing elephant to " + targetFile.getAbsolutePath());
		
		try
		{
			ProjectUtil.copyXmlFile(sourceFile, targetFile);
		}
		catch (IOException e)
		{
			// A copy failure is only logged, so nothing about it appears on page5.
			logger.error(e);
		}
	}
	
	private void importGlobalDictionary(File sourceFile)
	{
		// The duplicate check takes the name without ".ddxml", which it appends itself.
		String name = ProjectUtil.stripExtension(sourceFile.getName());
		// The cleaned name is used twice: without the suffix for the duplicate check and with
		// ".ddxml" as the target file name.
		String cleanedName = Toolkit.cleanDictionaryName(name) + ".ddxml";
		
		// A duplicate is reported and skipped before any scanning or copying takes place.
		if(DictionManager.getInstance().isDuplicateDictionaryName(Toolkit.cleanDictionaryName(name)))
		{
			appendError("A global dictionary with this name already exists - skipping " + cleanedName);
			return;
		}
		
		DictionaryScanner dictScanner = new DictionaryScanner(sourceFile);
		
		// scan must run before getInvalidWords; otherwise the list would not reflect the file.
		dictScanner.scan();
		
		List<String> invalidWords = dictScanner.getInvalidWords();
		
		//if there are any invalid entries, tell user why and return
		if(invalidWords.size() > 0)
		{
			appendError("Dictionary contains words with invalid characters - skipping " + sourceFile.getName());
			String label = "";
			StringBuilder entries = new StringBuilder("");
			
			// Words are joined with ", ", so invalid words "a#" and "b$" are shown as "a#, b$".
			for(String s : invalidWords)
			{
				if(entries.length() > 0)
					entries.append(", ");
				
				entries.append(s);
			}

			label = "\tRe-try migration after removing invalid words: " + entries.toString();

			appendError(label);

			return;
		}

		appendResults("Importing global dictionary " + cleanedName);
		
		// The dictionary is copied into the global dictionaries folder under the cleaned name.
		File targetFile = new File(DictionManager.getInstance().getGlobalDictionariesPath(), cleanedName);
		
		ProjectUtil.copyFile(sourceFile, targetFile);

		DictionariesXmlUtil dictUtil = new DictionariesXmlUtil(targetFile);
		
		// The dictionary is parsed from the copied target file, not from the source, and the
		// result is added to the in-memory global list.
		UserDictionary userDictionary = dictUtil.parseFile();

		DictionManager.getInstance().getGlobalDictionaries().add(userDictionary);

		try
		{
			IProject globalProject = DictionManager.getInstance().getGlobalDictProject().getIProject();
			// The file was written with java.io, so the global project is refreshed to make it
			// visible as a workspace resource.
			globalProject.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			
			//update explorer view
			Explorer explorer = (Explorer) Explorer.findCommonNavigator();
			explorer.expandTreeElement(globalProject);
		}
		catch (CoreException ce)
		{
			// A refresh or explorer failure is logged at debug level only; by this point the
			// dictionary has already been copied and registered.
			logger.debug(ce);
		}
	}
	

	private void importProject(final ZipFile zipFile)
	{
		File f = new File(zipFile.getName());
		String name = ProjectUtil.stripExtension(f.getName());
		String projectName = Toolkit.cleanProjectName(name);
		// getProject returns a handle even when no such project exists, so exists() is the check
		// for a name clash.
		final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		
		if(project.exists())
		{
			appendError("A project with this name already exists - skipping " + project.getName());
			return;
		}

		appendResults("Importing project " + project.getName());
		// The project is created before extraction, because the extraction writes into
		// project.getLocation().
		createTargetProject(project);
		boolean isImported = importFromDiction6Project(zipFile, project);
		
		try
		{
			// A failed extraction leaves a partial project, which is removed instead of registered.
			if (!isImported)
			{
				appendError("Could not extract the project archive - skipping " + project.getName());
				// The arguments force deletion and remove the project's contents from disk as
				// well.
				project.delete(true, true, null);
				return;
			}
			// Folder properties are set before settings.xml is cleaned and before the project is
			// registered with DictionManager.
			setFolderProperties(project);
			cleanProjectSettingsFile(project);
			DictionProject dictionProject = new DictionProject(project);
			DictionManager.addDictionProject(project, dictionProject);
		}
		catch (CoreException e)
		{
			// A CoreException here is only logged, so the extracted project may remain in the
			// workspace without being registered.
			logger.error(e);
		}
	}
	
	/**
	 * Extracts a DICTION 6 project archive into the given project.
	 */
	private boolean importFromDiction6Project(final ZipFile zipFile, final IProject project)
	{
		// Returns true only when the operation runs to completion without an InterruptedException
		// or InvocationTargetException from the container.
		logger.info("---Importing Diction 6 project " + zipFile.getName() + " ---");
		
		WorkspaceModifyOperation op = new WorkspaceModifyOperation()
		{
			protected void execute(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
				monitor.beginTask("Importing project...", zipFile.size());

				monitor.worked(1);
				// Cancellation is checked once here, before any entry is written.
				if (monitor.isCanceled())
					throw new OperationCanceledException();
				
				// Collected on the worker thread and shown on the UI thread once extraction completes.
				final StringBuffer sb = new StringBuffer();
				
				// copy the archive entries
				try
				{
					File file = null;
					File parentFile = null;
					IPath path = null;
					ZipEntry entry = null;
					
					for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements();)
					{
						entry = entries.nextElement();
						monitor.subTask(entry.getName());
						// Entry names are appended to the project location unchanged, so a name
						// containing ".." can resolve outside the project folder; the check below
						// catches that case.
						path = project.getLocation().append(entry.getName());

						file = path.toFile();
						// Entries that resolve outside the project folder are logged and skipped
						// but still counted as work, so progress keeps advancing.
						if (!isInsideFolder(project.getLocation().toFile(), file))
						{
							logger.error("Skipping archive entry outside the project folder: " + entry.getName());
							monitor.worked(1);
							continue;
						}
						sb.append("imported ");
						sb.append(file.isDirectory() ? "folder: " : "file: ");
						sb.append(file.getAbsolutePath());
						sb.append("\n");
						logger.info("Importing file: " + file.getAbsolutePath());
						try
						{
							if (entry.isDirectory())
							{
								file.mkdirs();
							}
							else
							{
								parentFile = file.getParentFile();
								// The parent directories are created here, because a file entry
								// can appear without any preceding directory entry for them.
								if (!parentFile.exists())
									parentFile.mkdirs();

								if (!file.exists())
									file.createNewFile();

								// copy closes both streams once the entry has been written.
								copy(zipFile.getInputStream(entry), new FileOutputStream(file));
								// set its time
								if (entry.getTime() > 0)
									file.setLastModified(entry.getTime());
							}
						}
						catch (IOException e)
						{
							// Any failure on one entry stops the whole extraction and fails the
							// operation, so the project is not taken as imported.
							throw e;
						}
						monitor.worked(1);
					}
				}
				catch (IOException ioe)
				{
					logger.debug(ioe);
					// Wrapping the exception makes container.run throw InvocationTargetException,
					// which the caller turns into false; in that case the collected messages are
					// never shown.
					throw new InvocationTargetException(ioe);
				}
				monitor.done();
				// execute runs on a worker thread (fork is true), so page5 is updated later on the
				// UI thread through asyncExec.
				Display.getDefault().asyncExec(new Runnable(){
					public void run()
					{
						appendResults(sb.toString());
					}
				});
				
			}
		};

		try
		{
			// The first argument forks the operation onto a worker thread and the second lets the
			// user cancel it.
			this.getContainer().run(true, true, op);
		}
		catch (InterruptedException e)
		{
			logger.error(e);
			return false;
		}
		catch (InvocationTargetException e)
		{
			logger.error(e);
			return false;
		}
		
		return true;
	}


	/**
	 * Tells whether the given file lies within the given folder.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		// Canonical paths resolve ".." and symbolic links before the comparison.
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		// A trailing separator on the prefix stops sibling folders from matching. For example,
		// with base "/ws/proj", "/ws/proj2/x" fails the check, "/ws/proj/a/x" passes, and
		// "/ws/proj/../other" becomes "/ws/other" and fails.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	/**
	 * Utility method to copy to output stream.
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[1024];

		try
		{
			int n = in.read(buffer);
			// Copying stops at the first read that returns zero or less, which includes the -1
			// returned at end of stream.
			while (n > 0)
			{
				out.write(buffer, 0, n);
				n = in.read(buffer);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}
	
	/**
	 * Clean up the settings.xml file by translating ampersands to &amp;amp;
	 */
	private void cleanProjectSettingsFile(IProject project)
	{
		// Only a settings.xml file at the project root is looked up.
		IResource resource = project.findMember("settings.xml");
		
		if(resource == null)
		{
			logger.error("migrated project has no settings.xml file - " + project.getLocation().toOSString());
			return;
		}
		
		FileInputStream fis = null;
		InputStreamReader streamReader = null;
		BufferedReader bufferReader = null;
		
		IPath location = resource.getRawLocation();
		File settingsFile = location.toFile();
		
		try
		{
			fis = new FileInputStream(settingsFile);
			// The file is read with the platform default charset and written back as UTF-8, with
			// each line ending normalized to "\n", including a trailing one.
			streamReader = new InputStreamReader(fis);
			bufferReader = new BufferedReader(streamReader);
			StringBuilder sb = new StringBuilder();
			String line; 

			while ((line = bufferReader.readLine()) != null)
			{
				// Every "&" is escaped, including one that is already part of an entity. For
				// example, "A & B" becomes "A &amp; B", but "&amp;" becomes "&amp;amp;", so this
				// must run only once per file.
				line = line.replace("&", "&amp;");
				sb.append(line);
				sb.append("\n");
			}

			// The readers are closed before the same file is reopened for writing.
			bufferReader.close();
			streamReader.close();
			fis.close();

			FileOutputStream os = new FileOutputStream(settingsFile);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
			
			writer.write(sb.toString());
			writer.close();
			os.close();
		}
		catch(Exception e)
		{
			logger.error(e);
		}
	}
	
	public void appendResults(String msg)
	{
		page5.appendMessage(msg);
	}
	
	public void appendError(String msg)
	{
		page5.appendError(msg);
	}
	
	
	/**
	 * Iterate through project contents looking for old directory names.
	 * When an old-named folder exists, create the folder with the new name
	 * and set the persistent property on the old folder's child folders.
	 * 
	 * @param project
	 * @throws CoreException
	 */
	private void setFolderProperties(IProject project) throws CoreException
	{
		// The extracted files were written with java.io, so the project is refreshed before its
		// folders are listed as IFolder resources.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		
		List<IFolder> folders = new ArrayList<IFolder>();

		ProjectUtil.getFolders(folders, project);
		
		List<IFolder> childFolders = null;
		
		for(IFolder folder : folders)
		{
			// Folder names are matched ignoring case. For each matched name, createFolder is
			// called with the capitalized name and a property key, and every folder collected
			// under the match receives the same key.
			if(folder.getName().equalsIgnoreCase("dictionaries"))
			{
				ProjectUtil.createFolder(project, "Dictionaries", "dictionary.folder");
				childFolders = new ArrayList<IFolder>();
				ProjectUtil.getFolders(childFolders, folder);
				for(IFolder child : childFolders)
				{
					ProjectUtil.setFolderProperty(child, "dictionary.folder");
				}
			}
			else if(folder.getName().equalsIgnoreCase("input"))
			{
				ProjectUtil.createFolder(project, "Input", "input.folder");
				childFolders = new ArrayList<IFolder>();
				ProjectUtil.getFolders(childFolders, folder);
				for(IFolder child : childFolders)
				{
					ProjectUtil.setFolderProperty(child, "input.folder");
				}
			}
			else if(folder.getName().equalsIgnoreCase("output"))
			{
				ProjectUtil.createFolder(project, "Output", "output.folder");
				childFolders = new ArrayList<IFolder>();
				ProjectUtil.getFolders(childFolders, folder);
				for(IFolder child : childFolders)
				{
					ProjectUtil.setFolderProperty(child, "output.folder");
				}
			}
		}
	}
	
	/**
	 * Creates the project with the custom project nature and
	 * then creates the project settings file.
	 */
	public void createTargetProject(IProject project)
	{
		IPath path = Platform.getLocation();
		
		try
		{
			createProject(project, path, new NullProgressMonitor());
		}
		catch(CoreException e)
		{
			logger.error(e);
		}
		
		// The settings file is created even when createProject failed and only logged the error.
		DictionManager.createSettingsFile(project);
	}
	
	/**
	 * Creates and opens the project resource if needed and sets the
	 * <samp>com.teltara.ui.dictionnature</samp> nature on a newly created project.
	 * 
	 * @param monitor A progress monitor, or <code>null</code> if progress
	 *    reporting is not desired.
	 * @throws CoreException if the project could not be created, opened or described.
	 */
	public void createProject(IProject project, IPath locationPath, IProgressMonitor monitor) throws CoreException
	{
		try
		{
			if (!project.exists())
			{
				// The project is opened before getDescription is called, because Eclipse requires
				// a project to be open to read its description.
				project.create(monitor);
				project.open(monitor);
				IProjectDescription description = project.getDescription();
				String[] newNatures = new String[1];
				newNatures[0] = "com.teltara.ui.dictionnature";
				// This replaces any existing natures with the single DICTION nature, and it only
				// happens for a newly created project.
				description.setNatureIds(newNatures);
				project.setDescription(description, monitor);
			}
			// An existing project that is closed is opened here without any change to its natures.
			if (!project.isOpen())
			{
				project.open(monitor);
			}
		}
		finally
		{
			if (monitor != null)
				monitor.done();
		}
	}

	public void setMigrateProjects(boolean isSelected)
	{
		this.isMigrateProjects = isSelected;
	}

	public void setMigrateGlobalDicts(boolean isSelected)
	{
		this.isMigrateGlobalDicts = isSelected;
	}

	public void setMigrateElephant(boolean isSelected)
	{
		this.isMigrateElephant = isSelected;
	}
	
	@Override
	public IWizardPage getNextPage(IWizardPage page)
	{
		// The skips chain in page order, so with projects and dictionaries off and the elephant
		// on, page2 becomes page3 and then page4.
		IWizardPage nextPage = super.getNextPage(page);
		
		if(nextPage == null)
			return null;
		
		// skip the pages of parts that are not migrated
		if(nextPage == page2  && !isMigrateProjects)
			nextPage = page3;
		if(nextPage == page3  && !isMigrateGlobalDicts)
			nextPage = page4;
		if(nextPage == page4  && !isMigrateElephant)
			nextPage = page5;

		// stay on the current page while its input is invalid
		if(page == page2 && !page2.isInputValid())
			return page2;
		else if(page == page3 && !page3.isInputValid())
			return page3;
		else if(page == page4 && !page4.isInputValid())
			return page4;
		
		return nextPage;
	}


}
