/*
 * Stand-in for the phone platform's com.nokia.mid.impl.jms.file.File (not in any package
 * registry): a file or folder of the phone's file system, which is the folder that the emulator's
 * FileConnection serves (stub.Phone.fileSystemRoot()); the phone path C:\x\y is its C:/x/y.
 */
package com.nokia.mid.impl.jms.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.Phone;

public class File {
    final java.io.File file;

    private File(java.io.File file) {
        this.file = file;
    }

    public static File getFile(String path) {
        return new File(new java.io.File(Phone.fileSystemRoot(), path.replace('\\', '/')));
    }

    public boolean exists() {
        return file.exists();
    }

    public String getName() {
        return file.getName();
    }

    /**
     * The entries of this folder whose names match pattern ('*' matches any run of characters),
     * sorted by name; only files when filesOnly is true. Null when this is not a folder.
     */
    public File[] listContents(boolean filesOnly, String pattern) {
        java.io.File[] entries = file.listFiles();
        if (entries == null) {
            return null;
        }
        Arrays.sort(entries);
        List<File> found = new ArrayList<>();
        for (java.io.File entry : entries) {
            if ((!filesOnly || entry.isFile()) && matches(pattern, entry.getName())) {
                found.add(new File(entry));
            }
        }
        return found.toArray(new File[0]);
    }

    private static boolean matches(String pattern, String name) {
        int star = pattern.indexOf('*');
        if (star < 0) {
            return pattern.equals(name);
        }
        if (!name.startsWith(pattern.substring(0, star))) {
            return false;
        }
        String rest = pattern.substring(star + 1);
        for (int i = star; i <= name.length(); i++) {
            if (matches(rest, name.substring(i))) {
                return true;
            }
        }
        return false;
    }
}
