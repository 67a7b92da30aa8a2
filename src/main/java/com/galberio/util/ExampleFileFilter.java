/*
 * Accepts folders and files whose extension, compared in lower case, was added, and builds a label
 * such as "Logs (*.txt, *.csv)" for the chooser.
 */
package com.galberio.util;

import java.io.File;
import java.util.Vector;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter that shows folders and the files with the extensions added.
 */
public class ExampleFileFilter extends FileFilter {

    private Vector<String> extensions = new Vector<String>();
    private String description;

    public void addExtension(String extension) {
        extensions.addElement(extension.toLowerCase());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory())
            return true;
        String name = f.getName();
        int i = name.lastIndexOf('.');
        // The dot must come after the first character: "Log.TXT" passes with txt added, while
        // ".txt" and "noext" fail.
        return i > 0 && extensions.contains(name.substring(i + 1).toLowerCase());
    }

    public String getDescription() {
        // With no description the label starts at the list, as "(*.txt)". With no extensions it is
        // the description followed by a space.
        StringBuffer full = new StringBuffer(description == null ? "" : description + " ");
        for (int i = 0; i < extensions.size(); i++)
            full.append(i == 0 ? "(*." : ", *.").append(extensions.elementAt(i));
        if (extensions.size() > 0)
            full.append(')');
        return full.toString();
    }
}
