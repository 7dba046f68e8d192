/*
 * Runs a hand-written suspend lambda that collects a PageFlow into a PageCollector built around
 * the PageSource. invoke makes a fresh instance through create and starts invokeSuspend. The label
 * field stores the step, so a resume after a suspended collect re-enters the same method.
 */
@file:Suppress(
    "INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER"
)

package pages

import collect.PageCollector
import flow.PageFlow
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import source.PageSource

class LoadPagesLambda(
    @JvmField val flow: PageFlow,
    @JvmField val source: PageSource,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * 0 means not started and 1 means collect has been called; any other value is rejected.
     */
    @JvmField
    var label = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // Each call gets a new instance with label 0, so separate runs do not share state.
        return LoadPagesLambda(flow, source, completion as Continuation<Any?>)
    }

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        return (create(scope, completion) as LoadPagesLambda).invokeSuspend(Result.success(Unit))
    }

    override fun invokeSuspend(outcome: Result<Any?>): Any? {
        // The raw value holds a Result.Failure when the resume failed.
        val result = outcome.value
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                throwOnFailure(result)
                val wrapped = PageCollector(4, source)
                // Set before collect, so a later resume enters branch 1 and does not collect
                // again.
                label = 1
                if (flow.collect(wrapped, this) === suspended) {
                    return suspended
                }
            }
            // After resuming, only a failure needs handling; success falls through to return Unit.
            1 -> throwOnFailure(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    // Rethrows the exception carried by a failed resume result.
    private fun throwOnFailure(result: Any?) {
        if (result is Result.Failure) throw result.exception
    }
}
