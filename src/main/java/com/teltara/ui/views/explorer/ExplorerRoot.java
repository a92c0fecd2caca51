package com.teltara.ui.views.explorer;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Default page input of the workbench; the Explorer takes the workspace root as its own input.
 */
public class ExplorerRoot extends PlatformObject {
}
