package com.teltara.ui.wizards;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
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
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.IOverwriteQuery;
import org.eclipse.ui.internal.wizards.datatransfer.ZipLeveledStructureProvider;
import org.eclipse.ui.wizards.datatransfer.ImportOperation;

/**
 * Page to select information needed to import a Diction project into the current workspace.
 * 
 */
public class ImportProjectWizardPage1 extends WizardPage {
	
	private final Logger logger = Logger.getLogger(getClass().getName());

	private Text sourceProjectText = null;
	private Text projectNameText;

	private IProject project;

	private static final String[] FILTER_NAMES = { "Diction Projects (*.zip)" };

	private static final String[] FILTER_EXTS = { "*.zip;" };

	private boolean canFlipToNextPage = false;

	/**
	 * Create an instance of this class.
	 */
	public ImportProjectWizardPage1() {
		super("wizardPage");
		setTitle("Import DICTION 7 Project");
		setDescription("Use this wizard to import a DICTION 7 Project from an archive (.zip) file.");
		setImageDescriptor(Activator.getImageDescriptor("icons/import_wiz.gif"));
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 12;
		layout.horizontalSpacing = 12;
		composite.setLayout(layout);

		createInfoGroup(composite);

		setControl(composite);
	}

	/**
	 * Create the controls for the archive path and project name
	 * 
	 * @param parent
	 */
	private void createInfoGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Project Import Information");

		GridLayout layout = new GridLayout(3, false);
		layout.marginTop = 5;
		layout.marginBottom = 5;
		layout.verticalSpacing = 12;
		layout.horizontalSpacing = 12;
		group.setLayout(layout);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 600;
		data.heightHint = 300;
		group.setLayoutData(data);

		// Archive Path
		Label label = new Label(group, SWT.NONE);
		label.setText("Project Archive Path:");

		// Source FIle
		sourceProjectText = new Text(group, SWT.BORDER);
		// Disabled so the path can only be set through Browse, which keeps the text to a path the
		// file dialog returned.
		sourceProjectText.setEnabled(false);
		sourceProjectText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		Button browseButton = new Button(group, SWT.NONE);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Open a new file dialog
				FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
				fd.setText("Select a DICTION Project File to Import.");
				fd.setFilterNames(FILTER_NAMES);
				fd.setFilterExtensions(FILTER_EXTS);

				// open() returns null on cancel, so a cancelled dialog leaves both fields and the
				// page state untouched.
				String selected = fd.open();
				if (selected != null) {
					sourceProjectText.setText(selected);
					File file = new File(selected);
					String projectName = file.getName();
					projectName = ProjectUtil.stripExtension(projectName);
					// A name the user already typed is kept; the archive-derived name from
					// stripExtension is only a suggestion for an empty field.
					if (projectNameText.getText().trim().length() == 0) {
						projectNameText.setText(projectName);
					}
					// Setting the text above fires no listener on this field, so validation must
					// be rerun here to update the page state.
					isInputValid();
				}
			}
		});

		// Project Name
		label = new Label(group, SWT.NONE);
		label.setText("New Project Name:");
		projectNameText = new Text(group, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		projectNameText.setLayoutData(gd);
		projectNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				isInputValid();
			}
		});
	}

	/**
	 * Check for input errors and notify wizard. Answer true if page is complete.
	 * 
	 * @return boolean
	 */
	public boolean isInputValid() {

		// Reset first so every early return below leaves the page unable to advance.
		canFlipToNextPage = false;
		setErrorMessage(null);
		String sourcePath = sourceProjectText.getText().trim();
		if (sourcePath.length() == 0) {
			updateStatus("Please specify the project archive path.");
			return false;
		}

		// Make sure we have a project name
		String name = projectNameText.getText().trim();

		if (name.length() == 0) {
			updateStatus("Please specify the project name.");
			return false;
		}

		// Runs after the empty check, since isValidName accepts an empty string.
		if (!isValidName(name)) {
			updateStatus("The project name is invalid.");
			return false;
		}

		String projectName = projectNameText.getText().trim();
		if ((projectName != null)) {
			// A non-null result means the name is already taken, and the import would otherwise
			// land in that project.
			IProject proj = ProjectUtil.getProject(projectName);
			if (proj != null) {
				updateStatus("A project with this name already exists.");
				return false;
			}
		}
		
		canFlipToNextPage = true;
		// Every path, this one and the error paths above, refreshes the wizard buttons.
		updateStatus(null);
		return true;
	}

	/**
	 * Update the status
	 * 
	 * @param message
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		getContainer().updateButtons();
	}

	/**
	 * Answer whether we can flip to the next page
	 * 
	 * @return boolean
	 */
	public boolean canFlipToNextPage() {
		return canFlipToNextPage;
	}

	/**
	 * Validate a project name
	 * 
	 * @param name
	 * @return boolean
	 */
	public static boolean isValidName(String name) {
		// Checks each encoded byte, not each character. Any byte of 128 or more becomes a negative
		// int and fails the test, so only ASCII letters, digits, space and underscore pass.
		byte[] bytes = name.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			if ((!Character.isLetterOrDigit(bytes[i])) && (bytes[i] != ' ') && (bytes[i] != '_'))
				return false;
		}
		return true;
	}

	/**
	 * Answer the created target project
	 * 
	 * @return IProject
	 */
	public IProject getProject() {
		return project;
	}

	/**
	 * Answer the workspace handle for the entered project name
	 * 
	 * @return IProject
	 */
	public IProject getProjectHandle() {
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}

	/**
	 * Return the Source File Path
	 * 
	 * @return String
	 */
	public String getSourceFilePath() {
		return sourceProjectText.getText().trim();
	}

	/**
	 * Return the archive file, or null if it cannot be opened
	 * 
	 * @return ZipFile
	 */
	public ZipFile getZipFile() {
		// Opens a new ZipFile on every call; the caller owns it and must close it. Returns null
		// when the path can't be opened, with the error only logged.
		String path = sourceProjectText.getText().trim();
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(path);
		} catch (IOException e) {
			logger.error(e);
		}
		return zipFile;
	}

	/**
	 * Answer the project name
	 * 
	 * @return String
	 */
	public String getProjectName() {
		if (projectNameText.getText().trim().length() == 0)
			return "";
		return projectNameText.getText().trim();
	}

	/**
	 * Create the target project
	 */
	public void createTargetProject() {
		project = getProjectHandle();
		// Passed to createProject, which does not use it, so the project is created at the
		// workspace default location.
		IPath path = Platform.getLocation();

		try {
			// create the project
			createProject(project, path, new NullProgressMonitor());
		} catch (CoreException e) {
			// A creation failure is only logged and the settings file is still attempted;
			// importFiles catches the missing project afterwards.
			logger.error(e);
		}
		
		// Write the default settings.xml at the project's top level
		DictionManager.createSettingsFile(project);
		try {
			// The file was written outside the workspace; once the workspace knows it, the
			// archive's settings.xml replaces it instead of failing as out of sync.
			project.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			logger.error(e);
		}
	}

	/**
	 * Create the new project
	 * 
	 * @param project
	 * @param locationPath
	 * @param monitor
	 * @throws CoreException
	 */
	public void createProject(IProject project, IPath locationPath, IProgressMonitor monitor) throws CoreException {
		try {

			// The nature is set only on a project created here. An existing project keeps its
			// description and is only opened.
			if (!project.exists()) {
				project.create(monitor);
				project.open(monitor);

				IProjectDescription description = project.getDescription();
				String[] newNatures = new String[1];
				newNatures[0] = "com.teltara.ui.dictionnature";
				description.setNatureIds(newNatures);
				project.setDescription(description, monitor);
			}

			if (!project.isOpen())
				project.open(monitor);
		} finally {
			if (monitor != null) {
				// Runs even when create, open or setDescription throws, so the monitor is always
				// finished.
				monitor.done();
			}
		}
	}

	/**
	 * Import the supplied Diction project archive into a new target project.
	 * 
	 * @param zipFile
	 * @return boolean
	 */
	public boolean importFiles(ZipFile zipFile) {
		boolean isSuccess = false;

		createTargetProject();
		// Guards against a failed createTargetProject, whose CoreException was swallowed.
		if (!project.exists()) {
			setErrorMessage("The project does not exist!");
			return false;
		}

		// Folder properties are applied below even if the import failed, so the Dictionaries,
		// Input and Output folders still exist afterwards.
		isSuccess = importFromDiction7Project(zipFile);

		try{
			setFolderProperties(project);
		} catch (CoreException e) {
			logger.error(e);
		}

		return isSuccess;
	}

	/**
	 * Import from a Diction 7 archive file.
	 * 
	 * @param zipFile
	 * @return boolean
	 */
	private boolean importFromDiction7Project(ZipFile zipFile) {

		logger.info("Importing Diction 7 project: " + sourceProjectText.getText());

		IOverwriteQuery overwriteQuery = new IOverwriteQuery() {
			public String queryOverwrite(String file) {
				// Every existing file is overwritten without asking the user.
				return ALL;
			}
		};

		ZipLeveledStructureProvider provider = new ZipLeveledStructureProvider(zipFile);

		// import content into workspace
		List<Object> fileSystemObjects = new ArrayList<Object>();

		// Collect all archive entries
		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			fileSystemObjects.add(entries.nextElement());
		}

		// Every archive entry is imported, and the project name acts as the source root.
		ImportOperation importOperation = new ImportOperation(project.getFullPath(), new ZipEntry(project.getName()), provider, overwriteQuery, fileSystemObjects);
		// Entries are placed directly under the project path, with no extra folder for the source
		// root.
		importOperation.setCreateContainerStructure(false);

		try {
			importOperation.run(new NullProgressMonitor());
		} catch (InvocationTargetException e) {
			logger.error(e);
			return false;
		} catch (InterruptedException e) {
			logger.error(e);
			return false;
		}

		// Now notify the user via the message text of the wizard page
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				ImportProjectWizard wizard = (ImportProjectWizard) getWizard();
				wizard.appendResults("Import Operation Complete");
			}
		});

		return true;
	}

	/**
	 * Set the folder properties for the folders under the imported Diction project and create missing top level folders.
	 * 
	 * @param project
	 * @throws CoreException
	 */
	private void setFolderProperties(IProject project) throws CoreException {
		
		// Refresh first so that the files written by the import are visible to getFolders.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		
		List<IFolder> folders = new ArrayList<IFolder>();
		ProjectUtil.getFolders(folders, project);
		// Set up folder properties.
		
		List<IFolder> childFolders = null;
		// Names match case-insensitively; createFolder is passed the capitalized name and the
		// matching property. The list was gathered before these calls, so folders created here are
		// not visited.
		for (IFolder folder : folders) {
			if (folder.getName().equalsIgnoreCase("dictionaries")) {
				ProjectUtil.createFolder(project, "Dictionaries", "dictionary.folder");
				childFolders = new ArrayList<IFolder>();
				ProjectUtil.getFolders(childFolders, folder);
				for (IFolder child : childFolders) {
					ProjectUtil.setFolderProperty(child, "dictionary.folder");
				}
			} 
			else if (folder.getName().equalsIgnoreCase("input")) {
				ProjectUtil.createFolder(project, "Input", "input.folder");
				childFolders = new ArrayList<IFolder>();
				ProjectUtil.getFolders(childFolders, folder);
				for (IFolder child : childFolders) {
					ProjectUtil.setFolderProperty(child, "input.folder");
				}
			} 
			else if (folder.getName().equalsIgnoreCase("output")) {
				ProjectUtil.createFolder(project, "Output", "output.folder");
				childFolders = new ArrayList<IFolder>();
				ProjectUtil.getFolders(childFolders, folder);
				for (IFolder child : childFolders) {
					ProjectUtil.setFolderProperty(child, "output.folder");
				}
			} 
		}
		
		// Create folders if they do not already exist
		IResource dictionary = project.findMember("Dictionaries");
		// Fallback for archives that lack one of the three standard folders.
		if (dictionary == null) {
			ProjectUtil.createFolder(project, "Dictionaries", "dictionary.folder");
		}
		
		IResource input = project.findMember("Input");
		if (input == null) {
			ProjectUtil.createFolder(project, "Input", "input.folder");
		}
		
		IResource output = project.findMember("Output");
		if (output == null) {
			ProjectUtil.createFolder(project, "Output", "output.folder");
		}
	}
	

}
