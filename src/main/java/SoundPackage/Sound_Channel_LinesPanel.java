/*
 * A Swing panel puts a JTable on top of the shared Sound_Lines object, and its model reads and
 * writes that object directly, so the table keeps no data of its own. Reading a cell scans the
 * channel's factor list for the entry whose sound line number equals the column minus one. Writing
 * adds or removes a factor. Only when Sound_Lines reports a change is the cell repainted and
 * property listeners notified.
 */
package SoundPackage;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

//##################################################################################################
// Edits the routing of a Sound_Lines: one row per channel, one column per sound line, the cells
// hold the volume factors (empty = not routed, 0 removes a route). Fires "changedSoundLines".
public class Sound_Channel_LinesPanel extends JPanel
{
  //################################################################################################
  // Member Variables
  private final SoundMixers.Sound_Lines m_Sound_Lines;

  //################################################################################################
  public Sound_Channel_LinesPanel(SoundMixers.Sound_Lines p_Sound_Lines)
  {
    // BorderLayout lets the scroll pane added at CENTER fill the whole panel.
    super(new BorderLayout());
    m_Sound_Lines = p_Sound_Lines;
    JTable o_JTable = new JTable(new Sound_LinesTableModel());
    o_JTable.getTableHeader().setReorderingAllowed(false);
    add(new JScrollPane(o_JTable), BorderLayout.CENTER);
  }

  //************************************************************************************************
  private void fireChangedSoundLines()
  {
    // Both values are null, so the event is still delivered (equal-value suppression applies only
    // to non-null values), and listeners must re-read the Sound_Lines themselves.
    firePropertyChange("changedSoundLines", null, null);
  }

  //################################################################################################
  // Rows: the channels of the Sound_Lines; column 0 names the channel, column n is sound line n.
  private class Sound_LinesTableModel extends AbstractTableModel
  {
    @Override
    public int getRowCount()
    {
      return m_Sound_Lines.getParentChannelCount();
    }

    @Override
    public int getColumnCount()
    {
      // Adds one column at index 0 for the channel names.
      return SoundMixers.SOUND_SOUNDLINES_COUNT + 1;
    }

    @Override
    public String getColumnName(int p_Column)
    {
      if (p_Column == 0)
        return "Channel";
      return "Line " + p_Column;
    }

    @Override
    public Class<?> getColumnClass(int p_Column)
    {
      // Declaring Double makes JTable use its numeric editor and renderer for the factor cells.
      return (p_Column == 0) ? String.class : Double.class;
    }

    @Override
    public boolean isCellEditable(int p_Row, int p_Column)
    {
      return p_Column > 0;
    }

    @Override
    public Object getValueAt(int p_Row, int p_Column)
    {
      if (p_Column == 0)
        return SoundMixers.getChannelToolTip(p_Row);
      SoundMixers.Sound_Channel_Lines o_Sound_Channel_Lines = m_Sound_Lines.getSound_Channel_Lines(p_Row);
      // A channel with no routing entry shows empty cells in every line column.
      if (o_Sound_Channel_Lines == null)
        return null;
      for (int intIndex = 0; intIndex < o_Sound_Channel_Lines.getSoundLineFactorsCount(); intIndex++)
      {
        SoundMixers.SoundLineFactor o_SoundLineFactor = o_Sound_Channel_Lines.getSoundLineFactorByIndex(intIndex);
        // Column to line mapping, for example column 3 matches sound line number 2.
        if ((o_SoundLineFactor != null) && (o_SoundLineFactor.getSoundLineNumber() == p_Column - 1))
          return o_SoundLineFactor.getVolumeFactor();
      }
      return null;
    }

    @Override
    public void setValueAt(Object p_Value, int p_Row, int p_Column)
    {
      boolean boolChanged;
      if ((p_Value == null) || (((Double)p_Value).doubleValue() == 0.0))
        boolChanged = m_Sound_Lines.removeSoundLineFactor(p_Row, p_Column - 1);
      else
        boolChanged = m_Sound_Lines.addSoundLineFactor(p_Row, p_Column - 1, ((Double)p_Value).doubleValue(), true);
      // Nothing is repainted or fired when Sound_Lines reports no change, such as when removing a
      // route that was never set.
      if (boolChanged)
      {
        fireTableCellUpdated(p_Row, p_Column);
        fireChangedSoundLines();
      }
    }
  }
}
