/*
 * Contract for list items that have an id and an editable name and carry a favourite flag that
 * callers can read and set.
 */
package unnamed;

/**
 * A list item with an id and a name that can be flagged as favorite.
 */
public interface Favoritable {
    long getId();

    String getName();

    void setName(String name);

    boolean isFavorite();

    void setFavorite(boolean favorite);
}
