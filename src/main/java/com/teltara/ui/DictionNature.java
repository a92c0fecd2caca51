package com.teltara.ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * Runtime class of both project natures, dictionnature and globaldictionarynature. The natures only
 * mark projects; configuring them does nothing.
 */
public class DictionNature implements IProjectNature
{

    private IProject project;

    public void configure()
    {
    }

    public void deconfigure()
    {
    }

    public IProject getProject()
    {
        return project;
    }

    public void setProject(IProject project)
    {
        this.project = project;
    }
}
