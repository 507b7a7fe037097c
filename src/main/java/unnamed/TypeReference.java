package unnamed;

import com.google.gson.reflect.TypeToken;

/**
 * Captures a generic type through an anonymous subclass, e.g.
 * {@code new TypeReference<ArrayList<RadioModel>>() {}.getType()}.
 */
public abstract class TypeReference<T> extends TypeToken<T> {
    protected TypeReference() {
    }
}
