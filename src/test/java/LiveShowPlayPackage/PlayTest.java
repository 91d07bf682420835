/*
 * Before each test, writes a one-second stereo tone and loads it into a LiveShowSoundHD. It then
 * plays the tone through a PlaySound on its own output line, steered by a Play.PlaySynchronisizer
 * and heard by a Recorder listener. After each test the play, the line and the sound are closed in
 * that order. Play runs on its own thread, so the tests poll the cursor and the recorded events
 * with waitFor. The one exception is stop, whose event is already there when actionPlayStop
 * returns.
 */
package LiveShowPlayPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LanmeLin.PlaySound;

import QuadaNo.LiveShowSoundHD;

import TestTools.SoundTestTools;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The play engine's state rules, through PlaySound on a LiveShowSoundHD of a short generated WAV.
 */
public class PlayTest
{
	private static final int FRAMES = 44100;		// one second

	@TempDir
	File m_TempDir;

	private LiveShowSoundHD m_LiveShowSoundHD;
	private PlaySound m_PlaySound;
	private Play.PlaySynchronisizer m_PlaySynchronisizer;
	private Recorder m_Recorder;

	/** keeps the events it hears */
	private static class Recorder implements PlayListener
	{
		/**
		 * These lists are written from the play thread and read from the test thread, so every
		 * access goes through the recorder's lock; each cursor entry is an old/new pair.
		 */
		final ArrayList<String> m_Events = new ArrayList<String>();
		final ArrayList<long[]> m_Cursors = new ArrayList<long[]>();

		synchronized void add( String p_Event ) { m_Events.add( p_Event ); }
		synchronized boolean has( String p_Event ) { return m_Events.contains( p_Event ); }
		synchronized void clear() { m_Events.clear(); m_Cursors.clear(); }
		/**
		 * Returns a copy, so the test can read it while the play thread keeps adding.
		 */
		synchronized ArrayList<long[]> cursors() { return new ArrayList<long[]>( m_Cursors ); }

		public void eventPlayStart( Play p_Play ) { add( "start" ); }
		public void eventPlayStop( Play p_Play ) { add( "stop" ); }
		public void eventPlayPause( Play p_Play ) { add( "pause" ); }
		public void eventPlayRewind( Play p_Play ) {}
		public void eventPlayFastForward( Play p_Play ) {}
		public void eventPlayFadePossibility( Play p_Play, boolean p_In, boolean p_Out, double p_Progress ) {}
		public void eventPlayFadedIn( Play p_Play, boolean p_FadedIn, double p_Progress ) {}
		public void eventPlayCursorSet( Play p_Play, long p_Cursor ) { add( "set" ); }
		public void eventEditModeOn( Play p_Play, boolean p_On ) {}
		public void eventEditCursorSet( Play p_Play, long p_Cursor ) {}
		public long eventPlayCheckRead( Play p_Play, long p_FrameStart, long p_FramesToRead ) { return p_FramesToRead; }
		public synchronized void eventPlayCursor( Play p_Play, long p_Old, long p_New ) { m_Cursors.add( new long[] { p_Old, p_New } ); }
		public void eventPlayClosing( Play p_Play ) { add( "closing" ); }
		public void eventPlayError( Play p_Play, Exception p_Exception, String p_Remark ) { add( "error" ); }
		public void eventPlayTimelineEnd( Play p_Play ) { add( "end" ); }
	}

	/**
	 * Polls every 5 ms and fails the test, naming p_What, once 5000 ms have passed.
	 */
	private static void waitFor( BooleanSupplier p_Condition, String p_What ) throws InterruptedException
	{
		long longUntil = System.currentTimeMillis() + 5000;
		while( !p_Condition.getAsBoolean() )
		{
			assertTrue( System.currentTimeMillis() < longUntil, "timed out waiting for " + p_What );
			Thread.sleep( 5 );
		}
	}

	@BeforeEach
	public void openSound() throws Exception
	{
		short[] shortsSamples = new short[FRAMES * 2];
		// Each frame gets the same sample on both interleaved channels: a 440 Hz sine of amplitude
		// 8000 at 44100 frames per second, written as signed 16-bit little-endian.
		for( int intFrame = 0; intFrame < FRAMES; intFrame ++ )
			shortsSamples[intFrame * 2] = shortsSamples[intFrame * 2 + 1] = (short)( 8000 * Math.sin( intFrame * 2 * Math.PI * 440 / 44100 ));
		File o_File = SoundTestTools.writeWav( new File( m_TempDir, "tone.wav" ), new AudioFormat( 44100f, 16, 2, true, false ), shortsSamples );

		m_LiveShowSoundHD = new LiveShowSoundHD( o_File );
		m_LiveShowSoundHD.load();
		m_PlaySound = new PlaySound( m_LiveShowSoundHD, m_LiveShowSoundHD.getAudioFormat() );
		m_PlaySynchronisizer = new Play.PlaySynchronisizer();
		m_PlaySound.setPlaySynchronizer( m_PlaySynchronisizer );
		m_PlaySound.createOutputLine();
		m_Recorder = new Recorder();
		m_PlaySound.addPlayListener( m_Recorder );
	}

	@AfterEach
	public void closeSound()
	{
		// The play is closed before its output line, and the sound last.
		m_PlaySound.close();
		m_PlaySound.closeOutputLine();
		m_LiveShowSoundHD.close();
	}

	// Pause holds the cursor; play again goes on from the cursor, also from one moved while paused.
	@Test
	public void pauseThenPlayResumesAtTheCursor() throws Exception
	{
		assertEquals( FRAMES, m_LiveShowSoundHD.getFrameEndToPlay() );
		m_PlaySynchronisizer.actionPlayStart();
		// 4410 frames is a tenth of a second into the tone.
		waitFor( () -> m_PlaySound.getPlayCursor() > 4410, "playing" );
		assertTrue( m_PlaySound.isRunning() );

		m_PlaySynchronisizer.actionPlayPause();
		waitFor( () -> m_Recorder.has( "pause" ), "pause event" );
		// Status 2 is what a paused play reports; a stopped play reports 1, as the next tests
		// check.
		assertEquals( 2, m_PlaySound.getStatus() );
		assertFalse( m_PlaySound.isRunning() );
		long longPaused = m_PlaySound.getPlayCursor();
		Thread.sleep( 100 );
		// 100 ms of pause must not move the cursor.
		assertEquals( longPaused, m_PlaySound.getPlayCursor() );

		m_PlaySound.setPlayCursor( 2205 );
		// Cleared so that the first cursor pair recorded is the one from resuming.
		m_Recorder.clear();
		m_PlaySynchronisizer.actionPlayStart();
		waitFor( () -> m_Recorder.cursors().size() >= 2, "cursor moves after resume" );
		// The first move starts at 2205, the cursor set while paused, not at longPaused.
		assertEquals( 2205, m_Recorder.cursors().get( 0 )[0] );
		assertTrue( m_Recorder.cursors().get( 0 )[1] > 2205 );
		assertFalse( m_Recorder.has( "stop" ));
	}

	// Stop ends the play thread, tells the listeners and leaves the cursor where it was.
	@Test
	public void stopEndsThePlay() throws Exception
	{
		m_PlaySynchronisizer.actionPlayStart();
		waitFor( () -> m_PlaySound.getPlayCursor() > 4410, "playing" );

		m_PlaySynchronisizer.actionPlayStop();
		// Checked without waiting, because the stop event has arrived by the time actionPlayStop
		// returns.
		assertTrue( m_Recorder.has( "stop" ));
		assertEquals( 1, m_PlaySound.getStatus() );
		assertFalse( m_PlaySound.isRunning() );
		long longStopped = m_PlaySound.getPlayCursor();
		Thread.sleep( 100 );
		assertEquals( longStopped, m_PlaySound.getPlayCursor() );
		// A stop by action does not report the end of the timeline.
		assertFalse( m_Recorder.has( "end" ));
	}

	// Reaching the end of the playable stops the play and tells the listeners so.
	@Test
	public void theEndOfThePlayableStopsThePlay() throws Exception
	{
		// This is 4410 frames before the end, so the play runs out in about a tenth of a second.
		m_PlaySound.setPlayCursor( FRAMES - 4410 );
		m_PlaySynchronisizer.actionPlayStart();
		waitFor( () -> m_Recorder.has( "stop" ), "stop at the end" );
		assertTrue( m_Recorder.has( "end" ));
		// The cursor stops exactly at FRAMES, the end to play checked in the first test.
		assertEquals( FRAMES, m_PlaySound.getPlayCursor() );
		assertEquals( 1, m_PlaySound.getStatus() );
		assertFalse( m_Recorder.has( "error" ));
	}
}
