/*
 * Viewer filter that drops projects whose project property equals the hide marker, and any
 * resource named .project; other elements pass.
 */
package com.teltara.ui.views.explorer;

import com.teltara.ui.DictionConstants;
import com.teltara.ui.util.ProjectUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Hides projects marked with the hide.project property and the .project file of every project.
 */
public class ExplorerFilter extends ViewerFilter {

	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (element instanceof IProject) {
			// Projects are tested first; since an IProject is also an IResource, it would
			// otherwise reach only the name test.
			return !ProjectUtil.getProjectProperty((IProject) element).equals(DictionConstants.PROJECT_HIDE_PROP);
		}
		if (element instanceof IResource) {
			return !((IResource) element).getName().equals(".project");
		}
		return true;
	}
}
