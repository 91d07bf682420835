/*
 * Builds a small stereo WAV of known ramps in a temporary folder, opens it through
 * LiveShowSoundSystem, and checks the .lsg file that the open writes beside it. The checks cover
 * its size, its header fields, and the min/max values per display point, both at a coarse zoom
 * served from the stored blocks and at a fine zoom served from the samples. It then overwrites one
 * stored value on disk and opens the sound again. The changed value coming back proves the second
 * open reads the file instead of rebuilding it.
 */
package PrileNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import QuadaNo.LiveShowSoundHD;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowSoundSystem;

import TestTools.SoundTestTools;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The waveform file (.lsg) beside a sound: built on first use, read back on the next open, and
// the min/max envelope the waveform view draws from it.
class LiveShowPrileNorFileTest
{
  // 100 ms at 44100 Hz: 44 Small, 3 Middle, 1 Large and 1 Largest block.
  private static final int FRAMES=4400;

  @TempDir
  Path m_TempDir;

  //************************************************************************************************
  // Channel 0 of frame f: every 400 frames a ramp of 400 steps around p*1000; channel 1 negated.
  private static short sample(int p_Frame)
  {
    // Frame 399 gives 0+399-200 = 199 and frame 400 gives 1000+0-200 = 800, so each 400-frame run
    // spans p*1000-200 to p*1000+199; the largest value, at frame 4399, is 10199, well within a
    // short.
    return (short)((p_Frame/400)*1000+(p_Frame%400)-200);
  }

  //************************************************************************************************
  // A 16-bit value as the .lsg stores it: scaled to -1..1, then by 32767, truncated.
  private static int stored(int p_Value)
  {
    // The cast truncates toward zero: stored(-200) is -199.99, cut to -199, and stored(199) is
    // 198.99, cut to 198, so expected values must pass through here rather than be compared raw.
    return (short)(p_Value/32768.0*32767);
  }

  //************************************************************************************************
  private File writeWav() throws Exception
  {
    // Interleaved stereo: element 2f is channel 0 of frame f and element 2f+1 is channel 1.
    short[] shortsSamples=new short[FRAMES*2];
    for (int intFrame=0;intFrame<FRAMES;intFrame++)
    {
      shortsSamples[2*intFrame]=sample(intFrame);
      shortsSamples[2*intFrame+1]=(short)-sample(intFrame);
    }
    return SoundTestTools.writeWav(m_TempDir.resolve("wave.wav").toFile(),SoundMixers.DEFAULT_AUDIOFORMAT,shortsSamples);
  }

  //************************************************************************************************
  private static ArrayList<LiveShowPrileNorFile.GraphicsFrame> graphicFrames(LiveShowPrileNorFile p_LiveShowPrileNorFile,int p_Points,long p_FrameEnd)
  {
    ArrayList<LiveShowPrileNorFile.GraphicsFrame> o_GraphicsFrames=new ArrayList<LiveShowPrileNorFile.GraphicsFrame>();
    // One two-channel GraphicsFrame per point is put in the list before the call, and its values
    // are read after it; points 0 to p_Points share frames 0 to p_FrameEnd.
    for (int intPoint=0;intPoint<p_Points;intPoint++)
      o_GraphicsFrames.add(new LiveShowPrileNorFile.GraphicsFrame(2));
    assertNotNull(p_LiveShowPrileNorFile.getGraphicFrames(o_GraphicsFrames,0,p_Points,0,p_FrameEnd));
    return o_GraphicsFrames;
  }

  //************************************************************************************************
  @Test
  void graphicsFileIsWrittenBesideTheSoundReadBackAndGivesTheEnvelope() throws Exception
  {
    File o_SoundFile=writeWav();
    File o_GraphicsFile=m_TempDir.resolve("wave.lsg").toFile();

    LiveShowSoundHD o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(o_SoundFile);
    assertNotNull(o_LiveShowSoundHD);
    try
    {
      LiveShowPrileNorFile o_LiveShowPrileNorFile=o_LiveShowSoundHD.getLiveShowPrileNorFile();
      assertEquals(o_GraphicsFile,o_LiveShowSoundHD.getPrileNorFile());

      byte[] bytesGraphics=Files.readAllBytes(o_GraphicsFile.toPath());
      // The header is 76 bytes: an int, a long, two ints and a long (28), four int reductions (16)
      // and four long block counts (32); each of the 49 blocks then takes 8 bytes, 4 for each of
      // the two channels.
      assertEquals(76+(1+1+3+44)*2*4,bytesGraphics.length);
      ByteBuffer o_Header=ByteBuffer.wrap(bytesGraphics).order(ByteOrder.LITTLE_ENDIAN);
      assertEquals(1,o_Header.getInt());
      assertEquals(o_SoundFile.lastModified(),o_Header.getLong());
      assertEquals(44100,o_Header.getInt());
      assertEquals(2,o_Header.getInt());
      assertEquals(FRAMES,o_Header.getLong());
      // Each block count is the frame count over the reduction, rounded up: 4400/100 = 44,
      // 4400/1764 = 2.49 gives 3, and 22050 and 88200 both exceed 4400 and give 1.
      int[] intsReductions={88200,22050,1764,100};
      for (int intReduction:intsReductions)
        assertEquals(intReduction,o_Header.getInt());
      long[] longsBlocks={1,1,3,44};
      for (long longBlocks:longsBlocks)
        assertEquals(longBlocks,o_Header.getLong());

      // 400 frames a point: taken from the Small blocks of the file.
      ArrayList<LiveShowPrileNorFile.GraphicsFrame> o_GraphicsFrames=graphicFrames(o_LiveShowPrileNorFile,11,FRAMES);
      for (int intPoint=0;intPoint<11;intPoint++)
      {
        LiveShowPrileNorFile.GraphicsFrame o_GraphicsFrame=o_GraphicsFrames.get(intPoint);
        // Point 0 covers frames 0 to 399, so channel 0 spans -200..199, stored as -199 and 198;
        // channel 1 mirrors it as stored(-199) = -198 and stored(200) = 199.
        assertEquals(stored(intPoint*1000-200),o_GraphicsFrame.getChannelMinValue(0),"point "+intPoint);
        assertEquals(stored(intPoint*1000+199),o_GraphicsFrame.getChannelMaxValue(0),"point "+intPoint);
        assertEquals(stored(-(intPoint*1000+199)),o_GraphicsFrame.getChannelMinValue(1),"point "+intPoint);
        assertEquals(stored(-(intPoint*1000-200)),o_GraphicsFrame.getChannelMaxValue(1),"point "+intPoint);
      }
      // 10 frames a point: taken from the samples of the sound file.
      o_GraphicsFrames=graphicFrames(o_LiveShowPrileNorFile,4,40);
      for (int intPoint=0;intPoint<4;intPoint++)
      {
        // Point p covers frames 10p to 10p+9, whose raw samples run from 10p-200 to 10p-191; these
        // are unscaled, unlike the block values above.
        assertEquals(intPoint*10-200,o_GraphicsFrames.get(intPoint).getChannelMinValue(0),"point "+intPoint);
        assertEquals(intPoint*10-191,o_GraphicsFrames.get(intPoint).getChannelMaxValue(0),"point "+intPoint);
      }
    }
    finally
    {
      o_LiveShowSoundHD.close();
    }

    // A stored value changed on disk shows on the next open only if the file is read, not rebuilt.
    try (RandomAccessFile o_RandomAccessFile=new RandomAccessFile(o_GraphicsFile,"rw"))
    {
      // Channel 0 minimum of the first Small block, after the Largest, Large and Middle blocks.
      o_RandomAccessFile.seek(76+(1+1+3)*2*4);
      // Offset 76+5*8 = 116; the short is written little-endian, matching how the header was read.
      o_RandomAccessFile.write(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short)-30000).array());
    }
    o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(o_SoundFile);
    assertNotNull(o_LiveShowSoundHD);
    try
    {
      ArrayList<LiveShowPrileNorFile.GraphicsFrame> o_GraphicsFrames=graphicFrames(o_LiveShowSoundHD.getLiveShowPrileNorFile(),11,FRAMES);
      assertEquals(-30000,o_GraphicsFrames.get(0).getChannelMinValue(0));
      // Point 1 still gives stored(800) = 799, so only the first Small block changed.
      assertEquals(stored(1000-200),o_GraphicsFrames.get(1).getChannelMinValue(0));
    }
    finally
    {
      o_LiveShowSoundHD.close();
    }
  }
}
