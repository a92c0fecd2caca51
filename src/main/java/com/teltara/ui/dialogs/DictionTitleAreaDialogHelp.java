package com.teltara.ui.dialogs;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Convenience implementation of an extended title area dialog that displays
 * help through the workbench help system.
 * 
 * @see TitleAreaDialogHelp
 */
public abstract class DictionTitleAreaDialogHelp
 extends TitleAreaDialogHelp {

    /**
     * Constructor for the title area dialog.
     * 
     * @param parentShell
     *            the parent shell.
     * @param helpContextID
     *            context identifier used for displaying help.
     */
    public DictionTitleAreaDialogHelp(Shell parentShell,
        String helpContextID) {
        super(parentShell, helpContextID);
    }

    /**
     * Constructor for the title area dialog.
     * 
     * @param parentShell
     *            the parent shell.
     * 
     * @param helpContextID
     *            context identifier used for displaying help.
     * 
     * @param background
     *            background Color object to use.
     */
    public DictionTitleAreaDialogHelp(Shell parentShell,
        String helpContextID,
        Color background) {
        super(parentShell, helpContextID, background);
    }

    /**
     * Launches help in support of the dialog.
     */
    @Override
    protected void launchHelp(String helpContextID) {
        // Requires a running workbench; PlatformUI.getWorkbench throws IllegalStateException
        // otherwise.
        IWorkbenchHelpSystem hs = PlatformUI.getWorkbench().getHelpSystem();
        /*
         * Without a context ID the general help is shown; otherwise the help
         * for the given context is displayed.
         */
        if (helpContextID == null) {
            hs.displayHelp();
        }
        else {
            hs.displayHelp(helpContextID);
        }
    }
}
