package com.teltara.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * The harness: the plug-in runs as an active bundle that its classes map to, and the program's
 * workbench opens its window.
 */
class OsgiSmokeTest {

	@Test
	void pluginIsActiveAndTheWorkbenchOpens() throws Exception {
		OsgiTestSupport.startWorkbench();
		assertEquals(Bundle.ACTIVE, Platform.getBundle(Activator.PLUGIN_ID).getState());
		assertEquals(Platform.getBundle(Activator.PLUGIN_ID), FrameworkUtil.getBundle(Activator.class));
		assertEquals(Perspective.ID, OsgiTestSupport.ui(() -> PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getPerspective().getId()));
	}
}
