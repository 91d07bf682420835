/*
 * Builds a grid of transport buttons and sends their actions either to the synchronizer given at
 * construction or to each play added with addPlay. The panel listens to its added plays, and on
 * start, stop and pause it queues updateButtons on the event queue, which enables play, pause and
 * stop from the status of all added plays. The button states and the cursor buttons always use the
 * added plays, even when a synchronizer drives play, pause and stop.
 */
package LiveShowPlayPackage;

import SynchronizationPackage.EventQueueHandler;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

	 /**
	 * PlayControlPanel: the transport buttons (play, pause, stop, rewind, fast forward, to start)
	 * of one or more {@link Play}s; with a {@link Play.PlaySynchronisizer} the buttons act on all
	 * its plays together, otherwise on the plays given by addPlay
	 */
public class PlayControlPanel extends JPanel
implements PlayListener
{
		/** milliseconds the play cursor moves with rewind and fast forward */
	private static final long STEP_MILLISECONDS = 5000;

	/**
	 * Null after close. Without it the buttons act on the added plays, which close also removes.
	 */
	private Play.PlaySynchronisizer m_PlaySynchronisizer;
	private final ArrayList<Play> m_Plays = new ArrayList<Play>();
	private JButton m_JButtonPlay;
	private JButton m_JButtonPause;
	private JButton m_JButtonStop;

	/**
	 * One Runnable is reused for every button update.
	 */
	private final Runnable m_RunnableUpdateButtons = new Runnable()
	{
		public void run()
		{
			updateButtons();
		}
	};

		 /**
		 * @param p_PlaySynchronisizer	the synchronizer the buttons drive, or null for the added plays
		 * @param p_Rows				the number of button rows
		 * @param p_ShowPlay, p_ShowPause, p_ShowStop, p_ShowRewind, p_ShowFastForward, p_ShowToStart
		 * 								which of these buttons are shown
		 * @param p_ShowFadeIn, p_ShowFadeOut, p_ShowEditMode, p_ShowSceneBridges
		 * 								buttons this play engine has no actions for; they are never shown
		 */
	public PlayControlPanel( Play.PlaySynchronisizer p_PlaySynchronisizer, int p_Rows,
			boolean p_ShowPlay, boolean p_ShowPause, boolean p_ShowStop, boolean p_ShowRewind, boolean p_ShowFastForward, boolean p_ShowToStart,
			boolean p_ShowFadeIn, boolean p_ShowFadeOut, boolean p_ShowEditMode, boolean p_ShowSceneBridges )
	{
		m_PlaySynchronisizer = p_PlaySynchronisizer;
		setOpaque( false );
		// Zero columns lets the grid derive the column count from the button count, and rows below
		// 1 become 1. For example, 6 buttons on 2 rows give 3 columns.
		setLayout( new GridLayout( Math.max( 1, p_Rows ), 0 ));

		// Only these three buttons are kept, because updateButtons changes only them. Each is null
		// when not shown.
		m_JButtonPlay	= addButton( p_ShowPlay,	"\u25B6",		"Play",			new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				actionPlayStart();
			}
		});
		m_JButtonPause	= addButton( p_ShowPause,	"\u2016",		"Pause",		new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				actionPlayPause();
			}
		});
		m_JButtonStop	= addButton( p_ShowStop,	"\u25A0",		"Stop",			new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				actionPlayStop();
			}
		});
		addButton( p_ShowRewind,		"\u25C0\u25C0",	"Rewind",		new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				actionMoveCursor( -STEP_MILLISECONDS );
			}
		});
		addButton( p_ShowFastForward,	"\u25B6\u25B6",	"Fast forward",	new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				actionMoveCursor( STEP_MILLISECONDS );
			}
		});
		addButton( p_ShowToStart,		"|\u25C0",		"To start",		new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				// Long.MIN_VALUE is the marker that actionMoveCursor treats as "go to frame 0".
				actionMoveCursor( Long.MIN_VALUE );
			}
		});
		// With no plays yet, play is enabled while pause and stop are disabled.
		updateButtons();
	}

	private JButton addButton( boolean p_Show, String p_Text, String p_ToolTip, ActionListener p_ActionListener )
	{
		// A hidden button is never created. The null return is checked by updateButtons.
		if( !p_Show ) return null;
		JButton o_JButton = new JButton( p_Text );
		o_JButton.setToolTipText( p_ToolTip );
		o_JButton.setMargin( new Insets( 0, 0, 0, 0 ));
		o_JButton.setFocusable( false );
		o_JButton.addActionListener( p_ActionListener );
		add( o_JButton );
		return o_JButton;
	}

	public void addPlay( Play p_Play )
	{
		if( p_Play == null ) return;
		// Duplicates are ignored, so the panel is added as a listener only once per play.
		synchronized( m_Plays ) { if( m_Plays.contains( p_Play )) return; m_Plays.add( p_Play ); }
		p_Play.addPlayListener( this );
		// Queued on the event queue because addPlay may be called from any thread.
		EventQueueHandler.invokeLater( m_RunnableUpdateButtons );
	}

	public void removePlay( Play p_Play )
	{
		synchronized( m_Plays ) { m_Plays.remove( p_Play ); }
		if( p_Play != null ) p_Play.removePlayListener( this );
		EventQueueHandler.invokeLater( m_RunnableUpdateButtons );
	}

	private ArrayList<Play> getPlays()
	{
		synchronized( m_Plays ) { return new ArrayList<Play>( m_Plays ); }
	}

	public void close()
	{
		// removePlay also removes this panel as a listener from each play.
		for( Play o_Play : getPlays() ) removePlay( o_Play );
		m_PlaySynchronisizer = null;
	}

	// <editor-fold defaultstate="collapsed" desc="actions">

	void actionPlayStart()
	{
		// A synchronizer, when set, takes precedence over the added plays.
		if( m_PlaySynchronisizer != null ) m_PlaySynchronisizer.actionPlayStart();
		else for( Play o_Play : getPlays() ) o_Play.letsRun();
	}

	void actionPlayPause()
	{
		if( m_PlaySynchronisizer != null ) m_PlaySynchronisizer.actionPlayPause();
		else for( Play o_Play : getPlays() ) o_Play.pause();
	}

		 /** stops all plays of this panel and waits until they have stopped */
	public void actionPlayStop()
	{
		if( m_PlaySynchronisizer != null ) m_PlaySynchronisizer.actionPlayStop();
		else for( Play o_Play : getPlays() ) o_Play.stopAndWaitFor();
	}

		 /** moves the play cursor of each play by p_Milliseconds; Long.MIN_VALUE goes to the start */
	private void actionMoveCursor( long p_Milliseconds )
	{
		for( Play o_Play : getPlays() )
		{
			Playable o_Playable = o_Play.getPlayable();
			if( o_Playable == null ) continue;
			long longFrame = 0;
			// Frames are milliseconds divided by the frame time, truncated toward zero. For
			// example, with a frame time of 10 ms and a cursor at 300, rewind gives 300 - 500 =
			// -200, which setPlayCursor clamps to 0. A frame time of 0 or less leaves the value at
			// 0, so the move goes to the start.
			if( p_Milliseconds != Long.MIN_VALUE && o_Playable.getFrameTime() > 0 )
				longFrame = o_Play.getPlayCursor() + (long)( p_Milliseconds / o_Playable.getFrameTime() );
			// Taken so that the move does not fall between the reads of a running play.
			synchronized( o_Play.m_SyncPlay ) { o_Play.setPlayCursor( longFrame ); }
		}
	}

	// </editor-fold>

		 /** enables the buttons that fit the status of the plays; runs on the event dispatch thread */
	private void updateButtons()
	{
		// The panel counts as playing if any play plays, and as stopped only if all plays are
		// stopped. For example, one playing and one stopped play leave play disabled and both
		// pause and stop enabled.
		boolean boolPlaying = false;
		boolean boolStopped = true;
		for( Play o_Play : getPlays() )
		{
			if( o_Play.getStatus() == Play.STATUS_PLAY ) boolPlaying = true;
			if( o_Play.getStatus() != Play.STATUS_STOP ) boolStopped = false;
		}
		if( m_JButtonPlay != null )		m_JButtonPlay.setEnabled( !boolPlaying );
		if( m_JButtonPause != null )	m_JButtonPause.setEnabled( boolPlaying );
		if( m_JButtonStop != null )		m_JButtonStop.setEnabled( !boolStopped );
	}

	/**
	 * Status events come from the play thread or the letsRun caller, so the update is queued onto
	 * the event queue.
	 */
	public void eventPlayStart( Play p_Play )	{ EventQueueHandler.invokeLater( m_RunnableUpdateButtons ); }
	public void eventPlayStop( Play p_Play )	{ EventQueueHandler.invokeLater( m_RunnableUpdateButtons ); }
	public void eventPlayPause( Play p_Play )	{ EventQueueHandler.invokeLater( m_RunnableUpdateButtons ); }

	public void eventPlayRewind( Play p_Play ) {}
	public void eventPlayFastForward( Play p_Play ) {}
	public void eventPlayFadePossibility( Play p_Play, boolean p_FadeInPossible, boolean p_FadeOutPossible, double p_FadeProgress ) {}
	public void eventPlayFadedIn( Play p_Play, boolean p_FadedIn, double p_FadeProgress ) {}
	public void eventPlayCursorSet( Play p_Play, long p_FramePlayCursor ) {}
	public void eventEditModeOn( Play p_Play, boolean p_EditModeOn ) {}
	public void eventEditCursorSet( Play p_Play, long p_FrameEditCursor ) {}
	/**
	 * Returns the count unchanged, so this panel never shortens a read.
	 */
	public long eventPlayCheckRead( Play p_Play, long p_FrameStart, long p_FramesToRead ) { return p_FramesToRead; }
	public void eventPlayCursor( Play p_Play, long p_OldFramePlayCursor, long p_FramePlayCursor ) {}
	public void eventPlayClosing( Play p_Play ) {}
	public void eventPlayError( Play p_Play, Exception p_Exception, String p_Remark ) {}
	public void eventPlayTimelineEnd( Play p_Play ) {}
}
