/*
 * Shows one table row per playback mixer, with a checkbox column that switches the mixer on or off
 * through SoundMixers.setSoundMixerActive. The model reads a private snapshot list, taken at
 * construction and taken again on the event thread each time SoundMixers reports a change; the
 * whole table is then redrawn. Callers must call close when the panel is discarded, or the static
 * listener list keeps it alive and refreshing.
 */
package SoundPackage;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

//##################################################################################################
// The table of the machine's playback mixers: activate or deactivate each one and see the sound
// lines its channels play.
public class SoundMixerTablePanel extends JPanel
{
  //################################################################################################
  // Member Variables
  private static final String[] COLUMN_NAMES = { "Active", "Sound Card", "Channels", "Sound Lines" };

  /**
   * Replaced as a whole and never modified, so row indexes stay valid until the next
   * fireTableDataChanged.
   */
  private ArrayList<SoundMixers.SoundMixer> m_SoundMixers;
  private final AbstractTableModel m_TableModel;
  /**
   * Kept so that close removes the very same instance that was added.
   */
  private final ChangeListener m_ChangeListener;

  //################################################################################################
  public SoundMixerTablePanel()
  {
    super(new BorderLayout());
    // The first call lists the mixers and starts the mixing thread.
    m_SoundMixers = SoundMixers.getSoundMixers();
    m_TableModel = new SoundMixersTableModel();
    JTable o_JTable = new JTable(m_TableModel);
    o_JTable.getTableHeader().setReorderingAllowed(false);
    // Column 0 holds only a checkbox, so it is capped at 60 pixels.
    o_JTable.getColumnModel().getColumn(0).setMaxWidth(60);
    add(new JScrollPane(o_JTable), BorderLayout.CENTER);

    // The list changes on refresh, load, activation or a lost card, on any thread.
    m_ChangeListener = new ChangeListener()
    {
      @Override
      public void stateChanged(ChangeEvent p_ChangeEvent)
      {
        // Changes can be reported from the mixing thread or any caller, so the list swap and the
        // redraw are moved to the event thread, where the table reads the model.
        SwingUtilities.invokeLater(new Runnable()
        {
          @Override
          public void run()
          {
            m_SoundMixers = SoundMixers.getSoundMixers();
            m_TableModel.fireTableDataChanged();
          }
        });
      }
    };
    SoundMixers.addChangeListener(m_ChangeListener);
  }

  //************************************************************************************************
  public void close()
  {
    // SoundMixers holds its listeners in a static list, so without this call the panel stays
    // reachable.
    SoundMixers.removeChangeListener(m_ChangeListener);
  }

  //################################################################################################
  private class SoundMixersTableModel extends AbstractTableModel
  {
    @Override
    public int getRowCount()
    {
      return m_SoundMixers.size();
    }

    @Override
    public int getColumnCount()
    {
      return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int p_Column)
    {
      return COLUMN_NAMES[p_Column];
    }

    @Override
    public Class<?> getColumnClass(int p_Column)
    {
      // Boolean.class makes JTable render and edit column 0 as a checkbox.
      return (p_Column == 0) ? Boolean.class : String.class;
    }

    @Override
    public boolean isCellEditable(int p_Row, int p_Column)
    {
      return p_Column == 0;
    }

    @Override
    public Object getValueAt(int p_Row, int p_Column)
    {
      SoundMixers.SoundMixer o_SoundMixer = m_SoundMixers.get(p_Row);
      int intChannels = o_SoundMixer.m_AudioFormat.getChannels();
      switch (p_Column)
      {
        case 0:
          return o_SoundMixer.m_Active;
        case 1:
          return o_SoundMixer.getName();
        case 2:
          return String.valueOf(intChannels);
        default:
          // Sound lines are shown counting from 1; channels beyond the last line stay silent.
          int intFirst = o_SoundMixer.m_FirstSoundLine;
          // -1 marks an inactive mixer. A first line at or past SOUND_SOUNDLINES_COUNT means that
          // earlier active mixers already took every line.
          if ((intFirst < 0) || (intFirst >= SoundMixers.SOUND_SOUNDLINES_COUNT))
            return "-";
          int intLast = Math.min(intFirst + intChannels, SoundMixers.SOUND_SOUNDLINES_COUNT);
          return (intFirst + 1) + " - " + intLast;
      }
    }

    @Override
    public void setValueAt(Object p_Value, int p_Row, int p_Column)
    {
      // Any value other than Boolean.TRUE deactivates. The change event that follows brings a
      // fresh snapshot and a redraw, so the checkbox shows the real outcome, for example a line
      // that failed to open.
      SoundMixers.setSoundMixerActive(m_SoundMixers.get(p_Row), Boolean.TRUE.equals(p_Value));
    }
  }
}
