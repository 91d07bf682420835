/*
 * Implements a sound scene bridge: a span of frames, set by a description with start, length and
 * fade settings, during which a sound VIP's audio is read twice per block, once as the outgoing
 * pre object under a fade-out factor and once as the incoming object under a fade-in factor.
 * Playback drives it through read. On its first call, read records the pre position and, if the
 * play list runs, moves the cursor to the bridge start. Once the cursor leaves the span, the
 * bridge stops and reads go to the VIP without a bridge. Serialization stores a version int
 * followed by the description.
 */
package QuaroNo;

import LanguageTools.LiveLanguagePackage.LiveLanguage;
import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import LiveShowObjectPackage.LiveShowObjectDescription;
import LiveShowObjectPackage.LiveShowProjectDescription;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.Playable;

import LiveShowVirtualPackage.LiveShowSceneBridge;
import LiveShowVirtualPackage.LiveShowVIP;

import LanmeLin.PlaySound;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.ByteBuffer;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;

//##################################################################################################
public class LiveShowSoundSceneBridge extends LiveShowSceneBridge
{
  //################################################################################################
  // Static Variables
  //************************************************************************************************
  public static final int SOFTWAREVERSION=1;

  /**
   * Annotated for the language tools; getRemoteGroupName returns this value as the bridge's remote
   * group name.
   */
  @LiveLanguageString
  public static String s_BridgeRemoteGroupName="Scene_Sound";
  
  //################################################################################################
  // Member Variables

  //################################################################################################
  private PlaySound.SoundPlayObject m_SoundPlayObjectPre;

  //################################################################################################
  public LiveShowSoundSceneBridge(LiveShowObjectDescription p_LiveShowObjectDescription)
  {
    // The superclass is built first, then the object type is set, and only then is the description
    // applied; the pre sound object is built only if m_LiveShowVIP is non-null once setDescription
    // has run.
    super(p_LiveShowObjectDescription);
    initMembers();
    initMembersFurther(p_LiveShowObjectDescription);

    // Registers the bridge as a language listener; on the listener side, this class supplies
    // getRemoteGroupName.
    LiveLanguage.addLanguageListener(this,null);
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  private void initMembers()
  {
    setObjectType(2);
  }

  //************************************************************************************************
  private void initMembersFurther(LiveShowObjectDescription p_LiveShowObjectDescription)
  {
    // Also used by readExternal. A null VIP leaves m_SoundPlayObjectPre as it was, so the pre
    // object can stay null until setLiveShowVIP supplies a VIP.
    setDescription(p_LiveShowObjectDescription);

    // The VIP is cast to LiveShowSoundVIP for its audio format, so a VIP of another type throws
    // ClassCastException here.
    if (m_LiveShowVIP!=null)
      m_SoundPlayObjectPre=new PlaySound.SoundPlayObject(m_LiveShowVIP,((LiveShowSoundVIP)m_LiveShowVIP).getAudioFormat());
  }

  //################################################################################################
  // From interface Externalizable
  //************************************************************************************************
  public void writeExternal(ObjectOutput out) throws IOException
  {
    // Layout: one int version, then the description's own externalized form; readExternal reads
    // them back in the same order.
    out.writeInt(SOFTWAREVERSION);
    m_Description.writeExternal(out);
  }

  //************************************************************************************************
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    // The version int is read but not checked, so the description is always read in the same
    // layout.
    in.readInt();

    // A description is taken from the LiveShowSoundObjectDescription pool and filled from the
    // stream, then passed to initMembersFurther, which applies it and rebuilds the pre object when
    // a VIP is present.
    LiveShowObjectDescription o_LiveShowObjectDescription=LiveShowSoundObjectDescription.poolGet();
    o_LiveShowObjectDescription.readExternal(in);

    initMembersFurther(o_LiveShowObjectDescription);
  }

  //************************************************************************************************
  public boolean exportExternal(ObjectOutput out, LiveShowProjectDescription p_LiveShowProjectDescription, String p_ReplaceName) throws IOException
  {
    // Export ignores the project description and the replacement name, writes exactly what
    // writeExternal writes, and always reports success.
    writeExternal(out);
    return true;
  }

  //************************************************************************************************
  @Override
  public void close(boolean p_Finish)
  {
    // The base class is closed first, then the pre object, which may be null if no VIP was ever
    // present.
    super.close(p_Finish);

    if (m_SoundPlayObjectPre!=null)
      m_SoundPlayObjectPre.close();
  }

  //************************************************************************************************
  @Override
  public void setLiveShowVIP(LiveShowVIP p_LiveShowSoundVIP)
  {
    // After the VIP changes, the pre object is closed and rebuilt with the new VIP's audio format;
    // a null VIP leaves the current pre object as it is.
    super.setLiveShowVIP(p_LiveShowSoundVIP);
    if (m_LiveShowVIP!=null)
    {
      if (m_SoundPlayObjectPre!=null)
        m_SoundPlayObjectPre.close();
      m_SoundPlayObjectPre=new PlaySound.SoundPlayObject(m_LiveShowVIP,((LiveShowSoundVIP)m_LiveShowVIP).getAudioFormat());
    }
  }

  //################################################################################################
  // Interface LiveShowVIP
  //************************************************************************************************
  public void setSource(Object p_SourceObject)
  {

  }


  //************************************************************************************************
  @Override
  public Object getSource()
  {
    // The bridge keeps no source; setSource ignores its argument, so this is always null.
    return null;
  }

  //************************************************************************************************
  public String getSourceAdditionalInfo()
  {
    return null;
  }

  //************************************************************************************************
  public ComboBoxModel getSourceListModel()
  {
    return null;
  }

  //************************************************************************************************
  public boolean getSourceIsReplaceable()
  {
    // The bridge's source is reported as not replaceable.
    return false;
  }

  //************************************************************************************************
  public DefaultListCellRenderer getSourceListRenderer()
  {
    return null;
  }

  //************************************************************************************************
  public boolean getFrameOffsetAbility()
  {
    // Frame offsets are reported as unsupported for this bridge.
    return false;
  }

  //************************************************************************************************
  @Override
  public Playable.PlayObject read(Play p_Play,Playable.PlayObject p_PlayObject,LiveShowSceneBridge p_LiveShowSceneBridge,long p_SceneBridgeFrameInside,double p_SceneBridgeFadeProgress,boolean p_IsPreObject)
  {
    // Each guard returns null, meaning no audio for this block: no play, no play object, a
    // negative position, no data, a non-sound object, no VIP, or no bound m_Play.
    if (p_Play==null)
      return null;
    if (p_PlayObject==null)
      return null;
    if (p_PlayObject.getFramePosition()<0)
      return null;
    if (p_PlayObject.getData()==null)
      return null;
    if ((p_PlayObject instanceof PlaySound.SoundPlayObject)==false)
      return null;
    if (m_LiveShowVIP==null)
      return null;

    Playable.PlayObject o_ResultPlayObject;
    PlaySound.SoundPlayObject o_SoundPlayObject=(PlaySound.SoundPlayObject)p_PlayObject;
    if (m_Play==null)
      return null;

    // m_IsPlaying marks that the bridge has started, so this setup runs once per pass through the
    // bridge and again only after the bridge has been left.
    if (m_IsPlaying==false)
    {
      m_IsPlaying=true;

      // Hier wird die aktuelle Abspielposition für die Vorberechnung gespeichert
      ((PlaySound.SoundPlayObject)p_PlayObject).setFramePosition_Pre(p_PlayObject.getFramePosition());
      // The current position becomes the pre position on both the play object and the bridge; both
      // copies are advanced together after each block.
      setFramePositionPre(p_PlayObject.getFramePosition());

      // Wenn die Abspielliste läuft, wird der Cursor auf den Anfang der Bridge gesetzt
      if (p_Play.isRunning())
      {
        // With a running play list, the cursor and the block position both jump to the bridge's
        // frame start, so a bridge starting at frame 48000 is entered at 48000 even if the cursor
        // stood at 50000.
        m_Play.setPlayCursor(m_Description.getFrameStart());
        p_PlayObject.setFramePosition(m_Description.getFrameStart());
      }
    }

    // Liegt der Cursor außerhalb der Bridge, wird die Bridge beendet
    if (isCursorPositionInside(p_PlayObject.getFramePosition())==false)
    {
      // Leaving the span stops the bridge once and clears m_IsPlaying, so a later entry runs the
      // first-block setup again.
      if (m_IsPlaying)
      {
        stopSceneBridge();
        m_IsPlaying=false;
      }

      // Die PlayObjects ohne Bridge übergeben
      o_ResultPlayObject=m_LiveShowVIP.readInternal(p_Play,o_SoundPlayObject,null,-1,1,false);
      return o_ResultPlayObject;
    }
    // Offset of the block inside the bridge, e.g. position 50000 with a bridge start of 48000
    // gives 2000; both fade calculations use it.
    long longFrameInside=p_PlayObject.getFramePosition()-getFrameStart();


    // Die PlayObjects berechnen
    
    // Vorberechnung der übergebenen PlayObjects
    PlaySound.SoundPlayObject o_SoundPlayObjectPre=null;
    {
      // Pre pass: fade-in false selects the fade-out ramp, so the outgoing audio is read with a
      // factor falling from 1 toward 0 across the fade-out range.
      double doubleFadeProgress=calculateFadeProgress(longFrameInside,o_SoundPlayObject.getFramesToRead(),false,true);
      o_SoundPlayObjectPre=(PlaySound.SoundPlayObject)(m_LiveShowVIP.readInternal(p_Play,o_SoundPlayObject,this,longFrameInside,doubleFadeProgress,true));
    }

    // Berechnung der PlayObjects nach der Vorberechnung
    {
      // Post pass: fade-in true selects the ramp near the bridge end, and the same play object is
      // read again as a non-pre object.
      double doubleFadeProgress=calculateFadeProgress(longFrameInside,o_SoundPlayObject.getFramesToRead(),true,false);

      // o_SoundPlayObject cannot be null here after the earlier guards, so a non-null pre result
      // returns the caller's own object; otherwise the post result is returned, which may be null.
      PlaySound.SoundPlayObject o_SoundPlayObjectPost=(PlaySound.SoundPlayObject)(m_LiveShowVIP.readInternal(p_Play,o_SoundPlayObject,this,longFrameInside,doubleFadeProgress,false));
   
   
      // Es wird das nicht-null Objekt zurückgegeben
      // Falls alle Objekte null sind, wird null zurückgegeben

      if ((o_SoundPlayObjectPre!=null)&&(o_SoundPlayObject!=null))
        o_ResultPlayObject=o_SoundPlayObject;
      else
      if (o_SoundPlayObjectPost!=null)
        o_ResultPlayObject=o_SoundPlayObjectPost;
      else
      if (o_SoundPlayObjectPre!=null)
        o_ResultPlayObject=o_SoundPlayObjectPre;
      else
        o_ResultPlayObject=null;
    }

    // Die Position der Vorberechnung weiterschieben
    ((PlaySound.SoundPlayObject)p_PlayObject).setFramePosition_Pre(((PlaySound.SoundPlayObject)p_PlayObject).getFramePosition_Pre()+p_PlayObject.getFramesToRead());
    // Advances the pre position by the block's frame count, e.g. a pre position of 1000 with 512
    // frames to read becomes 1512.
    setFramePositionPre(getFramePositionPre()+p_PlayObject.getFramesToRead());
    
    m_Play.getPlaySynchronizer();

    // An inactive VIP yields null, although both reads and the position advance have already
    // happened.
    if (m_LiveShowVIP.getActive()==false)
      return null;
      
    return o_ResultPlayObject;
  }

  //################################################################################################
  // Musik und Tonquellen fügen eine Sczenen-Bridge, eine Übergangsbrücke, zwischen den Szenen ein.
  
  //************************************************************************************************
  // Hiermit wird der Blendfaktor (0..1) an der Position innerhalb der Bridge berechnet.
  // Bei Musik/Tonquelle wird die Bridge nur Ein- und Ausgeblendet.
  public double calculateFadeProgress(long p_FramePositionInside,long p_FramesLength,boolean p_FadeIn,boolean p_FadeOut)
  {
    boolean boolInside;
    double doubleFactor=1;

    
    // Position 0 in fade-in mode returns 0 at once.
    if ((p_FramePositionInside==0)&&(p_FadeIn==true))
      return 0;
      
    // Innerhalb des Bereichs?
    boolInside=false;
    if ((p_FramePositionInside>0) && (p_FramePositionInside<(m_Description.getFrameStart()+m_Description.getFrameLength())))
      boolInside=true;
      
    boolInside=true;  
    if (boolInside)
    {
      // Fade-out ramp: with offset 100 and fade-out length 500, the factor is 1 up to frame 100,
      // then (500-pos)/400, e.g. 0.5 at frame 300, and 0 past frame 500. If the length minus the
      // offset is not positive, the factor steps from 1 to 0 at the offset.
      if (p_FadeIn==false)
      {
        if ((m_Description.getFrameFadeOutLength()-m_Description.getFrameFadeOutOffset()>0) && (p_FramePositionInside<=m_Description.getFrameFadeOutLength()))
        {
          // Im Ausblend-Bereich
          if (p_FramePositionInside>m_Description.getFrameFadeOutOffset())
            doubleFactor=((double)(m_Description.getFrameFadeOutLength()-p_FramePositionInside)/(m_Description.getFrameFadeOutLength()-m_Description.getFrameFadeOutOffset()));
        }
        else
        if (p_FramePositionInside>m_Description.getFrameFadeOutOffset())
          doubleFactor=0;
        else
          doubleFactor=1;
      }
      else
      {
        // Fade-in ramp counts back from the bridge end. With length 1000, fade-in length 400 and
        // offset 0, position 800 is 200 from the end and gives (400-200)/400 = 0.5, position 500
        // gives 0, and positions past the end give 1.
        long longPositionFromEnd=m_Description.getFrameLength()-p_FramePositionInside;

        if (longPositionFromEnd<0)
          doubleFactor=1;
        else
        if ((m_Description.getFrameFadeInLength()-m_Description.getFrameFadeInOffset()>0) && (longPositionFromEnd<=m_Description.getFrameFadeInLength()))
        {
          // Im Einblend-Bereich
          if (longPositionFromEnd>m_Description.getFrameFadeInOffset())
            doubleFactor=((double)(m_Description.getFrameFadeInLength()-longPositionFromEnd)/(m_Description.getFrameFadeInLength()-m_Description.getFrameFadeInOffset()));
        }
        else
        if (longPositionFromEnd>m_Description.getFrameFadeInOffset())
          doubleFactor=0;
        else
          doubleFactor=1;
      }
    }
      
    // Clamping keeps the factor within 0..1 for any description values.
    if (doubleFactor>1)
      doubleFactor=1;
    if (doubleFactor<0)
      doubleFactor=0;
      
    return doubleFactor;
  }

  //************************************************************************************************
  public double calculateSceneBridgeVolume(long p_FramePosition,boolean p_IsPreObject)
  {
    // Constant volume of 1 for every position and object kind.
    return 1;
  }

  //************************************************************************************************
  private void recalculateFadeVolume(long p_FramePosition,Playable.PlayObject p_PlayObject,long p_FramesLength,boolean p_FadeIn)
  {
    // Scales each sample of a block in place; without a valid position, object or data it returns
    // with the buffer unchanged.
    if (p_FramePosition<0)
      return;
    if (p_PlayObject==null)
      return;
    if (p_PlayObject.getData()==null)
      return;
    // The data is cast to ByteBuffer and the object to SoundPlayObject, so other types throw
    // ClassCastException.
    ByteBuffer o_ByteBuffer=(ByteBuffer)(p_PlayObject.getData());
    PlaySound.SoundPlayObject o_SoundPlayObject=(PlaySound.SoundPlayObject)p_PlayObject;

    int intFrameSize=o_SoundPlayObject.getAudioFormat().getFrameSize();
    if (intFrameSize<=0)
      return;
    // Bytes per sample; for 16-bit stereo the frame size is 4 and this is 2, so each frame holds
    // two 2-byte samples.
    int intChannelByteCount=o_SoundPlayObject.getAudioFormat().getSampleSizeInBits()/8;
    boolean boolInside;
    double doubleFactor=1;

    double doubleValue=0;
    int intByteStart=0;
    // Bytes to process, e.g. 512 frames of 4 bytes give 2048; a block larger than the buffer's
    // capacity is left untouched.
    int intByteEnd=(int)(p_FramesLength*intFrameSize);
    long longFramePosition=p_FramePosition;
    int intByteBufferPosition=intByteStart;

    if (intByteEnd>o_ByteBuffer.capacity())
      return;
     
    for (int intByte=intByteStart;intByte<intByteEnd;intByte+=intFrameSize)
    {
      // Position relative to the bridge start, checked against the same fade settings as
      // calculateFadeProgress.
      long longFramePositionInside=longFramePosition-m_Description.getFrameStart();
      
      boolInside=false;
      if ((longFramePositionInside>0) && (longFramePositionInside<(m_Description.getFrameStart()+m_Description.getFrameLength())))
        boolInside=true;
      boolInside=true;  
      if (boolInside)
      {
        // The factor starts from the description's logarithmic volume and is multiplied by the
        // ramp. Unlike calculateFadeProgress, outside a ramp it keeps this volume instead of
        // resetting to 1, except where the past-the-range step sets 0.
        doubleFactor=m_Description.getVolumeFactor_Logarithm();
        
        if (p_FadeIn==false)
        {
          if ((m_Description.getFrameFadeOutLength()-m_Description.getFrameFadeOutOffset()>0) && (longFramePositionInside<=m_Description.getFrameFadeOutLength()))
          {
            // Im Ausblend-Bereich
            if (longFramePositionInside>m_Description.getFrameFadeOutOffset())
              doubleFactor*=(((float)(m_Description.getFrameFadeOutLength()-longFramePositionInside))/(float)(m_Description.getFrameFadeOutLength()-m_Description.getFrameFadeOutOffset()));
          }
          else
          if (longFramePositionInside>m_Description.getFrameFadeOutOffset())
            doubleFactor=0;
        }
        else
        {
          long longPositionFromEnd=m_Description.getFrameLength()-longFramePositionInside;
          if (longPositionFromEnd<0)
            doubleFactor*=(float)1;          
          else
          if ((m_Description.getFrameFadeInLength()-m_Description.getFrameFadeInOffset()>0) && (longPositionFromEnd<=m_Description.getFrameFadeInLength()))
          {
            // Im Einblend-Bereich
            if (longPositionFromEnd>m_Description.getFrameFadeInOffset())
              doubleFactor*=(((float)(m_Description.getFrameFadeInLength()-longPositionFromEnd))/(float)(m_Description.getFrameFadeInLength()-m_Description.getFrameFadeInOffset()));
          }
          else
          if (longPositionFromEnd>m_Description.getFrameFadeInOffset())
            doubleFactor=0;
        }
      }    
      
      // Clamped to 0..1 after scaling, so a volume factor above 1 cannot amplify.
      if (doubleFactor>1)
        doubleFactor=1;
      if (doubleFactor<0)
        doubleFactor=0;
      
      // Each channel's sample is read at the current byte position, scaled, then written back at
      // the same position; the position is reset before the write because the read advanced it.
      for (int intChannel=0;intChannel<o_SoundPlayObject.getAudioFormat().getChannels();intChannel++)
      {
        o_ByteBuffer.position(intByteBufferPosition);    
        if (boolInside==false)
          doubleValue=0;
        else
        {
          // Samples of 1, 2 and 4 bytes are read as byte, short and int respectively.
          switch (intChannelByteCount)
          {
            case 1:
              doubleValue=o_ByteBuffer.get();      
              break;
            case 2:
              doubleValue=o_ByteBuffer.getShort();      
              break;
            case 3:
              o_ByteBuffer.get();      
              o_ByteBuffer.get();  
              o_ByteBuffer.get();
              doubleValue=0;
              break;
            case 4:
              doubleValue=o_ByteBuffer.getInt();      
              break;
          }
          doubleValue=doubleValue*doubleFactor;     
        }
        
        o_ByteBuffer.position(intByteBufferPosition);
        // For 2- and 4-byte samples, the value is clamped to the type's range before the narrowing
        // cast, so it cannot wrap.
        switch (intChannelByteCount)
        {
          case 1:
            if (doubleValue>255) doubleValue=255;
            if (doubleValue<0) doubleValue=0;
            o_ByteBuffer.put((byte)doubleValue);      
            break;
          case 2:
            if (doubleValue>Short.MAX_VALUE) doubleValue=Short.MAX_VALUE;
            if (doubleValue<Short.MIN_VALUE) doubleValue=Short.MIN_VALUE;
            o_ByteBuffer.putShort((short)doubleValue);      
            break;
          case 3:
            doubleValue=0;
            o_ByteBuffer.put((byte)0);      
            o_ByteBuffer.put((byte)0);      
            o_ByteBuffer.put((byte)0);      
            break;
          case 4:
            if (doubleValue>Integer.MAX_VALUE) doubleValue=Integer.MAX_VALUE;
            if (doubleValue<Integer.MIN_VALUE) doubleValue=Integer.MIN_VALUE;
            o_ByteBuffer.putInt((int)doubleValue);      
            break;
        }
        // Steps to the next channel's sample; this stays aligned with the outer loop only while
        // the frame size equals the channel count times the sample bytes.
        intByteBufferPosition+=intChannelByteCount;
      }
      
      // One frame position per frame keeps the fade ramp in step with the samples.
      longFramePosition++;
    }
  }
  
  //------------------------------------------------------------------------------------------------
  public double getFrameTime()
  {
    // Uses the frame time constant of LiveShowVIP.
    return(LiveShowVIP.FRAMETIME);
  }

  //------------------------------------------------------------------------------------------------
  @Override
  public void notifyObjectListeners_ObjectParameterChanged(LiveShowObjectDescription p_LiveShowObjectDescription)
  {
    // Only forwards to the base class.
    super.notifyObjectListeners_ObjectParameterChanged(p_LiveShowObjectDescription);
  }

  //------------------------------------------------------------------------------------------------
  @Override
  public void eventEndOfAction(LiveShowVIP p_ActorLiveShowVIP,boolean p_Success,int p_Action)
  {
    super.eventEndOfAction(p_ActorLiveShowVIP,p_Success,p_Action);
  }

  //################################################################################################
  // LanguageListener
  public String getRemoteGroupName()
  {
    return s_BridgeRemoteGroupName;
  }
}
//**************************************************************************************************
