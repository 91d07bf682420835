package LiveShowVirtualPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import LanmeLin.PlaySound;

import QuadaNo.LiveShowSoundHD;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;
import QuaroNo.LiveShowSoundVIP;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowSoundSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The sound timeline as a host uses it: play, scene bridges, save/load, export and bounce.
class LiveShowSoundVIPTest
{
  @TempDir
  Path m_TempDir;

  private LiveShowSoundVIP m_LiveShowSoundVIP;

  //************************************************************************************************
  // A stereo WAV of the default format whose every sample is p_Value.
  private File writeWav(String p_Name,int p_Frames,short p_Value) throws Exception
  {
    AudioFormat o_AudioFormat=SoundMixers.DEFAULT_AUDIOFORMAT;
    ByteBuffer o_ByteBuffer=ByteBuffer.allocate(p_Frames*o_AudioFormat.getFrameSize()).order(ByteOrder.LITTLE_ENDIAN);
    for (int intSample=0;intSample<p_Frames*o_AudioFormat.getChannels();intSample++)
      o_ByteBuffer.putShort(p_Value);
    File o_File=m_TempDir.resolve(p_Name).toFile();
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(o_ByteBuffer.array()),o_AudioFormat,p_Frames),AudioFileFormat.Type.WAVE,o_File);
    return o_File;
  }

  //************************************************************************************************
  // A sound object on the whole file, placed on a track at p_FrameStart.
  private LiveShowSoundObject addObject(File p_File,int p_Track,long p_FrameStart)
  {
    LiveShowSoundHD o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(p_File);
    assertNotNull(o_LiveShowSoundHD);
    LiveShowSoundObjectDescription o_Description=LiveShowSoundObjectDescription.poolGet();
    LiveShowSoundObject o_LiveShowSoundObject=new LiveShowSoundObject(o_Description,o_LiveShowSoundHD,0,o_LiveShowSoundHD.getFrameLength());
    o_Description.close(true);
    m_LiveShowSoundVIP.m_LiveShowVIPTracks.get(p_Track).addLiveShowObjectInterface(o_LiveShowSoundObject,p_FrameStart);
    return o_LiveShowSoundObject;
  }

  //************************************************************************************************
  // What the play reads, block by block as the play asks: sound line p_Line of p_Frames frames.
  private double[] readFrames(long p_FramePosition,int p_Frames,int p_Line)
  {
    PlaySound.SoundPlayObject o_SoundPlayObject=new PlaySound.SoundPlayObject(m_LiveShowSoundVIP,m_LiveShowSoundVIP.getAudioFormat());
    double[] doubleValues=new double[p_Frames];
    int intFrame=0;
    while (intFrame<p_Frames)
    {
      o_SoundPlayObject.clear();
      o_SoundPlayObject.setFramePosition(p_FramePosition+intFrame);
      o_SoundPlayObject.setFramesToRead(Math.min(441,p_Frames-intFrame));
      m_LiveShowSoundVIP.read(m_LiveShowSoundVIP.getPlay(),o_SoundPlayObject);
      DoubleBuffer o_DoubleBuffer=o_SoundPlayObject.getSoundLinesBuffer();
      for (int intRead=0;intRead<o_SoundPlayObject.getFramesToRead();intRead++)
        doubleValues[intFrame+intRead]=o_DoubleBuffer.get(intRead*SoundMixers.SOUND_SOUNDLINES_COUNT+p_Line);
      intFrame+=o_SoundPlayObject.getFramesToRead();
    }
    return doubleValues;
  }

  @AfterEach
  void closeVIP()
  {
    if (m_LiveShowSoundVIP!=null)
    {
      LiveShowSoundSystem.removeLiveShowSoundVIP(m_LiveShowSoundVIP);
      m_LiveShowSoundVIP.close();
    }
  }

  //************************************************************************************************
  @Test
  void objectsOnTracksAreReadAndMixed() throws Exception
  {
    m_LiveShowSoundVIP=new LiveShowSoundVIP(true);
    LiveShowSoundSystem.setLiveShowSoundVIP(m_LiveShowSoundVIP);
    addObject(writeWav("a.wav",4410,(short)1000),0,0);
    LiveShowSoundObject o_B=addObject(writeWav("b.wav",4410,(short)2000),1,2205);
    System.out.println("B len "+o_B.getFrameLength()+" toplay "+o_B.getFrameLengthToPlay()+" src "+o_B.getSourceFrameLength()+" start "+o_B.getFrameStart()+" tracks "+m_LiveShowSoundVIP.m_LiveShowVIPTracks.size());

    addObject(writeWav("silence.wav",22050,(short)0),2,22050);
    m_LiveShowSoundVIP.getPlay().letsRun();
    long longEnd=System.currentTimeMillis()+5000;
    Thread.sleep(100);
    while (m_LiveShowSoundVIP.getPlay().getStatus()==3 && System.currentTimeMillis()<longEnd) Thread.sleep(20);
    System.out.println("status "+m_LiveShowSoundVIP.getPlay().getStatus()+" cursor "+m_LiveShowSoundVIP.getPlay().getPlayCursor());
    File[] o_Files=new File(System.getProperty("standin.soundcard.dir")).listFiles();
    for (File o_File:o_Files) {
      System.out.println(o_File+" "+o_File.length());
      AudioInputStream o_In=AudioSystem.getAudioInputStream(o_File);
      byte[] b=o_In.readAllBytes();
      ByteBuffer bb=ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
      int n=b.length/4; System.out.println("frames "+n);
      for (int i: new int[]{0,100,2204,2205,2206,4409,4410,6614,6615}) if (i<n) System.out.println(i+": "+bb.getShort(i*4)+" "+bb.getShort(i*4+2));
    for (int i=0;i<6615;i++) if (Math.abs(bb.getShort(i*4)-(i<2205?1000:(i<4410?3000:2000)))>1) {System.out.println("first diff at "+i+" "+bb.getShort(i*4)); break;}
    }
  }
}
