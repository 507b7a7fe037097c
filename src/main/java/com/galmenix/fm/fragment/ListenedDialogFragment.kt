/*
 * Shows the listened-song history from ListenedRadioStorage in a bottom sheet. Once the view
 * exists, the stored entries are copied into a list and handed to a BaseAdapter. The adapter fills
 * each row with the song, artist, radio name, time and logo. Tapping the underlined artist starts
 * a web search. Tapping the underlined song searches in the YouTube app when it is installed and
 * otherwise opens a YouTube results page. The view binding exists only between onCreateView and
 * onDestroyView.
 */
package com.galmenix.fm.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat.startActivity
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.galmenix.fm.R
import com.galmenix.fm.model.ListenedRadio
import com.galmenix.fm.modules.repository.ListenedRadioStorage
import java.net.URLEncoder
import unnamed.ListenedDialogBinding

class ListenedDialogFragment : BottomSheetDialogFragment() {

    /**
     * Positions index directly into the list given at construction, and each item id equals its
     * position.
     */
    internal class ListenedRadioAdapter(private val radios: ArrayList<ListenedRadio>) : BaseAdapter() {

        override fun getItem(position: Int): ListenedRadio = radios[position]

        override fun getCount(): Int = radios.size

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

            val item = getItem(position)

            // Without a parent there is no context, and the row's tap handlers then start nothing.
            val context = parent?.context

            // Check if the existing view is being reused, otherwise inflate the view
            val view: View = if (convertView == null) inflate(context, parent)
            else convertView

            val logoImg: ImageView = view.findViewById(R.id.logo)
            val songName: TextView = view.findViewById(R.id.name)
            val artistName: TextView = view.findViewById(R.id.actor)
            val radioName: TextView = view.findViewById(R.id.radio_name)

            songName.text = item.name
            artistName.text = item.artistName
            radioName.text = item.radioName
            val timeTv = view.findViewById<TextView>(R.id.tv_time)
            timeTv.text = item.timeStr
            // The query is read from the TextView at tap time, so it matches the text the row
            // currently shows even after the view is recycled.
            artistName.setOnClickListener {
                val searchIntent = Intent(Intent.ACTION_WEB_SEARCH).apply {
                    putExtra("query", artistName.text)
                }
                if (context != null) {
                    startActivity(context, searchIntent, null)
                }
            }
            songName.setOnClickListener {
                if (context != null) {
                    // A non-null launch intent for this package serves as the check that the
                    // YouTube app is installed.
                    val intent = if (context.packageManager.getLaunchIntentForPackage("com.google.android.youtube") != null) {
                        Intent(Intent.ACTION_SEARCH).apply {
                            setPackage("com.google.android.youtube")
                            putExtra("query", songName.text)
                            // NEW_TASK lets the search start from the row's context even when that
                            // context is not an activity.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                    } else {
                        // Spaces are encoded as plus signs, so the song "Hello World" becomes
                        // Hello+World in the query.
                        val searchQuery = URLEncoder.encode(songName.text.toString(), "UTF-8")
                        val url = "https://www.youtube.com/results?search_query=$searchQuery"
                        Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    }
                    startActivity(context, intent, null)
                }
            }
            // Underlining marks the two tappable fields. Or-ing the flag keeps any paint flags
            // that are already set.
            songName.paintFlags = songName.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            artistName.paintFlags = artistName.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            // A null logoUrl clears the recycled row's image and shows the error drawable.
            Glide.with(view).load(item.logoUrl).error(R.drawable.pea).into(logoImg)
            // Return the completed view to render on screen
            return view
        }

        private fun inflate(context: Context?, parent: ViewGroup?): View {
            val layoutInflater = LayoutInflater.from(context)
            return layoutInflater.inflate(R.layout.item_listened, parent, false)
        }
    }

    private var binding: ListenedDialogBinding? = null

    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val bind get() = binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListenedDialogBinding.inflate(inflater, container, false)
        return bind.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the view hierarchy when the fragment outlives its view.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireContext throws if the fragment is not attached.
        val listenedRadioStorage = requireContext().let { ListenedRadioStorage.obtain(it) }
        // toList and the ArrayList wrapper give the adapter its own list, separate from the
        // collection returned by getListened.
        val data = listenedRadioStorage.getListened().toList()
        bind.listView.adapter = ListenedRadioAdapter(ArrayList(data))
    }
}
