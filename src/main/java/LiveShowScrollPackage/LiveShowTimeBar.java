/*
 * Draws the time ruler of a sound view: time ticks labelled in minutes and seconds, the user's
 * marks as orange triangles with lines, and the play cursor as a yellow line. The visible range
 * comes from eventViewChanged and the cursor from the attached play's events. Both are volatile,
 * and each change posts a repaint to the event dispatch thread. Marks are kept in a list sorted by
 * frame position, without duplicates, and every edit sets a changed flag. They are read from or
 * saved to a text file of one frame position per line, whose path calculateMarksFilePath derives
 * from the sound file.
 */
package LiveShowScrollPackage;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.PlayListener;
import LiveShowPlayPackage.Playable;

import SynchronizationPackage.EventQueueHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JPanel;

	 /**
	 * LiveShowTimeBar: the time ruler above a sound view with the play cursor and the user's
	 * marks; the marks are kept in a marks file beside the sound
	 */
public class LiveShowTimeBar extends JPanel
implements LiveShowViewListener, PlayListener
{
	private static final String MARKSFILE_EXTENSION = ".lsm";

		/** tick distances in milliseconds; the smallest that leaves room for a label is used */
	private static final long[] TICK_MILLISECONDS = { 10, 50, 100, 500, 1000, 5000, 10000, 30000, 60000, 300000, 600000, 1800000, 3600000 };
	/**
	 * Minimum room in pixels between two ticks, so the labels fit.
	 */
	private static final int TICK_MINIMUM_PIXELS = 60;

	/**
	 * The play whose cursor is drawn and whose playable supplies the frame time.
	 */
	private Play	m_Play;
	private final ArrayList<Mark> m_Marks = new ArrayList<Mark>();
	/**
	 * Set by each mark edit and cleared after a successful read or save.
	 */
	private boolean	m_MarksChanged;
	/**
	 * Volatile because the view and the play set these from their threads while painting reads
	 * them.
	 */
	private volatile long m_VisibleFrameStart;
	private volatile long m_VisibleFrameEnd;
	private volatile long m_FramePlayCursor;

	private final Runnable m_RunnableRepaint = new Runnable()
	{
		public void run()
		{
			repaint();
		}
	};

	public LiveShowTimeBar()
	{
		setBackground( Color.DARK_GRAY );
		setForeground( Color.LIGHT_GRAY );
	}

		 /** shows the play cursor of p_Play and measures the time with its playable */
	public void addPlay( Play p_Play )
	{
		// Unregisters from the previous play before switching, so only one play drives the cursor;
		// passing null detaches.
		if( m_Play != null ) m_Play.removePlayListener( this );
		m_Play = p_Play;
		if( m_Play != null )
		{
			// Takes the cursor at once, so it is drawn before the first cursor event.
			m_FramePlayCursor = m_Play.getPlayCursor();
			m_Play.addPlayListener( this );
		}
		repaint();
	}

	public void close()
	{
		if( m_Play != null ) m_Play.removePlayListener( this );
		m_Play = null;
	}

	// <editor-fold defaultstate="collapsed" desc="marks">

		 /**
		 * Mark: a frame position the user marked on the time bar
		 */
	public static class Mark
	{
		private long m_FramePosition;

		/**
		 * Package-private, so marks are created only by this package's code, such as addMark.
		 */
		Mark( long p_FramePosition )
		{
			m_FramePosition = p_FramePosition;
		}

		public long getFramePosition()
		{
			return m_FramePosition;
		}
	}

		 /** the marks, sorted by frame position */
	public ArrayList<Mark> getMarks()
	{
		// Returns the list itself, not a copy; changes made through it do not set the changed
		// flag.
		return m_Marks;
	}

	public boolean getMarksChanged()
	{
		return m_MarksChanged;
	}

		 /** adds a mark at p_FramePosition unless one is there already */
	void addMark( long p_FramePosition )
	{
		int intIndex = 0;
		while(( intIndex < m_Marks.size() ) && ( m_Marks.get( intIndex ).getFramePosition() < p_FramePosition )) intIndex ++;
		// A mark already at that position makes this a duplicate, which is dropped without setting
		// the changed flag.
		if(( intIndex < m_Marks.size() ) && ( m_Marks.get( intIndex ).getFramePosition() == p_FramePosition )) return;
		m_Marks.add( intIndex, new Mark( p_FramePosition ));
		m_MarksChanged = true;
		repaint();
	}

	void removeMark( Mark p_Mark )
	{
		// Mark defines no equals, so only this very mark object is removed.
		if( m_Marks.remove( p_Mark ))
		{
			m_MarksChanged = true;
			repaint();
		}
	}

		 /** the mark nearest to p_FramePosition, null without marks */
	Mark findMarkNearest( long p_FramePosition )
	{
		Mark o_MarkNearest = null;
		// On a tie the earlier mark wins, because only a strictly smaller distance replaces it;
		// marks 100 and 300 with position 200 give 100.
		for( Mark o_Mark : m_Marks )
			if(( o_MarkNearest == null )
			|| ( Math.abs( o_Mark.getFramePosition() - p_FramePosition ) < Math.abs( o_MarkNearest.getFramePosition() - p_FramePosition )))
				o_MarkNearest = o_Mark;
		return o_MarkNearest;
	}

		 /** the last mark before (p_Next false) or the first after (p_Next true) p_FramePosition, or null */
	Mark findMark( long p_FramePosition, boolean p_Next )
	{
		Mark o_MarkFound = null;
		for( Mark o_Mark : m_Marks )
		{
			// Relies on the sorted order: the first mark past the position is the next one, and
			// the last mark below it is the previous one. A mark exactly at the position is never
			// returned.
			if( p_Next && ( o_Mark.getFramePosition() > p_FramePosition )) return o_Mark;
			if( !p_Next && ( o_Mark.getFramePosition() < p_FramePosition )) o_MarkFound = o_Mark;
		}
		return o_MarkFound;
	}

	Play getPlay()
	{
		return m_Play;
	}

		 /** "<file name without extension>.lsm" beside the sound file, null for no file */
	public String calculateMarksFilePath( File p_SoundFile )
	{
		if( p_SoundFile == null ) return null;
		String stringName = p_SoundFile.getName();
		// "take.wav" gives "take.lsm". A name whose only dot is its first character, such as ".x",
		// keeps its whole name because intDot is 0, and a name without a dot simply gains the
		// extension.
		int intDot = stringName.lastIndexOf( '.' );
		if( intDot > 0 ) stringName = stringName.substring( 0, intDot );
		// With no parent directory the result is the bare marks file name.
		return new File( p_SoundFile.getParentFile(), stringName + MARKSFILE_EXTENSION ).getPath();
	}

		 /**
		 * reads the marks, one frame position a line; the old marks are dropped
		 * <p>
		 * @return false when the file is missing or cannot be read
		 */
	public boolean readMarks( File p_File )
	{
		// Old marks are dropped first, so a missing or unreadable file leaves no marks.
		m_Marks.clear();
		m_MarksChanged = false;
		boolean boolRead = false;
		if(( p_File != null ) && p_File.isFile() )
		{
			try( BufferedReader o_BufferedReader = new BufferedReader( new FileReader( p_File )))
			{
				String stringLine;
				while(( stringLine = o_BufferedReader.readLine() ) != null )
				{
					try {
						// addMark sorts and drops duplicates, so the order of lines in the file
						// does not matter.
						addMark( Long.parseLong( stringLine.trim() ));
					} catch ( NumberFormatException e ) {}		// a line that holds no frame is skipped
				}
				boolRead = true;
			} catch ( IOException e_IOException ) {
				System.err.println( "ERROR LiveShowTimeBar readMarks(): " + e_IOException.getMessage() );
			}
		}
		// Reset after the loop because every addMark call set it.
		m_MarksChanged = false;
		repaint();
		return boolRead;
	}

		 /**
		 * writes the marks, one frame position a line; without marks the file is removed
		 * <p>
		 * @return true when written
		 */
	public boolean saveMarks( File p_File )
	{
		if( p_File == null ) return false;
		// No marks means no file: an existing one is deleted, and only a failed delete returns
		// false.
		if( m_Marks.isEmpty() )
		{
			if( p_File.exists() && !p_File.delete() ) return false;
			m_MarksChanged = false;
			return true;
		}
		// Marks are written in their sorted order; the file is created or overwritten.
		try( BufferedWriter o_BufferedWriter = new BufferedWriter( new FileWriter( p_File )))
		{
			for( Mark o_Mark : m_Marks )
			{
				o_BufferedWriter.write( Long.toString( o_Mark.getFramePosition() ));
				o_BufferedWriter.newLine();
			}
		} catch ( IOException e_IOException ) {
			System.err.println( "ERROR LiveShowTimeBar saveMarks(): " + e_IOException.getMessage() );
			// On failure the changed flag stays set.
			return false;
		}
		m_MarksChanged = false;
		return true;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="painting">

	private int getPositionX( long p_Frame )
	{
		long longLength = m_VisibleFrameEnd - m_VisibleFrameStart;
		if( longLength <= 0 ) return 0;
		// Multiplying before dividing keeps precision: start 1000, length 2000, width 400 and
		// frame 2000 give 1000 * 400 / 2000 = 200. Frames outside the region give an x outside
		// 0..width.
		return (int)(( p_Frame - m_VisibleFrameStart ) * getWidth() / longLength );
	}

	@Override
	protected void paintComponent( Graphics p_Graphics )
	{
		super.paintComponent( p_Graphics );
		int intWidth = getWidth();
		int intHeight = getHeight();
		long longLength = m_VisibleFrameEnd - m_VisibleFrameStart;
		// The play is read once, so painting works on one play even if addPlay or close changes it
		// meanwhile.
		Play o_Play = m_Play;
		Playable o_Playable = ( o_Play == null ) ? null : o_Play.getPlayable();

		// ticks with time labels
		if(( o_Playable != null ) && ( longLength > 0 ) && ( intWidth > 0 ) && ( o_Playable.getFrameTime() > 0 ))
		{
			double doubleFrameTime = o_Playable.getFrameTime();
			// Example: 500,000 visible frames at 0.02 ms each over 1000 pixels give 10 ms per
			// pixel. Ticks of 10, 50, 100 and 500 ms would be 1 to 50 pixels apart, so 1000 ms, at
			// 100 pixels, is chosen. When even the largest tick is too close, it is used anyway.
			double doubleMillisPerPixel = longLength * doubleFrameTime / intWidth;
			long longTick = TICK_MILLISECONDS[TICK_MILLISECONDS.length - 1];
			for( long longMillis : TICK_MILLISECONDS )
				if( longMillis / doubleMillisPerPixel >= TICK_MINIMUM_PIXELS ) { longTick = longMillis; break; }

			p_Graphics.setColor( getForeground() );
			// The first tick is the start time rounded down to a tick multiple, so it may lie just
			// left of the view: a start at 2469 ms with 1000 ms ticks begins at 2000.
			long longMillis = (long)( m_VisibleFrameStart * doubleFrameTime ) / longTick * longTick;
			long longMillisEnd = (long)( m_VisibleFrameEnd * doubleFrameTime );
			for( ; longMillis <= longMillisEnd; longMillis += longTick )
			{
				// The tick time is turned back into a frame, so ticks are placed the same way as
				// marks and the cursor.
				int intX = getPositionX( (long)( longMillis / doubleFrameTime ));
				p_Graphics.drawLine( intX, intHeight - 8, intX, intHeight );
				p_Graphics.drawString( getTimeString( longMillis, longTick ), intX + 2, intHeight - 10 );
			}
		}

		// marks
		p_Graphics.setColor( Color.ORANGE );
		// Iterates a copy of the marks.
		for( Mark o_Mark : new ArrayList<Mark>( m_Marks ))
		{
			int intX = getPositionX( o_Mark.getFramePosition() );
			p_Graphics.fillPolygon( new int[] { intX - 4, intX + 4, intX }, new int[] { 0, 0, 8 }, 3 );
			p_Graphics.drawLine( intX, 0, intX, intHeight );
		}

		// play cursor
		if( o_Play != null )
		{
			p_Graphics.setColor( Color.YELLOW );
			// The cursor is drawn only while a play is attached.
			int intX = getPositionX( m_FramePlayCursor );
			p_Graphics.drawLine( intX, 0, intX, intHeight );
		}
	}

		 /** "m:ss" or, for ticks below a second, "m:ss.mmm" */
	private static String getTimeString( long p_Millis, long p_Tick )
	{
		long longSeconds = p_Millis / 1000;
		// Example: 75,250 ms gives "1:15" with ticks of a second or more, and "1:15.250" with
		// ticks of 100 ms; minutes are not wrapped into hours.
		String stringTime = ( longSeconds / 60 ) + ":" + String.format( "%02d", longSeconds % 60 );
		if( p_Tick < 1000 ) stringTime += String.format( ".%03d", p_Millis % 1000 );
		return stringTime;
	}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="LiveShowViewListener">

	public void eventViewChanged( long p_FrameStart, long p_FrameEnd, long p_VisibleFrameStart, long p_VisibleFrameEnd, Rectangle p_Bounds )
	{
		m_VisibleFrameStart = p_VisibleFrameStart;
		m_VisibleFrameEnd = p_VisibleFrameEnd;
		// Only the visible range is kept; the repaint is posted to the event dispatch thread.
		EventQueueHandler.invokeLater( m_RunnableRepaint );
	}

	/**
	 * View events other than the region change are ignored.
	 */
	public void eventViewScrollAutomaticStart() {}
	public void eventZoomPlus( boolean p_AdjustFramePosition, long p_FramePosition ) {}
	public void eventZoomMinus( boolean p_AdjustFramePosition, long p_FramePosition ) {}
	public void eventZoomReset() {}

	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="PlayListener">

	public void eventPlayCursor( Play p_Play, long p_OldFramePlayCursor, long p_FramePlayCursor )
	{
		// An unchanged cursor posts no repaint.
		if( m_FramePlayCursor == p_FramePlayCursor ) return;
		m_FramePlayCursor = p_FramePlayCursor;
		EventQueueHandler.invokeLater( m_RunnableRepaint );
	}

	public void eventPlayCursorSet( Play p_Play, long p_FramePlayCursor )
	{
		// A cursor that was set is handled like one that moved.
		eventPlayCursor( p_Play, m_FramePlayCursor, p_FramePlayCursor );
	}

	/**
	 * Other play events are ignored, and reads are passed through unchanged.
	 */
	public void eventPlayStart( Play p_Play ) {}
	public void eventPlayStop( Play p_Play ) {}
	public void eventPlayPause( Play p_Play ) {}
	public void eventPlayRewind( Play p_Play ) {}
	public void eventPlayFastForward( Play p_Play ) {}
	public void eventPlayFadePossibility( Play p_Play, boolean p_FadeInPossible, boolean p_FadeOutPossible, double p_FadeProgress ) {}
	public void eventPlayFadedIn( Play p_Play, boolean p_FadedIn, double p_FadeProgress ) {}
	public void eventEditModeOn( Play p_Play, boolean p_EditModeOn ) {}
	public void eventEditCursorSet( Play p_Play, long p_FrameEditCursor ) {}
	public long eventPlayCheckRead( Play p_Play, long p_FrameStart, long p_FramesToRead ) { return p_FramesToRead; }
	public void eventPlayClosing( Play p_Play ) {}
	public void eventPlayError( Play p_Play, Exception p_Exception, String p_Remark ) {}
	public void eventPlayTimelineEnd( Play p_Play ) {}

	// </editor-fold>
}
