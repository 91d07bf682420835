/*
 * Tests that the mixer window's save and load buttons keep a sound card's active flag across a
 * save and a load. user.home is pointed at a temporary folder so the settings file lands there. On
 * the event thread, a recursive search finds the two buttons by icon and the table. For both
 * values of the flag, the test saves it, flips it, loads it back and expects the saved value. The
 * original home and the first row's flag are restored at the end.
 */
package PrileNor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.nio.file.Path;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The save and load buttons of the mixer window keep which sound cards are active.
class LiveShowSoundMixerTablePanelTest
{
  @TempDir
  Path m_TempDir;

  //************************************************************************************************
  private static <T extends Component> T find(Container p_Container,Class<T> p_Class,String p_IconName)
  {
    // Depth-first search: each child is tested first, then searched into if it is a container, so
    // the first match in component order wins; null means none.
    for (Component o_Component:p_Container.getComponents())
    {
      if (p_Class.isInstance(o_Component))
      {
        if (p_IconName==null)
          return p_Class.cast(o_Component);
        // When p_IconName is given, the match is cast to JButton, so p_Class must then be a
        // JButton type.
        Object o_Icon=((JButton)o_Component).getIcon();
        // Only ImageIcons are matched, by the end of their description, so "File_Save.png" matches
        // whatever folder the icon was loaded from.
        if ((o_Icon instanceof ImageIcon)&&((ImageIcon)o_Icon).getDescription().endsWith(p_IconName))
          return p_Class.cast(o_Component);
      }
      if (o_Component instanceof Container)
      {
        T o_Found=find((Container)o_Component,p_Class,p_IconName);
        if (o_Found!=null)
          return o_Found;
      }
    }
    return null;
  }

  //************************************************************************************************
  @Test
  void savedMixerSettingsLoadBackTheActiveSoundCard() throws Exception
  {
    // The settings go to the user's configuration folder, here a temporary one.
    String stringUserHome=System.getProperty("user.home");
    // The file checked at the end is .config/SoundSystem/SoundMixers.ini under this folder, so the
    // real home stays untouched.
    System.setProperty("user.home",m_TempDir.toString());
    // One-element arrays carry values out of the lambda, which can only capture effectively final
    // locals; the finally block needs them.
    Boolean[] booleansActive=new Boolean[1];
    TableModel[] o_TableModels=new TableModel[1];
    try
    {
      EventQueue.invokeAndWait(()->
      {
        LiveShowSoundMixerTablePanel o_Panel=new LiveShowSoundMixerTablePanel();
        JButton o_Save=find(o_Panel,JButton.class,"File_Save.png");
        JButton o_Load=find(o_Panel,JButton.class,"File_Load.png");
        TableModel o_TableModel=find(o_Panel,JTable.class,null).getModel();
        o_TableModels[0]=o_TableModel;
        assertTrue(o_TableModel.getRowCount()>0);
        booleansActive[0]=(Boolean)o_TableModel.getValueAt(0,0);

        // Both false and true are saved, so a load that always yields one fixed value fails one of
        // the rounds.
        for (boolean booleanSaved:new boolean[]{false,true})
        {
          o_TableModel.setValueAt(booleanSaved,0,0);
          o_Save.doClick();
          // Flipping after the save makes the following load the only way back to booleanSaved.
          o_TableModel.setValueAt(!booleanSaved,0,0);
          assertEquals(!booleanSaved,o_TableModel.getValueAt(0,0));
          o_Load.doClick();
          assertEquals(booleanSaved,o_TableModel.getValueAt(0,0));
        }
        o_Panel.close();
      });
      assertTrue(m_TempDir.resolve(".config/SoundSystem/SoundMixers.ini").toFile().isFile());
    }
    finally
    {
      System.setProperty("user.home",stringUserHome);
      // The first row is restored only if its value was read; o_TableModels[0] is set on the line
      // before that read.
      if (booleansActive[0]!=null)
        o_TableModels[0].setValueAt(booleansActive[0],0,0);
    }
  }
}
