/*
 * Shows a file's name read-only and its text in an editable multi-line box, then hands the edited
 * text back. The caller opens the dialog and afterwards reads getText, which holds the edited text
 * after OK and null after Cancel or before either button.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;
import com.teltara.ui.models.IInputFile;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditTextDialog extends TitleAreaDialog
{
    private IInputFile file;
    private Text t;
    /**
     * A copy of the editor's text, kept so it can still be read after the dialog closes.
     */
    private String text;

    /**
     * Edit text dialog constructor.
     * @param file The input file.
     */
    public EditTextDialog(Shell parentShell, IInputFile file)
    {
        super(parentShell);
        this.file = file;
    }
    
    @Override
    protected Control createContents(Composite parent)
    {
        Control c = super.createContents(parent);
        setTitle("Edit Text");
        setMessage("Please edit the text of the current file below, and press OK to save changes.");
        setTitleImage(Activator.getImage("icons/edit_wiz.png"));
        return c;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) 
    {
        Composite p = (Composite) super.createDialogArea(parent);
        Composite c = new Composite(p, SWT.NONE);
        c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        c.setLayout(new GridLayout(2, false));
        
        Label label = new Label(c, SWT.NONE);
        label.setText("File Name:");
        
        Text fileNameText = new Text(c, SWT.BORDER | SWT.READ_ONLY);
        fileNameText.setText(file.getName());
        fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
        
        // SWT.WRAP wraps long lines at the box width (a 600-pixel hint), and the box spans both
        // grid columns below the name row.
        t = new Text(c, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.MULTI | SWT.WRAP);
        t.setText(file.getText());
        GridData d = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        d.heightHint = 500;
        d.widthHint = 600;
        t.setLayoutData(d);
        
        return p;
    }
    
    @Override
    protected void okPressed()
    {
        // The text is read before super.okPressed, which closes the dialog and disposes the Text
        // widget; after that its contents could no longer be read.
        this.text = t.getText();
        super.okPressed();
    }
    
    @Override
    protected void cancelPressed()
    {
        text = null;
        super.cancelPressed();
    }

    /**
     * Gets the text of the edited file.
     */
    public String getText()
    {
        return text;
    }
}
