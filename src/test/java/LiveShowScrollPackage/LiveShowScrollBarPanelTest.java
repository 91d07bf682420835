package LiveShowScrollPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The visible region the scroll bar asks for after zoom and scroll, with a view that keeps the
 * region inside the sound and reports it back, as the sound window does.
 */
public class LiveShowScrollBarPanelTest
{
	private static final long FRAMES = 100000;

	/** a sound view of 0..FRAMES that clamps the region like the sound window */
	private static class View implements LiveShowScrollBarListener
	{
		LiveShowScrollBarPanel m_ScrollBar;
		long m_Start = 0, m_End = FRAMES;

		public void setVisibleRegion( long p_Start, long p_End )
		{
			long longLength = Math.min( p_End - p_Start, FRAMES );
			if( p_Start < 0 ) { p_Start = 0; p_End = longLength; }
			if( p_End > FRAMES ) { p_End = FRAMES; p_Start = FRAMES - longLength; }
			m_Start = p_Start;
			m_End = p_End;
			m_ScrollBar.eventViewChanged( 0, FRAMES, m_Start, m_End, new Rectangle( 0, 0, 1000, 100 ));
		}
	}

	@Test
	public void zoomAndScrollSetTheVisibleRegion() throws Exception
	{
		SwingUtilities.invokeAndWait( () ->
		{
			View o_View = new View();
			LiveShowScrollBarPanel o_ScrollBar = new LiveShowScrollBarPanel();
			o_View.m_ScrollBar = o_ScrollBar;
			o_ScrollBar.setZoomChange( 2.0 );
			o_ScrollBar.addLiveShowScrollBarListener( o_View );
			o_ScrollBar.eventViewChanged( 0, FRAMES, 0, FRAMES, new Rectangle( 0, 0, 1000, 100 ));

			// zoom in: the frame under the mouse stays where it is in the view
			o_ScrollBar.zoomPlus( false, 20000 );
			assertEquals( 10000, o_View.m_Start );
			assertEquals( 60000, o_View.m_End );

			// the user drags the scroll bar
			JScrollBar o_JScrollBar = (JScrollBar)o_ScrollBar.getComponent( 0 );
			o_JScrollBar.setValue( 30000 );
			assertEquals( 30000, o_View.m_Start );
			assertEquals( 80000, o_View.m_End );
			o_JScrollBar.setValue( o_JScrollBar.getMaximum() );
			assertEquals( 50000, o_View.m_Start );
			assertEquals( FRAMES, o_View.m_End );

			// zoom out centred on a frame; the view keeps it inside the sound
			o_ScrollBar.zoomMinus( true, 90000 );
			assertEquals( 0, o_View.m_Start );
			assertEquals( FRAMES, o_View.m_End );
			assertEquals( 0, o_JScrollBar.getValue() );
		});
	}
}
