/*
 * Asks the user which unknown words count for the Insistence score. The words are shown sorted in
 * a checkbox table, three buttons check rows in bulk, and pressing OK writes an ELIGIBLE or EXEMPT
 * status for every row into the IElephant. The dialog area, button bar and buttons are painted
 * with the system white colour held in background. The table built in createDialogArea is the only
 * state okPressed reads, so the statuses reflect whatever is checked at that moment.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;
import com.teltara.ui.models.IElephant;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class AddToElephantDialog extends TitleAreaDialog {

    private IElephant elephant;
    private Color background;
    private Collection<String> unknowns;
    private Table t;

    public AddToElephantDialog(Shell parentShell, IElephant elephant,
        Collection<String> unknowns) {
        super(parentShell);
        this.elephant = elephant;
        this.unknowns = unknowns;

        // System colours belong to the display, so this one needs no disposal when the dialog
        // closes.
        background = parentShell.getDisplay().getSystemColor(SWT.COLOR_WHITE);
    }

    @Override
    protected Control createContents(Composite parent) {

        Control c = super.createContents(parent);

        setTitle("Insistence Words");
        setMessage("From the list below, please select the checkbox "
            + "next to all nouns and noun-derived adjectives to "
            + "make them eligible for the Insistence score.");
        setTitleImage(Activator.getImage("icons/elephant_wiz.jpg"));
        return c;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite c = (Composite) super.createDialogArea(parent);
        // Remove the default first child of the dialog area.
        c.getChildren()[0].dispose();
        c.setBackground(background);

        Composite c2 = new Composite(c, SWT.NONE);

        c2.setBackground(background);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 400; // Required height.
        c2.setLayoutData(gd);

        t = new Table(c2, SWT.CHECK | SWT.BORDER | SWT.MULTI);
        Button btnSelectAll = new Button(c2, SWT.PUSH);
        btnSelectAll.setText("Include all");
        Button btnSelectSelection = new Button(c2, SWT.PUSH);
        btnSelectSelection.setText("Include selected");
        Button btnSelectNone = new Button(c2, SWT.PUSH);
        btnSelectNone.setText("Exclude all");

        // Sorting a copied array leaves unknowns untouched. String order is case-sensitive, so
        // "Zebra" is listed before "apple", and a duplicate entry would get its own row.
        String[] words = unknowns.toArray(new String[0]);
        Arrays.sort(words);
        for (String word : words) {
            TableItem ti = new TableItem(t, SWT.NONE);
            ti.setText(word);
        }

        btnSelectAll.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                for (TableItem ti : t.getItems()) {
                    ti.setChecked(true);
                }
            }

        });
        btnSelectNone.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                for (TableItem ti : t.getItems()) {
                    ti.setChecked(false);
                }
            }

        });
        btnSelectSelection.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Checks only the highlighted rows and leaves the others as they were, so it adds
                // to earlier choices rather than replacing them.
                for (TableItem ti : t.getSelection()) {
                    ti.setChecked(true);
                }
            }

        });

        // Children fill the grid in creation order. The table takes column one and spans three
        // rows, so the three buttons stack in column two beside it.
        c2.setLayout(new GridLayout(2, false));
        t.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
        btnSelectAll.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT,
            false, false));
        btnSelectSelection.setLayoutData(new GridData(SWT.FILL,
            SWT.DEFAULT, false, false));
        btnSelectNone.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT,
            false, false));

        return c;
    }

    @Override
    protected void okPressed() {
        // Every row gets a status, unchecked ones included. The statuses are written before
        // super.okPressed closes the dialog and disposes the table.
        for (TableItem ti : t.getItems()) {
            elephant.setStatus(
                ti.getText(),
                ti.getChecked() ? IElephant.WordStatus.ELIGIBLE
                    : IElephant.WordStatus.EXEMPT);
        }
        super.okPressed();
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Control bb = super.createButtonBar(parent);
        bb.setBackground(background);
        return bb;
    }

    @Override
    protected Button createButton(Composite parent, int id, String label,
        boolean defaultButton) {

        // The parent here is the button bar composite; painting it for each button also keeps the
        // gaps between buttons white.
        parent.setBackground(background);
        Button b = super.createButton(parent, id, label, defaultButton);
        b.setBackground(background);
        return b;
    }
}
