package SoundPackage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Sound-line frames written to players come out of the stand-in sound card as mixed PCM.
class SoundBuffer_PlayerTest
{
  /**
   * Frames are laid out with COUNT lines each, so line n of frame f is at f*COUNT+n.
   */
  private static final int COUNT = SoundMixers.SOUND_SOUNDLINES_COUNT;

  @BeforeAll
  static void activateStandIn()
  {
    SoundMixers.SoundMixer o_StandIn = null;
    for (SoundMixers.SoundMixer o_SoundMixer : SoundMixers.getSoundMixers())
    {
      // Only that card stays active, so the recordings hold all the output.
      if (o_SoundMixer.getName().startsWith("Stand-in"))
        o_StandIn = o_SoundMixer;
      else
        SoundMixers.setSoundMixerActive(o_SoundMixer, false);
    }
    assertNotNull(o_StandIn, "the stand-in sound card is listed");
    SoundMixers.setSoundMixerActive(o_StandIn, true);
  }

  @AfterEach
  void resetVolume()
  {
    // The main volume is static, so it is set back to 1.0 after each test.
    SoundMixers.setMainVolume(1.0);
  }

  @Test
  void framesComeOutWithVolumeAndLineMapping() throws Exception
  {
    // +10 dB main volume: loudness 2.0 is an amplitude gain of 10^(10/20).
    SoundMixers.setMainVolume(2.0);
    SoundMixers.SoundBuffer_Player o_Player = SoundMixers.createSoundBuffer_Player(SoundMixers.BUFFERSIZE_FRAMES_PLAYBUFFER);
    int intFrames = 2205;
    double[] doubleLines = new double[intFrames * COUNT];
    for (int intFrame = 0; intFrame < intFrames; intFrame++)
    {
      // At gain 10^0.5 ≈ 3.162, 0.1*32767*3.162 ≈ 10362 and -0.05 gives -5181.
      doubleLines[intFrame * COUNT + 0] = 0.1;
      doubleLines[intFrame * COUNT + 1] = -0.05;
      // 0.5*32767*3.162 ≈ 51810 is beyond the 16-bit range and is cut to 32767.
      doubleLines[intFrame * COUNT + 2] = 0.5;  // clips
      doubleLines[intFrame * COUNT + 7] = 0.2;
      doubleLines[intFrame * COUNT + 8] = 0.3;  // beyond the card's 8 channels
    }
    o_Player.start();
    // writeFrames returns how many frames it took, here all 2205.
    assertEquals(intFrames, o_Player.writeFrames(doubleLines, intFrames));
    // Stopping plays out what is pending, so nothing of the end is lost.
    o_Player.stopAndDrain();
    o_Player.close();

    short[] shortFrame = { 10362, -5181, 32767, 0, 0, 0, 0, 20724 };
    // All 2205 frames must appear as one unbroken run of this frame.
    assertEquals(intFrames, waitForRun(shortFrame, intFrames));
  }

  @Test
  void playersAreSummed() throws Exception
  {
    SoundMixers.SoundBuffer_Player o_PlayerA = SoundMixers.createSoundBuffer_Player(SoundMixers.BUFFERSIZE_FRAMES_PLAYBUFFER);
    SoundMixers.SoundBuffer_Player o_PlayerB = SoundMixers.createSoundBuffer_Player(SoundMixers.BUFFERSIZE_FRAMES_PLAYBUFFER);
    int intFrames = 22050;
    double[] doubleLinesA = new double[intFrames * COUNT];
    double[] doubleLinesB = new double[intFrames * COUNT];
    for (int intFrame = 0; intFrame < intFrames; intFrame++)
    {
      doubleLinesA[intFrame * COUNT + 3] = 0.25;
      doubleLinesB[intFrame * COUNT + 3] = 0.125;
      doubleLinesB[intFrame * COUNT + 4] = 0.0625;
    }
    o_PlayerA.start();
    o_PlayerB.start();
    // B writes on its own thread while A writes on this one, so both play at the same time.
    Thread o_Thread = new Thread(() -> o_PlayerB.writeFrames(doubleLinesB, intFrames));
    o_Thread.start();
    o_PlayerA.writeFrames(doubleLinesA, intFrames);
    o_Thread.join();
    o_PlayerA.stopAndDrain();
    o_PlayerB.stopAndDrain();
    o_PlayerA.close();
    o_PlayerB.close();

    // Both players play at the same time, so most of the half second holds their sum.
    short[] shortFrame = { 0, 0, 0, 12288, 2048, 0, 0, 0 };
    // Only half the frames are required, since the two players need not start together and their
    // ends are not summed.
    assertTrue(waitForRun(shortFrame, intFrames / 2) >= intFrames / 2);
  }

  // The longest run of p_Frame in the recordings, once it reaches p_MinFrames or after 5 s.
  private static int waitForRun(short[] p_Frame, int p_MinFrames) throws Exception
  {
    int intBest = 0;
    // The recording files may still grow after the players close, so they are polled for up to 5
    // s.
    long longEnd = System.currentTimeMillis() + 5000;
    while (System.currentTimeMillis() < longEnd)
    {
      // Each pass scans every file again and keeps the longest run.
      intBest = 0;
      for (File o_File : new File(System.getProperty("standin.soundcard.dir")).listFiles())
      {
        intBest = Math.max(intBest, findRun(Files.readAllBytes(o_File.toPath()), p_Frame));
      }
      // The loop stops early at the first pass that reaches p_MinFrames; otherwise it returns the
      // best run seen, which may be shorter.
      if (intBest >= p_MinFrames)
        break;
      Thread.sleep(100);
    }
    return intBest;
  }

  private static int findRun(byte[] p_Wav, short[] p_Frame)
  {
    ByteBuffer o_Buffer = ByteBuffer.wrap(p_Wav).order(ByteOrder.LITTLE_ENDIAN);
    // In the 44-byte WAV header the channel count is the 16-bit value at byte offset 22.
    int intChannels = o_Buffer.getShort(22);
    // A file with another channel count cannot hold the frame, so it counts as 0.
    if (intChannels != p_Frame.length)
      return 0;
    int intBest = 0;
    int intRun = 0;
    // Samples start after the 44-byte header, and each step moves by one frame of 2*intChannels
    // bytes; a partial last frame is skipped.
    for (int intPos = 44; intPos + 2 * intChannels <= p_Wav.length; intPos += 2 * intChannels)
    {
      boolean boolMatch = true;
      for (int intChannel = 0; intChannel < intChannels; intChannel++)
      {
        if (o_Buffer.getShort(intPos + 2 * intChannel) != p_Frame[intChannel])
          boolMatch = false;
      }
      // Any channel that differs ends the current run, which restarts at 0.
      intRun = boolMatch ? intRun + 1 : 0;
      intBest = Math.max(intBest, intRun);
    }
    return intBest;
  }
}
