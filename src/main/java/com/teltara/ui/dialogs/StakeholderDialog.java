/*
 * Edits a stakeholder's name and color in a titled dialog, working on a copy of the given
 * stakeholder. The name field writes to the copy on each keystroke, and a color button opens a
 * system color picker whose result is written to the copy and shown as the swatch's background.
 * The caller reads the edited copy from the public stakeholder field.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;
import com.teltara.ui.models.Colors;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.models.StakeHolder;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class StakeholderDialog extends TitleAreaDialog {
	
	/**
	 * Public so the caller can read the edited copy after the dialog closes.
	 */
	public IStakeHolder stakeholder;
	private boolean isnew;
	
	public StakeholderDialog(Shell parentShell, IStakeHolder s, boolean isnew) {
		super(parentShell);
		// A new StakeHolder holding the same ID, name and color, so name and color edits go to
		// this copy.
		this.stakeholder = new StakeHolder(s.getID(),s.getName(),s.getColor());
		this.isnew = isnew;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {

		// The same dialog serves for creating and editing; only the title text differs.
		setTitle(isnew ? "New Author" : "Edit Author");
		setMessage("Please provide the name and color for the author");
		setTitleImage(Activator.getImage("icons/author_wiz.gif"));
		
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Three columns: caption, then either the name field spanning two cells or the color
		// swatch and picker button.
		c.setLayout(new GridLayout(3, false));

		Label label = new Label(c, SWT.NONE);
		label.setText("Name:");
		GridData gc = new GridData(SWT.DEFAULT,SWT.DEFAULT,false,false);
		// 50 pixels are added to the caption's measured width; a caption 32 pixels wide gets a
		// hint of 82.
		gc.widthHint = 50 + label.computeSize(SWT.DEFAULT,SWT.DEFAULT).x;
		label.setLayoutData(gc);
		
		// name
		final Text txtName = new Text(c, SWT.BORDER);
		txtName.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));
		txtName.setText(stakeholder.getName());		
		// Selects the whole current name so that typing replaces it.
		txtName.setSelection(0, txtName.getText().length());
		txtName.setFocus();
		
		label = new Label(c, SWT.NONE);
		label.setText("Color:");
		label.setLayoutData(new GridData(SWT.DEFAULT,SWT.DEFAULT,false,false));
		
		// color
		final Label lblColour = new Label(c, SWT.BORDER);
		gc = new GridData(SWT.DEFAULT,SWT.DEFAULT,false,false);
		gc.widthHint = 150;
		lblColour.setLayoutData(gc);
		lblColour.setBackground(stakeholder.getColor());
		
		// select color
		Button btnColour = new Button(c, SWT.NONE);
		btnColour.setLayoutData(new GridData(SWT.LEFT, SWT.DEFAULT, false, false));
		btnColour.setText("...");
		gc = new GridData(SWT.DEFAULT,SWT.DEFAULT,false,false);
		// The button is given the swatch's preferred height so the two line up in the row.
		gc.heightHint = lblColour.computeSize(SWT.DEFAULT,SWT.DEFAULT).y;
		btnColour.setLayoutData(gc);
		
		// text name listener to sync with author object
		txtName.addModifyListener(new ModifyListener(){

			@Override
			public void modifyText(ModifyEvent e) {
				// Every change is copied at once, so no separate step is needed to read the field
				// when OK is pressed.
				stakeholder.setName(txtName.getText());
			}
			
		});
		
		// add pick color handler
		btnColour.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ColorDialog cd = new ColorDialog(getShell());
				cd.setRGB(stakeholder.getColor().getRGB());
				cd.setText("Choose a new color for " + stakeholder.getName());
				// Opens modally and returns null if the user cancels.
				RGB rgb = cd.open();
				
				// On cancel the color is left unchanged.
				if(rgb != null)
					stakeholder.setColor(Colors.getColor(Display.getDefault(),rgb));
				
				// The swatch is refreshed after every open, whether or not the color changed.
				lblColour.setBackground(stakeholder.getColor());
			}
		});

		return c;
	}	
	
}
