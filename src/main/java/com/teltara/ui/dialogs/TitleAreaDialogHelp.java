package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * TitleAreaDialog implementation adds a help button and context sensitive help
 * action all button of this dialog.
 * 
 * 
 */
public abstract class TitleAreaDialogHelp extends TitleAreaDialog {
    /**
     * Optional colour for the button bar and its buttons; null keeps the platform defaults.
     * Subclasses can read it.
     */
    protected Color background;

    private String helpContextID;

    private Image helpImage;

    public TitleAreaDialogHelp(Shell parentShell, String helpContextID) {
        this(parentShell, helpContextID, null);
    }

    public TitleAreaDialogHelp(Shell parentShell, String helpContextID,
            Color background) {
        super(parentShell);
        this.helpContextID = helpContextID;
        this.background = background;

    }

    /**
     * This method adds a Help button to all TitleAreaDialogHelp dialogs. Pressing
     * it calls launchHelp with the help context id supplied in the constructor.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The help button is only added when a context id was given. It is created before the
        // standard buttons, so it sits to their left.
        if (helpContextID != null) {
            // Id -99 is neither OK nor CANCEL, so the default buttonPressed ignores it. Only the
            // listener below acts on it.
            Button helpButton = createButton(parent,
                    -99, "", false);
            helpButton.setImage(Activator.getImage("icons/help.png"));
            helpButton.setLayoutData(new GridData(SWT.RIGHT, SWT.DEFAULT, false, false));
            helpButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    launchHelp(helpContextID);
                }
            });
        }
        super.createButtonsForButtonBar(parent);
    }

    /**
     * This allows subclasses to launch help on the help context ID supplied in
     * the constructor.
     * 
     * @param helpContextID
     */
    protected void launchHelp(String helpContextID) {
        // Does nothing here. Pressing help has no effect unless a subclass overrides this.
        return;
    }

    /**
     * Over-ridden in order to add SWT.RESIZE and SWT.MAX to the style settings
     * for this dialog.
     */
    @Override
    protected void setShellStyle(int newShellStyle) {
        // The flags are OR-ed in, so every subclass gets a resizable, maximizable shell whatever
        // style it asks for.
        super.setShellStyle(newShellStyle | SWT.RESIZE | SWT.MAX);
    }

    /**
     * Over-ridden to dispose of the help image.
     */
    @Override
    public boolean close() {
        if (helpImage != null) {
            helpImage.dispose();
        }
        return super.close();
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control buttonBar = super.createButtonBar(parent);
        if (background != null) {
            buttonBar.setBackground(background);
        }
        return buttonBar;
    }

    @Override
    protected Button createButton(Composite parent, int id, String label,
            boolean defaultButton) {
        // The composite and each button get the same colour. When background is null, both keep
        // their defaults.
        if (background != null) {
            parent.setBackground(background);
        }
        Button button = super.createButton(parent, id, label, defaultButton);
        if (background != null) {
            button.setBackground(background);
        }
        return button;
    }

}
