/*
 * A Yes/No question dialog, with Yes as the default button and a "Do not ask again" checkbox below
 * the message. Each toggle writes the checkbox state to the boolean preference named by
 * preferenceKey at once. The choice is therefore saved whichever button closes the dialog, and
 * unchecking stores false again.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CustomMessageDialog extends MessageDialog {

    private String preferenceKey;
    private Button doNotShowAgainButton;

    public CustomMessageDialog(Shell parentShell, String title, String message, String preferenceKey) {
        super(parentShell, title, null, message, MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0);
        this.preferenceKey = preferenceKey;
    }

    protected Control createCustomArea(Composite parent) {

        doNotShowAgainButton = new Button(parent, SWT.CHECK);
        doNotShowAgainButton.setText("Do not ask again");

        doNotShowAgainButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Activator.getDefault().setBooleanPreference(preferenceKey,
                    doNotShowAgainButton.getSelection());
            }
        });

        // MessageDialog places the returned checkbox as its custom area below the message.
        return doNotShowAgainButton;
    }
}
