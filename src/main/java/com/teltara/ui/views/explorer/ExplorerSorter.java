/*
 * Orders the explorer tree so that folders and open global-dictionary projects come before every
 * other element; ViewerSorter then orders the elements within each group by their label text.
 */
package com.teltara.ui.views.explorer;

import java.text.Collator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ExplorerSorter extends ViewerSorter {

	public ExplorerSorter() {
		super();
	}

	public ExplorerSorter(Collator collator) {
		super(collator);
	}

	@Override
	public int category(Object element) {
		if (element instanceof IProject) {
			IProject project = (IProject) element;
			try {
				// Closed projects are kept out of category 0 without calling hasNature, which
				// fails on them; a CoreException also ends in category 1.
				if (project.isAccessible()
						&& project.hasNature("com.teltara.ui.globaldictionarynature")) {
					return 0;
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}

		} else if (element instanceof IFolder) {
			return 0;
		}
		return 1;
	}

	@Override
	public int compare(Viewer viewer, Object o1, Object o2) {
		return super.compare(viewer, o1, o2);

	}
}
