package app.frame

/**
 * Index helpers for the 1-based client type ids.
 */
internal object ArrayUtils {
    /** The first [count] ids: 1, 2, ... count. */
    fun firstIds(count: Int): List<Int> = (1..count).toList()

    /** The 0-based index of a 1-based id. */
    fun toIndex(id: Int): Int = id - 1
}
