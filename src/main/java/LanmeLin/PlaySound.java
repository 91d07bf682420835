/*
 * PlaySound feeds a Playable's audio to an output: each call of fetchwriteDataWrite fills a
 * SoundPlayObject buffer through Playable.read, writes it to a SoundMixers sound buffer player,
 * advances the write position and paces itself with a JavaTimer. createOutputLine must run before
 * writing; without a player, play object or playable the loop pauses through the synchronisizer or
 * sets the stop flag. setPlayCursor realigns the write position and, while not playing, resets the
 * prefetch buffers of the live show sound objects at the new frame. A static part reads and
 * rewrites an ini file of "name=value=description" lines holding the sound card buffer
 * milliseconds and the last open path, and readIni already runs during class initialization.
 */
package LanmeLin;

import LiveShowObjectPackage.LiveShowObject;
import LiveShowObjectPackage.LiveShowObjectInterface;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.PlayListener;
import LiveShowPlayPackage.Playable;

import OS.OSChecker;

import SoundPackage.SoundMixers;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundSceneBridge;
import QuaroNo.LiveShowSoundVIP;

import StartPackage.LiveShowSoundSystem;

import TimerPackage.JavaTimer;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.DoubleBuffer;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;

	 /**
	 * PlaySound
     * <p>
     * - as a representation of a real audio output
     * <p>
     * - takes the {@link Playable}'s audio data, process the data, hand them to the audio device and play the data
	 */
public class PlaySound extends Play
implements Runnable
{
	
	  // ### PlaySoundINI-FILE ###
	public static final String INIFILE_NAME = OSChecker.getPathUserHomeConfigDirectory() + "/" + "PlaySound.ini";
	public static final String INIFILE_FIELDSEPERATOR = "=";
		
	/**
	 * BUFFER_MILLISECONDS is the value buffers are sized from, while NEW_BUFFER_MILLISECONDS is
	 * what writeIni saves; in this class only readIni copies a saved value into the active one.
	 */
	public static int BUFFER_MILLISECONDS = 100;
	public static int NEW_BUFFER_MILLISECONDS = 100;
	/**
	 * Static fields initialize in textual order, so the two buffer defaults above are set before
	 * readIni overwrites them; declared below this line they would reset the values just read.
	 */
	public static boolean USESINIFILE = PlaySound.readIni();
	
	public static int getNewBufferMilliseconds()
	{ return NEW_BUFFER_MILLISECONDS; }

	public static void setNewBufferMilliseconds( int p_Milliseconds )
	{ NEW_BUFFER_MILLISECONDS = p_Milliseconds; }
		
	/**
	 * While set, writeIni returns false at once, so a save cannot delete the file readIni is
	 * reading.
	 */
	private static boolean s_ReadIniActive = false;
	public final static Object s_SyncWriteIni = new Object(); 
		
	/**
	 * Returns false when the file is missing and true once any known key was found; lines with
	 * fewer than two fields or an empty value are skipped. Example: "SoundCardBuffer_ms=120=text"
	 * splits into three parts, 120 lies in the range 11 to 1000 and is taken, while
	 * "SoundCardBuffer_ms=5" still returns true but keeps 100.
	 */
	public static boolean readIni()
	{
		File o_FileIni = new File( INIFILE_NAME );
		if( !o_FileIni.exists() ) return false;
		s_ReadIniActive = true;
			
		boolean boolIni = false;
			
		String stringPropertyName;
		String stringPropertyValue;
		FileReader o_FileReaderIni = null;
		BufferedReader o_BufferedReader = null;
			
		try {
			o_FileReaderIni = new FileReader( o_FileIni );
			o_BufferedReader = new BufferedReader( o_FileReaderIni );
			String stringLine = o_BufferedReader.readLine();
				
			while( stringLine != null )
			{
				String[] stringValuePair = stringLine.split( INIFILE_FIELDSEPERATOR );
				if( stringValuePair == null ) 
				{ stringLine = o_BufferedReader.readLine(); continue; }

				if( stringValuePair.length < 2 ) 
				{ stringLine = o_BufferedReader.readLine(); continue; }

				if( stringValuePair[1].trim().length() > 0 ) 
				{
					stringPropertyName	= stringValuePair[0].trim();
					stringPropertyValue = stringValuePair[1].trim();
						
					if( stringPropertyName.equals( "SoundCardBuffer_ms" ))
					{
						int intValue = Integer.valueOf( stringPropertyValue.trim() );
						if(( intValue > 10 ) && ( intValue <= 1000 ))
						{
							BUFFER_MILLISECONDS = intValue;	
							NEW_BUFFER_MILLISECONDS = BUFFER_MILLISECONDS;	
							// SoundMixers gets the same milliseconds and recomputes its derived
							// buffer sizes, so mixer frame counts stay in step with this value.
							SoundMixers.BUFFERSIZE_IN_MS = BUFFER_MILLISECONDS;
							SoundMixers.calculateBufferSizes();
						}
						boolIni = true;
					}

					else if( stringPropertyName.trim().equals( "LastSoundOpenPath" ))
					{
						File o_FileLastPath = new File( stringPropertyValue );
						// A saved path that no longer exists is stored as null rather than as a
						// dangling file.
						if( !o_FileLastPath.exists() ) o_FileLastPath = null;
						LiveShowSoundSystem.s_LastOpenFilePath = o_FileLastPath;
						boolIni = true;
					}

				}
				stringLine = o_BufferedReader.readLine();
			}
							
		} catch (IOException e) { }
		// A buffer value that is no number ends the reading like a read error.
		catch (NumberFormatException e) { }

		// Closing sits outside the reading try, so it runs whether reading ended normally or
		// through one of the caught exceptions.
		try {
			if( o_BufferedReader != null ) o_BufferedReader.close(); 
			if( o_FileReaderIni != null )  o_FileReaderIni.close(); 
		} catch (IOException e) { }
			
		s_ReadIniActive = false;
			
		return boolIni;
	}

	/**
	 * Deletes the file and writes it anew with the buffer line and, if known, the path line;
	 * returns false when a read is active, the delete fails or writing throws. The lock keeps two
	 * concurrent saves from interleaving, though the read flag is checked before taking it.
	 */
	public static boolean writeIni()
	{
		if( s_ReadIniActive ) return false;
		synchronized( s_SyncWriteIni )
		{
			boolean boolOK = true;
			File o_FileIni;

			try {
				o_FileIni = new File( INIFILE_NAME );
				if( o_FileIni.exists()) boolOK = o_FileIni.delete();
				if( !boolOK ) return false;
			} catch (Exception e) {
				System.err.println( "ERROR PlaySound writeIni() - delete ini file:" );
				e.printStackTrace();
				return false;
			}
			
			boolean boolIni = false;
			FileWriter o_FileWriterIni = null;
			BufferedWriter o_BufferedWriter = null;
			
			try {
			    o_FileWriterIni = new FileWriter( o_FileIni);
			    o_BufferedWriter = new BufferedWriter( o_FileWriterIni );
					
			    StringBuilder stringBuilder = new StringBuilder();
			    stringBuilder.append( "SoundCardBuffer_ms" ); 
				stringBuilder.append( INIFILE_FIELDSEPERATOR ); 
				// The pending value is saved, not the active one; the third field is only a
				// description, since readIni looks at fields 0 and 1 alone.
				stringBuilder.append( NEW_BUFFER_MILLISECONDS ); 
				stringBuilder.append( INIFILE_FIELDSEPERATOR ); 
				stringBuilder.append( "time in milliseconds soundcard will buffer sounddata (default 100, for older hardware try 120)" );
				o_BufferedWriter.append( stringBuilder.toString() );
				o_BufferedWriter.newLine();
					
				String stringLastPath = null;
				File o_LastFile = LiveShowSoundSystem.s_LastOpenFilePath;
				if( o_LastFile != null )
					try {
						stringLastPath = o_LastFile.getAbsolutePath();
					} catch (Exception e) { stringLastPath = null; }
						
				// With no last path no line is written, so the next readIni leaves
				// s_LastOpenFilePath untouched.
				if( stringLastPath != null )
				{
					stringBuilder.delete( 0, stringBuilder.length() );
				    stringBuilder.append( "LastSoundOpenPath" );    
					stringBuilder.append( INIFILE_FIELDSEPERATOR );    
					stringBuilder.append( stringLastPath );    
					stringBuilder.append( INIFILE_FIELDSEPERATOR );    
					stringBuilder.append( "the last path where a sound file is loaded" );
					o_BufferedWriter.append( stringBuilder.toString() );
					o_BufferedWriter.newLine();
				}
					
				boolIni = true;

			} catch ( IOException e_IOException ) {
				System.err.println( "ERROR PlaySound writeIni():" );
				e_IOException.printStackTrace();
			}
				
			// Flushing before close pushes the buffered text into the file; this block also runs
			// after an IOException above.
			try {
				if( o_BufferedWriter != null )
				{ o_BufferedWriter.flush(); o_BufferedWriter.close(); } 
				if( o_FileWriterIni != null )  o_FileWriterIni.close(); 
			} catch ( IOException e_IOException ) {
				System.err.println( "ERROR PlaySound close ini file():" );
				e_IOException.printStackTrace();
			}

			return boolIni;
		}
	}	

	static public String ERROR_MIXERNOTFOUND = "No mixer defined";
	static public String ERROR_MIXERNOLINE	= "Mixer has no line for declared audio format";

		
		
	private AudioFormat		m_AudioFormat;
	/**
	 * Next frame to be handed to the sound buffer player; it runs ahead of the play cursor by the
	 * frames already written.
	 */
	private long			m_FramePositionToWrite;
		
	private SoundMixers.SoundBuffer_Player m_SoundBuffer_Player;
	private SoundPlayObject m_SoundPlayObject; 		// ### PLAYBUFFER ###
	/**
	 * Frames read per chunk: 1 without an audio format, otherwise twice BUFFERSIZE_FRAMES_MIXER.
	 */
	private int				m_PlayObjectBufferedFrames;
	private JavaTimer		m_JavaTimer;
		
	private final Object m_SyncObjectPlayWait = new Object();

		
		 /** 
		 * initializes the object
	     * <p>
		 * @param p_Playable 	the {@link Playable} to be play
		 * @param p_AudioFormat the virtual audio format for play
		 */
	public PlaySound( Playable p_Playable, AudioFormat p_AudioFormat )
	{
		// Members must be set before initPlayObject, which reads m_PlayObjectBufferedFrames;
		// setPlayCursor last aligns the write position and prefetch buffers with the inherited
		// play cursor.
		super( p_Playable );
		m_Playable = p_Playable;

		m_AudioFormat = p_AudioFormat;
		initMembers();
		m_JavaTimer = new JavaTimer();

		LiveShowSoundSystem.addPlaySound( this );

		this.initPlayObject();

		setPlayCursor( m_FramePlayCursor );
	}
		
		 /** 
		 * initializes the member objects
		 */
	private void initMembers()
	{
		m_SoundBuffer_Player = null;

		if( m_AudioFormat == null )
		{ 
			m_PlayObjectBufferedFrames = 1;
		}
		else { 
			m_PlayObjectBufferedFrames = SoundMixers.BUFFERSIZE_FRAMES_MIXER * 2;
		}
			
		this.setColor( Color.WHITE );
	}

		 /** 
		 * creates the output line, nothing else
	     * <p>
		 * @return true
		 */
	@Override
	public boolean createOutputLine()
	{
		// Until this runs m_SoundBuffer_Player is null and every fetchwriteDataWrite call pauses
		// or stops the play.
		m_SoundBuffer_Player = SoundMixers.createSoundBuffer_Player( SoundMixers.BUFFERSIZE_FRAMES_PLAYBUFFER );
		m_HasOutputLine = true;
		return true;
	}
		
	
	public boolean closeOutputLine()
	{
		// closeDataLine stops the play thread before closing the player, so no write reaches a
		// closed player.
		this.closeDataLine();
		m_HasOutputLine = false;
		return true;
	}
	
			
		 /** 
		 * unregisters the play from the sound system and closes it and its timer
		 */
	@Override
	public void	close()
	{
		// Unregistering first keeps the sound system from reaching this play while the base class
		// closes it.
		LiveShowSoundSystem.removePlaySound( this );
		super.close();
		m_HasOutputLine = false;
		
		m_JavaTimer.close();
	}
		
	@Override
	public void setPlayable( Playable p_Playable, Object p_AudioFormat )
	{
		// Ignores the same playable, a null playable and any format that is not an AudioFormat;
		// otherwise the old play object is closed and a new one built for the new format.
		if( m_Playable == p_Playable ) return;
		if( p_Playable == null ) return;
		if( p_AudioFormat == null ) return;
		if( !( p_AudioFormat instanceof AudioFormat )) return;
		
		super.setPlayable( p_Playable, p_AudioFormat );
		
		m_AudioFormat = (AudioFormat)p_AudioFormat;
		
		if( m_SoundPlayObject != null ) m_SoundPlayObject.close();
			
		this.initPlayObject();
	}
		
		
	/**
	 * The new play object first sizes itself from BUFFER_MILLISECONDS, then takes
	 * m_PlayObjectBufferedFrames, which is finally set to twice BUFFERSIZE_FRAMES_MIXER, even when
	 * the format is null.
	 */
	protected void initPlayObject()
	{
		m_SoundPlayObject = new SoundPlayObject( this.getPlayable(), m_AudioFormat );
		m_SoundPlayObject.setFramesBuffered( m_PlayObjectBufferedFrames );
		
		m_PlayObjectBufferedFrames = SoundMixers.BUFFERSIZE_FRAMES_MIXER * 2;
			
		if( m_SoundPlayObject != null )
			m_SoundPlayObject.setFramesBuffered( m_PlayObjectBufferedFrames );
	}
		
		 /** 
		 * returns the {@link Playable.PlayObject}
	     * <p>
		 * @return the {@link Playable.PlayObject}
		 */
	public Playable.PlayObject getPlayObject()
	{
		return m_SoundPlayObject;
	}
		
	/**
	 * The delay is the chunk size of the play object in frames, or 0 when there is none.
	 */
	public long getBufferDelayFrames()
	{
		SoundPlayObject o_SoundPlayObject = m_SoundPlayObject;
		if( o_SoundPlayObject == null ) return 0;
		return o_SoundPlayObject.getFramesBuffered();
	}
		
		 /** 
		 * stops a running play thread and closes the sound buffer player, if there is one
		 */
	private void closeDataLine()
	{
		if( m_PlayThread != null )
		{
			stopInternal();
			// The empty block blocks until the play thread releases m_SyncPlay, so its current
			// step has ended before the player is closed below.
			synchronized( m_SyncPlay ) {}
		}

		if( m_SoundBuffer_Player != null ) m_SoundBuffer_Player.close();
	}

	/**
	 * The format is returned only while a playable is set; otherwise null.
	 */
	public AudioFormat getAudioFormat()
	{
		AudioFormat o_AudioFormat = null;
		Playable o_Playable = m_Playable;
		if( o_Playable != null ) 
			o_AudioFormat = m_AudioFormat;
		return o_AudioFormat;
	}

	@Override
	public void setPlayCursor( long p_FramePosition ) 						
	{
		// Entering and at once leaving the section only tests whether the semaphore still admits
		// workers; if not, the cursor is left unchanged.
		if( !m_LiveCloseSemaphore.enterWorkerSection() ) return;
		m_LiveCloseSemaphore.leaveWorkerSection();
		
		super.setPlayCursor( p_FramePosition ); 
		
		// From here on the cursor stored by the base class is used instead of the raw argument.
		p_FramePosition = super.getPlayCursor();
		
			// only if not playing, load new prefetch 
		if(( m_Status != STATUS_PLAY ) 
		|| ( m_StopFlag ) 
		|| ( m_WaitFlag ))
		{

				// check for LiveShowObject at this position
			Playable o_Playable = m_Playable;

			// Each hit object is reset at an offset relative to its own start: cursor 48000 and
			// object start 40000 give 8000; the next scene bridge from the cursor is then handed
			// to it as well.
			if( o_Playable instanceof LiveShowSoundVIP ) 
			{
				LiveShowSoundVIP o_LiveShowSoundVIP = (LiveShowSoundVIP)o_Playable;

				ArrayList<LiveShowObjectInterface> o_Hit_LiveShowSoundObjects;
				o_Hit_LiveShowSoundObjects = o_LiveShowSoundVIP.getLiveShowObjects_HitsFrame( null, p_FramePosition, true, false );
				
				for( int intObject = 0; intObject < o_Hit_LiveShowSoundObjects.size(); intObject ++ )
				{
					// Every hit is cast to LiveShowSoundObject, so a hit of another type throws
					// ClassCastException here.
					LiveShowSoundObject o_LiveShowSoundObject =  (LiveShowSoundObject)o_Hit_LiveShowSoundObjects.get( intObject );
					if( o_LiveShowSoundObject != null )
					{
						o_LiveShowSoundObject.resetPrefetchBuffer( p_FramePosition - o_LiveShowSoundObject.getFrameStart() );

						LiveShowSoundSceneBridge o_LiveShowSoundSceneBridge = (LiveShowSoundSceneBridge)o_LiveShowSoundVIP.getLiveShowSceneBridge_Next( 
								p_FramePosition, false, true );
						o_LiveShowSoundObject.resetPrefetchBuffer_SceneBridge( null, o_LiveShowSoundSceneBridge, p_FramePosition );
					}
				}
			}
			else
			if( o_Playable instanceof LiveShowObject.LiveShowObjectOwner ) 
			{
				// Unlike the VIP branch, the owner's object is reset with the absolute cursor.
				LiveShowSoundObject o_LiveShowSoundObject = (LiveShowSoundObject)((LiveShowObject.LiveShowObjectOwner)o_Playable).getLiveShowObject();
				if( o_LiveShowSoundObject != null )
					o_LiveShowSoundObject.resetPrefetchBuffer( p_FramePosition );
			}
			else
			if( o_Playable instanceof LiveShowSoundObject ) 
			{
				LiveShowSoundObject o_LiveShowSoundObject = (LiveShowSoundObject)o_Playable;
				if( o_LiveShowSoundObject != null )
					o_LiveShowSoundObject.resetPrefetchBuffer( p_FramePosition );
			}
		}
		
		// Writing restarts at the cursor, and passing the cursor as both old and new position
		// marks no frames as played.
		m_FramePositionToWrite = super.getPlayCursor();
			
		super.setPlayCursorInternal( super.getPlayCursor(), super.getPlayCursor() );
	}

	@Override
	public void setWaitForTrigger( boolean p_Wait )
	{
		super.setWaitForTrigger( p_Wait );

	}
		
	
		
		 /** 
		 * plays the playables frame position once without setting any synchronized playing state
		 <p>
		 * @param p_FramePosition the frame position to be play
		 */
	public void playFramePositionOnce( long p_FramePosition )
	{
		// Only outside edit mode: the buffer is cleared, positioned and filled by one
		// Playable.read; nothing is written to the sound buffer player here.
		if( !m_IsEditModeOn ) 
		{
			SoundPlayObject o_SoundPlayObject = m_SoundPlayObject;
			if( o_SoundPlayObject != null )
			{
				o_SoundPlayObject.clear();
				o_SoundPlayObject.setFramePosition( p_FramePosition );
			}
				
			Playable o_Playable = m_Playable;
			if( o_Playable != null )
				o_Playable.read( this, o_SoundPlayObject );
		}
	}
		
	public void playFramePositionOnce()
	{
		if( !m_IsEditModeOn ) playFramePositionOnce( m_FramePlayCursor );
		else playFramePositionOnce( m_FrameEditCursor );
	}
		
		
	@Override
	public void	letsRun()
	{
		// A play already running is not started a second time.
		if( this.getStatus() == STATUS_PLAY ) return;
		
		super.letsRun();
		
	}
		
		
	/**
	 * Drains the player only while a play thread exists; m_FramesRead = -1 makes the next
	 * fetchwriteDataWrite take its start branch and record a fresh start time.
	 */
	protected void clearPlaying()
	{
		SoundMixers.SoundBuffer_Player o_SoundBuffer_Player = m_SoundBuffer_Player;
			
		if(( m_PlayThread != null ) && ( o_SoundBuffer_Player != null ))
		{
			try {
				o_SoundBuffer_Player.stopAndDrain();
			} catch ( Exception e ) {}
		}
			
		m_FramesRead = -1;
	}
		
	public void reworkPause()
	{
	}

	public void reworkStop()
	{
	}

		
	protected void fetchwriteData()
	{
		this.fetchwriteDataWrite();
	}
	
	
	/**
	 * One call writes one chunk, or two around a jump start; the fields are copied to locals first
	 * so the checks and the writing use the same objects.
	 */
	protected void fetchwriteDataWrite()
	{
			// ### PLAYBUFFER Access ###
		SoundPlayObject o_SoundPlayObject  = m_SoundPlayObject;
		Playable	  o_Playable = m_Playable;
		SoundMixers.SoundBuffer_Player o_SoundBuffer_Player = m_SoundBuffer_Player;
			
		if( o_SoundPlayObject == null ) 
		{
			if ( m_PlaySynchronisizer != null ) m_PlaySynchronisizer.actionPlayPause();
			else m_StopFlag = true;
			return;
		}
		if( o_Playable == null ) 
		{
			if ( m_PlaySynchronisizer != null ) m_PlaySynchronisizer.actionPlayPause();
			else m_StopFlag = true;
			return;
		}
		if( o_SoundBuffer_Player == null ) 
		{
			if ( m_PlaySynchronisizer != null ) m_PlaySynchronisizer.actionPlayPause();
			else m_StopFlag = true;
			return;
		}
			
		// Clearing zeroes the buffer, so frames the playable does not fill play as silence.
		o_SoundPlayObject.clear();
			
		// At or past the end nothing is read: the write position and cursor are clamped to the end
		// frame.
		if( m_FramePositionToWrite >= o_Playable.getFrameEndToPlay() )
		{
			m_FramePositionToWrite = o_Playable.getFrameEndToPlay();
			super.setPlayCursorInternal( o_Playable.getFrameEndToPlay(), o_Playable.getFrameEndToPlay() );
			return;
		}

		long longOldFramePositionToWrite = m_FramePositionToWrite;

		// Example: write position 99000, chunk 4096, end 100000 gives 1000 frames to read.
		long longFrames = o_SoundPlayObject.getFramesBuffered();
		long longFramesToRead; 
			// is overstepping frame end end limit?
		if( m_FramePositionToWrite + longFrames >= o_Playable.getFrameEndToPlay() )
			longFramesToRead = o_Playable.getFrameEndToPlay() - m_FramePositionToWrite;
		else longFramesToRead = longFrames;
			
		boolean boolReady = false;
		boolean boolJumpNow = false;
			
			// Jump, do we have a jump in the future? then shorten the longFramesToRead-Frames
		while( !boolReady )
		{
			
			// Example: writing from 10000 with 4096 frames and a jump from 12000 reads 2000 frames
			// and sets boolJumpNow; the next pass moves the cursor to the target and ends. A jump
			// start outside the chunk gives a single normal pass.
			if(( m_ActualPlayJump != null ) 
			&& ( m_ActualPlayJump.getJumpIsActive() ))
			{
				if( boolJumpNow ) 	// "boolJumpNow == true" means that the frames to read have already been shortened to the jump start, 
				{						// so the frames until the jump position have been read as normal, now jump 
					// setPlayCursor also resets m_FramePositionToWrite to the jump target, so the
					// next call continues there.
					PlaySound.this.setPlayCursor( m_ActualPlayJump.getJumpFrameTo() );
					boolReady = true;
					continue;
				}
				else	// the while loop runs the first time in jump mode	
				{
						// shorten the frames to read for processing the jump
					if( (m_FramePositionToWrite < m_ActualPlayJump.getJumpFrameFrom()) 
					&& (m_FramePositionToWrite + longFramesToRead >= m_ActualPlayJump.getJumpFrameFrom()) )
					{
						longFramesToRead = m_ActualPlayJump.getJumpFrameFrom() - m_FramePositionToWrite;
						boolJumpNow = true;
						boolReady = false;
					}
					else boolReady = true;
				}
			}
			else
			{
				boolReady = true;
			}
				
			// The scene bridge stop is cleared before the listeners, which may set it again while
			// checking the read.
			setWillStopAtSceneBridge( null );
			
			synchronized( m_SyncPlayListeners ) 
			{
				// Listeners can only shorten the read: negative answers count as 0 and larger ones
				// are ignored. Example: 4096 asked, one listener answers 1000, so 1000 frames are
				// read.
				for( int intListener = 0; intListener < m_PlayListeners.size(); intListener ++ )
				{
					PlayListener o_PlayListener = m_PlayListeners.get( intListener );
					if( o_PlayListener != null ) 
					{
						long longVetoFramesToRead = o_PlayListener.eventPlayCheckRead( this, m_FramePositionToWrite, longFramesToRead );
						if( longVetoFramesToRead <= 0 ) longVetoFramesToRead = 0;
						if( longVetoFramesToRead < longFramesToRead )
						longFramesToRead = longVetoFramesToRead;
					}
				}
			}
			
			o_SoundPlayObject.setFramePosition( m_FramePositionToWrite );
			o_SoundPlayObject.setFramesToRead( longFramesToRead );
				
			// The playable may return another play object; null means the data is in this one.
			SoundPlayObject o_SoundPlayObjectRead = (SoundPlayObject)o_Playable.read( this, o_SoundPlayObject );
			if( o_SoundPlayObjectRead == null ) o_SoundPlayObjectRead = o_SoundPlayObject;
			this.fetchWriteLiveShowObjectInterfaces_Jingle( m_FramePositionToWrite, longFramesToRead );
				
			try {
				o_SoundBuffer_Player.start();
				// The pacing sleep below runs only when this call returns a negative value.
				int intFramesBuffered = o_SoundBuffer_Player.writeFrames( o_SoundPlayObjectRead.getSoundLinesBuffer().array(), (int)o_SoundPlayObjectRead.getFramesToRead() );				
				if( m_PlayStartTime < 0 ) {
				}
					
				// The advance uses the frame count of the object actually written, which may be
				// the one the playable returned.
				m_FramePositionToWrite += o_SoundPlayObjectRead.getFramesToRead();
					
				setWillStopAtSceneBridge( null );	

				// A negative m_FramesRead marks the first chunk after clearPlaying: the start time
				// is taken and the call returns without sleeping.
				if( m_FramesRead >= 0 )
				{
if( intFramesBuffered < 0 ) 
{

			// Elapsed milliseconds are compared with the playing time of all frames read, and the
			// sleep is the chunk time minus that lag. Example: 0.02 ms per frame, 50000 frames
			// read give 1000 ms; with 1020 ms elapsed and a 100 ms chunk the wait is 80 ms.
			long longActualTime = ( System.nanoTime() - m_PlayStartTime ) / 1000000;
			long longActualTimeCalculated = (long)( m_FramesRead * o_Playable.getFrameTime());
				long longTimeDiff = longActualTime - longActualTimeCalculated;
				long longFramesToReadTime = (long)(( longFramesToRead * o_Playable.getFrameTime() + 0.5 )); 
				long longTimeToWait = longFramesToReadTime - longTimeDiff;

				if( longFramesToReadTime > 0 )
				if( !m_StopFlag ) 
				if( !m_WaitFlag ) 
				m_JavaTimer.sleep( longTimeToWait );
			
}
					// The base class is told which range was written, from the old to the new
					// write position.
					super.setPlayCursorInternal( longOldFramePositionToWrite, m_FramePositionToWrite );
					m_FramesRead += longFramesToRead;
				}
				else
				{ 
					m_PlayStartTime = System.nanoTime();
					super.setPlayCursorInternal( longOldFramePositionToWrite, m_FramePositionToWrite ); 
					return; 
				}
			} catch ( Exception e ) {
				// Any exception while writing pauses through the synchronisizer or stops the play.
				if ( m_PlaySynchronisizer != null ) m_PlaySynchronisizer.actionPlayPause();
				else m_StopFlag = true;
				return;
			}
		}
	}
	

								
	/**
	 * Derives fade possibilities from the play object's progress values and the status, and
	 * notifies listeners only when a value changes; p_NotifyListeners suppresses just the
	 * possibility event, while a change of the faded-in state is always reported.
	 */
	protected void checkFadeProgress( boolean p_NotifyListeners )
	{
		boolean boolFadeInPossible = false;
		boolean boolFadeOutPossible = false;
		boolean boolFadedIn = false;
		double doubleFadeProgress;
		
		Playable.PlayObject o_PlayObject = this.getPlayObject();
		if( o_PlayObject == null )
		{
			doubleFadeProgress 	= 0.0;
			boolFadeInPossible	= false;
			boolFadeInPossible 	= false;
			boolFadedIn 		= false;
		}
		else
		{
			doubleFadeProgress = o_PlayObject.getFadeProgress();

			boolFadeInPossible	= false;
			boolFadeOutPossible = false;
			
			// When stopped, fade in is possible if either progress is below 1.0; when playing, if
			// fade-in progress is exactly 0.0 or fade-out progress lies strictly between 0.0 and
			// 1.0, since && binds tighter than ||.
			if( m_Status == STATUS_STOP )
			{
				if(( o_PlayObject.getFadeInProgress() < 1.0 ) || ( o_PlayObject.getFadeOutProgress() < 1.0 ))
					boolFadeInPossible = true;
			}
			else if(( o_PlayObject.getFadeInProgress() == 0.0 ) || ( o_PlayObject.getFadeOutProgress() < 1.0 ) && ( o_PlayObject.getFadeOutProgress() > 0.0 ))
				boolFadeInPossible = true;
			
			// Faded in means a fade-in progress of exactly 1.0.
			if( o_PlayObject.getFadeInProgress() == 1.0 ) 
				boolFadedIn = true;
				

			// When stopped, fade out is possible if either progress is above 0.0; when playing,
			// only after some fade-in and with fade-out progress exactly 0.0 or 1.0.
			if( m_Status == STATUS_STOP )
			{
				if(( o_PlayObject.getFadeInProgress() > 0.0 ) || ( o_PlayObject.getFadeOutProgress() > 0.0 ))
					boolFadeOutPossible = true;
			}
			else if( o_PlayObject.getFadeInProgress() > 0.0 )
			if(( o_PlayObject.getFadeOutProgress() == 0.0 ) || ( o_PlayObject.getFadeOutProgress() == 1.0 ))
				boolFadeOutPossible = true;
		}
			
		if(( m_FadeInPossible != boolFadeInPossible ) || ( m_FadeOutPossible != boolFadeOutPossible ))
		{
			m_FadeInPossible 	= boolFadeInPossible;
			m_FadeOutPossible 	= boolFadeOutPossible;

			if( p_NotifyListeners )
				notifyPlayListeners_PlayFadePossibility( m_FadeInPossible, m_FadeOutPossible, doubleFadeProgress );
		}
			
		if( m_FadedIn != boolFadedIn )
		{
			m_FadedIn = boolFadedIn;
			// m_WasFadedIn latches: it is set here and never cleared in this class.
			if( m_FadedIn ) 
				m_WasFadedIn = true;
			
			notifyPlayListeners_PlayFadedIn( m_FadedIn, doubleFadeProgress );
		}
	}
	 

		
	/**
	 * These jingle methods do nothing here; fetchwriteDataWrite calls the fetch one once per chunk
	 * with the written position and frame count.
	 */
	public void addLiveShowObjectInterface_Jingle( LiveShowObjectInterface p_LiveShowObjectInterface )
	{}
	public void removeLiveShowObjectInterface_Jingle( LiveShowObjectInterface p_LiveShowObjectInterface )
	{}
	public int getLiveShowObjectInterfaces_JingleCount()
	{ return 0; }
	public void fetchWriteLiveShowObjectInterfaces_Jingle( long p_FramePositionToWrite, long p_FramesToRead )
	{}
	public LiveShowObjectInterface getLiveShowObjectInterface_Jingle( int p_Index )
	{ return null; }

	
		 /**
		 * <p>
		 * a class which provides the {@link PlaySound} data buffer
		 */
	public static class SoundPlayObject implements Playable.PlayObject
	{
		/**
		 * Zero array shared by all instances and copied over a buffer by clear; it only grows, to
		 * the largest buffer ever allocated.
		 */
		private static double[] s_EmptyArray;

		private Playable m_Playable;
		private long	 m_FramePosition;
		private long	 m_FramePosition_Pre;
		private long	 m_FramesToRead;
		private int		 m_BufferFramesLength;
		private int		 m_BufferLength_Samples;
		private AudioFormat	m_AudioFormat;
		private DoubleBuffer m_SoundLinesBuffer;
		private double m_FadeProgress;
		private double m_FadeInProgress;
		private double m_FadeOutProgress;

		
		private final Object m_SyncBuffer = new Object();
	
	
	
			 /** 
			 * initializes the object
		     * <p>
		     * @param p_Playable 	the {@link Playable} to be play
			 * @param p_AudioFormat the virtual audio format for play
			 */
	public SoundPlayObject( Playable p_Playable, AudioFormat p_AudioFormat )
	{
		m_Playable = p_Playable;
		m_AudioFormat = p_AudioFormat;
		initMembers();
	}
		
			 /** 
			 * initializes the member objects
			 */
	private void initMembers()
	{
		m_FramePosition = 0;
		m_FramesToRead = 0;
			
		if( m_AudioFormat != null )
		{
			// Frames for BUFFER_MILLISECONDS at the format's rate, halved: 44100 Hz and 100 ms
			// give 44100 / 10.0 = 4410, so 2205 frames.
			int intSoundLineBufferFrames = (int)( m_AudioFormat.getFrameRate() / ( 1000.0 / BUFFER_MILLISECONDS )); 
			int intPlayObjectBufferedFrames = intSoundLineBufferFrames / 2;
			this.setFramesBuffered( intPlayObjectBufferedFrames );
		}
		else this.setFramesBuffered( 1 );
			
		m_FadeProgress = 0.0;
		m_FadeInProgress = 0.0;
		m_FadeOutProgress = 0.0;
	}
		
	public void close()
	{
		
	}
		
	public Playable getPlayable()
	{
		return m_Playable;
	}
	
	public Object getSyncObjectBuffer()
	{
		return m_SyncBuffer;
	}
		
	@Override
	public void setFramePosition( long p_FramePosition )
	{
        m_FramePosition = p_FramePosition;
	}
	
	@Override
	public long getFramePosition()
	{
		return m_FramePosition;
	}
	
	public void setFramePosition_Pre( long p_FramePosition )
	{
        m_FramePosition_Pre = p_FramePosition;
	}
	
	public long getFramePosition_Pre()
	{
		return m_FramePosition_Pre;
	}

	public void setFramesToRead( long p_FrameToRead )
	{
		m_FramesToRead = p_FrameToRead;
	}
		
	@Override
	public long getFramesToRead()
	{
		return m_FramesToRead;
	}
          
	public void setFramesBuffered( int p_FrameLength )
    { 
		synchronized( m_SyncBuffer )
		{
			// A new buffer is allocated only when the frame count changes; the same count keeps
			// the buffer and its contents.
			if( m_SoundLinesBuffer != null )
				if( p_FrameLength != m_SoundLinesBuffer.capacity() / SoundMixers.SOUND_SOUNDLINES_COUNT )
					m_SoundLinesBuffer = null;

			if( m_SoundLinesBuffer == null )
			{
				m_BufferFramesLength = p_FrameLength;
				m_BufferLength_Samples	= m_BufferFramesLength * SoundMixers.SOUND_SOUNDLINES_COUNT;
					
				m_SoundLinesBuffer = DoubleBuffer.allocate( m_BufferLength_Samples );
					
				// Because the zero array grows to the largest buffer, clear can always copy a full
				// buffer's capacity from it.
				if(( s_EmptyArray == null ) || ( s_EmptyArray.length < m_BufferLength_Samples ))
				{
					s_EmptyArray = new double[m_BufferLength_Samples];
				
					for( int intDouble = 0; intDouble < m_BufferLength_Samples; intDouble++ )
						s_EmptyArray[intDouble] = 0.0;
				}
			}
		}
    }

    public int getFramesBuffered()
    {
    	synchronized( m_SyncBuffer ) { return m_BufferFramesLength; }
    }
    
		
	@Override
	public Object getData()
	{ 
		synchronized( m_SyncBuffer )
		{ return m_SoundLinesBuffer; }
	}
		
	public void clear()
	{
		synchronized( m_SyncBuffer )
		{
			// Copies capacity zeros over the backing array and rewinds the position so the next
			// fill starts at index 0.
			System.arraycopy( s_EmptyArray, 0, m_SoundLinesBuffer.array(), 0, m_SoundLinesBuffer.capacity());
			m_SoundLinesBuffer.position( 0 );
		}
	}
		
	public DoubleBuffer getSoundLinesBuffer()
	{ 
		synchronized( m_SyncBuffer )
		{ return m_SoundLinesBuffer; }
	}
		
	/**
	 * Returns samples, not frames, and is read without the buffer lock.
	 */
	public int getSoundLinesBufferLength()
	{ 
		return m_BufferLength_Samples; 
	}
		
	         
	@Override
	public double getFadeProgress()
	{ return m_FadeProgress; }
	
	@Override
	public double getFadeInProgress()
	{ return m_FadeInProgress; }
	
	@Override
	public double getFadeOutProgress()
	{ return m_FadeOutProgress; }
	
	/**
	 * Fade values are stored without range checks; checkFadeProgress compares them with exactly
	 * 0.0 and 1.0.
	 */
	public void setFadeInProgress( double p_FadeInProgress )
	{
		m_FadeInProgress = p_FadeInProgress;
	}
	
	public void setFadeOutProgress( double p_FadeOutProgress )
	{
		m_FadeOutProgress = p_FadeOutProgress;
	}
	
	public void setFadeProgress( double p_FadeProgress )
	{
		m_FadeProgress = p_FadeProgress; 
	}

	public AudioFormat getAudioFormat()
	{
		return m_AudioFormat;
	}
	
	}

		
		
}
