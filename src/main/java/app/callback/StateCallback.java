/*
 * Callbacks for an item's change at an index, removal, or typed update.
 */
package app.callback;

public interface StateCallback<S> {

    void onItemChanged(S item, int index);

    void onItemRemoved(S item);

    void onItemUpdated(S item, UpdateEvent eventType);
}
