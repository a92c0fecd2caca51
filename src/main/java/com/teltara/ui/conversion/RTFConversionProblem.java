/*
 * IOException subtype marking RTF kit failures that RTFConverter retries with its regex path.
 */
package com.teltara.ui.conversion;

import java.io.IOException;

class RTFConversionProblem extends IOException {

	private static final long serialVersionUID = 1L;

	public RTFConversionProblem(String message) {
		super(message);
	}

}
