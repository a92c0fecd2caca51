/*
 * Supplies the text of a five-column table row for each Variable element: a display name, its
 * value, its min and max range and its out-of-range entry, with no images.
 */
package com.teltara.ui.views.output.providers;

import com.teltara.ui.views.output.models.Variable;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider class for Variable elements.
 */
public class RangeLabelProvider extends LabelProvider implements ITableLabelProvider {
	/**
	 * Constructor.
	 */
	public RangeLabelProvider() {
		super();
	}

	@Override
	public Image getColumnImage(final Object element, final int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(final Object element, final int columnIndex) {
		Variable variable = (Variable) element;
		// Any column index beyond 4 returns this empty string.
		String results = "";
		switch (columnIndex) {
		case 0:
			// A label that is null or only whitespace falls back to the name, so a label of "  "
			// shows the name instead.
			if (variable.getLabel() != null && variable.getLabel().trim().length() > 0) {
				results = variable.getLabel();
			} else {
				results = variable.getName();
			}
			break;
		case 1:
			results = variable.getValue();
			break;
		case 2:
			results = variable.getMinRange();
			break;
		case 3:
			results = variable.getMaxRange();
			break;
		case 4:
			results = variable.getOutOfRange();
			break;
		default:
			break;
		}

		return results;
	}

}
