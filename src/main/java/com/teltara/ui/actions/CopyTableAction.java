/*
 * Copies the selected rows of a table supplied by an ICopyTable to the system clipboard as
 * tab-separated text. The table is fetched on each run rather than cached, and if it is disposed,
 * run prints a message and returns without touching the clipboard.
 */
package com.teltara.ui.actions;

import com.teltara.ui.Activator;
import com.teltara.ui.models.ICopyTable;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class CopyTableAction extends Action {

    private ICopyTable viewTable;
    
    public CopyTableAction(ICopyTable viewTable) {
        this.viewTable = viewTable;
        setText("Copy");
        setToolTipText("Copy");
        setImageDescriptor(Activator.getImageDescriptor("icons/copy_edit.gif"));
    }
    
    @Override
    public void run() {
        Table table = viewTable.getTable();
        if (table.isDisposed()) {
            System.out.println("table is disposed");
            return;
        }
        StringBuffer sb = new StringBuffer();
        Clipboard cb = new Clipboard(Display.getDefault());
        // Every column is followed by a tab, including the last: a selected row with cells a, b
        // and c becomes "a\tb\tc\t\n".
        for (TableItem ti : table.getSelection()) {
            for (int i=0; i<table.getColumnCount(); i++) {
                sb.append(ti.getText(i));
                sb.append("\t");
            }
            sb.append("\n");
        }
        // With no rows selected the buffer stays empty and the clipboard keeps its previous
        // contents.
        if (sb.length() > 0) {
            TextTransfer textTransfer = TextTransfer.getInstance();
            cb.setContents(new Object[] { sb.toString() }, new Transfer[] { textTransfer });
        }
        // The contents stay on the system clipboard after the handle is released.
        cb.dispose();
    }

    /**
     * Nothing to release here, because each run creates its own clipboard and disposes of it.
     */
    public void dispose() {
        
    }
    
}
