/*
 * Receives every event a Play sends. Play calls these methods on the thread that caused the event,
 * from a copy of its listener list, so a listener may remove itself while it is being notified.
 * Implementations that touch Swing move their work onto the event queue.
 */
package LiveShowPlayPackage;

	 /**
	 * PlayListener: is told about the state changes, cursor moves and reads of a {@link Play}
	 */
public interface PlayListener
{
	/**
	 * Sent on the thread that called letsRun, after the state is set and before the play thread
	 * reads any data.
	 */
	public void eventPlayStart( Play p_Play );
	/**
	 * Sent on the play thread after it has drained the output and set STATUS_STOP.
	 */
	public void eventPlayStop( Play p_Play );
	public void eventPlayPause( Play p_Play );
	public void eventPlayRewind( Play p_Play );
	public void eventPlayFastForward( Play p_Play );
	public void eventPlayFadePossibility( Play p_Play, boolean p_FadeInPossible, boolean p_FadeOutPossible, double p_FadeProgress );
	public void eventPlayFadedIn( Play p_Play, boolean p_FadedIn, double p_FadeProgress );
	/**
	 * Sent by setPlayCursor with the clamped position. Moves made during play arrive through
	 * eventPlayCursor instead.
	 */
	public void eventPlayCursorSet( Play p_Play, long p_FramePlayCursor );
	public void eventEditModeOn( Play p_Play, boolean p_EditModeOn );
	public void eventEditCursorSet( Play p_Play, long p_FrameEditCursor );

		 /**
		 * asked before each read; a listener may only shorten the read
		 * <p>
		 * @return the frames the listener allows to read (p_FramesToRead for no change)
		 */
	public long eventPlayCheckRead( Play p_Play, long p_FrameStart, long p_FramesToRead );

	public void eventPlayCursor( Play p_Play, long p_OldFramePlayCursor, long p_FramePlayCursor );
	public void eventPlayClosing( Play p_Play );
	public void eventPlayError( Play p_Play, Exception p_Exception, String p_Remark );
	public void eventPlayTimelineEnd( Play p_Play );
}
