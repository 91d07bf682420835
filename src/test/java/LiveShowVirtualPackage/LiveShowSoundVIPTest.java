/*
 * Runs a LiveShowSoundVIP timeline as a host would. Each test gets a new timeline and a project
 * named show in a temporary directory, both set in LiveShowSoundSystem. It fills the tracks with
 * sound objects cut from generated WAVs of one constant sample, and with scene bridges. Because
 * every sample is constant, each expected mix is a plain sum, such as 1000 + 2000 = 3000 where two
 * objects overlap. The tests check the mix while playing, a bridge's crossfade, save and load,
 * export, bounce to a WAV, and import into an open project. Every timeline made is closed
 * afterwards.
 */
package LiveShowVirtualPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LanmeLin.PlaySound;

import LiveShowPlayPackage.Play;

import LiveShowObjectPackage.LiveShowObjectDescription;
import LiveShowObjectPackage.LiveShowObjectInterface;
import LiveShowObjectPackage.LiveShowProjectDescription;

import QuadaNo.LiveShowSoundHD;
import QuadaNo.LiveShowSoundTrackbounce;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;
import QuaroNo.LiveShowSoundVIP;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowSoundSystem;

import TestTools.SoundTestTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The sound timeline as a host uses it: play, scene bridges, save and load, export and bounce.
class LiveShowSoundVIPTest
{
  // Frames of each test sound: 100 ms.
  private static final int FRAMES=4410;
  // Frames the play asks for in one block, and the time such a block takes to play.
  private static final int BLOCKFRAMES=441;
  /**
   * 441 frames at the 44100 frames per second that FRAMES assumes take 10 ms.
   */
  private static final long BLOCKMILLIS=10;

  @TempDir
  Path m_TempDir;

  private LiveShowSoundVIP m_LiveShowSoundVIP;
  /**
   * Holds every timeline made, loaded copies included, so closeVIPs can close them all.
   */
  private final ArrayList<LiveShowSoundVIP> m_LiveShowSoundVIPs=new ArrayList<LiveShowSoundVIP>();

  //************************************************************************************************
  @BeforeEach
  void createVIP()
  {
    m_LiveShowSoundVIP=createVIP(true);
    LiveShowSoundSystem.setLiveShowSoundVIP(m_LiveShowSoundVIP);
    LiveShowSoundSystem.setLiveShowProjectDescription(new LiveShowProjectDescription(m_TempDir.toString(),"show"));
  }

  //************************************************************************************************
  @AfterEach
  void closeVIPs()
  {
    // Only the timeline made in createVIP is registered, so only it is removed; loaded copies are
    // just closed.
    LiveShowSoundSystem.removeLiveShowSoundVIP(m_LiveShowSoundVIP);
    for (LiveShowSoundVIP o_LiveShowSoundVIP:m_LiveShowSoundVIPs)
      o_LiveShowSoundVIP.close();
  }

  //************************************************************************************************
  private LiveShowSoundVIP createVIP(boolean p_Create)
  {
    LiveShowSoundVIP o_LiveShowSoundVIP=new LiveShowSoundVIP(p_Create);
    m_LiveShowSoundVIPs.add(o_LiveShowSoundVIP);
    return o_LiveShowSoundVIP;
  }

  //************************************************************************************************
  // A stereo WAV of the default format, p_Frames long, whose every sample is p_Value.
  private File writeWav(String p_Name,int p_Frames,short p_Value) throws Exception
  {
    short[] shortsSamples=new short[p_Frames*2];
    // The p_Frames * 2 samples hold both channels, all set to p_Value, so every frame plays the
    // same value left and right.
    Arrays.fill(shortsSamples,p_Value);
    return SoundTestTools.writeWav(m_TempDir.resolve(p_Name).toFile(),SoundMixers.DEFAULT_AUDIOFORMAT,shortsSamples);
  }

  //************************************************************************************************
  // A sound object of the first p_Frames of the file, put on a track at p_FrameStart.
  private LiveShowSoundObject addObject(File p_File,long p_Frames,int p_Track,long p_FrameStart)
  {
    LiveShowSoundHD o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(p_File);
    assertNotNull(o_LiveShowSoundHD);
    LiveShowSoundObjectDescription o_Description=LiveShowSoundObjectDescription.poolGet();
    LiveShowSoundObject o_LiveShowSoundObject=new LiveShowSoundObject(o_Description,o_LiveShowSoundHD,0,p_Frames);
    // The description goes back to the pool at once, because the object keeps its own copy of the
    // values, as LiveShowObjectTest checks.
    o_Description.close(true);
    // The track at p_Track must already exist.
    m_LiveShowSoundVIP.m_LiveShowVIPTracks.get(p_Track).addLiveShowObjectInterface(o_LiveShowSoundObject,p_FrameStart);
    return o_LiveShowSoundObject;
  }

  //************************************************************************************************
  // A scene bridge made as the loader makes it, with fades over its whole length.
  private LiveShowSceneBridge addSceneBridge(String p_Name,long p_FrameStart,long p_FrameLength)
  {
    LiveShowObjectDescription o_Description=LiveShowSoundObjectDescription.poolGet();
    o_Description.setObjectType(2);
    o_Description.setName(p_Name);
    o_Description.setFrameLength(p_FrameLength);
    // Fades over the whole length make the crossfade linear from the bridge's first frame to its
    // last.
    o_Description.setFrameFadeInLength(p_FrameLength);
    o_Description.setFrameFadeOutLength(p_FrameLength);
    LiveShowSceneBridge o_LiveShowSceneBridge=m_LiveShowSoundVIP.createLiveShowSceneBridge(o_Description);
    m_LiveShowSoundVIP.addLiveShowSceneBridge(o_LiveShowSceneBridge,p_FrameStart);
    o_Description.close(true);
    return o_LiveShowSceneBridge;
  }

  //************************************************************************************************
  // Reads the timeline as the play does, block after block at the pace of playing, and gives
  // sound line p_Line of every frame. p_Cue runs when the read reaches frame p_CueFrame.
  private double[] play(int p_Frames,int p_Line,long p_CueFrame,Runnable p_Cue) throws Exception
  {
    PlaySound.SoundPlayObject o_SoundPlayObject=new PlaySound.SoundPlayObject(m_LiveShowSoundVIP,m_LiveShowSoundVIP.getAudioFormat());
    double[] doubleValues=new double[p_Frames];
    int intFrame=0;
    while (intFrame<p_Frames)
    {
      // The cue fires only when a block starts exactly at p_CueFrame. With full blocks of 441,
      // blocks start at multiples of 441, so 4410 (block 10) is reached but 4400 would never fire.
      if (intFrame==p_CueFrame)
        p_Cue.run();
      o_SoundPlayObject.clear();
      o_SoundPlayObject.setFramePosition(intFrame);
      // The last block is shorter when p_Frames is not a multiple of BLOCKFRAMES.
      o_SoundPlayObject.setFramesToRead(Math.min(BLOCKFRAMES,p_Frames-intFrame));
      m_LiveShowSoundVIP.read(m_LiveShowSoundVIP.getPlay(),o_SoundPlayObject);
      DoubleBuffer o_DoubleBuffer=o_SoundPlayObject.getSoundLinesBuffer();
      for (int intRead=0;intRead<o_SoundPlayObject.getFramesToRead();intRead++)
        doubleValues[intFrame+intRead]=o_DoubleBuffer.get(intRead*SoundMixers.SOUND_SOUNDLINES_COUNT+p_Line)*32768;
      // Advances by the frames the read actually gave, which is also what the loop above copied.
      intFrame+=o_SoundPlayObject.getFramesToRead();
      Thread.sleep(BLOCKMILLIS);
    }
    return doubleValues;
  }

  //************************************************************************************************
  @Test
  void objectsOnTracksAreReadAndMixedDuringPlay() throws Exception
  {
    // Two sounds of 1 s, the second starting half way through the first, played by the
    // timeline's own play thread to the stand-in sound card.
    int intFrames=10*FRAMES;
    addObject(writeWav("a.wav",intFrames,(short)1000),intFrames,0,0);
    addObject(writeWav("b.wav",intFrames,(short)2000),intFrames,1,intFrames/2);
    // b starts at 22050 and runs 44100 frames, so the timeline ends at 66150, 3/2 of a's length.
    assertEquals(intFrames*3/2,m_LiveShowSoundVIP.getFrameEndToPlay());

    // Full main volume, so the recorded samples are the plain sums.
    SoundMixers.setMainVolume(1.0);
    Play o_Play=m_LiveShowSoundVIP.getPlay();
    Play.PlaySynchronisizer o_PlaySynchronisizer=new Play.PlaySynchronisizer();
    o_Play.setPlaySynchronizer(o_PlaySynchronisizer);
    o_PlaySynchronisizer.actionPlayStart();
    long longEnd=System.currentTimeMillis()+5000;
    // Waits up to 5 s for status 1, the status a stopped play reports in PlayTest.
    while ((o_Play.getStatus()!=1)&&(System.currentTimeMillis()<longEnd))
      Thread.sleep(10);
    assertEquals(1,o_Play.getStatus());

    // The recording holds the whole mix in order: a alone, a and b, b alone.
    short[] shortExpected=new short[intFrames*3/2];
    for (int intFrame=0;intFrame<shortExpected.length;intFrame++)
      shortExpected[intFrame]=(short)((intFrame<intFrames/2) ? 1000 : ((intFrame<intFrames) ? 3000 : 2000));
    assertTrue(waitForRecording(shortExpected),"the stand-in sound card played the mix");
  }

  //************************************************************************************************
  // True once a recording of the stand-in sound card holds p_Expected on its first two channels,
  // frame after frame; gives up after 5 s.
  private static boolean waitForRecording(short[] p_Expected) throws Exception
  {
    long longEnd=System.currentTimeMillis()+5000;
    while (System.currentTimeMillis()<longEnd)
    {
      // Every file in the directory the standin.soundcard.dir system property names is read whole,
      // as a WAV with the usual 44-byte header.
      for (File o_File:new File(System.getProperty("standin.soundcard.dir")).listFiles())
      {
        ByteBuffer o_ByteBuffer=ByteBuffer.wrap(Files.readAllBytes(o_File.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Bytes 22 and 23 of the header hold the channel count.
        int intChannels=o_ByteBuffer.getShort(22);
        // Data bytes divided by 2 bytes a sample and by the channel count gives the frames; for
        // example, 264600 data bytes in stereo is 66150 frames.
        int intFrames=(o_ByteBuffer.capacity()-44)/(2*intChannels);
        // Only starts where the whole expected mix still fits are tried.
        for (int intStart=0;intStart+p_Expected.length<=intFrames;intStart++)
        {
          // The mix starts where a run of its first value starts.
          if ((intStart>0)&&(o_ByteBuffer.getShort(44+(intStart-1)*2*intChannels)==p_Expected[0]))
            continue;
          int intFrame=0;
          // Byte 44 + frame * 2 * channels is the frame's first channel, and 46 + the same is its
          // second; both must match.
          while ((intFrame<p_Expected.length)
            &&(o_ByteBuffer.getShort(44+(intStart+intFrame)*2*intChannels)==p_Expected[intFrame])
            &&(o_ByteBuffer.getShort(46+(intStart+intFrame)*2*intChannels)==p_Expected[intFrame]))
            intFrame++;
          if (intFrame==p_Expected.length)
            return true;
        }
      }
      // A miss is retried every 100 ms; after 5 s the method returns false.
      Thread.sleep(100);
    }
    return false;
  }

  //************************************************************************************************
  @Test
  void sceneBridgeCrossfadesTheSceneBeforeIntoTheSceneAfter() throws Exception
  {
    long longBridgeStart=FRAMES;
    // The bridge spans frames 4410 to 6615, and the old object's FRAMES + FRAMES / 4 = 5512 frames
    // end 1102 frames into it.
    long longBridgeLength=FRAMES/2;
    // The old scene ends inside the bridge, the new one starts with it.
    addObject(writeWav("old.wav",2*FRAMES,(short)1000),FRAMES+FRAMES/4,0,0);
    addObject(writeWav("new.wav",FRAMES,(short)2000),FRAMES,1,longBridgeStart);
    LiveShowSceneBridge o_LiveShowSceneBridge=addSceneBridge("Scene 2",longBridgeStart,longBridgeLength);

    double[] doubleValues=play(2*FRAMES,0,longBridgeStart,()->m_LiveShowSoundVIP.gotoSceneBridge(o_LiveShowSceneBridge,false,false));
    for (int intFrame=0;intFrame<doubleValues.length;intFrame++)
    {
      double doubleExpected;
      long longInside=intFrame-longBridgeStart;
      if (intFrame<longBridgeStart)
        doubleExpected=1000;
      else if (longInside<longBridgeLength)
      {
        // Take frame 5000: it is 590 frames in, so the fade-in is 590 / 2205, about 0.2676, and
        // 2000 times 0.2676 plus 1000 times 0.7324 is about 1267.6.
        double doubleFadeIn=(double)longInside/longBridgeLength;
        doubleExpected=2000*doubleFadeIn;
        // The old scene adds its part only until its own end at 5512; from there the new scene
        // alone is still fading in.
        if (intFrame<FRAMES+FRAMES/4)
          doubleExpected+=1000*(1-doubleFadeIn);
      }
      else
        doubleExpected=2000;
      // A tolerance of 1e-6 holds both fades to exactly linear.
      assertEquals(doubleExpected,doubleValues[intFrame],1e-6,"frame "+intFrame);
    }
    // Past its end the bridge has let go of the timeline.
    assertEquals(null,m_LiveShowSoundVIP.m_ActualSceneBridge);
  }

  //************************************************************************************************
  @Test
  void savedProjectLoadsBackTracksObjectsBridgesAndRouting() throws Exception
  {
    File o_FileA=writeWav("a.wav",FRAMES,(short)1000);
    File o_FileB=writeWav("b.wav",FRAMES,(short)2000);
    // Two more tracks make index 5 usable; the loaded copy counts six tracks, so a new timeline
    // starts with four.
    m_LiveShowSoundVIP.createLiveShowVipTrack();
    m_LiveShowSoundVIP.createLiveShowVipTrack();
    addObject(o_FileA,FRAMES,0,100);
    // b uses only its first FRAMES / 2 frames and sits on track 5 at frame 3000.
    LiveShowSoundObject o_ObjectB=addObject(o_FileB,FRAMES/2,5,3000);
    // Channel 0 of b also goes to sound line 7 at half volume.
    o_ObjectB.addSoundLineFactor(0,7,0.5,true);
    addSceneBridge("Scene 2",2000,500);

    LiveShowProjectDescription o_Project=new LiveShowProjectDescription(m_TempDir.toString(),"show");
    // A save that works is expected to return false.
    assertFalse(LiveShowSoundVIP.saveSoundVIP(m_LiveShowSoundVIP,o_Project,new LiveShow_ExportDescription(true,true)));

    // createVIP(false) gives the timeline the project is loaded into.
    LiveShowSoundVIP o_Loaded=createVIP(false);
    LiveShowSoundVIP.loadLiveShowSoundVIP(o_Loaded,o_Project,new LiveShow_ImportDescription(true),null);
    assertEquals(null,LiveShowSoundVIP.s_LoadException);

    assertEquals(6,o_Loaded.m_LiveShowVIPTracks.size());
    assertEquals(1,o_Loaded.m_SceneBridges.size());
    LiveShowSceneBridge o_Bridge=o_Loaded.m_SceneBridges.get(0);
    assertEquals("Scene 2",o_Bridge.getName());
    assertEquals(2000,o_Bridge.getFrameStart());
    assertEquals(500,o_Bridge.getFrameLength());
    assertTrue(o_Bridge.getLiveShowVIP()==o_Loaded);
    // Three: the two sound objects and the bridge, which the count includes.
    assertEquals(3,o_Loaded.getLiveShowObjectInterfaceCount());

    LiveShowSoundObject o_LoadedA=(LiveShowSoundObject)o_Loaded.m_LiveShowVIPTracks.get(0).m_LiveShowObjectInterfaces.get(0);
    assertEquals(o_FileA.getPath(),o_LoadedA.getDescription().getSourceString());
    assertEquals(100,o_LoadedA.getFrameStart());
    assertEquals(FRAMES,o_LoadedA.getFrameLength());

    LiveShowSoundObject o_LoadedB=(LiveShowSoundObject)o_Loaded.m_LiveShowVIPTracks.get(5).m_LiveShowObjectInterfaces.get(0);
    assertEquals(o_FileB.getPath(),o_LoadedB.getDescription().getSourceString());
    assertEquals(3000,o_LoadedB.getFrameStart());
    assertEquals(FRAMES/2,o_LoadedB.getFrameLength());
    assertEquals(2,o_LoadedB.getSound_Channel_LinesCount(0));
    assertEquals(1,o_LoadedB.getSound_Channel_LinesCount(1));
    SoundMixers.SoundLineFactor o_SoundLineFactor=o_LoadedB.getSoundLineFactorByIndex(0,1);
    assertEquals(7,o_SoundLineFactor.getSoundLineNumber());
    assertEquals(0.5,o_SoundLineFactor.getVolumeFactor(),1e-9);
  }

  //************************************************************************************************
  @Test
  void exportWritesSoundFilesAndRelativeNames() throws Exception
  {
    File o_FileA=writeWav("a.wav",FRAMES,(short)1000);
    // These files sit beside a.wav with its name but other extensions, and are expected in the
    // export next to it.
    Files.writeString(m_TempDir.resolve("a.lsg"),"graphics");
    Files.writeString(m_TempDir.resolve("a.lsm"),"marks");
    addObject(o_FileA,FRAMES,0,0);
    addSceneBridge("Scene 2",1000,500);

    File o_ExportDirectory=m_TempDir.resolve("export").toFile();
    o_ExportDirectory.mkdirs();
    LiveShowSoundSystem.exportedFileList_Clear();
    LiveShowProjectDescription o_Export=new LiveShowProjectDescription(o_ExportDirectory.getPath(),"show");
    // The export writes show.lsv and copies the sounds into a SoundFiles folder under the target.
    assertFalse(LiveShowSoundVIP.saveSoundVIP(m_LiveShowSoundVIP,o_Export,new LiveShow_ExportDescription(false,true)));

    File o_SoundFiles=new File(o_ExportDirectory,"SoundFiles");
    assertTrue(new File(o_SoundFiles,"a.wav").isFile());
    assertTrue(new File(o_SoundFiles,"a.lsg").isFile());
    // The marks file's content is checked as well, not just that the file is there.
    assertEquals("marks",Files.readString(new File(o_SoundFiles,"a.lsm").toPath()));

    // The .lsv holds the bridge and the object, the object by its bare sound file name.
    try (ObjectInputStream o_In=new ObjectInputStream(new FileInputStream(new File(o_ExportDirectory,"show.lsv"))))
    {
      // The fields before the first count are read in the order they were written and not checked.
      o_In.readInt();
      o_In.readInt();
      o_In.readBoolean();
      LiveShowProjectDescription.readExternalAudioFormat(o_In);
      o_In.readInt();
      // A count of 1 follows, then one description, the bridge's.
      assertEquals(1,o_In.readInt());
      LiveShowSoundObjectDescription o_Description=LiveShowSoundObjectDescription.poolGet();
      o_Description.readExternal(o_In);
      assertEquals("Scene 2",o_Description.getName());
      // Next comes a count of 1 and the sound object, whose source string is the bare file name,
      // not the temporary path.
      assertEquals(1,o_In.readInt());
      o_Description.readExternal(o_In);
      assertEquals("a.wav",o_Description.getSourceString());
      o_Description.close(true);
    }
  }

  //************************************************************************************************
  // Bounces every object of the timeline into bounce.wav and gives the file.
  private File bounce() throws Exception
  {
    ArrayList<LiveShowObjectInterface> o_Objects=new ArrayList<LiveShowObjectInterface>();
    // Every object of the timeline goes into the bounce list, bridges included if there are any.
    for (int intObject=0;intObject<m_LiveShowSoundVIP.getLiveShowObjectInterfaceCount();intObject++)
      o_Objects.add(m_LiveShowSoundVIP.getLiveShowObjectInterface(intObject));
    File o_WaveFile=m_TempDir.resolve("bounce.wav").toFile();
    // trackbounceReady counts this down. The await below waits up to 10 s for it, whether
    // trackbounce(false) returns before or after the file is done.
    CountDownLatch o_Ready=new CountDownLatch(1);
    LiveShowSoundTrackbounce o_Trackbounce=new LiveShowSoundTrackbounce();
    o_Trackbounce.setLiveShowSoundVip(m_LiveShowSoundVIP);
    o_Trackbounce.setLiveShowObjectInterfaces(o_Objects);
    o_Trackbounce.setWaveFile(o_WaveFile);
    o_Trackbounce.addTrackbounceListener(new LiveShowSoundTrackbounce.Trackbounce_Listener()
    {
      public void trackbounceProgress_Files(int p_IndexFile,int p_CountFiles) {}
      public void trackbounceProgress(long p_Position,long p_Length) {}
      public void trackbounceException(Exception p_Exception) {}
      public void trackbounceStart(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce) {}
      public void trackbounceReady(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce) { o_Ready.countDown(); }
    });
    o_Trackbounce.trackbounce(false);
    assertTrue(o_Ready.await(10,TimeUnit.SECONDS));
    return o_WaveFile;
  }

  //************************************************************************************************
  @Test
  void bounceOfTwoObjectsWritesTheirMix() throws Exception
  {
    addObject(writeWav("a.wav",FRAMES,(short)1000),FRAMES,0,0);
    addObject(writeWav("b.wav",FRAMES,(short)2000),FRAMES,1,FRAMES/2);

    File o_WaveFile=bounce();
    try (AudioInputStream o_In=AudioSystem.getAudioInputStream(o_WaveFile))
    {
      ByteBuffer o_ByteBuffer=ByteBuffer.wrap(o_In.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
      int intChannels=o_In.getFormat().getChannels();
      // The bounce ends where b ends: 2205 + 4410 = 6615 frames, at 2 bytes a sample.
      assertEquals(FRAMES*3/2,o_ByteBuffer.capacity()/(2*intChannels));
      for (int intFrame=0;intFrame<FRAMES*3/2;intFrame++)
      {
        int intExpected=(intFrame<FRAMES/2) ? 1000 : ((intFrame<FRAMES) ? 3000 : 2000);
        // Every channel must be within 1 of the expected sum.
        for (int intChannel=0;intChannel<intChannels;intChannel++)
          assertEquals(intExpected,o_ByteBuffer.getShort((intFrame*intChannels+intChannel)*2),1,"frame "+intFrame);
      }
    }
  }

  //************************************************************************************************
  // A sound file cut short after its object was made: the bounce ends, silent past the cut.
  @Test
  void bounceOfASoundFileShorterThanItsObjectIsSilentPastItsEnd() throws Exception
  {
    File o_File=writeWav("a.wav",FRAMES,(short)1000);
    addObject(o_File,FRAMES,0,0);
    try (RandomAccessFile o_RandomAccessFile=new RandomAccessFile(o_File,"rw"))
    {
      // 44 header bytes plus 2205 frames of 4 bytes cut the file to half its frames, while the
      // object still claims FRAMES.
      o_RandomAccessFile.setLength(44+FRAMES/2*4);
    }

    try (AudioInputStream o_In=AudioSystem.getAudioInputStream(bounce()))
    {
      ByteBuffer o_ByteBuffer=ByteBuffer.wrap(o_In.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
      // The bounce keeps the object's full length of 4410 stereo frames, which is 8820 samples.
      assertEquals(FRAMES*2,o_ByteBuffer.capacity()/2);
      // Each check reads the first channel of a 4-byte frame: 1000 up to frame 2205, then 0.
      for (int intFrame=0;intFrame<FRAMES;intFrame++)
        assertEquals((intFrame<FRAMES/2) ? 1000 : 0,o_ByteBuffer.getShort(intFrame*4),1,"frame "+intFrame);
    }
  }

  //************************************************************************************************
  // An object whose sound file is gone is exported with its old path, and the export goes on.
  @Test
  void exportOfAnObjectWhoseSoundFileIsGoneEnds() throws Exception
  {
    File o_FileA=writeWav("a.wav",FRAMES,(short)1000);
    addObject(o_FileA,FRAMES,0,0);
    addObject(writeWav("b.wav",FRAMES,(short)2000),FRAMES,1,0);
    // Deleted after the object was made, so only the export meets the missing file.
    assertTrue(o_FileA.delete());

    File o_ExportDirectory=m_TempDir.resolve("export").toFile();
    o_ExportDirectory.mkdirs();
    LiveShowSoundSystem.exportedFileList_Clear();
    // The save still returns false, and b's sound is still copied.
    assertFalse(LiveShowSoundVIP.saveSoundVIP(m_LiveShowSoundVIP,new LiveShowProjectDescription(o_ExportDirectory.getPath(),"show"),new LiveShow_ExportDescription(false,true)));
    assertTrue(new File(o_ExportDirectory,"SoundFiles/b.wav").isFile());
  }

  //************************************************************************************************
  // Written through writeExternal, the timeline reads back whole.
  @Test
  void writeExternalWritesTheWholeTimeline() throws Exception
  {
    addObject(writeWav("a.wav",FRAMES,(short)1000),FRAMES,0,0);
    addSceneBridge("Scene 2",1000,500);
    ByteArrayOutputStream o_Bytes=new ByteArrayOutputStream();
    try (ObjectOutputStream o_Out=new ObjectOutputStream(o_Bytes))
    {
      m_LiveShowSoundVIP.writeExternal(o_Out);
    }

    LiveShowSoundVIP o_Loaded=createVIP(false);
    try (ObjectInputStream o_In=new ObjectInputStream(new ByteArrayInputStream(o_Bytes.toByteArray())))
    {
      o_Loaded.readExternal_Objects(o_In,new LiveShowProjectDescription(m_TempDir.toString(),"show"),new LiveShow_ImportDescription(true));
    }
    // Two: the object and the bridge.
    assertEquals(2,o_Loaded.getLiveShowObjectInterfaceCount());
  }

  //************************************************************************************************
  @Test
  void importIntoTheOpenProjectRenamesClashingIDsAndSelectsWhatCameIn() throws Exception
  {
    LiveShowSoundObject o_Object=addObject(writeWav("a.wav",FRAMES,(short)1000),FRAMES,0,0);
    LiveShowSceneBridge o_LiveShowSceneBridge=addSceneBridge("Scene 2",1000,500);
    LiveShowProjectDescription o_Project=new LiveShowProjectDescription(m_TempDir.toString(),"show");
    assertFalse(LiveShowSoundVIP.saveSoundVIP(m_LiveShowSoundVIP,o_Project,new LiveShow_ExportDescription(true,true)));
    // Selected before the import, to check that the import replaces the selection.
    m_LiveShowSoundVIP.addSelectedObject(o_Object);

    // Loads the saved project back into the same timeline.
    LiveShowSoundVIP.loadLiveShowSoundVIP(m_LiveShowSoundVIP,o_Project,new LiveShow_ImportDescription(false),null);

    // Four: the two already there and the two copies the import brought in.
    assertEquals(4,m_LiveShowSoundVIP.getLiveShowObjectInterfaceCount());
    // Only the two imported objects are selected; o_Object lost its selection.
    assertEquals(2,m_LiveShowSoundVIP.getSelectedObjectsCount());
    assertFalse(o_Object.getSelected());
    assertFalse(o_LiveShowSceneBridge.getSelected());
    for (int intObject=0;intObject<4;intObject++)
    {
      LiveShowObjectInterface o_LiveShowObjectInterface=m_LiveShowSoundVIP.getLiveShowObjectInterface(intObject);
      if ((o_LiveShowObjectInterface!=o_Object)&&(o_LiveShowObjectInterface!=o_LiveShowSceneBridge))
      {
        assertTrue(o_LiveShowObjectInterface.getSelected());
        // Each copy got an ID that differs from both originals.
        assertFalse(o_LiveShowObjectInterface.getID().equals(o_Object.getID()));
        assertFalse(o_LiveShowObjectInterface.getID().equals(o_LiveShowSceneBridge.getID()));
      }
    }
  }

  //************************************************************************************************
  @Test
  void cursorSetInsideASceneBridgeFindsOnlySoundObjects() throws Exception
  {
    LiveShowSoundObject o_Object=addObject(writeWav("a.wav",FRAMES,(short)1000),FRAMES,0,0);
    addSceneBridge("Scene 2",1000,500);

    // The play hands every object hit at the cursor to the sound objects' prefetch.
    m_LiveShowSoundVIP.getPlay().setPlayCursor(1200);

    // Frame 1200 lies inside the object (0 to 4410) and inside the bridge (1000 to 1500), yet only
    // the object comes back.
    ArrayList<LiveShowObjectInterface> o_Hits=m_LiveShowSoundVIP.getLiveShowObjects_HitsFrame(null,1200,true,false);
    assertEquals(1,o_Hits.size());
    assertTrue(o_Hits.get(0)==o_Object);
    // At frame 4410, the object's end, nothing is hit, so an object's end frame is not part of it.
    assertEquals(0,m_LiveShowSoundVIP.getLiveShowObjects_HitsFrame(null,FRAMES,true,false).size());
  }
}
