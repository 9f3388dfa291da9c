/*
 * A lazily created, shared lookup of localized texts by numeric id, backed by TextResources. Plain
 * lookups are cached per id. Lookups with arguments always go to TextResources and are never
 * cached, and a null result is not cached, so it is retried next time. clear releases the
 * resources and drops the instance so the next getInstance starts with an empty cache.
 */
package unnamed;

import java.util.Hashtable;

import com.nokia.mid.appl.isuite.TextResources;

public final class LocalizedStrings {
    private static volatile LocalizedStrings instance;
    private static final Object lock = new Object();

    private Hashtable cache = new Hashtable();

    private LocalizedStrings() {
    }

    public static LocalizedStrings getInstance() {
        // Double-checked creation: because the field is volatile, the unlocked first test sees
        // only a fully built object.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LocalizedStrings();
                }
            }
        }

        return instance;
    }

    public final String getString

(int id) {
        return getStringWithArgs(id, null);
    }

    public final String getStringWithArgs
(int id, String[] args) {
        Integer key = new Integer(id);
        if ((args == null) && cache.containsKey(key)) {
            return (String)cache.get(key);
        }

        String result = TextResources.getText(id, args);
        if (result != null) {
            if (args == null) {
                cache.put(key, result);
            }
            return result;
        }

        return null;
    }

    public final void clear() {
        synchronized (lock) {
            TextResources.release();
            cache.clear();
            instance = null;
        }
    }
}
