/*
 * Exports the words of a project's segmented output through a menu or toolbar action. run(IAction)
 * finds the output view's current file and the project that owns it, and asks for a target path
 * and delimiter in ExportWordsDialog. It then hands the work to doExport, which runs ExportUtil on
 * a worker thread behind a progress dialog. After that returns, the target file is opened with the
 * program the operating system associates with it.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.dialogs.ExportWordsDialog;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.ISettings;
import com.teltara.ui.models.LongOption;
import com.teltara.ui.util.ExportUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.output.OutputView;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ExportWordsAction extends Action implements
		IWorkbenchWindowActionDelegate {

	private final Logger logger = Logger.getLogger(this.getClass().getName());
	private ISelectionProvider provider;
	private OutputView outputView;
	private ISettings settings;

	public ExportWordsAction(OutputView outputView) {
		super();
		this.setText("Export Insistence Words");
		this.setToolTipText("Export Insistence Words");
		this.setImageDescriptor(Activator
				.getImageDescriptor("icons/wave.jpg"));
		this.outputView = outputView;
	}

	/**
	 * Shared entry point for both the workbench delegate call and the plain Action run(), which
	 * passes this action as the argument.
	 */
	public void run(IAction action) {

		IProject project = null;
		
		final File outputFile = outputView.getOutputFile();
		// With no file shown in the output view there is nothing to export, so the action quietly
		// does nothing.
		if (outputFile == null) return;
		
		project = ProjectUtil.fileToIFile(outputFile).getProject();
		final DictionProject dictionProject = DictionManager.getDictionProject(project);
		ISettings settings = dictionProject.getSettings();
		
		// Any long option other than SEGMENT stops the export here with an information dialog,
		// before the export dialog is built.
		if (settings.getLongOption() != LongOption.SEGMENT) {
			MessageDialog.openInformation(Activator.getActiveWorkbenchShell(),
					"Information","'Export Insistence Words' requires segmented output.");
			return;
		}
		
		ExportWordsDialog dialog = new ExportWordsDialog(Activator.getActiveWorkbenchShell(), dictionProject);
		
		// Cancelling the dialog skips both the export and the launch.
		if(dialog.open() == WizardDialog.OK) {
			
			final String filePath = dialog.getFilePath();
			final String delimiter = dialog.getDelimiter();
			
			doExport(dictionProject, outputFile, filePath, delimiter);
			
			// ProgressMonitorDialog.run blocks until the export thread ends, so the launch happens
			// only after doExport has returned. The busy cursor covers the launch itself.
			BusyIndicator.showWhile(Display.getDefault(), new Runnable() {
				public void run() {
					Program.launch(filePath);
				}
			});
			
		}
	}

	private void doExport(final DictionProject project, final File outputFile, 
			final String filePath, final String delimiter) {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Activator
				.getActiveWorkbenchShell());

		try {
			// fork=true runs the export off the UI thread. cancelable=false means the monitor
			// never reports a cancel request.
			dialog.run(true, false, new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) {
					monitor.beginTask("Exporting Insistence Words... ", IProgressMonitor.UNKNOWN);
					
					// Export errors are caught inside the runnable, so monitor.done is still
					// reached and they never arrive as an InvocationTargetException.
					try {
						File exportFile = new File(filePath);
						ExportUtil.exportInsistenceWords(project, outputFile,
								exportFile, delimiter);
					} catch (final Exception e) {
						logger.error(e);
						// The error dialog is posted to the UI thread because widgets cannot be
						// opened from the forked worker thread.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(Activator
										.getActiveWorkbenchShell(), "Error",
										e.getMessage());
							}
						});
					}
					monitor.done();
				}
			});
		} catch (final InvocationTargetException targetException) {
			logger.error(targetException.getCause());
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// An InvocationTargetException may carry no cause; in that case the failure is
					// only logged.
					if (targetException.getCause() != null) {
						MessageDialog.openError(Activator
								.getActiveWorkbenchShell(), "Error",
								targetException.getCause().getMessage());
					}
				}
			});
		} catch (final Exception e) {
			logger.error(e);
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(Activator
							.getActiveWorkbenchShell(), "Error", e
							.getMessage());
				}
			});
		}
	}

	/**
	 * Always enabled; whether the export can proceed is checked inside run instead.
	 */
	public boolean isEnabled() {
		return true;
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

	@Override
	public void run() {
		this.run(this);
	}

	public void init(IWorkbenchWindow window) {

	}

	public void dispose() {

	}

}
