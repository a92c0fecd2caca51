/*
 * Lets the user pick a directory and lists each regular file in it whose name ends in .ddxml (in
 * any letter case) as a checkbox row. Each row's data is the plain File. The Browse handler fills
 * the tree and then calls isInputValid. Each checkbox click also calls isInputValid. isInputValid
 * records its verdict in isPageComplete for the wizard to read. getSelectedDictionaries returns
 * the checked files. Unlike a remembered-path setup, nothing is stored between uses, and wrapped
 * hint labels above the tree suggest where such files may sit.
 */
package com.teltara.ui.wizards;

import com.teltara.ui.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.ResourcesPlugin;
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

public class MigrationWizardPage3 extends WizardPage {

	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	private TreeViewer viewer;

	private static final String[] COLUMN_LABELS = new String[] {"Global Dictionary"};

	private Text globalDictPathText;

	/**
	 * Never reassigned in this class, so canFlipToNextPage below always returns true.
	 */
	private boolean canFlipToNextPage = true;

	/**
	 * Starts false, so the page is incomplete until isInputValid passes both checks.
	 */
	private boolean isPageComplete = false;

	/**
	 * Create the wizard page.
	 */
	public MigrationWizardPage3() {
		super("wizardPage3");
		setTitle("Global User Dictionary Selection");
		setDescription("Select DICTION 6 Global Dictionaries for migration. (Files with .ddxml extension)");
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
		layout.verticalSpacing = 10;
		layout.horizontalSpacing = 12;
		composite.setLayout(layout);

		// Global Dictionary path row
		Label label = new Label(composite, SWT.NONE);
		label.setText("Global Dictionary Directory:");
		
		globalDictPathText = new Text(composite, SWT.BORDER);
		// Disabled so the path only comes from the Browse dialog and always matches the listed
		// rows.
		globalDictPathText.setEnabled(false);
		globalDictPathText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));

		final Button browseButton = new Button(composite, SWT.NONE);
		browseButton.setText("Browse...");
		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(Activator.getActiveWorkbenchShell());
				// No title or start directory is set and no path is remembered, so each browse
				// opens at the dialog's own default.
				dialog.setMessage("Select a directory to search for Global Dictionary (.ddxml) files");

				String path = dialog.open();
				// Cancel returns null, leaving the path text and the listed rows unchanged.
				if (path == null) {
					return;
				}

				globalDictPathText.setText(path);

				// find all candidate User Dictionaries in the directory to be imported
				File sourceDir = new File(path);
				List<File> candidateFiles = new ArrayList<File>();
				File[] files = sourceDir.listFiles();
				// listFiles gives null for a directory that cannot be read, which then has no candidates.
				for(File f: files == null ? new File[0] : files) {
					// The name is lowercased before the test, so "Words.DDXML" qualifies; files
					// are not opened or parsed here, so every matching regular file gets a row.
					if (f.isFile() && f.getName().toLowerCase().endsWith(".ddxml")) {
						candidateFiles.add(f);
						logger.debug("found candidate Global Dictionary for migrate: " + f.getName());
					}
				}				
				// The new list replaces the previous input; each File becomes a row's data, which
				// getSelectedDictionaries casts back.
				viewer.setInput(candidateFiles);

				// validate 
				isInputValid();
			}
		});

		// hint for the usual Global Dictionary locations
		label = new Label(composite, SWT.WRAP);
		label.setText("The Global Dictionaries may be stored at one of these paths.");
		// Each hint label spans all three columns and wraps, so long paths break across lines
		// instead of widening the page.
		label.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
		label = new Label(composite, SWT.WRAP);
		label.setText("  C:\\Program Files (x86)\\Acme Writing, Inc\\Diction 6.14.10\\resources\\GlobalDictionaries\\");
		label.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
		label = new Label(composite, SWT.WRAP);
		label.setText("  C:\\Users\\<USERNAME>\\AppData\\Local\\VirtualStore\\Program Files (x86)\\Acme Writing, Inc\\Diction 6.14.10\\resources\\GlobalDictionaries\\");
		label.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
		
		// tree viewer of available Global Dictionary files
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
		data.heightHint = 300;
		data.widthHint = 600;
		// Spans all three grid columns so the tree fills the row below the hints.
		data.horizontalSpan = 3;
		viewer.getTree().setLayoutData(data);

		// layout the tree viewer
		final TableLayout tableLayout = new TableLayout();
		viewer.getTree().setLayout(tableLayout);
		// Weight 10, minimum 200 pixels, resizable; as the only column it takes the whole width.
		tableLayout.addColumnData(new ColumnWeightData(10, 200, true));

		final TreeViewerColumn column1 = new TreeViewerColumn(viewer, SWT.NONE);
		column1.getColumn().setText(COLUMN_LABELS[0]);

		viewer.setContentProvider(new TreeContentProvider());
		viewer.setLabelProvider(new TreeLabelProvider());
		
		// The workspace root is not an ArrayList, so the tree shows no rows until a directory is
		// browsed.
		Object input = ResourcesPlugin.getWorkspace().getRoot();
		viewer.setInput(input);

		setControl(composite);
	}

	/**
	 * Checks in order and stops at the first failure: empty path text, then no checked row. A
	 * directory with two .ddxml files and none checked yields the second message and false; the
	 * outcome is also kept in isPageComplete.
	 */
	public boolean isInputValid() {
		setErrorMessage(null);
		isPageComplete = false;
		
		// enter the directory to be imported
		String sourcePath = globalDictPathText.getText().trim();
		if (sourcePath.length() == 0) {
			setErrorMessage("Specify the DICTION 6 Global User Dictionary directory.");
			return false;
		}

		// check for at least 1 selected dictionary file
		List<File> udArray = getSelectedDictionaries();
		if (udArray.size() == 0) {
			setErrorMessage("Select 1 or more DICTION 6 User Dictionaries for migration.");
			return false;
		}
		
		// everything is kosher
		isPageComplete = true;
		return true;
	}
	
	/**
	 * Reads only top-level items, the only ones since rows have no children, and returns the
	 * checked Files in tree order; with none checked the list is empty.
	 */
	public List<File> getSelectedDictionaries() {
		List<File> selectedFiles = new ArrayList<File>();
		TreeItem[] items = viewer.getTree().getItems();
		for (TreeItem item: items) {
			if (item.getChecked()) {
				final File f = (File) item.getData();
				selectedFiles.add(f);
			}
		}
		return selectedFiles;
	}

	/**
	 * Casts the hosting wizard, so it throws ClassCastException when the page sits in any wizard
	 * other than an ImportProjectWizard.
	 */
	public ImportProjectWizard getImportResourcesWizard() {
		return (ImportProjectWizard) getWizard();
	}
	
	@Override
	public boolean isPageComplete() {
		return isPageComplete;
	}
	
	public boolean canFlipToNextPage() {
		return canFlipToNextPage;
	}

	private class TreeLabelProvider extends LabelProvider implements ITableLabelProvider {
		public Image getColumnImage(final Object element, final int columnIndex) {
			return null;
		}
		public String getColumnText(final Object element, final int columnIndex) {
			final File f = (File) element;
			// File.getName gives only the last path element, so rows show bare file names.
			return f.getName();
		}
	}

	private class TreeContentProvider implements ITreeContentProvider {
		public Object[] getChildren(final Object parentElement) {
			// Only an ArrayList input yields rows; the workspace root or any other input gives an
			// empty array.
			if (parentElement instanceof ArrayList) {
				@SuppressWarnings("unchecked")
				final List<File> results = (ArrayList<File>) parentElement;
				return results.toArray();
			}
			return new Object[0];
		}

		public Object getParent(final Object element) {
			return null;
		}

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
}
