/*
 * Shows a list of radios drawn from one of two sources. When the configuration reports an online
 * app and the device is online, the radios come from an online endpoint. Otherwise they come from
 * the bundled radios.json asset, which is trimmed to featured entries only. A successful result is
 * synced with favorites before it is returned. Row and favorite taps are forwarded to the hosting
 * activity.
 */
package com.galmenix.fm.fragment

import com.galmenix.fm.dataMng.DataLoader
import com.galmenix.fm.model.RadioModel
import com.galmenix.fm.modules.settings.AppSettings
import unnamed.NetworkUtil
import unnamed.PagedResult
import unnamed.RadioAdapter
import unnamed.RadioListAdapter
import com.google.gson.reflect.TypeToken

class FragmentNew : XRadioListFragment<RadioModel>() {
    /**
     * The subclass keeps the generic type PagedResult<RadioModel> at runtime, so Gson can
     * deserialize the asset into it.
     */
    private class RadioListTypeToken : TypeToken<PagedResult<RadioModel>>()

    /**
     * createAdapter uses whatever value initAdapter last stored, and the value is 0 until
     * initAdapter runs.
     */
    private var layoutMode = 0

    override fun initAdapter() {
        layoutMode = AppSettings.getRadioLayoutMode(activity)
        applyItemDecoration(layoutMode)
    }

    override fun createAdapter(list: ArrayList<RadioModel>): RadioListAdapter<RadioModel> {
        return RadioAdapter(this.activity, list, this.urlEndPoint, this.columnWidth, this.layoutMode).apply {
            setOnItemClickListener { radio ->
                this@FragmentNew.activity.onRadioSelected(radio, list)
            }

            setOnFavoriteChangedListener { radio, isInFavorite ->
                this@FragmentNew.activity.toggleFavorite(radio!!, 5, isInFavorite)
            }
        }
    }

    override fun requestPage(page: Int, limit: Int): PagedResult<RadioModel>? {
        var result: PagedResult<RadioModel>?
        val isMirroModel = this.configureModel?.isOnlineApp() == true

        if (isMirroModel) {
            if (NetworkUtil.isOnline(this.activity)) {
                result = DataLoader.loadOnline(this.urlEndPoint, this.apiKey, 0, 45)
            } else {
                // An online configuration on an offline device returns null, and no favorite sync
                // happens.
                result = null
            }
        } else {
            val type = RadioListTypeToken().type
            result = DataLoader.loadAsset(activity, "radios.json", type)
        }

        // Only a successful result is filtered and synced. A result that is not successful is
        // still returned as it is.
        result?.takeIf { it.isSuccess }
            ?.let {
                val data = it.items
                // The bundled list only shows featured radios
                if (!isMirroModel && data != null && data.size > 0) {
                    // Entries are removed through the iterator so the list can be changed in place
                    // while it is walked. The filtered list is the same one passed to syncFavorites
                    // and returned.
                    val iterator = data.iterator()
                    while (iterator.hasNext()) {
                        val radioModel = iterator.next()
                        // Null entries are kept. Only non-null entries whose featured value is not
                        // 1 (for example 0 or 2) are removed.
                        if (radioModel != null && radioModel.featured != 1) {
                            iterator.remove()
                        }
                    }
                }
                this.activity.dataManager.syncFavorites(it.items, 5)
            }

        return result
    }
}
