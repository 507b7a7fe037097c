/*
 * Callback for a selected File; XRadioRecordsActivity implements it to load and play that file.
 */
package com.galmenix.fm

import java.io.File

interface OnFileSelectedListener {
    fun onFileSelected(file: File)
}
