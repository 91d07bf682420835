/*
 * Tests what happens when a sound object's file is not where its description says. In the first
 * test the source names a missing folder, and the object is still built from the file of the same
 * name in the project's SoundFiles folder. The description is then updated to that place. In the
 * second test, with the "discard all" choice already set, an object built with no sound has none,
 * and a description with no source gives no object. Both tests reset the shared project
 * description.
 */
package QuaroNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import LiveShowObjectPackage.LiveShowObjectInterface;
import LiveShowObjectPackage.LiveShowProjectDescription;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowSoundSystem;

import TestTools.SoundTestTools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A sound object whose file has moved is found again in the project's sound folder; one whose
// file is not found is made without it.
class LiveShowSoundObjectLostFileTest
{
  @TempDir
  Path m_TempDir;

  //************************************************************************************************
  @Test
  void movedSoundFileIsFoundInTheProjectSoundFolder() throws Exception
  {
    // The project folder is "project" under the temporary folder, and the file lies in its
    // SoundFiles folder.
    File o_SoundDirectory=Files.createDirectories(m_TempDir.resolve("project/SoundFiles")).toFile();
    File o_SoundFile=SoundTestTools.writeWav(new File(o_SoundDirectory,"moved.wav"),SoundMixers.DEFAULT_AUDIOFORMAT,new short[4410*2]);

    LiveShowSoundVIP o_LiveShowSoundVIP=new LiveShowSoundVIP(true);
    LiveShowSoundSystem.setLiveShowProjectDescription(new LiveShowProjectDescription(m_TempDir.resolve("project").toString(),"show"));
    LiveShowSoundObjectDescription o_Description=LiveShowSoundObjectDescription.poolGet();
    LiveShowObjectInterface o_LiveShowObjectInterface=null;
    try
    {
      // Object type 1 makes the timeline build a sound object, which is why the cast below holds.
      o_Description.setObjectType(1);
      // Only the file name "moved.wav" matches the real file; the folder "gone" does not exist.
      o_Description.setSourceString(m_TempDir.resolve("gone/moved.wav").toString());
      o_LiveShowObjectInterface=o_LiveShowSoundVIP.createLiveShowObject(o_Description);

      assertNotNull(o_LiveShowObjectInterface);
      LiveShowSoundObject o_LiveShowSoundObject=(LiveShowSoundObject)o_LiveShowObjectInterface;
      assertEquals(o_SoundFile,o_LiveShowSoundObject.getLiveShowSoundHD().getSoundFile());
      // The description keeps the place the file was found at.
      assertEquals(o_SoundFile,new File(o_Description.getSourceString()));
    }
    finally
    {
      // The object is closed only if it was made, since a failed create leaves it null.
      if (o_LiveShowObjectInterface!=null)
        o_LiveShowObjectInterface.close(true);
      o_Description.close(true);
      o_LiveShowSoundVIP.close();
      LiveShowSoundSystem.setLiveShowProjectDescription(null);
    }
  }

  //************************************************************************************************
  // After "discard all" in the lost-file dialog: an object whose sound is not found, or whose
  // description names none, is made without a sound.
  @Test
  void objectWhoseSoundIsNotFoundIsMadeWithoutIt() throws Exception
  {
    LiveShowSoundVIP o_LiveShowSoundVIP=new LiveShowSoundVIP(true);
    LiveShowSoundSystem.setLiveShowProjectDescription(new LiveShowProjectDescription(m_TempDir.toString(),"show"));
    // This flag is the choice the test's comment calls "discard all"; it is set before any object
    // is made.
    LiveShowSoundSystem.s_FIleNotFoundCancelAll=true;
    LiveShowSoundObjectDescription o_Description=LiveShowSoundObjectDescription.poolGet();
    try
    {
      // A null sound is accepted and the object then reports none.
      LiveShowSoundObject o_LiveShowSoundObject=new LiveShowSoundObject(o_Description,null,0,4410);
      assertNull(o_LiveShowSoundObject.getLiveShowSoundHD());
      o_LiveShowSoundObject.close(true);

      o_Description.setObjectType(1);
      o_Description.setSourceString(null);
      // With no source at all, createLiveShowObject gives null instead of an object.
      assertNull(o_LiveShowSoundVIP.createLiveShowObject(o_Description));
    }
    finally
    {
      o_Description.close(true);
      o_LiveShowSoundVIP.close();
      LiveShowSoundSystem.setLiveShowProjectDescription(null);
    }
  }
}
