/*
 * Positions one object's panel on a zoomable timeline view and hands the visible slice to a
 * subclass for painting. eventViewChanged turns the view's visible frame range and pixel width
 * into a frames-per-point scale, the panel's place and size in the view, and the visible columns
 * and source frames, all stored under m_SyncPainting. paintComponent later reads these values
 * under the same lock and passes them to paintData, together with flags that say whether the width
 * or the height needs redrawing. close and setDirty share that lock, so a closed panel paints
 * nothing and a dirty one is redrawn completely on its next paint.
 */
package LiveShowObjectPackage;

import LiveShowScrollPackage.LiveShowViewListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

/** ***************************************************************************************
 * Component of one object in a view (e.g. the waveform of the sound window). It spans the whole
 * object, places itself in the view's AbsoluteLayout and lets the subclass paint the visible
 * part through paintData.<br>
 */
public abstract class LiveShowObjectPanel extends JPanel
	implements LiveShowViewListener
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * 1e9 keeps even the sum of a clamped x and a clamped width, 2e9, below Integer.MAX_VALUE.
	 */
	private static final double MAXPIXELS = 1.0e9;
	
	private static final Color COLOR_OUTLINE = new Color(0, 200, 0);
	private static final Color COLOR_OUTLINE_SELECTED = new Color(255, 200, 0);
	
	/* ***********************************************************************************
	 * Held while painting; close takes it too, so no paint runs into a closing panel.<br>
	 */
	protected final Object m_SyncPainting = new Object();
	
	/* ***********************************************************************************
	 * Position and size in the view; the layout keeps this instance, so it is changed in
	 * place.<br>
	 */
	protected AbsoluteConstraints m_AbsoluteConstraints;
	
	/* ***********************************************************************************
	 * Width of the view in pixels (the most columns visible at once).<br>
	 */
	protected int m_ContainerViewWidth;
	
	/* ***********************************************************************************
	 * Translucent fill of the object's data.<br>
	 */
	protected Color m_ColorFill_Transparent;
	
	/**
	 * close sets this to null; readers copy it into a local first, so a close on another thread
	 * between the null check and the use cannot break them.
	 */
	private LiveShowObject m_LiveShowObject;
	
	/**
	 * Last scale and visible range from eventViewChanged, read by paintComponent; all of them are
	 * guarded by m_SyncPainting.
	 */
	private double m_FramesPerPoint;
	private int m_VisibleStartX;
	private int m_VisibleEndX;
	private long m_VisibleStartFrame;
	private long m_VisibleEndFrame;
	
	/**
	 * These record what the last paint covered; -1 forces a height redraw because no real height
	 * equals it.
	 */
	private boolean m_RedrawWidth;
	private int m_PaintedHeight;
	private boolean m_Closed;
	
	
	/* ***********************************************************************************
	 * @param p_LiveShowObject  the object shown
	 * @param p_Resizable       whether a timeline may resize the object at its edges; the sound
	 *                          window shows the whole sound and does not
	 */
	public LiveShowObjectPanel(LiveShowObject p_LiveShowObject, boolean p_Resizable)
	{
		m_LiveShowObject = p_LiveShowObject;
		// The panel has zero size until the first eventViewChanged places it.
		m_AbsoluteConstraints = new AbsoluteConstraints(0, 0, 0, 0);
		m_ContainerViewWidth = 0;
		m_ColorFill_Transparent = new Color(0.0f, 0.8f, 0.0f, 0.5f);
		m_FramesPerPoint = 1.0;
		m_VisibleStartX = 0;
		m_VisibleEndX = 0;
		m_VisibleStartFrame = 0;
		m_VisibleEndFrame = 0;
		m_RedrawWidth = true;
		m_PaintedHeight = -1;
		m_Closed = false;
		// Not opaque, so the view behind shows through wherever paintData draws nothing or draws
		// translucent colours such as m_ColorFill_Transparent.
		setOpaque(false);
	}
	
	/* ***********************************************************************************
	 * Paints the visible part of the object.<br>
	 * 
	 * @param p_ContainerViewWidth  width of the view in pixels
	 * @param p_Height              height of the panel
	 * @param p_VisibleStartX       first visible column, in panel pixels
	 * @param p_VisibleEndX         column behind the last visible one
	 * @param p_VisibleStartFrame   source frame at p_VisibleStartX
	 * @param p_VisibleEndFrame     source frame at p_VisibleEndX
	 * @param p_RedrawWidth         the visible part or the scale changed since the last paint
	 * @param p_RedrawHeight        the height changed since the last paint
	 */
	public abstract void paintData(Graphics2D   p_Graphics2D,
			int p_ContainerViewWidth,
			int p_Height,
			int p_VisibleStartX, 
			int p_VisibleEndX, 
			long p_VisibleStartFrame, 
			long p_VisibleEndFrame, 
			boolean p_RedrawWidth, 
			boolean p_RedrawHeight);
	
	
	/* ***********************************************************************************
	 * After close nothing is painted any more.<br>
	 */
	public void close()
	{
		// Taking the painting lock waits for a running paintComponent to finish before the object
		// is dropped.
		synchronized (m_SyncPainting)
		{
			m_Closed = true;
			m_LiveShowObject = null;
		}
	}
	
	public AbsoluteConstraints getAbsoluteConstraints()
	{
		return m_AbsoluteConstraints;
	}
	
	public double getFramesPerPoint()
	{
		return m_FramesPerPoint;
	}
	
	/* ***********************************************************************************
	 * Timeline frame at x of this panel. Example: an object at frame 1000, 100 frames per
	 * point, x 5 gives 1500.<br>
	 */
	public long getPositionFrame(int p_X)
	{
		LiveShowObject o_LiveShowObject = m_LiveShowObject;
		long longFrameStart = (o_LiveShowObject == null) ? 0 : o_LiveShowObject.getFrameStart();
		// Uses only the scale, not the object's start offset; the double product is truncated
		// toward zero, so x 3 at 0.5 frames per point gives start + 1.
		return longFrameStart + (long)(p_X * m_FramesPerPoint);
	}
	
	/* ***********************************************************************************
	 * Outline colour; a selected object is outlined differently.<br>
	 */
	public Color getColorOutline()
	{
		// After close the object is null, and the plain outline is returned.
		LiveShowObject o_LiveShowObject = m_LiveShowObject;
		if (o_LiveShowObject != null && o_LiveShowObject.getSelected())
		{
			return COLOR_OUTLINE_SELECTED;
		}
		return COLOR_OUTLINE;
	}
	
	/* ***********************************************************************************
	 * The data changed: the next paint redraws everything. Callable from any thread.<br>
	 */
	public void setDirty()
	{
		// Both flags are set together, so the next paint passes true for width and for height;
		// repaint runs outside the lock.
		synchronized (m_SyncPainting)
		{
			m_RedrawWidth = true;
			m_PaintedHeight = -1;
		}
		// repaint only queues a paint request, which is why setDirty may be called from any
		// thread.
		repaint();
	}
	
	
	@Override
	protected void paintComponent(Graphics p_Graphics)
	{
		super.paintComponent(p_Graphics);
		synchronized (m_SyncPainting)
		{
			if (m_Closed)
			{
				return;
			}
			int intHeight = m_AbsoluteConstraints.height;
			// Compared with the height painted last, so a change of height is reported to
			// paintData once.
			boolean boolRedrawHeight = (intHeight != m_PaintedHeight);
			boolean boolRedrawWidth = m_RedrawWidth;
			// The flags are consumed before the empty check below, so a change that arrives while
			// no column is visible is passed on only if eventViewChanged or setDirty sets them
			// again.
			m_RedrawWidth = false;
			m_PaintedHeight = intHeight;
			// No column of the object is in view, for instance when it lies wholly before or after
			// the visible range.
			if (m_VisibleEndX <= m_VisibleStartX)
			{
				return;
			}
			// The cast holds because Swing paints components with a Graphics2D.
			paintData((Graphics2D)p_Graphics, 
					m_ContainerViewWidth, 
					intHeight, 
					m_VisibleStartX, 
					m_VisibleEndX, 
					m_VisibleStartFrame, 
					m_VisibleEndFrame, 
					boolRedrawWidth, 
					boolRedrawHeight);
		}
	}
	
	
	/* ***********************************************************************************
	 * The view shows p_VisibleFrameStart..p_VisibleFrameEnd over p_Bounds. The panel takes the
	 * scale, spans the whole object at that scale and is placed relative to the visible start.
	 * Example: view 0..44100 over 441 pixels gives 100 frames per point; an object at 22050 of
	 * 44100 frames gets x 220 and width 441, its visible columns 0..220.<br>
	 */
	public void eventViewChanged(long p_FrameStart, long p_FrameEnd, long p_VisibleFrameStart, long p_VisibleFrameEnd, Rectangle p_Bounds)
	{
		// A zero-width view or an empty range would give no finite scale, so such events leave the
		// panel as it was.
		LiveShowObject o_LiveShowObject = m_LiveShowObject;
		if (o_LiveShowObject == null || p_Bounds == null || p_Bounds.width <= 0)
		{
			return;
		}
		long longVisibleLength = p_VisibleFrameEnd - p_VisibleFrameStart;
		if (longVisibleLength <= 0)
		{
			return;
		}
		// Example: a view of 10000..54100 over 441 pixels gives 44100 / 441 = 100 frames per
		// point.
		double doubleFramesPerPoint = (double)longVisibleLength / (double)p_Bounds.width;
		
		long longObjectStart = o_LiveShowObject.getFrameStart();
		long longObjectLength = o_LiveShowObject.getFrameLength();
		long longObjectOffset = o_LiveShowObject.getFrameStartOffset();
		
		// visible part of the object, in timeline frames and in panel columns
		long longVisibleStart = Math.max(p_VisibleFrameStart, longObjectStart);
		long longVisibleEnd = Math.min(p_VisibleFrameEnd, longObjectStart + longObjectLength);
		int intVisibleStartX = 0;
		int intVisibleEndX = 0;
		// Example: an object at 1000 with 50000 frames in that view has visible frames
		// 10000..51000, start column (10000 - 1000) / 100 = 90, width 410, and end column 500.
		if (longVisibleEnd > longVisibleStart)
		{
			intVisibleStartX = (int)((longVisibleStart - longObjectStart) / doubleFramesPerPoint);
			int intVisibleWidth = (int)Math.round((longVisibleEnd - longVisibleStart) / doubleFramesPerPoint);
			// Capped at the view width, so rounding cannot make the visible run wider than the
			// view.
			intVisibleEndX = intVisibleStartX + Math.min(intVisibleWidth, p_Bounds.width);
		}
		
		synchronized (m_SyncPainting)
		{
			// Any change of scale, visible columns or view width makes the next paint redraw the
			// width; otherwise paintData gets false and may reuse what it drew before.
			if (doubleFramesPerPoint != m_FramesPerPoint
					|| intVisibleStartX != m_VisibleStartX
					|| intVisibleEndX != m_VisibleEndX
					|| p_Bounds.width != m_ContainerViewWidth)
			{
				m_RedrawWidth = true;
			}
			m_FramesPerPoint = doubleFramesPerPoint;
			m_ContainerViewWidth = p_Bounds.width;
			m_VisibleStartX = intVisibleStartX;
			m_VisibleEndX = intVisibleEndX;
			// the subclass reads the source, so the frames are source frames
			m_VisibleStartFrame = longObjectOffset + (longVisibleStart - longObjectStart);
			m_VisibleEndFrame = longObjectOffset + (longVisibleEnd - longObjectStart);
			
			// Placed relative to the visible start: x = (1000 - 10000) / 100 = -90, so panel
			// column 90 lands on view column 0; the width is ceil(50000 / 100) = 500.
			m_AbsoluteConstraints.x = toPixels((longObjectStart - p_VisibleFrameStart) / doubleFramesPerPoint);
			m_AbsoluteConstraints.y = 0;
			m_AbsoluteConstraints.width = toPixels(Math.ceil(longObjectLength / doubleFramesPerPoint));
			m_AbsoluteConstraints.height = p_Bounds.height;
		}
		// revalidate makes the layout apply the changed constraints; it is called after the lock
		// is released.
		revalidate();
		repaint();
	}
	
	/* ***********************************************************************************
	 * Pixels kept within the int range of the layout when zoomed in far.<br>
	 */
	private static int toPixels(double p_Pixels)
	{
		// Math.round returns a long, and casting that to int would wrap around beyond the int
		// range; clamping first prevents this.
		return (int)Math.round(Math.max(-MAXPIXELS, Math.min(MAXPIXELS, p_Pixels)));
	}
	
	/**
	 * Needs no action here; position and scale reach the panel only through eventViewChanged.
	 */
	public void eventViewScrollAutomaticStart()
	{
	}
	
	/* ***********************************************************************************
	 * Zooming ends in eventViewChanged with the new region.<br>
	 */
	public void eventZoomPlus(boolean p_AdjustFramePosition, long p_FramePosition)
	{
	}
	
	public void eventZoomMinus(boolean p_AdjustFramePosition, long p_FramePosition)
	{
	}
	
	public void eventZoomReset()
	{
	}
}
