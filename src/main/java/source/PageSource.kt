/*
 * Holds the mutable list of pages that PageCollector fills in order.
 */
package source

class PageSource {
    @JvmField
    val pages = mutableListOf<MutableList<Any?>>()
}
