/*
 * Collects what an analysis run needs: a report name, plus either a new output file name or an
 * existing output file to append to. The constructor loads the candidate files into outputFiles,
 * createDialogArea builds the radio choice and the name fields, and the radio listeners switch
 * between the name field and the combo. When OK is pressed, isInputValid checks the entries. Only
 * if they pass does buttonPressed copy them into fields before the dialog closes, so the getters
 * keep working after the widgets are disposed.
 */
package com.teltara.ui.dialogs;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The Analysis Dialog.
 * 
 * <p>
 * This dialog is used to obtain report information from the user preparing to
 * run analysis. This includes the name of the report to be created, the name
 * of a new file or the name of an existing file to add the report to.
 * </p>
 */
public class AnalysisDialog extends TitleAreaDialog {

    private final Logger logger = Logger.getLogger(getClass().getName());

    private Button newReportButton;
    private Button appendReportButton;

    private Text reportNameText;
    private Combo existingCombo;
    private Text outputFileNameText;

    /**
     * Combo items are added in this list's order, so a combo selection index is also an index into
     * this list; both isInputValid and buttonPressed rely on that.
     */
    private List<IFile> outputFiles = new ArrayList<IFile>();

    /**
     * Assigned in buttonPressed after validation, so these stay null until OK is accepted.
     */
    private String reportName;
    private IFile reportFile;
    private String outputFileName;

    /**
     * Constructor.
     * 
     * @param shell
     *            the parent shell.
     * @param outputFolder
     *            the outputFolder folder to use.
     */
    public AnalysisDialog(Shell shell, IFolder outputFolder) {
        super(shell);
        // Filled once here, before any widget exists. The list is not reloaded while the dialog is
        // open, so files added to the folder in the meantime are not offered.
        ProjectUtil.getFilesFromFolder(
            outputFiles, outputFolder, "xml");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle("Standard Analysis");
        setMessage("Specify the output file and report information.");
        setTitleImage(Activator
            .getImage("icons/analysis_wiz.png"));

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.verticalSpacing = 10;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);

        // Building the button group first puts the radio choice above the report fields. Its
        // listeners refer to widgets of the second group, which exist by the time any click can
        // fire.
        createButtonsGroup(composite);
        createReportGroup(composite);

        return composite;
    }

    private void createButtonsGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Output File");
        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 8;
        layout.marginBottom = 8;
        layout.marginHeight = 8;
        layout.marginWidth = 8;
        layout.verticalSpacing = 12;
        layout.horizontalSpacing = 12;
        group.setLayout(layout);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        group.setLayoutData(data);

        // New Output File button.
        newReportButton = new Button(group, SWT.RADIO);
        newReportButton.setText("New Output File");
        // New is the default mode, matching the combo being created disabled further down.
        newReportButton.setSelection(true);
        newReportButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                outputFileNameText.setEnabled(true);
                // A fresh default name is computed each time, because the append mode clears this
                // field.
                findNextOutputFileName();
                existingCombo.setText("");
                existingCombo.select(-1);
                existingCombo.setEnabled(false);
            }
        });

        // Append Existing Output File button.
        appendReportButton = new Button(group, SWT.RADIO);
        appendReportButton.setText("Append To Existing Output File");
        appendReportButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                outputFileNameText.setText("");
                outputFileNameText.setEnabled(false);
                existingCombo.setEnabled(true);
                // With a single candidate file, it is selected at once so the user need not open
                // the combo.
                if (existingCombo.getItemCount() == 1) {
                    // If there is just one file, select that one.
                    existingCombo.select(0);
                }
            }
        });
    }

    private void createReportGroup(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText("Specify Report Information");
        GridLayout layout = new GridLayout(2, false);
        layout.marginTop = 8;
        layout.marginBottom = 8;
        layout.marginHeight = 8;
        layout.marginWidth = 8;
        layout.verticalSpacing = 12;
        layout.horizontalSpacing = 12;
        group.setLayout(layout);
        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
        group.setLayoutData(data);

        Label label = new Label(group, SWT.NONE);
        label.setText("Report Name:");
        reportNameText = new Text(group, SWT.BORDER);
        reportNameText.setLayoutData(new GridData(GridData.FILL, SWT.NONE, true, false));

        data = new GridData(GridData.FILL, SWT.NONE, true, false);
        reportNameText.setLayoutData(data);
        // The default text is selected and focused, so typing replaces it.
        reportNameText.setText("Report");
        reportNameText.selectAll();
        reportNameText.setFocus();

        label = new Label(group, SWT.NONE);
        label.setText("Output File Name:");
        outputFileNameText = new Text(group, SWT.BORDER);
        data = new GridData(GridData.FILL, SWT.NONE, true, false);
        outputFileNameText.setLayoutData(data);

        // Must run after outputFileNameText is created, since it writes into that field.
        findNextOutputFileName();

        label = new Label(group, SWT.NONE);
        label.setText("Append File Name:");
        existingCombo = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
        data = new GridData(GridData.FILL, SWT.NONE, true, false);
        existingCombo.setLayoutData(data);
        existingCombo.setEnabled(false);

        for (IFile f : outputFiles) {
 existingCombo.add(f.getName());
        }
    }

    /**
     * Picks the first default name not reported as present in outputFiles. The first pass yields
     * "New Output" and moves i to 1; the next yields "New Output 2", then "New Output 3", so "New
     * Output 1" is never offered.
     */
    private void findNextOutputFileName() {
        int i = 0;
        String name = null;
        do {
            name =
                "New Output" + ((i++ > 0) ? (" " + i) : "");
        }
        while (ProjectUtil.containsNameIgnoreExtension(outputFiles, name));
        outputFileNameText.setText(name);
    }

    /**
     * Checks the entries in a fixed order and stops at the first problem, showing its message and
     * focusing the widget at fault. Clearing the error message first removes one left from an
     * earlier failed attempt, and a false result keeps the dialog open.
     */
    private boolean isInputValid() {
        setErrorMessage(null);
        reportFile = null;
        IFile file = null;
        if (existingCombo != null) {
            int index = existingCombo.getSelectionIndex();
            if (index != -1) {
                if (outputFiles.size() > 0) {
                    file = outputFiles.get(index);
                }
            }
        }
        // Trimmed, so "  Q1 " is checked as "Q1". This local name is separate from the field,
        // which is only set in buttonPressed.
        String reportName = reportNameText.getText().trim();
        String fileName = outputFileNameText.getText().trim();
        if (reportName.length() == 0) {
            setErrorMessage("Please provide a report name.");
            reportNameText.setFocus();
            return false;
        }
        // The report name also bans the apostrophe and the ampersand, which the file-name check
        // below allows.
        if (Toolkit.containsAny(reportName, "'\"&/\\:*?<>|")) {
            setErrorMessage("Report name cannot contain any of these "
                + "characters: ' \" & / \\ : * ? < > |");
            reportNameText.setFocus();
            return false;
        }
        if (newReportButton.getSelection()) {
            if (fileName.length() == 0) {
                setErrorMessage("Please provide an output file for the new report.");
                outputFileNameText.setFocus();
                return false;
            }
            if (Toolkit.containsAny(fileName, "\"/\\:*?<>|")) {
                setErrorMessage("Output file name cannot contain any "
                    + "of these characters:  "
                    + "\" / \\ : * ? < > |");
                outputFileNameText.setFocus();
                return false;
            }
            if (ProjectUtil.containsFileName(outputFiles, fileName)) {
                setErrorMessage("An output file named " + fileName
                    + " already exists.");
                outputFileNameText.setFocus();
                return false;
            }
        }
        else {
            // Append mode requires a choice in the read-only combo, which shows text only for a
            // chosen item.
            if (existingCombo.getText().trim().length() == 0) {
                setErrorMessage("Please select an existing output file to append the report to.");
                existingCombo.setFocus();
                return false;
            }

            /*
             * Verify that the 'append to' file doesn't already contain a report
             * with the same name.
             */
            if (file != null && isExistingReportName(file, reportName)) {
                // The clash check uses the file picked through the shared index.
                setErrorMessage("File '" + file.getName()
                    + "' already contains a report named '"
                    + reportName + "'.");
                reportNameText.setFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if iFile contains a report with the given name.
     */
    private boolean isExistingReportName(IFile iFile, String name) {
        // Reads the file's reports through an OutputFile built from the file and its parent
        // folder. Names match ignoring case, so "report" clashes with an existing "Report". Any
        // exception is logged and counted as no clash, which lets validation pass.
        try {
            File file = ProjectUtil.iFileToFile(iFile);
            IOutputFile outputFile =
                new OutputFile((IFolder) iFile.getParent(), file);

            for (IReport report : outputFile.getReports()) {
                if (report.getName().equalsIgnoreCase(name)) {
                    return true;
                }
            }

        }
        catch (Exception e) {
            logger.error(e);
        }
        return false;
    }

    @Override
    public void buttonPressed(int id) {
        // Only OK is validated; Cancel and other buttons go straight to the default handling.
        if (id == IDialogConstants.OK_ID) {
            if (!isInputValid()) {
                return;
            }
            reportName = reportNameText.getText().trim();
            outputFileName = outputFileNameText.getText().trim();
            // reportFile is set only when the combo is enabled and has a selection, so a new-file
            // run leaves it null and getAppendOutputFile tells the two modes apart.
            reportFile = null;
            if (existingCombo != null) {
                if (existingCombo.isEnabled()) {
                    // Get the selected output file to append.
                    int index = existingCombo.getSelectionIndex();
                    if (index != -1) {
                        reportFile = outputFiles.get(index);
                    }
                }
            }
        }
        // Reached only for valid input or a button other than OK. The default handling for OK
        // closes the dialog, which is why the values were copied out first.
        super.buttonPressed(id);
    }

    /**
     * Returns the name of the new report.
     */
    public String getReportName() {
        return reportName;
    }

    /**
     * Returns the name of the new output file.
     */
    public String getNewOutputFileName() {
        return outputFileName;
    }

    /**
     * Returns the existing output file to append the report to, or null if
     * none was chosen.
     */
    public IFile getAppendOutputFile() {
        return reportFile;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Standard Analysis Dialog");
    }
}
