/*
 * Wraps a LiveShowSoundHDPanel for one sound in a resizable, closable internal frame, titled with
 * the sound file's name and its directory. The constructor runs initComponents for the frame icon,
 * sizes and grid layout, stores the sound, and then builds and adds the panel. Two static fields,
 * shared by every frame of this class, hold a cascade position that each construction advances and
 * that closing a frame overwrites with that frame's location. Closing also closes the panel, and
 * losing focus saves the panel's marks if they have changed.
 */
package PrileNor;

import GraphicsDeviceToolsPackage.GraphicsDeviceTools;

import QuadaNo.LiveShowSoundHD;
import QuadaNo.LiveShowSoundHDPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class LiveShowSoundHDInternalFrame
extends JInternalFrame
{	// STATIC

	/**
	 * Shared cascade position: each new frame moves it 10 pixels right and down, wrapping within a
	 * screen, and closing a frame sets it to that frame's location.
	 */
	public static int s_LastPosition_X = 0;
	public static int s_LastPosition_Y = 0;

	// MEMBERS

	private LiveShowSoundHD m_LiveShowSoundHD;
	private LiveShowSoundHDPanel m_LiveShowSoundHDPanel;

	// CONSTRUCTOR

	public LiveShowSoundHDInternalFrame
	(
		final LiveShowSoundHD p_LiveShowSoundHD
	)
	{
		// Empty title, filled later from the sound file; the four flags make the frame resizable,
		// closable, maximizable and iconifiable.
		super("", true, true, true, true);

		initMembers();
		initComponents();
		// Must be stored before initComponentsFurther, which reads it to build the title and the
		// panel.
		this.m_LiveShowSoundHD = p_LiveShowSoundHD;
		initComponentsFurther();
	}
	private void initMembers()
	{
		
	}
	private void initComponentsFurther()
	{
		// Title is "name (directory )", so a file "a.wav" in "/snd" gives "a.wav (/snd )"; a null
		// file or directory leaves its part blank, giving " ( )". With no sound at all the title
		// stays empty.
		if (this.m_LiveShowSoundHD != null)
		{
			StringBuffer o_StringBuffer = new StringBuffer();
			if (this.m_LiveShowSoundHD != null)
			{
				File o_File = this.m_LiveShowSoundHD.getSoundFile();
				if (o_File != null)
				{
					o_StringBuffer.append(o_File.getName());
				}
				o_StringBuffer.append(" (");
				o_File = this.m_LiveShowSoundHD.getSoundFileDirectory();
				if (o_File != null)
				{
					o_StringBuffer.append(o_File.getPath());
				}
				o_StringBuffer.append(" )");
			}
			setTitle(o_StringBuffer.toString());
		}

		// The panel is created even when the sound is null, so the getters and setSection have a
		// panel to use.
		this.m_LiveShowSoundHDPanel = new LiveShowSoundHDPanel(this.m_LiveShowSoundHD);
		this.m_LiveShowSoundHDPanel.setVisible(true);
		this.m_LiveShowSoundHDPanel.setPreferredSize(new Dimension(400, 330));
		// A panel made without a sound has no resize grip.
		if (this.m_LiveShowSoundHDPanel.getLabelResizeFrame() != null)
		{
			this.m_LiveShowSoundHDPanel.getLabelResizeFrame().setContainer(this);
		}
		java.awt.GridBagConstraints o_GridBagConstraints = new java.awt.GridBagConstraints();
		o_GridBagConstraints.gridx = 0;
		o_GridBagConstraints.gridy = 0;
		o_GridBagConstraints.gridwidth = 1;
		o_GridBagConstraints.gridheight = 1;
		o_GridBagConstraints.weightx = 1;
		o_GridBagConstraints.weighty = 1;
		o_GridBagConstraints.fill = GridBagConstraints.BOTH;
		// One cell that fills the whole content pane, so the panel follows the frame when it is
		// resized.
		this.getContentPane().add(this.m_LiveShowSoundHDPanel, o_GridBagConstraints);
		this.setVisible(true);

		// Finds the screen that holds the last position, falling back to device 0. With a screen
		// at x 0 and 1920 wide, X 1860 moves to 1870 and is kept, while X 1870 moves to 1880, is
		// past 1920 - 50 and wraps to 0. Y works the same against the screen height, and with no
		// screen both reset to 0.
		GraphicsDeviceTools.GraphicsDeviceDescription o_GraphicsDeviceDescription = GraphicsDeviceTools.getGraphicsDeviceDescription(s_LastPosition_X, s_LastPosition_Y);
		if (o_GraphicsDeviceDescription == null)
		{
			o_GraphicsDeviceDescription = GraphicsDeviceTools.getGraphicsDeviceDescription(0);
		}
		if (o_GraphicsDeviceDescription != null)
		{
			s_LastPosition_X = s_LastPosition_X + 10;
			s_LastPosition_Y = s_LastPosition_Y + 10;
			if (s_LastPosition_X < o_GraphicsDeviceDescription.getX())
			{
				s_LastPosition_X = o_GraphicsDeviceDescription.getX();
			}
			if (s_LastPosition_X > o_GraphicsDeviceDescription.getX()+o_GraphicsDeviceDescription.getWidth()-50)
			{
				s_LastPosition_X = o_GraphicsDeviceDescription.getX();
			}
			if (s_LastPosition_Y < o_GraphicsDeviceDescription.getY())
			{
				s_LastPosition_Y = o_GraphicsDeviceDescription.getY();
			}
			if (s_LastPosition_Y > o_GraphicsDeviceDescription.getY()+o_GraphicsDeviceDescription.getHeight()-50)
			{
				s_LastPosition_Y = o_GraphicsDeviceDescription.getY();
			}
		}
		else
		{
			s_LastPosition_X = 0;
			s_LastPosition_Y = 0;
		}
		// Sizes the frame to the panel's preferred 400 x 330 plus the frame's borders and title
		// bar.
		pack();
	}

	// METHODS

	public LiveShowSoundHD getLiveShowSoundHD()
	{
		return this.m_LiveShowSoundHD;
	}
	public LiveShowSoundHDPanel getLiveShowSoundHDPanel()
	{
		return this.m_LiveShowSoundHDPanel;
	}
	public void setSection(long p_SectionStart, long p_SectionEnd)
	{
		if (this.m_LiveShowSoundHDPanel == null)
		{
			return;
		}
		// Passes the section bounds straight through to the panel.
		this.m_LiveShowSoundHDPanel.setSection(p_SectionStart, p_SectionEnd);
	}

	// INITCOMPONENTS

	/** This method is called from within the constructor to
	 * initialize the form. */
	private void initComponents()
	{
		setForeground(Color.white);
        setFrameIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/Sound.png"))); // NOI18N
        setMinimumSize(new Dimension(300, 200));
        setPreferredSize(new java.awt.Dimension(400, 330));
        // Only closing and deactivation do anything; the other frame events are ignored.
        addInternalFrameListener(new InternalFrameListener() 
        {
            public void internalFrameActivated(InternalFrameEvent evt) {
            }
            public void internalFrameClosed(InternalFrameEvent evt) {
            }
            public void internalFrameClosing(InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }
            public void internalFrameDeactivated(InternalFrameEvent evt) {
                formInternalFrameDeactivated(evt);
            }
            public void internalFrameDeiconified(InternalFrameEvent evt) {
            }
            public void internalFrameIconified(InternalFrameEvent evt) {
            }
            public void internalFrameOpened(InternalFrameEvent evt) {
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        pack();
	}

	private void formInternalFrameClosing(InternalFrameEvent evt)//GEN-FIRST:event_formInternalFrameClosing
	{
		// Keeps where this frame was so the next frame cascades from there, then closes the panel
		// and hides the frame.
		s_LastPosition_X = this.getLocation().x;
		s_LastPosition_Y = this.getLocation().y;
		if (this.m_LiveShowSoundHDPanel != null)
		{
			this.m_LiveShowSoundHDPanel.close();
		}
		this.setVisible(false);
	}//GEN-LAST:event_formInternalFrameClosing

	private void formInternalFrameDeactivated(InternalFrameEvent evt)//GEN-FIRST:event_formInternalFrameDeactivated
	{
		// Saves on every focus loss, but only when the panel reports changed marks.
		if (this.m_LiveShowSoundHDPanel != null && this.m_LiveShowSoundHDPanel.getMarksChanged())
		{
			this.m_LiveShowSoundHDPanel.saveMarks();
		}
	}//GEN-LAST:event_formInternalFrameDeactivated

}
