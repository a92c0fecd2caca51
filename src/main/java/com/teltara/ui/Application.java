/*
 * Runs the workbench on a display it creates and disposes afterwards. It turns the workbench's
 * restart code into the platform's restart exit, and passes any other code back as an Integer.
 * stop closes a running workbench from outside.
 */
package com.teltara.ui;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Starts the workbench. ApplicationWorkbenchAdvisor.preStartup fills the install area's resources
 * before any view reads them.
 */
public class Application implements IApplication
{

    public Object start(IApplicationContext context) throws Exception
    {
        Display display = PlatformUI.createDisplay();
        try
        {
            int returnCode = PlatformUI.createAndRunWorkbench(display,
                    new ApplicationWorkbenchAdvisor());
            if (returnCode == PlatformUI.RETURN_RESTART)
            {
                return IApplication.EXIT_RESTART;
            }
            return Integer.valueOf(returnCode);
        }
        finally
        {
            // Disposed in finally, so the display goes away even when the workbench run throws.
            display.dispose();
        }
    }

    public void stop()
    {
        // Nothing to close when the workbench never started or has already ended.
        if (!PlatformUI.isWorkbenchRunning())
        {
            return;
        }
        final IWorkbench workbench = PlatformUI.getWorkbench();
        final Display display = workbench.getDisplay();
        // syncExec runs the close on the display's thread and waits for it; the disposed check
        // skips the close once the display is gone.
        display.syncExec(new Runnable()
        {
            public void run()
            {
                if (!display.isDisposed())
                {
                    workbench.close();
                }
            }
        });
    }
}
