/*
 * Shows a modal open-file dialog through FlatLaf's SystemFileChooser and returns the chosen file.
 * A caller bundles the dialog's filters into a FileNameExtensionFilters, usually built with
 * createChooseableFileFilter, and hands it to showFileOpen. When showFileOpen runs off the event
 * dispatch thread, it calls itself again on that thread and blocks until the user answers, so the
 * dialog is only ever built and shown there.
 */
package FileToolPackage;

import com.formdev.flatlaf.util.SystemFileChooser;
import java.awt.Component;
import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

//##################################################################################################
// File dialogs on FlatLaf's SystemFileChooser (native dialog where available).
public class FileSelection_2
{
  //################################################################################################
  // The filters offered by a dialog; the first one is selected.
  public static class FileNameExtensionFilters
  {
    /**
     * Holds the caller's array itself, not a copy; a null or empty array means the dialog gets no
     * filters.
     */
    private final SystemFileChooser.FileNameExtensionFilter[] m_Filters;

    public FileNameExtensionFilters(SystemFileChooser.FileNameExtensionFilter[] p_Filters)
    {
      m_Filters = p_Filters;
    }
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  public static SystemFileChooser.FileNameExtensionFilter createChooseableFileFilter(String p_Description, String[] p_Extensions)
  {
    // For example ("Audio", {"mp3", "wav"}) gives one filter entry that covers both extensions.
    return new SystemFileChooser.FileNameExtensionFilter(p_Description, p_Extensions);
  }

  //************************************************************************************************
  // Modal open dialog; returns the selected file or null on cancel. Called off the event thread,
  // it shows the dialog on the event thread and waits for the answer.
  public static File showFileOpen(final Component p_Parent, final String p_Title, final File p_StartDirectory, final FileNameExtensionFilters p_Filters)
  {
    if (!EventQueue.isDispatchThread())
    {
      // A one-element array lets the anonymous Runnable, which can only capture effectively final
      // locals, hand the result back; it stays null unless the event thread stores a file.
      final File[] o_SelectedFile = new File[1];
      try
      {
        EventQueue.invokeAndWait(new Runnable()
        {
          public void run()
          {
            // This runs on the event thread, so the recursive call takes the dialog branch below.
            o_SelectedFile[0] = showFileOpen(p_Parent, p_Title, p_StartDirectory, p_Filters);
          }
        });
      }
      catch (InterruptedException e)
      {
        // An interrupt or an exception inside the dialog only prints a trace, and the method
        // returns null, the same as a cancel.
        e.printStackTrace();
      }
      catch (InvocationTargetException e)
      {
        e.printStackTrace();
      }
      return o_SelectedFile[0];
    }
    SystemFileChooser o_SystemFileChooser = new SystemFileChooser();
    o_SystemFileChooser.setDialogTitle(p_Title);
    if (p_StartDirectory != null)
      o_SystemFileChooser.setCurrentDirectory(p_StartDirectory);
    if (p_Filters != null && p_Filters.m_Filters != null)
    {
      for (SystemFileChooser.FileNameExtensionFilter o_Filter : p_Filters.m_Filters)
        o_SystemFileChooser.addChoosableFileFilter(o_Filter);
      if (p_Filters.m_Filters.length > 0)
        o_SystemFileChooser.setFileFilter(p_Filters.m_Filters[0]);
    }
    if (o_SystemFileChooser.showOpenDialog(p_Parent) != SystemFileChooser.APPROVE_OPTION)
      return null;
    return o_SystemFileChooser.getSelectedFile();
  }
}
//**************************************************************************************************
