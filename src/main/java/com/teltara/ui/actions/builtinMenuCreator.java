/*
 * Builds the drop-down menu of built-in dictionaries, with one item for each built-in variable
 * that is an IDictionary; each item opens an edit dialog for its dictionary. The menu is built on
 * the first getMenu(Menu) call and reused until dispose() clears it. Dialog edits are saved back
 * only when the dictionary also implements IUserDictionary.
 */
package com.teltara.ui.actions;

import com.teltara.ui.dialogs.EditDictionaryDialog;
import com.teltara.ui.models.IDictionVariable;
import com.teltara.ui.models.IDictionary;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.variables.DictionVariables;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;

class builtinMenuCreator implements IMenuCreator{
	private final Logger logger = Logger.getLogger(getClass().getName());
	
	/** Menu control handle. */
	Menu menu;
	private IWorkbenchWindow window;
	
	public builtinMenuCreator (IWorkbenchWindow window) {
		this.window = window;
	}
	
	/*
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public void dispose() {
		if (menu != null) {
			menu.dispose();
		}
		// Clearing the field lets the next getMenu(Menu) build a fresh menu.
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
		// Built once; later calls return the cached menu unchanged.
		if (menu == null) {
			menu = new Menu(parent);
			try {
				for (IDictionVariable var : DictionVariables.getBuiltinDictionaryVariables()) {
					// Variables that are not dictionaries get no item.
					if (var instanceof IDictionary) {
						// Final so the anonymous listener captures this iteration's dictionary.
						final IDictionary d = (IDictionary) var;
						MenuItem item = new MenuItem(menu, SWT.NONE);
						item.setText(d.getName());
						item.addSelectionListener(new SelectionAdapter() {
							@Override
							public void widgetSelected(SelectionEvent e) {
								try {
									EditDictionaryDialog dlg = new EditDictionaryDialog(window.getShell(), d, true);
									// On OK, the dialog's entries replace the dictionary's entries
									// only if it implements IUserDictionary; otherwise the edits
									// are dropped.
									if (dlg.open() == Window.OK) {
										if (d instanceof IUserDictionary) {
											((IUserDictionary)d).setEntries(dlg.getEntries());
										}
									}
								} catch (Exception exc) {
									// Dialog and save errors are logged so they do not propagate
									// out of the menu listener.
									logger.error(exc);
								}
							}
						});
					}
				}
			} catch (IOException e) {
				// If listing the built-ins fails, an error box appears and the menu keeps whatever
				// items were added so far, possibly none; that partial menu stays cached until
				// dispose().
				MessageDialog.openError(window.getShell(), "Error",  e.getMessage());
			}
		}
		return menu;
	}
}
