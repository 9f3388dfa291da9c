package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Hashtable that also keeps, oldest first, the keys put with the ordered flag.
 */
public final class InsertionOrderedTable
    extends Hashtable {

    // keys put with the ordered flag, oldest first
    private Vector insertionOrder = null;

    public InsertionOrderedTable() {}

    public final Object putOrdered(Object key, Object value, boolean ordered) {
        // Flagging a key that is already tracked adds it again. remove drops only its first
        // occurrence.
        Object previous = super.put(key, value);
        if (ordered) {
            if (insertionOrder == null) {
                insertionOrder = new Vector();
            }
            insertionOrder.addElement(key);
        }
        return previous;
    }

    public final Object remove(Object obj) {
        Object removed = super.remove(obj);
        if (insertionOrder != null) {
            insertionOrder.removeElement(obj);
            if (insertionOrder.size() == 0) {
                insertionOrder = null;
            }
        }
        return removed;
    }

    public final void clear() {
        super.clear();
        insertionOrder = null;
    }

    /**
     * Returns and forgets the oldest tracked key, or null when none is tracked. The mapping
     * stays in the table.
     */
    public final Object pollFirstKey() {
        if (insertionOrder == null || insertionOrder.size() == 0) {
            return null;
        } else {
            Object obj = insertionOrder.elementAt(0);
            insertionOrder.removeElementAt(0);
            return obj;
        }
    }
}
