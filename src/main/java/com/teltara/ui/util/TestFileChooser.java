/*
 * Manual harness for two file-picking approaches. doTest opens a Swing chooser for several
 * directories and walks each one recursively, printing every file; doTest2 opens an SWT
 * multi-select dialog and prints full paths, then runs the SWT event loop until the shell closes.
 * main runs only doTest.
 */
package com.teltara.ui.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class TestFileChooser {

  public static void main(String[] args) {
    TestFileChooser test = new TestFileChooser();
    test.doTest();
  } // main
  
  public void doTest() {
    try {
        // Sets the platform look and feel before the chooser is built so the dialog picks it up;
        // on failure the default look stays and only a stack trace is printed.
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    }
    JFileChooser chooser = new JFileChooser();
    chooser.setMultiSelectionEnabled(true);
    // only directories can be selected
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooser.setDialogTitle("Select Folder(s) for Import");
    chooser.setApproveButtonText("OK");
    chooser.setApproveButtonToolTipText("");
    if(chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      File[] directories = chooser.getSelectedFiles();
      List<File> allFiles = new ArrayList<File>();
      for (File dir: directories) {
        getFilesFromDirectory(dir, allFiles);
      } // for
    } // if
  } // doTest
  
  /**
   * Depth-first: each directory's path is printed before its contents, subdirectories are recursed
   * into, and plain files are added to the shared list in listing order.
   */
  public void getFilesFromDirectory(File dir, List<File> allFiles) {
    System.out.println("directory: " + dir.getAbsolutePath());
    for (File f: dir.listFiles()) {
      if(f.isDirectory()) {
        getFilesFromDirectory(f, allFiles);
      } else {
          allFiles.add(f);  
        System.out.println("\tfile: " + f.getAbsolutePath());
      } // if
    } // for
  } // getFilesFromDirectory
  
  public void doTest2() {
      Display display = new Display();
      Shell shell = new Shell(display);
      shell.open();
    FileDialog dialog = new FileDialog(shell, SWT.MULTI);
    String[] filterNames = new String[] {"All Files (*)"};
    String[] filterExtensions = new String[] {"*"};
    String filterPath = "/";
    dialog.setFilterNames(filterNames);
    dialog.setFilterExtensions(filterExtensions);
    dialog.setFilterPath(filterPath);
    dialog.open();
  
    String path = dialog.getFilterPath();
    System.out.println("path" + path);
    String selNames[] = dialog.getFileNames();
    for (int index = 0; index < selNames.length; ++index) {
      // getFileNames returns bare names, so each is joined with the filter path, which after open
      // holds the directory the user chose.
      selNames[index] = path + File.separator + selNames[index];
      System.out.println("selNames" + selNames[index]);
    }
    // Keeps the shell alive until the user closes it, then releases the display's native
    // resources.
    while (!shell.isDisposed ()) {
      if (!display.readAndDispatch ()) display.sleep ();
    } // while
    display.dispose ();
  } // doTest2
}
