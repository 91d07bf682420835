/*
 * Pauses the calling thread for a number of milliseconds on a private monitor, so that close from
 * another thread can end every pending and later sleep early. The closed flag is only read and set
 * under that monitor.
 */
package TimerPackage;

//##################################################################################################
// Sleeps of a given length for pacing a play thread; close wakes a pending sleep.
public class JavaTimer
{
  //################################################################################################
  // Member Variables
  private final Object m_SyncTimer = new Object();
  private boolean m_Closed = false;

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // Returns at once for values <= 0 and after close.
  public void sleep(long p_Milliseconds) throws InterruptedException
  {
    if (p_Milliseconds <= 0)
      return;
    // The end time is fixed before taking the lock, so time spent waiting for the lock counts
    // against the sleep.
    long longEnd = System.nanoTime() + p_Milliseconds * 1000000L;
    synchronized (m_SyncTimer)
    {
      // Rechecks the remaining time after every wakeup, so spurious wakeups do not shorten the
      // sleep.
      while (!m_Closed)
      {
        long longRemaining = longEnd - System.nanoTime();
        if (longRemaining <= 0)
          return;
        // Example: 2,500,000 ns left gives wait(2, 500000). An interrupt propagates as
        // InterruptedException.
        m_SyncTimer.wait(longRemaining / 1000000L, (int)(longRemaining % 1000000L));
      }
    }
  }

  //************************************************************************************************
  public void close()
  {
    synchronized (m_SyncTimer)
    {
      m_Closed = true;
      // Wakes a thread sleeping in the loop, which then sees m_Closed and returns normally rather
      // than by exception.
      m_SyncTimer.notifyAll();
    }
  }
}
//**************************************************************************************************
