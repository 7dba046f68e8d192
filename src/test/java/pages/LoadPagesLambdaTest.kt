/*
 * Runs LoadPagesLambda as a coroutine block over a PageFlow and checks paging of five values and
 * failure propagation.
 */
package pages

import flow.PageFlow
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import source.PageSource

class LoadPagesLambdaTest {

    /**
     * The cast lets runBlocking and coroutineScope accept it as their block.
     */
    private fun lambda(items: Flow<Any?>, source: PageSource) =
        LoadPagesLambda(PageFlow(items), source, null) as suspend CoroutineScope.() -> Unit

    @Test
    fun loadsPagesOfFour() {
        val source = PageSource()
        // Yielding before each emit suspends collection, so paging must carry across resumptions.
        runBlocking(block = lambda(flow { for (i in 1..5) { yield(); emit(i) } }, source))
        assertEquals("[[1, 2, 3, 4], [5]]", source.pages.toString())
    }

    @Test
    fun failureAfterSuspensionComesOut() {
        // The yield comes first, so the exception is thrown only after the block has suspended.
        val items = flow<Any?> { yield(); throw ArithmeticException() }
        assertFailsWith<ArithmeticException> { runBlocking { coroutineScope(lambda(items, PageSource())) } }
    }
}
