/*
 * Wraps a LiveShowSoundMixerTablePanel in a resizable, closable, maximizable and iconifiable
 * internal frame and registers the frame with LiveShowSoundSystem. The constructor sets up the
 * frame first, then builds the panel, then adds it and packs. Closing only hides the frame, so the
 * frame and its panel stay alive and can be shown again.
 */
package PrileNor;

import LanguageTools.LiveLanguagePackage.LiveLanguage;

import StartPackage.LiveShowSoundSystem;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class LiveShowSoundMixersInternalFrame extends JInternalFrame implements FocusListener
{
  private LiveShowSoundMixerTablePanel m_MixerTablePanel;

  public LiveShowSoundMixersInternalFrame()
  {
    super("SoundMixers", true, true, true, true);

    initMembers();
    initComponents();
    // Created only after initComponents has put a GridBagLayout on the content pane, which the
    // constraints in initComponentsFurther need.
    m_MixerTablePanel = new LiveShowSoundMixerTablePanel();
    initComponentsFurther();
    LiveLanguage.addLanguageListener(this, null);
    addFocusListener(this);

    // Hands this frame to LiveShowSoundSystem before the constructor has set the frame icon.
    LiveShowSoundSystem.setLiveShowSoundMixersInternalFrame(this);

    ImageIcon o_ImageIcon = new ImageIcon(getClass().getResource("/IconsPackage/Menu_SoundcardSettings.png"));
    this.setFrameIcon(o_ImageIcon);
  }

  private void initMembers()
  {
  }

  private void initComponentsFurther()
  {
    m_MixerTablePanel.setVisible(true);
    // Fill BOTH with weights of 1.0 stretches the panel over the whole content pane; pack uses the
    // frame's own preferred size of 700 by 400, not this 250 by 300.
    m_MixerTablePanel.setPreferredSize(new Dimension(250, 300));
    GridBagConstraints o_GridBagConstraints = new GridBagConstraints();
    o_GridBagConstraints.gridx = 0;
    o_GridBagConstraints.gridy = 0;
    o_GridBagConstraints.gridwidth = 1;
    o_GridBagConstraints.gridheight = 1;
    o_GridBagConstraints.weightx = 1.0;
    o_GridBagConstraints.weighty = 1.0;
    o_GridBagConstraints.fill = GridBagConstraints.BOTH;
    this.getContentPane().add(m_MixerTablePanel, o_GridBagConstraints);
    // Makes this frame the container of the panel's resize label; the panel's close() clears it
    // again.
    m_MixerTablePanel.getLabel_ResizeFrame().setContainer(this);

    this.setVisible(true);
    this.pack();
  }

  public LiveShowSoundMixerTablePanel getLiveShowSoundMixerTablePanel()
  {
    return m_MixerTablePanel;
  }

  private void initComponents()
  {
    // HIDE_ON_CLOSE keeps the frame after the close button, so the panel's close() is not run by
    // closing it.
    setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
    setMinimumSize(new java.awt.Dimension(300, 200));
    setPreferredSize(new java.awt.Dimension(700, 400));
    addInternalFrameListener(new javax.swing.event.InternalFrameListener()
    {

      public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt)
      {
      }

      public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt)
      {
      }

      public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt)
      {
        formInternalFrameClosing(evt);
      }

      public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt)
      {
      }

      public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt)
      {
      }

      public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt)
      {
      }

      public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt)
      {
      }
    });

    getContentPane().setLayout(new java.awt.GridBagLayout());

    pack();
  }

  private void formInternalFrameClosing(javax.swing.event.InternalFrameEvent evt)
  {
  }

  public void focusGained(FocusEvent e)
  {
  }

  public void focusLost(FocusEvent e)
  {
  }
}
