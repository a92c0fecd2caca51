/*
 * Lists workspace projects in a flat, checkable two-column tree and opens the projects the user
 * checks. The content provider first gathers the workspace root's projects, and ProjectFilter then
 * decides which of them are shown, using ProjectUtil's property value. When OK is pressed, each
 * checked row's project is opened if it is closed and appended to selectedProjects, which the
 * caller reads through getSelectedProjects. A CoreException from the nature check or from opening
 * a project is logged and does not stop the dialog.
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
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Allows user to select and open previously closed (hidden) projects.
 * Only projects whose project property is "hide.project" are displayed;
 * accessible projects with the global dictionary nature are left out.
 * 
 */
public class OpenProjectDialog extends TitleAreaDialog {

    /**
     * A logger per instance, named after the runtime class, that records each CoreException caught
     * in this dialog.
     */
    private final Logger logger = Logger.getLogger(this
            .getClass().getName());

    private TreeViewer viewer;
    private List<IProject> selectedProjects;
    private List<IProject> hiddenProjects;

    /**
     * The first column has an empty header; it shows only the checkbox, because the label provider
     * gives it no text and no image.
     */
    private static final String[] COLUMN_LABELS = new String[] { "",
            "Project Name" };

    public OpenProjectDialog(Shell shell, List<IProject> hiddenProjects) {
        super(shell);

        this.hiddenProjects = hiddenProjects;
        // Starts empty, so getSelectedProjects never returns null; only okPressed adds to it.
        selectedProjects = new ArrayList<IProject>();
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        setTitle("Open Project");
        setMessage("Check one or more projects to open in the Project Explorer.");
        setTitleImage(Activator.getImage("icons/project_wiz.gif"));

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 4;
        layout.marginHeight = 4;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
                true, true));

        // A plain TreeViewer with SWT.CHECK rather than a checkbox viewer, so okPressed reads
        // check states directly from the TreeItems.
        viewer = new TreeViewer(composite, SWT.FULL_SELECTION | SWT.CHECK
                | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        viewer.getTree().setHeaderVisible(true);
        viewer.getTree().setLinesVisible(true);
        viewer.addFilter(new ProjectFilter());

        GridData data = new GridData(GridData.FILL_BOTH);
        data.heightHint = 300;
        viewer.getTree().setLayoutData(data);

        TableLayout tableLayout = new TableLayout();
        viewer.getTree().setLayout(tableLayout);
        // The column weights of 10 and 20 split the width about 1:2, with minimums of 50 and 100
        // pixels; at 300 pixels the columns are roughly 100 and 200.
        tableLayout.addColumnData(new ColumnWeightData(10, 50, true));
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(COLUMN_LABELS[0]);

        tableLayout.addColumnData(new ColumnWeightData(20, 100, true));
        column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(COLUMN_LABELS[1]);

        viewer.setContentProvider(new TreeContentProvider());
        viewer.setLabelProvider(new TreeLabelProvider());
        // The workspace root is the input that TreeContentProvider expects; any other input would
        // give an empty list.
        viewer.setInput(ResourcesPlugin.getWorkspace().getRoot());

        return composite;
    }

    public List<IProject> getSelectedProjects() {
        return selectedProjects;
    }

    @Override
    public void okPressed() {

        // Only top-level items are visited; hasChildren is always false, so there are no deeper
        // ones.
        for (TreeItem item : viewer.getTree().getItems()) {
            if (item.getChecked()) {
                // Each item's data is an IProject, because the content provider returns only
                // projects.
                IProject project = (IProject) item.getData();
                if (!project.isOpen()) {
                    try {
                        // Opened with no progress monitor; if opening fails the error is logged,
                        // yet the project is still added to the result.
                        project.open(null);
                    } catch (CoreException e) {
                        logger.error(e);
                    }
                }
                selectedProjects.add(project);
            }
        }
        // Closes the dialog with the OK return code once every checked project has been handled.
        super.okPressed();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Open Project Dialog");
    }

    private class TreeContentProvider implements ITreeContentProvider {

        public Object[] getChildren(Object parent) {

            List<Object> results = new ArrayList<Object>();

            // Only the internal WorkspaceRoot class is recognised; any other parent yields an
            // empty array.
            if (parent instanceof WorkspaceRoot) {
                WorkspaceRoot root = (WorkspaceRoot) parent;
                for (IProject project : root.getProjects()) {

                    try {
                        // The && means hasNature is asked only of accessible projects, so a closed
                        // project is always kept here.
                        if (project.isAccessible()
                                && project
                                        .hasNature("com.teltara.ui.globaldictionarynature")) {
                            continue;
                        }
                        results.add(project);
                    } catch (CoreException e) {
                        // A project whose nature check throws is logged and left out of the
                        // results.
                        logger.error(e);
                    }

                }
                return results.toArray();
            }
            return new Object[0];

        }

        /**
         * No project has children, so the tree stays a flat list of rows.
         */
        public boolean hasChildren(Object parent) {
            return false;
        }

        public Object[] getElements(Object parent) {
            return getChildren(parent);
        }

        public Object getParent(Object child) {
            return null;
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        public void dispose() {
        }

    }

    private class TreeLabelProvider extends LabelProvider implements
            ITableLabelProvider {
        public Image getColumnImage(Object element, int columnIndex) {
            // Icons appear only in the name column: an open-project icon when the project is
            // accessible, otherwise a closed-project icon.
            if (columnIndex == 1 && element instanceof IProject) {
                IProject project = (IProject) element;
                if (project.isAccessible()) {
                    return Activator.getImage("icons/project.gif");
                } else {
                    return Activator.getImage("icons/project_closed.gif");
                }
            } else {
                return null;
            }
        }

        public String getColumnText(Object element, int columnIndex) {
            String result = "";
            // The cast holds because the filter passes only IProject elements; column 0 stays
            // blank and column 1 shows the project name.
            IProject project = (IProject) element;
            switch (columnIndex) {
            case 0:
                result = "";
                break;
            case 1:
                result = project.getName();
                break;
            }
            return result;
        }
    }

    public class ProjectFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
            if (element instanceof IProject) {
                IProject project = (IProject) element;

                // Run after the content provider, on every element it returns; a project is shown
                // only when ProjectUtil's property equals "hide.project" exactly.
                String property = ProjectUtil
                        .getProjectProperty(project);
                if (property.equals("hide.project")) {
                    return true;
                }
            }
            return false;
        }
    }
}
