/*
 * Stand-in for the phone platform's com.nokia.mid.impl.jms.file.FileInputStream (not in any
 * package registry): reads a File of the phone's file system.
 */
package com.nokia.mid.impl.jms.file;

import java.io.FileNotFoundException;

public class FileInputStream extends java.io.FileInputStream {

    public FileInputStream(File file) throws FileNotFoundException {
        super(file.file);
    }
}
