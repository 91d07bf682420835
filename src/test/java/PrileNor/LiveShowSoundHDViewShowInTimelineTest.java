/*
 * Tests the library's "show in timeline" button, which selects every timeline object that plays
 * the sound chosen in the library. Two sounds are loaded and a timeline is registered with the
 * system. The timeline gets three sound objects on two tracks plus a scene bridge, and an
 * unrelated object is pre-selected. After the library rows have caught up on the event thread,
 * only sound A is chosen and the button is clicked. Exactly the two objects of A must end up
 * selected. The finally block undoes all of this in reverse order: the library selection, then the
 * registration, the timeline and the sounds.
 */
package PrileNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LiveShowObjectPackage.LiveShowObjectDescription;

import LiveShowVirtualPackage.LiveShowSceneBridge;
import LiveShowVirtualPackage.LiveShowVIPTrack;

import QuadaNo.LiveShowSoundHD;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;
import QuaroNo.LiveShowSoundVIP;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowSoundSystem;

import TestTools.SoundTestTools;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// "Show in timeline" in the library selects the timeline objects that use the selected sound.
class LiveShowSoundHDViewShowInTimelineTest
{
  @TempDir
  File m_TempDir;

  @Test
  void showInTimelineSelectsTheObjectsOfTheSelectedSound() throws Exception
  {
    LiveShowSoundHD o_SoundA = LiveShowSoundSystem.createLiveShowSoundHD(writeWav("a.wav"));
    LiveShowSoundHD o_SoundB = LiveShowSoundSystem.createLiveShowSoundHD(writeWav("b.wav"));
    assertNotNull(o_SoundA);
    assertNotNull(o_SoundB);
    LiveShowSoundVIP o_LiveShowSoundVIP = new LiveShowSoundVIP(true);
    // The button acts on the timeline registered here, so this must happen before any click.
    LiveShowSoundSystem.setLiveShowSoundVIP(o_LiveShowSoundVIP);
    LiveShowSoundHDView o_View = LiveShowSoundSystem.getLiveShowSoundHDView();
    try
    {
      LiveShowVIPTrack o_Track1 = o_LiveShowSoundVIP.createLiveShowVipTrack();
      LiveShowVIPTrack o_Track2 = o_LiveShowSoundVIP.createLiveShowVipTrack();
      // Sound A is used twice, at frame 0 on track 1 and at frame 5000 on track 2; B sits at 10000
      // on track 1, so matching must go by sound, not by track.
      LiveShowSoundObject o_ObjectA1 = addObject(o_Track1, o_SoundA, 0);
      LiveShowSoundObject o_ObjectB = addObject(o_Track1, o_SoundB, 10000);
      LiveShowSoundObject o_ObjectA2 = addObject(o_Track2, o_SoundA, 5000);
      // A scene bridge is in the timeline too; it uses no sound.
      LiveShowObjectDescription o_Description = LiveShowSoundObjectDescription.poolGet();
      // Object type 2 makes the description a scene bridge; its length of 1000 frames puts it at
      // 3000..4000 once added.
      o_Description.setObjectType(2);
      o_Description.setName("bridge");
      o_Description.setFrameLength(1000);
      LiveShowSceneBridge o_LiveShowSceneBridge = o_LiveShowSoundVIP.createLiveShowSceneBridge(o_Description);
      o_LiveShowSoundVIP.addLiveShowSceneBridge(o_LiveShowSceneBridge, 3000);
      // The description is closed only after the bridge has been made from it; addObject keeps the
      // same order.
      o_Description.close(true);
      // An earlier selection is replaced.
      o_LiveShowSoundVIP.addSelectedObject(o_ObjectB);

      // The library's rows follow the model on the event thread.
      EventQueue.invokeAndWait(() -> {});
      EventQueue.invokeAndWait(() ->
      {
        // Clearing first leaves A as the only chosen sound whatever an earlier test left selected.
        o_View.clearSelectedSoundHDs();
        o_View.addSelectedSoundHD(o_SoundA);
        AbstractButton o_Button = SoundTestTools.findButton(o_View, "Selects all objects in timeline using this sound file.");
        assertTrue(o_Button.isEnabled());
        o_Button.doClick();
      });
      // 2 means A1 and A2 only: neither B nor the bridge, which has no sound, may be picked up.
      assertEquals(2, o_LiveShowSoundVIP.getSelectedObjectsCount());
      assertTrue(o_ObjectA1.getSelected());
      assertTrue(o_ObjectA2.getSelected());
      assertFalse(o_ObjectB.getSelected());
    }
    finally
    {
      // The library selection is cleared on the event thread before the timeline is unregistered
      // and closed and the sounds are closed.
      EventQueue.invokeAndWait(() -> o_View.clearSelectedSoundHDs());
      LiveShowSoundSystem.removeLiveShowSoundVIP(o_LiveShowSoundVIP);
      o_LiveShowSoundVIP.close();
      o_SoundA.close();
      o_SoundB.close();
    }
  }

  // A sound object of the whole sound on a track of the timeline at p_FrameStart.
  private static LiveShowSoundObject addObject(LiveShowVIPTrack p_LiveShowVIPTrack, LiveShowSoundHD p_LiveShowSoundHD, long p_FrameStart)
  {
    LiveShowSoundObjectDescription o_Description = LiveShowSoundObjectDescription.poolGet();
    // The object plays the sound from frame 0 to its full frame length.
    LiveShowSoundObject o_LiveShowSoundObject = new LiveShowSoundObject(o_Description, p_LiveShowSoundHD, 0, p_LiveShowSoundHD.getFrameLength());
    o_Description.close(true);
    p_LiveShowVIPTrack.addLiveShowObjectInterface(o_LiveShowSoundObject, p_FrameStart);
    return o_LiveShowSoundObject;
  }

  // 0.1 s of silence in the default format.
  private File writeWav(String p_Name) throws Exception
  {
    // 8820 shorts give 4410 stereo frames.
    return SoundTestTools.writeWav(new File(m_TempDir, p_Name), SoundMixers.DEFAULT_AUDIOFORMAT, new short[4410 * 2]);
  }
}
