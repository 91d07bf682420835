/*
 * Tests that one timeline bounced into a directory gives one WAV per scene. Two 100 ms sounds of
 * constant value are placed back to back on their own tracks, and a scene bridge with a fade sits
 * where the second starts. Two scene-bridge pairs are set on the bouncer: start to bridge and
 * bridge to end. It runs once in one go and once with a thread per pair. Ready and exception
 * callbacks reach the test through a latch and a list. assertHolds reads each file and compares
 * every sample with the constant, ramped up over the fade-in frames.
 */
package QuadaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LiveShowObjectPackage.LiveShowObjectDescription;

import LiveShowVirtualPackage.LiveShowSceneBridge;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;
import QuaroNo.LiveShowSoundVIP;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowSoundSystem;

import TestTools.SoundTestTools;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Bouncing a timeline into one WAV per scene.
class LiveShowSoundTrackbounceTest
{
  // Frames of each scene's sound: 100 ms.
  private static final int FRAMES=4410;

  @TempDir
  Path m_TempDir;

  //************************************************************************************************
  // A stereo WAV of the default format whose every sample is p_Value.
  private File writeWav(String p_Name,short p_Value) throws Exception
  {
    // Twice FRAMES because the default format is stereo and the samples are interleaved.
    short[] shortsSamples=new short[FRAMES*2];
    Arrays.fill(shortsSamples,p_Value);
    return SoundTestTools.writeWav(m_TempDir.resolve(p_Name).toFile(),SoundMixers.DEFAULT_AUDIOFORMAT,shortsSamples);
  }

  //************************************************************************************************
  // The bounced file must hold FRAMES stereo frames of p_Value, faded in over the first
  // p_FadeInFrames.
  private static void assertHolds(File p_WaveFile,int p_Value,int p_FadeInFrames) throws Exception
  {
    assertTrue(p_WaveFile.isFile(),p_WaveFile.getName());
    try (AudioInputStream o_In=AudioSystem.getAudioInputStream(p_WaveFile))
    {
      // The samples are read as 16-bit little-endian values, the layout of the default WAV format.
      ByteBuffer o_ByteBuffer=ByteBuffer.wrap(o_In.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
      assertEquals(2,o_In.getFormat().getChannels());
      // Each sample takes 2 bytes, so capacity/2 is the sample count and must be 8820, no more and
      // no less.
      assertEquals(FRAMES*2,o_ByteBuffer.capacity()/2,p_WaveFile.getName());
      for (int intSample=0;intSample<FRAMES*2;intSample++)
      {
        // intSample/2 is the frame index; during the fade the value rises linearly, e.g. value
        // 2000 with a 441-frame fade at frame 220 expects 2000*220/441 ≈ 997.7.
        double doubleExpected=(intSample/2<p_FadeInFrames) ? p_Value*(intSample/2)/(double)p_FadeInFrames : p_Value;
        // The tolerance of 2 absorbs rounding of the faded samples to shorts.
        assertEquals(doubleExpected,o_ByteBuffer.getShort(),2,p_WaveFile.getName()+" sample "+intSample);
      }
    }
  }

  //************************************************************************************************
  // Counts down p_Ready at each ready and keeps the exceptions reported.
  private static LiveShowSoundTrackbounce.Trackbounce_Listener readyListener(CountDownLatch p_Ready,ArrayList<Exception> p_Exceptions)
  {
    // The first three callbacks are ignored; only ready and exceptions matter to the test.
    return new LiveShowSoundTrackbounce.Trackbounce_Listener()
    {
      public void trackbounceProgress_Files(int p_IndexFile,int p_CountFiles) {}
      public void trackbounceProgress(long p_Position,long p_Length) {}
      public void trackbounceException(Exception p_Exception) { p_Exceptions.add(p_Exception); }
      public void trackbounceStart(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce) {}
      public void trackbounceReady(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce) { p_Ready.countDown(); }
    };
  }

  //************************************************************************************************
  @Test
  void eachSceneIsBouncedToItsOwnFile() throws Exception
  {
    LiveShowSoundVIP o_LiveShowSoundVIP=new LiveShowSoundVIP(true);
    ArrayList<LiveShowSoundObject> o_LiveShowSoundObjects=new ArrayList<LiveShowSoundObject>();
    try
    {
      // Scene one plays a sound of 1000, the scene after the bridge one of 2000.
      short[] shortsValues={1000,2000};
      // Scene 0 starts at frame 0 and scene 1 at FRAMES, each on its own track and playing FRAMES
      // frames of its sound.
      for (int intScene=0;intScene<2;intScene++)
      {
        LiveShowSoundHD o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(writeWav("scene"+intScene+".wav",shortsValues[intScene]));
        assertNotNull(o_LiveShowSoundHD);
        LiveShowSoundObjectDescription o_Description=LiveShowSoundObjectDescription.poolGet();
        LiveShowSoundObject o_LiveShowSoundObject=new LiveShowSoundObject(o_Description,o_LiveShowSoundHD,0,FRAMES);
        o_Description.close(true);
        o_LiveShowSoundVIP.createLiveShowVipTrack().addLiveShowObjectInterface(o_LiveShowSoundObject,intScene*FRAMES);
        o_LiveShowSoundObjects.add(o_LiveShowSoundObject);
      }
      LiveShowObjectDescription o_Description=LiveShowSoundObjectDescription.poolGet();
      o_Description.setObjectType(2);
      o_Description.setName("Akt Zwei");
      // The bridge is FRAMES/10 = 441 frames long.
      o_Description.setFrameLength(FRAMES/10);
      // The scene after the bridge fades in over the bridge.
      o_Description.setFrameFadeInLength(FRAMES/10);
      o_Description.setFrameFadeOutLength(FRAMES/10);
      LiveShowSceneBridge o_LiveShowSceneBridge=o_LiveShowSoundVIP.createLiveShowSceneBridge(o_Description);
      // The bridge sits at FRAMES, exactly where the scene-1 sound begins.
      o_LiveShowSoundVIP.addLiveShowSceneBridge(o_LiveShowSceneBridge,FRAMES);
      o_Description.close(true);

      File o_Directory=Files.createDirectory(m_TempDir.resolve("bounce")).toFile();
      CountDownLatch o_Ready=new CountDownLatch(1);
      ArrayList<Exception> o_Exceptions=new ArrayList<Exception>();
      LiveShowSoundTrackbounce o_Trackbounce=new LiveShowSoundTrackbounce();
      o_Trackbounce.setLiveShowSoundVip(o_LiveShowSoundVIP);
      o_Trackbounce.clearSceneBridgePairs();
      // Pair 0 runs from the start (no bridge) to the bridge, and pair 1 from the bridge to the
      // end (no bridge).
      o_Trackbounce.addSceneBridgePair(0,null,o_LiveShowSceneBridge);
      o_Trackbounce.addSceneBridgePair(1,o_LiveShowSceneBridge,null);
      o_Trackbounce.setWaveFile(o_Directory);
      o_Trackbounce.addTrackbounceListener(readyListener(o_Ready,o_Exceptions));
      // Completion is signalled through trackbounceReady; the latch waits for it for at most 10 s.
      o_Trackbounce.trackbounce(true);
      assertTrue(o_Ready.await(10,TimeUnit.SECONDS));
      assertEquals(0,o_Exceptions.size(),o_Exceptions.toString());

      String[] stringsNames=o_Directory.list();
      Arrays.sort(stringsNames);
      // The names are the pair index with three digits and then "Start" for a pair without a start
      // bridge, or the bridge's name with its space turned into '_'.
      assertEquals(Arrays.asList("000_Start.wav","001_Akt_Zwei.wav"),Arrays.asList(stringsNames));
      // Scene 0 holds 1000 without a fade; scene 1 holds 2000 ramped in over the bridge's 441
      // frames.
      assertHolds(new File(o_Directory,"000_Start.wav"),1000,0);
      assertHolds(new File(o_Directory,"001_Akt_Zwei.wav"),2000,FRAMES/10);

      // The same pairs bounced on a thread each: every file holds its own pair's sound.
      File o_DirectoryPairs=Files.createDirectory(m_TempDir.resolve("pairs")).toFile();
      // Two counts, one ready per pair thread.
      CountDownLatch o_PairsReady=new CountDownLatch(2);
      // The first listener stays registered, but its latch is already at zero, so its further
      // counts do nothing; both listeners fill the same exception list.
      o_Trackbounce.addTrackbounceListener(readyListener(o_PairsReady,o_Exceptions));
      o_Trackbounce.trackbounceSceneBridgePairs(o_DirectoryPairs);
      assertTrue(o_PairsReady.await(10,TimeUnit.SECONDS));
      assertEquals(0,o_Exceptions.size(),o_Exceptions.toString());
      assertHolds(new File(o_DirectoryPairs,"000_Start.wav"),1000,0);
      assertHolds(new File(o_DirectoryPairs,"001_Akt_Zwei.wav"),2000,FRAMES/10);
    }
    finally
    {
      // The sound objects are closed before the timeline that holds them.
      for (LiveShowSoundObject o_LiveShowSoundObject:o_LiveShowSoundObjects)
        o_LiveShowSoundObject.close(true);
      o_LiveShowSoundVIP.close();
    }
  }
}
