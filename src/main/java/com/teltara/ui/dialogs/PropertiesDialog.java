/*
 * Shows a read-only properties view for a workspace resource, with the layout chosen by whether
 * the resource is a project, a folder or a file. The constructor stores the resource and a date
 * format, and createDialogArea sets the title area and hands off to one of three builders. The
 * project view shows counts taken from the Diction output folder. The folder and file views each
 * fill the shared tableViewer with an analysis history sorted newest first. The folder history is
 * gathered in a progress dialog by matching each input file's ID against the reports of every
 * output file.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.InputFile;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PropertiesDialog extends TitleAreaDialog {

	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Created by the folder or file builder, whichever runs, and stays null when the resource is a
	 * project.
	 */
	private TableViewer tableViewer;

	/**
	 * The folder table needs an input file column because it mixes many files; the file table
	 * drops it because every row belongs to the dialog's own file.
	 */
	private static final String[] FOLDER_HEADINGS = { "Input File", "Output File", "Report", "Analysis Date" };
	private static final String[] FILE_HEADINGS = { "Output File", "Report", "Analysis Date" };

	private IResource iResource;

	/**
	 * Shared by the date columns of both history tables, so every date is shown in the same
	 * pattern.
	 */
	private SimpleDateFormat sdf;
	
    public PropertiesDialog(Shell parentShell, IResource iResource) {
        super(parentShell);
        // Adds maximize and resize to the default shell style so the wide history table can be
        // enlarged.
        setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
        this.iResource = iResource;
        this.sdf = new SimpleDateFormat(); 
		// Two-digit month and day, four-digit year, then a 12-hour clock with an AM/PM marker.
		sdf.applyPattern("MM/dd/yyyy hh:mm aa");		
    }

    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.verticalSpacing = 10;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // A width hint of 800 pixels gives the four-column folder table room for its minimum
        // column widths (150 + 150 + 150 + 200 = 650) plus margins.
        data.widthHint = 800;
        composite.setLayoutData(data);
        
        // The type checks run in this order, so a resource that is none of the three gets a blank
        // composite with no title, message or image.
        if (iResource instanceof IProject)
        {    
	        setTitle("Project Properties");
	        setMessage("Properties for " + ((IProject)iResource).getName());
	        setTitleImage(Activator.getImage("icons/project_wiz.gif"));
	        createProjectComposite(composite,(IProject)iResource);
        }
        else if (iResource instanceof IFolder)
        {
	        setTitle("Input Folder Properties");
	        setMessage("Properties for " + ((IFolder)iResource).getName());
	        setTitleImage(Activator.getImage("icons/folder_wiz.gif"));
	        createFolderComposite(composite,(IFolder)iResource);
        }
        else if (iResource instanceof IFile)
        {
        	IFile iFile = (IFile)iResource;
        	// The message shows the file name without its extension, while the location label in
        	// createFileComposite shows the full path.
        	String fileName = ProjectUtil.stripExtension(iFile.getName());
	        setTitle("Input File Properties");
	        setMessage("Properties for " + fileName);
	        setTitleImage(Activator.getImage("icons/file_wiz.png"));
	        createFileComposite(composite,(IFile)iResource);
        }        
        
        return composite;
    }

	/**
	 * @wbp.parser.entryPoint
	 */
	private void createProjectComposite(Composite parent, IProject iProject) 
	{
	    // A two-column grid, so each caption label is followed by its value label on the same row.
	    Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.verticalSpacing = 10;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));        
        
        Label label = null;
        
        //
        // Project location
        //
       label = new Label(composite, SWT.NONE);
       label.setText("Project Location:");		
       // Value labels are created empty here and filled in once all rows exist, keeping the
       // caption/value pairing in grid order.
       Label locationLabel = new Label(composite, SWT.NONE);
	        
       label = new Label(composite, SWT.NONE);
       label.setText("Number of Input Files:");		
       Label numFilesLabel = new Label(composite, SWT.NONE);
	        
       label = new Label(composite, SWT.NONE);
       label.setText("Number of Output Files:");		
       Label numOutputFilesLabel = new Label(composite, SWT.NONE);
	        
       label = new Label(composite, SWT.NONE);
       label.setText("Number of Reports:");		
       Label numReportsLabel = new Label(composite, SWT.NONE);        

       //
       // Set the text values
       //
       locationLabel.setText(iProject.getLocation().toOSString());
       
       List<IFile> inputFiles = new ArrayList<IFile>();
       // Fills the list with the project's files that match the "dfxml" extension, and the list
       // size becomes the input file count.
       ProjectUtil.getFilesFromFolder(inputFiles, iProject, "dfxml");
       if (inputFiles != null) numFilesLabel.setText(String.valueOf(inputFiles.size()));

       // Diction output folder
       DictionProject project = DictionManager.getDictionProject(iProject);
       // The output folder comes from the Diction project model, not from the resource tree
       // itself.
       IFolder outputFolder = project.getOutputFolder();
       
       try
       {
    	   // output files
    	   int numOutputFiles = outputFolder.members().length;
	       // Counts every member of the output folder, sub-folders included, while the report loop
	       // below opens only IFile members.
	       numOutputFilesLabel.setText(String.valueOf(numOutputFiles));
	       
	       // reports
	       int numReports = 0;
	       IFile file = null;
	       IOutputFile outputFile = null;
	       IResource children[] = outputFolder.members();
	       for( int i=0; i<children.length; i++)
	       {
		       if (children[i] instanceof IFile)
		       {
			       file = (IFile)children[i];
			       // Each output file is wrapped in an OutputFile so its reports can be read;
			       // three output files holding 2, 0 and 1 reports give a total of 3.
			       outputFile = new OutputFile(outputFolder, ProjectUtil.iFileToFile(file));
			       numReports += outputFile.getReports().size();
		       }
	       }
	       numReportsLabel.setText(String.valueOf(numReports));
       }
       catch(Exception e)
       {
    	   // A failure here is only logged, so the labels not yet set stay blank.
    	   logger.error(e);
       }
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	private void createFolderComposite(Composite parent, IFolder iFolder) 
	{
		Composite composite = null;
		GridLayout layout = null; 
		
		//
		// Folder Information
		//
	    composite = new Composite(parent, SWT.NONE);
        layout = new GridLayout(2, false);
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.verticalSpacing = 10;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));        
        
        Label label = null;
        
        //
        // Folder location
        //
       label = new Label(composite, SWT.NONE);
       label.setText("Folder Location:");		
       Label locationLabel = new Label(composite, SWT.NONE);
	        
       label = new Label(composite, SWT.NONE);
       label.setText("Number of Files (including sub-folders):");		
       Label numFilesLabel = new Label(composite, SWT.NONE);
       
       //
       // Analysis History 
       // 
       Group group = new Group(composite, SWT.NONE);
       // The group spans both grid columns so the history table sits under the caption/value rows
       // at full width.
       group.setText("Analysis History");
       layout = new GridLayout(1, false);
       layout.marginHeight = 5;
       layout.marginWidth = 5;
       layout.verticalSpacing = 10;
       layout.horizontalSpacing = 10;
       group.setLayout(layout);
       GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);        
       gd.horizontalSpan = 2;
       group.setLayoutData(gd);             
       
		// TableViewer
		tableViewer = new TableViewer(group, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		// The provider shows a list only when it is an ArrayList, which rows below is.
		tableViewer.setContentProvider(new TableContentProvider());		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		// A height hint of 200 pixels keeps about a screenful of rows visible before the vertical
		// scroll bar is needed.
		data.heightHint = 200;
		tableViewer.getTable().setLayoutData(data);

		// With a TableLayout, column widths come from the ColumnWeightData added before each
		// column; each column must get its data in the same order as the columns are created.
		final TableLayout tableLayout = new TableLayout();
		tableViewer.getTable().setLayout(tableLayout);

		//
		// Table Columns
		//
		TableViewerColumn column = null;

		// Equal weights of 10 share any spare width evenly, and each column keeps at least its
		// minimum width (150 here, 200 for the date).
		tableLayout.addColumnData(new ColumnWeightData(10, 150, true));
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(FOLDER_HEADINGS[0]);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				String results = "";
				RowContainer row = (RowContainer) element;
				// The input file is checked for null before its name is read; an absent file shows
				// an empty cell.
				if (row.getInputFile() != null) results = row.getInputFile().getName();
				return results;
			}
		});
        
		tableLayout.addColumnData(new ColumnWeightData(10, 150, true));
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(FOLDER_HEADINGS[1]);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				String results = "";
				RowContainer row = (RowContainer) element;
				if (row.getOutputFile().getName() != null) results = row.getOutputFile().getName();
				return results;
			}
		});
		
		tableLayout.addColumnData(new ColumnWeightData(10, 150, true));
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(FOLDER_HEADINGS[2]);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				String results = "";
				RowContainer row = (RowContainer) element;
				if (row.getReport().getName() != null) results = row.getReport().getName();
				return results;
			}
		});


		tableLayout.addColumnData(new ColumnWeightData(10, 200, true));
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(FOLDER_HEADINGS[3]);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				String results = "";
				RowContainer row = (RowContainer) element;
				// getReportDate reads the date from the row's report, and the shared pattern
				// formats it.
				if (row.getReportDate() != null) results = sdf.format(row.getReportDate());
				return results;
			}
		});
       
       //
       // Set the text values
       //
       locationLabel.setText(iFolder.getLocation().toOSString());
       
       List<IFile> files = new ArrayList<IFile>();
       // Collects files recursively, which is why the caption says sub-folders are included; the
       // history table below only scans the folder's direct members.
       ProjectUtil.getFilesFromFolder(files, iFolder);
       if (files != null) numFilesLabel.setText(String.valueOf(files.size()));
       
       //
       // Load the table data 
       //
		final List<RowContainer> rows = new ArrayList<RowContainer>();
		// Blocks until the progress dialog's runnable finishes, so rows is complete, or partial
		// after an error, before sorting.
		processFolderData(rows,iFolder);

		// Sort by Date - most recent first
		Collections.sort(rows, new Comparator<RowContainer>() {
			public int compare(RowContainer row1, RowContainer row2) {
				Date date1 = row1.getReport().getDate();
				Date date2 = row2.getReport().getDate();
				// Reversing the arguments sorts in descending order, so a report from a later date
				// comes before an earlier one.
				return date2.compareTo(date1);
			}
		});
		 
		// add to table
		tableViewer.setInput(rows);		
	}

	/**
	 * @wbp.parser.entryPoint
	 */
	private void createFileComposite(Composite parent, IFile iFile) 
	{
		Composite composite = null;
		GridLayout layout = null; 
		
		//
		// File Information
		//
	    composite = new Composite(parent, SWT.NONE);
        // Same two-column caption/value grid as the other views, with only the location row before
        // the history group.
        layout = new GridLayout(2, false);
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        layout.verticalSpacing = 10;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));        
        
        Label label = null;
        
        //
        // File location
        //
       label = new Label(composite, SWT.NONE);
       label.setText("File Location:");		
       Label locationLabel = new Label(composite, SWT.NONE);
	        
       //
       // Set the text values
       //
       locationLabel.setText(iFile.getLocation().toOSString());
       
       //
       // Analysis History 
       // 
       Group group = new Group(composite, SWT.NONE);
       group.setText("Analysis History");
       layout = new GridLayout(1, false);
       layout.marginHeight = 5;
       layout.marginWidth = 5;
       layout.verticalSpacing = 10;
       layout.horizontalSpacing = 10;
       group.setLayout(layout);
       GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);        
       gd.horizontalSpan = 2;
       group.setLayoutData(gd);             
       
		// TableViewer
		tableViewer = new TableViewer(group, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.setContentProvider(new TableContentProvider());		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.horizontalSpan = 2;
		data.heightHint = 200;
		tableViewer.getTable().setLayoutData(data);

		final TableLayout tableLayout = new TableLayout();
		tableViewer.getTable().setLayout(tableLayout);

		//
		// Table Columns
		//
		TableViewerColumn column = null;

		tableLayout.addColumnData(new ColumnWeightData(10, 150, true));
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(FILE_HEADINGS[0]);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				String results = "";
				// In this table each element is an IReport, not a RowContainer, because all rows
				// share the one input file.
				IReport report = (IReport) element;
				if (report.getOutputFile().getName() != null) results = report.getOutputFile().getName();
				return results;
			}
		});
        
		tableLayout.addColumnData(new ColumnWeightData(10, 150, true));
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(FILE_HEADINGS[1]);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				String results = "";
				IReport report = (IReport) element;
				if (report.getName() != null) results = report.getName();
				return results;
			}
		});
		
		tableLayout.addColumnData(new ColumnWeightData(10, 200, true));
		column = new TableViewerColumn(tableViewer, SWT.NONE);
		column.getColumn().setText(FILE_HEADINGS[2]);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				String results = "";
				IReport report = (IReport) element;
				if (report.getDate() != null) results = sdf.format(report.getDate());
				return results;
			}
		});
       
       
		//
		// Load the table data 
		//
		IProject iProject = iFile.getProject();
	    // The Diction project is needed both to build the InputFile model and to look up reports
	    // for it.
	    DictionProject project = DictionManager.getDictionProject(iProject);
		
		File file = ProjectUtil.iFileToFile(iFile);
		IInputFile inputFile = null;
		try 
		{
			// If the InputFile cannot be built, the stack trace is printed and inputFile stays
			// null when it is passed to the report lookup below.
			inputFile = new InputFile(file,project);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		
		// The returned list is sorted in place and then used as the table input; it is shown only
		// if it is an ArrayList.
		final List<IReport> reports = ProjectUtil.getReportsForInputFile(iProject, inputFile);

		// Sort by Date - most recent first
		Collections.sort(reports, new Comparator<IReport>() {
			public int compare(IReport report1, IReport report2) {
				Date date1 = report1.getDate();
				Date date2 = report2.getDate();
				// Newest first, matching the folder view's order.
				return date2.compareTo(date1);
			}
		});
		 
		// add to table
		tableViewer.setInput(reports);		
		
	}
	
	/**
	 * Serves both history tables; the elements are whatever list was set as the viewer's input.
	 */
	public class TableContentProvider implements IStructuredContentProvider {

		/**
		 * Only an ArrayList input is shown; any other input, null included, yields an empty array
		 * and an empty table.
		 */
		public Object[] getElements(final Object parent) {
			List<?> results = new ArrayList<Object>();
			if (parent instanceof ArrayList) {
				results = (ArrayList<?>) parent;
			}
			return results.toArray();
		}

		/**
		 * Holds no resources, so there is nothing to release or react to when the input changes.
		 */
		public void dispose() {
		}

		public void inputChanged(final Viewer viewer, Object oldInput, Object newInput) {
		}
	}	
	
	/**
	 * Flattens one match into one table row: the folder, the input file it came from, the output
	 * file and the report that lists it.
	 */
	public class RowContainer
	{
		private IFolder inputFolder;
		private IInputFile inputFile;
		private IOutputFile outputFile;
		private IReport report;
		
		
		public IFolder getInputFolder() {
			return inputFolder;
		}
		public void setInputFolder(IFolder inputFolder) {
			this.inputFolder = inputFolder;
		}
		public IInputFile getInputFile() {
			return inputFile;
		}
		public void setInputFile(IInputFile inputFile) {
			this.inputFile = inputFile;
		}
		public IOutputFile getOutputFile() {
			return outputFile;
		}
		public void setOutputFile(IOutputFile outputFile) {
			this.outputFile = outputFile;
		}
		public IReport getReport() {
			return report;
		}
		public void setReport(IReport report) {
			this.report = report;
		}
		
		/**
		 * Delegates to the report, so a row must have its report set before the date column or the
		 * sort reads it.
		 */
		public Date getReportDate()
		{
			return this.report.getDate();
		}
	}
	
	private void processFolderData(final List<RowContainer> rows, final IFolder inputFolder) {
		// The progress dialog is parented on the active workbench shell, not on this dialog's
		// shell.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(Activator.getActiveWorkbenchShell());
		try {
			// The first argument forks the runnable onto a separate thread, and run still waits
			// for it to finish before returning.
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor){
					// An unknown amount of work because the loop's length is not computed ahead of
					// time.
					monitor.beginTask("Getting Folder Properties...", IProgressMonitor.UNKNOWN);
					try
					{
						getInputFolderData(rows,inputFolder);
					}
					catch (Exception ex ) {			             
						logger.debug(ex);
						// The runnable is not on the UI thread, so the error dialog is posted to
						// the display thread with asyncExec.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageDialog.openError(Activator.getActiveWorkbenchShell(),"Folder Properties Error", ex.getMessage());
							}
						});
					}
					// Reached after the inner catch as well, so the monitor is closed whether or
					// not the scan failed.
					monitor.done();
				}
			});
		} catch (Exception e) 
		{
			// Catches what dialog.run itself throws; failures inside the runnable were already
			// caught and shown above.
			logger.error(e);
            MessageDialog.openError(Activator.getActiveWorkbenchShell(),"Folder Properties Error", e.getMessage());			            
		}
	}
	
	/**
	 * Builds one row for each time a report in the output folder lists one of this folder's direct
	 * input files.
	 */
	private void getInputFolderData(final List<RowContainer> rows, final IFolder inputFolder) 
	{
		IFile     file = null;
		IInputFile  inputFile = null;
		IOutputFile outputFile = null;
		RowContainer row = null;
		
	    //Dictionproject
		IProject iProject = inputFolder.getProject();
	    DictionProject project = DictionManager.getDictionProject(iProject);
		
		// Diction output folder
		IFolder outputFolder = project.getOutputFolder();
	    
		try
		{
			// Only direct IFile members are scanned; files in sub-folders get no history rows.
			IResource inputMembers[] = inputFolder.members();
			for( int i=0; i<inputMembers.length; i++)
		    {
				if (inputMembers[i] instanceof IFile)
				{
					file = (IFile)inputMembers[i];
					inputFile = new InputFile(ProjectUtil.iFileToFile(file),project);
			
					// The output folder is read again for each input file, so with 3 input files
					// and 2 output files holding 2 reports each, 12 reports are checked.
					IResource outputMembers[] = outputFolder.members();
					for (int j=0; j<outputMembers.length; j++)
					{
						if (outputMembers[j] instanceof IFile)
						{
							IFile f = (IFile)outputMembers[j];
							outputFile = new OutputFile(outputFolder, ProjectUtil.iFileToFile(f));
							
							Collection<IReport> reports = outputFile.getReports();
							for(IReport report : reports) 
							{
								Collection<IInputFile> inputFiles = report.getFiles();
								for (IInputFile input : inputFiles) 
								{
									// A report that lists the same input file twice adds two
									// identical rows.
									if (input.getID() == inputFile.getID()) 
									{
										row = new RowContainer();
										row.setInputFolder(inputFolder);
										row.setInputFile(inputFile);										
										row.setOutputFile(outputFile);
										row.setReport(report);
										// Rows are appended to the caller's list as they are
										// found, so the rows gathered before any exception remain.
										rows.add(row);
									}
								}	
							}				
						}
					}
				}
		    }				
		}
		catch (Exception e)
		{
	   	    logger.error(e);
	   	    // The caller shows the error, so a partial history is not taken as complete.
	   	    throw new IllegalStateException(e.getMessage(), e);
		}
	}
	
    /**
     * Only an OK button, set as the default, since nothing here can be edited or cancelled.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }    

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The window title is fixed, while the title area text changes with the resource type.
		shell.setText("Properties Dialog");
	}	
	
}
