package coroutine;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**
 * Static facade; each method forwards to CoroutineBridge or the inherited marker and adds no
 * logic.
 */
public final class CoroutineIntrinsicsKt extends CoroutineSuspendedHolder {
    @NotNull
    public static final Object getCOROUTINE_SUSPENDED() {
        // Returns the same value as suspendedMarker() in the inherited holder.
        return suspendedMarker();
    }

    @NotNull
    public static final kotlin.coroutines.Continuation startUnintercepted(@NotNull Function2 function, Object receiver, @NotNull kotlin.coroutines.Continuation completion) {
        return CoroutineBridge.createUnintercepted(function, receiver, completion);
    }

    @NotNull
    public static final kotlin.coroutines.Continuation intercepted(@NotNull kotlin.coroutines.Continuation continuation) {
        return CoroutineBridge.interceptedContinuation(continuation);
    }

}
