/*
 * Menu action, enabled only for a non-empty selection made up solely of projects. Running it tags
 * each project with the hide property and refreshes the Explorer, whose filter then drops them.
 */
package com.teltara.ui.actions;

import com.teltara.ui.DictionConstants;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.explorer.Explorer;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.BaseSelectionListenerAction;

/**
 * Hides the selected projects through the hide.project property; OpenProjectAction shows them
 * again.
 */
public class CloseProjectAction extends BaseSelectionListenerAction {

	/**
	 * shell and provider are not kept; the selection reaches the action through updateSelection.
	 */
	public CloseProjectAction(Shell shell, ISelectionProvider provider) {
		super("Close Project");
		setToolTipText("Close the selected projects");
	}

	@Override
	public void run() {
		for (Object o : getStructuredSelection().toList()) {
			ProjectUtil.setProjectProperty((IProject) o, DictionConstants.PROJECT_HIDE_PROP);
		}
		Explorer.findCommonNavigator().getCommonViewer().refresh();
	}

	@Override
	protected boolean updateSelection(IStructuredSelection selection) {
		for (Object o : selection.toList()) {
			if (!(o instanceof IProject))
				return false;
		}
		// An empty selection passes the loop unchecked, so it is rejected here.
		return !selection.isEmpty();
	}
}
