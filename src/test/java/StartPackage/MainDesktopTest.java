/*
 * Starts the whole application through Main.main and inspects the desktop it builds: four visible
 * internal frames, one of them a sound window. It then selects that sound in the library table and
 * clicks the library's open button twice, checking each new window and a 10 px cascade between
 * them. All Swing work runs on the event thread through invokeAndWait. The finally block closes
 * the sound windows, disposes the frame and deletes the marks file only if the test created it,
 * and the test is skipped when no DISPLAY is set.
 */
package StartPackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PrileNor.LiveShowSoundHDInternalFrame;

import QuadaNo.LiveShowSoundHD;

import TestTools.SoundTestTools;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JTable;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// The test desktop as Main opens it, and the library opening a sound window through Main's listener.
class MainDesktopTest
{
  @BeforeAll
  static void needsDisplay()
  {
    // Without an X display no frames can be shown, so the class is skipped rather than failed.
    Assumptions.assumeTrue(System.getenv("DISPLAY") != null);
  }

  @Test
  void mainOpensTheDesktopAndTheLibraryOpensTheSelectedSound() throws Exception
  {
    // Remembering whether the file existed lets the finally block remove it only when this run
    // made it.
    File o_Marks = new File("fernweh.lsm");
    boolean boolMarksExisted = o_Marks.exists();
    Main.main(new String[0]);
    // Main builds the desktop in one runnable on the event thread; the library rows follow in the next.
    EventQueue.invokeAndWait(() -> {});
    EventQueue.invokeAndWait(() -> {});
    TestFrame o_TestFrame = null;
    // getFrames also returns frames left by earlier runs; isDisplayable skips disposed ones, and
    // the last match is kept.
    for (Frame o_Frame : Frame.getFrames())
      if (o_Frame instanceof TestFrame && o_Frame.isDisplayable())
        o_TestFrame = (TestFrame)o_Frame;
    assertNotNull(o_TestFrame);
    // Takes the first desktop pane found anywhere in the content pane's tree.
    JDesktopPane o_JDesktopPane = SoundTestTools.findComponent(o_TestFrame.getContentPane(), JDesktopPane.class);
    ArrayList<LiveShowSoundHDInternalFrame> o_SoundFrames = new ArrayList<LiveShowSoundHDInternalFrame>();
    try
    {
      ArrayList<String> o_Titles = new ArrayList<String>();
      for (JInternalFrame o_Frame : o_JDesktopPane.getAllFrames())
      {
        assertTrue(o_Frame.isVisible(), o_Frame.getTitle());
        o_Titles.add(o_Frame.getTitle());
        if (o_Frame instanceof LiveShowSoundHDInternalFrame)
          o_SoundFrames.add((LiveShowSoundHDInternalFrame)o_Frame);
      }
      // Four frames means the three named ones plus the one sound window.
      assertEquals(4, o_Titles.size(), o_Titles.toString());
      assertTrue(o_Titles.contains("SoundMixers"), o_Titles.toString());
      assertTrue(o_Titles.contains("Sound library"), o_Titles.toString());
      assertTrue(o_Titles.contains("Main volume"), o_Titles.toString());
      assertEquals(1, o_SoundFrames.size(), o_Titles.toString());
      LiveShowSoundHD o_LiveShowSoundHD = o_SoundFrames.get(0).getLiveShowSoundHD();
      assertNotNull(o_LiveShowSoundHD);
      // The title begins with the file name followed by " (".
      assertTrue(o_SoundFrames.get(0).getTitle().startsWith("fernweh.wav ("), o_SoundFrames.get(0).getTitle());
      assertTrue(o_LiveShowSoundHD.getFrameLength() > 0);

      // The library lists the sound and its row is selected.
      JTable o_JTable = SoundTestTools.findComponent(LiveShowSoundSystem.getLiveShowSoundHDView(), JTable.class);
      // The model row is found by identity and converted to a view row, because the table's view
      // order may differ from the model order.
      EventQueue.invokeAndWait(() ->
      {
        int intModelRow = -1;
        for (int intRow = 0; intRow < LiveShowSoundSystem.getSoundHDTableModel().size(); intRow++)
          if (LiveShowSoundSystem.getSoundHDTableModel().get(intRow) == o_LiveShowSoundHD)
            intModelRow = intRow;
        assertTrue(intModelRow >= 0);
        int intViewRow = o_JTable.convertRowIndexToView(intModelRow);
        o_JTable.setRowSelectionInterval(intViewRow, intViewRow);
      });
      // Each click on "open" opens a window for it, cascaded 10 px right and down of the one before.
      LiveShowSoundHDInternalFrame o_Opened = openSelected(o_JDesktopPane, o_SoundFrames);
      assertSame(o_LiveShowSoundHD, o_Opened.getLiveShowSoundHD());
      LiveShowSoundHDInternalFrame o_OpenedNext = openSelected(o_JDesktopPane, o_SoundFrames);
      assertEquals(o_Opened.getX() + 10, o_OpenedNext.getX());
      assertEquals(o_Opened.getY() + 10, o_OpenedNext.getY());
    }
    finally
    {
      // An effectively final copy is needed so the lambda below can use it.
      final TestFrame o_Disposed = o_TestFrame;
      EventQueue.invokeAndWait(() ->
      {
        // Clears the library selection, closes every sound window the test counted and disposes
        // the main frame, all in one event-thread task.
        LiveShowSoundSystem.getLiveShowSoundHDView().clearSelectedSoundHDs();
        for (LiveShowSoundHDInternalFrame o_Frame : o_SoundFrames)
          o_Frame.doDefaultCloseAction();
        o_Disposed.dispose();
      });
      // The marks file is deleted only when it did not exist before the test.
      if (!boolMarksExisted)
        o_Marks.delete();
    }
  }

  // Clicks the library's "open" button and returns the one new, visible sound window.
  private static LiveShowSoundHDInternalFrame openSelected(JDesktopPane p_JDesktopPane, ArrayList<LiveShowSoundHDInternalFrame> p_SoundFrames) throws Exception
  {
    EventQueue.invokeAndWait(() ->
    {
      // The button is found by its tool tip text, not by its label.
      AbstractButton o_Open = SoundTestTools.findButton(LiveShowSoundSystem.getLiveShowSoundHDView(), "Open Selected SoundFiles");
      assertTrue(o_Open.isEnabled());
      // doClick runs the button's action listeners within this task, before invokeAndWait returns.
      o_Open.doClick();
    });
    ArrayList<LiveShowSoundHDInternalFrame> o_SoundFramesNow = new ArrayList<LiveShowSoundHDInternalFrame>();
    // Windows already in p_SoundFrames are left out, so exactly one new one is expected.
    for (JInternalFrame o_Frame : p_JDesktopPane.getAllFrames())
      if (o_Frame instanceof LiveShowSoundHDInternalFrame && !p_SoundFrames.contains(o_Frame))
        o_SoundFramesNow.add((LiveShowSoundHDInternalFrame)o_Frame);
    assertEquals(1, o_SoundFramesNow.size());
    assertTrue(o_SoundFramesNow.get(0).isVisible());
    // The new window is recorded so the next call and the finally block know about it.
    p_SoundFrames.addAll(o_SoundFramesNow);
    return o_SoundFramesNow.get(0);
  }
}
