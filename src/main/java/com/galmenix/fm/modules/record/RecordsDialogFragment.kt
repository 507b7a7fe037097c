/*
 * Shows a dialog listing the files in the app's external Music directory and lets the user play,
 * export or delete each one. RecordsAdapter builds one row per File. Tapping a name or the play
 * icon hands the file to the host activity. Saving stores the file in pendingFile and opens a
 * create-document picker. onActivityResult then copies that file into the chosen URI and shows a
 * Snackbar. Deleting removes the file from disk and from the list, and the dialog closes once the
 * list is empty.
 */
package com.galmenix.fm.modules.record

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.google.android.material.snackbar.Snackbar
import com.galmenix.fm.OnFileSelectedListener
import com.galmenix.fm.R

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

class RecordsDialogFragment : DialogFragment() {
    /**
     * Carries the file chosen for export across the picker round trip. The save button sets it and
     * onActivityResult reads it; null means nothing is waiting to be copied.
     */
    private var pendingFile: File? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_records_dialog, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recordsList = view.findViewById<ListView>(R.id.list_records)
        // Every entry in the app-specific Music directory becomes a row, with no filtering by name
        // or type.
        val recordsFolder = requireActivity().getExternalFilesDir(Environment.DIRECTORY_MUSIC)!!.listFiles()
        val recordsArrayList = ArrayList(recordsFolder.toList())
        // The adapter keeps this same ArrayList, so deletions in the adapter change the list that
        // is shown.
        val adapter = RecordsAdapter(context, recordsArrayList)
        recordsList.adapter = adapter
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the save picker's result is handled, since it is launched with request code 13. A
        // cancelled picker or a missing Intent writes nothing.
        if(requestCode == 13 && resultCode == RESULT_OK && data != null) {
            val fileUri = data.data
            val senderFile = pendingFile
            if(senderFile != null) {
                try {
                    // Both use blocks close their streams even when a read or write throws.
                    requireActivity().contentResolver.openOutputStream(fileUri!!).use { os ->
                        BufferedInputStream(FileInputStream(senderFile), 1000).use { inputStream ->
                            do {
                                // Reads one byte at a time through a 1000-byte buffer. The value
                                // -1 marks end of file, so every byte before it is written and the
                                // loop then stops.
                                val b = inputStream.read()
                                if (b != -1) {
                                    os!!.write(b)
                                }
                            } while (b != -1)
                        }
                    }
                } catch(e: IOException) {
                    e.printStackTrace()
                    // Returning here means a failed copy shows no Snackbar.
                    return
                }
                Snackbar.make(requireView(), R.string.msg_record_saved, Snackbar.LENGTH_LONG)
                    .setAction(R.string.title_yes) { onSnackbarAction(it) }
                    .show()
            }
        }
    }
    private fun onSnackbarAction(view: View) = Unit
    private inner class RecordsAdapter (private val context: Context?, val items: ArrayList<File>) : BaseAdapter() {
        override fun getCount(): Int = items.size
        override fun getItem(position: Int): File = items[position]
        override fun getItemId(position: Int): Long = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val finalView = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_record, parent, false)
            val item = getItem(position)
            val recordName = finalView.findViewById<TextView>(R.id.tv_record_name)
            val playImg = finalView.findViewById<ImageView>(R.id.img_radio_record)
            val saveImgBtn = finalView.findViewById<ImageButton>(R.id.imgbut_save)
            val deleteImgBtn = finalView.findViewById<ImageButton>(R.id.imgbut_delete)
            // Builds the shown label. For example, the name "Rock_FM+12-30" becomes "Rock
            // FM+12-30", then "Rock FM in 12:30", then "Rock FM in 12:30" with the hyphen turned
            // into a colon.
            val recordNameStr = item.name.replace("_", " ")
            val recordNameStrP2 = recordNameStr.replace("\\+".toRegex()," in ")
            val recordName2 = recordNameStrP2.replace("-", ":")
            recordName.text = recordName2
            recordName.setOnClickListener {
                (requireActivity() as? OnFileSelectedListener)?.onFileSelected(item)
            }
            playImg.setOnClickListener {
                // The play icon reuses the name's click handler, so both start the same action.
                recordName.callOnClick()
            }
            saveImgBtn.setOnClickListener {
                val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "audio/*"
                intent.putExtra(Intent.EXTRA_TITLE, item.name)
                // This must be set before the picker starts, because onActivityResult copies
                // whatever file is stored here.
                pendingFile = item
                startActivityForResult(intent, 13)
            }
            deleteImgBtn.setOnClickListener {
                // The row is removed only when the file existed and was actually deleted. A failed
                // delete leaves the list unchanged.
                if(item.exists() && item.delete()) {
                    this.items.removeAt(position)
                    notifyDataSetChanged()
                    // Closing the dialog after the last deletion avoids showing an empty list.
                    if(this.items.isEmpty()) dismiss()
                }
            }
            return finalView
        }
    }

    companion object
}
