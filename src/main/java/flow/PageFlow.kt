package flow

import collect.PageCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.Flow

class PageFlow(@JvmField val items: Flow<Any?>) {

    // Returns COROUTINE_SUSPENDED and resumes completion later, or returns at once.
    fun collect(collector: PageCollector, completion: Continuation<Unit>): Any? {
        // Starts on the calling thread without dispatch; after a suspension, results and failures
        // reach completion.
        return suspend { items.collect(collector) }.startCoroutineUninterceptedOrReturn(completion)
    }
}
