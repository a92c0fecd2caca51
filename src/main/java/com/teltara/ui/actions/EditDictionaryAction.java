/*
 * Opens the first selected ddxml file in a dialog for editing it as a user dictionary, and on OK
 * writes the edited entries back. The file is parsed by a DictionariesXmlUtil built from the
 * file's path, and the same helper writes the result. When the first element is not an IFile with
 * that extension, nothing happens, and any failure while parsing, showing the dialog or writing is
 * logged.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.dialogs.EditDictionaryDialog;
import com.teltara.ui.models.IUserDictionary;
import com.teltara.ui.models.UserDictionary;
import com.teltara.ui.util.DictionariesXmlUtil;
import com.teltara.ui.util.ProjectUtil;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class EditDictionaryAction extends Action implements IWorkbenchWindowActionDelegate {
	
	private final Logger logger = Logger.getLogger(this.getClass().getName());
	
	/**
	 * Selection source read each time run is called.
	 */
	private ISelectionProvider provider;

	public EditDictionaryAction(ISelectionProvider provider){
		
		this.setText("Edit User Dictionary"); //$NON-NLS-1$
		this.setToolTipText("Edit User Dictionary"); //$NON-NLS-1$
		this.setImageDescriptor(Activator.getImageDescriptor("icons/dictionary.png")); //$NON-NLS-1$
		this.provider = provider;
	}
	
	public void run(IAction action){
        StructuredSelection ss = (StructuredSelection)provider.getSelection();
        // Only the first selected element is considered; the others are ignored.
        if(ss.getFirstElement() instanceof IFile){
        	IFile iFile = (IFile)ss.getFirstElement();
        	// The constant sits on the left, so a file without an extension (null) just fails the
        	// test.
        	if("ddxml".equalsIgnoreCase(iFile.getFileExtension())){ //$NON-NLS-1$
        		try{
	        		DictionariesXmlUtil dictUtil = new DictionariesXmlUtil(ProjectUtil.iFileToFile(iFile));
	    			IUserDictionary dict = dictUtil.parseFile();
	    			
	    			EditDictionaryDialog dialog = new EditDictionaryDialog(Activator.getActiveWorkbenchShell(), dict, false);
	    			
	    			int result = dialog.open();
	    			// Entries are applied and written to the file only on OK. Cancel leaves the file
	    			// unchanged.
	    			if(result==Window.OK && dict instanceof IUserDictionary){
	    				
	    				dict.setEntries(dialog.getEntries());
	    				// The entries are written to the file that the dictionary itself reports;
	    				// writeFile needs the concrete UserDictionary type, hence the cast.
	    				dictUtil.writeFile((UserDictionary)dict, dict.getFile());
	    			}
        		}catch(Exception e){
        			logger.error(e);
        		}
        	}
        }
	}

	public void run() {
		// Runs the delegate method with this action as the IAction.
		run(this);
	}

	public void selectionChanged(IAction action, ISelection selection) {}

	public void init(IWorkbenchWindow window) {}

	public void dispose() {}


	

	

}
