/*
 * Runs a background play thread that repeatedly calls the subclass's fetchwriteData while the
 * status is play and no trigger wait is set, and drains the output once on pause, trigger wait or
 * stop. letsRun, pause, stopInternal and setWaitForTrigger change the state under m_SyncState and
 * notify it, and the thread checks that state on each loop, waiting on it in 50 ms steps while
 * idle. m_SyncPlay is held around each fetchwriteData, so a cursor move made from another thread
 * under that lock lands between two reads. Listeners are copied before each notification. A
 * PlaySynchronisizer drives several plays at once, and after close letsRun does nothing.
 */
package LiveShowPlayPackage;

import LiveShowVirtualPackage.LiveShowSceneBridge;

import SynchronizationPackage.LiveCloseSemaphore;

import java.awt.Color;
import java.util.ArrayList;

	 /**
	 * Play
	 * <p>
	 * - the play engine: owns the play thread, its state (stop, pause, play), the play cursor and
	 * the listeners; the subclass reads and writes the data in fetchwriteData()
	 */
public abstract class Play
implements Runnable
{
	  // ### status values of m_Status ###
	protected static final int STATUS_STOP	= 1;
	protected static final int STATUS_PAUSE	= 2;
	protected static final int STATUS_PLAY	= 3;

	protected Playable			m_Playable;
	/**
	 * The next frame to play. setPlayCursor keeps it inside 0 .. getFrameEndToPlay(),
	 * setPlayCursorInternal writes it unchecked, and the run loop ends playing once it reaches the
	 * end frame.
	 */
	protected long				m_FramePlayCursor;
	protected long				m_FrameEditCursor;
	protected boolean			m_IsEditModeOn;
	protected boolean			m_HasOutputLine;
	/**
	 * Null when no thread exists. It is set only in letsRun and cleared only by the play thread
	 * itself as its last step.
	 */
	protected volatile Thread	m_PlayThread;
	protected final Object		m_SyncPlay = new Object();		// held by the play thread while it fetches and writes data
	protected LiveCloseSemaphore m_LiveCloseSemaphore;
	/**
	 * Written only under m_SyncState, and volatile so that getStatus and isRunning can read it
	 * without the lock.
	 */
	protected volatile int		m_Status;
	/**
	 * Once set, the run loop leaves at its next check. Only letsRun clears it, and only after any
	 * old thread has ended.
	 */
	protected volatile boolean	m_StopFlag;
	protected volatile boolean	m_WaitFlag;
	/**
	 * It is -1 until the first start, and letsRun resets it to 0.
	 */
	protected long				m_FramesRead;
	/**
	 * The System.nanoTime() of the last letsRun, or -1 before the first start.
	 */
	protected long				m_PlayStartTime;
	protected PlaySynchronisizer m_PlaySynchronisizer;
	protected volatile PlayJumpInterface m_ActualPlayJump;
	protected final Object		m_SyncPlayListeners = new Object();
	/**
	 * Guarded by m_SyncPlayListeners and read only through copies.
	 */
	protected ArrayList<PlayListener> m_PlayListeners;
	protected boolean			m_FadeInPossible;
	protected boolean			m_FadeOutPossible;
	protected boolean			m_FadedIn;
	protected boolean			m_WasFadedIn;

	private Color				m_Color;
	private LiveShowSceneBridge	m_WillStopAtSceneBridge;
	private final Object		m_SyncState = new Object();		// guards the state changes, the play thread waits on it while paused or waiting
	/**
	 * Set once by close. letsRun checks it before and after joining an old thread.
	 */
	private boolean				m_Closed;
	private boolean				m_StartPending;					// letsRun has not yet told the listeners

		 /**
		 * initializes the object; calls no overridable method, the subclass is not set up yet
		 * <p>
		 * @param p_Playable the {@link Playable} to be play
		 */
	public Play( Playable p_Playable )
	{
		m_Playable = p_Playable;
		m_LiveCloseSemaphore = new LiveCloseSemaphore( getClass().getSimpleName() );
		m_PlayListeners = new ArrayList<PlayListener>();
		m_Status = STATUS_STOP;
		m_FramePlayCursor = 0;
		m_FrameEditCursor = 0;
		// A value of -1 marks a play that has never been started.
		m_FramesRead = -1;
		m_PlayStartTime = -1;
		m_Color = Color.WHITE;
	}

	public abstract boolean createOutputLine();

	public abstract boolean closeOutputLine();

	protected abstract void fetchwriteData();

	protected abstract void clearPlaying();

	protected abstract void checkFadeProgress( boolean p_NotifyListeners );

	public abstract void reworkPause();

	public abstract void reworkStop();

		 /**
		 * stops and waits for the play thread, closes the output line, tells the listeners and
		 * forgets them; only the first call does anything
		 */
	public void close()
	{
		if( !m_LiveCloseSemaphore.enterCloseSection() ) return;

		// Set before the stop so that a letsRun racing with close cannot start a new thread after
		// stopAndWaitFor has returned.
		synchronized( m_SyncState ) { m_Closed = true; }
		stopAndWaitFor();
		// The output line is closed only after the play thread has ended, so fetchwriteData never
		// writes to a closed line.
		closeOutputLine();
		notifyPlayListeners_Closing();
		setPlaySynchronizer( null );
		synchronized( m_SyncPlayListeners ) { m_PlayListeners.clear(); }

		m_LiveCloseSemaphore.leaveCloseSection();
	}

	public void setPlayable( Playable p_Playable, Object p_AudioFormat )
	{
		// The play is stopped and its thread joined before the swap, so a running thread never
		// switches playables in the middle of a read.
		stopAndWaitFor();
		m_Playable = p_Playable;
	}

	public Playable getPlayable()
	{
		return m_Playable;
	}

	public void setColor( Color p_Color )
	{
		m_Color = p_Color;
	}

	public int getStatus()
	{
		return m_Status;
	}

		 /** true while actually playing: play status, not stopping, not waiting for a trigger */
	public boolean isRunning()
	{
		// The volatile field is read once, because the play thread may set it to null between the
		// null check and isAlive.
		Thread o_Thread = m_PlayThread;
		return ( m_Status == STATUS_PLAY ) && !m_StopFlag && !m_WaitFlag
			&& ( o_Thread != null ) && o_Thread.isAlive();
	}

	public void setWillStopAtSceneBridge( LiveShowSceneBridge p_LiveShowSceneBridge )
	{
		m_WillStopAtSceneBridge = p_LiveShowSceneBridge;
	}

	public void setActualPlayJump( PlayJumpInterface p_PlayJump )
	{
		m_ActualPlayJump = p_PlayJump;
	}

		 /** an armed play waits and writes nothing until the flag is cleared */
	public void setWaitForTrigger( boolean p_Wait )
	{
		synchronized( m_SyncState )
		{
			m_WaitFlag = p_Wait;
			m_SyncState.notifyAll();
		}
	}

	// <editor-fold defaultstate="collapsed" desc="cursor">

	public long getPlayCursor()
	{
		return m_FramePlayCursor;
	}

		 /**
		 * sets the play cursor, kept inside 0 .. getFrameEndToPlay(); never blocks, it is also
		 * called on the play thread for the play jump
		 */
	public void setPlayCursor( long p_FramePosition )
	{
		if( p_FramePosition < 0 ) p_FramePosition = 0;
		// Read once into a local because setPlayable may swap the field. For example, with an end
		// of 1000 a position of 1500 becomes 1000 and a position of -3 becomes 0. A negative end
		// gives 0 through Math.max.
		Playable o_Playable = m_Playable;
		if( o_Playable != null )
		{
			long longFrameEnd = o_Playable.getFrameEndToPlay();
			if( p_FramePosition > longFrameEnd ) p_FramePosition = Math.max( 0, longFrameEnd );
		}
		m_FramePlayCursor = p_FramePosition;
		notifyPlayListeners_CursorSet( p_FramePosition );
	}

	/**
	 * Used during play. It does no clamping and sends eventPlayCursor with both the old and the
	 * new position instead of eventPlayCursorSet.
	 */
	protected void setPlayCursorInternal( long p_OldFramePosition, long p_FramePosition )
	{
		m_FramePlayCursor = p_FramePosition;
		notifyPlayListeners_Cursor( p_OldFramePosition, p_FramePosition );
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="state changes">

		 /** starts playing, or resumes a pause, at the play cursor */
	public void letsRun()
	{
		Thread o_OldThread = null;
		synchronized( m_SyncState )
		{
			if( m_Closed ) return;
			// A thread that is still on its way out is waited for, so it cannot undo the new start.
			if(( m_PlayThread != null ) && m_StopFlag && ( Thread.currentThread() != m_PlayThread ))
				o_OldThread = m_PlayThread;
		}
		// The join runs outside the lock, because the ending thread needs m_SyncState to set the
		// stop status and clear m_PlayThread, and holding the lock here would deadlock.
		if( o_OldThread != null ) joinThread( o_OldThread );

		synchronized( m_SyncState )
		{
			// Checked again because close may have come in while the old thread was being joined.
			if( m_Closed ) return;
			if( m_StopFlag && ( m_PlayThread != null )) return;		// called on a stopping play thread

			m_StopFlag = false;
			m_WaitFlag = false;
			m_Status = STATUS_PLAY;
			m_StartPending = true;
			m_FramesRead = 0;
			m_PlayStartTime = System.nanoTime();

			// A paused or waiting thread is reused and simply sees STATUS_PLAY. A new thread is
			// created only when none exists.
			if( m_PlayThread == null )
			{
				m_PlayThread = new Thread( this, getClass().getSimpleName() );
				m_PlayThread.setDaemon( true );
				m_PlayThread.start();
			}
		}
		// The thread plays only after the listeners know of the start, so no stop can come first.
		notifyPlayListeners_Start();
		// Clearing the flag and notifying lets the waiting play thread begin its first read.
		synchronized( m_SyncState )
		{
			m_StartPending = false;
			m_SyncState.notifyAll();
		}
	}

		 /** pauses a play; the play thread drains the output and tells the listeners; never blocks */
	void pause()
	{
		synchronized( m_SyncState )
		{
			// A stopped or already paused play stays as it is. The trigger wait flag is left
			// untouched.
			if( m_Status != STATUS_PLAY ) return;
			m_Status = STATUS_PAUSE;
			m_SyncState.notifyAll();
		}
	}

		 /** asks the play thread to stop; never blocks */
	protected void stopInternal()
	{
		synchronized( m_SyncState )
		{
			// It is never cleared here. The flag stays set until the thread has ended and letsRun
			// starts again.
			m_StopFlag = true;
			m_SyncState.notifyAll();
		}
	}

		 /** stops and waits until the play thread has ended (does not wait when called on it) */
	public void stopAndWaitFor()
	{
		stopInternal();
		// Read once because the play thread nulls the field when it ends. Joining the play thread
		// from itself would never return, so that case is skipped.
		Thread o_Thread = m_PlayThread;
		if(( o_Thread != null ) && ( o_Thread != Thread.currentThread() )) joinThread( o_Thread );
	}

	private void joinThread( Thread p_Thread )
	{
		try {
			// If interrupted, the join returns before the thread has ended, and the interrupt flag
			// is restored for the caller.
			p_Thread.join();
		} catch ( InterruptedException e ) { Thread.currentThread().interrupt(); }
	}

		 /** the play thread */
	@Override
	public void run()
	{
		Thread o_Thread = Thread.currentThread();
		// True once the drain for the current pause or trigger wait has run, so clearPlaying and
		// the pause event happen once per pause rather than on every loop.
		boolean boolPaused = false;

		while( true )
		{
			boolean boolPlay;
			synchronized( m_SyncState )
			{
				// The stop is checked first, so a stop wins over a pause, a trigger wait and a
				// pending start.
				if( m_StopFlag ) break;
				boolPlay = ( m_Status == STATUS_PLAY ) && !m_WaitFlag;
				if( m_StartPending || ( !boolPlay && boolPaused ))
				{
					try {
						// The 50 ms timeout rechecks the state even without a notify. An interrupt
						// is turned into a stop.
						m_SyncState.wait( 50 );
					} catch ( InterruptedException e ) { m_StopFlag = true; }
					continue;
				}
			}

			if( boolPlay )
			{
				boolPaused = false;
				try {
					// The lock is held so that a cursor move under m_SyncPlay, as in
					// actionMoveCursor, cannot fall between the reads of one fetch.
					synchronized( m_SyncPlay ) { fetchwriteData(); }
					if( m_FramesRead < 0 ) m_FramesRead = 0;
					checkFadeProgress( true );
				} catch ( Exception e ) {
					notifyPlayListeners_Error( e, "play thread" );
					stopInternal();
					continue;
				}

				Playable o_Playable = m_Playable;
				// For example, with an end of 1000 and a cursor of 1000, listeners get the
				// timeline end and the play stops. The !m_StopFlag test keeps a stop that has
				// already been requested from also reporting a timeline end.
				if(( o_Playable != null ) && ( m_FramePlayCursor >= o_Playable.getFrameEndToPlay() ) && !m_StopFlag )
				{
					notifyPlayListeners_TimelineEnd();
					stopInternal();
				}
			}
			else
			{
				// pause or wait for a trigger: the output is drained once, then the thread waits
				boolPaused = true;
				// A trigger wait keeps STATUS_PLAY, so it drains the output but gets no
				// reworkPause and no pause event.
				clearPlaying();
				if( m_Status == STATUS_PAUSE )
				{
					reworkPause();
					checkFadeProgress( true );
					notifyPlayListeners_Pause();
				}
			}
		}

		// Until m_PlayThread is cleared below, m_StopFlag stays true with a thread present, so a
		// letsRun from another thread joins this one rather than reusing it.
		synchronized( m_SyncState )
		{
			m_Status = STATUS_STOP;
		}
		clearPlaying();
		reworkStop();
		// Reset before the final fade check so that the check sees a play that was not faded in.
		m_WasFadedIn = false;
		checkFadeProgress( true );
		notifyPlayListeners_Stop();
		synchronized( m_SyncState )
		{
			// The field is cleared only if it still names this thread.
			if( m_PlayThread == o_Thread ) m_PlayThread = null;
		}
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="synchronizer">

	public PlaySynchronisizer getPlaySynchronizer()
	{
		return m_PlaySynchronisizer;
	}

	public void setPlaySynchronizer( PlaySynchronisizer p_PlaySynchronisizer )
	{
		PlaySynchronisizer o_OldPlaySynchronisizer = m_PlaySynchronisizer;
		// Setting the same synchronizer again does nothing, and null only detaches the play. The
		// play is removed from the old synchronizer before it is added to the new one, so this
		// method keeps it in at most one.
		if( o_OldPlaySynchronisizer == p_PlaySynchronisizer ) return;
		if( o_OldPlaySynchronisizer != null ) o_OldPlaySynchronisizer.removePlay( this );
		m_PlaySynchronisizer = p_PlaySynchronisizer;
		if( p_PlaySynchronisizer != null ) p_PlaySynchronisizer.addPlay( this );
	}

		 /**
		 * PlaySynchronisizer: several {@link Play}s started, paused and stopped together
		 */
	public static class PlaySynchronisizer
	{
		/**
		 * Guarded by itself. Actions work on copies, so letsRun, which may block in a join, runs
		 * without this lock.
		 */
		private final ArrayList<Play> m_Plays = new ArrayList<Play>();

		public PlaySynchronisizer()
		{
		}

		void addPlay( Play p_Play )
		{
			synchronized( m_Plays ) { if( !m_Plays.contains( p_Play )) m_Plays.add( p_Play ); }
		}

		void removePlay( Play p_Play )
		{
			synchronized( m_Plays ) { m_Plays.remove( p_Play ); }
		}

		private ArrayList<Play> getPlays()
		{
			synchronized( m_Plays ) { return new ArrayList<Play>( m_Plays ); }
		}

			 /** starts or resumes all plays */
		public void actionPlayStart()
		{
			for( Play o_Play : getPlays() ) o_Play.letsRun();
		}

			 /** pauses all playing plays; never blocks, it is called on a play thread too */
		public void actionPlayPause()
		{
			for( Play o_Play : getPlays() ) o_Play.pause();
		}

			 /** stops all plays and waits for them */
		public void actionPlayStop()
		{
			ArrayList<Play> o_Plays = getPlays();
			// All stop flags are set first so every play stops at about the same time. The join
			// comes afterwards, one play at a time.
			for( Play o_Play : o_Plays ) o_Play.stopInternal();
			for( Play o_Play : o_Plays ) o_Play.stopAndWaitFor();
		}
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="listeners">

	public boolean addPlayListener( PlayListener p_PlayListener )
	{
		// Null and duplicate listeners are refused with false.
		if( p_PlayListener == null ) return false;
		synchronized( m_SyncPlayListeners )
		{
			if( m_PlayListeners.contains( p_PlayListener )) return false;
			return m_PlayListeners.add( p_PlayListener );
		}
	}

	public boolean removePlayListener( PlayListener p_PlayListener )
	{
		synchronized( m_SyncPlayListeners )
		{
			return m_PlayListeners.remove( p_PlayListener );
		}
	}

	private ArrayList<PlayListener> getPlayListeners()
	{
		synchronized( m_SyncPlayListeners )
		{
			// The copy lets a listener add or remove listeners while it is being notified.
			return new ArrayList<PlayListener>( m_PlayListeners );
		}
	}

	/**
	 * Notifications run on the calling thread: start on the letsRun caller, and stop, pause, error
	 * and timeline end on the play thread.
	 */
	private void notifyPlayListeners_Start()
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayStart( this ); }

	private void notifyPlayListeners_Stop()
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayStop( this ); }

	private void notifyPlayListeners_Pause()
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayPause( this ); }

	private void notifyPlayListeners_CursorSet( long p_FramePlayCursor )
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayCursorSet( this, p_FramePlayCursor ); }

	private void notifyPlayListeners_Cursor( long p_OldFramePlayCursor, long p_FramePlayCursor )
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayCursor( this, p_OldFramePlayCursor, p_FramePlayCursor ); }

	private void notifyPlayListeners_Closing()
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayClosing( this ); }

	private void notifyPlayListeners_Error( Exception p_Exception, String p_Remark )
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayError( this, p_Exception, p_Remark ); }

	private void notifyPlayListeners_TimelineEnd()
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayTimelineEnd( this ); }

	protected void notifyPlayListeners_PlayFadePossibility( boolean p_FadeInPossible, boolean p_FadeOutPossible, double p_FadeProgress )
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayFadePossibility( this, p_FadeInPossible, p_FadeOutPossible, p_FadeProgress ); }

	protected void notifyPlayListeners_PlayFadedIn( boolean p_FadedIn, double p_FadeProgress )
	{ for( PlayListener o_Listener : getPlayListeners() ) o_Listener.eventPlayFadedIn( this, p_FadedIn, p_FadeProgress ); }

	// </editor-fold>
}
