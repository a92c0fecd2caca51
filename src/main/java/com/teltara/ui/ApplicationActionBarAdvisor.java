/*
 * Builds the main window's menu bar and toolbar. The workbench calls makeActions once for each
 * window before the fill methods, so the fill methods only place actions that already exist in the
 * fields. fillMenuBar lays out the File, Edit, Window and Help menus. fillCoolBar stores a new
 * toolbar manager in a static field that createContributionItem adds to, so that field holds the
 * toolbar from the most recent fillCoolBar call. Because createContributionItem is public and
 * static, anything else that calls it must do so after fillCoolBar, or toolbar is still null.
 */
package com.teltara.ui;

import com.teltara.ui.actions.EditElephantAction;
import com.teltara.ui.actions.EditGlobalSettingsAction;
import com.teltara.ui.actions.ExportProjectAction;
import com.teltara.ui.actions.ImportProjectAction;
import com.teltara.ui.actions.MigrationAction;
import com.teltara.ui.actions.NewProjectAction;
import com.teltara.ui.actions.ProjectFilterAction;
import com.teltara.ui.actions.QuickOpenViewAction;
import com.teltara.ui.actions.SampleProjectAction;
import com.teltara.ui.actions.ShowBuiltinsAction;
import com.teltara.ui.views.TextView;
import com.teltara.ui.views.output.OutputView;
import com.teltara.ui.views.output.SegmentView;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

public class ApplicationActionBarAdvisor extends ActionBarAdvisor
{

    /**
     * Static and shared with createContributionItem; replaced on each fillCoolBar call.
     */
    private static IToolBarManager toolbar;

    // Actions - important to allocate these only in makeActions, and then use
    // them
    // in the fill methods. This ensures that the actions aren't recreated
    // when fillActionBars is called with FILL_PROXY.
    private IWorkbenchAction exitAction;

    private IWorkbenchAction helpAction;

    private IWorkbenchAction aboutAction;

    private IWorkbenchAction resetPerspectiveAction;

    /**
     * Application actions built from this plug-in's own classes; unlike the factory actions above,
     * they are not passed to register.
     */
    private IAction migrateAction;

    private IAction importProjectAction;

    private IAction exportProjectAction;

    private IAction newProjectAction;

    private IAction sampleProjectAction;

    private IAction settingsAction;

    private IAction elephantAction;

    private IAction filterProjectAction;

    private IAction showBuiltinsAction;

    /**
     * Created by ActionFactory, so they retarget to the active part's handler rather than doing
     * the edit themselves.
     */
    private IAction cutAction;

    private IAction copyAction;

    private IAction pasteAction;

    private IAction deleteAction;

    /**
     * Each one opens a single view by its ID from the Window menu.
     */
    private IAction openExplorerAction;

    private IAction openTextViewAction;

    private IAction openOutputViewAction;

    private IAction openSegmentViewAction;

    public ApplicationActionBarAdvisor(IActionBarConfigurer configurer)
    {
        super(configurer);
    }

    /**
     * Must create every action that the fill methods use, since those methods add the fields
     * without null checks.
     */
    protected void makeActions(final IWorkbenchWindow window)
    {
        // Creates the actions and registers them.
        newProjectAction = new NewProjectAction(window);
        migrateAction = new MigrationAction(window);
        importProjectAction = new ImportProjectAction(window);
        exportProjectAction = new ExportProjectAction(window);
        sampleProjectAction = new SampleProjectAction(window);
        settingsAction = new EditGlobalSettingsAction(window);
        elephantAction = new EditElephantAction(window);
        filterProjectAction = new ProjectFilterAction(window);
        exitAction = ActionFactory.QUIT.create(window);
        // register binds the action to the window's key bindings and has the advisor dispose it
        // with the window.
        register(exitAction);

        // Gets the about action from the actionFactory.
        aboutAction = ActionFactory.ABOUT.create(window);
        aboutAction.setImageDescriptor(Activator
                .getImageDescriptor("icons/diction16.png")); //$NON-NLS-1$
        register(aboutAction);

        // Gets help contents action.
        helpAction = ActionFactory.HELP_CONTENTS.create(window);
        register(helpAction);

        // Windows menu actions
        resetPerspectiveAction = ActionFactory.RESET_PERSPECTIVE.create(window);
        // Replaces the label supplied by the factory.
        resetPerspectiveAction.setText("Reset Perspective");
        resetPerspectiveAction.setImageDescriptor(Activator
                .getImageDescriptor("icons/refresh.gif")); //$NON-NLS-1$
        register(resetPerspectiveAction);
        // Not registered, unlike the factory actions around it; it appears only on the Edit menu.
        showBuiltinsAction = new ShowBuiltinsAction(window);

        cutAction = ActionFactory.CUT.create(window);
        register(cutAction);
        copyAction = ActionFactory.COPY.create(window);
        register(copyAction);
        pasteAction = ActionFactory.PASTE.create(window);
        register(pasteAction);
        deleteAction = ActionFactory.DELETE.create(window);
        register(deleteAction);

        // Window menu view actions
        openExplorerAction = new QuickOpenViewAction("Project Explorer",
                "com.teltara.ui.views.explorer", window); //$NON-NLS-1$
        openExplorerAction.setImageDescriptor(Activator
                .getImageDescriptor("icons/filenav.gif")); //$NON-NLS-1$
        openTextViewAction = new QuickOpenViewAction("Text Viewer",
                TextView.ID, window);
        openTextViewAction.setImageDescriptor(Activator
                .getImageDescriptor("icons/file.gif")); //$NON-NLS-1$
        openOutputViewAction = new QuickOpenViewAction("Project Report Viewer",
                OutputView.ID, window);
        openOutputViewAction.setImageDescriptor(Activator
                .getImageDescriptor("icons/reports.gif")); //$NON-NLS-1$
        openSegmentViewAction = new QuickOpenViewAction(
                "File Report Viewer", SegmentView.ID, window);
        openSegmentViewAction.setImageDescriptor(Activator
                .getImageDescriptor("icons/segment.gif")); //$NON-NLS-1$

    }

    /**
     * Menus appear in the order they are added: File, Edit, Window, Help.
     */
    protected void fillMenuBar(IMenuManager menuBar)
    {
        MenuManager fileMenu = new MenuManager("&File",
                "fileStart"); //$NON-NLS-1$
        menuBar.add(fileMenu);

        // Placing the "additions" marker after File lets menus contributed by other plug-ins
        // appear between File and Edit.
        menuBar.add(new GroupMarker("additions")); //$NON-NLS-1$

        fileMenu.add(new Separator());
        fileMenu.add(newProjectAction);
        fileMenu.add(sampleProjectAction);
        fileMenu.add(new Separator());
        fileMenu.add(settingsAction);
        fileMenu.add(elephantAction);
        fileMenu.add(new Separator());
        fileMenu.add(filterProjectAction);
        fileMenu.add(migrateAction);
        fileMenu.add(importProjectAction);
        fileMenu.add(exportProjectAction);
        fileMenu.add(new Separator());
        fileMenu.add(exitAction);

        MenuManager editMenu = new MenuManager("&Edit",
                "edit"); //$NON-NLS-1$
        menuBar.add(editMenu);
        editMenu.add(cutAction);
        editMenu.add(copyAction);
        editMenu.add(pasteAction);
        editMenu.add(deleteAction);
        editMenu.add(new Separator());
        // Named "additions" so that contributed Edit items go after the clipboard actions and
        // before showBuiltinsAction.
        editMenu.add(new Separator("additions")); //$NON-NLS-1$
        editMenu.add(showBuiltinsAction);

        MenuManager windowMenu = new MenuManager("&Window",
                "window"); //$NON-NLS-1$
        menuBar.add(windowMenu);
        windowMenu.add(resetPerspectiveAction);
        windowMenu.add(new Separator());
        windowMenu.add(openExplorerAction);
        windowMenu.add(openTextViewAction);
        windowMenu.add(openOutputViewAction);
        windowMenu.add(openSegmentViewAction);
        windowMenu.add(new Separator());
        
        MenuManager helpMenu = new MenuManager("&Help",
                "help"); //$NON-NLS-1$
        menuBar.add(helpMenu);
        // Help menu
        helpMenu.add(helpAction);
        helpMenu.add(new Separator());
        helpMenu.add(aboutAction);
    }

    /**
     * The toolbar field must be assigned first, because each createContributionItem call below
     * adds to it.
     */
    protected void fillCoolBar(ICoolBarManager coolBar)
    {
        toolbar = new ToolBarManager(coolBar.getStyle() | 0x400);
        // Registers the toolbar in the cool bar under the ID "main".
        coolBar.add(new ToolBarContributionItem(toolbar, "main"));
        createContributionItem(newProjectAction);
        createContributionItem(sampleProjectAction);
        toolbar.add(new Separator());
        createContributionItem(settingsAction);
        createContributionItem(elephantAction);
        toolbar.add(new Separator());
        createContributionItem(resetPerspectiveAction);
        createContributionItem(helpAction);
        toolbar.add(new Separator());
    }

    /**
     * Wraps the action so its label always shows beside any icon; needs fillCoolBar to have set
     * toolbar first.
     */
    public static void createContributionItem(IAction action)
    {
        ActionContributionItem item = new ActionContributionItem(action);
        item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
        toolbar.add(item);
    }
}
