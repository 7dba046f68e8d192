/*
 * Splits collected flow values into consecutive pages held in the shared source.
 */
package collect

import kotlinx.coroutines.flow.FlowCollector
import source.PageSource

class PageCollector(
    @JvmField val size: Int,
    @JvmField val source: PageSource
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        val pages = source.pages
        // A new page opens when the last is full: with size 4, the fifth value starts page two.
        if (pages.isEmpty() || pages.last().size >= size) pages.add(mutableListOf())
        pages.last().add(value)
    }
}
