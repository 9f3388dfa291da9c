/*
 * Receives an Observable whose state changed; MainMenu implements it to refresh its message count.
 */
package unnamed;

public interface StateListener {
    public abstract void onStateChanged(Observable observable);
}
