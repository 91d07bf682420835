/*
 * Reads every sound object on a VIP track into the caller's sound play object for one playback
 * block, passing scene-bridge parameters through unchanged. The caller's buffer is rewound to 0
 * before each object and again at the end. The whole pass runs inside the close semaphore's worker
 * section and under the lock on m_SyncVIPObjects. A track play object is built from the VIP's
 * audio format and closed with the track.
 */
package QuaroNo;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.Playable;

import LiveShowVirtualPackage.LiveShowSceneBridge;
import LiveShowVirtualPackage.LiveShowVIP;
import LiveShowVirtualPackage.LiveShowVIPTrack;

import LanmeLin.PlaySound;

//##################################################################################################
// Track für die Sound-VIPs.
public class LiveShowSoundVIPTrack extends LiveShowVIPTrack
{
  //################################################################################################
  // Member Variables

  //################################################################################################
  // Pre-playable objects
  private PlaySound.SoundPlayObject m_TrackPlayObject;

  //################################################################################################
  public LiveShowSoundVIPTrack(LiveShowVIP p_LiveShowVIP)
  {
    super(p_LiveShowVIP);
    initMembers();

    m_LiveShowVIP=p_LiveShowVIP;
    // The VIP must be a LiveShowSoundVIP, or the cast for its audio format throws
    // ClassCastException.
    m_TrackPlayObject=new PlaySound.SoundPlayObject(m_LiveShowVIP,((LiveShowSoundVIP)m_LiveShowVIP).getAudioFormat());
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  private void initMembers()
  {
  }

  //************************************************************************************************
  @Override
  public void close() {
    super.close();
    if (m_TrackPlayObject != null) {
      m_TrackPlayObject.close();
    }
  }

  //################################################################################################
  // From interface Playable
  //************************************************************************************************
  public Playable.PlayObject read(Play p_Play,Playable.PlayObject p_PlayObject,LiveShowSceneBridge p_LiveShowSceneBridge,long p_SceneBridgeFrameInside,double p_SceneBridgeFadeProgress,boolean p_IsPreObject)
  {
    if (p_PlayObject==null)
      return null;
    if (p_PlayObject.getData()==null)
      return null;
    if ((p_PlayObject instanceof PlaySound.SoundPlayObject)==false)
      return null;
    PlaySound.SoundPlayObject o_Result=null;
    // Rebuilt here if it is null.
    if (m_TrackPlayObject==null)
    {
      m_TrackPlayObject=new PlaySound.SoundPlayObject(m_LiveShowVIP,((LiveShowSoundVIP)m_LiveShowVIP).getAudioFormat());
    }

    // Nun werden die Objekte des Tracks in das PlayObject gelesen
    PlaySound.SoundPlayObject o_SoundPlayObject=(PlaySound.SoundPlayObject)p_PlayObject;

    if (o_SoundPlayObject.getFramePosition()<0)
      return null;

    // If the worker section cannot be entered, nothing is read and null is returned; a successful
    // entry is paired with leaveWorkerSection before returning.
    if (m_LiveCloseSemaphore.enterWorkerSection()==false)
      return null;

    synchronized (m_SyncVIPObjects)
    {
      boolean boolBytesFound=false;
      for (int intObject=0;intObject<m_LiveShowObjectInterfaces.size();intObject++)
      {
        synchronized (o_SoundPlayObject.getSyncObjectBuffer())
        {
          // Rewinding before each object makes every object start at byte 0 of the same block.
          o_SoundPlayObject.getSoundLinesBuffer().position(0);
        }

        LiveShowSoundObject o_LiveShowSoundObject=(LiveShowSoundObject)(m_LiveShowObjectInterfaces.get(intObject));
        // Null entries are skipped and do not count as found.
        if (o_LiveShowSoundObject==null)
          continue;

        o_Result=(PlaySound.SoundPlayObject)(o_LiveShowSoundObject.read(p_Play,o_SoundPlayObject,p_LiveShowSceneBridge,p_SceneBridgeFrameInside,p_SceneBridgeFadeProgress,p_IsPreObject));
        if (o_Result!=null)
          boolBytesFound=true;
      }
      
      // Any non-null object result means the shared play object carries data, so that object, not
      // an individual result, is returned; with no hits or no objects the result is null.
      if (boolBytesFound)
        o_Result=o_SoundPlayObject;
      else
        o_Result=null;
    }

    // Rewound again so the caller receives the buffer positioned at 0.
    synchronized (o_SoundPlayObject.getSyncObjectBuffer())
    {
      o_SoundPlayObject.getSoundLinesBuffer().position(0);
    }
    if (o_Result!=null)
    {
      synchronized (o_Result.getSyncObjectBuffer())
      {
        o_Result.getSoundLinesBuffer().position(0);
      }
    }

    m_LiveCloseSemaphore.leaveWorkerSection();

    return o_Result;  
  }
}
//**************************************************************************************************
