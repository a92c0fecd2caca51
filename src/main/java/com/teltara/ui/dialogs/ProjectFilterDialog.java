/*
 * Lets the user mark workspace projects to hide, showing them as a flat checkable list and
 * returning the checked ones after OK. createDialogArea gives a TreeViewer the workspace root as
 * input; the content provider lists its projects, leaving out open projects that carry the global
 * dictionary nature, and the label provider fills two columns. setHiddenProjectsChecked then ticks
 * the items whose stored project property marks them hidden. okPressed gathers the checked
 * projects, opening any closed ones, into the list that getHideProjects returns; that list stays
 * null if the dialog is cancelled.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;
import com.teltara.ui.util.ProjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.internal.resources.WorkspaceRoot;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The Project Filter Dialog
 * 
 */
public class ProjectFilterDialog extends TitleAreaDialog {

	private final Logger logger = Logger.getLogger(getClass().getName());

	private TreeViewer viewer;

	/**
	 * Built fresh on each OK, in item order; null until then.
	 */
	private List<IProject> hideProjects;

	/**
	 * Order matches the column indexes used by the label provider: 0 for the checkbox column, 1
	 * for the name.
	 */
	private static final String[] COLUMN_LABELS = { "Hide Project", "Project Name" };

	/**
	 * TreeLabelProvider class.
	 */
	private class TreeLabelProvider extends LabelProvider implements ITableLabelProvider {
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		public Image getColumnImage(Object element, int columnIndex) {
			// Only the name column gets an icon, chosen by whether the project is accessible; the
			// checkbox column and any non-project element get none.
			if (columnIndex == 1) {
				if (element instanceof IProject) {
					IProject project = (IProject) element;
					if (project.isAccessible()) 
						return Activator.getImage("icons/project.gif");
					else
						return Activator.getImage("icons/project_closed.gif");
				}
			}
			return null;
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		public String getColumnText(Object element, int columnIndex) {
			String result = "";
			// The cast assumes every element is a project, which holds because the content
			// provider returns nothing else.
			IProject project = (IProject) element;
			switch (columnIndex) {
			case 0:
				// Column 0 carries the tree's checkbox, so it gets no text.
				result = "";
				break;
			case 1:
				result = project.getName();
				break;
			}
			return result;
		}
	}

	/**
	 * TreeContentProvider provides the tree nodes/elements.
	 */
	private class TreeContentProvider implements ITreeContentProvider {
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement) {
			List<Object> results = new ArrayList<Object>();
			
			// Only the workspace root has children; any other element yields an empty array, which
			// keeps the tree one level deep.
			if (parentElement instanceof WorkspaceRoot) {
				WorkspaceRoot root = (WorkspaceRoot) parentElement;
				IProject[] projects = root.getProjects();
				for (IProject project : projects) {
					// Closed projects are added without the nature test, since a nature can only
					// be checked on an open project, so a closed project is listed even if it
					// holds the global dictionary nature. A CoreException is only logged, and that
					// project is left out.
					try {
						// Skip Global Project folder
						if (!project.isAccessible()) 
							results.add(project);
						else if (!project.hasNature("com.teltara.ui.globaldictionarynature"))
							results.add(project);
					}
					catch (CoreException e) {
						logger.error(e);
					}
				}
				return results.toArray();
			}
			return new Object[] {};
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element) {
			// Always false, so no project row can be expanded.
			return false;
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement) {
			// The top-level elements are the root's children, so the viewer input must be the
			// workspace root.
			return getChildren(inputElement);
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element) {
			return null;
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose() {
		}
	}

	/**
	 * Create the dialog.
	 * @param shell the parent shell
	 */
	public ProjectFilterDialog(Shell shell) {
		super(shell);
	}

	/**
	 * Create the composite.
	 * @param parent the parent composite
	 * @return the control
	 */
	protected Control createDialogArea(Composite parent) {		

		setTitle("Hide/Show Projects");
		setMessage("Check the projects you want to hide from view in the Project Explorer.");					
		setTitleImage(Activator.getImage("icons/filter_wiz.gif"));

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 4;
		layout.marginHeight = 4;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 10;
		container.setLayout(layout);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// SWT.CHECK puts a checkbox in the first column of each row, which is the Hide Project
		// column.
		viewer = new TreeViewer(container, SWT.CHECK | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLinesVisible(true);
		
		GridData data = new GridData(GridData.FILL_BOTH);
		// Asks for about 300 pixels of height; FILL_BOTH still lets the tree grow with the dialog.
		data.heightHint = 300;
		viewer.getTree().setLayoutData(data);
		TableLayout tableLayout = new TableLayout(); 
		viewer.getTree().setLayout(tableLayout);
		
		// Weights 10 and 20 give the name column twice the spare width of the checkbox column,
		// with minimums of 50 and 100 pixels; column data must be added in the same order the
		// columns are created.
		tableLayout.addColumnData(new ColumnWeightData(10, 50, true));
		TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(COLUMN_LABELS[0]);
		
		tableLayout.addColumnData(new ColumnWeightData(20, 100, true));
		column = new TreeViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(COLUMN_LABELS[1]);
		
		viewer.setContentProvider(new TreeContentProvider());
		viewer.setLabelProvider(new TreeLabelProvider());
		// Setting the input builds the items, so it must come before setHiddenProjectsChecked,
		// which reads them.
		viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
		
		setHiddenProjectsChecked();
	
		return container;
	}

	/**
	 * Set hidden projects checked.
	 */
	private void setHiddenProjectsChecked() {
		// Only top-level items are read, which covers every listed project since the tree has no
		// children.
		TreeItem[] items = viewer.getTree().getItems();
		for (TreeItem item : items) {
			IProject project = (IProject) item.getData();
			String status = ProjectUtil.getProjectProperty(project);
			// Items whose property holds any other value stay unchecked.
			if (status.equals("hide.project")) {
				item.setChecked(true);
			}
		}
	}

	/**
	 * Return the list of hidden projects.
	 * @return the hidden projects
	 */
	public List<IProject> getHideProjects() {
		return hideProjects;
	}

	/**
	 * Save the hidden projects and close dialog.
	 */
	public void okPressed() {
		hideProjects = new ArrayList<IProject>();
		TreeItem[] items = viewer.getTree().getItems();
		for (TreeItem item : items) {
			if (item.getChecked()) {
				IProject project = (IProject) item.getData();
				// A closed checked project is opened with no progress monitor before being
				// recorded; if opening fails the error is only logged and the project is still
				// added.
				if (!project.isOpen()) {
					try {
						project.open(null); 
					}
					catch (CoreException e) {
						logger.error(e);
					}
				}
				hideProjects.add(project);
			}
		}
		// Called last so the list is complete before the dialog closes and its widgets are
		// disposed.
		super.okPressed();
	}
	
	/**
	 * Set the dialog title.
	 * @param shell the shell
	 */
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Hide/Show Projects Dialog");
	}
}
