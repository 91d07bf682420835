/*
 * Keeps one synchronized ArrayList of elements and exposes it twice. As a table model, its rows
 * are the elements and its cells come from the subclass's getValue and setValue; through the
 * nested ListModel, the same list is a list model. add and remove change the list under its lock
 * and then queue one notification on the event thread that tells both views everything changed.
 * The nested renderer-editor, the string comparator and the selection helpers support a JTable
 * showing this model; the helpers map an element to its view row through an optional row sorter.
 */
package SwingModelPackage;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventObject;
import javax.swing.AbstractListModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableRowSorter;

//##################################################################################################
// One list of elements shown both as table model (one row per element) and as list model.
public abstract class TableAndListModel<T> extends AbstractTableModel
{
  //################################################################################################
  // The list view of the same elements.
  public static class ListModel<E> extends AbstractListModel<E>
  {
    /**
     * Reads go through the outer model's locked size and get, so the list view holds no copy of
     * its own.
     */
    private final TableAndListModel<E> m_TableAndListModel;

    /**
     * Private: only the outer constructor creates it, one per model.
     */
    private ListModel(TableAndListModel<E> p_TableAndListModel)
    {
      m_TableAndListModel = p_TableAndListModel;
    }

    @Override public int getSize()
    {
      return m_TableAndListModel.size();
    }

    @Override public E getElementAt(int p_Index)
    {
      return m_TableAndListModel.get(p_Index);
    }

    private void fireChanged()
    {
      // Reports every index as changed, since the caller knows neither which indices changed nor
      // whether the size grew or shrank.
      fireContentsChanged(this, 0, Integer.MAX_VALUE);
    }
  }

  //################################################################################################
  // Renders a String cell (with the icon, if one is set) and can show the text as tool tip; it is
  // also a plain text cell editor.
  public static class TableCellEditorRenderer_String extends DefaultTableCellRenderer implements TableCellEditor
  {
    private static final int TOOLTIP_NONE = 0;
    private static final int TOOLTIP_TEXT = 1;

    /**
     * All editing is delegated to this text-field editor; this class adds font, alignment and tool
     * tip.
     */
    private final DefaultCellEditor m_CellEditor = new DefaultCellEditor(new JTextField());
    private int m_ToolTipMode = TOOLTIP_NONE;
    private boolean m_ToolTipAtRenderer = false;
    private boolean m_ToolTipAtEditor = false;

    public TableCellEditorRenderer_String()
    {
      // Editing starts on a double click, not a single one.
      m_CellEditor.setClickCountToStart(2);
    }

    // TOOLTIP_TEXT: the cell's text is its tool tip.
    public void setToolTipText_Automatic(int p_ToolTipMode)
    {
      m_ToolTipMode = p_ToolTipMode;
    }

    // Where the automatic tool tip is shown: on the rendered cell, on the editor.
    public void setToolTipTextAt(boolean p_Renderer, boolean p_Editor)
    {
      m_ToolTipAtRenderer = p_Renderer;
      m_ToolTipAtEditor = p_Editor;
    }

    @Override public Component getTableCellRendererComponent(JTable p_Table, Object p_Value, boolean p_IsSelected, boolean p_HasFocus, int p_Row, int p_Column)
    {
      super.getTableCellRendererComponent(p_Table, p_Value, p_IsSelected, p_HasFocus, p_Row, p_Column);
      // Set on every call because the one renderer component is reused for all cells; a null text
      // clears the tip left by the previous cell.
      setToolTipText(calculateToolTipText(p_Value, m_ToolTipAtRenderer));
      return this;
    }

    @Override public Component getTableCellEditorComponent(JTable p_Table, Object p_Value, boolean p_IsSelected, int p_Row, int p_Column)
    {
      JTextField o_TextField = (JTextField)m_CellEditor.getTableCellEditorComponent(p_Table, p_Value, p_IsSelected, p_Row, p_Column);
      // The edit field takes the renderer's font and alignment, so the text keeps its look when
      // editing begins.
      o_TextField.setFont(getFont());
      o_TextField.setHorizontalAlignment(getHorizontalAlignment());
      o_TextField.setToolTipText(calculateToolTipText(p_Value, m_ToolTipAtEditor));
      return o_TextField;
    }

    private String calculateToolTipText(Object p_Value, boolean p_At)
    {
      // Example with the tip enabled here and TOOLTIP_TEXT set: the value 42 gives "42", and an
      // empty String gives null, meaning no tip.
      if (!p_At || m_ToolTipMode != TOOLTIP_TEXT || p_Value == null)
        return null;
      String stringValue = p_Value.toString();
      return stringValue.isEmpty() ? null : stringValue;
    }

    /**
     * The editor protocol is forwarded to m_CellEditor, so stop, cancel and listener events are
     * those of the text-field editor.
     */
    @Override public Object getCellEditorValue()                         { return m_CellEditor.getCellEditorValue(); }
    @Override public boolean isCellEditable(EventObject p_EventObject)   { return m_CellEditor.isCellEditable(p_EventObject); }
    @Override public boolean shouldSelectCell(EventObject p_EventObject) { return m_CellEditor.shouldSelectCell(p_EventObject); }
    @Override public boolean stopCellEditing()                           { return m_CellEditor.stopCellEditing(); }
    @Override public void cancelCellEditing()                            { m_CellEditor.cancelCellEditing(); }
    @Override public void addCellEditorListener(CellEditorListener p_CellEditorListener)    { m_CellEditor.addCellEditorListener(p_CellEditorListener); }
    @Override public void removeCellEditorListener(CellEditorListener p_CellEditorListener) { m_CellEditor.removeCellEditorListener(p_CellEditorListener); }
  }

  //################################################################################################
  // Member Variables
  private static final Comparator<Object> s_StringComparator_Normal = new Comparator<Object>()
  {
    @Override public int compare(Object p_Object1, Object p_Object2)
    {
      // Null sorts as the empty text: null against "" gives 0, and "abc" against "ABD" is negative
      // because case is ignored.
      String string1 = (p_Object1 == null) ? "" : p_Object1.toString();
      String string2 = (p_Object2 == null) ? "" : p_Object2.toString();
      return String.CASE_INSENSITIVE_ORDER.compare(string1, string2);
    }
  };

  /**
   * Guarded by its own monitor; every access in this class synchronizes on it, and no notification
   * is fired while the lock is held.
   */
  private final ArrayList<T> m_Elements = new ArrayList<T>();
  private final ListModel<T> m_ListModel;
  private final boolean m_AllowDuplicates;

  //################################################################################################
  // p_AllowDuplicates false: add refuses an element that is already in the list.
  public TableAndListModel(boolean p_AllowDuplicates)
  {
    m_AllowDuplicates = p_AllowDuplicates;
    m_ListModel = new ListModel<T>(this);
  }

  //################################################################################################
  // Abstract Methods
  public abstract Object getValue(T p_Element, int p_Column);

  /**
   * Called from setValueAt only for a row that maps to an element; the cell update is fired
   * afterwards.
   */
  public abstract void setValue(T p_Element, Object p_Value, int p_Column);

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // Case-insensitive comparison of the values' texts.
  public static Comparator<Object> getStringComparator_Normal()
  {
    return s_StringComparator_Normal;
  }

  //************************************************************************************************
  public ListModel<T> getListModel()
  {
    return m_ListModel;
  }

  //************************************************************************************************
  // Sets this model and the row sorter on the table; p_Extra is not used.
  public void finishJTable(JTable p_JTable, TableRowSorter p_TableRowSorter, Object p_Extra)
  {
    if (p_JTable == null)
      return;
    // The model is set before the sorter, so the sorter is attached to a table already showing
    // this model.
    p_JTable.setModel(this);
    if (p_TableRowSorter != null)
      p_JTable.setRowSorter(p_TableRowSorter);
  }

  //************************************************************************************************
  public int size()
  {
    synchronized (m_Elements)
    {
      return m_Elements.size();
    }
  }

  //************************************************************************************************
  // Null for an index out of range.
  public T get(int p_Index)
  {
    synchronized (m_Elements)
    {
      // Returns null rather than throwing, and getValueAt passes that on, so a subclass's getValue
      // must accept a null element.
      if (p_Index < 0 || p_Index >= m_Elements.size())
        return null;
      return m_Elements.get(p_Index);
    }
  }

  //************************************************************************************************
  public boolean contains(T p_Element)
  {
    synchronized (m_Elements)
    {
      return m_Elements.contains(p_Element);
    }
  }

  //************************************************************************************************
  public boolean add(T p_Element)
  {
    synchronized (m_Elements)
    {
      // Duplicates are found with equals through ArrayList.contains, so two equal but distinct
      // objects count as the same element.
      if (!m_AllowDuplicates && m_Elements.contains(p_Element))
        return false;
      m_Elements.add(p_Element);
    }
    // Fired after the lock is released; the views see the new size once the queued notification
    // runs on the event thread.
    fireChanged();
    return true;
  }

  //************************************************************************************************
  public boolean remove(T p_Element)
  {
    synchronized (m_Elements)
    {
      // Removes only the first equal element; with duplicates allowed, the others remain.
      if (!m_Elements.remove(p_Element))
        return false;
    }
    fireChanged();
    return true;
  }

  //************************************************************************************************
  // The views are told on the event thread; the list may be changed from any thread.
  private void fireChanged()
  {
    // One queued call per change; until it runs, getRowCount already returns the new size while
    // the views still hold the old one.
    EventQueue.invokeLater(new Runnable()
    {
      @Override public void run()
      {
        fireTableDataChanged();
        m_ListModel.fireChanged();
      }
    });
  }

  //************************************************************************************************
  // Selection helpers: the element's model row is converted to the table's view row.
  public void addSelectedElement(JTable p_JTable, T p_Element)
  {
    int intViewRow = calculateViewRow(p_JTable, p_Element);
    if (intViewRow >= 0)
      p_JTable.addRowSelectionInterval(intViewRow, intViewRow);
  }

  public void removeSelectedElement(JTable p_JTable, T p_Element)
  {
    int intViewRow = calculateViewRow(p_JTable, p_Element);
    if (intViewRow >= 0)
      p_JTable.removeRowSelectionInterval(intViewRow, intViewRow);
  }

  public void clearSelection(JTable p_JTable)
  {
    p_JTable.clearSelection();
  }

  public void scrollToSelection(JTable p_JTable)
  {
    int intViewRow = p_JTable.getSelectedRow();
    // getSelectedRow gives the lowest selected view row, and column 0's cell rectangle is scrolled
    // into view.
    if (intViewRow >= 0)
      p_JTable.scrollRectToVisible(p_JTable.getCellRect(intViewRow, 0, true));
  }

  //************************************************************************************************
  // -1 when the element is not in the list or the table does not show its row yet.
  private int calculateViewRow(JTable p_JTable, T p_Element)
  {
    int intModelRow;
    synchronized (m_Elements)
    {
      // indexOf uses equals and finds the first match, so with duplicates the helpers act on the
      // first row.
      intModelRow = m_Elements.indexOf(p_Element);
    }
    if (intModelRow < 0)
      return -1;
    if (p_JTable.getRowSorter() == null)
      return (intModelRow < p_JTable.getRowCount()) ? intModelRow : -1;
    // The sorter's model row count lags the same way, and converting a row it does not know yet
    // would throw IndexOutOfBoundsException; a row hidden by a filter converts to -1.
    if (intModelRow >= p_JTable.getRowSorter().getModelRowCount())
      return -1;
    return p_JTable.convertRowIndexToView(intModelRow);
  }

  //################################################################################################
  // From TableModel
  //************************************************************************************************
  @Override public int getRowCount()
  {
    return size();
  }

  //************************************************************************************************
  @Override public Object getValueAt(int p_Row, int p_Column)
  {
    return getValue(get(p_Row), p_Column);
  }

  //************************************************************************************************
  @Override public void setValueAt(Object p_Value, int p_Row, int p_Column)
  {
    T o_Element = get(p_Row);
    if (o_Element == null)
      return;
    setValue(o_Element, p_Value, p_Column);
    // Only this cell is reported, directly on the calling thread, unlike add and remove, which
    // queue a full refresh.
    fireTableCellUpdated(p_Row, p_Column);
  }
}
//**************************************************************************************************
