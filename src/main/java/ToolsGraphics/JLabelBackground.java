/*
 * Paints a background fill under the label's text and icon by itself. The fill is controlled by
 * the label's own flag instead of Swing's opaque property, so the label can show a colour while
 * staying non-opaque to Swing. The two setters store a setting and repaint; paintComponent reads
 * both.
 */
package ToolsGraphics;

import java.awt.Graphics;

import javax.swing.JLabel;

/**
 * A label that paints its own background colour in a style, also while the label is not opaque.
 */
@SuppressWarnings("serial")
public class JLabelBackground extends JLabel
{
    // Public Constants ===========================================================================
    public static final int BACKGROUNDSTYLE_PLAIN = 0; //the whole label in the background colour

    // Private Members ============================================================================
    private boolean m_IsBackgroundOpaque;
    /**
     * Any style other than BACKGROUNDSTYLE_PLAIN paints no fill.
     */
    private int m_BackgroundStyle;

    // Constructors ===============================================================================

    public JLabelBackground()
    {
        // By default nothing is filled and the parent shows through.
        m_IsBackgroundOpaque = false;
        m_BackgroundStyle = BACKGROUNDSTYLE_PLAIN;
    }

    // Getter + Setter ============================================================================

    /**
     * paint the background or let the parent show through
     */
    public void setBackgroundOpaque(boolean p_IsBackgroundOpaque)
    {
        m_IsBackgroundOpaque = p_IsBackgroundOpaque;
        repaint();
    }

    /**
     * the style of the background, BACKGROUNDSTYLE_PLAIN (0) is the only one
     */
    public void setBackgroundStyle(int p_BackgroundStyle)
    {
        m_BackgroundStyle = p_BackgroundStyle;
        repaint();
    }

    // Paint ======================================================================================

    @Override
    protected void paintComponent(Graphics g)
    {
        if(m_IsBackgroundOpaque && m_BackgroundStyle == BACKGROUNDSTYLE_PLAIN)
        {
            g.setColor(getBackground());
            // The fill comes before super.paintComponent, so the text and icon are drawn over it.
            // It uses the current background colour, so setBackground changes the fill.
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }
}
