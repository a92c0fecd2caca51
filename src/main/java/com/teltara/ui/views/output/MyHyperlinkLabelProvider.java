/*
 * Draws each SegmentNode cell as hyperlink-styled text by reusing one off-screen link widget:
 * paint sets that widget's text to the node's original location and has it paint into the cell's
 * graphics context.
 */
package com.teltara.ui.views.output;

import com.teltara.ui.views.output.models.SegmentNode;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class MyHyperlinkLabelProvider extends StyledCellLabelProvider {

  private MyHyperlink link;

  public MyHyperlinkLabelProvider(Composite parent) {
    // Created once and shared by every cell; its text is replaced on each paint.
    link = new MyHyperlink(parent, SWT.WRAP);
    link.setForeground(Display.getDefault()
        .getSystemColor(SWT.COLOR_BLUE));
    link.setUnderlined(true);
  }

  @Override
  protected void paint(
      Event event, Object element) {
    SegmentNode segment = (SegmentNode) element;
    String value = segment.getOriginalLocation();
    link.setText(value);
    GC gc = event.gc;
    Rectangle cellRect = new Rectangle(event.x, event.y, event.width, event.height);
    // Widens the paint area to 4000 pixels, beyond the cell's own width.
    cellRect.width = 4000;
    link.paintText(gc, cellRect);
  }

}
