/*
 * Base for one medium's timeline: subclasses build the play and tracks and implement readInternal,
 * the mixer the play reads through. Objects and scene bridges are registered in m_LiveShowObjects,
 * and bridges also sit in the start-ordered m_SceneBridges. Those two lists and the selection
 * share m_SyncObjects, while tracks use m_SyncVIPTracks; methods copy a list under its lock before
 * calling out. gotoSceneBridge arms a bridge as the actual one and records the first bridge after
 * the cursor as excluded; the bridge's stopSceneBridge clears both. Friends on other media follow
 * through LiveShowTimer, and close tears everything down once, through the close semaphore.
 */
package LiveShowVirtualPackage;

import LiveShowNotificationPackage.LiveShowNotification;

import LiveShowObjectPackage.LiveShowObject;
import LiveShowObjectPackage.LiveShowObjectInterface;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.Playable;

import SoundPackage.SoundMixers;

import SynchronizationPackage.LiveCloseSemaphore;

import java.util.ArrayList;

//##################################################################################################
// The timeline of one medium: its tracks, objects, scene bridges, selection and play.
public abstract class LiveShowVIP implements Playable
{
  //################################################################################################
  // Static Variables
  //************************************************************************************************
  // Milliseconds per timeline frame; a timeline frame is one sample frame of the module's format.
  public static final double FRAMETIME=1000.0/SoundMixers.DEFAULT_AUDIOFORMAT.getFrameRate();

  // Number of tracks a new VIP starts with.
  public static final int DEFAULT_TRACKSCOUNT=4;

  //################################################################################################
  // Member Variables
  // All lists, locks and the semaphore are built here, before any subclass constructor runs,
  // because the subclass constructor already creates the play and the tracks.
  protected final LiveCloseSemaphore m_LiveCloseSemaphore=new LiveCloseSemaphore(getClass().getSimpleName());
  /**
   * Guards m_LiveShowObjects, m_SceneBridges and m_SelectedObjects together.
   */
  protected final Object m_SyncObjects=new Object();
  /**
   * Guards m_LiveShowVIPTracks.
   */
  protected final Object m_SyncVIPTracks=new Object();
  /**
   * The order of this list is the track numbering that getLiveShowVIPTrackNumber returns.
   */
  protected final ArrayList<LiveShowVIPTrack> m_LiveShowVIPTracks=new ArrayList<LiveShowVIPTrack>();
  // Bridges in start order.
  protected final ArrayList<LiveShowSceneBridge> m_SceneBridges=new ArrayList<LiveShowSceneBridge>();
  // All objects of the timeline, scene bridges included.
  protected final ArrayList<LiveShowObjectInterface> m_LiveShowObjects=new ArrayList<LiveShowObjectInterface>();
  /**
   * Selected objects; membership in m_LiveShowObjects is not checked when one is added.
   */
  private final ArrayList<LiveShowObjectInterface> m_SelectedObjects=new ArrayList<LiveShowObjectInterface>();

  /**
   * Starts true; nothing in this class changes it.
   */
  protected boolean m_Active=true;
  /**
   * Set by the subclass; close and gotoSceneBridge read it into a local first, since it may be
   * null.
   */
  protected Play m_Play;
  protected LiveShowNotification m_LiveShowNotification;
  // The bridge being played; read on the play thread, cleared by the bridge when it ends.
  protected volatile LiveShowSceneBridge m_ActualSceneBridge;
  // Objects starting at or after this bridge are not read as pre objects of the actual bridge.
  private volatile LiveShowSceneBridge m_SceneBridgeExcluded;
  private String m_Type;

  //################################################################################################
  public LiveShowVIP()
  {
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  public void setType(String p_Type)
  {
    m_Type=p_Type;
  }

  //************************************************************************************************
  public Play getPlay()
  {
    return m_Play;
  }

  //************************************************************************************************
  public boolean getActive()
  {
    return m_Active;
  }

  //************************************************************************************************
  public void setLiveShowNotification(LiveShowNotification p_LiveShowNotification)
  {
    m_LiveShowNotification=p_LiveShowNotification;
  }

  //************************************************************************************************
  public static double getFRAMETIME()
  {
    return FRAMETIME;
  }

  //************************************************************************************************
  // Closes the play, the tracks and every object and bridge of the timeline.
  public void close()
  {
    // When the semaphore does not admit the caller, close returns at once.
    if (m_LiveCloseSemaphore.enterCloseSection()==false)
      return;

    m_ActualSceneBridge=null;
    m_SceneBridgeExcluded=null;

    // The play closes first, then the tracks, then the objects.
    Play o_Play=m_Play;
    if (o_Play!=null)
      o_Play.close();

    Object[] o_Tracks;
    synchronized (m_SyncVIPTracks)
    {
      // Snapshot and clear under the lock, then close each track outside it, so track close code
      // never runs while m_SyncVIPTracks is held.
      o_Tracks=m_LiveShowVIPTracks.toArray();
      m_LiveShowVIPTracks.clear();
    }
    for (int intTrack=0;intTrack<o_Tracks.length;intTrack++)
      ((LiveShowVIPTrack)o_Tracks[intTrack]).close();

    Object[] o_Objects;
    synchronized (m_SyncObjects)
    {
      // Bridges are also in m_LiveShowObjects, so closing this one snapshot closes every bridge
      // once; the bridge and selection lists are only cleared.
      o_Objects=m_LiveShowObjects.toArray();
      m_LiveShowObjects.clear();
      m_SceneBridges.clear();
      m_SelectedObjects.clear();
    }
    for (int intObject=0;intObject<o_Objects.length;intObject++)
      ((LiveShowObjectInterface)o_Objects[intObject]).close(true);

    m_LiveCloseSemaphore.leaveCloseSection();
  }

  //************************************************************************************************
  // End of an edit action: every object hears of it with this VIP as the acting one.
  public void eventEndOfAction(LiveShowVIPStatus p_LiveShowVIPStatus,boolean p_Success,int p_Action)
  {
    Object[] o_Objects;
    synchronized (m_SyncObjects)
    {
      // Snapshot, so objects hear the event without m_SyncObjects held.
      o_Objects=m_LiveShowObjects.toArray();
    }
    for (int intObject=0;intObject<o_Objects.length;intObject++)
    {
      // Objects that are not LiveShowObject instances are skipped.
      if (o_Objects[intObject] instanceof LiveShowObject)
        ((LiveShowObject)o_Objects[intObject]).eventEndOfAction(this,p_Success,p_Action);
    }
  }

  //************************************************************************************************
  // The timeline has no view of its own in this module; a host window brings itself to front.
  public void toFront()
  {
  }

  //************************************************************************************************
  // The timeline has no view of its own in this module, so no listener is told the length.
  public void notifyLiveShowVIPListeners_MaxFrame(long p_FramePositionMax)
  {
  }

  //################################################################################################
  // Tracks
  //************************************************************************************************
  // Appends a track; callers hold m_SyncVIPTracks.
  public void addLiveShowVIPTrack(LiveShowVIPTrack p_LiveShowVIPTrack)
  {
    if (p_LiveShowVIPTrack==null)
      return;
    // Null is ignored and a track already present is not added again. The method takes
    // m_SyncVIPTracks itself; Java monitors are reentrant, so a caller already holding the lock
    // does not block.
    synchronized (m_SyncVIPTracks)
    {
      if (m_LiveShowVIPTracks.contains(p_LiveShowVIPTrack)==false)
        m_LiveShowVIPTracks.add(p_LiveShowVIPTrack);
    }
  }

  //************************************************************************************************
  // Index of a track, or -1.
  int getLiveShowVIPTrackNumber(LiveShowVIPTrack p_LiveShowVIPTrack)
  {
    synchronized (m_SyncVIPTracks)
    {
      // Also -1 when the track is not in this VIP.
      return m_LiveShowVIPTracks.indexOf(p_LiveShowVIPTrack);
    }
  }

  //################################################################################################
  // Objects
  //************************************************************************************************
  // Registers an object placed on one of the tracks.
  void addLiveShowObjectInterface(LiveShowObjectInterface p_LiveShowObjectInterface)
  {
    synchronized (m_SyncObjects)
    {
      // A second registration of the same object is ignored.
      if (m_LiveShowObjects.contains(p_LiveShowObjectInterface)==false)
        m_LiveShowObjects.add(p_LiveShowObjectInterface);
    }
  }

  //************************************************************************************************
  public int getLiveShowObjectInterfaceCount()
  {
    synchronized (m_SyncObjects)
    {
      return m_LiveShowObjects.size();
    }
  }

  //************************************************************************************************
  public LiveShowObjectInterface getLiveShowObjectInterface(int p_Index)
  {
    synchronized (m_SyncObjects)
    {
      // An index out of range gives null instead of an exception.
      if ((p_Index<0)||(p_Index>=m_LiveShowObjects.size()))
        return null;
      return m_LiveShowObjects.get(p_Index);
    }
  }

  //************************************************************************************************
  // The objects whose span holds the frame, in timeline order of registration. With a track only
  // that track's objects count; scene bridges are left out when asked; never null.
  public ArrayList<LiveShowObjectInterface> getLiveShowObjects_HitsFrame(LiveShowVIPTrack p_LiveShowVIPTrack,long p_FramePosition,boolean p_WithoutSceneBridges,boolean p_OnlySelected)
  {
    ArrayList<LiveShowObjectInterface> o_Hits=new ArrayList<LiveShowObjectInterface>();
    Object[] o_Objects;
    if (p_LiveShowVIPTrack!=null)
    {
      // With a track, the snapshot is taken from that track's own object list under the track's
      // lock.
      synchronized (p_LiveShowVIPTrack.m_SyncVIPObjects)
      {
        o_Objects=p_LiveShowVIPTrack.m_LiveShowObjectInterfaces.toArray();
      }
    }
    else
    {
      synchronized (m_SyncObjects)
      {
        o_Objects=m_LiveShowObjects.toArray();
      }
    }
    for (int intObject=0;intObject<o_Objects.length;intObject++)
    {
      LiveShowObjectInterface o_LiveShowObjectInterface=(LiveShowObjectInterface)o_Objects[intObject];
      // Filters run before the span test: first scene bridges, if asked, then unselected objects,
      // if only the selection counts.
      if (p_WithoutSceneBridges && (o_LiveShowObjectInterface instanceof LiveShowSceneBridge))
        continue;
      if (p_OnlySelected && (o_LiveShowObjectInterface.getSelected()==false))
        continue;
      long longFrameStart=o_LiveShowObjectInterface.getFrameStart();
      // The span is start <= frame < start+length: an object at 500 with length 100 is hit for
      // frames 500 to 599.
      if ((p_FramePosition>=longFrameStart)&&(p_FramePosition<longFrameStart+o_LiveShowObjectInterface.getFrameLength()))
        o_Hits.add(o_LiveShowObjectInterface);
    }
    return o_Hits;
  }

  //************************************************************************************************
  // End of the last object or bridge: the length of the project.
  public long getFramePositionMax()
  {
    // An empty timeline gives 0; objects at 0 with length 100 and at 50 with length 200 give 250.
    long longFrameMax=0;
    synchronized (m_SyncObjects)
    {
      for (int intObject=0;intObject<m_LiveShowObjects.size();intObject++)
      {
        LiveShowObjectInterface o_LiveShowObjectInterface=m_LiveShowObjects.get(intObject);
        long longFrameEnd=o_LiveShowObjectInterface.getFrameStart()+o_LiveShowObjectInterface.getFrameLength();
        if (longFrameEnd>longFrameMax)
          longFrameMax=longFrameEnd;
      }
    }
    return longFrameMax;
  }

  //################################################################################################
  // Selection
  //************************************************************************************************
  // p_Notify asks to tell the views; the timeline has no view of its own in this module.
  public void clearSelectedObjects(boolean p_Notify)
  {
    Object[] o_Objects;
    synchronized (m_SyncObjects)
    {
      // Snapshot and clear under the lock; setSelected(false) is called outside it.
      o_Objects=m_SelectedObjects.toArray();
      m_SelectedObjects.clear();
    }
    for (int intObject=0;intObject<o_Objects.length;intObject++)
    {
      if (o_Objects[intObject] instanceof LiveShowObject)
        ((LiveShowObject)o_Objects[intObject]).setSelected(false);
    }
  }

  //************************************************************************************************
  public void addSelectedObject(LiveShowObjectInterface p_LiveShowObjectInterface)
  {
    if (p_LiveShowObjectInterface==null)
      return;
    synchronized (m_SyncObjects)
    {
      // An object already selected returns early, so setSelected(true) is not called twice.
      if (m_SelectedObjects.contains(p_LiveShowObjectInterface))
        return;
      m_SelectedObjects.add(p_LiveShowObjectInterface);
    }
    if (p_LiveShowObjectInterface instanceof LiveShowObject)
      ((LiveShowObject)p_LiveShowObjectInterface).setSelected(true);
  }

  //************************************************************************************************
  public int getSelectedObjectsCount()
  {
    synchronized (m_SyncObjects)
    {
      return m_SelectedObjects.size();
    }
  }

  //################################################################################################
  // Scene bridges
  //************************************************************************************************
  // Places a bridge at the frame and hands it this VIP and its play; bridges are kept in start
  // order and go into no track.
  public void addLiveShowSceneBridge(LiveShowSceneBridge p_LiveShowSceneBridge,long p_FrameStart)
  {
    if (p_LiveShowSceneBridge==null)
      return;
    // The start is written and the VIP link set before the bridge is listed, so anyone who finds
    // it in the lists finds it already placed.
    p_LiveShowSceneBridge.getDescription().setFrameStart(p_FrameStart);
    p_LiveShowSceneBridge.setLiveShowVIP(this);
    synchronized (m_SyncObjects)
    {
      // A bridge already listed keeps its old index even if its start moved;
      // calculateFramesToNextSceneBridge restores the order.
      if (m_SceneBridges.contains(p_LiveShowSceneBridge)==false)
      {
        int intIndex=0;
        // The <= places a new bridge after those with the same start: with starts 100, 200, 200
        // and 300, a new bridge at 200 goes to index 3.
        while ((intIndex<m_SceneBridges.size())&&(m_SceneBridges.get(intIndex).getFrameStart()<=p_FrameStart))
          intIndex++;
        m_SceneBridges.add(intIndex,p_LiveShowSceneBridge);
      }
      // Bridges go into the object list too, so they count for getFramePositionMax and for the
      // frame hit search.
      if (m_LiveShowObjects.contains(p_LiveShowSceneBridge)==false)
        m_LiveShowObjects.add(p_LiveShowSceneBridge);
    }
  }

  //************************************************************************************************
  // Brings the bridges back into start order after their positions were read or changed.
  public void calculateFramesToNextSceneBridge()
  {
    synchronized (m_SyncObjects)
    {
      // List.sort is stable, so bridges with equal starts keep their relative order.
      m_SceneBridges.sort((o_Bridge1,o_Bridge2)->Long.compare(o_Bridge1.getFrameStart(),o_Bridge2.getFrameStart()));
    }
  }

  //************************************************************************************************
  // Resolves the jump targets of the bridges once all exist; the descriptions of this module
  // carry no jump target, so there is nothing to resolve.
  public void refreshJumps()
  {
  }

  //************************************************************************************************
  private boolean acceptsSceneBridge(LiveShowSceneBridge p_LiveShowSceneBridge,boolean p_OnlyMainBridges,boolean p_OnlyActiveBridges)
  {
    // With both filters off, every bridge is accepted.
    if (p_OnlyMainBridges && (p_LiveShowSceneBridge.getDescription().getIsMainBridge()==false))
      return false;
    if (p_OnlyActiveBridges && (p_LiveShowSceneBridge.getDescription().getActive()==false))
      return false;
    return true;
  }

  //************************************************************************************************
  // First bridge starting at or after the frame.
  public LiveShowSceneBridge getLiveShowSceneBridge_Next(long p_FramePosition,boolean p_OnlyMainBridges,boolean p_OnlyActiveBridges)
  {
    synchronized (m_SyncObjects)
    {
      for (int intBridge=0;intBridge<m_SceneBridges.size();intBridge++)
      {
        LiveShowSceneBridge o_LiveShowSceneBridge=m_SceneBridges.get(intBridge);
        // A bridge exactly at the frame counts as next, while getLiveShowSceneBridge_Previous uses
        // a strict test: with bridges at 100 and 200 and frame 200, next is 200 and previous is
        // 100.
        if ((o_LiveShowSceneBridge.getFrameStart()>=p_FramePosition)&&acceptsSceneBridge(o_LiveShowSceneBridge,p_OnlyMainBridges,p_OnlyActiveBridges))
          return o_LiveShowSceneBridge;
      }
    }
    return null;
  }

  //************************************************************************************************
  // The bridge that follows the given one in start order.
  public LiveShowSceneBridge getLiveShowSceneBridge_Next(LiveShowSceneBridge p_LiveShowSceneBridge,boolean p_OnlyMainBridges,boolean p_OnlyActiveBridges)
  {
    if (p_LiveShowSceneBridge==null)
      return null;
    synchronized (m_SyncObjects)
    {
      // The given bridge itself need not pass the filters; a bridge not on this timeline gives
      // null.
      int intIndex=m_SceneBridges.indexOf(p_LiveShowSceneBridge);
      if (intIndex<0)
        return null;
      for (int intBridge=intIndex+1;intBridge<m_SceneBridges.size();intBridge++)
      {
        LiveShowSceneBridge o_LiveShowSceneBridge=m_SceneBridges.get(intBridge);
        if (acceptsSceneBridge(o_LiveShowSceneBridge,p_OnlyMainBridges,p_OnlyActiveBridges))
          return o_LiveShowSceneBridge;
      }
    }
    return null;
  }

  //************************************************************************************************
  // Last bridge starting before the frame.
  public LiveShowSceneBridge getLiveShowSceneBridge_Previous(long p_FramePosition,boolean p_OnlyMainBridges,boolean p_OnlyActiveBridges)
  {
    synchronized (m_SyncObjects)
    {
      // Scans backwards, so the first accepted bridge found is the last one before the frame.
      for (int intBridge=m_SceneBridges.size()-1;intBridge>=0;intBridge--)
      {
        LiveShowSceneBridge o_LiveShowSceneBridge=m_SceneBridges.get(intBridge);
        if ((o_LiveShowSceneBridge.getFrameStart()<p_FramePosition)&&acceptsSceneBridge(o_LiveShowSceneBridge,p_OnlyMainBridges,p_OnlyActiveBridges))
          return o_LiveShowSceneBridge;
      }
    }
    return null;
  }

  //************************************************************************************************
  // 0-based number of the bridge in start order, counting only main bridges when asked; -1 if
  // the bridge is not on this timeline.
  public int getLiveShowSceneBridgeNumber(LiveShowSceneBridge p_LiveShowSceneBridge,boolean p_OnlyMainBridges)
  {
    int intNumber=0;
    synchronized (m_SyncObjects)
    {
      for (int intBridge=0;intBridge<m_SceneBridges.size();intBridge++)
      {
        LiveShowSceneBridge o_LiveShowSceneBridge=m_SceneBridges.get(intBridge);
        if (o_LiveShowSceneBridge==p_LiveShowSceneBridge)
          return intNumber;
        // The number is the count of accepted bridges before the given one. With A a main bridge,
        // B not a main bridge and C a main bridge, counting only main bridges, C is 1 and so is B.
        if (acceptsSceneBridge(o_LiveShowSceneBridge,p_OnlyMainBridges,false))
          intNumber++;
      }
    }
    return -1;
  }

  //************************************************************************************************
  public LiveShowSceneBridge getLiveShowSceneBridge_Exluded()
  {
    return m_SceneBridgeExcluded;
  }

  //************************************************************************************************
  // Triggers a scene change: the next read plays the bridge, fading the scene that plays now
  // into the scene that starts at the bridge. With friends, the other VIPs go to their bridge of
  // the same ID; p_JumpInternal marks a jump a bridge made itself, which the friends already made.
  public void gotoSceneBridge(LiveShowSceneBridge p_LiveShowSceneBridge,boolean p_Friends,boolean p_JumpInternal)
  {
    if (p_LiveShowSceneBridge==null)
      return;
    synchronized (m_SyncObjects)
    {
      // A bridge of another timeline is ignored.
      if (m_SceneBridges.contains(p_LiveShowSceneBridge)==false)
        return;
    }

    LiveShowSceneBridge o_OldSceneBridge=m_ActualSceneBridge;
    // The previous actual bridge is reset, so a later read starts it afresh.
    if (o_OldSceneBridge!=null)
      o_OldSceneBridge.resetSceneBridge();

    // The old scene ends at the first bridge after the cursor; its objects beyond are no pre objects.
    long longFramePositionPre=0;
    Play o_Play=m_Play;
    // Without a play, the cursor is taken as 0.
    if (o_Play!=null)
      longFramePositionPre=o_Play.getPlayCursor();
    // The excluded bridge is the first active bridge at or after the cursor, whether main or not:
    // with the cursor at 5000 and bridges at 3000, 8000 and 12000, it is the one at 8000.
    m_SceneBridgeExcluded=getLiveShowSceneBridge_Next(longFramePositionPre,false,true);

    // Reset before it is published as the actual bridge, so a read that picks it up through the
    // volatile field sees the reset state.
    p_LiveShowSceneBridge.resetSceneBridge();
    m_ActualSceneBridge=p_LiveShowSceneBridge;

    // Friends follow only for a change started here, not for one a bridge made itself.
    if (p_Friends && (p_JumpInternal==false))
      LiveShowTimer.selfReference().gotoSceneBridge_Friends(this,p_LiveShowSceneBridge);
  }

  //************************************************************************************************
  // Called by the bridge when the cursor has left it.
  void stopSceneBridge(LiveShowSceneBridge p_LiveShowSceneBridge)
  {
    // A stop from a bridge that is no longer actual is ignored, so an old bridge leaving its span
    // cannot clear one armed since.
    if (m_ActualSceneBridge!=p_LiveShowSceneBridge)
      return;
    m_ActualSceneBridge=null;
    m_SceneBridgeExcluded=null;
  }

  //************************************************************************************************
  // The bridge of this VIP carrying the given ID, or null.
  LiveShowSceneBridge getLiveShowSceneBridge_ID(String p_ID)
  {
    if (p_ID==null)
      return null;
    synchronized (m_SyncObjects)
    {
      for (int intBridge=0;intBridge<m_SceneBridges.size();intBridge++)
      {
        // The first bridge in start order with an equal ID wins; a bridge whose ID is null never
        // matches.
        if (p_ID.equals(m_SceneBridges.get(intBridge).getID()))
          return m_SceneBridges.get(intBridge);
      }
    }
    return null;
  }

  //################################################################################################
  // Playable
  //************************************************************************************************
  // The mixer of the medium: reads all tracks into the play object for the given bridge state.
  public abstract Playable.PlayObject readInternal(Play p_Play,Playable.PlayObject p_PlayObject,LiveShowSceneBridge p_LiveShowSceneBridge,long p_SceneBridgeFrameInside,double p_SceneBridgeFadeProgress,boolean p_IsPreObject);

  //************************************************************************************************
  public long getFrameEndToPlay()
  {
    // Playing ends at the end of the last object or bridge.
    return getFramePositionMax();
  }

  //************************************************************************************************
  public double getFrameTime()
  {
    // Every VIP uses the same module-wide frame time.
    return FRAMETIME;
  }

  //################################################################################################
  // The state an edit action ends in; this module creates none.
  public static class LiveShowVIPStatus
  {
  }
}
//**************************************************************************************************
