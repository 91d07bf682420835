/*
 * Shows one sound held by a LiveShowSoundHD as a zoomable view. A time bar sits above it, play
 * controls to its left, and a scroll bar, a settings icon and a resize handle below it. The shared
 * state is the visible frame range. setVisibleRegion clamps it and passes it, with the sound view
 * bounds, to every registered LiveShowViewListener: the scroll bar, the sound object panel, the
 * time bar and any Section, and each of them lays itself out from it. A left click sets the play
 * cursor through LiveShowSoundHD and PlaySound. A left drag builds a Section that PlaySound gets
 * as its play jump. Dragging the view or a section starts a drag and drop carrying a
 * LiveShowSoundObjectDescription. close undoes all of this inside the close section of a
 * LiveCloseSemaphore, and most other methods return early when its worker section cannot be
 * entered.
 */
package QuadaNo;

import LanguageTools.LiveLanguagePackage.LiveLanguage;
import LanguageTools.LiveLanguagePackage.LiveLanguageListener;
import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import LiveShowObjectPackage.LiveShowDragDrop;
import LiveShowObjectPackage.LiveShowObject;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.PlayControlCursor;
import LiveShowPlayPackage.PlayControlPanel;
import LiveShowPlayPackage.PlayControlTimePanel;
import LiveShowPlayPackage.PlayJumpInterface;
import LiveShowPlayPackage.PlayListener;

import LiveShowScrollPackage.LiveShowMarkControlPanel;
import LiveShowScrollPackage.LiveShowScrollBarListener;
import LiveShowScrollPackage.LiveShowScrollBarPanel;
import LiveShowScrollPackage.LiveShowTimeBar;
import LiveShowScrollPackage.LiveShowViewListener;

import LiveShowVirtualPackage.LiveShowVIP;

import LanmeLin.PlaySound;

import SoundPackage.SoundMixers;
import SoundPackage.Sound_Channel_LinesPanel;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;
import QuaroNo.LiveShowSoundObjectPanel;

import SwingToolTipPackage.PopUpToolTip;

import SynchronizationPackage.EventQueueHandler;
import SynchronizationPackage.LiveCloseSemaphore;

import ToolsGraphics.JLabel_ResizeFrame;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.MouseInputListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

/**
 * The panel registers itself as listener with the sound view for resizes, with PlaySound for play
 * events, with the sound object panel for mouse and wheel events, with the scroll bar panel, with
 * the drag source and with the sound lines preview dialog.
 */
public class LiveShowSoundHDPanel extends javax.swing.JPanel implements ComponentListener, PlayListener, MouseInputListener,
        MouseWheelListener, LiveShowScrollBarListener, DragGestureListener, DragSourceListener, PropertyChangeListener {

    /**
     * Loaded once from the classpath and set as the icon of the sound settings label.
     */
    public static ImageIcon s_Icon_MenuSoundSettings = new ImageIcon(Sound_Channel_LinesPanel.class.getResource("/IconsPackage/Menu_SoundcardSettings.png"));

    /**
     * These three labels are annotated for the language tool and are read each time a Section
     * builds its tooltip table.
     */
    @LiveLanguageString
    public static String LABEL_START = "Start";
    @LiveLanguageString
    public static String LABEL_END = "End";
    @LiveLanguageString
    public static String LABEL_DURATION = "Duration";

    // take care, when init local members but also init member in initmembers methods
    private LiveShowSoundHD m_LiveShowSoundHD;
    /**
     * Taken from m_LiveShowSoundHD in the constructor; it stays null when the panel is built
     * without a sound.
     */
    private LiveShowSoundObject m_LiveShowSoundObject;
    private LiveShowSoundObjectPanel m_LiveShowSoundObjectPanel;
    private PlaySound m_PlaySound;
    private Play.PlaySynchronisizer m_PlaySynchronisizer;
    /**
     * The sound's full frame range. The start is set to 0 and the end to the LiveShowSoundHD frame
     * length in the constructor; cursor and region values are clamped into this range.
     */
    private long m_SoundObjectFrameStart;
    private long m_SoundObjectFrameEnd;
    /**
     * The part of the sound shown in the view. setVisibleRegion keeps it inside the sound range
     * and keeps its length no longer than the sound.
     */
    private long m_VisibleFrameStart;
    private long m_VisibleFrameEnd;
    /**
     * Frame of the play cursor, kept within the sound range by setFramePlayCursor and
     * eventPlayCursor.
     */
    private long m_FramePlayCursor;
    private PlayControlCursor m_LiveShowSoundPlayCursor;
    /**
     * The selected range, or null when nothing is selected; at most one exists, because setSection
     * deletes the old one first.
     */
    private Section m_Section;
    private PlayControlPanel m_PlayControlPanel;
    private PlayControlTimePanel m_PlayControlTimePanel;
    private LiveShowMarkControlPanel m_LiveShowMarkControlPanel;
    private LiveShowScrollBarPanel m_LiveShowScrollBarPanel;
    private JLabel m_JLabel_SoundSettings;
    private JLabel_ResizeFrame m_JLabel_ResizeFrame;

    /**
     * A static field that is reassigned by initMembers of every new instance.
     */
    public static Color BUTTON_DEFAULTBACKGROUND;

    /**
     * Read and changed only while holding m_SyncViewListeners.
     */
    private ArrayList<LiveShowViewListener> m_LiveShowViewListeners;
    private DragSource m_DragSource;
    /**
     * Set when a drag of the whole sound starts and cleared in dragDropEnd, so a second gesture
     * during a running drag is ignored.
     */
    private boolean m_DragStarted;
    private LiveCloseSemaphore m_LiveCloseSemaphore;                    // Semaphore to avoid asynchronious closing of this object
    private final Object m_SyncViewListeners = new Object();                         // synchronizing object for view listener
    /**
     * The last sound view size seen by componentResized. It starts at 0 by 0, so the first real
     * layout always counts as a change and is broadcast.
     */
    private Dimension m_OldSize_jPanel_SoundView;

    /**
     * Without a sound the constructor stops after initMembers, and no component, PlaySound or
     * listener is created. Order matters: initComponents builds the sub-panels and the time bar
     * that initComponentsFurther fills, and PlaySound must exist before initComponentsFurther
     * because the play panels and the time bar are given it.
     */
    public LiveShowSoundHDPanel(LiveShowSoundHD p_LiveShowSoundHD) {
        initMembers();
        m_LiveShowSoundHD = p_LiveShowSoundHD;

        if (m_LiveShowSoundHD == null) {
            return;
        }
        // Counted reference on the shared LiveShowSoundHD; close releases it with removeReference.
        m_LiveShowSoundHD.addReference(this);

        m_LiveShowSoundObject = m_LiveShowSoundHD.getLiveShowSoundObject();
        // Runs before any component exists, because it only rebuilds the output lines stored in
        // the sound object description.
        setOutputSound_Lines();
        m_SoundObjectFrameStart = 0;
        m_SoundObjectFrameEnd = m_LiveShowSoundHD.getFrameLength();
        m_VisibleFrameStart = m_SoundObjectFrameStart;
        m_VisibleFrameEnd = m_SoundObjectFrameEnd;
        initComponents();
        m_PlaySynchronisizer = new Play.PlaySynchronisizer();
        m_PlaySound = new PlaySound(m_LiveShowSoundHD, m_LiveShowSoundHD.getAudioFormat());
        m_PlaySound.setPlaySynchronizer(m_PlaySynchronisizer);
        m_PlaySound.createOutputLine();
        m_PlaySound.addPlayListener(this);
        initComponentsFurther();
        LiveLanguage.addLanguageListener(this, null);
        // The arguments equal the current fields here, so no listener is notified; the call only
        // positions the play cursor.
        setVisibleRegion(m_VisibleFrameStart, m_VisibleFrameEnd);
        m_LiveShowScrollBarPanel.addLiveShowScrollBarListener(this);
        // Registering with addLiveShowViewListener also sends the scroll bar the current view at
        // once.
        addLiveShowViewListener(m_LiveShowScrollBarPanel);
        if (m_PlaySound != null) {
            m_PlaySound.addPlayListener(m_LiveShowScrollBarPanel);
        }
        // Marks are kept in a file whose path the time bar derives from the sound file; when no
        // path is returned, nothing is read.
        String stringFileName = liveShowTimeBar1.calculateMarksFilePath(m_LiveShowSoundHD.getSoundFile());
        if (stringFileName != null) {
            File o_FileMarks = new File(stringFileName);
            liveShowTimeBar1.readMarks(o_FileMarks);
        }
        // Broadcast explicitly because the setVisibleRegion call above changed nothing and so
        // notified no one.
        notifySoundObjectViewListeners_ViewChanged(getFrameStart(), getFrameEnd(), m_VisibleFrameStart, m_VisibleFrameEnd, jPanel_SoundView.getBounds());
        // Keeps the output lines in step with edits made in the preview dialog; see
        // propertyChange.
        SoundMixers.s_JDialog_Sound_Lines_Preview.addPropertyChangeListener("changedSoundLines", this);
    }

    /**
     * Called first in the constructor so the semaphore, the listener list and the default values
     * exist before any worker-section method or listener registration runs.
     */
    private void initMembers() {
        BUTTON_DEFAULTBACKGROUND = new Color(240, 240, 240);
        m_LiveCloseSemaphore = new LiveCloseSemaphore(this.getClass().getSimpleName());
        m_LiveShowViewListeners = new ArrayList<LiveShowViewListener>();
        m_FramePlayCursor = 0;
        m_Section = null;
        m_LiveShowSoundObject = null;
        m_OldSize_jPanel_SoundView = new Dimension(0, 0);
        m_DragStarted = false;
    }

    /**
     * Adds the parts that need PlaySound or the time bar. Row 2 of this panel holds the scroll bar
     * (column 1, stretching), the settings icon (column 2) and the resize handle (column 3). The
     * mark controls go into jPanel_Mark, and jPanel_PlayControl gets the time display in row 0 and
     * the transport buttons in row 1.
     */
    private void initComponentsFurther() {
        // add LiveShowScrollBar
        m_LiveShowScrollBarPanel = new LiveShowScrollBarPanel();
        m_LiveShowScrollBarPanel.setZoomChange(1.5d);
        java.awt.GridBagConstraints o_Constraints = new java.awt.GridBagConstraints();
        o_Constraints.gridx = 1;
        o_Constraints.gridy = 2;
        o_Constraints.weightx = 1.0d;
        o_Constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        o_Constraints.anchor = java.awt.GridBagConstraints.NORTH;
        m_LiveShowScrollBarPanel.setVisible(true);
        add(m_LiveShowScrollBarPanel, o_Constraints);

        // add button
        m_JLabel_SoundSettings = new JLabel();
        m_JLabel_SoundSettings.setIcon(s_Icon_MenuSoundSettings);
        // A click anywhere on the icon opens the sound lines dialog.
        m_JLabel_SoundSettings.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                showSound_Lines_Settings();
            }
        });
        o_Constraints = new java.awt.GridBagConstraints();
        o_Constraints.gridx = 2;
        o_Constraints.gridy = 2;
        o_Constraints.weightx = 0;
        o_Constraints.insets = new Insets(0, 3, 0, 3);
        o_Constraints.anchor = java.awt.GridBagConstraints.CENTER;
        add(m_JLabel_SoundSettings, o_Constraints);

        // JLabel_ResizeFrame
        m_JLabel_ResizeFrame = new JLabel_ResizeFrame();
        o_Constraints = new java.awt.GridBagConstraints();
        o_Constraints.gridx = 3;
        o_Constraints.gridy = 2;
        o_Constraints.weightx = 0;
        o_Constraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        m_JLabel_ResizeFrame.setVisible(true);
        add(m_JLabel_ResizeFrame, o_Constraints);

        // LiveShowMarkControlPanel
        m_LiveShowMarkControlPanel = new LiveShowMarkControlPanel(liveShowTimeBar1);
        o_Constraints = new java.awt.GridBagConstraints();
        o_Constraints.gridx = 0;
        o_Constraints.gridy = 0;
        o_Constraints.fill = java.awt.GridBagConstraints.BOTH;
        o_Constraints.anchor = java.awt.GridBagConstraints.NORTH;
        m_LiveShowMarkControlPanel.setVisible(true);
        jPanel_Mark.add(m_LiveShowMarkControlPanel, o_Constraints);

        // PlayControlTimePanel
        m_PlayControlTimePanel = new PlayControlTimePanel(m_PlaySound, false, false);
        o_Constraints = new java.awt.GridBagConstraints();
        o_Constraints.gridx = 0;
        o_Constraints.gridy = 0;
        o_Constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        o_Constraints.anchor = java.awt.GridBagConstraints.NORTH;
        m_PlayControlTimePanel.setVisible(true);
        m_PlayControlTimePanel.setMinimumSize(new Dimension(90, 40));
        m_PlayControlTimePanel.setPreferredSize(new Dimension(90, 40));
        jPanel_PlayControl.add(m_PlayControlTimePanel, o_Constraints);

        // PlayControlPanel
        if (m_PlaySound != null) {
            m_PlayControlPanel = new PlayControlPanel(m_PlaySound.getPlaySynchronizer(), 2, true, true, true, true, true, true, false, false, false, false);
        } else {
            m_PlayControlPanel = new PlayControlPanel(null, 2, true, true, true, true, true, true, false, false, false, false);
        }
        // The control panel drives this panel's PlaySound, so its stop action in close stops this
        // sound.
        m_PlayControlPanel.addPlay(m_PlaySound);
        o_Constraints = new java.awt.GridBagConstraints();
        o_Constraints.gridx = 0;
        o_Constraints.gridy = 1;
        o_Constraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        o_Constraints.anchor = java.awt.GridBagConstraints.NORTH;
        m_PlayControlPanel.setVisible(true);
        jPanel_PlayControl.add(m_PlayControlPanel, o_Constraints);
        jPanel_SoundView.setBackground(Color.BLACK);

        // SoundObjectPanel
        m_LiveShowSoundObjectPanel = new LiveShowSoundObjectPanel(m_LiveShowSoundObject, false);
        m_LiveShowSoundObjectPanel.loadPrileNorFile();
        // Sent the current view immediately on registration.
        addLiveShowViewListener(m_LiveShowSoundObjectPanel);
        jPanel_SoundView.add(m_LiveShowSoundObjectPanel, m_LiveShowSoundObjectPanel.getAbsoluteConstraints());
        m_LiveShowSoundObjectPanel.setVisible(true);

        // PlayControlCursor
        m_LiveShowSoundPlayCursor = new PlayControlCursor();
        // Inserted at index 0 of the sound view, and Swing paints index 0 last, so the cursor is
        // drawn above the sound object panel.
        jPanel_SoundView.add(m_LiveShowSoundPlayCursor, m_LiveShowSoundPlayCursor.getAbsoluteConstraints(), 0);
        m_LiveShowSoundPlayCursor.setVisible(true);
        jPanel_SoundView.addComponentListener(this);
        // The mouse and wheel listeners sit on the sound object panel, so event x values are
        // relative to that panel and not to jPanel_SoundView.
        m_LiveShowSoundObjectPanel.addMouseMotionListener(this);
        m_LiveShowSoundObjectPanel.addMouseListener(this);
        m_LiveShowSoundObjectPanel.addMouseWheelListener(this);

        m_DragSource = new DragSource();
        // Lets a move gesture on the sound view call dragGestureRecognized; the recognizer object
        // is not kept.
        new LiveShowDragDrop.LiveShowGestureRecognizer(m_DragSource, m_LiveShowSoundObjectPanel, DnDConstants.ACTION_MOVE, this, DnDConstants.ACTION_MOVE);
        liveShowTimeBar1.setBorder(null);
        liveShowTimeBar1.addPlay(m_PlaySound);
        // The time bar follows the same view range as the sound view.
        addLiveShowViewListener(liveShowTimeBar1);
        m_JLabel_SoundSettings.setComponentPopupMenu(PopUpToolTip.getSelfReference());
        revalidate();
    }

    /**
     * Only the first caller that enters the close section releases playback, listeners, marks and
     * the sound reference. The order is: stop and detach PlaySound before closing it, save marks
     * before the time bar is closed, and drop the LiveShowSoundHD reference before closing the
     * output line.
     */
    public void close() {

        SoundMixers.s_JDialog_Sound_Lines_Preview.removePropertyChangeListener("changedSoundLines", this);
        // A panel made without a sound has no components to release.
        if (m_LiveShowSoundHD == null) {
            return;
        }
        m_JLabel_SoundSettings.setComponentPopupMenu(null);
        deleteSection();

        // The listener removal, popup reset and section removal above run on every call.
        // Everything below runs only for the caller that gets into the close section.
        if (!m_LiveCloseSemaphore.enterCloseSection()) {
            return;
        }
        LiveLanguage.removeLanguageListener(this);
        EventQueueHandler.removeRunnable(m_Runnable_EventPlayCursor);
        // Saved here so marks edited during the session reach their file before
        // liveShowTimeBar1.close below.
        saveMarks();
        m_JLabel_ResizeFrame.setContainer(null);

        // stop playing and close live show sound file. This is done directly without using a Swing worker
        if (m_LiveShowSoundHD != null && m_PlaySound != null) {
            if (m_PlayControlPanel != null) {
                m_PlayControlPanel.actionPlayStop();
                m_PlayControlPanel.removePlay(m_PlaySound);
                m_PlayControlPanel.close();
            }
            m_PlaySound.removePlayListener(this);
            m_PlaySound.removePlayListener(m_LiveShowScrollBarPanel);
            m_PlaySound.close();
        }

        if (m_LiveShowScrollBarPanel != null) {
            m_LiveShowScrollBarPanel.removeLiveShowScrollBarListener(this);
        }
        removeLiveShowViewListener(m_LiveShowScrollBarPanel);
        if (m_LiveShowSoundObjectPanel != null) {
            removeLiveShowViewListener(m_LiveShowSoundObjectPanel);
            m_LiveShowSoundObjectPanel.close();
            m_LiveShowSoundObjectPanel = null;
        }

        removeLiveShowViewListener(liveShowTimeBar1);
        liveShowTimeBar1.close();
        if (m_LiveShowSoundHD != null) {      // reference closes LiveShowSoundHD if reference count is 0
            m_LiveShowSoundHD.removeReference(this, true);
            if (m_PlaySound != null) {
                m_PlaySound.closeOutputLine();
            }
        }

        if (m_LiveShowMarkControlPanel != null) {
            m_LiveShowMarkControlPanel.close();
        }
        LiveLanguage.removeLanguageListener(this);
        m_LiveCloseSemaphore.leaveCloseSection();
    }

    // show dialog for sound line settings
    public void showSound_Lines_Settings() {
        SoundMixers.s_JDialog_Sound_Lines_Preview.setVisible(true);
    }

    private void setOutputSound_Lines() {
        SoundMixers.Sound_Channel_Lines o_Sound_Channel_Lines_Default;
        SoundMixers.SoundLineFactor o_SoundLineFactor_Default;
        SoundMixers.Sound_Lines o_Sound_Lines;

        if (m_LiveShowSoundObject != null) {
            // set output sound lines to the preselected values or default values
            o_Sound_Lines = ((LiveShowSoundObjectDescription) m_LiveShowSoundObject.getDescription()).getSound_Lines();
            if (o_Sound_Lines != null) {
                o_Sound_Lines.clear();
                o_Sound_Lines.setParentChannelCount(m_LiveShowSoundObject.getAudioFormat().getChannels());
                for (int intChannel = 0; intChannel < m_LiveShowSoundObject.getAudioFormat().getChannels(); intChannel++) {
                    o_Sound_Channel_Lines_Default = SoundMixers.s_Sound_Lines_Preview.getSound_Channel_Lines(intChannel);
                    if (o_Sound_Channel_Lines_Default != null) {
                        for (int intFactor = 0; intFactor < o_Sound_Channel_Lines_Default.getSoundLineFactorsCount(); intFactor++) {
                            o_SoundLineFactor_Default = o_Sound_Channel_Lines_Default.getSoundLineFactorByIndex(intFactor);
                            if (o_SoundLineFactor_Default != null) {
                                o_Sound_Lines.addSoundLineFactor(intChannel, o_SoundLineFactor_Default.getSoundLineNumber(), o_SoundLineFactor_Default.getVolumeFactor(), false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false when no time bar was built, which is the case when the panel has no sound.
     */
    public boolean getMarksChanged() {
        if (liveShowTimeBar1 == null) {
            return false;
        } else {
            return liveShowTimeBar1.getMarksChanged();
        }
    }

    /**
     * Writes the marks to the file path derived from the sound file; a null path skips the save.
     * It reads m_LiveShowSoundHD, so it needs a panel built with a sound.
     */
    public void saveMarks() {
        if (liveShowTimeBar1 != null) {
            String stringFileName = liveShowTimeBar1.calculateMarksFilePath(m_LiveShowSoundHD.getSoundFile());
            if (stringFileName != null) {
                File o_FileMarks = new File(stringFileName);
                liveShowTimeBar1.saveMarks(o_FileMarks);
            }
        }
    }

    public LiveShowSoundHD getLiveShowSoundHD() {
        return m_LiveShowSoundHD;
    }

    public LiveShowSoundObject getLiveShowSoundObject() {
        return m_LiveShowSoundObject;
    }

    public LiveShowTimeBar getLiveShowTimeBar() {
        return liveShowTimeBar1;
    }

    public JLabel_ResizeFrame getLabelResizeFrame() {
        return m_JLabel_ResizeFrame;
    }

    public JPanel getSoundObjectViewContainer() {
        return jPanel_SoundView;
    }

    /**
     * True from a zoom call until m_RunnableEndZoom runs through EventQueueHandler.invokeLater.
     * Wheel events arriving in between are dropped, so a burst of wheel notches gives one zoom
     * step per queued cycle.
     */
    private boolean isSettingZoom = false;

    public boolean getIsSetingZoom() {
        return isSettingZoom;
    }

    private Runnable m_RunnableEndZoom = new Runnable() {

        public void run() {
            isSettingZoom = false;
        }
    };

    /**
     * The pointer x is turned into a frame by the sound object panel and passed as the zoom
     * position. Positive rotation zooms out, negative zooms in, and a rotation of 0 does nothing.
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        int intX;
        long longFramePosition;

        intX = e.getX();

        if (isSettingZoom) {
            return;
        }

        longFramePosition = m_LiveShowSoundObjectPanel.getPositionFrame(intX);

        if (e.getWheelRotation() > 0) {
            // wheel rotation down : zoom out
            zoomMinus(false, longFramePosition);
        } else if (e.getWheelRotation() < 0) {
            // wheel rotation up : zoom in
            zoomPlus(false, longFramePosition);
        }
    }

    /**
     * Both zoom methods leave the zoom itself to the scroll bar panel, which is a view listener
     * and so can change the visible region.
     */
    public void zoomPlus(boolean p_AdjustFramePosition, long p_FramePosition) {
        isSettingZoom = true;
        m_LiveShowScrollBarPanel.zoomPlus(p_AdjustFramePosition, p_FramePosition);
        EventQueueHandler.invokeLater(m_RunnableEndZoom);
    }

    public void zoomMinus(boolean p_AdjustFramePosition, long p_FramePosition) {
        isSettingZoom = true;
        m_LiveShowScrollBarPanel.zoomMinus(p_AdjustFramePosition, p_FramePosition);
        EventQueueHandler.invokeLater(m_RunnableEndZoom);
    }

    /**
     * Scale of the sound view, taken from the sound object panel; getPositionFrame and
     * getPositionX both depend on it.
     */
    public double getFramesPerPoint() {
        return m_LiveShowSoundObjectPanel.getFramesPerPoint();
    }

    public long getPositionFrame(Point p_Point) {
        return getPositionFrame(p_Point.x);
    }

    /**
     * Maps x to an absolute frame counted from frame 0, not from the visible start, and truncates.
     * At 100 frames per point, x 25 gives frame 2500.
     */
    public long getPositionFrame(int p_X) {
        return (long) (p_X * getFramesPerPoint());
    }

    /**
     * The inverse of getPositionFrame: the frame is clamped into the sound range and divided by
     * frames per point, and 0 is returned when the scale is not positive, so there is no division
     * by zero. At 100 frames per point, frame 2500 gives 25. The result is absolute, so callers
     * subtract the x of the visible start to get a view coordinate.
     */
    public int getPositionX(long p_Frame) {
        int intX;
        if (p_Frame < m_SoundObjectFrameStart) {
            p_Frame = m_SoundObjectFrameStart;
        }
        if (p_Frame > m_SoundObjectFrameEnd) {
            p_Frame = m_SoundObjectFrameEnd;
        }
        double doubleFramesPerPoint = getFramesPerPoint();
        if (doubleFramesPerPoint <= 0) {
            intX = 0;
        } else {
            intX = (int) (p_Frame / getFramesPerPoint());
        }
        return intX;
    }

    /**
     * The requested length is capped to the sound length, and the range is then shifted back
     * inside the sound while keeping that length. With a sound of 0 to 1000, a request of 900 to
     * 1200 becomes 700 to 1000, and -100 to 200 becomes 0 to 300. Listeners are notified only when
     * the range changes, but the play cursor is recomputed on every call.
     */
    public void setVisibleRegion(long p_VisibleFrameStart, long p_VisibleFrameEnd) {
        long longFrameLength;

        if (!m_LiveCloseSemaphore.enterWorkerSection()) {
            return;
        }

        longFrameLength = p_VisibleFrameEnd - p_VisibleFrameStart;
        if (longFrameLength > m_SoundObjectFrameEnd - m_SoundObjectFrameStart) {
            longFrameLength = m_SoundObjectFrameEnd - m_SoundObjectFrameStart;
        }

        // adjust starting and end values
        if (p_VisibleFrameStart < m_SoundObjectFrameStart) {
            p_VisibleFrameStart = m_SoundObjectFrameStart;
            p_VisibleFrameEnd = p_VisibleFrameStart + longFrameLength;
        }
        if (p_VisibleFrameEnd > m_SoundObjectFrameEnd) {
            p_VisibleFrameEnd = m_SoundObjectFrameEnd;
            p_VisibleFrameStart = p_VisibleFrameEnd - longFrameLength;
        }

        if (p_VisibleFrameStart != m_VisibleFrameStart || p_VisibleFrameEnd != m_VisibleFrameEnd) {
            m_VisibleFrameStart = p_VisibleFrameStart;
            m_VisibleFrameEnd = p_VisibleFrameEnd;
            notifySoundObjectViewListeners_ViewChanged(getFrameStart(), getFrameEnd(), m_VisibleFrameStart, m_VisibleFrameEnd, jPanel_SoundView.getBounds());
            jPanel_SoundView.revalidate();
        }
        calculatePlayCursor();
        m_LiveCloseSemaphore.leaveWorkerSection();
    }

    public long getVisibleFrameStart() {
        return m_VisibleFrameStart;
    }

    public long getVisibleFrameEnd() {
        return m_VisibleFrameEnd;
    }

    /**
     * The view always starts at frame 0.
     */
    public long getFrameStart() {
        return 0;
    }

    /**
     * Read from LiveShowSoundHD on each call, so it needs a panel built with a sound.
     */
    public long getFrameEnd() {
        return m_LiveShowSoundHD.getFrameLength();
    }

    /**
     * A negative start or end clears the selection and gives PlaySound a null jump. Otherwise the
     * new Section starts with start and end equal, and setFrameEnd then clamps the end, orders the
     * two ends and lays the section out. The same Section object is handed to PlaySound as its
     * play jump.
     */
    public void setSection(long p_FrameStart, long p_FrameEnd) {
        deleteSection();
        if (p_FrameStart < 0 || p_FrameEnd < 0) {
            m_Section = null;
            if (m_PlaySound != null) {
                m_PlaySound.setActualPlayJump(m_Section);
            }

            return;
        }
        m_Section = new Section(this, p_FrameStart);
        m_Section.setFrameEnd(p_FrameEnd);

        if (m_PlaySound != null) {
            m_PlaySound.setActualPlayJump(m_Section);
        }
    }

    /**
     * Closing the section removes it from the sound view. PlaySound gets a null jump so playback
     * no longer uses the removed range. Nothing happens when the worker section cannot be entered.
     */
    public void deleteSection() {
        if (!m_LiveCloseSemaphore.enterWorkerSection()) {
            return;
        }

        if (m_Section != null) {
            m_Section.close();
            m_Section = null;
            if (m_PlaySound != null) {
                m_PlaySound.setActualPlayJump(m_Section);
            }
        }
        m_LiveCloseSemaphore.leaveWorkerSection();
    }

    /**
     * Null and already registered listeners are rejected. A new listener is sent the current view
     * at once, while the lock is still held. The return value is true only when the listener was
     * added.
     */
    public boolean addLiveShowViewListener(LiveShowViewListener p_Listener) {
        if (p_Listener == null) {
            return false;
        }

        if (!m_LiveCloseSemaphore.enterWorkerSection()) {
            return false;
        }
        boolean boolAdded = false;
        synchronized (m_SyncViewListeners) {
            if (m_LiveShowViewListeners != null) {
                if (!m_LiveShowViewListeners.contains(p_Listener)) {
                    m_LiveShowViewListeners.add(p_Listener);
                    p_Listener.eventViewChanged(getFrameStart(), getFrameEnd(), m_VisibleFrameStart, m_VisibleFrameEnd, jPanel_SoundView.getBounds());
                    boolAdded = true;
                }
            }
        }
        m_LiveCloseSemaphore.leaveWorkerSection();
        return boolAdded;
    }

    /**
     * Returns whether the listener was registered and has been removed.
     */
    public boolean removeLiveShowViewListener(LiveShowViewListener p_Listener) {
        if (p_Listener == null) {
            return false;
        }
        if (!m_LiveCloseSemaphore.enterWorkerSection()) {
            return false;
        }
        boolean boolRemoved = false;
        synchronized (m_SyncViewListeners) {
            if (m_LiveShowViewListeners != null) {
                boolRemoved = m_LiveShowViewListeners.remove(p_Listener);
            }
        }
        m_LiveCloseSemaphore.leaveWorkerSection();
        return boolRemoved;
    }

    /**
     * The lock is held only for the copy, so a listener may add or remove listeners while it is
     * notified. Section does this when it is created or closed. The loop runs over the copy, so
     * such changes take effect from the next broadcast.
     */
    private void notifySoundObjectViewListeners_ViewChanged(long p_FrameStart, long p_FrameEnd, long p_VisibleFrameStart, long p_VisibleFrameEnd, Rectangle p_Bounds) {
        LiveShowViewListener o_Listener;
        ArrayList<LiveShowViewListener> o_LiveShowViewListeners;

        // copy the listeners, then notify them outside the lock
        synchronized (m_SyncViewListeners) {
            if (m_LiveShowViewListeners == null) {
                return;
            }
            o_LiveShowViewListeners = new ArrayList<LiveShowViewListener>(m_LiveShowViewListeners.size());
            o_LiveShowViewListeners.addAll(m_LiveShowViewListeners);
        }
        for (int intListener = 0; intListener < o_LiveShowViewListeners.size(); intListener++) {
            o_Listener = o_LiveShowViewListeners.get(intListener);
            o_Listener.eventViewChanged(p_FrameStart, p_FrameEnd, p_VisibleFrameStart, p_VisibleFrameEnd, p_Bounds);
        }
    }

    /**
     * The frame is clamped into the sound range. LiveShowSoundHD returns the cursor it accepted,
     * and that value is passed to PlaySound, while this panel keeps the clamped request for
     * drawing.
     */
    public void setFramePlayCursor(long p_FramePlayCursor) {
        if (!m_LiveCloseSemaphore.enterWorkerSection()) {
            return;
        }

        if (p_FramePlayCursor < m_SoundObjectFrameStart) {
            p_FramePlayCursor = m_SoundObjectFrameStart;
        }
        if (p_FramePlayCursor > m_SoundObjectFrameEnd) {
            p_FramePlayCursor = m_SoundObjectFrameEnd;
        }
        m_FramePlayCursor = p_FramePlayCursor;

        // set play cursor of LiveShowSoundHD
        long longFramePlayCursor = m_LiveShowSoundHD.setFramePlayCursor(m_FramePlayCursor);
        if (m_PlaySound != null) {
            m_PlaySound.setPlayCursor(longFramePlayCursor);
        }
        calculatePlayCursor();
        m_LiveCloseSemaphore.leaveWorkerSection();
    }

    // calculate play cursor visual position
    private void calculatePlayCursor() {
        int intNewX;
        if (!m_LiveCloseSemaphore.enterWorkerSection()) {
            return;
        }
        AbsoluteConstraints o_AbsoluteConstraints = m_LiveShowSoundPlayCursor.getAbsoluteConstraints();
        o_AbsoluteConstraints.width = 5;
        o_AbsoluteConstraints.height = jPanel_SoundView.getHeight();
        // Both positions are absolute, so their difference is the cursor's x inside the visible
        // view.
        intNewX = getPositionX(m_FramePlayCursor) - getPositionX(m_VisibleFrameStart);
        intNewX -= (o_AbsoluteConstraints.width / 2);
        m_LiveCloseSemaphore.leaveWorkerSection();

        if (intNewX != o_AbsoluteConstraints.x) {
            o_AbsoluteConstraints.x = intNewX;
            EventQueueHandler.invokeLater(m_Runnable_Revalidate_JPanel_SoundView);
        }
    }
    private Runnable m_Runnable_EventPlayCursor = new Runnable() {

        public void run() {
            try {
                calculatePlayCursor();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    };
    // method can only be called by the event dispatch thread
    private Runnable m_Runnable_Revalidate_JPanel_SoundView = new Runnable() {

        public void run() {
            try {
                jPanel_SoundView.revalidate();
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
    };

    /**
     * Passed on to the scroll bar panel, which handles the automatic scrolling.
     */
    public void setAutoScroll(boolean p_AutoScroll) {
        if (!m_LiveCloseSemaphore.enterWorkerSection()) {
            return;
        }

        if (m_LiveShowScrollBarPanel != null) {
            m_LiveShowScrollBarPanel.setAutoScroll(p_AutoScroll);
        }
        m_LiveCloseSemaphore.leaveWorkerSection();
    }

    /**
     * Only resizes of the sound view count, and a repeat of the stored size is ignored. Listeners
     * get the new bounds, the panel is laid out again, and the cursor takes the new height.
     */
    public void componentResized(ComponentEvent e) {
        if (e.getComponent() == jPanel_SoundView) {

            if (jPanel_SoundView.getWidth() == m_OldSize_jPanel_SoundView.width && jPanel_SoundView.getHeight() == m_OldSize_jPanel_SoundView.height) {
                return;
            }
            m_OldSize_jPanel_SoundView.setSize(jPanel_SoundView.getWidth(), jPanel_SoundView.getHeight());
            notifySoundObjectViewListeners_ViewChanged(getFrameStart(), getFrameEnd(), m_VisibleFrameStart, m_VisibleFrameEnd, e.getComponent().getBounds());
            revalidate();
            jPanel_SoundView.revalidate();
            calculatePlayCursor();
        }
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }

// <editor-fold defaultstate="collapsed" desc="Callback methods for Play events : PlayListener">
    public void eventPlayStart(Play p_Play) {
    }

    public void eventPlayStop(Play p_Play) {
    }

    public void eventPlayPause(Play p_Play) {
    }

    public void eventPlayRewind(Play p_Play) {
    }

    public void eventPlayCursorSet(Play p_Play, long p_FramePlayCursor) {
    }

    public void eventEditModeOn(Play p_Play, boolean p_EditModeOn) {
    }

    public void eventEditCursorSet(Play p_Play, long p_FrameEditCursor) {
    }

    public void eventPlayFastForward(Play p_Play) {
    }

    public void eventPlayFadePossibility(Play p_Play, boolean p_FadeInPossible, boolean p_FadeOutPossible, double p_FadeProgress) {
    }

    public void eventPlayFadedIn(Play p_Play, boolean p_FadedIn, double p_FadeProgress) {
    }

    /**
     * Returns the requested count unchanged, so this panel never limits how many frames playback
     * reads.
     */
    public long eventPlayCheckRead(Play p_Play, long p_FrameStart, long p_FramesToRead) {
        return p_FramesToRead;
    }

    /**
     * Cursor moves reported by playback are clamped and drawn. Unlike setFramePlayCursor, they are
     * not sent back to LiveShowSoundHD or PlaySound, because they come from playback itself. An
     * unchanged frame is ignored.
     */
    public void eventPlayCursor(Play p_Play, long p_OldFramePlayCursor, long p_FramePlayCursor) {
        if (p_FramePlayCursor < m_SoundObjectFrameStart) {
            p_FramePlayCursor = m_SoundObjectFrameStart;
        }
        if (p_FramePlayCursor > m_SoundObjectFrameEnd) {
            p_FramePlayCursor = m_SoundObjectFrameEnd;
        }
        if (m_FramePlayCursor == p_FramePlayCursor) {
            return;
        }
        m_FramePlayCursor = p_FramePlayCursor;
        calculatePlayCursor();
    }

    public void eventPlayError(Play p_Play, Exception p_Exception, String p_Remark) {
    }

    public void eventPlayClosing(Play p_Play) {
    }

// </editor-fold>

    public void eventPlayTimelineEnd(Play p_Play) {
    }

    /**
     * The button of the last press, kept so the click and drag handlers can tell which button
     * started the gesture.
     */
    private int m_MouseButtonPressed = -1;

    /**
     * A left click moves the play cursor to the frame under the pointer, computed from the event x
     * with getPositionFrame.
     */
    public void mouseClicked(MouseEvent e) {
        long longFrameClicked;

        if (m_MouseButtonPressed != MouseEvent.BUTTON1) {
            return;
        }
        if (e.isConsumed()) {
            return;
        }
        if (e.getComponent() == jPanel_SoundView) {
        }

        if (e.getComponent() == jPanel_SoundView || e.getComponent() == m_LiveShowSoundObjectPanel) {
            longFrameClicked = getPositionFrame(e.getX());
            setFramePlayCursor(longFrameClicked);
        }
    }

    public void mousePressed(MouseEvent e) {
        m_MouseButtonPressed = e.getButton();
        if (e.isConsumed()) {
            return;
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
    }

    public void mouseEntered(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
    }

    public void mouseExited(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
    }

    /**
     * The first left-button drag event creates a zero-length section at the pointer. Later events
     * move its end, snapping to any mark within MOUSEFETCHSIZE points. Because setFrameEnd swaps
     * ends that come before the start, dragging left of the first point also works.
     */
    public void mouseDragged(MouseEvent e) {
        if (m_MouseButtonPressed != MouseEvent.BUTTON1) {
            return;
        }
        if (e.isConsumed()) {
            return;
        }
        if (e.getComponent() == jPanel_SoundView || e.getComponent() == m_LiveShowSoundObjectPanel) {
            if (m_Section == null) {
                setSection(getPositionFrame(e.getPoint()), getPositionFrame(e.getPoint()));
            } else {
                // check if mouse is near a mark, then
                // set marked frame position to that position
                m_Section.setFrameEnd(m_Section.checkSnapping(e.getPoint().x));
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        if (e.isConsumed()) {
            return;
        }
    }

    /**
     * Reacts only to the changedSoundLines property of the preview dialog, by rebuilding this
     * sound's output lines.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() == SoundMixers.s_JDialog_Sound_Lines_Preview) {
            if ("changedSoundLines".equals(evt.getPropertyName())) {
                setOutputSound_Lines();
            }
        }
    }

    /**
     * Created in initComponents; liveShowTimeBar1 stays null when the panel has no sound.
     */
    private javax.swing.JPanel jPanel_Mark;
    private javax.swing.JPanel jPanel_PlayControl;
    private javax.swing.JPanel jPanel_SoundView;
    private LiveShowTimeBar liveShowTimeBar1;

    /**
     * Grid of this panel: row 0 holds the mark panel in column 0 and the time bar across columns 1
     * to 3. Row 1 holds the sound view across columns 1 to 3, taking all spare space. The play
     * control panel spans rows 1 and 2 in column 0. The sound view uses AbsoluteLayout, so its
     * children are placed by their own AbsoluteConstraints.
     */
    private void initComponents() {

        jPanel_SoundView = new javax.swing.JPanel();
        jPanel_PlayControl = new javax.swing.JPanel();
        liveShowTimeBar1 = new LiveShowTimeBar();
        jPanel_Mark = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        jPanel_SoundView.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel_SoundView, gridBagConstraints);

        jPanel_PlayControl.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true));
        jPanel_PlayControl.setOpaque(false);
        jPanel_PlayControl.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        add(jPanel_PlayControl, gridBagConstraints);

        liveShowTimeBar1.setMinimumSize(new java.awt.Dimension(0, 32));
        liveShowTimeBar1.setPreferredSize(new java.awt.Dimension(100, 32));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        add(liveShowTimeBar1, gridBagConstraints);

        jPanel_Mark.setMinimumSize(new java.awt.Dimension(64, 32));
        jPanel_Mark.setOpaque(false);
        jPanel_Mark.setPreferredSize(new java.awt.Dimension(64, 32));
        jPanel_Mark.setLayout(new java.awt.GridBagLayout());
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 3, 3, 3);
        add(jPanel_Mark, gridBagConstraints);

    }

    public void dragGestureRecognized(DragGestureEvent dge) {
        if (m_DragStarted) {
            return;
        }
        m_DragStarted = true;
        LiveShowSoundObjectDescription o_LiveShowObjectDescription = new LiveShowSoundObjectDescription();
        o_LiveShowObjectDescription.setObjectType(1);
        if (m_LiveShowSoundHD != null) {
            o_LiveShowObjectDescription.setSourceName(m_LiveShowSoundHD.getSoundFile().getName());
            o_LiveShowObjectDescription.setSourceString(m_LiveShowSoundHD.getSoundFile().getPath());
        } else {
            o_LiveShowObjectDescription.setSourceName("-");
            o_LiveShowObjectDescription.setSourceString("-");
        }
        o_LiveShowObjectDescription.setFrameStartOffset(m_SoundObjectFrameStart);
        o_LiveShowObjectDescription.setFrameLength(m_SoundObjectFrameEnd);
        setSection(m_SoundObjectFrameStart, m_SoundObjectFrameEnd);

        // add all lines
        if (m_LiveShowSoundObject != null) {
            o_LiveShowObjectDescription.getSound_Lines().setParentType("SoundObject");
            o_LiveShowObjectDescription.getSound_Lines().setParentChannelCount(m_LiveShowSoundObject.getAudioFormat().getChannels());
            for (int intChannel = 0; intChannel < m_LiveShowSoundObject.getAudioFormat().getChannels(); intChannel++) {
                o_LiveShowObjectDescription.getSound_Lines().addSoundLineFactor(intChannel, intChannel, 1.0d, false);
            }
            if (m_LiveShowSoundObject.getAudioFormat().getChannels() == 1) {
                o_LiveShowObjectDescription.getSound_Lines().addSoundLineFactor(0, 1, 1.0d, false);
            }
        }

        LiveShowDragDrop.LiveShowTransferable o_Transferable = new LiveShowDragDrop.LiveShowTransferable(o_LiveShowObjectDescription, LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR);
        LiveShowDragDrop.setSource(this);

        dge.startDrag(null, o_Transferable, this);
    }

    public void dragEnter(DragSourceDragEvent dsde) {
    }

    public void dragOver(DragSourceDragEvent dsde) {
    }

    public void dropActionChanged(DragSourceDragEvent dsde) {
    }

    public void dragExit(DragSourceEvent dse) {
    }

    /**
     * On a failed drop, LiveShowDragDrop is told the drop was cancelled. The flag is cleared in
     * every case so a new drag can start.
     */
    public void dragDropEnd(DragSourceDropEvent dsde) {
        if (!dsde.getDropSuccess()) {
            LiveShowDragDrop.notifyDropCancelled();
        }
        m_DragStarted = false;
    }

    /**
     * A see-through overlay in the sound view that marks a frame range and serves as PlaySound's
     * jump. It lays itself out again on every view change of its panel. It has an X label that
     * deletes it, edges that can be dragged to resize it with snapping to marks, and a body that
     * can be dragged out as a sound object.
     */
    public static class Section extends javax.swing.JPanel implements LiveShowViewListener, PlayJumpInterface, MouseInputListener, MouseWheelListener, DragGestureListener, DragSourceListener, LiveLanguageListener {

        /**
         * Tolerance in points used both for snapping to marks and for grabbing an edge.
         */
        public static int MOUSEFETCHSIZE = 16;
        private LiveShowSoundHDPanel m_LiveShowSoundHDPanel;
        private long m_FrameStart;
        private long m_FrameEnd;
        private AbsoluteConstraints m_AbsoluteConstraints;
        private JComponent m_SoundObjectViewContainer;
        private JLabel m_JLabelClose;
        private AbsoluteConstraints m_JLabelCloseConstraints;
        private boolean m_MouseResizeEast;
        private boolean m_MouseResizeWest;
        private DragSource m_DragSource;
        private boolean m_DragStarted;
        private LiveShowDragDrop.LiveShowGestureRecognizer m_DragGestureRecognizer;
        private Color m_ColorSection;

        /**
         * m_SoundObjectViewContainer must be set before registering as a view listener, because
         * registration calls eventViewChanged at once and calculateSection reads the container
         * height. Adding the section at index 0 paints it above the waveform and the play cursor.
         */
        public Section(LiveShowSoundHDPanel p_LiveShowSoundHDPanel, long p_FrameStart) {
            initMembers();
            initComponents();

            m_LiveShowSoundHDPanel = p_LiveShowSoundHDPanel;
            m_FrameStart = p_FrameStart;
            m_FrameEnd = p_FrameStart;
            m_SoundObjectViewContainer = p_LiveShowSoundHDPanel.getSoundObjectViewContainer();
            m_SoundObjectViewContainer.add(this, m_AbsoluteConstraints, 0);
            m_LiveShowSoundHDPanel.addLiveShowViewListener(this);
            addMouseListener(this);
            addMouseMotionListener(this);
            addMouseWheelListener(this);
            setVisible(true);
            LiveLanguage.addLanguageListener(this, null);
        }

        private void initMembers() {
            m_FrameEnd = 0;
            m_FrameStart = 0;
            m_MouseResizeWest = false;
            m_MouseResizeEast = false;
            m_ColorSection = new Color(0.0f, 0.0f, 0.5f, 0.3f);
            m_DragStarted = false;
        }

        /**
         * The close label starts with empty constraints; calculateSection places it as a 16 by 16
         * square in the top right corner.
         */
        private void initComponents() {
            setBorder(new LineBorder(Color.BLUE, 1));
            setOpaque(false);
            setLayout(new AbsoluteLayout());
            m_AbsoluteConstraints = new AbsoluteConstraints(0, 0, 0, 0);

            m_JLabelCloseConstraints = new AbsoluteConstraints(0, 0, 0, 0);
            m_JLabelClose = new JLabel("X");
            m_JLabelClose.setHorizontalAlignment(JLabel.CENTER);
            m_JLabelClose.setVerticalAlignment(JLabel.CENTER);
            m_JLabelClose.setForeground(Color.WHITE);
            m_JLabelClose.setBackground(Color.red);
            m_JLabelClose.setOpaque(true);
            add(m_JLabelClose, m_JLabelCloseConstraints);
            m_JLabelClose.setVisible(true);
            m_JLabelClose.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            m_JLabelClose.addMouseListener(new MouseAdapter() {

                public void mouseClicked(MouseEvent e) {
                    // instanceof is false for null, so a click after close does nothing.
                    if (m_LiveShowSoundHDPanel instanceof LiveShowSoundHDPanel) {
                        m_LiveShowSoundHDPanel.deleteSection();
                    }
                }
            });

            m_DragSource = new DragSource();
            // Kept so mousePressed can switch the drag gesture off while an edge is being resized.
            m_DragGestureRecognizer = new LiveShowDragDrop.LiveShowGestureRecognizer(m_DragSource, this, DnDConstants.ACTION_MOVE, this, DnDConstants.ACTION_MOVE);
            setComponentPopupMenu(PopUpToolTip.getSelfReference());
        }

        /**
         * Detaches the section from the panel and the sound view and repaints the view so its area
         * is cleared. The panel reference is then dropped.
         */
        public void close() {

            setComponentPopupMenu(null);
            removeMouseListener(this);
            removeMouseMotionListener(this);
            LiveLanguage.removeLanguageListener(this);
            if (m_LiveShowSoundHDPanel != null) {
                m_LiveShowSoundHDPanel.removeLiveShowViewListener(this);
                setVisible(false);
                m_LiveShowSoundHDPanel.getSoundObjectViewContainer().remove(this);
                if (!SwingUtilities.isEventDispatchThread()) {
                }
                m_LiveShowSoundHDPanel.getSoundObjectViewContainer().repaint();
                m_LiveShowSoundHDPanel = null;
            }
        }

        /**
         * Clamps to 0 through the panel's end frame, then swaps the ends if needed so start never
         * exceeds end. Example: start 500 and a new end of 200 leave start 200 and end 500.
         */
        public void setFrameEnd(long p_FrameEnd) {
            if (p_FrameEnd < 0) {
                p_FrameEnd = 0;
            }
            if (p_FrameEnd > m_LiveShowSoundHDPanel.getFrameEnd()) {
                p_FrameEnd = m_LiveShowSoundHDPanel.getFrameEnd();
            }
            m_FrameEnd = p_FrameEnd;
            if (m_FrameEnd < m_FrameStart) {
                long longOldFrameStart = m_FrameStart;
                m_FrameStart = m_FrameEnd;
                m_FrameEnd = longOldFrameStart;
            }
            calculateSection();
        }

        /**
         * Same clamping and swapping as setFrameEnd, applied to the start.
         */
        public void setFrameStart(long p_FrameStart) {
            if (p_FrameStart < 0) {
                p_FrameStart = 0;
            }
            if (p_FrameStart > m_LiveShowSoundHDPanel.getFrameEnd()) {
                p_FrameStart = m_LiveShowSoundHDPanel.getFrameEnd();
            }
            m_FrameStart = p_FrameStart;
            if (m_FrameEnd < m_FrameStart) {
                long longOldFrameStart = m_FrameStart;
                m_FrameStart = m_FrameEnd;
                m_FrameEnd = longOldFrameStart;
            }
            calculateSection();
        }

        /**
         * Shifts both ends by the same number of frames and keeps the length.
         */
        public void moveSection(long p_Frames) {
            if (p_Frames == 0) {
                return;
            }

            long longFrameLength = m_FrameEnd - m_FrameStart;
            m_FrameStart += p_Frames;
            m_FrameEnd = m_FrameStart + longFrameLength;
            calculateSection();
        }

        /**
         * p_X is an absolute x counted from frame 0. The first mark in list order whose x lies
         * within MOUSEFETCHSIZE points wins; otherwise the frame under p_X is returned. At 100
         * frames per point, a mark at frame 3000 sits at x 30, so any p_X from 14 to 46 returns
         * 3000.
         */
        public long checkSnapping(int p_X) {
            ArrayList<LiveShowTimeBar.Mark> o_Marks;
            LiveShowTimeBar.Mark o_Mark;
            o_Marks = m_LiveShowSoundHDPanel.getLiveShowTimeBar().getMarks();
            for (int intMark = 0; intMark < o_Marks.size(); intMark++) {
                o_Mark = o_Marks.get(intMark);
                if (o_Mark != null) {
                    int intMarkX = m_LiveShowSoundHDPanel.getPositionX(o_Mark.getFramePosition());
                    if (p_X <= intMarkX + Section.MOUSEFETCHSIZE
                            && p_X >= intMarkX - Section.MOUSEFETCHSIZE) {
                        // mark is nearby the mouse cursor
                        return o_Mark.getFramePosition();
                    }
                }
            }
            return m_LiveShowSoundHDPanel.getPositionFrame(p_X);
        }

        /**
         * Position and width are taken relative to the visible start. At 100 frames per point,
         * visible start 1000 and section 2000 to 5000 give x = 20 - 10 = 10 and width = 50 - 10 -
         * 10 = 30. A width of 0 or less becomes 2, so an empty section stays visible.
         */
        public void calculateSection() {
            m_AbsoluteConstraints.y = 0;
            m_AbsoluteConstraints.height = m_SoundObjectViewContainer.getHeight();
            m_AbsoluteConstraints.x = m_LiveShowSoundHDPanel.getPositionX(m_FrameStart) - m_LiveShowSoundHDPanel.getPositionX(m_LiveShowSoundHDPanel.getVisibleFrameStart());
            m_AbsoluteConstraints.width = m_LiveShowSoundHDPanel.getPositionX(m_FrameEnd) - m_LiveShowSoundHDPanel.getPositionX(m_LiveShowSoundHDPanel.getVisibleFrameStart()) - m_AbsoluteConstraints.x;
            if (m_AbsoluteConstraints.width <= 0) {
                m_AbsoluteConstraints.width = 2;
            }
            m_SoundObjectViewContainer.revalidate();
            m_JLabelCloseConstraints.y = 0;
            m_JLabelCloseConstraints.x = m_AbsoluteConstraints.width - 16;
            m_JLabelCloseConstraints.height = 16;
            m_JLabelCloseConstraints.width = 16;
            createToolTipText();
            revalidate();
        }

        /**
         * Frame counts are multiplied by LiveShowVIP.getFRAMETIME() and formatted as milliseconds,
         * with the duration row in bold.
         */
        public void createToolTipText() {
            StringBuffer o_StringBuffer = new StringBuffer();
            o_StringBuffer.append("<html>");
            o_StringBuffer.append("<table>");
            o_StringBuffer.append("<tr>");
            o_StringBuffer.append("<td>");
            o_StringBuffer.append(LABEL_START);
            o_StringBuffer.append("</td>");
            o_StringBuffer.append("<td>");
            o_StringBuffer.append(LiveShowObject.getTimeStringFromMillis((long) (m_FrameStart * LiveShowVIP.getFRAMETIME())));
            o_StringBuffer.append("</td>");
            o_StringBuffer.append("</tr>");
            o_StringBuffer.append("<tr>");
            o_StringBuffer.append("<td>");
            o_StringBuffer.append(LABEL_END);
            o_StringBuffer.append("</td>");
            o_StringBuffer.append("<td>");
            o_StringBuffer.append(LiveShowObject.getTimeStringFromMillis((long) (m_FrameEnd * LiveShowVIP.getFRAMETIME())));
            o_StringBuffer.append("</td>");
            o_StringBuffer.append("</tr>");
            o_StringBuffer.append("<tr>");
            o_StringBuffer.append("<td>");
            o_StringBuffer.append("<b>");
            o_StringBuffer.append(LABEL_DURATION);
            o_StringBuffer.append("</b>");
            o_StringBuffer.append("</td>");
            o_StringBuffer.append("<td>");
            o_StringBuffer.append("<b>");
            o_StringBuffer.append(LiveShowObject.getTimeStringFromMillis((long) ((m_FrameEnd - m_FrameStart) * LiveShowVIP.getFRAMETIME())));
            o_StringBuffer.append("</b>");
            o_StringBuffer.append("</td>");
            o_StringBuffer.append("</tr>");
            o_StringBuffer.append("</table>");
            setToolTipText(o_StringBuffer.toString());
        }

        /**
         * The arguments are ignored; calculateSection reads the current values from the panel.
         */
        public void eventViewChanged(long p_FrameStart, long p_FrameEnd, long p_VisibleFrameStart, long p_VisibleFrameEnd, Rectangle p_Bounds) {
            calculateSection();
        }

        public void eventViewScrollAutomaticStart() {
        }

        public void eventZoomPlus(boolean p_AdjustFramePosition, long p_FramePosition) {
        }

        public void eventZoomMinus(boolean p_AdjustFramePosition, long p_FramePosition) {
        }

        public void eventZoomReset() {
        }

        private int m_MouseButtonPressed = -1;

        public void mouseClicked(MouseEvent e) {
        }

        /**
         * A left press near an edge starts resizing that edge and switches the drag gesture off,
         * so moving the edge is not taken as a drag of the section. Elsewhere the gesture stays
         * active, and dragging the body exports the range.
         */
        public void mousePressed(MouseEvent e) {
            m_MouseButtonPressed = e.getButton();
            if (m_MouseButtonPressed != MouseEvent.BUTTON1) {
                return;
            }
            int intX = e.getX();
            if (mouseNearEast(intX)) {
                m_MouseResizeEast = true;
                m_DragGestureRecognizer.setActive(false);
            } else if (mouseNearWest(intX)) {
                m_MouseResizeWest = true;
                m_DragGestureRecognizer.setActive(false);
            }
        }

        /**
         * Resizing ends and the drag gesture is switched on again for any button.
         */
        public void mouseReleased(MouseEvent e) {
            m_MouseResizeWest = false;
            m_MouseResizeEast = false;
            m_DragGestureRecognizer.setActive(true);
            if (m_MouseButtonPressed != MouseEvent.BUTTON1) {
                return;
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * The event x is relative to the section, whose left edge is the start frame, so adding
         * the start's absolute x gives the absolute x that checkSnapping expects. A negative frame
         * is ignored.
         */
        public void mouseDragged(MouseEvent e) {
            if (m_MouseButtonPressed != MouseEvent.BUTTON1) {
                return;
            }
            int intX = e.getPoint().x;
            long longPositionFrame = checkSnapping(intX + m_LiveShowSoundHDPanel.getPositionX(m_FrameStart));
            if (longPositionFrame < 0) {
                return;
            } else if (m_MouseResizeEast) {
                setFrameEnd(longPositionFrame);
            } else if (m_MouseResizeWest) {
                setFrameStart(longPositionFrame);
            }
        }

        /**
         * Resize cursors appear over the edge areas, and the default cursor elsewhere.
         */
        public void mouseMoved(MouseEvent e) {
            // show a resize cursor when the mouse is near a border of the section
            int intX = e.getPoint().x;
            if (mouseNearEast(intX)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else if (mouseNearWest(intX)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
            } else {
                setCursor(null);
            }

            if (m_MouseButtonPressed != MouseEvent.BUTTON1) {
                return;
            }

        }

        /**
         * The x is relative to the section, so the start frame is added to get the absolute frame
         * under the pointer for the zoom position. Wheel events are dropped while the panel is
         * still applying a zoom.
         */
        public void mouseWheelMoved(MouseWheelEvent e) {
            long longFramePosition;

            if (m_LiveShowSoundHDPanel.getIsSetingZoom()) {
                return;
            }
            longFramePosition = m_LiveShowSoundHDPanel.getPositionFrame(e.getX());

            if (e.getWheelRotation() > 0) {
                // wheel rotation down : zoom out
                m_LiveShowSoundHDPanel.zoomMinus(false, m_FrameStart + longFramePosition);
            } else if (e.getWheelRotation() < 0) {
                // wheel rotation up : zoom in
                m_LiveShowSoundHDPanel.zoomPlus(false, m_FrameStart + longFramePosition);
            }
        }

        /**
         * A section at most 2 * MOUSEFETCHSIZE points wide has no middle area: its right half
         * counts as east and its left half as west. Example with width 20: x 11 is east, x 9 is
         * west and x 10 is neither. A wider section has edge areas of MOUSEFETCHSIZE points, for
         * example x 84 to 116 for width 100.
         */
        boolean mouseNearEast(int p_X) {
            boolean boolNearEast = false;

            if (getWidth() <= 2 * MOUSEFETCHSIZE) {
                // only one border area of section
                if (p_X > (getWidth() / 2)) {
                    boolNearEast = true;
                } else {
                    boolNearEast = false;
                }
            } else {
                if (p_X >= getWidth() - MOUSEFETCHSIZE
                        && p_X <= getWidth() + MOUSEFETCHSIZE) {
                    // mouse is in right section part
                    boolNearEast = true;
                } else {
                    boolNearEast = false;
                }
            }
            return boolNearEast;
        }

        boolean mouseNearWest(int p_X) {
            boolean boolNearWest = false;

            if (getWidth() <= 2 * MOUSEFETCHSIZE) {
                // only one border area of section
                if (p_X < (getWidth() / 2)) {
                    boolNearWest = true;
                } else {
                    boolNearWest = false;
                }
            } else {
                if (p_X <= MOUSEFETCHSIZE
                        && p_X >= -MOUSEFETCHSIZE) {
                    // mouse is in left section part
                    boolNearWest = true;
                } else {
                    boolNearWest = false;
                }
            }
            return boolNearWest;
        }

        /**
         * Swing paints the border and the children after paintComponent, so the blue border and
         * the X label stay on top of this fill.
         */
        public void paintComponent(Graphics p_Graphics) {
            super.paintComponent(p_Graphics);

            Graphics2D g2d = (Graphics2D) p_Graphics;
            g2d.setColor(m_ColorSection);
            g2d.fillRect(0, 0, getWidth(), getHeight());
        }

        // Methods from interface PlayJumpInterface
        public long getJumpFrameFrom() {
            return m_FrameEnd;
        }

        public long getJumpFrameTo() {
            return m_FrameStart;
        }

        public boolean getJumpIsActive() {
            return true;
        }

        // Section implements DragGestureListener
        public void dragGestureRecognized(DragGestureEvent dge) {
            if (m_DragStarted) {
                return;
            }
            m_DragStarted = true;

            File o_File = null;
            LiveShowSoundObjectDescription o_LiveShowObjectDescription = new LiveShowSoundObjectDescription();
            o_LiveShowObjectDescription.setObjectType(1);
            if (m_LiveShowSoundHDPanel.getLiveShowSoundHD() != null) {
                o_File = m_LiveShowSoundHDPanel.getLiveShowSoundHD().getSoundFile();
            }
            if (o_File != null) {
                o_LiveShowObjectDescription.setSourceName(o_File.getName());
                o_LiveShowObjectDescription.setSourceString(o_File.getPath());
            } else {
                // source String is undefined
                o_LiveShowObjectDescription.setSourceName("-");
                o_LiveShowObjectDescription.setSourceString("-");
            }
            o_LiveShowObjectDescription.setFrameStartOffset(m_FrameStart);
            o_LiveShowObjectDescription.setFrameLength(m_FrameEnd - m_FrameStart);

            // add all lines
            LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundHDPanel.getLiveShowSoundObject();
            if (o_LiveShowSoundObject != null) {
                o_LiveShowSoundObject.getSound_Lines().copyTo(o_LiveShowObjectDescription.getSound_Lines());
            }

            LiveShowDragDrop.LiveShowTransferable o_Transferable = new LiveShowDragDrop.LiveShowTransferable(o_LiveShowObjectDescription, LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR);
            LiveShowDragDrop.setSource(m_LiveShowSoundHDPanel);

            dge.startDrag(null, o_Transferable, this);
        }

        // Section implements DragSourceListener
        public void dragEnter(DragSourceDragEvent dsde) {
        }

        public void dragOver(DragSourceDragEvent dsde) {
        }

        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        public void dragExit(DragSourceEvent dse) {
        }

        /**
         * Same handling as the panel: a failed drop is reported as cancelled, and the flag is
         * cleared in every case.
         */
        public void dragDropEnd(DragSourceDropEvent dsde) {
            if (!dsde.getDropSuccess()) {
                LiveShowDragDrop.notifyDropCancelled();
            }
            m_DragStarted = false;
        }

        /**
         * Nothing to do here, because createToolTipText reads the label strings each time it runs.
         */
        public void eventLanguageChanged(Locale p_OldLanguage, Locale p_SelectedLanguage) {
        }
    }

}
