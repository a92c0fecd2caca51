/*
 * Lets the user pick a directory, lists each regular file in it whose name ends in .dpf (in any
 * letter case), and opens each as a zip archive to show as a checkbox row. The Browse handler
 * fills the tree and then calls isInputValid. Each checkbox click also calls isInputValid.
 * isInputValid stores its verdict in isPageComplete, and the wizard reads that flag.
 * getSelectedProjects returns the checked rows' ZipFiles. The last chosen directory is saved in
 * the plugin's dialog settings and mirrored in the static lastPath, so later instances of the page
 * start the dialog there.
 */
package com.teltara.ui.wizards;

import com.teltara.ui.Activator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class MigrationWizardPage2 extends WizardPage {

	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	private TreeViewer viewer;

	private static final String[] COLUMN_LABELS = new String[] {"Project Name"};
	/**
	 * Key under which the last browsed directory is kept in the plugin's dialog settings; the
	 * static lastPath below mirrors it and is shared by every instance of this page.
	 */
	public static final String LAST_PATH = "MigrationWizardPage1.LAST_PATH";
	public static String lastPath;

	private Text projectPathText;

	/**
	 * Never reassigned in this class, so canFlipToNextPage below always returns true.
	 */
	private boolean canFlipToNextPage = true;

	/**
	 * Starts false, so the page counts as incomplete until isInputValid has passed both of its
	 * checks.
	 */
	private boolean isPageComplete = false;

	/**
	 * Create the wizard page.
	 */
	public MigrationWizardPage2() {
		super("wizardPage2");
		setTitle("Project Selection");
		setDescription("Select DICTION 6 projects for migration. (Files with .dpf extension)");
		setImageDescriptor(Activator.getImageDescriptor("icons/migrate_wiz.png"));
	}
	
	/**
	 * Create contents of the wizard page.
	 * 
	 * @param parent
	 *            the SWT parent for the container.
	 */
	public void createControl(final Composite parent) {
		// create our monster composite
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 4;
		layout.marginWidth = 4;
		layout.verticalSpacing = 12;
		layout.horizontalSpacing = 12;
		composite.setLayout(layout);

		// project path row
		Label label = new Label(composite, SWT.NONE);
		label.setText("DICTION 6 Project Directory:");
		
		projectPathText = new Text(composite, SWT.BORDER);
		// Disabled so the path can only come from the Browse dialog, which keeps the text and the
		// listed rows from the same directory.
		projectPathText.setEnabled(false);
		projectPathText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		final Button browseButton = new Button(composite, SWT.NONE);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(Activator.getActiveWorkbenchShell());
				dialog.setMessage("Select a directory to search for DICTION 6 (.dpf) projects");
				dialog.setText("Select a directory");

				// Restore Widget Values as they were during last execution 
				restoreWidgetValues();
				// The settings are reread just before this test, so lastPath holds whatever the
				// dialog settings store; if nothing is stored it becomes null and the dialog opens
				// with no start directory.
				if (lastPath != null) {
					dialog.setFilterPath(lastPath);    // Open it at the last browsed location
				}

				String path = dialog.open();
				// Cancel returns null, leaving the path text, the listed rows and the stored path
				// as they were.
				if (path == null) {
					return;
				}

				// Save Widget Values
				lastPath = path;
				// Stored only after a directory is actually chosen, so a cancelled dialog never
				// overwrites the remembered location.
				saveWidgetValues();
				
				projectPathText.setText(path);

				// find all candidate projects in the directory to be imported
				File sourceDir = new File(path);
				List<ZipFile> candidateFiles = new ArrayList<ZipFile>();
				File[] files = sourceDir.listFiles();
				// listFiles gives null for a directory that cannot be read, which then has no candidates.
				for(File f: files == null ? new File[0] : files) {
					// The name is lowercased before the test, so "Report.DPF" qualifies;
					// subdirectories are skipped even when their names end in .dpf.
					if (f.isFile() && f.getName().toLowerCase().endsWith(".dpf")) {
						try {
							// Each match is opened as a zip archive; a file that fails to open is
							// only logged and gets no row.
							ZipFile zf = new ZipFile(f.getAbsolutePath());
							candidateFiles.add(zf);
							logger.debug("migration candidate project file: " + f.getName());
						} catch (IOException e2) {
							logger.error("migration candidate project file error", e2);
						}
					}
				}				
				// The new list replaces the previous input, and each ZipFile becomes a row's data,
				// which getSelectedProjects casts back.
				viewer.setInput(candidateFiles);

				// validate 
				isInputValid();
			}
		});

		// tree viewer of available projects
		viewer = new TreeViewer(composite, 
				SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		// Checking or clearing a row changes what is selected, so the page is validated again.
		viewer.getTree().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				if (e.detail == SWT.CHECK) {
					isInputValid();
				}
			}
		});
		
		GridData data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 400;
		data.widthHint = 700;
		// Spans all three grid columns so the tree takes the full row below the label, text and
		// button.
		data.horizontalSpan = 3;
		viewer.getTree().setLayoutData(data);

		// layout the tree viewer
		final TableLayout tableLayout = new TableLayout();
		viewer.getTree().setLayout(tableLayout);
		// Weight 10, minimum 200 pixels, resizable; as the only column it gets the whole width.
		tableLayout.addColumnData(new ColumnWeightData(10, 200, true));
		
		final TreeViewerColumn column1 = new TreeViewerColumn(viewer, SWT.NONE);
		column1.getColumn().setText(COLUMN_LABELS[0]);

		viewer.setContentProvider(new TreeContentProvider());
		viewer.setLabelProvider(new TreeLabelProvider());
		
		// The workspace root is not an ArrayList, so the content provider returns no rows and the
		// tree stays empty until a directory is browsed.
		Object input = ResourcesPlugin.getWorkspace().getRoot();
		viewer.setInput(input);

		setControl(composite);
	}


	/**
	 * Checks in order and stops at the first failure: an empty path text, then no checked row. For
	 * example, a directory with three .dpf files and none checked yields the second message and
	 * false. The outcome is also kept in isPageComplete.
	 */
	public boolean isInputValid() {
		setErrorMessage(null);
		
		isPageComplete = false;
		
		// enter the directory to be imported
		String sourcePath = projectPathText.getText().trim();
		if (sourcePath.length() == 0) {
			setErrorMessage("Specify the DICTION 6 project directory.");
			return false;
		}

		// check for at least 1 selected project file
		List<ZipFile> selProjCol = getSelectedProjects();  // the selected project files
		if (selProjCol.size() == 0) {
			setErrorMessage("Select 1 or more DICTION 6 projects for migration.");
			return false;
		}
		
		// everything is kosher
		isPageComplete = true;
		
		return true;
	}
	
	@Override
	public boolean isPageComplete() {
		return isPageComplete;
	}	

	public boolean canFlipToNextPage() {
		return canFlipToNextPage;
	}

	/**
	 * Walks only the top-level items, which are all there are since hasChildren is false, and
	 * returns the checked ones' ZipFiles in tree order; with nothing checked the list is empty.
	 */
	public List<ZipFile> getSelectedProjects() {
		List<ZipFile> selectedFiles = new ArrayList<ZipFile>();
		TreeItem[] items = viewer.getTree().getItems();
		for (TreeItem item: items) {
			if (item.getChecked()) {
				ZipFile zf = (ZipFile) item.getData();
				selectedFiles.add(zf);
			}
		}
		return selectedFiles;
	}

	
	private class TreeLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(final Object element, final int columnIndex) {
			return null;
		}
		public String getColumnText(final Object element, final int columnIndex) {
			final ZipFile zf = (ZipFile) element;
			// ZipFile.getName returns the path the archive was opened with, here the absolute
			// path, so rows show full paths rather than bare file names.
			return zf.getName();
		}
	}

	private class TreeContentProvider implements ITreeContentProvider {
		public Object[] getChildren(final Object parentElement) {
			// Only an ArrayList input yields rows; the workspace root set at creation, or any
			// other input, gives an empty array.
			if (parentElement instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				final List<ZipFile> results = (ArrayList<ZipFile>) parentElement;
				return results.toArray();
			}
			return new Object[0];
		}

		public Object getParent(final Object element) {
			return null;
		}

		/**
		 * The list is flat: no row has children or a parent.
		 */
		public boolean hasChildren(final Object element) {
			return false;
		}

		public Object[] getElements(final Object inputElement) {
			return getChildren(inputElement);
		}

		public void dispose() {
		}

		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}
	}

	// Save widget values in the dialog settings
	private void saveWidgetValues() {
		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		// Nothing is written when the plugin has no dialog settings or no path has been chosen.
		if (settings != null) {
			if (lastPath != null) {
				settings.put(LAST_PATH, lastPath);
			}
		}
	}
	
	// Restore widget values 
	private void restoreWidgetValues() {
		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		if (settings != null) {
			lastPath = settings.get(LAST_PATH);
		}
	}
}
