/*
 * Callback that receives a selection as a name with its values.
 */
package unnamed;

public abstract interface SelectionListener
{
    public abstract void onSelection(String name, String[] values);
}
