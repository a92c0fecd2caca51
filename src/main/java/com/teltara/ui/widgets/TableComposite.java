/*
 * Wraps a single-selection JFace table in a titled group that spans a given number of columns of
 * its parent's grid. The constructor stores all settings and then builds the widgets, so the
 * group, viewer and columns exist as soon as construction returns. Columns come from the label
 * array in order, and the supplied label provider turns each input element into the text of those
 * columns. setInput hands an array or collection to the viewer through an ArrayContentProvider,
 * and setTitle changes the group's caption.
 */
package com.teltara.ui.widgets;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class TableComposite extends Composite {

	private TableViewer tableViewer;
	private Group group;

	private int columnSpan = 1;
	private String[] columnLabels;
	private ITableLabelProvider labelProvider;
	private String title;
	private int heightHint;
	private int columnWidth;
	/**
	 * Width in pixels that the shorter constructor gives every column.
	 */
	private static final int defaultColumnWidth = 90;

	public TableComposite(Composite parent, int style,
			int columnSpan, String[] columnLabels,
			ITableLabelProvider labelProvider, String title, int heightHint) {
		this(parent, style, columnSpan, columnLabels, labelProvider, title,
				heightHint, defaultColumnWidth);
	}

	public TableComposite(Composite parent, int style,
			int columnSpan, String[] columnLabels,
			ITableLabelProvider labelProvider, String title, int heightHint,
			int columnWidth) {
		super(parent, style);
		this.columnSpan = columnSpan;
		this.columnLabels = columnLabels;
		this.labelProvider = labelProvider;
		this.title = title;
		this.heightHint = heightHint;
		this.columnWidth = columnWidth;
		// Must run after every field above is set, since createContents reads them all.
		createContents();
	}

	protected void createContents() {
		GridLayout layout;
		GridData gridData;

		// this composite
		Composite parent = this;
		layout = new GridLayout(1, false);
		layout.verticalSpacing = 2;
		layout.marginTop = 0;
		layout.marginWidth = 2;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		// layout data
		parent.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true,
				columnSpan, 1));

		// group title
		group = new Group(parent, SWT.NONE);
		group.setText(title);
		layout = new GridLayout(1, false);
		layout.marginTop = 2;
		layout.marginBottom = 8;
		layout.horizontalSpacing = 10;
		layout.verticalSpacing = 5;
		group.setLayout(layout);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		group.setLayoutData(gridData);

		// table
		tableViewer = new TableViewer(group, SWT.SINGLE | SWT.BORDER
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Preferred table height in pixels; the table can still grow with the group because it
		// fills both ways.
		gridData.heightHint = heightHint;
		tableViewer.getTable().setLayoutData(gridData);

		// create columns
		createTableColumns();

		// Column index i in the label provider matches columnLabels[i], so the provider must
		// handle as many indices as there are labels.
		tableViewer.setLabelProvider(labelProvider);
		tableViewer.setContentProvider(new ArrayContentProvider());
	}

	/**
	 * Create a column for each name in the string array passed into the
	 * constructor.
	 */
	private void createTableColumns() {
		// set layout on the table for dynamic column sizing
		TableLayout tableLayout = new TableLayout();
		tableViewer.getTable().setLayout(tableLayout);
		for (int i=0; i<columnLabels.length; i++) {
			// Equal weights let the TableLayout share the table width evenly among all columns
			// when it lays the table out; the width set below is only the starting width.
			tableLayout.addColumnData(new ColumnWeightData(10));
			
			// create column and set title
			TableViewerColumn column = new TableViewerColumn(tableViewer, SWT.NULL);
			column.getColumn().setText(columnLabels[i]);
			column.getColumn().setWidth(columnWidth);

		}
		// Lays the table out now so the weighted column widths apply right away.
		tableViewer.getTable().layout();
	}

	public void setInput(Object input) {
		// The ArrayContentProvider turns an array or collection into rows, and each element then
		// goes to the label provider.
		tableViewer.setInput(input);
	}

	public void setTitle(String title) {
		// Changes only the group caption; the title field keeps the constructor value.
		group.setText(title);
	}

}
