/*
 * Hands out the shared COROUTINE_SUSPENDED marker taken from SuspensionMarker.
 */
package coroutine;

import org.jetbrains.annotations.NotNull;

class CoroutineSuspendedHolder extends CoroutineBridge {
    @NotNull
    public static Object suspendedMarker() {
        return SuspensionMarker.COROUTINE_SUSPENDED;
    }
}
