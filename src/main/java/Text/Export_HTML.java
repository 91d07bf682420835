/*
 * Builds an HTML document holding one table of labels and rows, through static calls that share
 * one open writer. The order is export_Start, then export_TableStart, then any number of
 * export_TableAddRow, then export_End. The writer field also marks an export in progress, so while
 * it is null every later call returns without writing, and a second export_Start before export_End
 * is refused. Cells are HTML-escaped, text columns get a style that keeps the value from being
 * converted, and line breaks inside a value become breaks within the same cell.
 */
package Text;

import LiveShowObjectPackage.LiveShowProjectDescription;
import com.formdev.flatlaf.util.SystemFileChooser;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

//##################################################################################################
// Writes a list as an HTML table file that a spreadsheet program can open; one export at a time.
public class Export_HTML
{
  //################################################################################################
  // Member Variables
  // Column format 0: the cell is text (not turned into a number or date); other formats: general.
  private static final int COLUMNFORMAT_TEXT = 0;

  /**
   * Non-null from a successful export_Start until export_End; all output goes through it.
   */
  private static PrintWriter s_PrintWriter = null;
  /**
   * A copy of the current table's formats. It is null when no table is open, and export_End uses
   * that to decide whether to close a table.
   */
  private static ArrayList<Integer> s_ColumnFormats = null;

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // Opens the file <project path name>_<name>.html, or a file the user chooses when there is no
  // project. False: nothing was started and nothing is written.
  public static boolean export_Start(LiveShowProjectDescription p_LiveShowProjectDescription, String p_Name)
  {
    // An export already open is not interrupted; the caller gets false.
    if (s_PrintWriter != null)
      return false;
    File o_File;
    // Example: project path name /shows/Gig and name Cues give /shows/Gig_Cues.html. An existing
    // file with that name is overwritten.
    if (p_LiveShowProjectDescription != null)
      o_File = new File(p_LiveShowProjectDescription.getProjectPathName() + "_" + p_Name + ".html");
    else
      o_File = chooseFile(p_Name + ".html");
    if (o_File == null)
      return false;
    try
    {
      // Written as UTF-8, matching the charset declared in the head.
      s_PrintWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(o_File), StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      System.err.println("Export_HTML: cannot write " + o_File + ": " + e);
      return false;
    }
    s_PrintWriter.println("<html>");
    s_PrintWriter.println("<head><meta charset=\"UTF-8\"><title>" + escape(p_Name) + "</title></head>");
    s_PrintWriter.println("<body>");
    return true;
  }

  //************************************************************************************************
  // Starts the table with a header row; the formats apply to the columns by index.
  public static void export_TableStart(ArrayList<Object> p_Labels, ArrayList<Integer> p_ColumnFormats)
  {
    if (s_PrintWriter == null)
      return;
    // Copied, so later changes to the caller's list do not change this table's formats.
    s_ColumnFormats = new ArrayList<Integer>(p_ColumnFormats);
    s_PrintWriter.println("<table border=\"1\">");
    writeRow(p_Labels, "th");
  }

  //************************************************************************************************
  public static void export_TableAddRow(ArrayList<Object> p_Cells)
  {
    if (s_PrintWriter == null)
      return;
    writeRow(p_Cells, "td");
  }

  //************************************************************************************************
  // Ends the table (if one was started) and closes the file.
  public static void export_End()
  {
    if (s_PrintWriter == null)
      return;
    if (s_ColumnFormats != null)
      s_PrintWriter.println("</table>");
    s_PrintWriter.println("</body>");
    s_PrintWriter.println("</html>");
    s_PrintWriter.close();
    // After close, checkError reports whether any write or the final flush failed, since
    // PrintWriter itself throws no IOException.
    if (s_PrintWriter.checkError())
      System.err.println("Export_HTML: error while writing the file");
    // Cleared even after an error, so a new export can start.
    s_PrintWriter = null;
    s_ColumnFormats = null;
  }

  //************************************************************************************************
  private static void writeRow(ArrayList<Object> p_Cells, String p_Tag)
  {
    StringBuilder o_StringBuilder = new StringBuilder("<tr>");
    for (int intColumn = 0; intColumn < p_Cells.size(); intColumn++)
    {
      Object o_Cell = p_Cells.get(intColumn);
      // Columns beyond the end of the format list get no format and are written as general cells.
      Integer o_Format = (intColumn < s_ColumnFormats.size()) ? s_ColumnFormats.get(intColumn) : null;
      o_StringBuilder.append("<").append(p_Tag);
      if (o_Format != null && o_Format == COLUMNFORMAT_TEXT)
        o_StringBuilder.append(" style=\"mso-number-format:'\\@'\"");
      o_StringBuilder.append(">");
      // Line breaks stay inside the cell.
      o_StringBuilder.append(escape(o_Cell == null ? "" : o_Cell.toString()).replace("\n", "<br style=\"mso-data-placement:same-cell\">"));
      o_StringBuilder.append("</").append(p_Tag).append(">");
    }
    o_StringBuilder.append("</tr>");
    s_PrintWriter.println(o_StringBuilder);
  }

  //************************************************************************************************
  private static String escape(String p_Text)
  {
    // & is replaced first, so the entities added by the later replacements are not escaped again;
    // for example, a<b&c becomes a&lt;b&amp;c. Removing \r turns \r\n line ends into \n, which
    // writeRow turns into one break after escaping, so its break tags stay markup.
    return p_Text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\r", "");
  }

  //************************************************************************************************
  // Save dialog; null on cancel or when there is no display.
  private static File chooseFile(String p_FileName)
  {
    // Without a display no dialog can be shown, so the export is not started.
    if (GraphicsEnvironment.isHeadless())
      return null;
    SystemFileChooser o_SystemFileChooser = new SystemFileChooser();
    // Proposes the file name in the user's home directory.
    o_SystemFileChooser.setSelectedFile(new File(System.getProperty("user.home"), p_FileName));
    if (o_SystemFileChooser.showSaveDialog(null) != SystemFileChooser.APPROVE_OPTION)
      return null;
    return o_SystemFileChooser.getSelectedFile();
  }
}
//**************************************************************************************************
