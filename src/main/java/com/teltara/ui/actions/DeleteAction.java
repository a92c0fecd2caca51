/*
 * Deletes whatever is selected in the provider's selection after asking the user to confirm: a
 * single project, a single folder marked as an input folder or named Output, or any mix of
 * workspace resources and report nodes. Before resources are deleted, views showing them are
 * cleared or hidden, and dictionary files are unregistered from their project. Each resource is
 * then deleted on its own, so one failure is logged and the rest still go. Selected reports are
 * grouped by their XML file, and either the whole file is removed or only the chosen reports are
 * taken out of it. The action is disabled while a folder named Dictionaries or a segment node is
 * selected.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.DictionProject;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.TextView;
import com.teltara.ui.views.explorer.Explorer;
import com.teltara.ui.views.output.OutputView;
import com.teltara.ui.views.output.SegmentView;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class DeleteAction extends Action implements IWorkbenchWindowActionDelegate {
	
	private static final Logger logger = Logger.getLogger(AnalyzeAction.class);

	public static final String ID = "org.eclipse.ui.DeleteResourceAction"; //$NON-NLS-1$
	
	/**
	 * Selection source read both by run and by isEnabled; set once in the constructor.
	 */
	private ISelectionProvider provider;
	
	public DeleteAction(ISelectionProvider selectionProvider){
		setId(ID);
		setText("Delete"); //$NON-NLS-1$
		setToolTipText("Delete"); //$NON-NLS-1$
		setImageDescriptor(Activator.getImageDescriptor("icons/delete_obj.gif")); //$NON-NLS-1$
		provider = selectionProvider;
	}
	
	@SuppressWarnings("unchecked")
	public void run(IAction action){
		// The provider must hand back a StructuredSelection, otherwise this cast throws
		// ClassCastException.
		StructuredSelection ss = (StructuredSelection)provider.getSelection();
		
		if(ss.size()==1 && ss.getFirstElement() instanceof IProject){
			IProject project = (IProject) ss.getFirstElement();
			deleteProject(project);
			
		}else if(ss.size()==1 && ss.getFirstElement() instanceof IFolder){
			// check if input folder is selected
			IFolder folder = (IFolder)ss.getFirstElement();
			// Only a property equal to input.folder takes the input path; a null or different
			// property falls through to the Output name check, and a folder matching neither does
			// nothing.
			String folderProp = ProjectUtil.getFolderProperty(folder); 
			if(folderProp!=null && folderProp.equals("input.folder")){ //$NON-NLS-1$
				String msg = new StringBuilder("Are you sure you want to delete all input files in folder ")
				.append(folder.getName())
				.append("?")
				.toString(); //$NON-NLS-1$
				
				// delete files, but not the folder
				if(folder.getName().equals("Input")){ //$NON-NLS-1$
					// An input-marked folder named exactly Input keeps the folder and loses only
					// its members; any other input-marked folder goes in the else branch, together
					// with its members.
					deleteFolderContents(folder, msg, false);
				}else{
					// delete files and the folder
					deleteFolderContents(folder, msg, true);
				}
				
				
			}else if(folder.getName().equals("Output")){ //$NON-NLS-1$
				// The Output folder itself is always kept; the prompt names the project rather
				// than the folder.
				String msg = new StringBuilder("Are you sure you want to delete all reports in project ")
				.append(folder.getProject().getName())
				.append("?")
				.toString(); //$NON-NLS-1$
				deleteFolderContents(folder, msg, false);
			}
			
		}else{
			// could be input/output files or report nodes
			List<IResource> resources = new ArrayList<IResource>();
			// Reached for multi-element selections and for single elements that are neither a
			// project nor a folder; projects and folders inside a multi-selection are IResources,
			// so they land in the resources list and get the plain delete path.
			List<ReportNode> reportNodes = new ArrayList<ReportNode>();
			
			// Each element is tested against both types independently; anything that is neither a
			// ReportNode nor an IResource is ignored.
			for(Iterator<Object> iterator = ss.iterator(); iterator.hasNext();) {				
				Object obj = iterator.next();
				if(obj instanceof ReportNode){
					reportNodes.add((ReportNode)obj);
				}
				
				if(obj instanceof IResource){
					resources.add((IResource)obj);
					
				}
			}
			if(resources.size()>0){
				// Resources and reports get separate confirmations, so cancelling the first dialog
				// still shows the second one.
				boolean doDelete = confirmDelete(resources);
				if(doDelete){
					deleteResources(resources);
				}
			}
			
			if(reportNodes.size()>0){
				boolean doDelete = confirmDeleteReports(reportNodes);
				if(doDelete){
					try {
						// deleteReports opens one XML file, so the nodes go to it grouped by file.
						Map<File, List<ReportNode>> byFile = new LinkedHashMap<File, List<ReportNode>>();
						for(ReportNode reportNode : reportNodes){
							// LinkedHashMap keeps files in first-seen order; e.g. nodes A in f1, B
							// in f2, C in f1 give f1 with A and C, then f2 with B, so
							// deleteReports is called twice.
							byFile.computeIfAbsent(reportNode.getParent(), f -> new ArrayList<ReportNode>()).add(reportNode);
						}
						for(List<ReportNode> fileNodes : byFile.values()){
							deleteReports(fileNodes);
						}
					} catch (Exception e) {
						// The try wraps the whole loop, so an exception while handling one file
						// skips every file after it.
						e.printStackTrace();
					}
				}
				
			}
			
		}
	}
	
	/**
	 * Lists each selected name on its own line under the question; returns true only when the user
	 * presses OK.
	 */
	private boolean confirmDelete(List<IResource> resources){
		StringBuilder sb = new StringBuilder();
		sb.append("Are you sure you want to delete the selected files?\n\n"); //$NON-NLS-1$
		for(IResource resource : resources){
        	sb.append(resource.getName());
        	sb.append("\n");
        }
        
		return MessageDialog.openConfirm(Activator.getActiveWorkbenchShell(), "Confirm Delete", sb.toString()); //$NON-NLS-1$
	}
	
	/**
	 * Picks the clean-up by file extension, ignoring case: ddxml unregisters a dictionary, dfxml
	 * clears the text view if it shows this file, and xml hides output and segment views bound to
	 * it. Resources without an extension, such as folders, are skipped.
	 */
	private void closeViewsWithOpenResources(List<IResource> resources){
		for(IResource resource : resources){
        	// remove dictionaries from the project and close views showing the file
        	if(resource.getFileExtension()!=null && resource.getFileExtension().equalsIgnoreCase("ddxml")){ //$NON-NLS-1$
        		removeDictionaryFromProject(resource);
        	}else if(resource.getFileExtension()!=null && resource.getFileExtension().equalsIgnoreCase("dfxml")){ //$NON-NLS-1$
				
        		IViewPart viewPart = ProjectUtil.getView(TextView.ID);
        		if(viewPart!=null){
    				TextView textView = (TextView)viewPart;
    				IInputFile inputFile = textView.getCurrentFile();
    				if(inputFile!=null){
    					File f = inputFile.getFile();
        				IFile iFile = ProjectUtil.fileToIFile(f);
        				
        				// Files are matched by comparing the OS path strings of both locations.
        				if(resource.getLocation().toOSString().equals(iFile.getLocation().toOSString())){
        					// Passing null for both arguments empties the view, so it stops
        					// showing the file being deleted.
        					textView.setInput(null, null);
        				}
    				}
        			
        		}
        	}else if(resource.getFileExtension()!=null && resource.getFileExtension().equalsIgnoreCase("xml")){ //$NON-NLS-1$
        		// find open SegmentView and OutputView and close them
        		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        		IWorkbenchPage page = window.getActivePage();
        		
        		// Every opened OutputView or SegmentView whose output file has the same absolute
        		// path is hidden on the active page.
        		List<IViewPart> viewParts = ProjectUtil.getOpenedViews();
        		
        		for(IViewPart part : viewParts){
        			if(part instanceof OutputView){
        				File outputFile = ((OutputView)part).getOutputFile();
        				if(outputFile!=null){
        					if(resource.getLocation().toOSString().equals(outputFile.getAbsolutePath())){
        						page.hideView(part);
        					}
        				}
            		}else if(part instanceof SegmentView){
            			File outputFile = ((SegmentView)part).getOutputFile();
        				if(outputFile!=null){
        					if(resource.getLocation().toOSString().equals(outputFile.getAbsolutePath())){
        						page.hideView(part);
        					}
        				}
            		}
        		}
        		
        	}
        	
        }
	}
	
	/**
	 * Views and dictionary registrations are handled first, while every resource still exists and
	 * its location can be compared.
	 */
	private void deleteResources(List<IResource> resources){
          
		closeViewsWithOpenResources(resources);
		         
        for(IResource resource : resources){
        	// force is true and no progress monitor is given; a failure is logged and the loop
        	// goes on with the next resource.
        	try{
        		 // delete resource
        		 resource.delete(true, null);
        	}catch(Exception e){
        		logger.error("Unable to delete resource", e); //$NON-NLS-1$
        	}           
        }
	}
	
	/**
	 * Builds the same kind of prompt as confirmDelete, but lists report names instead of file
	 * names.
	 */
	private boolean confirmDeleteReports(List<ReportNode> reportNodes){
		StringBuilder sb = new StringBuilder();
		sb.append("Are you sure you want to delete the selected reports?\n\n"); //$NON-NLS-1$
		for(ReportNode reportNode : reportNodes){
        	sb.append(reportNode.getReportName());
        	sb.append("\n"); //$NON-NLS-1$
        }
        
		return MessageDialog.openConfirm(Activator.getActiveWorkbenchShell(), "Confirm Delete", sb.toString()); //$NON-NLS-1$
	}
	
	/**
	 * All nodes passed in must share one parent file, because only the first node's parent is
	 * opened; the caller groups them to keep this rule.
	 */
	private void deleteReports(List<ReportNode> reportNodes) throws Exception{
		if(reportNodes.size()==0){
			return;
		}
			
		File file = reportNodes.get(0).getParent();
		// convert XML output file to IFile
		IFile iFile = ProjectUtil.fileToIFile(file);
		// The report model is built from the XML file plus the workspace folder that holds it.
		IOutputFile outputFile = new OutputFile((IFolder)iFile.getParent(),file);
		
		// do not delete the last reports, just delete xml file
		if(outputFile.getReports().size()<=reportNodes.size()){
			// For example, a file holding 3 reports with 3 nodes selected is deleted as a whole
			// through deleteResources, which also hides its output views; with 4 reports the loop
			// below removes the 3 one by one.
			List<IResource> resources = new ArrayList<IResource>(1);
			resources.add(iFile);
			deleteResources(resources);
			return;
		}
		
		// delete reports from xml file stream
		for(ReportNode reportNode : reportNodes){
			logger.debug("delete ReportNode: " + reportNode.getReportName());
			try{	
				// Every report whose name equals the node's name is deleted; an exception is
				// logged and the loop moves on to the next node.
				for(IReport report : outputFile.getReports()){
					if(report.getName().equals(reportNode.getReportName())){
						outputFile.deleteReport(report);
					}
				}
			}catch(Exception e){
				logger.error(e);
			}
		}
		
		// refresh the output folder for the project
		iFile.getParent().refreshLocal(IResource.DEPTH_INFINITE, null);
		
		
		// After the refresh, the explorer tree is expanded at the output file that was just
		// changed.
		Explorer explorer = (Explorer)Explorer.findCommonNavigator();
		explorer.expandTreeElement(iFile);
	}
	
	/**
	 * Chooses the removal by project nature: a dictionary project drops the matching user
	 * dictionary, looked up by the file name passed through stripExtension, and does nothing if
	 * none is found; a global dictionary project deletes by the full file name and then refreshes
	 * that project. A project with neither nature is left as it is, and a CoreException is logged.
	 */
	private void removeDictionaryFromProject(IResource resource){
		IProject iProject = resource.getProject();
		try{
			if(iProject.hasNature("com.teltara.ui.dictionnature")){ //$NON-NLS-1$
				DictionProject project = DictionManager.getDictionProject(iProject);
				String udName = ProjectUtil.stripExtension(resource.getName());
				IUserDictionary ud = project.findUserDictionary(udName);
				if(ud!=null){
	    			project.deleteUserDictionary(ud);
	    		}
			}else if(iProject.hasNature("com.teltara.ui.globaldictionarynature")){ //$NON-NLS-1$
				DictionManager.getInstance().deleteGlobalDictionary(resource.getName());
				
				IContainer dictContainer = DictionManager.getInstance().getGlobalDictProject().getIProject();
				dictContainer.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
			}
			
		}catch(CoreException e){
			logger.error(e);
		}
		
	}
	
	/**
	 * Does nothing unless the user confirms msg. The folder's direct members go through
	 * deleteResources, so open views are dealt with, and then the folder itself is removed when
	 * deleteFolder is true.
	 */
	private void deleteFolderContents(IFolder folder, String msg, boolean deleteFolder){
		boolean confirm = MessageDialog.openConfirm(Activator.getActiveWorkbenchShell(), "Confirm Delete", msg); //$NON-NLS-1$
		if(confirm){
			List<IFile> files = new ArrayList<IFile>();
			ProjectUtil.getFilesFromFolder(files, folder);
			// iterate and remove
			IContainer container = folder;
			try{
				// members returns only direct children; a child folder is removed with
				// IResource.delete, which takes its content with it.
				IResource[] resources = container.members();
				
				deleteResources(Arrays.asList(resources));
				if(deleteFolder){
					container.delete(true, null);
				}
				
			}catch(CoreException e){
				logger.error(e);
			}
		}
	}
	
	/**
	 * The project is handed to ProjectUtil.deleteResources as a one-element list; any failure is
	 * logged and reported to the user in an information dialog.
	 */
	private void deleteProject(IProject project){
		boolean confirm = MessageDialog.openConfirm(Activator.getActiveWorkbenchShell(), "Confirm Delete", //$NON-NLS-1$
				new StringBuilder("Are you sure you want to delete the project ") //$NON-NLS-1$
				.append(project.getName())
				.append(" and all its content?") //$NON-NLS-1$
				.toString());
		if(confirm){
			List<IResource> deleteResources = new ArrayList<IResource>(1);
			deleteResources.add(project);
			
			try{
				ProjectUtil.deleteResources(deleteResources);
				
			}catch(Exception e){
				logger.error("Unable to delete project", e); //$NON-NLS-1$
				MessageDialog.openInformation(Activator.getActiveWorkbenchShell(), "Information", "Unable to delete project.");  //$NON-NLS-1$//$NON-NLS-2$
			}	
		}
	}
	
	/**
	 * The passed selection is ignored; enablement is recomputed from the provider's current
	 * selection.
	 */
	public final void selectionChanged(IStructuredSelection selection) {
		setEnabled(isEnabled());
	}
	
	@SuppressWarnings("unchecked")
	public boolean isEnabled() {
		StructuredSelection ss = (StructuredSelection)provider.getSelection();
		Object obj;
		for (Iterator iterator = ss.iterator(); iterator.hasNext();) {
			obj = iterator.next();
			if(obj instanceof IFolder){
				// if dictionary folder, do not allow delete
				IFolder folder = (IFolder)obj;
				if(folder.getName().equals("Dictionaries")){ //$NON-NLS-1$
					return false;
				}
			}else if(obj instanceof SegmentNode){
				return false;
			}
		}		
		return true;
	}
	
	/********  IWorkbenchWindowActionDelegate *************/
	
	public void run(){
		// Runs the delegate method with this action as the IAction.
		run(this);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		//responce to selection change in the workbench
		
	}

	public void dispose() {
		//called by the platform to release the actin delegate
		
	}

	public void init(IWorkbenchWindow window) {
		//the platform passes the window in which the action is displayed
	}
}
