/*
 * Builds a real sound object from a short silent WAV, wraps it in anonymous jingle interfaces and
 * hands them to LiveShowSoundSystem as its jingle container. The system then looks jingles up
 * through that container, by index and by the object's ID. The container is static state of
 * LiveShowSoundSystem, so the finally block resets it to null before the sound objects are closed.
 */
package StartPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import LiveShowObjectPackage.LiveShowJingle;
import LiveShowObjectPackage.LiveShowObjectInterface;

import QuadaNo.LiveShowSoundHD;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;

import SoundPackage.SoundMixers;

import TestTools.SoundTestTools;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The jingle container a host hands in gives its sound objects back by index and by ID.
class LiveShowSoundSystemJingleTest
{
  @TempDir
  Path m_TempDir;

  //************************************************************************************************
  @Test
  void jingleContainerGivesItsSoundObjectByIndexAndID() throws Exception
  {
    // Two zero shorts per frame for 4410 frames.
    File o_SoundFile=SoundTestTools.writeWav(m_TempDir.resolve("jingle.wav").toFile(),SoundMixers.DEFAULT_AUDIOFORMAT,new short[4410*2]);
    LiveShowSoundHD o_LiveShowSoundHD=LiveShowSoundSystem.createLiveShowSoundHD(o_SoundFile);
    assertNotNull(o_LiveShowSoundHD);
    LiveShowSoundObjectDescription o_Description=LiveShowSoundObjectDescription.poolGet();
    // The last two arguments are 0 and 4410, matching the frame count written above.
    LiveShowSoundObject o_LiveShowSoundObject=new LiveShowSoundObject(o_Description,o_LiveShowSoundHD,0,4410);
    // The description is closed as soon as the object is built, and the test goes on using only
    // the object.
    o_Description.close(true);
    LiveShowJingle.JingleInterface o_JingleInterface=new LiveShowJingle.JingleInterface()
    {
      public LiveShowObjectInterface getLiveShowObject() { return o_LiveShowSoundObject; }
    };
    try
    {
      LiveShowSoundSystem.setJingleContainer(new LiveShowJingle.JingleContainerInterface()
      {
        public int getJingleViewCount() { return 1; }
        // Any index other than 0 yields null, as the count of 1 implies.
        public LiveShowJingle.JingleInterface getJingleView(int p_Index) { return (p_Index==0) ? o_JingleInterface : null; }
      });

      assertEquals(1,LiveShowSoundSystem.getJingleObjectCount());
      assertSame(o_LiveShowSoundObject,LiveShowSoundSystem.getJingleObject(0));
      assertSame(o_LiveShowSoundObject,LiveShowSoundSystem.getJingleObject(o_LiveShowSoundObject.getID()));
      // An unknown ID gives null rather than an exception.
      assertNull(LiveShowSoundSystem.getJingleObject("no such ID"));
    }
    finally
    {
      // The container is reset first, so later tests never see one that hands out a closed object.
      LiveShowSoundSystem.setJingleContainer(null);
      o_LiveShowSoundObject.close(true);
      o_LiveShowSoundHD.close();
    }
  }
}
