/*
 * Sets up the perspective's initial layout with the editor area hidden. The explorer sits at the
 * left and the text view at the right. Below the text view is a tabbed folder with the output and
 * segment views, plus reserved places for report and compare views opened later.
 */
package com.teltara.ui;

import com.teltara.ui.views.CompareView;
import com.teltara.ui.views.ReportView;
import com.teltara.ui.views.TextView;
import com.teltara.ui.views.output.OutputView;
import com.teltara.ui.views.output.SegmentView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

  public static final String ID = Perspective.class.getCanonicalName();

  public void createInitialLayout(IPageLayout layout) {
    String editorArea = layout.getEditorArea();

    layout.setEditorAreaVisible(false);
    layout.setFixed(false);

    // The ratio gives the explorer 15% of the width beside the editor area.
    layout.addView("com.teltara.ui.views.explorer", IPageLayout.LEFT, 0.15f, editorArea);
    layout.addView(TextView.ID, IPageLayout.RIGHT, 0.50f, editorArea);

    IFolderLayout folder = layout.createFolder("folder", IPageLayout.BOTTOM, 0.5f, TextView.ID);

    // Placeholders of the form primary:secondary make these two report view instances open inside
    // the folder when shown later.
    folder.addPlaceholder(ReportView.ID + ":combined");
    folder.addPlaceholder(ReportView.ID + ":individual");
    folder.addPlaceholder(CompareView.ID);
    folder.addView(OutputView.ID);
    folder.addView(SegmentView.ID);
  }

}
