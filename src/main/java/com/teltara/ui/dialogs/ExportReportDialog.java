/*
 * Exports a report, or a single file, segment and stakeholder part of it, through a chosen XSLT
 * stylesheet into a file the user picks, filtered to .csv. createDialogArea fills the combos
 * together with the parallel lists segmentids and styles, whose entries match the combo items by
 * index. OK stays disabled until Browse yields an output path. On OK, buttonPressed copies the
 * report to a temporary XML file and writes a small XML document that points at that copy, the
 * stylesheet and the resources. It then transforms that document into the output file and opens
 * the result with the system's program.
 */
package com.teltara.ui.dialogs;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.DictionManager;
import com.teltara.ui.models.IInputFile;
import com.teltara.ui.models.IReport;
import com.teltara.ui.models.IStakeHolder;
import com.teltara.ui.util.ProjectUtil;
import com.teltara.ui.views.ReportView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ExportReportDialog extends TitleAreaDialog
{
    private final Logger logger = Logger.getLogger(this.getClass().getName());
    private IReport report;
    private Combo partsCombo;
    /**
     * Report IDs by combo index: entry i is the ID for partsCombo item i.
     */
    private ArrayList<String> segmentids;
    private Combo stylesCombo;
    /**
     * Stylesheet files by combo index, in the order getExportFormats supplies them.
     */
    private ArrayList<File> styles;
    private Button radAll;
    private Text outputFileText;
    private Combo sepCombo;
    
    public ExportReportDialog(Shell shell, IReport report, String segmentID)
    {
        super(shell);
        this.report = report;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) 
    {
        // The title and message are set here because the title area already exists when
        // createDialogArea runs.
        setTitle("Export Report");
        setMessage("Press the 'Browse' button to specify an Output Location for the exported file.");
        setTitleImage(Activator.getImage("icons/report_wiz.gif"));
        
        // This is built directly on parent rather than on super.createDialogArea's composite. Its
        // three columns hold the label, the field and, for the output row, Browse.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);
        layout.verticalSpacing = 12;
        layout.horizontalSpacing = 12;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        radAll = new Button(composite, SWT.RADIO);
        radAll.setText("Export whole output file");
        radAll.setSelection(true);
        radAll.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 3, 1));
        
        Button radChoose = new Button(composite, SWT.RADIO);
        radChoose.setText("Export part");
        
        // The radio pair toggles partsCombo; the chosen part is read only when radAll is not
        // selected.
        radAll.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                partsCombo.setEnabled(false);
            }
        });
        
        radChoose.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                partsCombo.setEnabled(true);
            }
        });
        
        partsCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        segmentids = new ArrayList<String>();
        // One combo entry is made per file, segment and stakeholder. The segment is added to the
        // name only when the file has more than one segment, and a null stakeholder adds nothing.
        // Example: file a.txt with segments s1 and s2 and stakeholder Ann gives a.txt : s1 : Ann.
        for (IInputFile f : report.getFiles())
        {
            for (String segment : report.getSegments(f))
            {
                for (IStakeHolder stake : report.getStakeholders(f, segment))
                {
                    String name = f.getName();
                    if (report.getSegments(f).size() > 1)
                        name += " : " + segment;
                    if (stake != null)
                        name += " : " + stake.getName();
                    partsCombo.add(name);
                    // The ID is added in the same step as the combo item so the two stay aligned
                    // by index.
                    segmentids.add(report.getID(f, segment, stake));
                }
            }
        }
        partsCombo.select(0);
        partsCombo.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));
        
        Label label = new Label(composite, SWT.NONE);
        label.setText("Report Style:");
        
        stylesCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        styles = new ArrayList<File>(DictionManager.getInstance().getExportFormats());
        for (File f : styles)
            stylesCombo.add(Toolkit.stripExtension(f.getName(), 
                    new String[] { ".xslt", ".xsl" }));
        stylesCombo.select(0);
        stylesCombo.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));
        
        label = new Label(composite, SWT.NONE);
        label.setText("List Separator:");
        
        sepCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        // In buttonPressed, index 0 becomes a comma and any other index a semicolon; the text
        // after the symbol is only a label.
        sepCombo.add(", (English)");
        sepCombo.add("; (European)");
        sepCombo.select(0);
        sepCombo.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false, 2, 1));
        
        label = new Label(composite, SWT.NONE);
        label.setText("Output Location:");
        
        outputFileText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
        outputFileText.setLayoutData(new GridData(SWT.FILL, SWT.DEFAULT, true, false));
        
        Button btnBrowse = new Button(composite, SWT.NONE);
        btnBrowse.setText("Browse");
        btnBrowse.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
                String[] filterNames = new String[] { "CSV files" };
                fd.setFilterNames(filterNames);
                String[] filterExtensions = new String[] { "*.csv" };
                fd.setFilterExtensions(filterExtensions);
                // open returns null on cancel, so any earlier path stays in place.
                String s = fd.open();
                if (s != null)
                    outputFileText.setText(s);
                // OK is enabled from the text field, so a cancelled browse after an earlier choice
                // keeps OK enabled.
                getButton(IDialogConstants.OK_ID).setEnabled(
                        outputFileText.getText().length() != 0);
            }
        });
        
        return composite;
    }
    
    @Override
    protected Control createButtonBar(Composite parent)
    {
        Control c = super.createButtonBar(parent);
        // OK is disabled here because the button is created in createButtonBar, which runs after
        // createDialogArea; Browse enables it later.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        return c;
    }
    
    @Override
    public void buttonPressed(int id)
    {
        // Only OK runs the export. Every button, OK included, then reaches super.buttonPressed,
        // which closes the dialog on OK even after an error message.
        if (id == IDialogConstants.OK_ID)
            try
            {
                // The report is copied to a temporary .xml file, and the generated document refers
                // the transform to this copy by its URI.
                File tempFile = File.createTempFile("DictionTemporary", ".xml");
                ProjectUtil.copyFile(report.getFile(), tempFile);
                File stylesheet = styles.get(stylesCombo.getSelectionIndex());
                logger.debug("export stylesheet:" + stylesheet.toURI());
                String sep = (sepCombo.getSelectionIndex() == 0) ? "," : ";";
                String segmentid;
                if (radAll.getSelection())
                    segmentid = null;
                else
                    segmentid = segmentids.get(partsCombo.getSelectionIndex());
                // Every URI and the segment ID pass through attr because they sit in single-quoted
                // attributes. sep needs no escaping, since it is always a comma or a semicolon.
                // The processing instruction names the stylesheet, which is also passed to
                // transform directly.
                String xml = "<?xml version='1.0' encoding='UTF-8'?>" +
                             "\n<?xml-stylesheet type='text/xsl' href='" + attr(stylesheet.toURI()) + "' ?>" +
                             "\n<output>" +
                             "\n  <segment id='" + attr(segmentid) + "' />" +
                             "\n  <report href='" + attr(tempFile.toURI()) + "' />" +
                             "\n  <resources href='" + 
                                attr(DictionManager.getInstance().getResources().toURI()) + "' />" +
                             "\n  <params sep='" + sep + "' />" +
                             "\n</output>";
                FileWriter fw = new FileWriter(outputFileText.getText());
                ReportView.transform(xml, stylesheet, fw);
                fw.close();
                tempFile.delete();
                // This opens the written file with the program the system associates with it.
                Program.launch(outputFileText.getText());
            } 
            catch (IOException e)
            {
                logger.error(e);
                MessageDialog.openError(getShell(), "Error", e.getMessage());
            }
        super.buttonPressed(id);
    }

    /**
     * Escapes a value for use inside a single-quoted XML attribute.
     */
    private static String attr(Object value)
    {
        // "&" is replaced first so the entities added afterwards are not escaped twice, for
        // example a&'b becomes a&amp;&apos;b. '>' and '"' are left as they are, since both are
        // allowed inside a single-quoted attribute.
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
    }
}
