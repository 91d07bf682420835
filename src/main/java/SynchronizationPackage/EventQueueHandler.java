/*
 * Coalesces event-thread work through a shared pending set compared by equals. invokeLater queues
 * a wrapper only when the Runnable was not yet pending; the wrapper removes it and runs it;
 * removeRunnable cancels by removing it first.
 */
package SynchronizationPackage;

import java.awt.EventQueue;
import java.util.HashSet;

//##################################################################################################
// Queues Runnables on the Swing event thread; a Runnable that is already pending is not queued
// twice, and a pending one can be removed.
public class EventQueueHandler
{
  //################################################################################################
  // Member Variables
  private static final HashSet<Runnable> s_PendingRunnables = new HashSet<Runnable>();

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // Runs p_Runnable later on the event thread, also when called from it; never blocks.
  public static void invokeLater(final Runnable p_Runnable)
  {
    if (p_Runnable == null)
      return;
    synchronized (s_PendingRunnables)
    {
      // Uses equals and hashCode, so calling twice with the same instance before it runs queues it
      // once.
      if (!s_PendingRunnables.add(p_Runnable))
        return;
    }
    EventQueue.invokeLater(new Runnable()
    {
      @Override
      public void run()
      {
        // A removed Runnable is no longer pending and is skipped.
        synchronized (s_PendingRunnables)
        {
          if (!s_PendingRunnables.remove(p_Runnable))
            return;
        }
        // Runs outside the lock and after removal, so the Runnable may queue itself again.
        // Example: invokeLater(r), removeRunnable(r), invokeLater(r) leaves two wrappers queued;
        // the first runs r, and the second finds r not pending and skips it.
        p_Runnable.run();
      }
    });
  }

  //************************************************************************************************
  // Drops p_Runnable if it is pending; unknown Runnables are ignored.
  public static void removeRunnable(Runnable p_Runnable)
  {
    synchronized (s_PendingRunnables)
    {
      s_PendingRunnables.remove(p_Runnable);
    }
  }
}
//**************************************************************************************************
