/*
 * Process-wide registry of the VIPs, created on first use and reached through selfReference. VIPs
 * are added without duplicates. When one VIP triggers a scene bridge with friends, it calls
 * gotoSceneBridge_Friends, which sends every other registered VIP to its own bridge with the same
 * ID.
 */
package LiveShowVirtualPackage;

import java.util.ArrayList;

//##################################################################################################
// The one registry of the live VIPs, one per medium; it carries scene changes across them.
public class LiveShowTimer
{
  //################################################################################################
  // Static Variables
  private static LiveShowTimer s_LiveShowTimer=null;
  /**
   * Static lock used only to create the single instance.
   */
  private static final Object s_SyncTimer=new Object();

  //################################################################################################
  // Member Variables
  private final ArrayList<LiveShowVIP> m_LiveShowVIPs=new ArrayList<LiveShowVIP>();

  //################################################################################################
  private LiveShowTimer()
  {
  }

  //************************************************************************************************
  public static LiveShowTimer selfReference()
  {
    // Because creation happens under the lock, concurrent first calls still get one shared
    // instance.
    synchronized (s_SyncTimer)
    {
      if (s_LiveShowTimer==null)
        s_LiveShowTimer=new LiveShowTimer();
      return s_LiveShowTimer;
    }
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // A VIP already registered is ignored.
  public void addLiveShowVIP(LiveShowVIP p_LiveShowVIP)
  {
    // Null is ignored, and a VIP already present is not added twice.
    if (p_LiveShowVIP==null)
      return;
    synchronized (m_LiveShowVIPs)
    {
      if (m_LiveShowVIPs.contains(p_LiveShowVIP)==false)
        m_LiveShowVIPs.add(p_LiveShowVIP);
    }
  }

  //************************************************************************************************
  public void removeLiveShowVIP(LiveShowVIP p_LiveShowVIP)
  {
    synchronized (m_LiveShowVIPs)
    {
      m_LiveShowVIPs.remove(p_LiveShowVIP);
    }
  }

  //************************************************************************************************
  // The other VIPs go to their bridge of the same ID as the one triggered.
  void gotoSceneBridge_Friends(LiveShowVIP p_ActorLiveShowVIP,LiveShowSceneBridge p_LiveShowSceneBridge)
  {
    Object[] o_LiveShowVIPs;
    synchronized (m_LiveShowVIPs)
    {
      // Snapshot under the lock, so the VIPs switch bridges without the list lock held and may
      // register or leave meanwhile.
      o_LiveShowVIPs=m_LiveShowVIPs.toArray();
    }
    for (int intVIP=0;intVIP<o_LiveShowVIPs.length;intVIP++)
    {
      LiveShowVIP o_LiveShowVIP=(LiveShowVIP)o_LiveShowVIPs[intVIP];
      // The acting VIP has already switched and is skipped.
      if (o_LiveShowVIP==p_ActorLiveShowVIP)
        continue;
      LiveShowSceneBridge o_LiveShowSceneBridge=o_LiveShowVIP.getLiveShowSceneBridge_ID(p_LiveShowSceneBridge.getID());
      // Friends switch with p_Friends false and p_JumpInternal true, so none of them calls back
      // here and the change does not bounce between VIPs. A VIP without a bridge of that ID keeps
      // playing as it is.
      if (o_LiveShowSceneBridge!=null)
        o_LiveShowVIP.gotoSceneBridge(o_LiveShowSceneBridge,false,true);
    }
  }
}
//**************************************************************************************************
