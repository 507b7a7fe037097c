package com.galmenix.fm.dataMng;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.fm.backup.FavoritesStore;
import com.galmenix.fm.model.ConfigureModel;
import com.galmenix.fm.model.GenreModel;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.model.ThemeModel;
import com.galmenix.fm.model.UIConfigModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.Favoritable;
import unnamed.PagedResult;
import com.google.gson.reflect.TypeToken;
import unnamed.NetworkUtil;
import unnamed.StorageUtil;
import unnamed.CacheManager;
import unnamed.ThreadPools;
import unnamed.PlayerFragmentCallback;
import unnamed.PreferenceHelper;

public class DataManager implements PlayerFragmentCallback {
    private static DataManager instance;
    private ConfigureModel configModel;
    private UIConfigModel uiConfigModel;
    private RadioModel radioModel;
    private CacheManager cache;
    private final FavoritesStore favoriteStore;

    /**
     * Builds the singleton {@code DataManager} bound to the given context and wires
     * every cache category to its model type.
     */
    private DataManager(Context context) {
        favoriteStore = new FavoritesStore(context);
        // The supplier captures context, which then lives as long as this manager.
        cache = new CacheManager(() -> createCacheDir(context));

        // Categories 2 and 5 share the radio list type, and category 9 is registered without a
        // type. Reads of category 5 go to favoriteStore in getCategory, not to this cache.
        cache.register(2,
                new TypeToken<ArrayList<RadioModel>>() {}.getType());
        cache.register(3,
                new TypeToken<ArrayList<GenreModel>>() {}.getType());
        cache.register(5,
                new TypeToken<ArrayList<RadioModel>>() {}.getType());
        cache.register(4,
                new TypeToken<ArrayList<ThemeModel>>() {}.getType());
        cache.register(6,
                new TypeToken<ArrayList<UIConfigModel>>() {}.getType());
        cache.registerUntyped(9);
    }

    /**
     * Loads the UI configuration from the bundled asset when a configuration is present
     * and places it in the cache.
     */
    private void loadUiConfig(Context context, boolean useNetwork) {
        try {
            PagedResult<UIConfigModel> uiResult = null;
            if (configModel != null) {
                configModel.isOnlineApp();

                uiResult = DataLoader.loadAsset(context,
                        "ui.json", new TypeToken<PagedResult<UIConfigModel>>() {}.getType());

                if (uiResult != null && uiResult.isSuccess()) {
                    ArrayList<UIConfigModel> uiList = uiResult.getItems();
                    // Null when the asset has no entries. If the asset fails, the previous
                    // uiConfigModel stays.
                    this.uiConfigModel = (uiList != null && uiList.size() > 0) ? uiList.get(0) : null;
                    putCategory(6, uiList);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File getTempDirectory(Context context) {
        File dataDir = getDataDir(context);
        if (dataDir != null) {
            File tempDir = new File(dataDir, ".temp");

            // Created on demand under the data directory. Returns null when no data directory is
            // available.
            if (!tempDir.exists())
                tempDir.mkdirs();

            return tempDir;
        }
        return null;
    }

    private File getCacheBaseDir(Context context) {
        // Fallback order is internal cache, then external cache, then the external files
        // directory. The result can still be null.
        File cacheDir = context.getCacheDir();
        if (cacheDir == null)
            cacheDir = context.getExternalCacheDir();
        if (cacheDir == null)
            cacheDir = context.getExternalFilesDir(null);
        return cacheDir;
    }

    /**
     * Only the first call's context is used; later arguments are ignored until release() clears
     * the instance.
     */
    public static DataManager getInstance(Context context) {
        if (instance == null)
            instance = new DataManager(context);

        return instance;
    }

    private boolean hasCached(int cacheId) {

        if (cache != null)
            return cache.hasCache(cacheId);
        return false;
    }

    /**
     * Reports whether {@code id} matches any entry in the supplied list.
     */
    private boolean containsId(ArrayList<? extends Favoritable> list, long id) {
        try {
            if (list != null) {
                if (list.size() > 0) {
                    for (Favoritable model : list) {
                        if (model.getId() == id)
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Provides the temporary directory used by the cache.
     */
    private File createCacheDir(Context context) {
        return this.getTempDirectory(context);
    }

    /**
     * Evicts the given category from the cache.
     */
    private void refreshCategory(int category) {
        evictCategory(category);
    }

    /**
     * Resolves the radio to present on the player screen in single-app mode, either from the
     * bundled asset or from the first radio returned by the service, falling back to the cache.
     */
    private void loadRadio(Context context, boolean useNetwork) {
        try {
            boolean isOnline = false;

            if (configModel != null) {
                isOnline = configModel.isOnlineApp();
            }

            boolean isSingleApp = isSingleAppMode();

            if (isSingleApp) {
                Type type = new TypeToken<PagedResult<RadioModel>>() {}.getType();
                if (!isOnline) {

                    PagedResult<RadioModel> rdResult = DataLoader.loadAsset(context, "radios.json", type);

                    if (rdResult != null && rdResult.isSuccess()) {
                        ArrayList<RadioModel> list = rdResult.getItems();

                        // The bundled list replaces category 9 even when it is null or empty.
                        putCategory(9, list);

                        this.radioModel = (list != null && list.size() > 0) ? list.get(0) : null;
                    }
                } else {

                    String baseUrl = configModel.getUrlEndPoint();
                    String apiKey = configModel.getApiKey();
                    boolean cached = hasCached(9);
                    PagedResult<RadioModel> rdResult = null;
                    ArrayList<RadioModel> dataList = null;

                    // The service is asked only when a refresh is due or category 9 has nothing
                    // cached.
                    if (useNetwork || !cached) {
                        if (NetworkUtil.isOnline(context)) {
                            rdResult = DataLoader.fetchRadios(context, baseUrl, apiKey, 0, 1);
                            if (rdResult != null && rdResult.isSuccess()) {
                                dataList = rdResult.getItems();

                                // An empty result sets radioModel to null before any cache
                                // fallback.
                                this.radioModel = dataList != null && dataList.size() > 0 ? dataList.get(0) : null;

                                if (this.radioModel != null) {
                                    putCategory(9, dataList);
                                    // A usable first radio ends the method here and skips the
                                    // cache fallback below.
                                    return;
                                }
                            }
                        }
                    }

                    // Reached when the fetch was skipped, failed or gave no first radio. With
                    // nothing cached, radioModel keeps whatever value it already had.
                    if (cached) {
                        if (dataList == null || dataList.size() == 0) {
                            // Reloads category 9 into the cache before reading it back.
                            invalidateCache(context, 9);
                            ArrayList<RadioModel> temp = (ArrayList<RadioModel>) getCategory(9);
                            this.radioModel = (temp != null && temp.size() > 0) ? temp.get(0) : null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a theme: from the bundled asset when no theme is stored yet, or from the
     * service (falling back to the cache) when no theme is stored, a refresh is due in
     * single-app mode, or nothing is cached.
     */
    private void loadTheme(Context context, boolean useNetwork) {
        try {
            int colorIntId = PreferenceHelper.getThemeId(context);
            if (configModel != null) {
                if (!configModel.isOnlineApp()) {

                    PagedResult<ThemeModel> themeResult = DataLoader.loadAsset(context,
                            "themes.json", new TypeToken<PagedResult<ThemeModel>>() {}.getType());

                    if (themeResult != null && themeResult.isSuccess()) {
                        ArrayList<ThemeModel> themeList = themeResult.getItems();
                        // The bundled theme is applied only when no theme id is stored yet (0).
                        if (themeList != null && themeList.size() > 0 && colorIntId == 0)
                            PreferenceHelper.applyTheme(context, themeList.get(0), configModel.getUrlEndPoint());
                    }
                } else {

                    boolean isSingleApp = isSingleAppMode();
                    String baseUrl = configModel.getUrlEndPoint();
                    String apiKey = configModel.getApiKey();
                    boolean cached = hasCached(4);
                    PagedResult<ThemeModel> themeResult = null;
                    ArrayList<ThemeModel> dataList = null;

                    // Fetches when no theme is stored yet, when a single-app refresh is due, or
                    // when category 4 has nothing cached.
                    if ((colorIntId == 0) || (isSingleApp && useNetwork) || !cached) {
                        if (NetworkUtil.isOnline(context)) {
                            themeResult = DataLoader.fetchThemes(baseUrl, apiKey);
                            if (themeResult != null && themeResult.isSuccess()) {
                                dataList = themeResult.getItems();
                                // Replaces category 4 with whatever the service returned, even an
                                // empty list.
                                putCategory(4, dataList);
                            }
                        }

                        // cached was read before the put above, so this fallback depends on what
                        // was cached on entry.
                        if (cached) {

                            if (dataList == null || dataList.size() == 0) {
                                invalidateCache(context, 4);
                                dataList = (ArrayList<ThemeModel>) getCategory(4);
                            }
                        }

                        if (dataList != null && dataList.size() > 0)
                            PreferenceHelper.applyTheme(context, dataList.get(0), baseUrl);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads a category in the cache; for category 2 the favorite flags are synced against category 5.
     */
    public void invalidateCache(Context context, int category) {
        if (cache != null) {
            cache.load(category);
            // Category 2 flags are recomputed from category 5, which getCategory serves from the
            // favorites store.
            if (category == 2)
                syncFavorites((ArrayList<? extends Favoritable>) getCategory(2), 5);
        }
    }

    /**
     * Adds a single item to a category cache.
     */
    public boolean putCacheItem(int category, Object data) {
        if (cache != null) {
            return cache.addItem(category, data);
        }
        return false;
    }

    /**
     * Adds an item to the favorites (5), which live in the favorites store.
     */
    public void addModel(int category, Object data) {
        favoriteStore.addFavorite((RadioModel) data);
    }

    /**
     * Removes an item from the favorites (5); true when it was there.
     */
    public boolean removeModel(int category, RadioModel data) {
        if (!favoriteStore.getFavorites().contains(data))
            return false;
        favoriteStore.removeFavorite(data);
        return true;
    }

    /**
     * Writes a category's list, as its holders changed it, to disk on a background thread.
     */
    public void saveCachedList(final int category) {
        if (cache != null)
            ThreadPools.getInstance().getExecutor().execute(() -> cache.save(category));
    }

    /**
     * Removes a category from the cache.
     */
    public void evictCategory(int category) {
        if (cache != null) {
            cache.evict(category);
        }
    }

    /**
     * Evicts a category on a background thread.
     */
    public void refreshCategoryAsync(final int category) {
        // Returns at once; the eviction happens on the shared pool thread.
        ThreadPools.getInstance().getExecutor().execute(() -> refreshCategory(category));
    }

    /**
     * Filters the bundled radio list by a case-insensitive match against name or tags.
     */
    public PagedResult<RadioModel> searchRadios(Context context, String rawKeyword) {
        // With an empty keyword or no bundled data, the result keeps status 200 and no data list
        // is set on it.
        PagedResult<RadioModel> result = new PagedResult<>(200, "");
        if (!TextUtils.isEmpty(rawKeyword)) {
            // toLowerCase() uses the default locale, and name and tags are lowered the same way.
            String keyword = rawKeyword.toLowerCase();
            PagedResult<RadioModel> tempResult = DataLoader.loadAsset(context,
                    "radios.json", new TypeToken<PagedResult<RadioModel>>() {}.getType());

            ArrayList<RadioModel> data = (tempResult != null) ? tempResult.getItems() : null;
            if (data != null && data.size() > 0) {
                ArrayList<RadioModel> itemsFilter = new ArrayList<>();
                result.setItems(itemsFilter);

                for (RadioModel model : data) {
                    String name = model.getName();
                    String tags = model.getTags();

                    boolean matchName = (name != null && name.toLowerCase().contains(keyword));
                    boolean matchTag = (tags != null && tags.toLowerCase().contains(keyword));

                    if (matchName || matchTag) {
                        itemsFilter.add(model);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Replaces a category's cached list.
     */
    public void putCategory(int category, ArrayList<?> data) {
        if (cache != null)
            cache.put(category, data);
    }

    /**
     * Sets the favorite flag for the entry whose identifier matches {@code id} and returns its index, or -1.
     */
    public int setFavoriteById(ArrayList<? extends Favoritable> list, long id, boolean status) {
        if (list != null) {
            if (list.size() > 0) {
                for (Favoritable model : list) {
                    if (model.getId() == id) {
                        model.setFavorite(status);

                        // RadioModel also keeps an integer copy of the flag: 1 for favorite, 0
                        // otherwise.
                        if (model instanceof RadioModel)
                            ((RadioModel) model).setIsFav(status ? 1 : 0);

                        // indexOf matches by equals, so it returns the first element equal to the
                        // updated one.
                        return list.indexOf(model);
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Marks items of {@code src} as favorites when they exist in the given category.
     */
    public void syncFavorites(ArrayList<? extends Favoritable> src, int category) {

        ArrayList<?> fav = getCategory(category);

        if (src != null) {
            if (src.size() > 0) {
                for (Object obj : src) {
                    Favoritable model = (Favoritable) obj;
                    // A null or empty favorites list gives false, so every item in src is cleared.
                    boolean equal = containsId((ArrayList<? extends Favoritable>) fav, model.getId());

                    // Overwrites the flag on every item and clears it for items that are no longer
                    // in the category.
                    model.setFavorite(equal);
                }
            }
        }
    }

    /**
     * Stores a single object under the given cache category.
     */
    public void storeObject(int category, Object data) {
        if (cache != null)
            cache.insert(category, 0, data);
    }

    /**
     * Returns the API key from the loaded configuration, or null when none.
     */
    public String getApiKey() {
        return (configModel != null) ? configModel.getApiKey() : null;
    }

    /**
     * Exposes the loaded configuration.
     */
    public ConfigureModel getConfigModel() {
        return configModel;
    }

    /**
     * Returns the base cache directory, or null on failure.
     */
    public File getDataDir(Context context) {

        try {
            // Storage is prepared first when it is not ready, and any exception makes this method
            // return null.
            if (!StorageUtil.isStorageReady()) {
                NetworkUtil.prepareStorage();
            }

            return getCacheBaseDir(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the Last.fm API key unless the UI player type is 4 or higher.
     */
    public String getLastFmApiKey() {

        // Without a UI config the type defaults to 6, so no key is returned before the UI config
        // loads.
        int colorSchemeId = uiConfigModel != null ? uiConfigModel.getUiPlayer() : 6;

        if (colorSchemeId >= 4)
            return null;
        return (configModel != null) ? configModel.getLastFmApiKey() : null;
    }

    /**
     * Returns a category's data; category 5 comes from the favorites store with every item flagged as favorite.
     */
    public ArrayList<?> getCategory(int category) {
        if (category == 5) {

            // Favorites come from the store, not the cache, and every item is flagged as favorite
            // before it is returned.
            ArrayList<RadioModel> data = favoriteStore.getFavorites();

            if (data != null) {
                if (data.size() > 0) {//Sets Favorite for List Items
                    for (RadioModel model : data) {
                        model.setFavorite(true);
                    }
                }
            }

            return data;
        }
        return (cache != null) ? cache.get(category) : null;
    }

    /**
     * Returns copies of the bundled radios that carry the provided genre identifier.
     */
    public PagedResult<RadioModel> searchByGenre(Context context, long genreId) {
        PagedResult<RadioModel> result = new PagedResult<>(200, "");
        if (genreId > 0) {
            PagedResult<RadioModel> temp = DataLoader.loadAsset(context,
                    "radios.json", new TypeToken<PagedResult<RadioModel>>() {}.getType());

            ArrayList<RadioModel> data = (temp != null) ? temp.getItems() : null;
            if (data != null && data.size() > 0) {
                ArrayList<RadioModel> filterItems = new ArrayList<>();
                result.setItems(filterItems);

                for (RadioModel model : data) {
                    ArrayList<Integer> genreIdList = model.getListGenreIds();
                    if (genreIdList != null && genreIdList.size() > 0) {
                        for (Integer id : genreIdList) {
                            // The Integer id is unboxed and widened to long for the comparison.
                            if (genreId == id) {
                                // Matches are copies, whereas searchRadios returns the parsed
                                // objects themselves.
                                filterItems.add(model.cloneObject());
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the radio selected for the player screen, if any.
     */
    public RadioModel getRadio() {
        return radioModel;
    }

    /**
     * Returns the UI configuration resolved during bootstrap.
     */
    public UIConfigModel getUiConfig() {
        return uiConfigModel;
    }

    /**
     * Returns the configured endpoint URL.
     */
    public String getUrlEndPoint() {
        return (configModel != null) ? configModel.getUrlEndPoint() : null;
    }

    /**
     * Compares two lists element by element to determine whether they describe the same data set.
     */
    public boolean isSameList(ArrayList<? extends Favoritable> dataA, ArrayList<? extends Favoritable> dataB) {
        try {
            int sizeA;
            int sizeB;

            sizeA = (dataA != null) ? dataA.size() : 0;
            sizeB = (dataB != null) ? dataB.size() : 0;

            // Two null or empty lists count as different. Equal lists must match in size and in
            // order, item by item via equals.
            if (sizeB > 0) {
                if (sizeA == sizeB) {
                    for (int i = 0; i < sizeA; i++) {
                        Favoritable itemA = (Favoritable) dataA.get(i);
                        Favoritable itemB = (Favoritable) dataB.get(i);

                        if (!itemA.equals(itemB))
                            return false;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reports whether the active UI renders a single selected radio instead of a list.
     */
    public boolean isSingleAppMode() {
        // False until a UI config is loaded.
        return (uiConfigModel != null) ? !uiConfigModel.isMultiApp() : false;
    }

    /**
     * Releases the cache manager and resets the singleton.
     */
    public void release() {

        if (cache != null) {
            cache.release();
            // Later getInstance calls build a new manager. Existing references to this one still
            // work, but their cache calls become no-ops, while category 5 is still served by the
            // store.
            cache = null;
        }

        instance = null;
    }

    /**
     * Reloads persisted caches, resyncing favorites when the manager is still alive.
     */
    public void reloadCache(Context context) {
        if (cache != null) {
            // Does nothing after release(), since cache is then null.
            cache.reloadAll();

            ArrayList<?> data = getCategory(5);
            if (data != null && data.size() > 0) {
                for (RadioModel model : (ArrayList<RadioModel>) data) {
                    model.setFavorite(true);
                }
            }
        }
    }

    /**
     * Loads the bundled configuration, then the UI config, theme and radio, refreshing when the cache has expired.
     */
    public void loadConfig(Context context) {
        try {
            PagedResult<ConfigureModel> result = DataLoader.loadAsset(context,
                    "config.json", new TypeToken<PagedResult<ConfigureModel>>() {}.getType());

            // If the config asset fails, nothing below runs and the previous configuration stays.
            if (result != null && result.isSuccess()) {
                ArrayList<ConfigureModel> list = result.getItems();
                configModel = (list != null && list.size() > 0) ? list.get(0) : null;

                int hoursExpiration = 0;

                if (configModel != null)
                    hoursExpiration = configModel.getCacheExpiration();

                long currentTime = System.currentTimeMillis(); //Gets current time
                long diffTime = currentTime - PreferenceHelper.getLastUpdate(context);

                boolean checkConfig = false;

                // Converts hours to milliseconds in long arithmetic; for example, 24 hours gives
                // 86,400,000 ms.
                long millis = hoursExpiration * 3600000L; //Calculates expiration time in milliseconds

                // Zero hours means a refresh on every load, and a negative value never triggers
                // one.
                if ((hoursExpiration > 0 && diffTime >= millis) || hoursExpiration == 0)
                    checkConfig = true;

                // The UI config must load first, because loadTheme and loadRadio both call
                // isSingleAppMode(), which reports false until uiConfigModel is set.
                loadUiConfig(context, checkConfig);
                loadTheme(context, checkConfig);
                loadRadio(context, checkConfig);

                // The timestamp is saved only for an online app with a connection and a positive
                // expiration, so an offline or failed run leaves the refresh due on the next load.
                if (checkConfig && (hoursExpiration > 0)) {
                    if (configModel != null && configModel.isOnlineApp()) {
                        if (NetworkUtil.isOnline(context)) //Has connected
                            PreferenceHelper.setLastUpdate(context, System.currentTimeMillis());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
