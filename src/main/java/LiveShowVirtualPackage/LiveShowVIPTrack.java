/*
 * Keeps one track's objects in a list sorted by start frame and links each added object to the
 * track's VIP. Adding stamps the start frame and track number into the object's description,
 * inserts the object under m_SyncVIPObjects, then registers it with the VIP outside that lock.
 * Closing passes through m_LiveCloseSemaphore and only empties the list; the objects themselves
 * are not closed here.
 */
package LiveShowVirtualPackage;

import LiveShowObjectPackage.LiveShowObject;
import LiveShowObjectPackage.LiveShowObjectDescription;
import LiveShowObjectPackage.LiveShowObjectInterface;

import SynchronizationPackage.LiveCloseSemaphore;

import java.util.ArrayList;

//##################################################################################################
// One lane of a timeline: its objects in start order.
public abstract class LiveShowVIPTrack
{
  //################################################################################################
  // Member Variables
  protected LiveShowVIP m_LiveShowVIP;
  /**
   * getClass() gives the runtime class, so the semaphore carries the concrete subclass name even
   * though it is set up in this base class.
   */
  protected final LiveCloseSemaphore m_LiveCloseSemaphore=new LiveCloseSemaphore(getClass().getSimpleName());
  protected final Object m_SyncVIPObjects=new Object();
  /**
   * Kept sorted by start frame; both uses here hold m_SyncVIPObjects.
   */
  protected final ArrayList<LiveShowObjectInterface> m_LiveShowObjectInterfaces=new ArrayList<LiveShowObjectInterface>();

  //################################################################################################
  public LiveShowVIPTrack(LiveShowVIP p_LiveShowVIP)
  {
    m_LiveShowVIP=p_LiveShowVIP;
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // Puts the object on this track at the frame, registers it with the VIP and stores the track
  // number in its description, so that saving writes the right track.
  public void addLiveShowObjectInterface(LiveShowObjectInterface p_LiveShowObjectInterface,long p_FrameStart)
  {
    if (p_LiveShowObjectInterface==null)
      return;
    // Read once so every step below sees the same VIP even if the field is changed meanwhile.
    LiveShowVIP o_LiveShowVIP=m_LiveShowVIP;

    LiveShowObjectDescription o_LiveShowObjectDescription=p_LiveShowObjectInterface.getDescription();
    o_LiveShowObjectDescription.setFrameStart(p_FrameStart);
    if (o_LiveShowVIP!=null)
      o_LiveShowObjectDescription.setVIPTrackNumber(o_LiveShowVIP.getLiveShowVIPTrackNumber(this));
    if (p_LiveShowObjectInterface instanceof LiveShowObject)
      ((LiveShowObject)p_LiveShowObjectInterface).setLiveShowVIP(o_LiveShowVIP);

    synchronized (m_SyncVIPObjects)
    {
      if (m_LiveShowObjectInterfaces.contains(p_LiveShowObjectInterface)==false)
      {
        int intIndex=0;
        // Stops after the last object starting at or before p_FrameStart, so equal starts keep
        // adding order: with starts 0, 10, 10, 20 a new object at 10 goes to index 3.
        while ((intIndex<m_LiveShowObjectInterfaces.size())&&(m_LiveShowObjectInterfaces.get(intIndex).getFrameStart()<=p_FrameStart))
          intIndex++;
        m_LiveShowObjectInterfaces.add(intIndex,p_LiveShowObjectInterface);
      }
    }

    // The VIP is called after the track lock is released, so that lock is never held during the
    // VIP's own registration.
    if (o_LiveShowVIP!=null)
      o_LiveShowVIP.addLiveShowObjectInterface(p_LiveShowObjectInterface);
  }

  //************************************************************************************************
  // Waits for running reads, then lets go of the objects; the VIP closes them.
  public void close()
  {
    // When enterCloseSection returns false the list is left untouched and leaveCloseSection is not
    // called.
    if (m_LiveCloseSemaphore.enterCloseSection()==false)
      return;
    synchronized (m_SyncVIPObjects)
    {
      m_LiveShowObjectInterfaces.clear();
    }
    m_LiveCloseSemaphore.leaveCloseSection();
  }
}
//**************************************************************************************************
