/*
 * Navigator action provider whose lifecycle hooks do nothing beyond storing the extension site.
 * Its only behavior is handleKeyPressed, which vetoes a plain F2 press.
 */
package com.teltara.ui.views.explorer;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;

/**
 * Blocks the F2 key on common viewer
 * 
 */
public class RefactorActionProvider extends CommonActionProvider {

	private IActionBars actionBars;
	private ICommonActionExtensionSite site;

	@Override
	public void init(ICommonActionExtensionSite anActionSite) {
		site = anActionSite;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void fillActionBars(IActionBars actionBars) {
	}

	@Override
	public void fillContextMenu(IMenuManager menu) {
	}

	@Override
	public void setContext(ActionContext context) {
	}

	@Override
	public void updateActionBars() {
	}

	public void handleKeyPressed(KeyEvent event) {
		// Only F2 with no modifier keys is blocked, so combinations such as Shift+F2 still get
		// through; setting doit to false cancels the key event.
		if (event.keyCode == SWT.F2 && event.stateMask == 0) {
			event.doit = false;
		}
	}

}
