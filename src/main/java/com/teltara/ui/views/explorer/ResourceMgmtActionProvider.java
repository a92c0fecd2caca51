/*
 * Adds project-level Refresh and Close Project actions to a common navigator view, both in the
 * context menu and as the view's global Refresh and Close Project handlers. init builds both
 * actions from the workbench site's shell and selection provider, so the other methods assume it
 * ran on such a site. Refresh runs its workspace operation in a background job, then refreshes the
 * viewer on the UI thread. updateActionBars passes the current context selection to both actions
 * so their enablement follows it.
 */
package com.teltara.ui.views.explorer;

import com.teltara.ui.Activator;
import com.teltara.ui.actions.CloseProjectAction;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.RefreshAction;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDEActionFactory;
import org.eclipse.ui.internal.navigator.NavigatorPlugin;
import org.eclipse.ui.internal.navigator.resources.plugin.WorkbenchNavigatorMessages;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonMenuConstants;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

public class ResourceMgmtActionProvider extends CommonActionProvider {

  /**
   * Set from the view site in init; the refresh action's shell provider reads it when the action
   * needs a shell.
   */
  private Shell shell;
  private ISelectionProvider provider;
  private IWorkbenchWindow window;
  private RefreshAction refreshAction;
  private CloseProjectAction closeProjectAction;

  @Override
  public void init(ICommonActionExtensionSite aSite) {
    super.init(aSite);
    ICommonViewerSite viewSite = aSite.getViewSite();
    this.shell = aSite.getViewSite()
        .getShell();
    // The window, the selection provider and both actions are created only inside this branch, so
    // on another kind of site they stay null.
    if (viewSite instanceof ICommonViewerWorkbenchSite) {
      ICommonViewerWorkbenchSite workbenchSite = (ICommonViewerWorkbenchSite) viewSite;
      window = workbenchSite.getWorkbenchWindow();
      ISelectionProvider provider = workbenchSite.getSelectionProvider();
      this.provider = provider;
      closeProjectAction = new CloseProjectAction(shell, provider);
      makeRefreshAction();
    }
  }

  /**
   * Builds a RefreshAction whose run does the work in a WorkspaceJob instead of the default
   * behaviour, then gives it an icon and the standard refresh command id.
   */
  private void makeRefreshAction() {
    // Returns the field when called, not a copy taken now.
    IShellProvider sp = new IShellProvider() {
      @Override
      public Shell getShell() {
        return shell;
      }
    };
    refreshAction =
        new RefreshAction(sp) {
          @Override
          public void run() {
            // A one-element array lets the operation record a status that the job later returns;
            // it starts as OK so a run without errors reports success.
            IStatus[] errorStatus = new IStatus[1];
            errorStatus[0] = Status.OK_STATUS;
            final WorkspaceModifyOperation op = (WorkspaceModifyOperation) createOperation(errorStatus);
            // The job name is not translated.
            WorkspaceJob job = new WorkspaceJob("refresh") { //$NON-NLS-1$
              @SuppressWarnings("synthetic-access")
              @Override
              public IStatus runInWorkspace(
                  IProgressMonitor monitor) throws CoreException {
                try {
                  op.run(monitor);
                  // The viewer refresh goes through asyncExec because the job runs off the UI
                  // thread. It is skipped when the shell is gone.
                  if ((shell != null) && !shell.isDisposed()) {
                    shell.getDisplay()
                        .asyncExec(new Runnable() {
                          @Override
                          public void run() {
                            StructuredViewer viewer = getActionSite().getStructuredViewer();
                            // The viewer or its control may be disposed by the time the runnable
                            // runs, so both are checked again here.
                            if ((viewer != null) && (viewer.getControl() != null) && !viewer.getControl()
                                .isDisposed()) {
                              viewer.refresh();
                            }
                          }
                        });
                  }
                }
                catch (InvocationTargetException e) {
                  String msg = NLS.bind(WorkbenchNavigatorMessages.ResourceMgmtActionProvider_logTitle,
                      this.getClass()
                          .getName(),
                      e.getTargetException());
                  throw new CoreException(new Status(IStatus.ERROR, NavigatorPlugin.PLUGIN_ID, IStatus.ERROR, msg,
                      e.getTargetException()));
                }
                catch (InterruptedException e) {
                  return Status.CANCEL_STATUS;
                }
                return errorStatus[0];
              }
            };
            // Uses the operation's rule when it has one, so the job does not run alongside
            // conflicting workspace changes. With no rule the job is scheduled unrestricted.
            ISchedulingRule rule = op.getRule();
            if (rule != null)
              job.setRule(rule);
            // Marks the job as user-initiated, so its progress is shown to the user.
            job.setUser(true);
            job.schedule();
          }
        };
    refreshAction.setImageDescriptor(Activator.getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$
    // Links the action to the standard refresh command, so the usual refresh key binding applies
    // to it.
    refreshAction.setActionDefinitionId("org.eclipse.ui.file.refresh"); //$NON-NLS-1$
  }

  @Override
  public void fillActionBars(
      IActionBars actionBars) {
    // Replaces the workbench's Refresh and Close Project handlers with these actions while this
    // view is active, then syncs their enablement with the selection.
    actionBars.setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);
    actionBars.setGlobalActionHandler(IDEActionFactory.CLOSE_PROJECT.getId(), closeProjectAction);
    updateActionBars();
  }

  @Override
  public void fillContextMenu(
      IMenuManager menu) {
    // For an empty selection getFirstElement gives null, the instanceof test fails and no items
    // are added.
    StructuredSelection ss = (StructuredSelection) provider.getSelection();
    Object element = ss.getFirstElement();
    // Only the first selected element is checked, so a mixed selection that starts with a project
    // still gets both items.
    if (element instanceof IProject) {
      menu.appendToGroup(ICommonMenuConstants.GROUP_BUILD, refreshAction);
      menu.appendToGroup(ICommonMenuConstants.GROUP_BUILD, closeProjectAction);
    }
  }

  @Override
  public void updateActionBars() {
    // Each action is updated from the same selection, and they decide their own enablement from
    // it.
    IStructuredSelection selection = (IStructuredSelection) getContext().getSelection();
    refreshAction.selectionChanged(selection);
    closeProjectAction.selectionChanged(selection);
  }
}
