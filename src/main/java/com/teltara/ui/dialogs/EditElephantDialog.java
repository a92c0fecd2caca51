/*
 * Builds a dialog with two tabs, Eligible first and Exempt second, each listing the words that the
 * edited elephant holds under that status. getList builds one tab: a sorted table of words and a
 * column of buttons. Each button listener changes word statuses through elephant.setStatus and
 * then calls tableItems, which rebuilds the table from elephant.getWords. Both tabs read and write
 * the same elephant object, so a word moved on one tab appears on the other when that tab is next
 * selected. Changes are applied as each button is pressed; the dialog keeps no pending edits for
 * OK or Cancel to commit.
 */
package com.teltara.ui.dialogs;

import com.teltara.core.util.Toolkit;
import com.teltara.ui.Activator;
import com.teltara.ui.models.IElephant;
import com.teltara.ui.models.IElephant.WordStatus;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class EditElephantDialog extends TitleAreaDialog
{
    private final Logger logger = Logger.getLogger(this.getClass().getName());
    /**
     * The elephant that every tab reads and changes; it is set once, in the constructor.
     */
    private IElephant elephant;

    /**
     * Edit elephant dialog constructor.
     * @param elephant The elephant.
     */
    public EditElephantDialog(Shell parentShell, IElephant elephant)
    {
        super(parentShell);
        this.elephant = elephant;
    }
    
    @Override
    protected Control createContents(Composite parent)
    {
        // The title, message and image are set after super.createContents because the title area
        // they go into is built by that call.
        Control c = super.createContents(parent);
        setTitle("Edit Elephant");
        setMessage("Use the tabs below to select the exempt and eligible lists in the current elephant.");
        setTitleImage(Activator.getImage("icons/elephant_wiz.jpg"));
        return c;
    }
    
    @Override
    protected Control createDialogArea(Composite parent) 
    {
        Composite c = (Composite) super.createDialogArea(parent);
        c.setLayout(new GridLayout(2, false));
        
        //get rid of the default separator below the title area
        c.getChildren()[0].dispose();
        
        final CTabFolder tabFolder = new CTabFolder(c, SWT.FLAT);
        ProjectUtil.customizeTabFolder(tabFolder);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The preferred height is fixed at 400 pixels so the word tables have room even when they
        // are short; the folder still grows with the dialog because it fills in both directions.
        gd.heightHint = 400;
        tabFolder.setLayoutData(gd);
        
        // The first call creates the first tab, so Eligible sits to the left of Exempt. Each call
        // builds its own table and buttons, all acting on a single status.
        getList(tabFolder, IElephant.WordStatus.ELIGIBLE);
        getList(tabFolder, IElephant.WordStatus.EXEMPT);
        
        return c;
    }

    /**
     * Creates a tab item for one list.
     * @param tabFolder The tab folder to add the tab item to.
     * @param status The word status of the list.
     * @return The new list tab item.
     */
    private CTabItem getList(final CTabFolder tabFolder, final IElephant.WordStatus status)
    {
        final CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
        // The tab label is the status name title-cased by Toolkit; title is reused later in the
        // Add dialog texts.
        final String title = Toolkit.toTitlecase(status.toString());
        tabItem.setText(title);
        
        Composite composite = new Composite(tabFolder, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 4;
        layout.marginHeight = 4;
        layout.horizontalSpacing = 10;
        layout.verticalSpacing = 10;
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        
        // SWT.MULTI allows several rows to be selected, so Delete and Make act on all of them at
        // once.
        final Table t = new Table(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        GridData d = new GridData(SWT.FILL, SWT.FILL, true, true);
        t.setLayoutData(d);
        
        Composite buttons = new Composite(composite, SWT.NONE);
        layout = new GridLayout(1, false);
        layout.marginWidth = 2;
        layout.marginHeight = 2;
        layout.verticalSpacing = 10;
        buttons.setLayout(layout);
        buttons.setLayoutData(new GridData(SWT.NONE, SWT.FILL, false, true));
        
        final Button btnSelectAll = new Button(buttons, SWT.PUSH);
        btnSelectAll.setText("Select All");
        btnSelectAll.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        final Button btnSelectNone = new Button(buttons, SWT.PUSH);
        btnSelectNone.setText("Clear Selection");
        btnSelectNone.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        final Button btnAdd = new Button(buttons, SWT.PUSH);
        btnAdd.setText("Add Entry");
        btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

        final Button btnDel = new Button(buttons, SWT.PUSH);
        btnDel.setText("Delete Entry");
        btnDel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        // Delete and Make start disabled because a new table has no selection; the table listener
        // and Select All turn them on.
        btnDel.setEnabled(false);
        
        final Button btnChange = new Button(buttons, SWT.PUSH);
        // The label names status.opposite() in lower case, which is the status this button gives
        // the selected words.
        btnChange.setText("Make " + status.opposite().toString().toLowerCase());
        // Only this button grabs spare vertical space, which pushes the bottom-aligned Import and
        // Export buttons to the foot of the column.
        btnChange.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true));
        btnChange.setEnabled(false);
        
        final Button btnImport = new Button(buttons, SWT.PUSH);
        btnImport.setText("Import Entries");
        btnImport.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false));
        
        final Button btnExport = new Button(buttons, SWT.PUSH);
        btnExport.setText("Export Entries");
        btnExport.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false));
        
        btnSelectAll.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                t.setSelection(t.getItems());
                // This is checked after selecting rather than set to true, so an empty table
                // leaves Delete and Make disabled.
                boolean b = t.getSelection().length != 0;
                btnDel.setEnabled(b);
                btnChange.setEnabled(b);
            }
        });
        
        btnSelectNone.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                t.setSelection(new int[0]);
                btnDel.setEnabled(false);
                btnChange.setEnabled(false);
            }
        });
        
        btnAdd.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                InputDialog dlg = new InputDialog(getShell(), "New " + title + " Word", 
                        "Please enter a word to be added to the " + title + " list", null, 
                        new IInputValidator()
                {
                    public String isValid(String newText)
                    {
                        // The pattern needs one or more word characters (letters, digits,
                        // underscore) or dashes. Empty text, spaces and punctuation fail:
                        // well-known passes, two words does not. Returning a message keeps OK
                        // disabled.
                        if (!newText.matches("[\\w-]+"))
                            return "Words can only contain letters, digits, and dashes";
                        // A word that already holds this status in the direct lookup (second
                        // argument true) is refused. A word found only by the broader lookup is
                        // allowed and is handled after OK.
                        if (elephant.getStatus(newText, true) == status)
                            return "Word already in list";
                        return null;
                    }
                });
                if (dlg.open() != Window.OK)
                    return;
                String word = dlg.getValue();
                // The lookup with false can report a status that the direct lookup does not.
                // UNKNOWN here means no list holds the word, so it is added without asking.
                WordStatus s = elephant.getStatus(word, false); 
                if (s != WordStatus.UNKNOWN)
                {
                    WordStatus direct = elephant.getStatus(word, true);
                    MessageBox b = new MessageBox(getShell(), SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
                    b.setText("Word already exists");
                    // If the direct status is UNKNOWN, the status came only from the broader Deep
                    // Elephant lookup. Otherwise the word sits in a different list of this
                    // elephant, and setStatus below moves it.
                    if (direct == WordStatus.UNKNOWN)
                        b.setMessage("The word '" + word + "' exists in the Deep Elephant (" + 
                                Toolkit.toTitlecase(s.toString()) + ") list, add to this elephant as " +
                                title);
                    else
                        b.setMessage("The word '" + word + "' is already contained in the " + 
                                Toolkit.toTitlecase(s.toString()) + " list, change status to " + 
                                title);
                    // Only Cancel aborts; OK falls through to setStatus.
                    if (b.open() == SWT.CANCEL)
                        return;
                }
                elephant.setStatus(word, status);
                // The table is reloaded so the new word appears in its sorted place.
                tableItems(t, status);
            }
        });
        
        btnImport.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
                fd.setText("Input file for " + status.toString().toLowerCase() + " words");
                String[] filterExt = { "*.txt" };
                fd.setFilterExtensions(filterExt);
                String[] filterNames = new String[] { "Text files" };
                fd.setFilterNames(filterNames);
                if (fd.open() == null) 
                    return;
                // The path is rebuilt from the filter path and the file name, the two parts the
                // dialog reports for the chosen file.
                File infile = new File(fd.getFilterPath(), fd.getFileName());
                try
                {
                    String text = Toolkit.read(infile);
                    // Splitting on \n alone leaves a \r on lines from CRLF files, and trim removes
                    // it together with other outer spaces. Example: a\r\n\r\nb splits into three
                    // pieces; the blank middle one is skipped, so count ends at 2.
                    String[] words = text.split("\\n");
                    int count = 0;
                    for (String word : words)
                        if (!word.trim().equals(""))
                        {
                            elephant.setStatus(word.trim(), status);
                            // count counts non-blank lines, so words already in the list, or
                            // repeated in the file, are counted each time.
                            count++;
                        }
                    tableItems(t, status);
                    MessageBox m = new MessageBox(getShell(), SWT.OK);
                    m.setMessage("Imported " + count + " words into elephant");
                    m.setText("Import complete");
                    m.open();
                }
                catch (IOException e1)
                {
                    // The error is logged and shown; this branch does not reload the table.
                    logger.error(e1);
                    MessageDialog.openError(getShell(), "Error", e1.getMessage());
                }
            }
        });

        btnExport.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                FileDialog fd = new FileDialog(getShell(), SWT.SAVE);
                fd.setText("Output file for " + status.toString().toLowerCase() + " words");
                String[] filterExt = { "*.txt" };
                fd.setFilterExtensions(filterExt);
                String[] filterNames = new String[] { "Text files" };
                fd.setFilterNames(filterNames);
                if (fd.open() == null) { return; }
                
                // Words are written one per line with the platform line separator, in the order
                // getWords returns them, which is not sorted like the table.
                StringBuffer sb = new StringBuffer();
                for (String w : elephant.getWords(status))
                    sb.append(w).append(System.getProperty("line.separator"));
                File outfile = new File(fd.getFilterPath(), fd.getFileName());
                try
                {
                    Toolkit.writefile(outfile, sb.toString());
                }
                catch (IOException e1)
                {
                    logger.error(e1);
                    MessageDialog.openError(getShell(), "Error", e1.getMessage());
                    // The return keeps the success message from showing after a failed write.
                    return;
                }
                MessageBox m = new MessageBox(getShell(), SWT.OK);
                // The count comes from a second getWords call, not from the loop above.
                m.setMessage("Wrote " + elephant.getWords(status).size() + " " + 
                        status.toString().toLowerCase() + " words to " + outfile);
                m.setText("Export complete");
                m.open();
            }
        });

        btnDel.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                for (TableItem i : t.getSelection())
                    elephant.setStatus(i.getText(), WordStatus.UNKNOWN);
                tableItems(t, status);
                // The rebuilt table has no selection left to act on.
                btnDel.setEnabled(false);
                btnChange.setEnabled(false);
            }
        });
        
        btnChange.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                for (TableItem i : t.getSelection())
                    elephant.setStatus(i.getText(), status.opposite());
                tableItems(t, status);
                btnDel.setEnabled(false);
                btnChange.setEnabled(false);
            }
        });
        
        t.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // This keeps Delete and Make in step with the current selection whenever the user
                // selects rows.
                boolean b = t.getSelection().length != 0;
                btnDel.setEnabled(b);
                btnChange.setEnabled(b);
            }
        });
        
        tabItem.getParent().addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Each tab adds its own listener to the shared folder, and every listener fires on
                // any tab change. The check makes a tab reload only when it is the one selected,
                // and this is also what fills a table when its tab is first shown.
                if (tabItem == e.item)
                    tableItems(t, status);
            }
        });
        
        // Without setControl the tab would show nothing when selected.
        tabItem.setControl(composite);
        return tabItem;
    }

    /**
     * Convenience method for loading the table with words.
     * @param t The table.
     * @param status The status of the words to be fetched.
     */
    private void tableItems(Table t, WordStatus status) 
    {
        // removeAll runs first so a reload does not duplicate rows; it also clears any selection.
        t.removeAll();
        String[] words = new String[0];
        // toArray with a zero-length array returns a new String array sized to the collection.
        words = elephant.getWords(status).toArray(words);
        // Arrays.sort uses String natural order, which is case-sensitive, so Zebra sorts before
        // apple.
        Arrays.sort(words);
        for (String word : words)
        {
            TableItem ti = new TableItem(t, SWT.NONE);
            ti.setText(word);
        }
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("Edit Elephant Dialog");
    }
}
