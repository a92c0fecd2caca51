/*
 * Hyperlink that is drawn underlined from the moment it is built, while text painting is handed
 * unchanged to the superclass.
 */
package com.teltara.ui.views.output;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Hyperlink;

class MyHyperlink extends Hyperlink {

	public MyHyperlink(Composite parent, int style) {
		super(parent, style);
		setUnderlined(true);
	}

	@Override
	public void paintText(GC gc, Rectangle bounds) {
		super.paintText(gc, bounds);
	}
}
