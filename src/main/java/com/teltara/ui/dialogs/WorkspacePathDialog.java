/*
 * A title-area dialog that lets the user choose a workspace directory. createDialogArea builds a
 * label, a read-only text field and a Browse button, then initializePath sets workspaceDir to a
 * default under the user's home and shows it. Browse writes the chosen path into the text field
 * only. workspaceDir is replaced from that text when OK is pressed, so callers read
 * getWorkspaceDir after the dialog closes.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

public class WorkspacePathDialog extends TitleAreaDialog {

    private final Logger logger = Logger.getLogger(this.getClass().getName());

    private Text locationText;
    private Button browseButton;
    private File workspaceDir;

    public WorkspacePathDialog(Shell shell) {
        super(shell);
    }

    /**
     * The form ChangeWorkspaceAction calls; the window is not used.
     */
    public WorkspacePathDialog(Shell shell, IWorkbenchWindow window) {
        this(shell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        this.setTitle("Workspace Directory");
        this.setMessage("Select a workspace directory for DICTION projects and files.");
        this.setTitleImage(Activator.getImage("icons/folder_wiz.gif"));

        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns so the label, the text field and the Browse button sit on one row, with
        // the text field taking the spare width.
        GridLayout layout = new GridLayout(3, false);
        layout.marginTop = 10;
        layout.marginWidth = 10;
        layout.horizontalSpacing = 12;
        layout.verticalSpacing = 12;
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);


        Label label = new Label(composite, SWT.NONE);
        label.setText("Workspace Directory:");


        // Read-only, so the path can change only through the Browse chooser.
        locationText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
        data = new GridData(GridData.FILL_HORIZONTAL);
        locationText.setLayoutData(data);

        browseButton = new Button(composite, SWT.PUSH);
        browseButton.setText("Browse...");
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dialog = new DirectoryDialog(Display.getCurrent().getActiveShell());
                dialog.setText("Select a Workspace directory path.");
                // workspaceDir still holds the value from initializePath here, because it is only
                // reassigned on OK, so the chooser opens at the home-based directory each time.
                dialog.setFilterPath(workspaceDir.getAbsolutePath());
                String path = dialog.open();
                // open returns null when the chooser is cancelled, leaving the field unchanged.
                if (path != null) {
                    locationText.setText(path);
                }
            }
        });

        // Must come after locationText is created, since initializePath writes into it.
        initializePath();

        return composite;
    }

    private void initializePath() {
        // For a home of /home/u this gives /home/u/diction/workspace; the directory is not created
        // here.
        workspaceDir = new File(System.getProperty("user.home"), "diction/workspace");
        locationText.setText(workspaceDir.getAbsolutePath());
        logger.info("default workspace directory: " + workspaceDir.getAbsolutePath());
    }

    public File getWorkspaceDir() {
        return workspaceDir;
    }

    @Override
    public void buttonPressed(int id) {

        if (id == OK) {
            // On any button other than OK, workspaceDir keeps its earlier value.
            String path = locationText.getText().trim();
            workspaceDir = new File(path);
            logger.info("workspace directory set to: " + workspaceDir.getAbsolutePath());
        }
        super.buttonPressed(id);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Workspace Directory Dialog");
    }
}
