/*
 * Reads kotlin-stdlib's suspension marker once, when the class is first initialized.
 */
package coroutine;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Kotlin's own marker, so that a function returning it really suspends.
 */
final class SuspensionMarker {
    static final Object COROUTINE_SUSPENDED = IntrinsicsKt.getCOROUTINE_SUSPENDED();
}
