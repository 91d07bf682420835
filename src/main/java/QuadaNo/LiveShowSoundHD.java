/*
 * Represents one sound file on disk as a playable source. The constructor records the file and its
 * audio format. load() then opens a LiveShowSoundStream and wraps the stream's frame range in a
 * LiveShowSoundObject, which serves every read during play; this object is handed to the stream
 * and can answer its file-not-found and format-mismatch callbacks, including by converting the
 * file. A LiveCloseSemaphore coordinates close() with worker sections: most accessors enter a
 * worker section and return null, 0 or false when it is not granted. Listeners are kept in a list
 * locked on m_SyncHDListeners and are notified from a copy on open, on an invalid file and on
 * close. The static SoundHDTableModel shows these objects in a five-column Swing table and a list.
 */
package QuadaNo;

import FileToolPackage.FileTools;

import Icons.IconManager;

import LanguageTools.LiveLanguagePackage.LiveLanguage;
import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import LiveShowObjectPackage.LiveShowObject;
import LiveShowObjectPackage.SinglePropertyChangeSupport;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.Playable;

import LiveShowVirtualPackage.LiveShowSceneBridge;

import PrileNor.LiveShowPrileNorFile;

import SoundPackage.SoundMixers;

import RenviLin.LiveShowSoundConverter;
import RenviLin.LiveShowWaveHeader;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;

import StartPackage.LiveShowSoundSystem;

import SwingModelPackage.TableAndListModel;

import SynchronizationPackage.LiveCloseSemaphore;

import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

/// This class contains a sample on the hard disk.
///
/// It stores a few sample information.
///
public class LiveShowSoundHD implements
    LiveShowSoundStreamListener,
    Playable,
    LiveShowObject.LiveShowObjectOwner
{

  //#########################################################
  //### Statics

  //### Icon
  public static ImageIcon s_Icon                            = IconManager.getImageIcon("Sound.png");
  /**
   * One table model shared by the whole program; s_SoundHDListModel below is taken from this same
   * instance, so the table and the list show the same elements.
   */
  public static SoundHDTableModel s_SoundHDTableModel       = new SoundHDTableModel();
  public static TableAndListModel.ListModel<LiveShowSoundHD> s_SoundHDListModel  = s_SoundHDTableModel.getListModel();

  //#########################################################
  //### Members

  //### File Members
  private File m_SoundFile;
  /**
   * Null until load() succeeds and again after close(). Getters copy it into a local before the
   * null check, so a concurrent close cannot null it between the check and the call.
   */
  private LiveShowSoundStream m_LiveShowSoundStream;
  /**
   * Reassigned in four places: set to DEFAULT_AUDIOFORMAT in initMembers, read from the given file
   * in the constructor, read again from the stream's file in load(), and replaced by the matching
   * format when a conversion is requested. getFrameTime() depends on it.
   */
  private AudioFormat m_SoundFileAudioFormat;
  /**
   * Created lazily by getLiveShowPrileNorFile(). getDiskSpaceEstimated() adds its graphics file to
   * the estimate, and close() closes it.
   */
  private LiveShowPrileNorFile m_LiveShowPrileNorFile;

  //### Sample
  private LiveShowSoundObject m_LiveShowSoundObject;

  //### Listener Members
  private ArrayList<LiveShowSoundHDListener> m_LiveShowSoundHDListeners;
  /**
   * Fires "liveShowObject_SourceClose" in close() and is cleared right after, so listeners added
   * later receive nothing.
   */
  private SinglePropertyChangeSupport m_PropertyChangeSupport;
  /**
   * Holders registered through addReference(). removeReference() with finish set closes this
   * object once no holder remains other than the sound object itself.
   */
  private ArrayList<Object> m_References; //only for Close-Detection

  //### Threading Members
  private LiveCloseSemaphore m_LiveCloseSemaphore;

  //#########################################################
  //### Default Constructors

  //### Constructor
  public LiveShowSoundHD(File p_SoundFile)
  {
    // Must run before anything else, because the semaphore and the listener lists it creates are
    // used by every other method. It sets the default format, which the next line then replaces.
    initMembers();
    // Only the format is read here; the file is not opened as a stream until load() is called.
    m_SoundFileAudioFormat = SoundMixers.getAudioFormat(p_SoundFile);
    m_SoundFile = p_SoundFile;
  }

  /**
   * Opens the stream and builds the sound object. On success, listeners get eventHDOpened. On any
   * failure, listeners get eventHDInvalidSoundFile, the object is closed, and an IOException
   * naming the path is thrown. A file that is null or does not exist takes the failure path
   * without any attempt to open a stream.
   */
  public void load() throws IOException
  {
    // Stays empty when m_SoundFile is null, so the exception message then ends without a path.
    String stringSoundFile = "";
    if ((m_SoundFile != null) && (m_SoundFile.exists()))
    {
      try
      {
        // The stream is asked for DEFAULT_AUDIOFORMAT and receives this object as its listener.
        // That is how eventSoundStreamFileNotMatchingFormat and eventSoundStreamFileNotFound below
        // can be reached while the stream is being built.
        m_LiveShowSoundStream = new LiveShowSoundStream(this,SoundMixers.DEFAULT_AUDIOFORMAT,m_SoundFile);
        // The stream may have taken an earlier converted file, so the format is read from the file it opened.
        m_SoundFileAudioFormat = SoundMixers.getAudioFormat(m_LiveShowSoundStream.getSoundFile());
      }
      catch (Exception e)
      {
        // Order matters. Listeners are told about the invalid file before close(), because close()
        // empties and nulls the listener list, and the notify method returns early once the list
        // is null.
        stringSoundFile = m_SoundFile.getPath();
        notifyListener_InvalidSoundFile(m_SoundFile);
        close();
        throw new IOException("LiveShowSoundHD load() - invalid soundfile "+stringSoundFile);
      }
      // The sound object is built with 0 and the stream's total frame length. setFramePlayCursor()
      // and getFrameEnd() later rely on its start and length, so for a stream of 44100 frames the
      // playable range ends at frame 44100.
      if (m_LiveShowSoundStream != null)
      {
        LiveShowSoundObjectDescription o_LiveShowSoundObjectDescription = new LiveShowSoundObjectDescription();
        m_LiveShowSoundObject = new LiveShowSoundObject(o_LiveShowSoundObjectDescription,this,0,m_LiveShowSoundStream.getFrameLength());
      }
      // Sent only on the success path. notifyListener_Opened also returns silently if the stream
      // is null.
      notifyListener_Opened();
      return;
    }
    // Reached when the file is null or missing on disk; only a non-null file contributes its path
    // to the message.
    if (m_SoundFile != null)
    {
      stringSoundFile = m_SoundFile.getPath();
    }
    notifyListener_InvalidSoundFile(m_SoundFile);
    close();
    throw new IOException("LiveShowSoundHD load() - invalid soundfile "+stringSoundFile);
  }

  /**
   * Listener lists and the semaphore are created fresh here. The stream and the graphics file
   * start as null and are filled in later by load() and getLiveShowPrileNorFile().
   */
  private void initMembers()
  {
    //### Threading Members
    m_LiveCloseSemaphore          = new LiveCloseSemaphore(getClass().getSimpleName());
    //### Listener Members
    m_References                  = new ArrayList<>();
    m_LiveShowSoundHDListeners    = new ArrayList<>();
    //### File Members
    m_LiveShowSoundStream         = null;
    m_SoundFileAudioFormat        = SoundMixers.DEFAULT_AUDIOFORMAT;
    m_LiveShowPrileNorFile   = null;
    //### Listener Members
    m_PropertyChangeSupport       = new SinglePropertyChangeSupport(this);
  }

  /**
   * Adds the size of the original sound file and of the graphics file, if one exists, then
   * subtracts the size of any file with the same name already present in the export directory.
   * Example: a 10,000,000-byte sound file and a 200,000-byte graphics file, with a 10,000,000-byte
   * copy of the sound file already exported, give 200,000. The graphics file is read from the
   * field and is never created here.
   */
  public long getDiskSpaceEstimated(File p_ExportDirectory)
  {
    long longBytesCount = 0;
    try
    {
      if (m_SoundFile != null)
      {
        longBytesCount = longBytesCount + m_SoundFile.length();
      }
      if ((m_LiveShowPrileNorFile != null) && (m_LiveShowPrileNorFile.getGraphicsFile() != null))
      {
        longBytesCount = longBytesCount + m_LiveShowPrileNorFile.getGraphicsFile().length();
      }
      //if target directory exists, reduce the estimated disk space
      if (p_ExportDirectory != null)
      {
        File o_File;
        if (m_SoundFile != null)
        {
          // Only the file name is matched; an existing file of that name counts as already
          // exported whatever its content, and its own length is what gets subtracted.
          o_File = new File(p_ExportDirectory.getAbsolutePath()+"/"+m_SoundFile.getName());
          if (o_File.exists())
          {
            longBytesCount = longBytesCount - o_File.length();
          }
        }
        if ((m_LiveShowPrileNorFile != null) && (m_LiveShowPrileNorFile.getGraphicsFile() != null))
        {
          o_File = new File(p_ExportDirectory.getAbsolutePath()+"/"+m_LiveShowPrileNorFile.getGraphicsFile().getName());
          if (o_File.exists())
          {
            longBytesCount = longBytesCount - o_File.length();
          }
        }
      }
    }
    catch (Exception e)
    {
      //empty
    }
    // If any step throws, the exception is swallowed and the sum built up to that point is
    // returned.
    return longBytesCount;
  }

  /**
   * Shuts down in a fixed order: property listeners, LSHD listeners, the sound object, the stream,
   * and the graphics file. The work runs between enterCloseSection and leaveCloseSection, which is
   * what the worker-section checks elsewhere coordinate with.
   */
  public void close()
  {
    // Does nothing when the semaphore does not grant the close section.
    if (!m_LiveCloseSemaphore.enterCloseSection()) { return; }
    //informing property changes listeners
    if (m_PropertyChangeSupport != null)
    {
      // Fires with this as the old value and null as the new one, then clears the support so no
      // listener stays attached.
      m_PropertyChangeSupport.firePropertyChange("liveShowObject_SourceClose", this, null);
      m_PropertyChangeSupport.clear();
    }
    //calling all listeners
    notifyListener_Closing();
    //delete LiveShowSoundHDListeners
    synchronized (m_SyncHDListeners)
    {
      // After this point the list is null. add/removeLiveShowSoundHDListener then return false,
      // and every notify method returns at once.
      if (m_LiveShowSoundHDListeners != null)
      {
        m_LiveShowSoundHDListeners.clear();
        m_LiveShowSoundHDListeners = null;
      }
    }
    //deleting sample
    if (m_LiveShowSoundObject != null)
    {
      // The sound object is closed before the stream it reads from.
      m_LiveShowSoundObject.close(true);
      m_LiveShowSoundObject = null;
    }
    //closing stream
    if (m_LiveShowSoundStream != null)
    {
      // The stream is closed after the sound object, and both fields are nulled, so every getter
      // falls back to its null or 0 result.
      m_LiveShowSoundStream.close();
      m_LiveShowSoundStream = null;
    }
    //closing graphics file
    if (m_LiveShowPrileNorFile != null)
    {
      // The graphics file is closed but the field keeps its reference, so getPrileNorFile() can
      // still return its file afterwards.
      m_LiveShowPrileNorFile.close();
    }
    //LiveCloseSemaphore.leaveCloseSection - end of closing
    m_LiveCloseSemaphore.leaveCloseSection();
  }

  /**
   * Shows the path of the file given to the constructor, not a converted file the stream may be
   * using instead.
   */
  public String getToolTipText()
  {
    if (m_SoundFile == null)
    {
      return null;
    }
    return m_SoundFile.getAbsolutePath();
  }

  /**
   * Null is ignored, and contains() keeps each holder in the list at most once.
   */
  public void addReference(Object p_Object)
  {
    if (p_Object == null) { return; }
    if (m_References.contains(p_Object)) { return; }
    m_References.add(p_Object);
  }

  /**
   * Removes a holder. Only when p_Finish is true does it also decide whether this object should
   * close.
   */
  public void removeReference(Object p_Object,boolean p_Finish)
  {
    if (p_Object == null) { return; }
    //workersection-check
    if (!m_LiveCloseSemaphore.enterWorkerSection()) { return; }
    m_LiveCloseSemaphore.leaveWorkerSection();
    if (!m_References.contains(p_Object)) { return; }
    //actually remove
    m_References.remove(p_Object);
    // Without finish, the holder is just dropped and the object stays open.
    if (!p_Finish) { return; }
    //side position when multiple usage
    if (m_References.size() > 1) { return; }
    // Example: with references [sound object, editor], removing the editor with finish leaves only
    // the sound object and closes everything. Removing the sound object instead leaves the editor,
    // and the object stays open. An empty list also leads to close().
    if (m_References.size() == 1)
    {
      if (m_References.get(0) != m_LiveShowSoundObject)
      {
        return;
      }
    }
    //final close
    close();
  }

  //#########################################################
  //### Getter and Setter

  @Override public LiveShowObject getLiveShowObject()
  {
    // Null before a successful load() and after close().
    return m_LiveShowSoundObject;
  }

  public LiveShowSoundObject getLiveShowSoundObject()
  {
    return m_LiveShowSoundObject;
  }

  public LiveShowSoundStream getLiveShowSoundStream()
  {
    return m_LiveShowSoundStream;
  }

  /**
   * Null when no stream is open. The table model then shows empty info columns.
   */
  public LiveShowWaveHeader getLiveShowWaveHeader()
  {
    LiveShowSoundStream o_LiveShowSoundStream = m_LiveShowSoundStream;
    if (o_LiveShowSoundStream == null)
    {
      return null;
    }
    return o_LiveShowSoundStream.getLiveShowWaveHeader();
  }

  /**
   * Returns the file the stream actually opened, which may differ from the constructor's file.
   * Null before load() and after close().
   */
  public File getSoundFile()
  {
    LiveShowSoundStream o_LiveShowSoundStream = m_LiveShowSoundStream;
    if (o_LiveShowSoundStream == null)
    {
      return null;
    }
    return o_LiveShowSoundStream.getSoundFile();
  }

  /**
   * Created on the first call and passed this object.
   */
  public LiveShowPrileNorFile getLiveShowPrileNorFile()
  {
    if (m_LiveShowPrileNorFile == null)
    {
      // Created on first request and kept afterwards; getPrileNorFile does not create it.
      m_LiveShowPrileNorFile = new LiveShowPrileNorFile(this);
    }
    return m_LiveShowPrileNorFile;
  }

  /**
   * Never creates the graphics object; returns null until getLiveShowPrileNorFile() has been
   * called.
   */
  public File getPrileNorFile()
  {
    if (m_LiveShowPrileNorFile == null)
    {
      return null;
    }
    return m_LiveShowPrileNorFile.getGraphicsFile();
  }

  /**
   * Parent directory of the stream's file; null whenever getSoundFile() is null.
   */
  public File getSoundFileDirectory()
  {
    File o_SoundFile = getSoundFile();
    if (o_SoundFile == null) { return null; }
    return o_SoundFile.getParentFile();
  }

  /**
   * Total frames of the opened stream; 0 without a stream.
   */
  public long getFrameLength()
  {
    LiveShowSoundStream o_LiveShowSoundStream = m_LiveShowSoundStream;
    if (o_LiveShowSoundStream == null)
    {
      return 0;
    }
    return o_LiveShowSoundStream.getFrameLength();
  }

  /**
   * Delegates to the stream; 0 without a stream.
   */
  public long getUnusedBytesEOF()
  {
    LiveShowSoundStream o_LiveShowSoundStream = m_LiveShowSoundStream;
    if (o_LiveShowSoundStream == null)
    {
      return 0;
    }
    return o_LiveShowSoundStream.getUnusedBytesEOF();
  }

  /**
   * The stream is asked for the file inside a worker section. Null is returned when the section is
   * not granted or no stream is open.
   */
  public RandomAccessFile createReadableRandomAccessFile()
  {
    if (!m_LiveCloseSemaphore.enterWorkerSection()) { return null; }
    RandomAccessFile o_RandomAccessFile = null;
    if (m_LiveShowSoundStream != null)
    {
      o_RandomAccessFile = m_LiveShowSoundStream.createReadableRandomAccessFile();
    }
    m_LiveCloseSemaphore.leaveWorkerSection();
    return o_RandomAccessFile;
  }

  /**
   * Delegates to the stream; 0 without a stream.
   */
  public long getFirstDataBytePosition()
  {
    LiveShowSoundStream o_LiveShowSoundStream = m_LiveShowSoundStream;
    if (o_LiveShowSoundStream == null)
    {
      return 0;
    }
    return o_LiveShowSoundStream.getFirstDataBytePosition();
  }

  //#########################################################
  //### LiveShowSoundHDListener Handling

  private final Object m_SyncHDListeners = new Object();

  ///
  /// adds a LiveShowSoundHDListener to this object.
  ///
  /// @param p_LiveShowSoundHDListener - the LiveShowSoundHDListener to add
  /// @return true if the LiveShowSoundHDListener was added, otherwise, false.
  public boolean addLiveShowSoundHDListener(LiveShowSoundHDListener p_LiveShowSoundHDListener)
  {
    // Null listeners are rejected before the semaphore is touched.
    if (p_LiveShowSoundHDListener == null) { return false; }
    if (!m_LiveCloseSemaphore.enterWorkerSection()) { return false; }
    //----- Section begin -----
    boolean boolAdded = false;
    // The list is null after close(), so boolAdded stays false in that case.
    synchronized (m_SyncHDListeners)
    {
      if (m_LiveShowSoundHDListeners != null)
      {
        if (!m_LiveShowSoundHDListeners.contains(p_LiveShowSoundHDListener))
        {
          m_LiveShowSoundHDListeners.add(p_LiveShowSoundHDListener);
          boolAdded = true;
        }
        else
        {
          // A listener that is already registered is not added twice, yet still reports true, so
          // callers cannot tell a new registration from an existing one.
          boolAdded = true;
        }
      }
    }
    //----- Section end -----
    m_LiveCloseSemaphore.leaveWorkerSection();
    // Every path that entered the worker section leaves it before returning.
    return boolAdded;
  }

  ///
  /// removes a LiveShowSoundHDListener from this object.
  ///
  /// @param p_LiveShowSoundHDListener - the LiveShowSoundHDListener to removed
  /// @return true if the LiveShowSoundHDListener was removed, otherwise, false.
  public boolean removeLiveShowSoundHDListener(LiveShowSoundHDListener p_LiveShowSoundHDListener)
  {
    // False for null, for a refused worker section, after close(), or when the listener was not
    // registered.
    if (p_LiveShowSoundHDListener == null) { return false; }
    if (!m_LiveCloseSemaphore.enterWorkerSection()) { return false; }
    //----- Section begin -----
    boolean boolRemoved = false;
    synchronized (m_SyncHDListeners)
    {
      if (m_LiveShowSoundHDListeners != null)
      {
        boolRemoved = m_LiveShowSoundHDListeners.remove(p_LiveShowSoundHDListener);
      }
    }
    //----- Section end -----
    m_LiveCloseSemaphore.leaveWorkerSection();
    return boolRemoved;
  }

  ///
  /// call all the eventHDOpened-method of the LiveShowSoundHDListener.
  ///
  private void notifyListener_Opened()
  {
    // Without a stream there is no file to report, so no one is notified.
    LiveShowSoundStream o_LiveShowSoundStream = m_LiveShowSoundStream;
    if (o_LiveShowSoundStream == null) { return; }
    ArrayList<LiveShowSoundHDListener> o_LiveShowSoundHDListeners;
    File o_SoundFile;
    //----- Section begin -----
    //copy the listeners, then call them outside the lock
    synchronized (m_SyncHDListeners)
    {
      if (m_LiveShowSoundHDListeners == null) { return; }
      if (m_LiveShowSoundHDListeners.size() <= 0) { return; }
      // Listeners are copied under the lock and called outside it, so a listener may add or remove
      // listeners during the callback without a ConcurrentModificationException or blocking on
      // m_SyncHDListeners.
      o_LiveShowSoundHDListeners = new ArrayList<>(m_LiveShowSoundHDListeners.size());
      o_LiveShowSoundHDListeners.addAll(m_LiveShowSoundHDListeners);
      if (o_LiveShowSoundStream == null)
      {
        o_SoundFile = null;
      }
      else
      {
        o_SoundFile = o_LiveShowSoundStream.getSoundFile();
      }
    }
    //----- Section end -----
    for (int intListener=0;intListener<o_LiveShowSoundHDListeners.size();intListener++)
    {
      LiveShowSoundHDListener o_LiveShowSoundHDListener = o_LiveShowSoundHDListeners.get(intListener);
      // Passes the stream's file, which can be a converted file, together with the fixed values -1
      // and -1.
      o_LiveShowSoundHDListener.eventHDOpened(this,o_SoundFile,-1,-1);
    }
    // Only the local copy is cleared; the registered listeners stay.
    o_LiveShowSoundHDListeners.clear();
  }

  ///
  /// call all the eventHDClosing-method of the LiveShowSoundHDListener.
  ///
  private void notifyListener_Closing()
  {
    // Unlike the other notify methods, this one empties the shared list while holding the lock. A
    // listener that is called therefore cannot be called again by a later closing notification.
    ArrayList<LiveShowSoundHDListener> o_LiveShowSoundHDListeners;
    //----- Section begin -----
    //copy the listeners, then call them outside the lock
    synchronized (m_SyncHDListeners)
    {
      if (m_LiveShowSoundHDListeners == null) { return; }
      if (m_LiveShowSoundHDListeners.size() <= 0) { return; }
      o_LiveShowSoundHDListeners = new ArrayList<>(m_LiveShowSoundHDListeners.size());
      o_LiveShowSoundHDListeners.addAll(m_LiveShowSoundHDListeners);
      m_LiveShowSoundHDListeners.clear();
    }
    //----- Section end -----
    int intListener;
    int intListenerCount = o_LiveShowSoundHDListeners.size();
    // Walks from last to first, so the most recently added listener is told first.
    for (intListener=intListenerCount-1;intListener>=0;intListener--)
    {
      LiveShowSoundHDListener o_LiveShowSoundHDListener = o_LiveShowSoundHDListeners.get(intListener);
      o_LiveShowSoundHDListener.eventHDClosing(this);
      o_LiveShowSoundHDListeners.remove(o_LiveShowSoundHDListener);
    }
    o_LiveShowSoundHDListeners.clear();
  }

  ///
  /// call all the eventHDInvalidSoundFile-method of the LiveShowSoundHDListener.
  ///
  private void notifyListener_InvalidSoundFile(File p_SoundFile)
  {
    ArrayList<LiveShowSoundHDListener> o_LiveShowSoundHDListeners;
    //----- Section begin -----
    //copy the listeners, then call them outside the lock
    synchronized (m_SyncHDListeners)
    {
      // Returns at once when close() has already removed the list or when nobody is registered.
      if (m_LiveShowSoundHDListeners == null) { return; }
      if (m_LiveShowSoundHDListeners.size() <= 0) { return; }
      o_LiveShowSoundHDListeners = new ArrayList<>(m_LiveShowSoundHDListeners.size());
      o_LiveShowSoundHDListeners.addAll(m_LiveShowSoundHDListeners);
    }
    //----- Section end -----
    for (int intListener=0;intListener<o_LiveShowSoundHDListeners.size();intListener++)
    {
      LiveShowSoundHDListener o_LiveShowSoundHDListener = o_LiveShowSoundHDListeners.get(intListener);
      // Receives the file as passed in, which can be null when load() found no file.
      o_LiveShowSoundHDListener.eventHDInvalidSoundFile(this,p_SoundFile);
    }
    o_LiveShowSoundHDListeners.clear();
  }

  ///
  /// Adds a PropertyChangeListener to the listener list.
  /// The listener is registered for all properties.
  /// If listener is null, no exception is thrown and no action is performed.
  ///
  /// @param p_PropertyChangeListener  - the PropertyChangeListener to be added.
  ///
  public void addPropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
  {
    // Null listeners are ignored; after close() the support has been cleared, but adding to it is
    // still possible.
    if (p_PropertyChangeListener == null) { return; }
    if (m_PropertyChangeSupport != null)
    {
      m_PropertyChangeSupport.addPropertyChangeListener(p_PropertyChangeListener);
    }
  }

  ///
  /// Removes a PropertyChangeListener from the listener list.
  /// This removes a PropertyChangeListener that was registered for all properties.
  ///
  /// @param p_PropertyChangeListener - the PropertyChangeListener to be removed
  ///
  public void removePropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
  {
    // Unlike the add method, this one does not check for null itself and passes the listener
    // straight to the support.
    if (m_PropertyChangeSupport != null)
    {
      m_PropertyChangeSupport.removePropertyChangeListener(p_PropertyChangeListener);
    }
  }

  //#########################################################
  //### LiveShowSoundStreamListener Handling

  @Override public File eventSoundStreamFileNotFound(
                LiveShowSoundStream p_LiveShowSoundStream,
                File p_InputFile
              )
  {
    // Offers no replacement file; returning null is the answer for a missing file, whether or not
    // the worker section is granted.
    if (!m_LiveCloseSemaphore.enterWorkerSection()) { return null; }
    m_LiveCloseSemaphore.leaveWorkerSection();
    return null;
  }

  /**
   * Converts the input file into a format that matches the current one and returns the new file
   * for the stream to use. Null is returned for a null input, a refused worker section, or when no
   * converted file name can be calculated.
   */
  @Override public File eventSoundStreamFileNotMatchingFormat(
                LiveShowSoundStream p_LiveShowSoundStream,
                File p_InputFile
              )
  {
    if (p_InputFile == null) { return null; }
    if (!m_LiveCloseSemaphore.enterWorkerSection()) { return null; }
    //n.b. convert file to matching audio-format!
    File o_File = null;
    // The format is stored before conversion is attempted, so getAudioFormat() and getFrameTime()
    // report the target format even if conversion returns null.
    AudioFormat o_AudioFormat = LiveShowSoundSystem.getAudioFormatMatching(m_SoundFileAudioFormat);
    m_SoundFileAudioFormat = o_AudioFormat;
    String stringFilePathName = FileTools.getPathName(p_InputFile);
    // The name comes from the constructor's file and the target format, while the directory comes
    // from the input file. The converted file therefore lands next to the file the stream tried to
    // open.
    String stringFileName = LiveShowSoundSystem.calculateConvertedSoundFileName(m_SoundFile,o_AudioFormat);
    if (stringFileName != null)
    {
      File o_OutputFile = new File(stringFilePathName+"/"+stringFileName);
      o_File = LiveShowSoundConverter.convertAudioFile(p_InputFile,o_AudioFormat,o_OutputFile);
    }
    m_LiveCloseSemaphore.leaveWorkerSection();
    return o_File;
  }

  @Override public void eventSoundStreamClosing(LiveShowSoundStream p_LiveShowSoundStream)
  {
    //empty
  }

  //#########################################################
  //### External Methods

  public long setFramePlayCursor(long p_FramePosition)
  {
    // Clamps the requested frame into the sound object's range, from its start offset to start
    // offset plus length. Example: offset 1000 and length 5000 turn -50 into 1000, turn 7000 into
    // 6000, and leave 3000 unchanged. Returns 0 when no worker section is granted or no sound
    // object exists.
    if (!m_LiveCloseSemaphore.enterWorkerSection())
    {
      return 0;
    }
    LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
    if (o_LiveShowSoundObject == null)
    {
      m_LiveCloseSemaphore.leaveWorkerSection();
      return 0;
    }
    if (p_FramePosition < o_LiveShowSoundObject.getFrameStartOffset())
    {
      p_FramePosition = o_LiveShowSoundObject.getFrameStartOffset();
    }
    if (p_FramePosition > o_LiveShowSoundObject.getFrameStartOffset()+o_LiveShowSoundObject.getFrameLength())
    {
      p_FramePosition = o_LiveShowSoundObject.getFrameStartOffset()+o_LiveShowSoundObject.getFrameLength();
    }
    m_LiveCloseSemaphore.leaveWorkerSection();
    return p_FramePosition;
  }

  //#########################################################
  //### Playable Implementation

  public AudioFormat getAudioFormat()
  {
    // May be the converted target format rather than the format of the constructor's file.
    return m_SoundFileAudioFormat;
  }

  /**
   * A PlayObject without a data buffer is rejected before the semaphore is entered. The read is
   * delegated to the sound object with no scene bridge, -1, a fade progress of 1.0, and false; the
   * result is null when closed or not loaded.
   */
  @Override public Playable.PlayObject read(Play p_Play,Playable.PlayObject p_PlayObject)
  {
    if (p_PlayObject == null)
    {
      return null;
    }
    if (p_PlayObject.getData() == null)
    {
      return null;
    }
    if (!m_LiveCloseSemaphore.enterWorkerSection()) { return null; }
    Playable.PlayObject o_PlayObject = null;
    LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
    if (o_LiveShowSoundObject != null)
    {
      o_PlayObject = o_LiveShowSoundObject.read(p_Play,p_PlayObject,null,-1,1d,false);
    }
    m_LiveCloseSemaphore.leaveWorkerSection();
    return o_PlayObject;
  }

  public PlayObject readInternal(Play p_Play, PlayObject p_PlayObject, LiveShowSceneBridge p_LiveShowSceneBridge, long p_SceneBridgeFrameInside, double p_SceneBridgeFadeProgress, boolean p_IsPreObject)
  {
    // Returns the given object unchanged without reading any data.
    return p_PlayObject;
  }

  public boolean getActive()
  {
    // Always reports itself active, whatever its load or close state.
    return true;
  }

  /**
   * Start frame of the sound object; 0 when not loaded or when the worker section is refused.
   */
  public long getFrameStart()
  {
    if (!m_LiveCloseSemaphore.enterWorkerSection()) { return 0; }
    LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
    long longPosition = 0;
    if (o_LiveShowSoundObject != null)
    {
      longPosition = o_LiveShowSoundObject.getFrameStart();
    }
    m_LiveCloseSemaphore.leaveWorkerSection();
    return longPosition;
  }

  /**
   * Start plus length of the sound object. Example: start 0 and length 44100 give 44100; 0 when
   * not loaded.
   */
  public long getFrameEnd()
  {
    if (!m_LiveCloseSemaphore.enterWorkerSection()) { return 0; }
    LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
    long longPosition = 0;
    if (o_LiveShowSoundObject != null)
    {
      longPosition = o_LiveShowSoundObject.getFrameStart() + o_LiveShowSoundObject.getFrameLength();
    }
    m_LiveCloseSemaphore.leaveWorkerSection();
    return longPosition;
  }

  @Override public long getFrameEndToPlay()
  {
    // Plays up to the same end as getFrameEnd().
    return getFrameEnd();
  }

  public boolean setFadeOutDirect(long p_ActualFramePlay, double p_FadeInProgress, double p_FadeOutProgress)
  {
    // Direct fade-out is not supported, so false is always returned and the related length below
    // is 0.
    return false;
  }

  public void resetFadeOutDirect()
  {
    //empty
  }

  public long getFrameLength_FadeOutDirect()
  {
    return 0;
  }

  public long findFramePosition_FadeIn(double p_FadeProgress)
  {
    LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
    if (o_LiveShowSoundObject == null) { return 0; }
    // Read without a worker section; the local copy keeps the null check and the call on the same
    // object. 0 without a sound object.
    return o_LiveShowSoundObject.findFramePosition_FadeIn(p_FadeProgress);
  }

  public long findFramePosition_FadeOut(double p_FadeProgress)
  {
    LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
    if (o_LiveShowSoundObject == null) { return 0; }
    // Same pattern as the fade-in lookup; 0 without a sound object.
    return o_LiveShowSoundObject.findFramePosition_FadeOut(p_FadeProgress);
  }

  /**
   * Milliseconds per frame. At a frame rate of 44100 this gives 1000 / 44100, about 0.0227 ms; a
   * null format gives 0.
   */
  @Override public double getFrameTime()
  {
    if (m_SoundFileAudioFormat == null)
    {
      return 0;
    }
    return 1000.0/m_SoundFileAudioFormat.getFrameRate();
  }

  //#########################################################
  //### Play Events

  public void eventPlayStart(Play p_Play)
  {
    //empty
  }

  public void eventPlayStop(Play p_Play)
  {
    //empty
  }

  public void eventPlayPause(Play p_Play)
  {
    //empty
  }

  public void eventPlayRewind(Play p_Play)
  {
    //empty
  }

  public void eventPlayFastForward(Play p_Play)
  {
    //empty
  }

  public void eventPlayFadePossibility(Play p_Play, boolean p_FadeInPossible, boolean p_FadeOutPossible, double p_FadeProgress)
  {
    //empty
  }

  public void eventPlayFadedIn(Play p_Play, boolean p_FadedIn, double p_FadeProgress)
  {
    //empty
  }

  public void eventPlayCursorSet(Play p_Play, long p_PlayCursor)
  {
    //empty
  }

  public void eventEditModeOn(Play p_Play, boolean p_EditModeOn)
  {
    //empty
  }

  public void eventEditCursorSet(Play p_Play, long p_EditCursor)
  {
    //empty
  }

  public long eventPlayCheckRead(Play p_Play, long p_FrameStart, long p_FramesToRead)
  {
    return p_FramesToRead;
  }

  public void eventPlayCursor(Play p_Play, long p_OldPlayCursor, long p_PlayCursor)
  {
    //empty
  }

  public void eventPlayClosing(Play p_Play)
  {
    //empty
  }

  public void eventPlayError(Play p_Play, Exception p_Exception, String p_Remark)
  {
    // Errors are only printed to standard output; no listener is informed and play state is not
    // changed.
    System.out.println("PlayError: "+p_Exception);
    System.out.println("PlayError Remark: "+p_Remark);
  }

  public void eventPlayTimelineEnd(Play p_Play)
  {
    //empty
  }

  /**
   * This source has no scene bridges: navigation does nothing and every bridge getter below
   * returns null.
   */
  public void gotoSceneBridge(LiveShowSceneBridge p_LiveShowSceneBridge, boolean p_Friends,boolean p_JumpInternal)
  {
    //empty
  }

  public LiveShowSceneBridge getLiveShowSceneBridge_Cursor()
  {
    return null;
  }

  public LiveShowSceneBridge getLiveShowSceneBridge_EditCursor()
  {
    return null;
  }

  public LiveShowSceneBridge getLiveShowSceneBridge_Actual()
  {
    return null;
  }

  public LiveShowSceneBridge getLiveShowSceneBridge_Next(long p_FramePosition,boolean p_OnlyMainBridges,boolean p_OnlyActiveBridges)
  {
    return null;
  }

  public LiveShowSceneBridge getLiveShowSceneBridge_NextToPlay(long p_StartFrame,boolean p_OnlyMainScenes)
  {
    return null;
  }

  public LiveShowSceneBridge getLiveShowSceneBridge_Previous(long p_FramePosition,boolean p_OnlyMainBridges,boolean p_OnlyActiveBridges)
  {
    return null;
  }

  public LiveShowSceneBridge getLiveShowSceneBridge_PreviousToPlay(long p_StartFrame,boolean p_OnlyMainScenes)
  {
    return null;
  }

  public ImageIcon getImageIcon()
  {
    // Each instance returns the shared static icon.
    return s_Icon;
  }

  /**
   * Table model with one row per object and five read-only text columns: file name, directory, and
   * the title, artist and product taken from the wave header.
   */
  public static class SoundHDTableModel extends TableAndListModel<LiveShowSoundHD>
  {

    /**
     * Must equal the number of column indices below and the cases in getColumnName and getValue.
     */
    public static final int COLUMNCOUNT = 5;

    public static final int COLUMNINDEX_FILENAME = 0;

    public static final int COLUMNINDEX_FILEPATH = 1;

    public static final int COLUMNINDEX_INFOTITLE = 2;

    public static final int COLUMNINDEX_INFOARTIST = 3;

    public static final int COLUMNINDEX_INFOPRODUCT = 4;

    /**
     * The header texts are static and non-final, and the constructor registers the model with
     * LiveLanguage. getColumnName reads them on every call, so a reassigned text shows up on the
     * next header query.
     */
    @LiveLanguageString
    public static String COLUMN_FILENAME = "File";

    @LiveLanguageString
    public static String COLUMN_FILEPATH = "Path";

    @LiveLanguageString
    public static String COLUMN_INFOTITLE = "Title";

    @LiveLanguageString
    public static String COLUMN_INFOARTIST = "Artist";

    @LiveLanguageString
    public static String COLUMN_INFOPRODUCT = "Product";

    /**
     * Created in initMembers; finishJTable sets its comparators and passes it to the base class.
     */
    private TableRowSorter m_TableRowSorter;

    /**
     * Locked only around the null check in getValue.
     */
    private final Object m_SyncObject = new Object();

    //#########################################################
    //### Constructor Members

    public SoundHDTableModel()
    {
      super(false);
      //register listener and synchronizing
      initMembers();
      // Registered after initMembers, so the sorter already exists when any language callback
      // reaches the model.
      LiveLanguage.addLanguageListener(this,null);
    }

    private void initMembers()
    {
      //default members
      m_TableRowSorter = new TableRowSorter(this);
    }

    /**
     * The comparators must be set before the base method installs the model and the sorter on the
     * table. The columns are configured afterwards because they exist only once the model is set.
     * The file-name column is 120 wide at minimum and alone shows the icon; the others are 100;
     * all prefer 150.
     */
    public void finishJTable(JTable p_JTable)
    {
      if (p_JTable == null) { return; }
      m_TableRowSorter.setComparator(COLUMNINDEX_FILENAME,TableAndListModel.getStringComparator_Normal());
      m_TableRowSorter.setComparator(COLUMNINDEX_FILEPATH,TableAndListModel.getStringComparator_Normal());
      m_TableRowSorter.setComparator(COLUMNINDEX_INFOTITLE,TableAndListModel.getStringComparator_Normal());
      m_TableRowSorter.setComparator(COLUMNINDEX_INFOARTIST,TableAndListModel.getStringComparator_Normal());
      m_TableRowSorter.setComparator(COLUMNINDEX_INFOPRODUCT,TableAndListModel.getStringComparator_Normal());
      //base method makes the setModel()
      super.finishJTable(p_JTable,m_TableRowSorter,null);
      Font o_Font = p_JTable.getFont();
      //columns
      TableColumn o_TableColumn;
      //FileName
      o_TableColumn = p_JTable.getColumnModel().getColumn(COLUMNINDEX_FILENAME);
      if (o_TableColumn != null)
      {
        o_TableColumn.setMinWidth(120);
        o_TableColumn.setPreferredWidth(150);
        o_TableColumn.setResizable(true);
        TableCellEditorRenderer_String o_TableCellEditorRenderer_String = new TableCellEditorRenderer_String();
        o_TableCellEditorRenderer_String.setIcon(s_Icon);
        o_TableCellEditorRenderer_String.setFont(o_Font);
        o_TableCellEditorRenderer_String.setHorizontalAlignment(SwingConstants.LEADING);
        o_TableCellEditorRenderer_String.setToolTipText_Automatic(1);
        o_TableCellEditorRenderer_String.setToolTipTextAt(true,true);
        o_TableColumn.setCellEditor(o_TableCellEditorRenderer_String);
        o_TableColumn.setCellRenderer(o_TableCellEditorRenderer_String);
      }
      //FilePath
      o_TableColumn = p_JTable.getColumnModel().getColumn(COLUMNINDEX_FILEPATH);
      if (o_TableColumn != null)
      {
        o_TableColumn.setMinWidth(100);
        o_TableColumn.setPreferredWidth(150);
        o_TableColumn.setResizable(true);
        TableCellEditorRenderer_String o_TableCellEditorRenderer_String = new TableCellEditorRenderer_String();
        o_TableCellEditorRenderer_String.setFont(o_Font);
        o_TableCellEditorRenderer_String.setHorizontalAlignment(SwingConstants.LEADING);
        o_TableCellEditorRenderer_String.setToolTipText_Automatic(1);
        o_TableCellEditorRenderer_String.setToolTipTextAt(true,true);
        o_TableColumn.setCellEditor(o_TableCellEditorRenderer_String);
        o_TableColumn.setCellRenderer(o_TableCellEditorRenderer_String);
      }
      //Info-Title
      o_TableColumn = p_JTable.getColumnModel().getColumn(COLUMNINDEX_INFOTITLE);
      if (o_TableColumn != null)
      {
        o_TableColumn.setMinWidth(100);
        o_TableColumn.setPreferredWidth(150);
        o_TableColumn.setResizable(true);
        TableCellEditorRenderer_String o_TableCellEditorRenderer_String = new TableCellEditorRenderer_String();
        o_TableCellEditorRenderer_String.setFont(o_Font);
        o_TableCellEditorRenderer_String.setHorizontalAlignment(SwingConstants.LEADING);
        o_TableCellEditorRenderer_String.setToolTipText_Automatic(1);
        o_TableCellEditorRenderer_String.setToolTipTextAt(true,true);
        o_TableColumn.setCellEditor(o_TableCellEditorRenderer_String);
        o_TableColumn.setCellRenderer(o_TableCellEditorRenderer_String);
      }
      //Info-Artist
      o_TableColumn = p_JTable.getColumnModel().getColumn(COLUMNINDEX_INFOARTIST);
      if (o_TableColumn != null)
      {
        o_TableColumn.setMinWidth(100);
        o_TableColumn.setPreferredWidth(150);
        o_TableColumn.setResizable(true);
        TableCellEditorRenderer_String o_TableCellEditorRenderer_String = new TableCellEditorRenderer_String();
        o_TableCellEditorRenderer_String.setFont(o_Font);
        o_TableCellEditorRenderer_String.setHorizontalAlignment(SwingConstants.LEADING);
        o_TableCellEditorRenderer_String.setToolTipText_Automatic(1);
        o_TableCellEditorRenderer_String.setToolTipTextAt(true,true);
        o_TableColumn.setCellEditor(o_TableCellEditorRenderer_String);
        o_TableColumn.setCellRenderer(o_TableCellEditorRenderer_String);
      }
      //Info-Product
      o_TableColumn = p_JTable.getColumnModel().getColumn(COLUMNINDEX_INFOPRODUCT);
      if (o_TableColumn != null)
      {
        o_TableColumn.setMinWidth(100);
        o_TableColumn.setPreferredWidth(150);
        o_TableColumn.setResizable(true);
        TableCellEditorRenderer_String o_TableCellEditorRenderer_String = new TableCellEditorRenderer_String();
        o_TableCellEditorRenderer_String.setFont(o_Font);
        o_TableCellEditorRenderer_String.setHorizontalAlignment(SwingConstants.LEADING);
        o_TableCellEditorRenderer_String.setToolTipText_Automatic(1);
        o_TableCellEditorRenderer_String.setToolTipTextAt(true,true);
        o_TableColumn.setCellEditor(o_TableCellEditorRenderer_String);
        o_TableColumn.setCellRenderer(o_TableCellEditorRenderer_String);
      }
    }

    /**
     * Ignores null arguments and hands the selection to the base class.
     */
    public void addSelectedLiveShowSoundHD(JTable p_JTable,LiveShowSoundHD p_LiveShowSoundHD)
    {
      if (p_JTable == null) { return; }
      if (p_LiveShowSoundHD == null) { return; }
      //set selection
      addSelectedElement(p_JTable,p_LiveShowSoundHD);
    }

    /**
     * Ignores null arguments and hands the deselection to the base class.
     */
    public void removeSelectedLiveShowSoundHD(JTable p_JTable,LiveShowSoundHD p_LiveShowSoundHD)
    {
      if (p_JTable == null) { return; }
      if (p_LiveShowSoundHD == null) { return; }
      //set selection
      removeSelectedElement(p_JTable,p_LiveShowSoundHD);
    }

    public LiveShowSoundHD getLiveShowSoundHD(int p_Index)
    {
      // Row lookup by model index, delegated to the base class.
      return get(p_Index);
    }

    @Override public int getColumnCount()
    {
      return COLUMNCOUNT;
    }

    @Override public String getColumnName(int col)
    {
      switch (col)
      {
        case COLUMNINDEX_FILENAME              : return COLUMN_FILENAME;
        case COLUMNINDEX_FILEPATH              : return COLUMN_FILEPATH;
        case COLUMNINDEX_INFOTITLE             : return COLUMN_INFOTITLE;
        case COLUMNINDEX_INFOARTIST            : return COLUMN_INFOARTIST;
        case COLUMNINDEX_INFOPRODUCT           : return COLUMN_INFOPRODUCT;
        // Any index outside 0 to 4 gives an empty header.
        default                                : return "";
      }
    }

    /**
     * Returns an empty string for a null row or an unknown column. The file name and directory
     * come from the stream's file, so both are empty before load() and after close(). The info
     * columns depend on the wave header and show whatever it returns.
     */
    @Override public Object getValue(LiveShowSoundHD p_LiveShowSoundHD, int columnIndex)
    {
      String stringValue = "";
      synchronized (m_SyncObject)
      {
        if (p_LiveShowSoundHD == null)
        {
          return stringValue;
        }
      }
      switch (columnIndex)
      {
        case COLUMNINDEX_FILENAME            :
          {
            File o_File = p_LiveShowSoundHD.getSoundFile();
            if (o_File != null)
            {
              stringValue = o_File.getName();
            }
          }
        break;
        case COLUMNINDEX_FILEPATH            :
          {
            File o_File = p_LiveShowSoundHD.getSoundFileDirectory();
            if (o_File != null)
            {
              stringValue = o_File.getPath();
            }
          }
        break;
        case COLUMNINDEX_INFOTITLE           :
          {
            LiveShowWaveHeader o_LiveShowWaveHeader = p_LiveShowSoundHD.getLiveShowWaveHeader();
            if (o_LiveShowWaveHeader == null)
            {
              stringValue = "";
            }
            else
            {
              stringValue = o_LiveShowWaveHeader.getInfo_Title();
            }
          }
        break;
        case COLUMNINDEX_INFOARTIST          :
          {
            LiveShowWaveHeader o_LiveShowWaveHeader = p_LiveShowSoundHD.getLiveShowWaveHeader();
            if (o_LiveShowWaveHeader == null)
            {
              stringValue = "";
            }
            else
            {
              stringValue = o_LiveShowWaveHeader.getInfo_Artist();
            }
          }
        break;
        case COLUMNINDEX_INFOPRODUCT         :
          {
            LiveShowWaveHeader o_LiveShowWaveHeader = p_LiveShowSoundHD.getLiveShowWaveHeader();
            if (o_LiveShowWaveHeader == null)
            {
              stringValue = "";
            }
            else
            {
              stringValue = o_LiveShowWaveHeader.getInfo_Product();
            }
          }
        break;
      }
      return stringValue;
    }

    /**
     * Every column is read-only; the two explicit cases give the same answer as the default.
     */
    @Override public boolean isCellEditable(int row, int col)
    {
      switch (col)
      {
        case COLUMNINDEX_FILENAME            : return false;
        case COLUMNINDEX_FILEPATH            : return false;
        default                              : return false;
      }
    }

    /**
     * Edits are ignored, which matches isCellEditable never allowing them.
     */
    @Override public void setValue(LiveShowSoundHD p_LiveShowSoundHD, Object p_Value, int p_Column)
    {
      //not needed
    }

  }

}
