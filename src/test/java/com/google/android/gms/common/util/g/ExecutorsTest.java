/*
 * Checks two classes of this package under Robolectric. For a_2 built on the main Looper, tasks
 * run only when that looper is idled, in the order they were queued, on the looper's thread. For
 * b_2, thread names count up from "name[0]", a created thread runs its task, and a null name
 * throws.
 */
package com.google.android.gms.common.util.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Looper executor and the naming thread factory. */
@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {
    @Test
    public void looperExecutorRunsTasksOnItsThreadInOrder() {
        List<String> ran = new ArrayList<>();
        a_2 executor = new a_2(Looper.getMainLooper());
        executor.execute(() -> ran.add("first on " + Thread.currentThread().getName()));
        executor.execute(() -> ran.add("second"));
        // Tasks are only queued so far; they run once the shadow looper is idled below.
        assertEquals(0, ran.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first on " + Looper.getMainLooper().getThread().getName(), "second"), ran);
    }

    @Test
    public void threadFactoryNamesThreadsInOrderAndRunsTheirTask() throws InterruptedException {
        List<String> ran = new ArrayList<>();
        b_2 factory = new b_2("sunrise");
        Thread first = factory.newThread(() -> ran.add(Thread.currentThread().getName()));
        // Each newThread call takes the next number, whether or not an earlier thread was started.
        assertEquals("sunrise[0]", first.getName());
        assertEquals("sunrise[1]", factory.newThread(() -> { }).getName());
        first.start();
        // join makes sure the task has finished before the list is checked.
        first.join();
        assertEquals(List.of("sunrise[0]"), ran);

        NullPointerException error = assertThrows(NullPointerException.class, () -> new b_2(null));
        assertEquals("Name must not be null", error.getMessage());
    }
}
