/*
 * Orders two nullable comparables, ranking null before any non-null value.
 */
package unnamed

object CompareUtils {
    fun <T : Comparable<T>> compareNullable(a: T?, b: T?): Int {
        if (a === b) return 0
        if (a == null) return -1
        if (b == null) return 1
        return a.compareTo(b)
    }
}
