/*
 * Sets up each workbench window. The window starts at 1024x768 with cool bar and status line, and
 * ApplicationActionBarAdvisor fills its menus and bars. Once it is open, the Explorer gets its
 * initial project selection.
 */
package com.teltara.ui;

import com.teltara.ui.views.explorer.Explorer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor
{

    public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer)
    {
        super(configurer);
    }

    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
    {
        return new ApplicationActionBarAdvisor(configurer);
    }

    public void preWindowOpen()
    {
        IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
        configurer.setInitialSize(new Point(1024, 768));
        // The "main" toolbar of ApplicationActionBarAdvisor.fillCoolBar lives in the cool bar.
        configurer.setShowCoolBar(true);
        configurer.setShowStatusLine(true);
    }

    public void postWindowOpen()
    {
        // findCommonNavigator can answer null, e.g. when no Explorer is open, and then no initial
        // selection is made.
        Explorer explorer = (Explorer) Explorer.findCommonNavigator();
        if (explorer != null)
        {
            explorer.setInitialProjectSelection();
        }
    }
}
