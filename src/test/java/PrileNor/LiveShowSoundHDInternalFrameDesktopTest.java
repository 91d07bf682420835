package PrileNor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LanmeLin.PlaySound;

import LiveShowObjectPackage.LiveShowDragDrop;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.PlayControlCursor;
import LiveShowPlayPackage.PlayListener;

import LiveShowScrollPackage.LiveShowTimeBar;

import QuadaNo.LiveShowSoundHD;
import QuadaNo.LiveShowSoundHDPanel;

import QuaroNo.LiveShowSoundObjectDescription;
import QuaroNo.LiveShowSoundObjectPanel;

import SoundPackage.SoundMixers;

import StartPackage.LiveShowSoundSystem;

import TestTools.SoundTestTools;

import ToolsGraphics.JLabel_ResizeFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The sound window on a desktop: click the waveform, wheel zoom, section loop, marks, sound-line routing, close, resize, drag out.
class LiveShowSoundHDInternalFrameDesktopTest
{
  @TempDir
  File m_TempDir;

  private JFrame m_JFrame;
  private JDesktopPane m_JDesktopPane;
  /**
   * Every window opened by openSoundFrame, so closeDesktop can close the ones a test left open.
   */
  private final ArrayList<LiveShowSoundHDInternalFrame> m_Frames = new ArrayList<LiveShowSoundHDInternalFrame>();

  @BeforeAll
  static void needsDisplay()
  {
    // Robot input and getLocationOnScreen need a real screen, so without DISPLAY the whole class
    // is skipped instead of failing.
    Assumptions.assumeTrue(System.getenv("DISPLAY") != null);
  }

  @BeforeEach
  void openDesktop() throws Exception
  {
    // Swing components are built on the event thread, and invokeAndWait makes the test start only
    // after the frame is visible.
    EventQueue.invokeAndWait(() ->
    {
      m_JFrame = new JFrame();
      m_JDesktopPane = new JDesktopPane();
      m_JFrame.setContentPane(m_JDesktopPane);
      m_JFrame.setSize(900, 600);
      m_JFrame.setVisible(true);
    });
  }

  @AfterEach
  void closeDesktop() throws Exception
  {
    EventQueue.invokeAndWait(() ->
    {
      // Windows a test already closed are skipped; the rest close through the same default close
      // action a user triggers, which releases their sounds.
      for (LiveShowSoundHDInternalFrame o_Frame : m_Frames)
        if (o_Frame.isVisible())
          o_Frame.doDefaultCloseAction();
      m_JFrame.dispose();
    });
  }

  // A left click on the waveform puts the play cursor on the clicked frame.
  @Test
  void clickOnTheWaveformSetsThePlayCursor() throws Exception
  {
    final int intFrames = 22050;
    LiveShowSoundHDPanel o_Panel = openSoundFrame(writeWav("click.wav", intFrames)).getLiveShowSoundHDPanel();
    Component o_Waveform = SoundTestTools.findComponent(o_Panel.getSoundObjectViewContainer(), LiveShowSoundObjectPanel.class);
    int intViewWidth = o_Panel.getSoundObjectViewContainer().getWidth();
    // Frames per pixel times the click x; for example, a 600 px view of 22050 frames gives 36.75
    // frames a pixel, so x=120 maps to frame 4410.
    long longExpected = (long)(120 * ((double)intFrames / intViewWidth));

    EventQueue.invokeAndWait(() ->
    {
      // Press, release and click are dispatched in the order a real left click produces them, at
      // x=120, y=20 within the waveform.
      for (int intId : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
        o_Waveform.dispatchEvent(new MouseEvent(o_Waveform, intId, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 120, 20, 1, false, MouseEvent.BUTTON1));
    });
    // Guards the check below: the click must fall strictly inside the sound, not on its first or
    // last frame.
    assertTrue(longExpected > 0 && longExpected < intFrames);
    assertEquals(longExpected, getPlaySound(o_Panel).getPlayCursor());
    // The yellow cursor line (5 px wide, centred) is drawn at the click.
    PlayControlCursor o_Cursor = SoundTestTools.findComponent(o_Panel.getSoundObjectViewContainer(), PlayControlCursor.class);
    // The 5 px line has its left edge 2 px before its centre, so getX()+2 should equal the click
    // x, within 1 px for rounding; the cursor is moved later on the event thread, hence the wait.
    waitFor(() -> Math.abs(o_Cursor.getX() + 2 - 120) <= 1, "cursor drawn at the click, x=" + o_Cursor.getX());
  }

  // A wheel notch up over the waveform zooms in around the frame under the mouse.
  @Test
  void mouseWheelZoomsInAroundTheMouse() throws Exception
  {
    LiveShowSoundHDPanel o_Panel = openSoundFrame(writeWav("zoom.wav", 22050)).getLiveShowSoundHDPanel();
    Component o_Waveform = SoundTestTools.findComponent(o_Panel.getSoundObjectViewContainer(), LiveShowSoundObjectPanel.class);
    long longLength = o_Panel.getVisibleFrameEnd() - o_Panel.getVisibleFrameStart();
    // The frame under x=120 is taken before zooming, so the assertion can check that it stays in
    // view.
    long longUnderMouse = o_Panel.getPositionFrame(120);
    // One unit-scroll notch with a wheel rotation of -1, meaning one notch up, at the same point
    // as the click test.
    EventQueue.invokeAndWait(() -> o_Waveform.dispatchEvent(new MouseWheelEvent(o_Waveform, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
      120, 20, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1)));
    assertTrue(o_Panel.getVisibleFrameEnd() - o_Panel.getVisibleFrameStart() < longLength);
    assertTrue(o_Panel.getVisibleFrameStart() <= longUnderMouse && longUnderMouse <= o_Panel.getVisibleFrameEnd());
  }

  // The window's section repeats while playing: the stand-in sound card records its end again and again.
  @Test
  void playRepeatsTheSection() throws Exception
  {
    // The section is two reads of the play long and a read ends exactly on its end.
    final int intRead = SoundMixers.BUFFERSIZE_FRAMES_MIXER * 2;
    LiveShowSoundHDInternalFrame o_Frame = openSoundFrame(writeWav("section.wav", 5 * intRead));
    // Lengths are taken before play starts, so only bytes recorded by this test are looked at.
    HashMap<File, Long> o_Lengths = recordingLengths();
    EventQueue.invokeAndWait(() ->
    {
      // The section runs from one read in to three reads in, so it is two reads long and ends on a
      // read boundary of the five-read file.
      o_Frame.setSection(intRead, 3 * intRead);
      SoundTestTools.findButton(o_Frame.getLiveShowSoundHDPanel(), "Play").doClick();
    });
    // From frame 0 through the section, then the section twice more. The first read after a jump
    // back is silence while the prefetch ring refills, so the passes are compared on their last read.
    short[] shortsRecorded = waitForRecording(o_Lengths, 7 * intRead);
    short[] shortsSectionEnd = Arrays.copyOfRange(shortsRecorded, 2 * intRead, 3 * intRead);
    // The ramp changes across the read, so the read is not silence and the equal-array checks
    // cannot pass on two silent reads.
    assertNotEquals(shortsSectionEnd[0], shortsSectionEnd[intRead - 1]);
    assertArrayEquals(shortsSectionEnd, Arrays.copyOfRange(shortsRecorded, 4 * intRead, 5 * intRead));
    assertArrayEquals(shortsSectionEnd, Arrays.copyOfRange(shortsRecorded, 6 * intRead, 7 * intRead));
  }

  // A mark added with the mark buttons is still on the time bar when the sound is opened again.
  @Test
  void markPersistsAfterTheWindowIsClosedAndOpenedAgain() throws Exception
  {
    File o_File = writeWav("marks.wav", 22050);
    LiveShowSoundHDInternalFrame o_Frame = openSoundFrame(o_File);
    LiveShowSoundHDPanel o_Panel = o_Frame.getLiveShowSoundHDPanel();
    EventQueue.invokeAndWait(() ->
    {
      // The cursor is set directly on the panel, so the mark's position is known without any mouse
      // input.
      o_Panel.setFramePlayCursor(5000);
      SoundTestTools.findButton(o_Panel, "Add mark at the play cursor").doClick();
    });
    assertEquals(1, o_Panel.getLiveShowTimeBar().getMarks().size());
    LiveShowSoundHD o_LiveShowSoundHD = o_Frame.getLiveShowSoundHD();
    EventQueue.invokeAndWait(() -> o_Frame.doDefaultCloseAction());
    // Closing the window writes the marks into a .lsm file named after the sound, beside it.
    assertTrue(new File(m_TempDir, "marks.lsm").isFile());

    LiveShowSoundHDInternalFrame o_FrameAgain = openSoundFrame(o_File);
    // A new LiveShowSoundHD is created, so the mark found below must come from the .lsm file and
    // not from the object kept alive above.
    assertNotSame(o_LiveShowSoundHD, o_FrameAgain.getLiveShowSoundHD());
    ArrayList<LiveShowTimeBar.Mark> o_Marks = o_FrameAgain.getLiveShowSoundHDPanel().getLiveShowTimeBar().getMarks();
    assertEquals(1, o_Marks.size());
    assertEquals(5000, o_Marks.get(0).getFramePosition());
  }

  // The soundcard icon shows the preview routing; a change there reaches the sound's routing.
  @Test
  void changedPreviewRoutingIsCopiedIntoTheSoundLines() throws Exception
  {
    LiveShowSoundHDPanel o_Panel = openSoundFrame(writeWav("lines.wav", 4410)).getLiveShowSoundHDPanel();
    SoundMixers.Sound_Lines o_Sound_Lines = ((LiveShowSoundObjectDescription)o_Panel.getLiveShowSoundObject().getDescription()).getSound_Lines();
    // A fresh sound routes each channel to a single line.
    assertEquals(1, o_Sound_Lines.getSound_Channel_Lines(0).getSoundLineFactorsCount());

    JLabel o_Icon = findLabel(o_Panel);
    // The preview dialog is a static shared by all windows, which is why the finally block below
    // resets it.
    JTable o_JTable = SoundTestTools.findComponent(SoundMixers.s_JDialog_Sound_Lines_Preview.getContentPane(), JTable.class);
    try
    {
      EventQueue.invokeAndWait(() ->
      {
        // A click on the soundcard icon shows the preview routing dialog.
        o_Icon.dispatchEvent(new MouseEvent(o_Icon, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1));
        assertTrue(SoundMixers.s_JDialog_Sound_Lines_Preview.isVisible());
        // The user routes channel 1 also to line 2 at half volume.
        o_JTable.getModel().setValueAt(0.5, 0, 2);
      });
      SoundMixers.Sound_Channel_Lines o_Channel = o_Sound_Lines.getSound_Channel_Lines(0);
      assertEquals(2, o_Channel.getSoundLineFactorsCount());
      assertEquals(0, o_Channel.getSoundLineFactorByIndex(0).getSoundLineNumber());
      assertEquals(1, o_Channel.getSoundLineFactorByIndex(1).getSoundLineNumber());
      assertEquals(0.5, o_Channel.getSoundLineFactorByIndex(1).getVolumeFactor());
      assertEquals(1, o_Sound_Lines.getSound_Channel_Lines(1).getSoundLineFactorsCount());
    }
    finally
    {
      EventQueue.invokeAndWait(() ->
      {
        // Setting the cell to null removes the added factor and hiding the dialog restores its
        // shared state; the check after the finally confirms the removal reached the sound.
        o_JTable.getModel().setValueAt(null, 0, 2);
        SoundMixers.s_JDialog_Sound_Lines_Preview.setVisible(false);
      });
    }
    assertEquals(1, o_Sound_Lines.getSound_Channel_Lines(0).getSoundLineFactorsCount());
  }

  // Closing the window stops and closes its play and releases the sound from the library.
  @Test
  void closingTheWindowReleasesTheSound() throws Exception
  {
    LiveShowSoundHDInternalFrame o_Frame = openSoundFrame(writeWav("close.wav", 44100));
    LiveShowSoundHD o_LiveShowSoundHD = o_Frame.getLiveShowSoundHD();
    PlaySound o_PlaySound = getPlaySound(o_Frame.getLiveShowSoundHDPanel());
    // The listener sets the flag and the test thread reads it, so an AtomicBoolean is used.
    AtomicBoolean o_Closing = new AtomicBoolean(false);
    o_PlaySound.addPlayListener(new ClosingListener(o_Closing));
    assertTrue(LiveShowSoundSystem.getSoundHDTableModel().contains(o_LiveShowSoundHD));

    EventQueue.invokeAndWait(() -> SoundTestTools.findButton(o_Frame.getLiveShowSoundHDPanel(), "Play").doClick());
    // The Play button starts play, which the test polls for instead of assuming it has begun when
    // the click returns.
    waitFor(() -> o_PlaySound.isRunning(), "playing");

    EventQueue.invokeAndWait(() -> o_Frame.doDefaultCloseAction());
    assertFalse(o_Frame.isVisible());
    assertFalse(o_PlaySound.isRunning());
    assertEquals(1, o_PlaySound.getStatus());
    assertTrue(o_Closing.get());
    assertFalse(LiveShowSoundSystem.getSoundHDTableModel().contains(o_LiveShowSoundHD));
    // After release, the library no longer finds the sound by its file.
    assertEquals(null, LiveShowSoundSystem.getLiveShowSoundHD(new File(m_TempDir, "close.wav")));

    // A panel made without a sound closes as well.
    EventQueue.invokeAndWait(() -> new LiveShowSoundHDPanel(null).close());
  }

  // Dragging the grip in the corner resizes the sound window.
  @Test
  void draggingTheGripResizesTheWindow() throws Exception
  {
    LiveShowSoundHDInternalFrame o_Frame = openSoundFrame(writeWav("grip.wav", 4410));
    JLabel_ResizeFrame o_Grip = o_Frame.getLiveShowSoundHDPanel().getLabelResizeFrame();
    Dimension o_Before = o_Frame.getSize();
    EventQueue.invokeAndWait(() ->
    {
      // The grip's screen position is read on the event thread, and all three events are built
      // from it.
      Point o_Point = o_Grip.getLocationOnScreen();
      dispatchScreen(o_Grip, MouseEvent.MOUSE_PRESSED, o_Point.x, o_Point.y);
      dispatchScreen(o_Grip, MouseEvent.MOUSE_DRAGGED, o_Point.x + 30, o_Point.y + 10);
      dispatchScreen(o_Grip, MouseEvent.MOUSE_RELEASED, o_Point.x + 60, o_Point.y + 40);
    });
    // The size grows by the release offset (60, 40), not by the intermediate drag offset (30, 10),
    // so the release point decides the final size.
    assertEquals(new Dimension(o_Before.width + 60, o_Before.height + 40), o_Frame.getSize());
  }

  // The waveform dragged out of the window drops as a sound object of the whole sound, channel n to line n.
  @Test
  void draggingTheWaveformOutDropsTheWholeSound() throws Exception
  {
    LiveShowSoundHDPanel o_Panel = openSoundFrame(writeWav("drag.wav", 4410)).getLiveShowSoundHDPanel();
    LiveShowSoundObjectDescription[] o_Dropped = new LiveShowSoundObjectDescription[1];
    // A drop target on the desktop accepts the drop as a move and keeps the sound object
    // description from the transfer; the one-element array lets the listener store into a variable
    // the test can read.
    EventQueue.invokeAndWait(() -> new DropTarget(m_JDesktopPane, new DropTargetAdapter()
    {
      public void drop(DropTargetDropEvent p_Event)
      {
        p_Event.acceptDrop(DnDConstants.ACTION_MOVE);
        try
        {
          o_Dropped[0] = (LiveShowSoundObjectDescription)p_Event.getTransferable().getTransferData(LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
        p_Event.dropComplete(true);
      }
    }));
    // The user presses on the waveform and drags out onto the desktop.
    Point o_From = SoundTestTools.findComponent(o_Panel.getSoundObjectViewContainer(), LiveShowSoundObjectPanel.class).getLocationOnScreen();
    o_From.translate(50, 20);
    Point o_To = m_JDesktopPane.getLocationOnScreen();
    o_To.translate(700, 400);
    // The drag must start a real drag-and-drop gesture, so it is made from operating-system mouse
    // events produced by a Robot rather than from dispatched events.
    Robot o_Robot = new Robot();
    o_Robot.setAutoDelay(40);
    o_Robot.mouseMove(o_From.x, o_From.y);
    o_Robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
    // Ten intermediate moves let the drag be recognised and carried across to the desktop before
    // the release.
    for (int intStep = 1; intStep <= 10; intStep++)
      o_Robot.mouseMove(o_From.x + (o_To.x - o_From.x) * intStep / 10, o_From.y + (o_To.y - o_From.y) * intStep / 10);
    o_Robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
    waitFor(() -> o_Dropped[0] != null, "the drop");

    // Dropping the whole sound means offset 0 and all 4410 frames, with the WAV's path as the
    // source.
    assertEquals(0, o_Dropped[0].getFrameStartOffset());
    assertEquals(4410, o_Dropped[0].getFrameLength());
    assertEquals(new File(m_TempDir, "drag.wav").getPath(), o_Dropped[0].getSourceString());
    for (int intChannel = 0; intChannel < 2; intChannel++)
    {
      assertEquals(1, o_Dropped[0].getSound_Lines().getSound_Channel_LinesCount(intChannel));
      // Each channel keeps exactly one factor, routed to the line with its own number.
      assertEquals(intChannel, o_Dropped[0].getSound_Lines().getSoundLineFactorByIndex(intChannel, 0).getSoundLineNumber());
    }
  }

  //************************************************************************************************
  // Opens a sound window as the library's "open" does and waits until the waveform is laid out.
  private LiveShowSoundHDInternalFrame openSoundFrame(File p_File) throws Exception
  {
    LiveShowSoundHD o_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD(p_File);
    assertNotNull(o_LiveShowSoundHD);
    // A one-element array carries the frame out of the event-thread lambda.
    LiveShowSoundHDInternalFrame[] o_Frame = new LiveShowSoundHDInternalFrame[1];
    EventQueue.invokeAndWait(() ->
    {
      o_Frame[0] = new LiveShowSoundHDInternalFrame(o_LiveShowSoundHD);
      m_JDesktopPane.add(o_Frame[0]);
      o_Frame[0].setVisible(true);
      o_Frame[0].setLocation(0, 0);
    });
    m_Frames.add(o_Frame[0]);
    LiveShowSoundHDPanel o_Panel = o_Frame[0].getLiveShowSoundHDPanel();
    // Both the view width and frames per point must be set before the click and zoom calculations
    // give meaningful frames.
    waitFor(() -> o_Panel.getSoundObjectViewContainer().getWidth() > 0 && o_Panel.getFramesPerPoint() > 0, "waveform laid out");
    // An empty task flushes any layout events still queued before the window is returned.
    EventQueue.invokeAndWait(() -> {});
    return o_Frame[0];
  }

  // A stereo ramp: each frame's samples are its number, so a recording shows which frames played.
  private File writeWav(String p_Name, int p_Frames) throws Exception
  {
    short[] shortsSamples = new short[p_Frames * 2];
    for (int intFrame = 0; intFrame < p_Frames; intFrame++)
      shortsSamples[2 * intFrame] = shortsSamples[2 * intFrame + 1] = (short)intFrame;
    return SoundTestTools.writeWav(new File(m_TempDir, p_Name), SoundMixers.DEFAULT_AUDIOFORMAT, shortsSamples);
  }

  // The recordings of the stand-in sound card, one WAV per opened line.
  private static File[] recordings()
  {
    // The system property must be set, since a null path makes the File constructor throw.
    File o_Dir = new File(System.getProperty("standin.soundcard.dir"));
    // mkdirs ensures the folder exists, because listFiles returns null for a missing folder.
    o_Dir.mkdirs();
    return o_Dir.listFiles();
  }

  private static HashMap<File, Long> recordingLengths()
  {
    HashMap<File, Long> o_Lengths = new HashMap<File, Long>();
    for (File o_File : recordings())
      o_Lengths.put(o_File, o_File.length());
    return o_Lengths;
  }

  // Channel 0 of the first p_Frames frames a recording got beyond p_Lengths (16-bit WAV, 44-byte header).
  private static short[] waitForRecording(HashMap<File, Long> p_Lengths, int p_Frames) throws Exception
  {
    // Gives the sound card up to 10 seconds and polls every 50 ms.
    long longUntil = System.currentTimeMillis() + 10000;
    while (true)
    {
      for (File o_File : recordings())
      {
        ByteBuffer o_Wav = ByteBuffer.wrap(Files.readAllBytes(o_File.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Reading starts after the 44-byte header, or after whatever the file held before the
        // test, whichever is later.
        int intFrom = (int)Math.max(44, p_Lengths.getOrDefault(o_File, 0L));
        // Offset 32 of a WAV header holds the bytes per frame (4 for 16-bit stereo); files without
        // enough new frames are skipped and left for the next poll.
        if (o_Wav.capacity() <= intFrom || (o_Wav.capacity() - intFrom) / o_Wav.getShort(32) < p_Frames)
          continue;
        short[] shortsChannel0 = new short[p_Frames];
        for (int intFrame = 0; intFrame < p_Frames; intFrame++)
          shortsChannel0[intFrame] = o_Wav.getShort(intFrom + intFrame * o_Wav.getShort(32));
        return shortsChannel0;
      }
      assertTrue(System.currentTimeMillis() < longUntil, "timed out waiting for the recording");
      Thread.sleep(50);
    }
  }

  // The window's play, to see its cursor and state.
  private static PlaySound getPlaySound(LiveShowSoundHDPanel p_Panel) throws Exception
  {
    // The play is private to the panel, so reflection reads the field m_PlaySound.
    Field o_Field = LiveShowSoundHDPanel.class.getDeclaredField("m_PlaySound");
    o_Field.setAccessible(true);
    return (PlaySound)o_Field.get(p_Panel);
  }

  private static void dispatchScreen(Component p_Component, int p_Id, int p_ScreenX, int p_ScreenY)
  {
    // Screen coordinates are converted to coordinates local to the component, and both are put in
    // the event.
    Point o_Origin = p_Component.getLocationOnScreen();
    p_Component.dispatchEvent(new MouseEvent(p_Component, p_Id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
      p_ScreenX - o_Origin.x, p_ScreenY - o_Origin.y, p_ScreenX, p_ScreenY, 1, false, MouseEvent.BUTTON1));
  }

  private static void waitFor(BooleanSupplier p_Condition, String p_What) throws Exception
  {
    // Polls for up to 5 seconds; each empty invokeAndWait lets pending event-thread work run
    // before the condition is checked again.
    long longUntil = System.currentTimeMillis() + 5000;
    while (!p_Condition.getAsBoolean())
    {
      assertTrue(System.currentTimeMillis() < longUntil, "timed out waiting for " + p_What);
      EventQueue.invokeAndWait(() -> {});
      Thread.sleep(10);
    }
  }

  // The soundcard icon of the window.
  private static JLabel findLabel(Container p_Container)
  {
    for (Component o_Component : p_Container.getComponents())
      if (o_Component instanceof JLabel && ((JLabel)o_Component).getIcon() == LiveShowSoundHDPanel.s_Icon_MenuSoundSettings)
        return (JLabel)o_Component;
    return null;
  }

  /**
   * Records only the closing event; every other callback does nothing.
   */
  private static class ClosingListener implements PlayListener
  {
    private final AtomicBoolean m_Closing;

    ClosingListener(AtomicBoolean p_Closing) { m_Closing = p_Closing; }

    public void eventPlayClosing(Play p_Play) { m_Closing.set(true); }
    public void eventPlayStart(Play p_Play) {}
    public void eventPlayStop(Play p_Play) {}
    public void eventPlayPause(Play p_Play) {}
    public void eventPlayRewind(Play p_Play) {}
    public void eventPlayFastForward(Play p_Play) {}
    public void eventPlayFadePossibility(Play p_Play, boolean p_In, boolean p_Out, double p_Progress) {}
    public void eventPlayFadedIn(Play p_Play, boolean p_FadedIn, double p_Progress) {}
    public void eventPlayCursorSet(Play p_Play, long p_Cursor) {}
    public void eventEditModeOn(Play p_Play, boolean p_On) {}
    public void eventEditCursorSet(Play p_Play, long p_Cursor) {}
    /**
     * Returns the requested count unchanged, so this listener never shortens a read.
     */
    public long eventPlayCheckRead(Play p_Play, long p_FrameStart, long p_FramesToRead) { return p_FramesToRead; }
    public void eventPlayCursor(Play p_Play, long p_Old, long p_New) {}
    public void eventPlayError(Play p_Play, Exception p_Exception, String p_Remark) {}
    public void eventPlayTimelineEnd(Play p_Play) {}
  }
}
