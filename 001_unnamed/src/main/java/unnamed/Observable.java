/*
 * Keeps a list of StateListener observers and calls onStateChanged(this) on each. Adding an
 * observer notifies all of them at once, even when a duplicate is not added again.
 */
package unnamed;

import java.util.Vector;

public abstract class Observable {
    private Vector observers;

    public Observable() {
        this.observers = new Vector();
    }

    public final void addObserver(StateListener observer) {
        if (!this.observers.contains(observer)) {
            this.observers.addElement(observer);
        }
        notifyObservers();
    }

    public final void notifyObservers() {
        for (int i = 0; i < this.observers.size(); i++) {
            ((StateListener) this.observers.elementAt(i)).onStateChanged(this);
        }
    }
}
