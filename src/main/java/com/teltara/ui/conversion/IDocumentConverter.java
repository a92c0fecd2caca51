/*
 * Contract for one format: accept tests a file, convert writes the output, and beginMany and
 * endMany bracket a batch.
 */
package com.teltara.ui.conversion;

import java.io.File;

public interface IDocumentConverter {

	void beginMany();
	
	void endMany();
	
	boolean accept(File f);
	
	void convert(File source, File target,int ID) throws Exception;
	
}
