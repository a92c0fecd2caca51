/*
 * Shows a read-only, scrolling log as a wizard page, where errors are written in red, and lets the
 * caller stop Back from returning to earlier pages.
 */
package com.teltara.ui.wizards;

import com.teltara.ui.Activator;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class MigrationWizardPage5 extends WizardPage {

	private StyledText messagesArea;
	private boolean enablePreviousButton = true;

	/**
	 * Create the wizard page.
	 */
	public MigrationWizardPage5() {
		super("wizardPage5");
		setTitle("Migration Summary");
		setDescription("Press the 'Finish' button to begin the migration operation.");
		setImageDescriptor(Activator.getImageDescriptor("icons/migrate_wiz.png"));
	}

	/**
	 * Create contents of the wizard page.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(1, false);
		layout.verticalSpacing = 12;
		composite.setLayout(layout);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(data);

		messagesArea = new StyledText(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
		// Read-only, so only appendMessage and appendError change the text.
		messagesArea.setEditable(false);
		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		messagesArea.setLayoutData(data);
		
		setControl(composite);
	}

	public void appendMessage(final String msg) {
		messagesArea.append(msg);
		messagesArea.append("\n");
	}

	public void appendError(final String msg) {
		StyleRange range1 = new StyleRange();
		// The offset is taken before appending, so the range covers exactly msg: with 10
		// characters already present and msg "Failed", it spans offsets 10 to 15, leaving the
		// newline unstyled.
		range1.start = messagesArea.getCharCount();
		range1.length = msg.length();
		// A system color belongs to the display and is not disposed here.
		range1.foreground = Display.getDefault().getSystemColor(SWT.COLOR_RED);
		messagesArea.append(msg);
		messagesArea.append("\n");
		messagesArea.setStyleRange(range1);
	}
	
	public void setEnablePrevious(final boolean enable) {
		enablePreviousButton  = enable; 
	}
	
	@Override
	public IWizardPage getPreviousPage() {
		// Returning null tells the wizard there is no previous page, which disables Back after
		// setEnablePrevious(false).
		if (enablePreviousButton) {
			return super.getPreviousPage();
		} 
		
		return null;
	}

}
