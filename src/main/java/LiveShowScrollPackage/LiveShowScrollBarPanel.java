/*
 * Keeps a horizontal scroll bar in step with a sound view's visible frame region. It turns scroll
 * bar moves, zoom steps and play cursor moves into region requests for the registered listeners.
 * The view reports its whole and visible ranges through eventViewChanged; they are stored under
 * m_SyncRegion and mirrored into the scroll bar on the event dispatch thread. A request never
 * changes the stored region itself: that changes only when the view answers with another
 * eventViewChanged. With auto-scroll on, the view is paged whenever the play cursor falls outside
 * the visible region.
 */
package LiveShowScrollPackage;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.PlayListener;

import SynchronizationPackage.EventQueueHandler;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

	 /**
	 * LiveShowScrollBarPanel: scrolls and zooms the visible region of a sound view and, with
	 * auto-scroll on, keeps the play cursor visible
	 */
public class LiveShowScrollBarPanel extends JPanel
implements LiveShowViewListener, PlayListener
{
		/** the scroll bar works in ints, so frames are counted in steps of this many */
	private static final long SCROLLBAR_MAXIMUM = 1000000;
		/** the visible region is never zoomed below this many frames */
	private static final long MINIMUM_VISIBLE_FRAMES = 16;

	/**
	 * Copied before each notification, so listeners can be added or removed from inside a
	 * callback.
	 */
	private final ArrayList<LiveShowScrollBarListener> m_LiveShowScrollBarListeners = new ArrayList<LiveShowScrollBarListener>();
	/**
	 * Guards the four frame fields below: eventViewChanged may write them from any thread while
	 * the event dispatch thread reads them.
	 */
	private final Object m_SyncRegion = new Object();
	/**
	 * Whole sound range and visible range as last reported by the view; all lengths here are end
	 * minus start.
	 */
	private long	m_FrameStart;
	private long	m_FrameEnd;
	private long	m_VisibleFrameStart;
	private long	m_VisibleFrameEnd;
	/**
	 * Starts at 1.5: zoomPlus divides the visible length by it and zoomMinus multiplies it.
	 */
	private double	m_ZoomChange;
	private volatile boolean m_AutoScroll;
	/**
	 * Written by the play's cursor events and read later by autoScroll on the event dispatch
	 * thread.
	 */
	private volatile long m_FramePlayCursor;
	/**
	 * Set while updateScrollBar changes the bar, so the adjustment events that setValues fires are
	 * not taken for a user move.
	 */
	private boolean	m_IsSettingScrollBar;
	private JScrollBar m_JScrollBar;

	/**
	 * Posted by eventViewChanged when that is called off the event dispatch thread.
	 */
	private final Runnable m_RunnableUpdateScrollBar = new Runnable()
	{
		public void run()
		{
			updateScrollBar();
		}
	};

	/**
	 * Posted for every cursor event while auto-scroll is on.
	 */
	private final Runnable m_RunnableAutoScroll = new Runnable()
	{
		public void run()
		{
			autoScroll();
		}
	};

	public LiveShowScrollBarPanel()
	{
		m_ZoomChange = 1.5;
		m_AutoScroll = true;
		setLayout( new BorderLayout() );
		// Placeholder range 0..1 until the first eventViewChanged sets the real values.
		m_JScrollBar = new JScrollBar( JScrollBar.HORIZONTAL, 0, 1, 0, 1 );
		m_JScrollBar.addAdjustmentListener( new AdjustmentListener()
		{
			public void adjustmentValueChanged( AdjustmentEvent p_AdjustmentEvent )
			{
				scrollBarMoved();
			}
		});
		add( m_JScrollBar, BorderLayout.CENTER );
	}

		 /** the factor a zoom step shrinks or enlarges the visible region by */
	public void setZoomChange( double p_ZoomChange )
	{
		// Factors of 1.0 or less are ignored: 1.0 would turn every zoom into a no-op, and anything
		// below it would make zoomPlus zoom out.
		if( p_ZoomChange > 1.0 ) m_ZoomChange = p_ZoomChange;
	}

	public void setAutoScroll( boolean p_AutoScroll )
	{
		m_AutoScroll = p_AutoScroll;
	}

	public boolean addLiveShowScrollBarListener( LiveShowScrollBarListener p_Listener )
	{
		// Null and an already registered listener return false and change nothing.
		if( p_Listener == null ) return false;
		synchronized( m_LiveShowScrollBarListeners )
		{
			if( m_LiveShowScrollBarListeners.contains( p_Listener )) return false;
			return m_LiveShowScrollBarListeners.add( p_Listener );
		}
	}

	public boolean removeLiveShowScrollBarListener( LiveShowScrollBarListener p_Listener )
	{
		synchronized( m_LiveShowScrollBarListeners ) { return m_LiveShowScrollBarListeners.remove( p_Listener ); }
	}

		 /** asks the listeners to show p_VisibleFrameStart .. p_VisibleFrameEnd; they keep it inside the sound */
	private void notifyListeners_VisibleRegion( long p_VisibleFrameStart, long p_VisibleFrameEnd )
	{
		ArrayList<LiveShowScrollBarListener> o_Listeners;
		// Snapshot under the lock, then callbacks outside it, so the list lock is not held while
		// listeners run.
		synchronized( m_LiveShowScrollBarListeners ) { o_Listeners = new ArrayList<LiveShowScrollBarListener>( m_LiveShowScrollBarListeners ); }
		for( LiveShowScrollBarListener o_Listener : o_Listeners ) o_Listener.setVisibleRegion( p_VisibleFrameStart, p_VisibleFrameEnd );
	}

	// <editor-fold defaultstate="collapsed" desc="zoom and scroll">

		 /** zooms in by the zoom factor around p_FramePosition */
	public void zoomPlus( boolean p_AdjustFramePosition, long p_FramePosition )
	{
		zoom( 1.0 / m_ZoomChange, p_AdjustFramePosition, p_FramePosition );
	}

		 /** zooms out by the zoom factor around p_FramePosition */
	public void zoomMinus( boolean p_AdjustFramePosition, long p_FramePosition )
	{
		zoom( m_ZoomChange, p_AdjustFramePosition, p_FramePosition );
	}

		 /**
		 * scales the visible length by p_Factor; p_AdjustFramePosition true centres the region on
		 * p_FramePosition, false keeps p_FramePosition at the same place in the view
		 */
	private void zoom( double p_Factor, boolean p_AdjustFramePosition, long p_FramePosition )
	{
		long longStart, longEnd;
		synchronized( m_SyncRegion )
		{
			long longLength = m_VisibleFrameEnd - m_VisibleFrameStart;
			// An empty or inverted region gives nothing to scale.
			if( longLength <= 0 ) return;
			long longNewLength = (long)( longLength * p_Factor );
			// The new length is clamped to at least MINIMUM_VISIBLE_FRAMES and at most the whole
			// sound; when clamping leaves it unchanged, the zoom is dropped.
			longNewLength = Math.max( MINIMUM_VISIBLE_FRAMES, Math.min( longNewLength, m_FrameEnd - m_FrameStart ));
			if( longNewLength == longLength ) return;

			// A position outside the region is replaced by the region's middle.
			if( p_FramePosition < m_VisibleFrameStart || p_FramePosition > m_VisibleFrameEnd )
				p_FramePosition = m_VisibleFrameStart + longLength / 2;
			// Example: region 1000..3000 with factor 1/1.5 gives 1333 frames. At position 2500,
			// centring gives 1834..3167. Keeping the place gives a start of 2500 - (long)(1500 *
			// 1333/2000) = 1501, so 1501..2834, with 2500 still about three quarters across.
			if( p_AdjustFramePosition )
				longStart = p_FramePosition - longNewLength / 2;
			else
				longStart = p_FramePosition - (long)(( p_FramePosition - m_VisibleFrameStart ) * ( (double)longNewLength / longLength ));
			longEnd = longStart + longNewLength;
		}
		notifyListeners_VisibleRegion( longStart, longEnd );
	}

		 /** the user moved the scroll bar */
	private void scrollBarMoved()
	{
		// Ignores the events that updateScrollBar causes itself.
		if( m_IsSettingScrollBar ) return;
		long longStart, longEnd;
		synchronized( m_SyncRegion )
		{
			long longStep = getFramesPerStep();
			// The bar value counts steps of getFramesPerStep frames from the sound start.
			longStart = m_FrameStart + m_JScrollBar.getValue() * longStep;
			// Step rounding can leave the last page a few frames short of the end, so a bar pushed
			// to its maximum maps exactly to the last full-length region.
			if( m_JScrollBar.getValue() + m_JScrollBar.getVisibleAmount() >= m_JScrollBar.getMaximum() )
				longStart = m_FrameEnd - ( m_VisibleFrameEnd - m_VisibleFrameStart );	// the end is reached exactly
			longEnd = longStart + ( m_VisibleFrameEnd - m_VisibleFrameStart );
			// No request when the start is unchanged, which also stops echoes of the view's own
			// region.
			if( longStart == m_VisibleFrameStart ) return;
		}
		notifyListeners_VisibleRegion( longStart, longEnd );
	}

	private long getFramesPerStep()
	{
		// Ceiling division keeps the bar maximum at or below SCROLLBAR_MAXIMUM. For 3,000,000
		// frames, (3,000,000 + 999,999) / 1,000,000 = 3 frames per step; any range up to 1,000,000
		// frames, and an empty range, gives 1.
		return Math.max( 1, ( m_FrameEnd - m_FrameStart + SCROLLBAR_MAXIMUM - 1 ) / SCROLLBAR_MAXIMUM );
	}

		 /** sets the scroll bar to the stored region; runs on the event dispatch thread */
	private void updateScrollBar()
	{
		int intValue, intExtent, intMaximum;
		synchronized( m_SyncRegion )
		{
			long longStep = getFramesPerStep();
			// Example: a range of 2,500,000 frames has step 3 and maximum 833,333; a visible
			// region 600,000..900,000 becomes value 200,000 and extent 100,000.
			intMaximum	= (int)(( m_FrameEnd - m_FrameStart ) / longStep );
			intExtent	= (int)Math.max( 1, ( m_VisibleFrameEnd - m_VisibleFrameStart ) / longStep );
			intValue	= (int)(( m_VisibleFrameStart - m_FrameStart ) / longStep );
		}
		m_IsSettingScrollBar = true;
		// Extent and maximum are kept at least 1, and the extent no larger than the maximum, so
		// the bar always gets a nonempty range.
		m_JScrollBar.setValues( intValue, Math.min( intExtent, Math.max( 1, intMaximum )), 0, Math.max( 1, intMaximum ));
		// A block step pages by one visible length and a unit step by a tenth of it.
		m_JScrollBar.setBlockIncrement( Math.max( 1, intExtent ));
		m_JScrollBar.setUnitIncrement( Math.max( 1, intExtent / 10 ));
		m_IsSettingScrollBar = false;
	}

		 /** pages the view when the play cursor has left it; runs on the event dispatch thread */
	private void autoScroll()
	{
		// The cursor is read once, so the test and the request use the same value.
		long longCursor = m_FramePlayCursor;
		long longLength;
		synchronized( m_SyncRegion )
		{
			// Checked again because auto-scroll may have been turned off after this run was
			// posted.
			if( !m_AutoScroll ) return;
			// Inside means start <= cursor < end; a cursor behind the region pages back just as
			// one past it pages forward.
			if( longCursor >= m_VisibleFrameStart && longCursor < m_VisibleFrameEnd ) return;
			longLength = m_VisibleFrameEnd - m_VisibleFrameStart;
			// When the whole sound is visible there is nothing to page to.
			if( longLength >= m_FrameEnd - m_FrameStart ) return;
		}
		// The new region starts at the cursor and keeps the current length.
		notifyListeners_VisibleRegion( longCursor, longCursor + longLength );
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="LiveShowViewListener">

	public void eventViewChanged( long p_FrameStart, long p_FrameEnd, long p_VisibleFrameStart, long p_VisibleFrameEnd, Rectangle p_Bounds )
	{
		synchronized( m_SyncRegion )
		{
			m_FrameStart = p_FrameStart;
			m_FrameEnd = p_FrameEnd;
			m_VisibleFrameStart = p_VisibleFrameStart;
			m_VisibleFrameEnd = p_VisibleFrameEnd;
		}
		// On the event dispatch thread the bar is updated at once; from any other thread the
		// update is posted to it.
		if( SwingUtilities.isEventDispatchThread() ) updateScrollBar();
		else EventQueueHandler.invokeLater( m_RunnableUpdateScrollBar );
	}

	/**
	 * The view's other events do not concern the scroll bar.
	 */
	public void eventViewScrollAutomaticStart() {}
	public void eventZoomPlus( boolean p_AdjustFramePosition, long p_FramePosition ) {}
	public void eventZoomMinus( boolean p_AdjustFramePosition, long p_FramePosition ) {}
	public void eventZoomReset() {}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PlayListener">

	public void eventPlayCursor( Play p_Play, long p_OldFramePlayCursor, long p_FramePlayCursor )
	{
		m_FramePlayCursor = p_FramePlayCursor;
		// Each cursor event posts one autoScroll run, which reads the latest cursor, not
		// necessarily this event's.
		if( m_AutoScroll ) EventQueueHandler.invokeLater( m_RunnableAutoScroll );
	}

	/**
	 * Other play events are ignored.
	 */
	public void eventPlayStart( Play p_Play ) {}
	public void eventPlayStop( Play p_Play ) {}
	public void eventPlayPause( Play p_Play ) {}
	public void eventPlayRewind( Play p_Play ) {}
	public void eventPlayFastForward( Play p_Play ) {}
	public void eventPlayFadePossibility( Play p_Play, boolean p_FadeInPossible, boolean p_FadeOutPossible, double p_FadeProgress ) {}
	public void eventPlayFadedIn( Play p_Play, boolean p_FadedIn, double p_FadeProgress ) {}
	public void eventPlayCursorSet( Play p_Play, long p_FramePlayCursor ) {}
	public void eventEditModeOn( Play p_Play, boolean p_EditModeOn ) {}
	public void eventEditCursorSet( Play p_Play, long p_FrameEditCursor ) {}
	/**
	 * Passes the requested count through unchanged, so reads are never limited here.
	 */
	public long eventPlayCheckRead( Play p_Play, long p_FrameStart, long p_FramesToRead ) { return p_FramesToRead; }
	public void eventPlayClosing( Play p_Play ) {}
	public void eventPlayError( Play p_Play, Exception p_Exception, String p_Remark ) {}
	public void eventPlayTimelineEnd( Play p_Play ) {}

	// </editor-fold>
}
