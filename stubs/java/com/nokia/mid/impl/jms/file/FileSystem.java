/*
 * Stand-in for the phone platform's com.nokia.mid.impl.jms.file.FileSystem (not in any package
 * registry): the phone's system folders, as phone paths (drive C: is the folder C: of the phone's
 * file system, see stub.Phone).
 */
package com.nokia.mid.impl.jms.file;

public class FileSystem {
    private static final FileSystem instance = new FileSystem();

    public static FileSystem getFileSystem() {
        return instance;
    }

    /** 8: the gallery folder; 12: the predefined collections folder; null for other ids. */
    public String getSystemFilePath(int id) {
        switch (id) {
        case 8:
            return "C:\\gallery";
        case 12:
            return "C:\\predefjava\\predefcollections";
        default:
            return null;
        }
    }
}
