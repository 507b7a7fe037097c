/*
 * Two-level cache of lists keyed by an integer category: a map in memory, backed by one
 * Gson-written JSON file per category in the directory the supplier returns. Reads go to memory
 * first and fall back to the file. Every change (addItem, insert, put) writes the whole list back
 * at once. Deserialisation uses the registered list type when there is one, and otherwise the
 * class name stored with the items. All public methods synchronise on the instance, so one thread
 * at a time changes the map and the files.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Lists cached by category id, in memory and as JSON files {@code <dir>/cache_<id>.json}. Each
 * file keeps the element class beside the items, so unregistered categories load back as real
 * objects too. A list is held as given: its holders may change it and save it again; an emptied
 * list reads the category back from disk.
 */
public class CacheManager {
    /**
     * Keys of the file's top-level object: the element class name and the serialised list.
     */
    private static final String KEY_CLASS = "class";
    private static final String KEY_ITEMS = "items";

    /**
     * The supplier is asked on every file access, so the directory may change or be absent; a null
     * supplier or a null directory turns all disk work into no-ops.
     */
    private final Supplier<File> dirProvider;
    /**
     * A registered type wins over the class name stored in the file.
     */
    private final Map<Integer, Type> types = new HashMap<>();
    private final Map<Integer, ArrayList<Object>> memory = new HashMap<>();
    private final Gson gson = new Gson();

    public CacheManager(Supplier<File> dirProvider) {
        this.dirProvider = dirProvider;
    }

    /**
     * Declares a category's list type, e.g. {@code ArrayList<RadioModel>}.
     */
    public synchronized void register(int category, Type listType) {
        types.put(category, listType);
    }

    /**
     * Declares a category without a type; its element class is read from the file.
     */
    public synchronized void registerUntyped(int category) {
        types.remove(category);
    }

    /**
     * True when the category is in memory or on disk.
     */
    public synchronized boolean hasCache(int category) {
        // An empty list in memory still counts as cached.
        if (memory.get(category) != null)
            return true;
        File file = getFile(category);
        return file != null && file.isFile();
    }

    /**
     * Reloads the category from disk; the memory copy stays when there is no file.
     */
    public synchronized void load(int category) {
        ArrayList<Object> list = readFile(category);
        if (list != null)
            memory.put(category, list);
    }

    /**
     * Appends an item and saves; false for null or an item already present.
     */
    public synchronized boolean addItem(int category, Object item) {
        if (item == null)
            return false;
        ArrayList<Object> list = getOrCreate(category);
        // contains compares with equals; without an equals override in the element class, only the
        // same object counts as present.
        if (list.contains(item))
            return false;
        list.add(item);
        writeFile(category, list);
        return true;
    }

    /**
     * Drops the category from memory and disk.
     */
    public synchronized void evict(int category) {
        memory.remove(category);
        File file = getFile(category);
        if (file != null && file.exists())
            file.delete();
    }

    /**
     * Replaces the category's list and saves it; null evicts it.
     */
    public synchronized void put(int category, ArrayList<?> data) {
        if (data == null) {
            evict(category);
            return;
        }
        // The caller's list itself is kept, not a copy, so later changes to it show in memory and
        // are written by the next save.
        ArrayList<Object> list = (ArrayList<Object>) data;
        memory.put(category, list);
        writeFile(category, list);
    }

    /**
     * Writes the category's list, as it is now, to disk.
     */
    public synchronized void save(int category) {
        ArrayList<Object> list = memory.get(category);
        if (list != null)
            writeFile(category, list);
    }

    /**
     * Inserts an item at index (clamped to the list) and saves.
     */
    public synchronized void insert(int category, int index, Object item) {
        if (item == null)
            return;
        ArrayList<Object> list = getOrCreate(category);
        // Example: index 10 on a list of 3 inserts at 3, which appends; index -2 inserts at 0.
        list.add(Math.max(0, Math.min(index, list.size())), item);
        writeFile(category, list);
    }

    /**
     * The category's list, read from disk when it is not in memory or was emptied; null when there
     * is none.
     */
    public synchronized ArrayList<?> get(int category) {
        ArrayList<Object> list = memory.get(category);
        // An empty list in memory counts as missing, so the file's contents replace it. If there
        // is no file, the empty list is returned; with nothing in memory and no file, the result
        // is null.
        if (list == null || list.isEmpty()) {
            ArrayList<Object> saved = readFile(category);
            if (saved != null) {
                list = saved;
                memory.put(category, list);
            }
        }
        return list;
    }

    /**
     * Forgets the lists in memory; the files stay.
     */
    public synchronized void release() {
        memory.clear();
    }

    /**
     * Reloads every category that has a file.
     */
    public synchronized void reloadAll() {
        File dir = dirProvider != null ? dirProvider.get() : null;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName();
            if (name.startsWith("cache_") && name.endsWith(".json")) {
                try {
                    // Example: for cache_12.json, the text between the 6-character prefix and the
                    // 5-character suffix is 12. A name like cache_x.json fails to parse and is
                    // skipped.
                    load(Integer.parseInt(name.substring(6, name.length() - 5)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ArrayList<Object> getOrCreate(int category) {
        ArrayList<Object> list = memory.get(category);
        // When the list is missing from memory, the file is tried first, so new items are added to
        // what was saved rather than replacing it.
        if (list == null) {
            list = readFile(category);
            if (list == null)
                list = new ArrayList<>();
            memory.put(category, list);
        }
        return list;
    }

    private File getFile(int category) {
        File dir = dirProvider != null ? dirProvider.get() : null;
        return dir != null ? new File(dir, "cache_" + category + ".json") : null;
    }

    private void writeFile(int category, ArrayList<Object> list) {
        File file = getFile(category);
        if (file == null)
            return;
        // The class of the first non-null item names the element type for the whole list; an empty
        // or all-null list stores null as the class.
        String cls = null;
        for (Object item : list) {
            if (item != null) {
                cls = item.getClass().getName();
                break;
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty(KEY_CLASS, cls);
        root.add(KEY_ITEMS, gson.toJsonTree(list));
        File parent = file.getParentFile();
        // Creates the directory on the first write.
        if (parent != null && !parent.exists())
            parent.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            gson.toJson(root, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when there is no file or it cannot be read.
     */
    private ArrayList<Object> readFile(int category) {
        File file = getFile(category);
        if (file == null || !file.isFile())
            return null;
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonElement items = root.get(KEY_ITEMS);
            if (items == null || items.isJsonNull())
                return null;
            Type type = types.get(category);
            // Without a registered type, the stored class name gives an ArrayList of that class.
            // With no class name, Gson's ArrayList<Object> yields plain maps, lists, numbers and
            // strings rather than model objects.
            if (type == null) {
                JsonElement cls = root.get(KEY_CLASS);
                type = (cls != null && !cls.isJsonNull())
                        ? TypeToken.getParameterized(ArrayList.class, Class.forName(cls.getAsString())).getType()
                        : new TypeToken<ArrayList<Object>>() {}.getType();
            }
            ArrayList<?> list = gson.fromJson(items, type);
            // Copied into a fresh ArrayList, so memory holds a modifiable ArrayList<Object>.
            return list != null ? new ArrayList<>(list) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
