/*
 * Shows the user's favorite stations in a reorderable list with a cloud-backup header and
 * options-menu filters by country and genre. refreshFilterMenus builds the filter submenus from
 * the stored favorites. Unchecking an entry hides that country or genre: the unchecked ids are
 * saved to FavoritesStore and passed to the adapter's applyFilter. A long-press drag reorders rows
 * through the adapter, and the order is saved when the drag ends. Uploading a favorite requires
 * login; on success the station is marked uploaded and the list is reloaded.
 */
package com.galmenix.fm.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.galmenix.fm.R
import com.galmenix.fm.backup.FavoritesStore
import com.galmenix.fm.dataMng.DataManager
import com.galmenix.fm.dataMng.FavoriteApi
import com.galmenix.fm.model.RadioModel
import com.galmenix.fm.modules.settings.AppSettings
import unnamed.FavoriteRadioAdapter
import unnamed.PagedResult
import unnamed.PreferenceHelper
import unnamed.RadioListAdapter
import unnamed.TranslationLoader

class FragmentFavorite : XRadioListFragment<RadioModel>() {
    private var menu: Menu? = null
    private var displayMode = 0
    private var headerView: View? = null
    private var radioAdapter: FavoriteRadioAdapter? = null
    /**
     * refreshFilterMenus fills this from the stored favorites, and onOptionsItemSelected uses its
     * keys to decide which country entries count as filters.
     */
    private var countryNamesById: Map<Int, String> = emptyMap()
    private var genreNamesById: Map<Int, String> = emptyMap()
    private val favStorage by lazy { FavoritesStore(activity) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_fragment_favorites, menu)
        this.menu = menu
        // refreshFilterMenus dereferences radioAdapter, so the filter entries are built here only
        // once the adapter exists; otherwise setItems or notifyDataChanged builds them later.
        if (radioAdapter != null) refreshFilterMenus()
    }

    override fun setItems(items: ArrayList<RadioModel>) {
        super.setItems(items)
        // refreshFilterMenus needs the menu, which exists only after onCreateOptionsMenu; before
        // that only the base setItems runs.
        if (menu == null) return
        refreshFilterMenus()
    }

    override fun initAdapter() {
        displayMode = AppSettings.getFavoriteLayoutMode(activity)
        applyItemDecoration(displayMode)
        attachItemTouchHelper()
        // createAdapter passes headerView to the adapter, so the header reaches it only if this
        // runs before the adapter is created.
        addCloudHeader()
    }

    override fun createAdapter(items: ArrayList<RadioModel>): RadioListAdapter<RadioModel> {
        val adapter = FavoriteRadioAdapter(activity, items, headerView, urlEndPoint, columnWidth, displayMode, true).also { radioAdapter = it }
        adapter.setOnItemClickListener { model -> activity.onRadioSelected(model, items) }
        adapter.setOnUploadClick { model -> uploadFavorite(model) }
        // Category 5 is the same number this class passes to getCategory and evictCategory.
        adapter.setOnFavoriteChangedListener { model, fav -> activity.toggleFavorite(model!!, 5, fav) }
        return adapter
    }

    override fun notifyDataChanged() {
        super.notifyDataChanged()
        val mAdapter = adapter
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged()
            // Reloads the list from DataManager category 5, the category evicted after a
            // successful upload.
            mAdapter.setData(DataManager.getInstance(activity).getCategory(5) as ArrayList<RadioModel?>)
            mAdapter.refresh()
            // Filters are rebuilt only once the options menu and its countries submenu exist.
            menu?.findItem(R.id.submenu_countries)?.let { refreshFilterMenus() }
        } else {
            onRefreshRequested()
        }
    }

    /**
     * Positions are shifted by one before reaching the base class, so list index 0 becomes adapter
     * position 1.
     */
    override fun notifyItemChanged(position: Int) = super.notifyItemChanged(position + 1)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val sortC = ArrayList<Int>()
        val sortG = ArrayList<Int>()
        val id = item.itemId
        // This branch handles the two all items, any id below 1101 and genre entries that map to a
        // known genre. For example, country id 44 has menu id 145 and genre id 7 has menu id 1108;
        // any other item goes straight to the base class.
        if (id == R.id.genres_all || id == R.id.countries_all || id < GENRE_FILTER_BASE_ID || genreNamesById.containsKey(fromMenuId(id, true))) {
            if (id == R.id.countries_all && countryNamesById.isNotEmpty()) {
                val sub = menu!!.findItem(R.id.submenu_countries).subMenu
                // The first country's entry decides the toggle. If it is checked, every entry is
                // unchecked and its id is added to the hidden list; otherwise all are checked
                // again. For example, with three countries all checked, one tap hides all three.
                val checked = sub.findItem(toMenuId(countryNamesById.keys.first(), false))?.isChecked ?: false
                val newCheck = !checked
                for (i in 0 until sub.size()) {
                    val child = sub.getItem(i)
                    child.isChecked = newCheck
                    if (child.isCheckable && !newCheck) {
                        countryNamesById[fromMenuId(child.itemId, false)]?.let { sortC.add(fromMenuId(child.itemId, false)) }
                    }
                }
            } else if (id == R.id.genres_all && genreNamesById.isNotEmpty()) {
                val sub = menu!!.findItem(R.id.submenu_genres).subMenu
                val checked = sub.findItem(toMenuId(genreNamesById.keys.first(), true))?.isChecked ?: false
                val newCheck = !checked
                for (i in 0 until sub.size()) {
                    val child = sub.getItem(i)
                    child.isChecked = newCheck
                    if (child.isCheckable && !newCheck && genreNamesById.containsKey(fromMenuId(id, true))) {
                        sortG.add(fromMenuId(child.itemId, true))
                    }
                }
            } else if (id < GENRE_FILTER_BASE_ID) {
                // A single country entry flips its own check mark; the loops below pick up the
                // result.
                item.isChecked = !item.isChecked
            } else if (genreNamesById.containsKey(fromMenuId(id, true))) {
                item.isChecked = !item.isChecked
            }

            // Whichever item was toggled, the hidden lists are rebuilt from each unchecked entry
            // that maps to a known id, so the saved and applied filter follows the menu's check
            // marks.
            val subGenres = menu!!.findItem(R.id.submenu_genres).subMenu
            for (i in 0 until subGenres.size()) {
                val child = subGenres.getItem(i)
                if (child.isCheckable && !child.isChecked && genreNamesById.containsKey(fromMenuId(child.itemId, true))) {
                    sortG.add(fromMenuId(child.itemId, true))
                }
            }
            val subCountries = menu!!.findItem(R.id.submenu_countries).subMenu
            for (i in 0 until subCountries.size()) {
                val child = subCountries.getItem(i)
                if (child.isCheckable && !child.isChecked) {
                    countryNamesById[fromMenuId(child.itemId, false)]?.let { sortC.add(fromMenuId(child.itemId, false)) }
                }
            }
            // The ids are stored as sets, so an id added both by the all-toggle and by these loops
            // is saved once.
            favStorage.setSortCountryIds(sortC.toSet())
            favStorage.setSortGenreIds(sortG.toSet())
            // Both arguments are ids to hide, genres first, then countries.
            radioAdapter!!.applyFilter(sortG, sortC)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun requestPage(skip: Int, limit: Int): PagedResult<RadioModel>? {
        // No page is fetched; notifyDataChanged sets the list from DataManager.
        return null
    }

    override fun onPause() {
        super.onPause()
        // Closes an open options menu so it does not stay open over a paused fragment.
        menu?.close()
    }

    private fun attachItemTouchHelper() {
        ItemTouchHelper(itemTouchCallback).attachToRecyclerView(viewBinding!!.recyclerView)
    }

    private val itemTouchCallback: ItemTouchHelper.Callback = object : ItemTouchHelper.Callback() {

        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val adapter = adapter
            // Only rows of view type 0 can be dragged, and only up or down; swiping is disabled
            // for every row.
            return if (adapter.getItemViewType(viewHolder.adapterPosition) == 0) ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) else ItemTouchHelper.Callback.makeMovementFlags(0, 0)
        }

        override fun isLongPressDragEnabled(): Boolean = true

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            // Called on every step of a drag, so the adapter's order changes as the row passes
            // each neighbour; returning true confirms the move.
            radioAdapter!!.moveItem(viewHolder.adapterPosition, target.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            super.onSelectedChanged(viewHolder, actionState)
        }

        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
            // Runs when the drag ends, so the order is saved once per drag rather than on each
            // step.
            radioAdapter!!.saveOrder()
        }
    }

    private fun addCloudHeader() {
        headerView = LayoutInflater.from(activity).inflate(R.layout.item_header_cloud_favorite, viewBinding!!.recyclerView, false)
        val tvInfo = headerView?.findViewById<TextView>(R.id.tv_des)
        val loggedIn = PreferenceHelper.isLoggedIn(activity)
        // The text follows the login state at the time the header is created.
        tvInfo?.setText(if (loggedIn) R.string.info_see_favorite_cloud else R.string.info_save_favorite_cloud)
        val cloudFav: View? = headerView?.findViewById(R.id.layout_cloud_fav)
        if (cloudFav != null) cloudFav.setOnClickListener { activity.openCloudFavorites() }
    }

    private fun refreshFilterMenus() {
        val subCountries = menu!!.findItem(R.id.submenu_countries).subMenu
        val subGenres = menu!!.findItem(R.id.submenu_genres).subMenu
        val countries = LinkedHashMap<String, Int>()
        val genres = LinkedHashMap<String, Int>()
        // Gathers each distinct country and genre name with the first id seen for it;
        // LinkedHashMap keeps first-seen order. A country or genre with a null name or id throws.
        val items = favStorage.getFavorites()
        for (item in items) {
            item.country?.let { c ->
                c.name!!.let { name ->
                    if (countries[name] == null) {
                        countries[name] = c.id!!
                    }
                }
            }
            val gs = item.listGenres?.filterNotNull() ?: continue
            for (g in gs) {
                val name = g.name!!
                if (genres[name] == null) {
                    genres[name] = g.id!!
                }
            }
        }
        // Entries are added only while the submenu holds at most one item, so repeated refreshes
        // add no duplicates. It also means countries from favorites added later get no entry.
        if (subCountries.size() <= 1) {
            for ((countryName, countryId) in countries) {
                // The item id is the country id plus 101, which toMenuId and fromMenuId convert
                // back and forth.
                val mi = subCountries.add(R.id.group_fav_countries, toMenuId(countryId, false), 0, TranslationLoader.getCountryName(requireContext(), countryName))
                mi.isCheckable = true
                mi.isChecked = true
            }
        }
        if (subGenres.size() <= 1) {
            for ((genreName, genreId) in genres) {
                val mi = subGenres.add(R.id.group_fav_genres, toMenuId(genreId, true), 0, TranslationLoader.getGenreName(requireContext(), genreId, genreName))
                mi.isCheckable = true
                mi.isChecked = true
            }
        }
        // These reverse the name-to-id maps. If two names share an id, the later name wins.
        countryNamesById = countries.entries.associate { (k, v) -> v to k }
        genreNamesById = genres.entries.associate { (k, v) -> v to k }
        // The saved hidden ids are unchecked; an id with no menu entry is skipped but still passed
        // to applyFilter.
        val hideC = favStorage.sortCountryIds
        val hideG = favStorage.sortGenreIds
        for (g in hideC) {
            val mi = subCountries.findItem(toMenuId(g, false)) ?: continue
            mi.isChecked = false
        }
        for (g in hideG) {
            val mi = subGenres.findItem(toMenuId(g, true)) ?: continue
            mi.isChecked = false
        }
        radioAdapter!!.applyFilter(hideG.toList(), hideC.toList())
    }

    private fun uploadFavorite(radioModel: RadioModel) {
        if (activity == null) return
        if (!PreferenceHelper.isLoggedIn(activity)) {
            activity.goToSignIn()
            return
        }
        // doOnNext runs the success side effects before the result reaches the callback below: the
        // flag is set, the backup is marked and category 5 is evicted.
        val upload = FavoriteApi.updateFavorite(activity, radioModel.id, 1)
            .doOnNext {
                if (it != null && it.isSuccess) {
                    radioModel.isUploaded = true
                    activity.backupHelper?.markUploaded(radioModel)
                    activity.dataManager.evictCategory(5)
                }
            }
        // On success a toast is shown and the list is reloaded; any other result, including null,
        // goes to handleAuthError.
        activity.requestWithLoading(upload, {
            if (it != null && it.isSuccess) {
                activity.showToast(R.string.info_upload_fv_done)
                notifyDataChanged()
            } else {
                activity.handleAuthError(it)
            }
        }, null)
    }

    // Filter menu item ids are the country or genre id shifted by a fixed offset.
    private fun toMenuId(id: Int, isGenre: Boolean): Int = if (isGenre) GENRE_FILTER_BASE_ID + id else COUNTRY_FILTER_BASE_ID + id

    /**
     * Inverse of toMenuId, so menu id 1108 read as a genre gives genre id 7.
     */
    private fun fromMenuId(id: Int, isGenre: Boolean): Int = if (isGenre) id - GENRE_FILTER_BASE_ID else id - COUNTRY_FILTER_BASE_ID

    companion object {
        /**
         * Country ids up to 999 give menu ids below 1101, which keeps them apart from genre
         * entries in the id < GENRE_FILTER_BASE_ID test.
         */
        private const val COUNTRY_FILTER_BASE_ID: Int = 101
        private const val GENRE_FILTER_BASE_ID: Int = 1101
    }
}
