package unnamed

/**
 * The JSON key of a field; it is Gson's own annotation, so Gson honours it without a naming strategy.
 */
typealias JsonKey = com.google.gson.annotations.SerializedName
