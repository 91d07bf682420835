/*
 * A scene bridge is a timeline object whose span marks a scene change; its position, length,
 * description, VIP and play come from LiveShowObject. The VIP's gotoSceneBridge resets a bridge
 * and makes it the actual one. When the cursor leaves its span, stopSceneBridge hands it back so
 * the VIP drops it. Bridges in this module never jump.
 */
package LiveShowVirtualPackage;

import LiveShowObjectPackage.LiveShowObject;
import LiveShowObjectPackage.LiveShowObjectDescription;

import SoundPackage.SoundMixers;

//##################################################################################################
// A scene change on the timeline: while the cursor is inside it, the scene that played before
// fades out and the scene starting at the bridge fades in.
public abstract class LiveShowSceneBridge extends LiveShowObject
{
  //################################################################################################
  // Static Variables
  //************************************************************************************************
  // Length of a new bridge: two seconds of timeline frames.
  public static final long DEFAULTFRAMELENGTHSCENEBRIDGE=(long)(2*SoundMixers.DEFAULT_AUDIOFORMAT.getFrameRate());

  //################################################################################################
  // Member Variables
  // Where the scene before the bridge is read while the bridge plays.
  private volatile long m_FramePositionPre;

  //################################################################################################
  public LiveShowSceneBridge(LiveShowObjectDescription p_LiveShowObjectDescription)
  {
    // The description holds the start frame and the main and active flags that the VIP reads.
    super(p_LiveShowObjectDescription);
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  public long getFramePositionPre()
  {
    return m_FramePositionPre;
  }

  //************************************************************************************************
  public void setFramePositionPre(long p_FramePositionPre)
  {
    // The field is volatile, so a position set here is seen at once by another thread that reads
    // the bridge.
    m_FramePositionPre=p_FramePositionPre;
  }

  //************************************************************************************************
  // The scene before the bridge is played through the bridge.
  public boolean getPlayPreObject()
  {
    return true;
  }

  //************************************************************************************************
  // The descriptions of this module carry no jump target, so a bridge never jumps.
  public boolean getJumpActive()
  {
    return false;
  }

  //************************************************************************************************
  public LiveShowSceneBridge getJumpSceneBridge()
  {
    // Null, matching getJumpActive, which always returns false.
    return null;
  }

  //************************************************************************************************
  // start <= frame < start+length
  public boolean isCursorPositionInside(long p_FramePosition)
  {
    long longFrameStart=getFrameStart();
    // Start is inclusive and end exclusive: a bridge at 1000 with length 200 holds frames
    // 1000..1199 but not 1200.
    return (p_FramePosition>=longFrameStart)&&(p_FramePosition<longFrameStart+getFrameLength());
  }

  //************************************************************************************************
  // Ends the bridge when the cursor has left it: the VIP plays without bridge again.
  public void stopSceneBridge()
  {
    // The VIP is read once into a local, so a concurrent change of the field between the test and
    // the call does no harm.
    LiveShowVIP o_LiveShowVIP=m_LiveShowVIP;
    if (o_LiveShowVIP!=null)
      o_LiveShowVIP.stopSceneBridge(this);
  }

  //************************************************************************************************
  // Makes the next read start the bridge afresh, with the VIP's current play.
  void resetSceneBridge()
  {
    // Clearing the playing flag is what makes the next read treat the bridge as new. The play is
    // taken from the VIP only when one is attached; otherwise the old play stays.
    m_IsPlaying=false;
    LiveShowVIP o_LiveShowVIP=m_LiveShowVIP;
    if (o_LiveShowVIP!=null)
      m_Play=o_LiveShowVIP.getPlay();
  }
}
//**************************************************************************************************
