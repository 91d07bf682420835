/*
 * Drives LiveShowSoundSystem.createLiveShowSoundHD with generated WAV files and with an MP3 made
 * by the ffmpeg binary that JavaCPP bundles. A 48 kHz WAV or an MP3 must come back as a converted
 * WAV beside its source, named with the _PCM_44100_2_S16LE suffix, and a second load of the same
 * source must reuse that file untouched. The library table is read through a helper, and the
 * load-time duplicate check is run against files opened from another folder. Every loaded sound is
 * closed in a finally block.
 */
package StartPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import QuadaNo.LiveShowSoundHD;

import SoundPackage.SoundMixers;

import TestTools.SoundTestTools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

import javax.sound.sampled.AudioFormat;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Loading sound files into the sound system: conversion of other formats with ffmpeg, the sound
// library's table, and the duplicate-name check a host runs before loading.
class LiveShowSoundSystemLoadTest
{
  @TempDir
  Path m_TempDir;

  //************************************************************************************************
  // A stereo 16-bit WAV at p_Rate, p_Frames long, holding a 440 Hz tone.
  private static File writeWav(File p_File,float p_Rate,int p_Frames) throws Exception
  {
    // Two shorts per frame, and both channels carry the same sample.
    short[] shortsSamples=new short[p_Frames*2];
    for (int intFrame=0;intFrame<p_Frames;intFrame++)
      shortsSamples[2*intFrame]=shortsSamples[2*intFrame+1]=(short)(10000*Math.sin(2*Math.PI*440*intFrame/p_Rate));
    // The format is signed and little-endian, which matches the byte order SoundTestTools writes.
    return SoundTestTools.writeWav(p_File,new AudioFormat(p_Rate,16,2,true,false),shortsSamples);
  }

  //************************************************************************************************
  // True when the sound library's table has a row showing this file name.
  private static boolean libraryListsFile(String p_FileName)
  {
    LiveShowSoundHD.SoundHDTableModel o_SoundHDTableModel=LiveShowSoundSystem.getSoundHDTableModel();
    // Every row's file-name column is compared with equals, so the name must match exactly,
    // without its folder.
    for (int intRow=0;intRow<o_SoundHDTableModel.getRowCount();intRow++)
    {
      if (p_FileName.equals(o_SoundHDTableModel.getValueAt(intRow,LiveShowSoundHD.SoundHDTableModel.COLUMNINDEX_FILENAME)))
        return true;
    }
    return false;
  }

  //************************************************************************************************
  @Test
  void a48kHzWaveIsConvertedListedAndReusedOnTheNextLoad() throws Exception
  {
    // 12000 frames at 48 kHz last 0.25 s.
    File o_SoundFile=writeWav(m_TempDir.resolve("tone48k.wav").toFile(),48000f,12000);
    File o_ConvertedFile=m_TempDir.resolve("tone48k_PCM_44100_2_S16LE.wav").toFile();

    LiveShowSoundHD o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(o_SoundFile);
    assertNotNull(o_LiveShowSoundHD);
    try
    {
      assertEquals(o_ConvertedFile,o_LiveShowSoundHD.getSoundFile());
      assertEquals(44100,o_LiveShowSoundHD.getLiveShowWaveHeader().getSampleRate());
      // At 44100 Hz, 0.25 s is 11025 frames, and the delta of 10 frames leaves room for the
      // conversion to differ slightly from that exact count.
      assertEquals(11025,o_LiveShowSoundHD.getFrameLength(),10);
      // The library lists the converted name, not the name of the source.
      assertTrue(libraryListsFile(o_ConvertedFile.getName()));
    }
    finally
    {
      // The first sound is closed before the converted file's attributes are touched below.
      o_LiveShowSoundHD.close();
    }

    // Any new conversion would write the file again; its old time and identity must stay.
    assertTrue(o_ConvertedFile.setLastModified(1000000000000L));
    // fileKey identifies the file on disk, so a delete followed by a rewrite would change it even
    // if the time were set back.
    Object o_FileKey=Files.readAttributes(o_ConvertedFile.toPath(),BasicFileAttributes.class).fileKey();
    o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(o_SoundFile);
    assertNotNull(o_LiveShowSoundHD);
    try
    {
      assertEquals(o_ConvertedFile,o_LiveShowSoundHD.getSoundFile());
      assertEquals(1000000000000L,o_ConvertedFile.lastModified());
      assertEquals(o_FileKey,Files.readAttributes(o_ConvertedFile.toPath(),BasicFileAttributes.class).fileKey());
      // The reused file still reports 44100 Hz.
      assertEquals(44100f,o_LiveShowSoundHD.getAudioFormat().getSampleRate());
    }
    finally
    {
      o_LiveShowSoundHD.close();
    }
  }

  //************************************************************************************************
  @Test
  void anMp3IsConverted() throws Exception
  {
    File o_WaveFile=writeWav(m_TempDir.resolve("source.wav").toFile(),44100f,11025);
    File o_Mp3File=m_TempDir.resolve("song.mp3").toFile();
    // Loader.load(ffmpeg.class) extracts the bundled ffmpeg executable and returns its path. The
    // -v error option limits ffmpeg's log to errors, and libmp3lame encodes the MP3.
    Process o_Process=new ProcessBuilder(Loader.load(ffmpeg.class),"-v","error","-i",o_WaveFile.getPath(),"-codec:a","libmp3lame",o_Mp3File.getPath())
        .redirectErrorStream(true).start();
    // The output is read to its end before waitFor, so a full pipe cannot stall the process.
    o_Process.getInputStream().readAllBytes();
    assertEquals(0,o_Process.waitFor());

    LiveShowSoundHD o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(o_Mp3File);
    assertNotNull(o_LiveShowSoundHD);
    try
    {
      // The converted name keeps the source's folder and base name, and only .mp3 is replaced by
      // the suffix and .wav.
      assertEquals(m_TempDir.resolve("song_PCM_44100_2_S16LE.wav").toFile(),o_LiveShowSoundHD.getSoundFile());
      assertEquals(2,o_LiveShowSoundHD.getLiveShowWaveHeader().getChannels());
      // The encoder adds some silence at both ends.
      assertTrue(o_LiveShowSoundHD.getFrameLength()>=11025,"frames "+o_LiveShowSoundHD.getFrameLength());
    }
    finally
    {
      o_LiveShowSoundHD.close();
    }
  }

  //************************************************************************************************
  @Test
  void aFileNamedWithoutFolderIsConvertedBesideIt() throws Exception
  {
    // Created in the working folder and removed again.
    String stringName="LiveShowSoundSystemLoadTest_relative48k";
    // The path is relative and the expected file is compared in absolute form, so getSoundFile
    // must return an absolute path to the file written beside the source in the working folder.
    File o_SoundFile=new File(stringName+".wav");
    File o_ConvertedFile=new File(stringName+"_PCM_44100_2_S16LE.wav").getAbsoluteFile();
    // The variable stays null until the load succeeds, so the finally block knows whether there is
    // anything to close.
    LiveShowSoundHD o_LiveShowSoundHD=null;
    try
    {
      // 4800 frames at 48 kHz last 0.1 s.
      writeWav(o_SoundFile,48000f,4800);
      o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(o_SoundFile);
      assertNotNull(o_LiveShowSoundHD);
      assertEquals(o_ConvertedFile,o_LiveShowSoundHD.getSoundFile());
      assertTrue(o_ConvertedFile.isFile());
    }
    finally
    {
      if (o_LiveShowSoundHD!=null)
        o_LiveShowSoundHD.close();
      // Both files are deleted even when an assertion failed, leaving the working folder as it
      // was.
      o_SoundFile.delete();
      o_ConvertedFile.delete();
    }
  }

  //************************************************************************************************
  @Test
  void loadCheckFindsALoadedFileOfTheSameNameInAnotherFolder() throws Exception
  {
    // Two folders let the same file name exist twice.
    File o_DirectoryLoaded=Files.createDirectory(m_TempDir.resolve("loaded")).toFile();
    File o_DirectoryNew=Files.createDirectory(m_TempDir.resolve("new")).toFile();
    // 441 frames at 44100 Hz last a hundredth of a second, which keeps these files small.
    File o_LoadedFile=writeWav(new File(o_DirectoryLoaded,"dupSong.wav"),44100f,441);
    // This file already carries the name that a 48 kHz dupTone.wav gets after conversion.
    File o_LoadedConvertedFile=writeWav(new File(o_DirectoryLoaded,"dupTone_PCM_44100_2_S16LE.wav"),44100f,441);
    // Both sounds stay open through the checks below, so they are the loaded files the checks
    // compare against.
    LiveShowSoundHD o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(o_LoadedFile);
    LiveShowSoundHD o_LiveShowSoundHDConverted=LiveShowSoundSystem.createLiveShowSoundHD(o_LoadedConvertedFile);
    try
    {
      // This is the format that converted names are computed for.
      AudioFormat o_AudioFormat=SoundMixers.DEFAULT_AUDIOFORMAT;
      // Same name, other folder: clashes with the loaded file.
      assertEquals(o_LoadedFile,LiveShowSoundSystem.checkSoundFileNameDuplicated_load(writeWav(new File(o_DirectoryNew,"dupSong.wav"),44100f,441),o_AudioFormat));
      // A 48 kHz file clashes by the name it gets after conversion.
      assertEquals(o_LoadedConvertedFile,LiveShowSoundSystem.checkSoundFileNameDuplicated_load(writeWav(new File(o_DirectoryNew,"dupTone.wav"),48000f,480),o_AudioFormat));
      // A name with no loaded counterpart gives null.
      assertNull(LiveShowSoundSystem.checkSoundFileNameDuplicated_load(writeWav(new File(o_DirectoryNew,"dupOther.wav"),44100f,441),o_AudioFormat));
      // The loaded file itself does not clash.
      assertNull(LiveShowSoundSystem.checkSoundFileNameDuplicated_load(o_LoadedFile,o_AudioFormat));
    }
    finally
    {
      // The sounds are closed in finally so that a failed check does not leave them open for later
      // tests.
      o_LiveShowSoundHD.close();
      o_LiveShowSoundHDConverted.close();
    }
  }
}
