/*
 * A panel whose background colour and image are painted by its own code, switched by its own flag
 * rather than Swing's opaque property. The setters store a value and repaint. paintComponent fills
 * the colour first and then stretches the image over it, so the image covers the colour wherever
 * the image is not transparent.
 */
package ToolsGraphics;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel that paints its background colour and, if set, a background image in a style.
 */
@SuppressWarnings("serial")
public class JPanelBackground extends JPanel
{
    // Public Constants ===========================================================================
    public static final int BACKGROUNDSTYLE_STRETCHED = 0; //the image stretched over the whole panel

    // Private Members ============================================================================
    private boolean m_IsBackgroundOpaque;
    private int m_BackgroundStyle;
    /**
     * null means no image is drawn.
     */
    private Image m_BackgroundImage;

    // Constructors ===============================================================================

    public JPanelBackground()
    {
        m_IsBackgroundOpaque = false;
        m_BackgroundStyle = BACKGROUNDSTYLE_STRETCHED;
        m_BackgroundImage = null;
        // Swing's own background fill stays off, so whether the colour is painted depends only on
        // m_IsBackgroundOpaque.
        setOpaque(false);
    }

    // Getter + Setter ============================================================================

    /**
     * paint the background colour or let the parent show through
     */
    public void setBackgroundOpaque(boolean p_IsBackgroundOpaque)
    {
        m_IsBackgroundOpaque = p_IsBackgroundOpaque;
        repaint();
    }

    /**
     * the style of the image, BACKGROUNDSTYLE_STRETCHED (0) is the only one
     */
    public void setBackgroundStyle(int p_BackgroundStyle)
    {
        m_BackgroundStyle = p_BackgroundStyle;
        repaint();
    }

    /**
     * the image over the background colour, null for none
     */
    public void setBackgroundImage(Image p_Image)
    {
        m_BackgroundImage = p_Image;
        repaint();
    }

    // Paint ======================================================================================

    @Override
    protected void paintComponent(Graphics g)
    {
        // Called first, so the custom fill and image are drawn after whatever the superclass
        // paints.
        super.paintComponent(g);
        if(m_IsBackgroundOpaque)
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        // The panel is the observer, so an image still loading repaints it when ready.
        if(m_BackgroundImage != null && m_BackgroundStyle == BACKGROUNDSTYLE_STRETCHED)
        {
            // Stretched to the panel's current size, so the image's aspect ratio is not kept.
            g.drawImage(m_BackgroundImage, 0, 0, getWidth(), getHeight(), this);
        }
    }
}
