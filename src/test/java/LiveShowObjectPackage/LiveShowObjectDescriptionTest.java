/*
 * Tests LiveShowSoundObjectDescription along three paths. First, a closed object returns to the
 * static pool and comes back reset. Second, a record written with writeExternal is read into a
 * pooled object. Third, a record is read after its version byte is rewritten to 3. fillValues and
 * write are shared helpers, and readAsVersion3 builds on both.
 */
package LiveShowObjectPackage;

import static org.junit.jupiter.api.Assertions.*;

import QuaroNo.LiveShowSoundObjectDescription;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Pooling and the stored record of descriptions, through the sound object description.
class LiveShowObjectDescriptionTest
{
	@BeforeEach
	void clearPool()
	{
		// The pool is static, so without this step a previous test's objects would change the size
		// checks.
		LiveShowSoundObjectDescription.poolClear();
	}
	
	@Test
	void closedDescriptionIsPooledOnceAndHandedOutReset()
	{
		LiveShowSoundObjectDescription o_Description = LiveShowSoundObjectDescription.poolGet();
		String stringID = o_Description.getID();
		fillValues(o_Description, 1);
		o_Description.getSound_Lines().setParentChannelCount(2);
		o_Description.getSound_Lines().addSoundLineFactor(0, 0, 1.0d, false);
		
		o_Description.close(true);
		// The second close must not add the same object again, so the pool size stays 1.
		o_Description.close(true);
		assertEquals(1, LiveShowSoundObjectDescription.s_LiveShowDMXObjectDescriptionsPool.size());
		
		LiveShowSoundObjectDescription o_Recycled = LiveShowSoundObjectDescription.poolGet();
		// poolGet hands back the very object that was closed, not a new one.
		assertSame(o_Description, o_Recycled);
		assertEquals(1.0f, o_Recycled.getVolumeFactor_Logarithm());
		assertEquals(0, o_Recycled.getFrameStart());
		assertEquals(0, o_Recycled.getFrameFadeInLength());
		assertEquals(0, o_Recycled.getObjectType());
		assertEquals(0, o_Recycled.getSound_Lines().getSound_Channel_LinesCount(0));
		// A recycled object gets a new ID, so it is not confused with its earlier use.
		assertNotEquals(stringID, o_Recycled.getID());
		
		// reactivated: a final close pools it again
		o_Recycled.close(true);
		assertEquals(1, LiveShowSoundObjectDescription.s_LiveShowDMXObjectDescriptionsPool.size());
	}
	
	@Test
	void recordReadsBackValuesAndRouting() throws Exception
	{
		LiveShowSoundObjectDescription o_Description = new LiveShowSoundObjectDescription();
		fillValues(o_Description, 1);
		o_Description.getSound_Lines().setParentChannelCount(2);
		o_Description.getSound_Lines().addSoundLineFactor(0, 3, 0.5d, false);
		o_Description.getSound_Lines().addSoundLineFactor(1, 4, 1.0d, false);
		
		// Read into a pooled object, so the read must overwrite every value the record holds.
		LiveShowSoundObjectDescription o_Read = LiveShowSoundObjectDescription.poolGet();
		o_Read.readExternal(new ObjectInputStream(new ByteArrayInputStream(write(o_Description))));
		
		assertTrue(o_Read.isEqual(o_Description));
		assertEquals(3, o_Read.getSound_Lines().getSoundLineFactorByIndex(0, 0).getSoundLineNumber());
		assertEquals(0.5d, o_Read.getSound_Lines().getSoundLineFactorByIndex(0, 0).getVolumeFactor());
		assertEquals(4, o_Read.getSound_Lines().getSoundLineFactorByIndex(1, 0).getSoundLineNumber());
	}
	
	@Test
	void olderRecordOfSoundObjectGetsStereoPassThrough() throws Exception
	{
		LiveShowSoundObjectDescription o_Read = readAsVersion3(1);
		assertEquals(1, o_Read.getSound_Lines().getSound_Channel_LinesCount(0));
		assertEquals(0, o_Read.getSound_Lines().getSoundLineFactorByIndex(0, 0).getSoundLineNumber());
		assertEquals(1, o_Read.getSound_Lines().getSoundLineFactorByIndex(1, 0).getSoundLineNumber());
		assertEquals(1.0d, o_Read.getSound_Lines().getSoundLineFactorByIndex(1, 0).getVolumeFactor());
		
		// a scene bridge of an old file gets no routing
		assertEquals(0, readAsVersion3(2).getSound_Lines().getSound_Channel_LinesCount(0));
	}
	
	// A record whose version is changed to 3: the lines behind it are then left unread.
	private static LiveShowSoundObjectDescription readAsVersion3(int p_ObjectType) throws Exception
	{
		LiveShowSoundObjectDescription o_Description = new LiveShowSoundObjectDescription();
		fillValues(o_Description, p_ObjectType);
		byte[] bytesRecord = write(o_Description);
		// stream header (4 bytes) and block data header (2 bytes) come before the version int
		assertEquals(LiveShowObjectDescription.SOFTWAREVERSION, bytesRecord[9]);
		bytesRecord[9] = 3;
		
		LiveShowSoundObjectDescription o_Read = LiveShowSoundObjectDescription.poolGet();
		o_Read.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytesRecord)));
		assertEquals(3, o_Read.getReadExternalSoftwareVersion());
		assertEquals(p_ObjectType, o_Read.getObjectType());
		return o_Read;
	}
	
	private static void fillValues(LiveShowObjectDescription p_Description, int p_ObjectType)
	{
		// Non-zero values are used, so both a reset to 0 on recycling and a wrong read show up in
		// the checks.
		p_Description.setObjectType(p_ObjectType);
		p_Description.setName("Intro");
		p_Description.setSourceName("song.wav");
		p_Description.setSourceString("/show/song.wav");
		p_Description.setFrameStart(44100);
		p_Description.setFrameStartOffset(100);
		p_Description.setFrameLength(88200);
		p_Description.setFrameFadeInLength(400);
		p_Description.setFrameFadeOutLength(800);
		p_Description.setVIPTrackNumber(2);
		p_Description.setStopAtStart(true);
		p_Description.setActive(false);
	}
	
	private static byte[] write(LiveShowObjectDescription p_Description) throws Exception
	{
		ByteArrayOutputStream o_ByteArrayOutputStream = new ByteArrayOutputStream();
		ObjectOutputStream o_ObjectOutputStream = new ObjectOutputStream(o_ByteArrayOutputStream);
		p_Description.writeExternal(o_ObjectOutputStream);
		// The flush pushes ObjectOutputStream's buffered block data into the byte array; without
		// it the array can come back short.
		o_ObjectOutputStream.flush();
		return o_ByteArrayOutputStream.toByteArray();
	}
}
