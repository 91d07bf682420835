/*
 * Callbacks a sound view sends to its helper panels: the whole and visible frame ranges with the
 * view bounds on every change, the start of automatic scrolling, zoom steps around a frame and a
 * zoom reset.
 */
package LiveShowScrollPackage;

import java.awt.Rectangle;

	 /**
	 * LiveShowViewListener: is told when the visible region of a sound view changes or zooms
	 */
public interface LiveShowViewListener
{
	public void eventViewChanged( long p_FrameStart, long p_FrameEnd, long p_VisibleFrameStart, long p_VisibleFrameEnd, Rectangle p_Bounds );
	public void eventViewScrollAutomaticStart();
	public void eventZoomPlus( boolean p_AdjustFramePosition, long p_FramePosition );
	public void eventZoomMinus( boolean p_AdjustFramePosition, long p_FramePosition );
	public void eventZoomReset();
}
