/*
 * Draws the play cursor as a one-pixel yellow line over a translucent three-pixel band, centered
 * in a transparent panel.
 */
package LiveShowPlayPackage;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;

	 /**
	 * PlayControlCursor: the play cursor line drawn over the waveform; its owner moves it by
	 * changing the one constraints object it keeps
	 */
public class PlayControlCursor extends JPanel
{
	/**
	 * x and y are 0, the width is 5 and the height is 0.
	 */
	private final AbsoluteConstraints m_AbsoluteConstraints = new AbsoluteConstraints( 0, 0, 5, 0 );

	public PlayControlCursor()
	{
		setOpaque( false );
	}

		 /** always the same, live constraints object of the cursor */
	public AbsoluteConstraints getAbsoluteConstraints()
	{
		return m_AbsoluteConstraints;
	}

	@Override
	protected void paintComponent( Graphics p_Graphics )
	{
		// For example, a width of 5 gives x = 2, so the band covers pixels 1 to 3 with the line on
		// pixel 2.
		int intX = getWidth() / 2;
		p_Graphics.setColor( new Color( 255, 255, 0, 80 ));
		p_Graphics.fillRect( intX - 1, 0, 3, getHeight() );
		p_Graphics.setColor( Color.YELLOW );
		p_Graphics.fillRect( intX, 0, 1, getHeight() );
	}
}
