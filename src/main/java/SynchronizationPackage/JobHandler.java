/*
 * Runs submitted Runnable jobs one at a time, in the order they were added, on a single daemon
 * thread shared by the whole program. addJob appends to the static queue under its lock and wakes
 * the worker. runJobs takes the first job under that same lock and then runs it with the lock
 * released.
 */
package SynchronizationPackage;

import java.util.LinkedList;

//##################################################################################################
// A background worker thread that runs the added jobs in turn, off the calling thread.
public class JobHandler
{
  //################################################################################################
  // Member Variables
  private static final LinkedList<Runnable> s_Jobs = new LinkedList<Runnable>();
  /**
   * Created once, by the first addJob, and never cleared. The check and the creation happen under
   * the s_Jobs lock, so two first callers cannot start two workers.
   */
  private static Thread s_WorkerThread = null;

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // Queues the job; the worker thread is started with the first job.
  public static void addJob(Runnable p_Runnable)
  {
    if (p_Runnable == null)
      return;
    synchronized (s_Jobs)
    {
      s_Jobs.add(p_Runnable);
      if (s_WorkerThread == null)
      {
        s_WorkerThread = new Thread(JobHandler::runJobs, JobHandler.class.getSimpleName());
        // A daemon thread does not keep the JVM alive, so jobs still queued when the program exits
        // are not run.
        s_WorkerThread.setDaemon(true);
        s_WorkerThread.start();
      }
      // Wakes the worker if it is waiting on the empty queue.
      s_Jobs.notifyAll();
    }
  }

  //************************************************************************************************
  private static void runJobs()
  {
    while (true)
    {
      Runnable o_Runnable;
      synchronized (s_Jobs)
      {
        // This is a loop, not an if, because the wait can end by interrupt or spurious wakeup
        // while the queue is still empty.
        while (s_Jobs.isEmpty())
        {
          try
          {
            s_Jobs.wait();
          }
          catch (InterruptedException e)
          {
            // keeps waiting for jobs
          }
        }
        o_Runnable = s_Jobs.removeFirst();
      }
      // A failing job is reported and does not stop the worker.
      try
      {
        // The job runs outside the lock, so addJob is not blocked while a job runs, and a job may
        // add further jobs itself without deadlock.
        o_Runnable.run();
      }
      catch (Throwable e)
      {
        System.err.println("JobHandler: job failed: " + e);
        e.printStackTrace();
      }
    }
  }
}
//**************************************************************************************************
