/*
 * Shows the play history from the main activity's repository as a full-width dialog list. Tapping
 * a station plays it, with the list as its queue, and closes the dialog. The favorite toggle uses
 * category 5, as the favorites list does.
 */
package com.galmenix.fm.fragment

import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import com.galmenix.fm.XMultiRadioMainActivity
import com.galmenix.fm.model.RadioModel
import unnamed.PagedResult
import unnamed.RadioAdapter
import unnamed.RadioListAdapter

class FragmentHistory : XRadioListDialogFragment<RadioModel>() {
    private var viewMode: Int = 0

    override fun createAdapter(items: ArrayList<RadioModel>): RadioListAdapter<RadioModel> {
        val activity = mainActivity as XMultiRadioMainActivity
        // The rows come from the repository history, not from the items argument. viewMode is read
        // here, so setupAdapterView must run first to set it.
        val adapter = RadioAdapter(activity, activity.repository.getHistory(), urlEndPoint, itemWidth, viewMode)
        adapter.setOnItemClickListener { model ->
            mainActivity.onRadioSelected(model, items)
            dialog?.dismiss()
        }
        adapter.setOnFavoriteChangedListener { model, fav -> mainActivity.toggleFavorite(model!!, 5, fav) }
        return adapter
    }

    override fun setupAdapterView() {
        viewMode = 4
        applyLayoutStyle(4)
    }

    override fun requestPage(skip: Int, limit: Int): PagedResult<RadioModel> {
        // skip and limit are ignored: every call returns the whole history with status 200.
        val res: PagedResult<RadioModel> = PagedResult(200, "OK")
        res.setItems((mainActivity as XMultiRadioMainActivity).repository.getHistory())
        return res
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
        val screen: Rect = Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
        // The width is the full screen width from the system display metrics, and the height wraps
        // the content.
        val dialogWidth = (screen.width() * 1.0f)
        dialog?.window?.setLayout(dialogWidth.toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
