/*
 * Validates a name typed into a JFace input dialog for a new file or folder under a fixed root
 * directory. It returns null when the name is acceptable and a message otherwise.
 */
package com.teltara.ui.actions;

import com.teltara.core.util.Toolkit;

import java.io.File;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

public class FolderNameValidator 
  implements IInputValidator
{
  /**
   * Matches only non-empty names that contain none of the characters listed in the bracket class.
   */
  private static Pattern validfile = 
    Pattern.compile("^[^/\\:*\"<>|]+$");
  
  private File root;
  private String extension;

  
  public FolderNameValidator(File root) {
    this(root, null);
  }
  
  public FolderNameValidator(File root, String extension) {
    this.root = root;
    this.extension = extension;
  }
  
  public String isValid(String name)
  {
    // An empty-string result keeps the name invalid without showing any message text.
    if ("".equals(name)) {
      return "";
    }
    if (!validfile.matcher(name).matches()) {
      return "Invalid File or Folder Name";
    }
    try
    {
      // The optional extension is appended before the existence check, so with ".x" the name "a"
      // tests for "a.x" under the root.
      File f = new File(this.root, name + (this.extension == null ? "" : this.extension));
      if (f.exists()) {
        return "File or Folder already exists";
      }
      if (Toolkit.containsAny(name, "'\"&/\\:*<>|")) {
        return "Resource names cannot contain the characters: ' \" & / \\ : * < > |";
      }
      f.getAbsolutePath();
    } catch (Throwable e) {
      return "Invalid File or Folder Name";
    }
    return null;
  }
}
