/*
 * Saves LiveShowTimeBar marks to their .lsm file, reads them back, and checks the changed flag
 * around each step.
 */
package LiveShowScrollPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The time bar's marks go to the marks file beside the sound and come back from it.
 */
public class LiveShowTimeBarTest
{
	@TempDir
	File m_TempDir;

	@Test
	public void marksAreSavedAndReadBack()
	{
		LiveShowTimeBar o_TimeBar = new LiveShowTimeBar();
		File o_SoundFile = new File( m_TempDir, "song.take1.wav" );
		// Only the last extension is replaced, so song.take1.wav gives song.take1.lsm in the same
		// folder; no sound file gives null.
		String stringMarks = o_TimeBar.calculateMarksFilePath( o_SoundFile );
		assertEquals( new File( m_TempDir, "song.take1.lsm" ).getPath(), stringMarks );
		assertNull( o_TimeBar.calculateMarksFilePath( null ));

		o_TimeBar.addMark( 88200 );
		o_TimeBar.addMark( 4410 );
		// 4410 is added twice but read back once, and the marks come back sorted by frame.
		o_TimeBar.addMark( 4410 );
		assertTrue( o_TimeBar.getMarksChanged() );
		assertTrue( o_TimeBar.saveMarks( new File( stringMarks )));
		assertFalse( o_TimeBar.getMarksChanged() );

		LiveShowTimeBar o_TimeBarRead = new LiveShowTimeBar();
		assertTrue( o_TimeBarRead.readMarks( new File( stringMarks )));
		assertEquals( 2, o_TimeBarRead.getMarks().size() );
		assertEquals( 4410, o_TimeBarRead.getMarks().get( 0 ).getFramePosition() );
		assertEquals( 88200, o_TimeBarRead.getMarks().get( 1 ).getFramePosition() );
		// A fresh read leaves nothing to save.
		assertFalse( o_TimeBarRead.getMarksChanged() );

		// all marks deleted: the file goes, and reading it again gives no marks
		o_TimeBarRead.removeMark( o_TimeBarRead.getMarks().get( 0 ));
		o_TimeBarRead.removeMark( o_TimeBarRead.getMarks().get( 0 ));
		assertTrue( o_TimeBarRead.getMarksChanged() );
		assertTrue( o_TimeBarRead.saveMarks( new File( stringMarks )));
		// Saving with no marks deletes the file rather than leaving an empty one.
		assertFalse( new File( stringMarks ).exists() );
		// Reading a missing file fails, and it also drops the two marks o_TimeBar still held from
		// before.
		assertFalse( o_TimeBar.readMarks( new File( stringMarks )));
		assertEquals( 0, o_TimeBar.getMarks().size() );
	}
}
