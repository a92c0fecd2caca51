package com.teltara.ui.models;

import org.eclipse.swt.widgets.Shell;

/**
 * Call order is startPreview, then preview for each token, then endPreview.
 */
public interface IPreviewDictionScorer extends IDictionScorer {

	/**
	 * Whether this scorer wants to receive tokens for display
	 */
	boolean wantsPreview();

	/**
	 * Preview a single token
	 */
	void preview(IToken token);

	/**
	 * called at the end of the preview
	 */
	void endPreview(Shell shell);

	/**
	 * called at the start of the preview
	 */
	void startPreview();

}
