/*
 * Genre id and name, mapped by Gson from JSON; both may be null.
 */
package com.galmenix.fm.model

import com.google.gson.annotations.SerializedName

data class SimpleGenreModel(

    @field:SerializedName("id")
    var id: Int?,

    @field:SerializedName("name")
    var name: String?
)
