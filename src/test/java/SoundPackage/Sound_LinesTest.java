/*
 * Exercises the routing table of a sound on one object, where each step rests on the state the
 * step before left behind. A parent channel count of 2 is set first because the add rules check
 * channels against it. The steps then run through refused adds, an add that extends the parent,
 * ordering and volume updates, removal, and a copy whose parent is shrunk.
 */
package SoundPackage;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// The routing table of a sound: its rules.
class Sound_LinesTest
{
  @Test
  void routingRules()
  {
    SoundMixers.Sound_Lines o_Sound_Lines = new SoundMixers.Sound_Lines();
    // Channels 0 and 1 exist, so channel 2 is the first one beyond the parent.
    o_Sound_Lines.setParentChannelCount(2);

    // With proof the channel must exist; the line must exist in any case.
    assertFalse(o_Sound_Lines.addSoundLineFactor(2, 0, 1.0, true));
    // The line number equal to the count is refused, and so is -1 on the next line.
    assertFalse(o_Sound_Lines.addSoundLineFactor(0, SoundMixers.SOUND_SOUNDLINES_COUNT, 1.0, false));
    assertFalse(o_Sound_Lines.addSoundLineFactor(0, -1, 1.0, false));
    // The refused add with proof on channel 2 left no channel behind.
    assertNull(o_Sound_Lines.getSound_Channel_Lines(2));

    // Without proof a new channel extends the parent.
    assertTrue(o_Sound_Lines.addSoundLineFactor(2, 5, 0.5, false));
    // Channel 2 now exists and holds its one factor.
    assertEquals(1, o_Sound_Lines.getSound_Channel_LinesCount(2));

    // Factors of a channel are kept in line order; the same route again changes only its volume.
    assertTrue(o_Sound_Lines.addSoundLineFactor(0, 3, 1.0, true));
    assertTrue(o_Sound_Lines.addSoundLineFactor(0, 1, 1.0, true));
    // The same line with the same volume reports false because nothing changed, while the same
    // line with a new volume reports true.
    assertFalse(o_Sound_Lines.addSoundLineFactor(0, 3, 1.0, true));
    assertTrue(o_Sound_Lines.addSoundLineFactor(0, 3, 0.25, true));
    SoundMixers.Sound_Channel_Lines o_Channel0 = o_Sound_Lines.getSound_Channel_Lines(0);
    assertEquals(2, o_Channel0.getSoundLineFactorsCount());
    assertEquals(1, o_Channel0.getSoundLineFactorByIndex(0).getSoundLineNumber());
    assertEquals(3, o_Channel0.getSoundLineFactorByIndex(1).getSoundLineNumber());
    assertEquals(0.25, o_Channel0.getSoundLineFactorByIndex(1).getVolumeFactor());
    // Index 2 is past the two factors, so the result is null rather than an exception.
    assertNull(o_Sound_Lines.getSoundLineFactorByIndex(0, 2));

    assertTrue(o_Sound_Lines.removeSoundLineFactor(0, 1));
    // Removing a route that is already gone reports false.
    assertFalse(o_Sound_Lines.removeSoundLineFactor(0, 1));
    assertEquals(1, o_Sound_Lines.getSound_Channel_LinesCount(0));

    // A copy is equal and independent; a smaller parent drops its channels beyond the count.
    SoundMixers.Sound_Lines o_Copy = new SoundMixers.Sound_Lines();
    o_Sound_Lines.copyTo(o_Copy);
    assertEquals(o_Sound_Lines, o_Copy);
    // Cutting the parent to one channel drops channels 1 and 2 of the copy only, and the original
    // still has channel 2, so the copy is independent.
    o_Copy.setParentChannelCount(1);
    assertNull(o_Copy.getSound_Channel_Lines(1));
    assertNotEquals(o_Sound_Lines, o_Copy);
    assertEquals(1, o_Sound_Lines.getSound_Channel_LinesCount(2));
  }
}
