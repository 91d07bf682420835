/*
 * Loads a private copy of fernweh.wav and checks a sound object built on it. The object copies its
 * description's values when it is made. It turns fade lengths into linear factors and back, and it
 * is cut where its sound ends. Closing the sound also closes the object, and the object's
 * description goes back to the pool once.
 */
package LiveShowObjectPackage;

import static org.junit.jupiter.api.Assertions.*;

import QuadaNo.LiveShowSoundHD;
import QuadaNo.LiveShowSoundTrackbounce;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;

import StartPackage.LiveShowSoundSystem;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// A sound object's own description, its fade and volume rules and its close, on a loaded sound.
class LiveShowObjectTest
{
	@TempDir
	Path m_TempDir;
	
	/**
	 * Files.copy throws and fails the test if fernweh.wav is not in the working directory.
	 */
	private LiveShowSoundHD loadSound() throws Exception
	{
		File o_File = m_TempDir.resolve("fernweh.wav").toFile();
		Files.copy(Path.of("fernweh.wav"), o_File.toPath());
		LiveShowSoundHD o_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD(o_File);
		assertNotNull(o_LiveShowSoundHD);
		return o_LiveShowSoundHD;
	}
	
	@Test
	void objectKeepsItsCopyWhenTheLoaderReleasesTheDescription() throws Exception
	{
		LiveShowSoundHD o_LiveShowSoundHD = loadSound();
		// Clearing the pool first means the assertSame below passes only if close(true) put this
		// very instance back.
		LiveShowSoundObjectDescription.poolClear();
		LiveShowSoundObjectDescription o_Description = LiveShowSoundObjectDescription.poolGet();
		o_Description.setObjectType(1);
		o_Description.setSourceString(o_LiveShowSoundHD.getSoundFile().getPath());
		o_Description.setFrameStart(1000);
		o_Description.setFrameStartOffset(500);
		o_Description.setFrameLength(2000);
		
		LiveShowSoundObject o_LiveShowSoundObject = new LiveShowSoundObject(o_Description);
		o_Description.close(true);
		// the next loader gets the same instance, reset
		assertSame(o_Description, LiveShowSoundObjectDescription.poolGet());
		// Only the reused instance changes; the object must still give 1000, not 7.
		o_Description.setFrameStart(7);
		
		// The source string led to the sound that is already loaded, not to a new one.
		assertSame(o_LiveShowSoundHD, o_LiveShowSoundObject.getSource());
		assertEquals(1000, o_LiveShowSoundObject.getFrameStart());
		assertEquals(500, o_LiveShowSoundObject.getFrameStartOffset());
		assertEquals(2000, o_LiveShowSoundObject.getFrameLengthToPlay());
		assertEquals(1, o_LiveShowSoundObject.getObjectType());
		o_LiveShowSoundObject.close(true);
		o_LiveShowSoundHD.close();
	}
	
	@Test
	void fadesAndVolumeAsReadAndTrackbounceUseThem() throws Exception
	{
		LiveShowSoundHD o_LiveShowSoundHD = loadSound();
		long longSoundLength = o_LiveShowSoundHD.getFrameLength();
		LiveShowSoundObject o_LiveShowSoundObject = new LiveShowSoundObject(new LiveShowSoundObjectDescription(), o_LiveShowSoundHD, 0, longSoundLength);
		
		// a new object plays at full volume (read skips frames of volume 0)
		assertEquals(1.0f, o_LiveShowSoundObject.getVolumeFactor_Logarithm());
		
		o_LiveShowSoundObject.getDescription().setFrameFadeInLength(400);
		o_LiveShowSoundObject.getDescription().setFrameFadeOutLength(200);
		// With 400 frames of fade-in, frame 100 gives 100 / 400 = 0.25, and
		// findFramePosition_FadeIn turns 0.25 back into 100.
		assertEquals(0.25f, LiveShowSoundTrackbounce.calculateFadeInFactor(o_LiveShowSoundObject, 100));
		assertEquals(100, o_LiveShowSoundObject.findFramePosition_FadeIn(0.25));
		// Fade-out counts back from the end: 50 frames before it, with 200 frames of fade-out,
		// gives 50 / 200 = 0.25.
		assertEquals(0.25f, LiveShowSoundTrackbounce.calculateFadeOutFactor(o_LiveShowSoundObject, longSoundLength - 50));
		assertEquals(longSoundLength - 50, o_LiveShowSoundObject.findFramePosition_FadeOut(0.25));
		
		// an object reaching past the end of its sound plays only up to it
		LiveShowSoundObject o_LiveShowSoundObjectEnd = new LiveShowSoundObject(new LiveShowSoundObjectDescription(), o_LiveShowSoundHD, longSoundLength - 100, 1000);
		assertEquals(1000, o_LiveShowSoundObjectEnd.getFrameLength());
		assertEquals(100, o_LiveShowSoundObjectEnd.getFrameLengthToPlay());
		o_LiveShowSoundObjectEnd.getDescription().setFrameFadeOutLength(200);
		// Factor 0 falls at frame 100 of the object, where playing ends, and not at frame 1000.
		assertEquals(100, o_LiveShowSoundObjectEnd.findFramePosition_FadeOut(0.0));
		
		o_LiveShowSoundObject.close(true);
		o_LiveShowSoundObjectEnd.close(true);
		o_LiveShowSoundHD.close();
	}
	
	@Test
	void closingTheSoundClosesItsObjectOnce() throws Exception
	{
		LiveShowSoundHD o_LiveShowSoundHD = loadSound();
		LiveShowSoundObject o_LiveShowSoundObject = o_LiveShowSoundHD.getLiveShowSoundObject();
		LiveShowObjectDescription o_Description = o_LiveShowSoundObject.getDescription();
		// The pool is cleared after the description is taken, so it then holds only what closing
		// the sound returns.
		LiveShowSoundObjectDescription.poolClear();
		
		// the sound closes its object through the close event and then directly
		o_LiveShowSoundHD.close();
		
		assertNull(o_LiveShowSoundObject.getDescription());
		// One entry, although the object was closed twice, shows the description came back only
		// once.
		assertEquals(1, LiveShowSoundObjectDescription.s_LiveShowDMXObjectDescriptionsPool.size());
		assertSame(o_Description, LiveShowSoundObjectDescription.s_LiveShowDMXObjectDescriptionsPool.get(0));
	}
}
