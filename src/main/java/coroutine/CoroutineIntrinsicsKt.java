/*
 * Exposes three static entry points that each make a single call: the suspension marker comes from
 * the inherited holder method, while unintercepted start and interception of a continuation go to
 * CoroutineBridge.
 */
package coroutine;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

public final class CoroutineIntrinsicsKt extends CoroutineSuspendedHolder {
    @NotNull
    public static final Object getCOROUTINE_SUSPENDED() {
        return suspendedMarker();
    }

    @NotNull
    public static final Continuation startUnintercepted(@NotNull Function2 function, Object receiver, @NotNull Continuation completion) {
        return CoroutineBridge.createUnintercepted(function, receiver, completion);
    }

    @NotNull
    public static final Continuation intercepted(@NotNull Continuation continuation) {
        return CoroutineBridge.interceptedContinuation(continuation);
    }

}
