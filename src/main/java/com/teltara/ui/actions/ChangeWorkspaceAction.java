/*
 * Opens a WorkspacePathDialog on the shell of the window given at construction, for changing the
 * DICTION workspace. The no-argument run forwards to run(IAction), so both entry points open the
 * same dialog. The action reports itself disabled while DictionManager is in trial mode.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.WorkspacePathDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ChangeWorkspaceAction extends Action implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow window;
    
    public ChangeWorkspaceAction(IWorkbenchWindow window) {
        this.window = window;
        setText("Change DICTION Workspace");
        setToolTipText("Change DICTION Workspace");
        setImageDescriptor(Activator.getImageDescriptor("icons/folder.gif"));
    }

    public void run(IAction a) {
        WorkspacePathDialog dialog = new WorkspacePathDialog(window.getShell(), window);
        dialog.open();
    }
    
    public void run() {
        run(this);
    }

    public void selectionChanged(IAction action, ISelection selection) {

    }

    public void dispose() {

    }

    /**
     * The window passed here is ignored, so run relies on the constructor's window being non-null.
     */
    public void init(IWorkbenchWindow window) {

    }
    
    @Override
    public boolean isEnabled() {
        return !DictionManager.isTrial();
    }
}
