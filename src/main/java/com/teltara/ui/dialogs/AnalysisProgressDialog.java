package com.teltara.ui.dialogs;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Class used to show the progress dialog when performing an analysis execution.
 */
public class AnalysisProgressDialog
 extends ProgressMonitorDialog {

    /**
     * Kept until the shell is created, since configureShell and getImage run after construction.
     */
    private String title;
    private Image image;

    /**
     * Constructor
     * 
     * @param parent
     *            parent
     * @param title
     *            the title
     * @param image
     *            the image
     */
    public AnalysisProgressDialog(Shell parent, String title, Image image) {
        super(parent);
        this.title = title;
        this.image = image;
    }

    /**
     * @param shell shell
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Set after super.configureShell so this title replaces the default one.
        shell.setText(title);
    }

    @Override
    protected void createCancelButton(Composite parent) {
        // Intentionally empty: no cancel button.
    }

    @Override
    protected Image getImage() {
        // Replaces the default icon shown beside the progress message.
        return image;
    }

}
