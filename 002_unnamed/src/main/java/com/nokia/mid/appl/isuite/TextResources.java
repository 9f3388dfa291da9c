package com.nokia.mid.appl.isuite;

import unnamed.StringTable;

/**
 * The texts of the search MIDlet, looked up by id. They load from the resource /text/search.txt
 * on first use, in the format StringTable reads.
 */
public final class TextResources {
    private static String[] texts;

    private TextResources() {
    }

    /**
     * Returns the text with {0}, {1}, ... filled from args, or null for an id without text.
     */
    public static synchronized String getText(int id, String[] args) {
        if (texts == null) {
            texts = StringTable.load("/text/search.txt");
        }
        return StringTable.fill(texts, id, args);
    }

    /**
     * Drops the loaded texts; the next lookup loads them again.
     */
    public static synchronized void release() {
        texts = null;
    }
}
