/*
 * One played-song entry: station, artist, song, display time and optional logo.
 */
package com.galmenix.fm.model

data class ListenedRadio(
    val logoUrl: String?,
    val radioName: String,
    val artistName: String,
    val name: String,
    val timeStr: String
)
