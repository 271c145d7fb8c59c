/*
 * Checks CoroutineIntrinsicsKt's start and intercept calls through a Completion that records the
 * value the coroutine finished with; each test drives one coroutine by resuming it with Unit.
 */
package coroutine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;

public class CoroutineIntrinsicsKtTest {
    /** Keeps what the coroutine completed with. */
    private static class Completion implements Continuation<Object> {
        Object result;

        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            this.result = result;
        }
    }

    @Test
    public void aStartedFunctionCompletesWhenResumed() {
        Completion completion = new Completion();
        Continuation<Object> started = CoroutineIntrinsicsKt.startUnintercepted((receiver, continuation) -> receiver + "!", "done", completion);
        // Starting only builds the coroutine: the lambda, which appends "!" to its receiver, has
        // not run yet, so nothing has completed.
        assertNull(completion.result);
        // EmptyCoroutineContext has no interceptor, so nothing wraps the continuation.
        assertSame(started, CoroutineIntrinsicsKt.intercepted(started));

        started.resumeWith(Unit.INSTANCE);
        assertEquals("done!", completion.result);
    }

    @Test
    public void aFunctionReturningTheMarkerSuspends() {
        Completion completion = new Completion();
        Continuation<Object> started = CoroutineIntrinsicsKt.startUnintercepted(
                (receiver, continuation) -> CoroutineIntrinsicsKt.getCOROUTINE_SUSPENDED(), null, completion);
        started.resumeWith(Unit.INSTANCE);
        // The marker means suspended, so resuming never reaches the completion and its result
        // stays null.
        assertNull(completion.result);
    }
}
