/*
 * Lets the platform adapt output-file model objects to workspace IFile handles: getAdapter maps
 * the model's java.io.File through ProjectUtil.fileToIFile, and getAdapterList advertises IFile as
 * the only adapter type.
 */
package com.teltara.ui.views.explorer;

import com.teltara.ui.models.IOutputFile;
import com.teltara.ui.models.OutputFile;
import com.teltara.ui.util.ProjectUtil;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdapterFactory;

public class AdapterFactory
   implements IAdapterFactory
{

   public Object getAdapter(Object adaptableObject, Class adapterType)
   {
      System.out.println("adaptableObject: " + adaptableObject);
      if (adaptableObject instanceof IOutputFile && adapterType == IFile.class)
      {
         System.out.println("trying to adapt OutputFile to " + adaptableObject);
         OutputFile outputFile = (OutputFile)adaptableObject;
         File file = outputFile.getFile();
         return ProjectUtil.fileToIFile(file);
      }
      // Any other object or requested type gets null, which tells the adapter framework that no
      // adapter exists.
      return null;
   }

   public Class[] getAdapterList()
   {
      return new Class[] { IFile.class };
   }

}
