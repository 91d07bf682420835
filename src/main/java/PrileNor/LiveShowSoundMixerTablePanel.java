/*
 * Builds the sound card settings panel: a mixer table on top and a bottom row with refresh, save
 * and load buttons plus a warning label. The three buttons pass their clicks to the static
 * SoundMixers calls, so the panel keeps no mixer state of its own. The constructor registers the
 * panel with LiveLanguage and hands the shared PopUpToolTip menu to each button. close() undoes
 * those links and closes the inner table panel, so it should be called when the panel is thrown
 * away.
 */
package PrileNor;

import LanguageTools.LiveLanguagePackage.LiveLanguage;
import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import SoundPackage.SoundMixerTablePanel;
import SoundPackage.SoundMixers;

import SwingToolTipPackage.PopUpToolTip;

import ToolsGraphics.JLabel_ResizeFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LiveShowSoundMixerTablePanel extends JPanel
{
  /**
   * Public, static and not final, so the text can be replaced at run time; the constructor reads
   * its value at that moment, so a change only reaches panels built afterwards.
   */
  @LiveLanguageString public static String REMARK_AUDIOSYSTEM
      = "<html><b>The detection of plugged devices is refreshed only every minute!"
      + "<br>Please dont't remove an external soundcard while program is running!</b></html>";

  private JButton jButton_LoadMixerSettings;
  private JButton jButton_Refresh;
  private JButton jButton_SaveMixerSettings;
  private JLabel jLabel1;
  private JLabel_ResizeFrame jLabel_ResizeFrame1;
  private SoundMixerTablePanel soundMixerTablePanel1;

  /**
   * The order matters: the components must exist before the listener, popup menus and label text
   * are set on them.
   */
  public LiveShowSoundMixerTablePanel()
  {
    initComponents();
    initComponentsFurther();

    // Only reports, by printing the class name, that the panel was built off the event dispatch
    // thread; construction goes on either way.
    if (!SwingUtilities.isEventDispatchThread())
    {
      System.out.println(this.getClass().getName());
    }

    LiveLanguage.addLanguageListener(this, null);
    refresh();

    // Each of the three buttons gets the same shared popup instance; close() sets them back to
    // null.
    jButton_Refresh.setComponentPopupMenu(PopUpToolTip.getSelfReference());
    jButton_SaveMixerSettings.setComponentPopupMenu(PopUpToolTip.getSelfReference());
    jButton_LoadMixerSettings.setComponentPopupMenu(PopUpToolTip.getSelfReference());
    
    // Replaces the text set in initComponents, so the label shows REMARK_AUDIOSYSTEM.
    jLabel1.setText(REMARK_AUDIOSYSTEM);
  }

  /**
   * Lays the panel out on a GridBagLayout: the table fills row 0 across all four columns, and row
   * 2 holds refresh, save and load in columns 0 to 2, with the label in column 3.
   */
  private void initComponents()
  {

    jLabel_ResizeFrame1 = new JLabel_ResizeFrame();
    jButton_Refresh = new JButton();
    jButton_SaveMixerSettings = new JButton();
    jLabel1 = new JLabel();
    soundMixerTablePanel1 = new SoundMixerTablePanel();
    jButton_LoadMixerSettings = new JButton();

    setLayout(new GridBagLayout());

    jLabel_ResizeFrame1.setToolTipText("");
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    add(jLabel_ResizeFrame1, gridBagConstraints);

    // getResource returns null for a missing path, so each icon file must be on the classpath or
    // building the button fails.
    jButton_Refresh.setIcon(new ImageIcon(getClass().getResource("/IconsPackage/Edit_Refresh.png"))); // NOI18N
    jButton_Refresh.setToolTipText("<html>Refresh the list of soundcards<br>Internal the system will refresh the list only every minute.</html>");
    jButton_Refresh.setContentAreaFilled(false);
    jButton_Refresh.setMargin(new Insets(0, 0, 0, 0));
    // Maximum, minimum and preferred sizes are all 32 by 32, so the layout never stretches or
    // shrinks the icon buttons.
    jButton_Refresh.setMaximumSize(new Dimension(32, 32));
    jButton_Refresh.setMinimumSize(new Dimension(32, 32));
    jButton_Refresh.setPreferredSize(new Dimension(32, 32));
    jButton_Refresh.setPressedIcon(new ImageIcon(getClass().getResource("/IconsPackage/ButtonPressed.png"))); // NOI18N
    jButton_Refresh.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        jButton_RefreshActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    add(jButton_Refresh, gridBagConstraints);

    jButton_SaveMixerSettings.setIcon(new ImageIcon(getClass().getResource("/IconsPackage/File_Save.png"))); // NOI18N
    jButton_SaveMixerSettings.setContentAreaFilled(false);
    jButton_SaveMixerSettings.setMargin(new Insets(0, 0, 0, 0));
    jButton_SaveMixerSettings.setMaximumSize(new Dimension(32, 32));
    jButton_SaveMixerSettings.setMinimumSize(new Dimension(32, 32));
    jButton_SaveMixerSettings.setName(""); // NOI18N
    jButton_SaveMixerSettings.setPreferredSize(new Dimension(32, 32));
    jButton_SaveMixerSettings.setPressedIcon(new ImageIcon(getClass().getResource("/IconsPackage/ButtonPressed.png"))); // NOI18N
    jButton_SaveMixerSettings.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        jButton_SaveMixerSettingsActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    add(jButton_SaveMixerSettings, gridBagConstraints);

    jLabel1.setFont(new Font("Tahoma", 0, 12)); // NOI18N
    jLabel1.setForeground(new Color(255, 138, 0));
    jLabel1.setText("<html>Don't remove Soundcards <br>while the project is running!<br>Don't activate or deactivate sound cards<br>while sound is running!</html>");
    jLabel1.setToolTipText("");
    jLabel1.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
    jLabel1.setMinimumSize(new Dimension(38, 60));
    jLabel1.setPreferredSize(new Dimension(38, 60));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    // With weightx 1.0 and the buttons at weight 0, all extra width in row 2 goes to this label
    // column.
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    add(jLabel1, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 4;
    // Weights of 1.0 both ways give the table all extra height and its share of the width when the
    // panel is resized.
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    add(soundMixerTablePanel1, gridBagConstraints);

    jButton_LoadMixerSettings.setIcon(new ImageIcon(getClass().getResource("/IconsPackage/File_Load.png"))); // NOI18N
    jButton_LoadMixerSettings.setBorderPainted(false);
    jButton_LoadMixerSettings.setContentAreaFilled(false);
    jButton_LoadMixerSettings.setMargin(new Insets(0, 0, 0, 0));
    jButton_LoadMixerSettings.setMaximumSize(new Dimension(32, 32));
    jButton_LoadMixerSettings.setMinimumSize(new Dimension(32, 32));
    jButton_LoadMixerSettings.setName(""); // NOI18N
    jButton_LoadMixerSettings.setPreferredSize(new Dimension(32, 32));
    jButton_LoadMixerSettings.setPressedIcon(new ImageIcon(getClass().getResource("/IconsPackage/ButtonPressed.png"))); // NOI18N
    jButton_LoadMixerSettings.addActionListener(new ActionListener()
    {

      public void actionPerformed(ActionEvent evt)
      {
        jButton_LoadMixerSettingsActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.insets = new Insets(3, 3, 3, 3);
    add(jButton_LoadMixerSettings, gridBagConstraints);
  }

  private void initComponentsFurther()
  {
  }

  /**
   * Removes the language listener, closes the table panel, drops the shared popup menu from the
   * three buttons and clears the container that the resize label was given.
   */
  public void close()
  {
    LiveLanguage.removeLanguageListener(this);
    soundMixerTablePanel1.close();
    jButton_Refresh.setComponentPopupMenu(null);
    jButton_SaveMixerSettings.setComponentPopupMenu(null);
    jButton_LoadMixerSettings.setComponentPopupMenu(null);
    jLabel_ResizeFrame1.setContainer(null);
  }

  /**
   * Lets the enclosing frame give the resize label its container; see
   * LiveShowSoundMixersInternalFrame.
   */
  public JLabel_ResizeFrame getLabel_ResizeFrame()
  {
    return this.jLabel_ResizeFrame1;
  }


  public void refresh()
  {
  }

  private void jButton_RefreshActionPerformed(ActionEvent evt)
  {
    SoundMixers.refreshSoundMixers();
  }

  private void jButton_SaveMixerSettingsActionPerformed(ActionEvent evt)
  {
    SoundMixers.saveSoundMixerSettings();
  }

  private void jButton_LoadMixerSettingsActionPerformed(ActionEvent evt)
  {
    SoundMixers.loadSoundMixerSettings();
  }
}
