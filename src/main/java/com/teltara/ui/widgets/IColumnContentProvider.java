package com.teltara.ui.widgets;

/**
 * This interface is used to provide a content provider with additional information
 * about Column content being sent to the table viewer.
 *
 */
public interface IColumnContentProvider {
    /**
     * Gives the element's value for the column index as a Comparable.
     */
    public Comparable<?> getValue(Object element, int column);
}
