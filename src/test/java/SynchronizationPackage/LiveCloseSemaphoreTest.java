/*
 * Checks LiveCloseSemaphore's protocol with real threads and latches. Worker sections may nest on
 * one thread, a close waits until every worker section of other threads is left, and once closing
 * has started no new worker and no second close gets in. Latches order the steps between threads,
 * and timed awaits of 200 ms show that the close is still waiting. The second test runs on one
 * thread and shows that a worker section held by the closing thread does not block its own close.
 */
package SynchronizationPackage;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

// The close/worker protocol the closable classes rest on.
class LiveCloseSemaphoreTest
{
  @Test
  void closeWaitsForWorkerOfOtherThread() throws Exception
  {
    LiveCloseSemaphore o_Semaphore = new LiveCloseSemaphore("test");
    // o_Entered reports both sections held, o_Release lets the worker leave the inner one,
    // o_LeftInner reports that it has, and o_ReleaseOuter lets it leave the outer one.
    CountDownLatch o_Entered = new CountDownLatch(1);
    CountDownLatch o_Release = new CountDownLatch(1);
    CountDownLatch o_LeftInner = new CountDownLatch(1);
    CountDownLatch o_ReleaseOuter = new CountDownLatch(1);
    Thread o_Worker = new Thread(() ->
    {
      // Nested sections on one thread: the close must wait until both are left.
      assertTrue(o_Semaphore.enterWorkerSection());
      assertTrue(o_Semaphore.enterWorkerSection());
      o_Entered.countDown();
      // An interrupt is ignored, and the worker just goes on to leave.
      try { o_Release.await(); } catch (InterruptedException e) { }
      o_Semaphore.leaveWorkerSection();
      o_LeftInner.countDown();
      try { o_ReleaseOuter.await(); } catch (InterruptedException e) { }
      o_Semaphore.leaveWorkerSection();
    });
    o_Worker.start();
    assertTrue(o_Entered.await(5, TimeUnit.SECONDS));

    CountDownLatch o_Closed = new CountDownLatch(1);
    Thread o_Closer = new Thread(() ->
    {
      // enterCloseSection blocks here until the worker is out, then returns true.
      if (o_Semaphore.enterCloseSection())
        o_Closed.countDown();
    });
    o_Closer.start();
    // The latch not counting down within 200 ms is taken to mean the close is still waiting.
    assertFalse(o_Closed.await(200, TimeUnit.MILLISECONDS), "close must wait for the worker");
    // Once closing has begun, a second close and new workers are refused at once.
    assertFalse(o_Semaphore.enterCloseSection());
    assertFalse(o_Semaphore.enterWorkerSection());

    o_Release.countDown();
    assertTrue(o_LeftInner.await(5, TimeUnit.SECONDS));
    // Leaving only the inner section is not enough.
    assertFalse(o_Closed.await(200, TimeUnit.MILLISECONDS), "close must wait for the outer section too");
    o_ReleaseOuter.countDown();
    assertTrue(o_Closed.await(5, TimeUnit.SECONDS), "close must go on once the worker has left");
    // The joins have a time limit, so a stuck thread cannot hang the run.
    o_Worker.join(5000);
    o_Closer.join(5000);
  }

  @Test
  void noWorkerEntersAfterCloseAlsoOnClosingThread()
  {
    LiveCloseSemaphore o_Semaphore = new LiveCloseSemaphore("test");
    // A worker section held by the closing thread itself does not block its close.
    assertTrue(o_Semaphore.enterWorkerSection());
    // The close returns at once here, even though this thread holds a worker section.
    assertTrue(o_Semaphore.enterCloseSection());
    assertFalse(o_Semaphore.enterWorkerSection());
    // The leave calls balance the enters even after the close.
    o_Semaphore.leaveWorkerSection();
    o_Semaphore.leaveCloseSection();
    // Once the close has ended, the semaphore stays closed to both kinds of entry.
    assertFalse(o_Semaphore.enterWorkerSection());
    assertFalse(o_Semaphore.enterCloseSection());
  }
}
