/*
 * Shows the file system as a checkbox tree of directories, starting from File.listRoots(), and
 * returns the checked directories when OK is pressed. FileContentProvider lists children with
 * File.listFiles, DirectoryFilter hides every entry that is not a directory, and FileLabelProvider
 * names roots by their path because their names are empty. Checking or unchecking a node pushes
 * the new state down through its descendants that already have tree items (updateTree,
 * getDescendantsHelper). It then climbs through updateAncestors, which checks a parent only when
 * every child the content provider returns is checked. selectedFiles is filled only by a valid OK
 * press, so getSelectedFiles returns null before that or after Cancel.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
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
import org.eclipse.swt.widgets.Widget;

public class DirectorySelectionDialog extends TitleAreaDialog {

    private String filePath;
    private CheckboxTreeViewer treeViewer;
    private FileContentProvider contentProvider;
    /**
     * Set in buttonPressed on OK; stays null until then.
     */
    private List<File> selectedFiles;

    /**
     * Constructor for DirectorySelectionDialog.
     * 
     * @param parentShell the parent shell
     */
    public DirectorySelectionDialog(Shell parentShell) {
        super(parentShell);
        // Adds resize and maximize to the default style so the user can enlarge the dialog around
        // the tree.
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);

    }

    @Override
    protected Control createDialogArea(Composite parent) {

        setTitle("Import Folders");
        setMessage("Select the folder(s) to import into the project.");
        setTitleImage(Activator.getImage("icons/import_wiz.gif"));

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        // FILL_BOTH lets the area, and the tree inside it, grow with the resizable shell.
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);

        createFileGroup(composite);

        return composite;
    }

    private void createFileGroup(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 12;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL, GridData.FILL,
                true, true));

        // The tree makes items lazily as nodes are expanded, so updateTree cannot reach nodes that
        // do not exist yet; this override gives each new item its parent's check state when the
        // item is created.
        treeViewer = new CheckboxTreeViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL) {

            @Override
            protected void createTreeItem(Widget parent, Object element, int index) {
                super.createTreeItem(parent, element, index);
                // A node shown under a checked one is checked as well.
                if (parent instanceof TreeItem && ((TreeItem) parent).getChecked()) {
                    setChecked(element, true);
                }
            }
        };
        contentProvider = new FileContentProvider();
        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(new FileLabelProvider());
        treeViewer.addFilter(new DirectoryFilter());
        // getElements casts the input back to Object[], so the input must stay an array; here it
        // is the array of file system roots.
        treeViewer.setInput(File.listRoots());
        // A double-click flips the expanded state of the first selected node, so a folder opens or
        // closes without using its arrow.
        treeViewer.addDoubleClickListener(new IDoubleClickListener() {

            @Override
            public void doubleClick(DoubleClickEvent event) {
                TreeViewer viewer = (TreeViewer) event.getViewer();
                IStructuredSelection thisSelection = (IStructuredSelection) event
                        .getSelection();
                Object selectedNode = thisSelection.getFirstElement();
                viewer.setExpandedState(selectedNode,
                        !viewer.getExpandedState(selectedNode));

            }
        });

        treeViewer.addCheckStateListener(new ICheckStateListener() {

            @Override
            public void checkStateChanged(CheckStateChangedEvent event) {

                Object node = event.getElement();
                // The listener runs after the viewer has already changed the clicked node, so this
                // copy already contains the node's new state.
                List<Object> checkedElements = getCheckedElements();

                updateTree(node, checkedElements, event.getChecked());

            }

        });

        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 400;
        data.heightHint = 400;
        treeViewer.getTree().setLayoutData(data);
        
        // Expanding two levels shows each root's top directories and creates their items, which
        // getDescendantsHelper needs before it will descend into them.
        treeViewer.expandToLevel(2);

    }

    /**
     * Checks or unchecks descendant or ancestor nodes.
     * 
     * @param node node representing the Object to check
     * @param checkedElements List of Objects which are checked
     * @param isChecked the new check state of the node
     */
    private void updateTree(Object node, List<Object> checkedElements,
            boolean isChecked) {

        // This walks only the nodes the tree has made; nodes made later take their parent's check.
        List<Object> descendants = getDescendants(node);
        // A set gives fast contains and remove checks; it is kept in step with the viewer so that
        // updateAncestors sees the descendants' new state.
        Set<Object> checkedSet = new HashSet<Object>(checkedElements);

        for (Object n : descendants) {
            treeViewer.setChecked(n, isChecked);

            if (isChecked) {
                checkedSet.add(n);
            } else {
                checkedSet.remove(n);
            }
        }

        // Ancestors are settled after the subtree, starting from the clicked node's parent and
        // going up to a root.
        updateAncestors(node, checkedSet);
    }

    /**
     * Checks or unchecks ancestors appropriately.
     * @param child Object which is checked
     * @param checkedElements List of object which are already checked.
     */
    private void updateAncestors(Object child, Set<Object> checkedElements) {

        // getParentFile gives null for a root, which ends the recursion; for example C:\a\b leads
        // to C:\a, then C:\, then null.
        Object parent = contentProvider.getParent(child);

        // we've reached the top of the tree
        if (parent == null) {
            return;
        }

        Object[] children = contentProvider.getChildren(parent);
        List<Object> cloned = new ArrayList<Object>();
        cloned.addAll(Arrays.asList(children));

        // Whatever is left is the set of unchecked children: if a parent has children x and y and
        // both are in the set, the list is empty and the parent becomes checked.
        cloned.removeAll(checkedElements);

        // mark node as checked if all children are checked
        if (cloned.isEmpty()) {
            treeViewer.setChecked(parent, true);
            
            checkedElements.add(parent);
        } else if (treeViewer.getChecked(parent)) {
            treeViewer.setChecked(parent, false);

            checkedElements.remove(parent);
        }

        // The climb goes all the way to the root, because a change at one level can flip the check
        // state of the level above.
        updateAncestors(parent, checkedElements);
    }

    /**
     * Returns all descendants of a node.
     * @param node   The node whose descendant nodes are to be returned
     * @return List of all descendants of node
     */
    private List<Object> getDescendants(Object node) {

        List<Object> desc = new ArrayList<Object>();
        getDescendantsHelper(desc, node);
        return desc;
    }

    /**
     * Recursive helper method.  Adds children to proper list.
     * 
     * @param   descendants    Collecting parameter for descendants of node
     * @param   node    The node from which to start traversing
     */
    private void getDescendantsHelper(List<Object> descendants, Object node) {

        // Descending only into nodes that have a tree item keeps one click on a root from listing
        // the whole disk; nodes without an item are created later and get their check state in
        // createTreeItem.
        Object[] children = treeViewer.testFindItem(node) != null ? contentProvider.getChildren(node) : null;

        // listFiles returns null for a non-directory or when the directory cannot be read. Both
        // cases are treated as leaves, as is a node the tree has not made.
        if (children != null && children.length != 0) {

            // Children are added before the recursion runs, so the list is in pre-order, with each
            // node listed before its own descendants.
            descendants.addAll(Arrays.asList(children));

            for (Object child : children) {
                getDescendantsHelper(descendants, child);
            }
        }
    }

    /**
     * Returns a fresh, modifiable copy, so callers can change it without touching the viewer.
     */
    public List<Object> getCheckedElements() {
        return new ArrayList<Object>(Arrays
                .asList(treeViewer.getCheckedElements()));
    }

    /**
     * Gives directories the folder icon and all other files the file icon, and labels a File by
     * its name; for a non-File element, null gives an empty label and anything else uses toString.
     */
    public class TreeLabelProvider extends LabelProvider {
        @Override
        public Image getImage(Object element) {
            if (element instanceof File) {
                File file = (File) element;
                if (file.isDirectory()) {
                    return Activator.getImage("icons/folder.gif");
                }
                return Activator.getImage("icons/file.gif");
            }
            return null;
        }

        @Override
        public String getText(Object element) {
            if (element instanceof File) {
                File file = (File) element;
                return file.getName();
            }
            return element == null ? "" : element.toString();
        }

        @Override
        public void dispose() {
        }
    }

    /**
     * Keeps only File elements that are directories, so plain files returned by listFiles never
     * appear in the tree.
     */
    public class DirectoryFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
            if (element instanceof File) {
                if (((File) element).isDirectory()) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void buttonPressed(int id) {

        if (id == IDialogConstants.OK_ID) {
            if (!isInputValid()) {
                return;
            }

            // Every checked element is a File, because both the input roots and the provider's
            // children are File objects, so the casts below hold.
            List<Object> checkedElements = new ArrayList<Object>(Arrays
                    .asList(treeViewer.getCheckedElements()));
            selectedFiles = new ArrayList<File>(checkedElements.size());
            for (Object element : checkedElements) {
                // Writes each chosen absolute path to standard output before collecting it.
                System.out.println("selected directory: "
                        + ((File) element).getAbsolutePath());
                selectedFiles.add((File) element);
            }

        }
        // Reached for every button other than a blocked OK; this call closes the dialog with that
        // button's return code.
        super.buttonPressed(id);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Import Folders Dialog");
    }

    /**
     * Clears any earlier error message from the title area and lets the OK press go ahead.
     */
    private boolean isInputValid() {
        setErrorMessage(null);

        return true;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public List<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * FileContentProvider providing the file system tree.
     */
    private class FileContentProvider implements ITreeContentProvider {

        @Override
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

        @Override
        public Object[] getChildren(Object parent) {
            // listFiles returns files as well as directories; the viewer's DirectoryFilter removes
            // the files from view.
            File file = (File) parent;
            return file.listFiles();
        }

        @Override
        public boolean hasChildren(Object parent) {
            File file = (File) parent;
            // isDirectory is true even for an empty or unreadable directory, so such a node can
            // show an expand arrow and then open onto nothing.
            return file.isDirectory();
        }

        @Override
        public Object[] getElements(Object parent) {
            return (Object[]) parent;
        }

        @Override
        public Object getParent(Object child) {
            File file = (File) child;
            // A root has no parent file, so null is returned and updateAncestors stops there.
            return file.getParentFile();
        }

        @Override
        public void dispose() {
        }

    }

    /**
     * Loads its three images once, when the provider is constructed, and returns the same images
     * for every element.
     */
    public class FileLabelProvider extends LabelProvider {

        private Image folderImage;
        private Image driveImage;
        private Image fileImage;

        public FileLabelProvider() {
            folderImage = Activator.getImage("icons/folder.gif");
            driveImage = Activator.getImage("icons/filenav.gif");
            fileImage = Activator.getImage("icons/file.gif");
        }

        @Override
        public Image getImage(Object element) {
            File file = (File) element;

            if (file.isDirectory()) {

                // A root directory has no parent, so it gets the drive icon and all other
                // directories get the folder icon.
                if (file.getParent() != null)
                    return folderImage;
                else
                    return driveImage;
            } else {
                return fileImage;
            }
        }

        @Override
        public String getText(Object element) {
            String fileName = ((File) element).getName();

            // A root's getName() is empty, so its path (for example "C:\" or "/") is shown as the
            // label instead.
            if (fileName.length() > 0)
                return fileName;
            return ((File) element).getPath();
        }

    }
}
