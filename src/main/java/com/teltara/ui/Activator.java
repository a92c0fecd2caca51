/*
 * Manages the plug-in's life cycle and gives the rest of the UI static access to the bundle and
 * its preferences. On start it records the shared instance, configures log4j from a properties
 * file at the bundle root, and creates the DictionManager singleton; stop clears the shared
 * instance. The static helpers all reach the bundle through getDefault, so they work only between
 * start and stop. Image lookups cache descriptors in the plug-in's image registry keyed by the
 * relative path, and the preference accessors delegate to the plug-in's preference store.
 */
package com.teltara.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin
{

    // The plug-in ID
    public static final String PLUGIN_ID = "com.teltara.ui"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /**
     * Set only when log4j initialization succeeds; after an IOException it stays null.
     */
    private Logger logger;

    /**
     * The constructor
     */
    public Activator()
    {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception
    {
        super.start(context);
        // Must be set before initializeLog4j, because its error path calls
        // getActiveWorkbenchShell, which goes through getDefault().
        plugin = this;
        initializeLog4j();
        // Ensure manager is instantiated
        DictionManager.getInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
        // Cleared before super.stop, so any static helper called after this point gets null from
        // getDefault and fails with a NullPointerException.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault()
    {
        // Null before start has run and after stop.
        return plugin;
    }

    /**
     * Loads log4j.properties from the bundle's file-system root and may rewrite it with a root
     * logger level from the LogLevel system property before configuring log4j from that file.
     */
    private void initializeLog4j()
    {
        try
        {
            // Retrieve path to root of bundle and provide it to
            // PropertyConfigurator
            URL url = FileLocator.find(getBundle(), new Path("/"), null); //$NON-NLS-1$
            // toFileURL turns the bundle URL into a file: URL, so its path can be used with
            // java.io.File below.
            String root = FileLocator.toFileURL(url).getPath();
            IPath path = new Path(root + "/log4j.properties"); //$NON-NLS-1$
            Properties properties = new Properties();
            File file = new File(path.toOSString());
            FileInputStream fis = new FileInputStream(file);
            properties.load(fis);
            fis.close();
            // For example, running with -DLogLevel=DEBUG sets log4j.rootLogger to "DEBUG,stdout,R"
            // and writes the file back to disk, so the override stays in the file for later
            // starts; Properties.store does not keep the original comments or ordering.
            String logLevel = System.getProperty("LogLevel"); //$NON-NLS-1$
            if (logLevel != null)
            {
                properties.setProperty("log4j.rootLogger", logLevel //$NON-NLS-1$
                        + ",stdout,R");//$NON-NLS-1$
                OutputStream os = new FileOutputStream(file);
                properties.store(os, null);
                os.close();
            }
            // Configures log4j from the path rather than the in-memory Properties, so it re-reads
            // the file just written.
            PropertyConfigurator.configure(path.toOSString());
            this.logger = Logger.getLogger(Activator.class);
            logger.info("initialize Log4J"); //$NON-NLS-1$
        }
        catch (IOException e)
        {
            // The plug-in starts before the workbench and its display exist; the error is then
            // only printed.
            if (PlatformUI.isWorkbenchRunning() && Display.getCurrent() != null)
            {
                // May be null when no workbench window is active.
                Shell shell = getActiveWorkbenchShell();
                MessageDialog.openError(shell, "Error", //$NON-NLS-1$
                        "Error initializing Log4j"); //$NON-NLS-1$
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns the active workbench window
     * 
     * @return the active workbench window
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow()
    {
        // Returns null when no window is active; throws NullPointerException when called outside
        // start and stop.
        return getDefault().getWorkbench().getActiveWorkbenchWindow();
    }

    /**
     * Returns the active workbench shell or <code>null</code> if none
     * 
     * @return the active workbench shell or <code>null</code> if none
     */
    public static Shell getActiveWorkbenchShell()
    {
        IWorkbenchWindow window = getActiveWorkbenchWindow();
        if (window != null)
        {
            return window.getShell();
        }
        return null;
    }

    /**
     * Returns the image descriptor with the given relative path.
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        // The registry is keyed by the path string: the first call resolves the path inside the
        // bundle and caches the descriptor, and later calls return the cached one.
        ImageDescriptor id = getDefault().getImageRegistry().getDescriptor(path);
        if (id==null) {
            URL url = FileLocator.find(getDefault().getBundle(), new Path(path), null);
            id = ImageDescriptor.createFromURL(url);
            getDefault().getImageRegistry().put(path, id);
        } 
        return id;
    }    
    
    /**
     * Returns the image for the given relative path.
     */
    public static Image getImage(String path)
    {
        // The descriptor is registered and then fetched again as an Image, so the registry creates
        // and owns the image; callers must not dispose it.
        Image image = getDefault().getImageRegistry().get(path);
        if (image==null) {
            URL url = FileLocator.find(getDefault().getBundle(), new Path(path), null);
            ImageDescriptor desc = ImageDescriptor.createFromURL(url);
            getDefault().getImageRegistry().put(path, desc);
            image = getDefault().getImageRegistry().get(path);
        } 
        return image;
    }      

    /**
     * Builds an absolute path to a file inside the bundle, for example "data/x.txt" under the
     * bundle root; returns null if the file does not exist or the bundle location cannot be
     * resolved.
     */
    public static File getFileFromPlugin(String filePath)
    {
        File file = null;
        try
        {
            // Resolve path to any plug-in file
            String pluginPath = FileLocator.resolve(
                    getDefault().getBundle().getEntry("/")).getPath(); //$NON-NLS-1$
            StringBuffer sb = new StringBuffer();
            sb.append(pluginPath);
            sb.append("/"); //$NON-NLS-1$
            sb.append(filePath);
            IPath path = new Path(sb.toString());
            file = new File(path.toOSString());
            // A path that resolves but points at no file gives null, the same result as an
            // IOException.
            if (!file.exists())
            {
                file = null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return file;
    }
    
    /**
     * Returns the empty string when the key has neither a value nor a default.
     */
    public String getPreference(String key) {
        IPreferenceStore store = this.getPreferenceStore();
        return store.getString(key);
    }
    
    public void setPreference(String key, String value) {
        IPreferenceStore store = this.getPreferenceStore();
        store.setValue(key, value);
    }   
    
    /**
     * Returns false when the key has neither a value nor a default.
     */
    public boolean getBooleanPreference(String key) {
        IPreferenceStore store = this.getPreferenceStore();
        return store.getBoolean(key);
    }
    
    public void setBooleanPreference(String key, boolean value) {
        IPreferenceStore store = this.getPreferenceStore();
        store.setValue(key, value);
    }       
}
