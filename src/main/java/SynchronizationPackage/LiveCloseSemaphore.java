/*
 * Lets any number of threads run worker sections while at most one thread performs a close that
 * must not overlap them. The per-thread count map and the closing flag are read and changed only
 * under m_SyncSemaphore. Enter and leave of a worker section must be paired on the same thread,
 * because the count is keyed by the current thread. enterCloseSection sets the flag first, which
 * turns new workers away, then waits until no other thread has a count left; it is woken by the
 * last leave of each thread.
 */
package SynchronizationPackage;

import java.util.HashMap;

//##################################################################################################
// Guards an object's close against its worker calls: close waits for running workers, no worker
// enters once closing has begun.
public class LiveCloseSemaphore
{
  //################################################################################################
  // Member Variables
  private static final long WAIT_WARNING_MILLISECONDS = 5000;

  /**
   * Used only in the warning for a slow close.
   */
  private final String m_Name;
  private final Object m_SyncSemaphore = new Object();
  // Worker sections entered and not yet left, counted per thread so that they may nest.
  private final HashMap<Thread,Integer> m_WorkerCounts = new HashMap<Thread,Integer>();
  // Set by the first enterCloseSection and never reset: the semaphore stays closed.
  private boolean m_Closing = false;

  //################################################################################################
  public LiveCloseSemaphore(String p_Name)
  {
    m_Name = p_Name;
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // True if the caller may work; false at once when closing has begun (also on the closing thread).
  public boolean enterWorkerSection()
  {
    synchronized (m_SyncSemaphore)
    {
      if (m_Closing)
        return false;
      Thread o_Thread = Thread.currentThread();
      Integer o_Count = m_WorkerCounts.get(o_Thread);
      // Example: a thread entering twice goes from 1 to 2, and it needs two leaves before it stops
      // holding up a close.
      m_WorkerCounts.put(o_Thread, (o_Count == null) ? 1 : o_Count + 1);
      return true;
    }
  }

  //************************************************************************************************
  // Leaves one worker section of the calling thread and wakes a waiting close when it was the last.
  public void leaveWorkerSection()
  {
    synchronized (m_SyncSemaphore)
    {
      Thread o_Thread = Thread.currentThread();
      Integer o_Count = m_WorkerCounts.get(o_Thread);
      // A thread with no open section, such as one whose enter returned false, leaves without
      // effect, so an unpaired leave cannot push a count below zero or wake the close.
      if (o_Count == null)
        return;
      if (o_Count <= 1)
      {
        m_WorkerCounts.remove(o_Thread);
        // The notify happens only when a thread's last section ends, since only then can
        // hasOtherWorkers change for a waiting close.
        m_SyncSemaphore.notifyAll();
      }
      else
        m_WorkerCounts.put(o_Thread, o_Count - 1);
    }
  }

  //************************************************************************************************
  // True for the first caller only, once the other threads have left their worker sections; every
  // other caller gets false at once.
  public boolean enterCloseSection()
  {
    synchronized (m_SyncSemaphore)
    {
      if (m_Closing)
        return false;
      // The flag is set before waiting, so threads calling enterWorkerSection during the wait get
      // false instead of extending the wait.
      m_Closing = true;

      // The closing thread's own worker sections are not waited for.
      Thread o_Thread = Thread.currentThread();
      long longStart = System.currentTimeMillis();
      boolean boolWarned = false;
      boolean boolInterrupted = false;
      // Example: thread A holds two nested sections when B closes. B waits until A's second leave
      // removes A from the map and notifies, then B returns true.
      while (hasOtherWorkers(o_Thread))
      {
        try
        {
          // The timeout lets the loop check the warning time even when no leave arrives. wait also
          // releases the lock, so workers can leave meanwhile.
          m_SyncSemaphore.wait(WAIT_WARNING_MILLISECONDS);
        }
        catch (InterruptedException e)
        {
          // An interrupt does not end the close, which keeps waiting; the interrupt is only
          // remembered.
          boolInterrupted = true;
        }
        // Warns once, after at least 5 seconds, and only if other workers are still present.
        if (!boolWarned && hasOtherWorkers(o_Thread) && System.currentTimeMillis() - longStart >= WAIT_WARNING_MILLISECONDS)
        {
          boolWarned = true;
          System.err.println("LiveCloseSemaphore " + m_Name + ": close is still waiting for worker sections");
        }
      }
      // Restores the interrupt flag that wait cleared, so the caller still sees the interrupt.
      if (boolInterrupted)
        o_Thread.interrupt();
      return true;
    }
  }

  //************************************************************************************************
  // Ends the close; the semaphore stays closed, so every later enter returns false.
  public void leaveCloseSection()
  {
    synchronized (m_SyncSemaphore)
    {
      m_Closing = true;
    }
  }

  //************************************************************************************************
  private boolean hasOtherWorkers(Thread p_Thread)
  {
    // Every key has a count of at least 1, because counts that reach zero are removed. So any key
    // other than the caller is an open section.
    for (Thread o_Thread : m_WorkerCounts.keySet())
    {
      if (o_Thread != p_Thread)
        return true;
    }
    return false;
  }
}
//**************************************************************************************************
