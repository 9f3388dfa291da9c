package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * The texts of the registration MIDlet, looked up by id. They load from the resource
 * /text/registration.txt on first use.
 */
public final class StringTable {
    private static String[] texts;

    private StringTable() {
    }

    public static String get(int id) {
        return get(id, null);
    }

    /**
     * Returns the text with {0}, {1}, ... filled from args, or null for an id without text.
     */
    public static synchronized String get(int id, String[] args) {
        if (texts == null) {
            texts = load("/text/registration.txt");
        }
        return fill(texts, id, args);
    }

    /**
     * Replaces every occurrence of token in src by value.
     */
    public static String replace(String src, String token, String value) {
        StringBuffer sb = new StringBuffer();
        int start = 0;
        int found;
        while ((found = src.indexOf(token, start)) != -1) {
            sb.append(src.substring(start, found)).append(value);
            start = found + token.length();
        }
        return sb.append(src.substring(start)).toString();
    }

    public static String fill(String[] table, int id, String[] args) {
        if (id < 0 || id >= table.length || table[id] == null) {
            return null;
        }
        String text = table[id];
        for (int i = 0; args != null && i < args.length; i++) {
            text = replace(text, "{" + i + "}", args[i]);
        }
        return text;
    }

    /**
     * Reads a UTF-8 text file of "id=text" lines ("\n" in a text stands for a line break).
     */
    public static String[] load(String resource) {
        Vector lines = new Vector();
        int size = 0;
        try {
            InputStream in = StringTable.class.getResourceAsStream(resource);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer sb = new StringBuffer();
            int c;
            while ((c = reader.read()) != -1) {
                sb.append((char) c);
            }
            reader.close();
            String all = sb.toString();
            int start = 0;
            while (start < all.length()) {
                int end = all.indexOf('\n', start);
                if (end == -1) {
                    end = all.length();
                }
                String line = all.substring(start, end);
                start = end + 1;
                int eq = line.indexOf('=');
                if (eq > 0) {
                    lines.addElement(line);
                    size = Math.max(size, Integer.parseInt(line.substring(0, eq)) + 1);
                }
            }
        } catch (Exception e) {
            Log.debug("StringTable.load: " + resource + ": " + e);
        }
        String[] table = new String[size];
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int eq = line.indexOf('=');
            table[Integer.parseInt(line.substring(0, eq))] = replace(line.substring(eq + 1), "\\n", "\n");
        }
        return table;
    }
}
