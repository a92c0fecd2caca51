/*
 * Supplies the icon and label that the navigator tree shows for report nodes (segments and
 * reports) and for workspace projects, folders and files. getImage and getText each test the
 * element's type in the same order and return null for anything they do not match. Icons for
 * folders and output xml files depend on a folder property read through ProjectUtil, and icons for
 * dictionary files depend on parsing the file. The remaining interface methods keep no state.
 */
package com.teltara.ui.views.explorer;

import com.teltara.ui.Activator;
import com.teltara.ui.models.UserDictionary;
import com.teltara.ui.util.DictionariesXmlUtil;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.output.models.ReportNode;
import com.teltara.ui.views.output.models.SegmentNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonLabelProvider;

public class ExplorerLabelProvider extends LabelProvider implements
		ICommonLabelProvider {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.navigator.ICommonLabelProvider#init(org.eclipse.ui.navigator
	 * .ICommonContentExtensionSite)
	 */
	public void init(ICommonContentExtensionSite aSite) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof SegmentNode) {
			return Activator
					.getImage("icons/segment.gif");
		} else if (element instanceof ReportNode) {
			return Activator.getImage("icons/report.gif");
		} else if (element instanceof IFile) {
			IFile iFile = (IFile) element;
			String extension = iFile.getFileExtension();
			// A file with no extension gets no image at all, not the generic file icon.
			if (extension == null) {
				return null;
			}
			// A dictionary file (ddxml, in any letter case) is parsed on every call to read its
			// active flag, which picks the enabled or disabled dictionary icon.
			if (extension.equalsIgnoreCase("ddxml")) {
				DictionariesXmlUtil dictXmlUtil = new DictionariesXmlUtil(
						ProjectUtil.iFileToFile(iFile));
				UserDictionary dict = dictXmlUtil.parseFile();
				if (dict.isActive()) {
					return Activator
							.getImage("icons/dictionary.png");
				} else {
					return Activator.getImage(
							"icons/dictionary_disabled.png");
				}
			} else if (extension.equalsIgnoreCase("xml")) {
				// An xml file gets the reports icon only when its direct parent is a folder marked
				// output.folder; xml files anywhere else fall through to the generic file icon.
				if(iFile.getParent() instanceof IFolder) {
					IFolder parentFolder = (IFolder) iFile.getParent();
					String value = ProjectUtil.getFolderProperty(parentFolder);
					if(value != null && value.equals("output.folder")) {
						return Activator
							.getImage("icons/reports.gif");
					}
				}
			}
			return Activator.getImage("icons/file.gif");
		} else if (element instanceof IFolder) {
			IFolder iFolder = (IFolder) element;
			String value = ProjectUtil.getFolderProperty(iFolder);
			// A folder with no property, or a blank one, is a plain folder; a non-blank value
			// other than the three known ones matches no branch and ends with a null image.
			if (value == null || value.trim().length() == 0) {
				return Activator
						.getImage("icons/folder.gif");
			} else if (value.equals("input.folder")) {
				return Activator.getImage("icons/folder_input.gif"); 
			} else if (value.equals("dictionary.folder")) {
				return Activator
						.getImage("icons/folder_dict.gif");
			} else if (value.equals("output.folder")) {
				return Activator
						.getImage("icons/folder_output.gif");
			}
		} else if (element instanceof IProject) {
			IProject project = (IProject) element;

			try {
				// isAccessible is checked first because IProject.hasNature throws CoreException
				// for a project that is not open, so closed projects get the closed icon without
				// their natures being queried.
				if (project.isAccessible()) {
					// An open project with neither nature falls through to a null image.
					if (project.hasNature("com.teltara.ui.dictionnature")) {
						return Activator
								.getImage("icons/project.gif");
					} else if (project
							.hasNature("com.teltara.ui.globaldictionarynature")) {
						return Activator
								.getImage("icons/global_dict_project.gif");
					}
				} else {
					return Activator
							.getImage("icons/project_closed.gif");
				}

			} catch (CoreException e) {
				// A failed nature lookup is only printed, and the method then returns null.
				e.printStackTrace();
			}
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		if (element instanceof SegmentNode) {
			SegmentNode segmentNode = (SegmentNode) element;
			String segmentName = segmentNode.getSegmentName();
			String fileName = ProjectUtil.stripExtension(segmentNode.getFileName());
			// segmentName must not be null here. A segment name of "-" means no segment is shown,
			// so the stakeholder name, if set, goes in parentheses instead; segment "-" with
			// stakeholder "S" gives the stripped file name followed by " (S)".
			if(!segmentName.equals("-")) {
				fileName += " (" + segmentName + ")";
			} else if (segmentNode.getStakeHolderName() != null) {
				fileName += " (" + segmentNode.getStakeHolderName() + ")";
			}
			return fileName;
		} else if (element instanceof ReportNode) {
			ReportNode reportNode = (ReportNode) element;
			return reportNode.getReportName();
		} else if (element instanceof IFile) {
			IFile file = (IFile) element;
			// Files are shown without their extension, while folders and projects show their full
			// resource name.
			return ProjectUtil.stripExtension(file);
		} else if (element instanceof IFolder) {
			IFolder folder = (IFolder) element;
			return folder.getName();

		} else if (element instanceof IProject) {
			IProject project = (IProject) element;
			return project.getName();
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.ui.navigator.ICommonLabelProvider#getDescription(java.lang
	 * .Object)
	 */
	public String getDescription(Object anElement) {
		// No status-line description is given for any element.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IMementoAware#restoreState(org.eclipse.ui.IMemento)
	 */
	public void restoreState(IMemento aMemento) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.IMementoAware#saveState(org.eclipse.ui.IMemento)
	 */
	public void saveState(IMemento aMemento) {
	}

}
