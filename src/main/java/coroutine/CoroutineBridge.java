/*
 * Forwards two calls to kotlin-stdlib's coroutine intrinsics: one builds a coroutine from a
 * two-argument suspend function, its receiver and a completion without starting it, the other
 * wraps a continuation with its context's interceptor.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

/**
 * Hands on to kotlin-stdlib's coroutine intrinsics.
 */
class CoroutineBridge {
    @SuppressWarnings("unchecked")
    static Continuation createUnintercepted(Function2 function, Object receiver, Continuation completion) {
        return IntrinsicsKt.createCoroutineUnintercepted(function, receiver, completion);
    }

    @SuppressWarnings("unchecked")
    static Continuation interceptedContinuation(Continuation continuation) {
        return IntrinsicsKt.intercepted(continuation);
    }
}
