/*
 * Resets the input and output views across the workbench. run walks the views that ProjectUtil
 * reports as opened and handles each by its type: a TextView gets a null input, an OutputView or
 * SegmentView is cleared, and a CompareView is hidden through DictionManager instead. Any other
 * view type is left untouched. The no-argument run forwards to run(IAction), and init replaces the
 * window given at construction, though run never reads it.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.CompareView;
import com.teltara.ui.views.TextView;
import com.teltara.ui.views.output.OutputView;
import com.teltara.ui.views.output.SegmentView;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ClearViewsAction extends Action implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow window;
    
    public ClearViewsAction(IWorkbenchWindow window) {
        setText("Clear Views");
        setToolTipText("Clears the content from the input and output views");
        setImageDescriptor(Activator.getImageDescriptor("icons/clear_views.gif"));
        this.window = window;
    }

    public void run(IAction a) {
        List<IViewPart> viewParts = ProjectUtil.getOpenedViews();
        // Because this is an else-if chain, a view matching more than one type is handled only by
        // the first branch it matches.
        for (IViewPart viewPart: viewParts) {
            if (viewPart instanceof TextView) {
                TextView textView = (TextView)viewPart;
                // Passing null for both arguments is how a text view is emptied here.
                textView.setInput(null, null);
            } else if (viewPart instanceof OutputView) {
                OutputView outputView = (OutputView)viewPart;
                outputView.clearInput();
            } else if (viewPart instanceof SegmentView) {
                SegmentView segmentView = (SegmentView)viewPart;
                segmentView.clearInput();
            } else if (viewPart instanceof CompareView) {
                // The loop variable is not used, so this call repeats once for each opened
                // CompareView.
                DictionManager.hideCompareView();
            }
        }
    }
    
    public void run() {
        run(this);
    }

    public void selectionChanged(IAction action, ISelection selection) {

    }

    public void dispose() {

    }

    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

}
