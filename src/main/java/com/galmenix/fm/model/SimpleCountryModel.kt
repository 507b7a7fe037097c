package com.galmenix.fm.model

import unnamed.JsonKey

/**
 * Both fields are nullable, so callers must handle an absent id or name.
 */
data class SimpleCountryModel(

    @field:JsonKey("id")
    var id: Int?,

    @field:JsonKey("name")
    var name: String?
)
