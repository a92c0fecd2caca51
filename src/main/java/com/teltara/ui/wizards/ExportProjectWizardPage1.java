/*
 * Wizard page that lists the accessible dictionary-nature projects in a combo and preselects the
 * project of the workbench selection. It takes the target path, typed or picked in a save dialog.
 * finish reads the combo and text field, so createControl must have run first. finish zips the
 * four members of the chosen project, walking folders, under entry names prefixed by the project
 * name.
 */
package com.teltara.ui.wizards;

import com.teltara.ui.Activator;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Page to choose a project and the archive (.zip) it is exported to. The archive holds
 * settings.xml and the Dictionaries, Input and Output folders under one top folder named after
 * the project, the layout ImportProjectWizardPage1 reads back.
 */
public class ExportProjectWizardPage1 extends WizardPage {

	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Looked up directly under the project's location; addToZip skips any that is absent.
	 */
	private static final String[] MEMBERS = { "settings.xml", "Dictionaries", "Input", "Output" };

	private static final String[] FILTER_NAMES = { "Projects (*.zip)" };

	private static final String[] FILTER_EXTS = { "*.zip" };

	/**
	 * Kept in step with projectCombo's items: combo index i is projects.get(i), which finish
	 * relies on.
	 */
	private List<IProject> projects = new ArrayList<IProject>();

	/**
	 * May be null or a project not in the list; see the select call in createControl.
	 */
	private IProject selected;

	private Combo projectCombo;

	private Text archivePathText;

	/**
	 * The selected project is the project of the first selected resource, if any.
	 */
	public ExportProjectWizardPage1(IStructuredSelection selection) {
		super("wizardPage");
		setTitle("Export Project");
		setDescription("Export a project to an archive (.zip) file.");
		setImageDescriptor(Activator.getImageDescriptor("icons/export_wiz.png"));
		// Only the first selected element counts; anything that is not a resource leaves selected
		// null.
		if (selection != null && selection.getFirstElement() instanceof IResource)
			selected = ((IResource) selection.getFirstElement()).getProject();
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 12;
		layout.horizontalSpacing = 12;
		composite.setLayout(layout);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Project:");
		projectCombo = new Combo(composite, SWT.READ_ONLY);
		projectCombo.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));
		for (IProject project : ProjectUtil.getAllProjects()) {
			try {
				// The accessible check comes first, so closed projects are skipped before their
				// nature is asked for.
				if (project.isAccessible() && project.hasNature("com.teltara.ui.dictionnature")) {
					projects.add(project);
					projectCombo.add(project.getName());
				}
			} catch (CoreException e) {
				// A project whose nature cannot be read is logged and left out of both lists,
				// keeping them in step.
				logger.error(e);
			}
		}
		// indexOf gives -1 when selected is null or not listed; Combo.select ignores that index,
		// so nothing is selected and finish asks for a project.
		projectCombo.select(projects.indexOf(selected));

		label = new Label(composite, SWT.NONE);
		label.setText("Archive File:");
		archivePathText = new Text(composite, SWT.BORDER);
		archivePathText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
		Button browseButton = new Button(composite, SWT.NONE);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
				fd.setText("Select the Archive File to Export to.");
				fd.setFilterNames(FILTER_NAMES);
				fd.setFilterExtensions(FILTER_EXTS);
				// Suggests "<project>.zip" from the combo text, e.g. "Demo.zip".
				fd.setFileName(projectCombo.getText() + ".zip");
				// The dialog itself asks before replacing an existing file.
				fd.setOverwrite(true);
				String path = fd.open();
				// null means the dialog was cancelled, so the field keeps its text.
				if (path != null)
					archivePathText.setText(path);
			}
		});

		setControl(composite);
	}

	/**
	 * Writes the archive. Answer false, with an error message, if nothing could be written.
	 */
	public boolean finish() {
		String path = archivePathText.getText().trim();
		if (projectCombo.getSelectionIndex() < 0 || path.length() == 0) {
			setErrorMessage("Please select a project and an archive file.");
			return false;
		}
		// Case-insensitive: "a.ZIP" stays as is, "a" becomes "a.zip".
		if (!path.toLowerCase().endsWith(".zip"))
			path += ".zip";
		IProject project = projects.get(projectCombo.getSelectionIndex());
		// Members are read from the project's folder on disk, not through the workspace.
		File root = project.getLocation().toFile();
		// Closing the stream writes the archive's directory; an IOException from that close also
		// reaches the catch.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path))) {
			// Entries are named "<project>/<member>/...", e.g. "Demo/Input/a.txt", with '/' as the
			// separator whatever the platform.
			for (String member : MEMBERS)
				addToZip(out, new File(root, member), project.getName() + "/" + member);
		} catch (IOException e) {
			logger.error(e);
			setErrorMessage("The archive could not be written: " + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Adds a file, or every file below a folder; a missing file is left out.
	 */
	private void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
		// A folder adds no entry of its own, only its files, so an empty folder does not appear in
		// the archive.
		if (file.isDirectory()) {
			for (File child : file.listFiles())
				addToZip(out, child, entryName + "/" + child.getName());
		} else if (file.isFile()) {
			// Each entry is opened, filled with the file's bytes and closed before the next one
			// starts.
			out.putNextEntry(new ZipEntry(entryName));
			Files.copy(file.toPath(), out);
			out.closeEntry();
		}
	}
}
