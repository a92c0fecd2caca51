/*
 * Contract for any object that hands out an SWT Table widget.
 */
package com.teltara.ui.models;

import org.eclipse.swt.widgets.Table;

public interface ICopyTable {
	
	public Table getTable();

}
