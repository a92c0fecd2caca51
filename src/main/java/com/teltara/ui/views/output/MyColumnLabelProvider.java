/*
 * Column label provider that remembers which table column it serves; the no-argument constructor
 * leaves the index at 0.
 */
package com.teltara.ui.views.output;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class MyColumnLabelProvider extends ColumnLabelProvider {

	private int columnIndex;

	public MyColumnLabelProvider() {}
	
	public MyColumnLabelProvider(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

}
