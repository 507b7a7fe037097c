/*
 * Callbacks a screen implements to follow its toolbar search, one per event.
 */
package unnamed;

/**
 * Follows the toolbar search view: opened, text typed, query submitted, closed.
 */
public interface SearchListener {
    void onOpen();

    void onQueryChange(String newText);

    void onQuerySubmit(String query);

    void onClose();
}
