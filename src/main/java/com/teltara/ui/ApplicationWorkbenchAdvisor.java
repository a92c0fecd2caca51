/*
 * Sets up the workbench for this application. It supplies the window advisor, the initial
 * perspective and the default page input, and turns on saving and restoring of window state.
 * Before the first window opens it loads resources through DictionManager. Before shutdown it
 * hides any open CompareView, and after shutdown it saves the workspace.
 */
package com.teltara.ui;

import com.teltara.ui.views.CompareView;
import com.teltara.ui.views.explorer.ExplorerRoot;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor
{

    public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
            IWorkbenchWindowConfigurer configurer)
    {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }

    public String getInitialWindowPerspectiveId()
    {
        return Perspective.ID;
    }
    
    
    public void initialize(IWorkbenchConfigurer configurer) {
        super.initialize(configurer);
        // Window state is saved on exit and restored on the next start, which is why preShutdown
        // closes comparison views first.
        configurer.setSaveAndRestore(true);
    }

    /**
     * Fills the install area's resources before the first window opens and restores its views.
     */
    public void preStartup()
    {
        DictionManager.getInstance().loadResources();
    }

    public IAdaptable getDefaultPageInput()
    {
        return new ExplorerRoot();
    }


    public boolean preShutdown()
    {
        IWorkbenchPage page = PlatformUI.getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        IViewReference[] viewReferences = page.getViewReferences();
        for (IViewReference viewRef : viewReferences)
        {
            // getView(false) does not create views that have not been restored yet; those return
            // null and are skipped.
            IViewPart viewPart = viewRef.getView(false);
            if (viewPart != null)
            {
                if (viewPart instanceof CompareView)
                {
                    // Hidden so the saved layout does not bring comparison views back on the next
                    // start.
                    page.hideView(viewPart);
                }
            }
        }
        return super.preShutdown();
    }
    
    @Override
    public void postShutdown() {
        super.postShutdown();
        // Try to save the workspace
        try {
            // A full save (true) of the workspace, taken after the workbench has shut down.
            ResourcesPlugin.getWorkspace().save(true, null);
        } catch (CoreException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postStartup() {
        
    }
}
