/*
 * Supplies the text of a three-column table row for each Count element: column 0 shows its key,
 * column 1 its value and column 2 its rel, and no column gets an image.
 */
package com.teltara.ui.views.output.providers;

import com.teltara.ui.views.output.models.Count;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider class for Count elements.
 */
public class CountLabelProvider extends LabelProvider implements ITableLabelProvider {
	/**
	 * Constructor.
	 */
	public CountLabelProvider() {
		super();
	}

	@Override
	public Image getColumnImage(final Object element, final int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(final Object element, final int columnIndex) {
		// Any element that is not a Count makes this cast throw a ClassCastException.
		Count count = (Count) element;
		// Stays empty for any column index outside 0 to 2.
		String results = "";
		switch (columnIndex) {
		case 0:
			results = count.getKey();
			break;
		case 1:
			results = count.getValue();
			break;
		case 2:
			results = count.getRel();
			break;
		default:
			break;
		}

		return results;
	}

}
