/*
 * Asks for an output CSV location and a list separator for exporting a project's words, and keeps
 * them for the caller to read after the dialog closes. The path field is disabled, so the Browse
 * button's save dialog is the only way to fill it in. On OK, isInputValid rejects an empty path
 * and keeps the dialog open. Otherwise the trimmed path and the first character of the chosen
 * separator entry are stored for getFilePath and getDelimiter. Both stay null if the dialog is
 * cancelled.
 */
package com.teltara.ui.dialogs;

import com.teltara.ui.Activator;
import com.teltara.ui.models.DictionProject;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportWordsDialog extends TitleAreaDialog {

    private Text filePathText;
    private Combo sepCombo;
    /**
     * filePath and delimiter are assigned only by an OK press that passes validation.
     */
    private String filePath;
    private String delimiter;
    /**
     * Stored at construction and handed back unchanged by getProject.
     */
    private DictionProject project;

    /**
     * Constructor for ExportWordsDialog.
     * 
     * @param parentShell the parent shell
     * @param project the project whose words are exported
     */
    public ExportWordsDialog(Shell parentShell, DictionProject project) {
        super(parentShell);

        this.project = project;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        setTitle("Export Project Insistence Words");
        setMessage("Press the 'Browse' button to specify an "
                + "Output Location for the exported CSV file.");
        setTitleImage(Activator.getImage("icons/export_wiz.png"));

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);

        createReportGroup(composite);

        return composite;
    }

    private void createReportGroup(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns hold a label, a field and the Browse button; the separator combo spans the
        // last two columns.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 8;
        layout.marginWidth = 8;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 12;
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);


        
        Label label = new Label(composite, SWT.NONE);
        label.setText("List Separator:");
        // READ_ONLY limits the text to the two entries, whose first character buttonPressed takes
        // as the delimiter.
        sepCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        sepCombo.add(", (English)");
        sepCombo.add("; (European)");
        sepCombo.select(0);
        sepCombo.setLayoutData(new GridData(GridData.FILL, SWT.DEFAULT, true, false, 2, 1));


        label = new Label(composite, SWT.NONE);
        label.setText("Output Location:");
        
        filePathText = new Text(composite, SWT.BORDER);
        // Disabled, so the path can only come from the save dialog, never from typing.
        filePathText.setEnabled(false);
        filePathText.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));

        Button browseButton = new Button(composite, SWT.NONE);
        browseButton.setText("Browse...");
        browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
                dialog.setFilterNames(new String[] { "Comma Separated Files (*.csv)" });
                dialog.setFilterExtensions(new String[] { "*.csv" });

                String fileName = dialog.open();
                // open() returns null when the user cancels; a null or blank result leaves the
                // previous path in place.
                if (fileName != null && fileName.trim().length() != 0) {
                    filePathText.setText(fileName);
                }
            }
        });
    }

    @Override
    public void buttonPressed(int id) {

        if (id == IDialogConstants.OK_ID) {
            if (!isInputValid()) {
                return;
            }

            this.filePath = filePathText.getText().trim();
            
            // The first character of the entry is the separator, so ", (English)" gives "," and ";
            // (European)" gives ";".
            this.delimiter = sepCombo.getText().substring(0, 1);
        }
        // Runs for Cancel and for a valid OK, and closes the dialog with that button's code.
        super.buttonPressed(id);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Export Project Insistence Words Dialog");
    }

    private boolean isInputValid() {
        setErrorMessage(null);

        // An empty path shows the error in the title area and moves focus to the field; returning
        // false keeps the dialog open.
        if (filePathText.getText().trim().length() == 0) {
            setErrorMessage("An output file location is required.");
            this.filePathText.setFocus();
            return false;
        }

        return true;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getDelimiter() {
        return delimiter;
    }

    public DictionProject getProject() {
        return project;
    }

}
