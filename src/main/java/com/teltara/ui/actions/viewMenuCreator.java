/*
 * Builds a drop-down menu with one item for each view in the workbench view registry; choosing an
 * item shows that view in the active page. Unlike builtinMenuCreator, it discards and rebuilds the
 * menu on every getMenu(Menu) call, so the list matches the registry at the time of that call.
 */
package com.teltara.ui.actions;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

class viewMenuCreator  implements IMenuCreator{
	
	private final Logger logger = Logger.getLogger(getClass().getName());
	
	/** Menu control handle. */
	Menu menu;
	private IWorkbenchWindow window;
	
	public viewMenuCreator (IWorkbenchWindow window) {
		this.window = window;
	}
	
	/*
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose() {
		if (menu != null) {
			menu.dispose();
		}
		menu = null;
	}
	
	/*
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public Menu getMenu(Control parent) {
		// Returns null; only the Menu overload builds items.
		return null;
	}
	
	/*
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public Menu getMenu(Menu parent) {
		// The old menu is disposed before it is replaced, so repeated rebuilds do not leave
		// earlier SWT menus alive.
		if (menu != null) {
			menu.dispose();
		}
		menu = new Menu(parent);

		final IViewRegistry reg = window.getWorkbench().getViewRegistry();
		// The descriptor is final so each listener opens its own view's id.
		for (final IViewDescriptor d : reg.getViews()) {
			MenuItem item = new MenuItem(menu, SWT.NONE);
			item.setText(d.getLabel());
			item.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					try {
						// Failures from showView are logged, and the menu stays usable.
						window.getActivePage().showView(d.getId());
					} catch (Exception exc) {
						logger.error(exc);
					}
				}
			});
		}
		return menu;
	}
}
