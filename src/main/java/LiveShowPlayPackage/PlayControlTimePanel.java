/*
 * Shows the play cursor of one play as a time label, either as time elapsed or as time left, and
 * optionally with the total length. Cursor events from any thread store the frame in a volatile
 * field and queue showTime, which converts it to milliseconds using the playable's frame time. The
 * playable is looked up again on each update, so a swapped playable is picked up.
 */
package LiveShowPlayPackage;

import LiveShowObjectPackage.LiveShowObject;

import SynchronizationPackage.EventQueueHandler;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

	 /**
	 * PlayControlTimePanel: shows the time of the play cursor of a {@link Play}
	 */
public class PlayControlTimePanel extends JPanel
implements PlayListener
{
	private Play	m_Play;
	private boolean	m_ShowRemainingTime;
	private boolean	m_ShowTotalTime;
	/**
	 * Written by play or caller threads and read on the event queue.
	 */
	private volatile long m_FrameShown;
	private JLabel	m_JLabelTime;

	private final Runnable m_RunnableShowTime = new Runnable()
	{
		public void run()
		{
			showTime();
		}
	};

		 /**
		 * @param p_Play				the play whose time is shown
		 * @param p_ShowRemainingTime	true: the time left to the end, false: the time from the start
		 * @param p_ShowTotalTime		true: the length of the playable is shown behind the time
		 */
	public PlayControlTimePanel( Play p_Play, boolean p_ShowRemainingTime, boolean p_ShowTotalTime )
	{
		m_Play = p_Play;
		m_ShowRemainingTime = p_ShowRemainingTime;
		m_ShowTotalTime = p_ShowTotalTime;

		setLayout( new BorderLayout() );
		m_JLabelTime = new JLabel( "", SwingConstants.CENTER );
		m_JLabelTime.setFont( m_JLabelTime.getFont().deriveFont( Font.BOLD ));
		add( m_JLabelTime, BorderLayout.CENTER );

		if( m_Play != null )
		{
			// Seeded with the current cursor so the first label is right before any event arrives.
			m_FrameShown = m_Play.getPlayCursor();
			m_Play.addPlayListener( this );
		}
		showTime();
	}

		 /** the label text for the frame last reported; runs on the event dispatch thread */
	private void showTime()
	{
		Play o_Play = m_Play;
		Playable o_Playable = ( o_Play == null ) ? null : o_Play.getPlayable();
		// With no play or no playable the label is empty.
		if( o_Playable == null ) { m_JLabelTime.setText( "" ); return; }

		long longFrame = m_FrameShown;
		// The remaining time never goes below 0. For example, with an end of 1000, frame 400 gives
		// 600 and frame 1200 gives 0.
		if( m_ShowRemainingTime ) longFrame = Math.max( 0, o_Playable.getFrameEndToPlay() - longFrame );
		// For example, 600 frames at 10 ms per frame give 6000 ms.
		long longMillis = (long)( longFrame * o_Playable.getFrameTime() );
		String stringTime = ( m_ShowRemainingTime ? "-" : "" ) + LiveShowObject.getTimeStringFromMillis( longMillis );
		if( m_ShowTotalTime )
			stringTime += " / " + LiveShowObject.getTimeStringFromMillis( (long)( o_Playable.getFrameEndToPlay() * o_Playable.getFrameTime() ));
		m_JLabelTime.setText( stringTime );
	}

	private void setFrameShown( long p_Frame )
	{
		// An unchanged frame queues no update.
		if( m_FrameShown == p_Frame ) return;
		m_FrameShown = p_Frame;
		EventQueueHandler.invokeLater( m_RunnableShowTime );
	}

	/**
	 * Continuous cursor moves and explicit cursor sets both go through setFrameShown.
	 */
	public void eventPlayCursor( Play p_Play, long p_OldFramePlayCursor, long p_FramePlayCursor )
	{
		setFrameShown( p_FramePlayCursor );
	}

	public void eventPlayCursorSet( Play p_Play, long p_FramePlayCursor )
	{
		setFrameShown( p_FramePlayCursor );
	}

	public void eventEditCursorSet( Play p_Play, long p_FrameEditCursor ) {}
	public void eventPlayClosing( Play p_Play ) {}

	public void eventPlayStart( Play p_Play ) {}
	public void eventPlayStop( Play p_Play ) {}
	public void eventPlayPause( Play p_Play ) {}
	public void eventPlayRewind( Play p_Play ) {}
	public void eventPlayFastForward( Play p_Play ) {}
	public void eventPlayFadePossibility( Play p_Play, boolean p_FadeInPossible, boolean p_FadeOutPossible, double p_FadeProgress ) {}
	public void eventPlayFadedIn( Play p_Play, boolean p_FadedIn, double p_FadeProgress ) {}
	public void eventEditModeOn( Play p_Play, boolean p_EditModeOn ) {}
	public long eventPlayCheckRead( Play p_Play, long p_FrameStart, long p_FramesToRead ) { return p_FramesToRead; }
	public void eventPlayError( Play p_Play, Exception p_Exception, String p_Remark ) {}
	public void eventPlayTimelineEnd( Play p_Play ) {}
}
