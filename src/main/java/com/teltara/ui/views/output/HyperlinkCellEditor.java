/*
 * Edits a table cell as a blue, underlined hyperlink whose text is a file path; clicking it opens
 * that path as a file URL in the workbench's external browser.
 */
package com.teltara.ui.views.output;

import java.io.File;
import java.net.URL;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.Hyperlink;

public class HyperlinkCellEditor extends CellEditor {

  private Hyperlink link;
  /**
   * Plain style with no SWT flags, used by the one-argument constructor.
   */
  private static final int defaultStyle = SWT.NONE;

  public HyperlinkCellEditor(Composite parent) {
    this(parent, defaultStyle);
  }

  public HyperlinkCellEditor(Composite parent, int style) {
    super(parent, style);
  }

  @Override
  protected Control createControl(Composite parent) {
    link = new Hyperlink(parent, getStyle());
    link.setUnderlined(true);
    link.setForeground(Display.getDefault()
        .getSystemColor(SWT.COLOR_BLUE));
    link.setFocus();
    link.addHyperlinkListener(new HyperlinkAdapter() {

      @Override
      public void linkActivated(
          HyperlinkEvent e) {
        // The URL prefix depends on the platform. For example, C:\out\a.txt becomes
        // file:/C:\out\a.txt on Windows and /tmp/a.txt becomes file:/tmp/a.txt elsewhere. Any
        // failure is printed and the click does nothing else.
        URL url = null;
        String path = link.getText();
        IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench()
            .getBrowserSupport();
        try {
          if (isWindows())
            url = new URL("file:/" + path); //$NON-NLS-1$
          else
            url = new URL("file:" + path); //$NON-NLS-1$
          IWebBrowser browser = browserSupport.getExternalBrowser();
          browser.openURL(url);
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }

    });
    return link;
  }

  /**
   * Detects Windows from the backslash file separator rather than from the OS name.
   */
  private static boolean isWindows() {
    if (File.separatorChar == '\\')
      return true;
    return false;
  }

  @Override
  protected void doSetValue(
      Object value) {
    // The value must be a String path; it becomes the link text that a click opens.
    link.setText((String) value);

  }

  @Override
  protected Object doGetValue() {
    // Returns the Hyperlink widget itself, not its text.
    return link;
  }

  @Override
  protected void doSetFocus() {
    if (link != null) {
      link.setFocus();
    }
  }

}
