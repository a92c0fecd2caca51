/*
 * Holder of an ISettings object; replacing it may fail with an IOException.
 */
package com.teltara.ui.models;

import java.io.IOException;

public interface ISettingsResource {
	ISettings getSettings();

	void setSettings(ISettings settings) throws IOException;
	
}
