/*
 * Owns the program's audio output. It enumerates the machine's playback mixers and keeps their
 * active flags in a settings file. It gives each active mixer a consecutive block of the
 * SOUND_SOUNDLINES_COUNT sound lines. Plays write interleaved sound-line frames into
 * SoundBuffer_Player rings. One daemon thread, started at the first listing, sums the started
 * rings, scales the sum by the main gain, converts it to each open line's PCM format and writes it
 * with blocking writes that pace every play. s_SyncPlayers guards the rings and the player list,
 * and s_SyncMixers guards the mixers and their lines; the mixing thread never holds both at once.
 * Sound_Lines keeps each parent's channel-to-line routing.
 */
package SoundPackage;

import BioMathmaticsPackage.BioMathematics;

import OS.OSChecker;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.Externalizable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.bytedeco.ffmpeg.ffprobe;
import org.bytedeco.javacpp.Loader;

//##################################################################################################
// The sound cards of the program: sums the sound lines of every play, applies the main volume and
// writes them to the channels of the active mixers.
public class SoundMixers
{
  //################################################################################################
  // Formats and sizes

  // Every sound file is converted to this format, keeping its channel count: PCM signed, 44100 Hz,
  // 16 bit, stereo, little-endian.
  public static final AudioFormat DEFAULT_AUDIOFORMAT = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0f, 16, 2, 4, 44100.0f, false);
  // The virtual output buses; a play buffer frame holds one value per sound line.
  public static final int SOUND_SOUNDLINES_COUNT = 16;

  // Length of the sound card buffer; PlaySound.readIni sets it from PlaySound.ini.
  public static int BUFFERSIZE_IN_MS = 100;
  // Frames the mixer takes per cycle: half the sound card buffer. A PlaySound writes twice this.
  public static int BUFFERSIZE_FRAMES_MIXER = calculateFrames(BUFFERSIZE_IN_MS) / 2;
  // Frames one SoundBuffer_Player holds: one write of a PlaySound (it drains on pause and stop).
  public static int BUFFERSIZE_FRAMES_PLAYBUFFER = BUFFERSIZE_FRAMES_MIXER * 2;

  /**
   * Read and written in the directory that OSChecker.getPathUserHomeConfigDirectory returns.
   */
  private static final String SETTINGSFILE_NAME = "SoundMixers.ini";
  /**
   * Sixty seconds in nanoseconds; while it runs, the mixing thread relists the mixers at this
   * interval.
   */
  private static final long REFRESH_NANOS = 60L * 1000000000L;

  private static final String TITLE_SOUND_LINES_PREVIEW = "Sound Lines of the Preview";
  private static final String TITLE_SOUNDCARD_LOST = "Sound Card";
  private static final String TEXT_SOUNDCARD_LOST = "The sound card is lost: ";

  //################################################################################################
  // The routing of the HD previews and its dialog

  // Channel n goes to sound line n at full volume, for as many channels as there are lines.
  public static Sound_Lines s_Sound_Lines_Preview = createSound_Lines_Preview();
  // Fires "changedSoundLines" with itself as source; null without a display (no HD panel then).
  public static JDialog s_JDialog_Sound_Lines_Preview = createJDialog_Sound_Lines_Preview();

  //################################################################################################
  // Mixers and players

  private static final Object s_SyncMixers = new Object();
  // The playback mixers of the machine, null until first used.
  private static ArrayList<SoundMixer> s_SoundMixers = null;
  /**
   * Listeners are called on whichever thread caused the change: the UI, a play thread through
   * start, or the mixing thread.
   */
  private static final ArrayList<ChangeListener> s_ChangeListeners = new ArrayList<ChangeListener>();
  /**
   * The number of mixers with an open line, recomputed only by assignSoundLines. writeFrames reads
   * it without a lock to decide whether to answer -1.
   */
  private static volatile int s_OpenLinesCount = 0;
  /**
   * Set by updateSoundMixers at the start of each enumeration. The first listing sets it before
   * the mixing thread starts, so the thread's first refresh falls due a full interval later.
   */
  private static volatile long s_LastRefreshNanos = 0;
  /**
   * Off by default; a lost card shows a dialog only after showNotificationSoundCardLost(true).
   */
  private static volatile boolean s_ShowNotificationSoundCardLost = false;
  /**
   * Started once by listSoundMixers and never stopped.
   */
  private static Thread s_MixerThread = null;

  private static final Object s_SyncPlayers = new Object();
  /**
   * Players join on start and leave only on close; a player stopped by stopAndDrain stays in the
   * list but is skipped because it is not started.
   */
  private static final ArrayList<SoundBuffer_Player> s_SoundBuffer_Players = new ArrayList<SoundBuffer_Player>();
  /**
   * writeLines reads it once per cycle, so a new volume takes effect with the next block written.
   */
  private static volatile double s_MainGain = 1.0;

  //################################################################################################
  // General Methods
  //************************************************************************************************
  private static int calculateFrames(int p_Milliseconds)
  {
    // Example: 100 ms at 44100 Hz gives 4410 frames, so the mixer cycle is 2205 frames and the
    // play buffer is 4410.
    return (int)(DEFAULT_AUDIOFORMAT.getFrameRate() * p_Milliseconds / 1000.0);
  }

  //************************************************************************************************
  private static Sound_Lines createSound_Lines_Preview()
  {
    Sound_Lines o_Sound_Lines = new Sound_Lines();
    o_Sound_Lines.setParentType("Preview");
    o_Sound_Lines.setParentChannelCount(SOUND_SOUNDLINES_COUNT);
    for (int intChannel = 0; intChannel < SOUND_SOUNDLINES_COUNT; intChannel++)
    {
      // The channel count is already SOUND_SOUNDLINES_COUNT, so every call with p_Proof succeeds
      // and the result is an identity routing at unity volume.
      o_Sound_Lines.addSoundLineFactor(intChannel, intChannel, 1.0, true);
    }
    return o_Sound_Lines;
  }

  //************************************************************************************************
  private static JDialog createJDialog_Sound_Lines_Preview()
  {
    // A dialog needs a display; headless, nothing can show or listen to it.
    if (GraphicsEnvironment.isHeadless())
      return null;
    // A non-modal dialog with no owner frame. The instance initializer builds its content.
    // s_Sound_Lines_Preview is declared above this field, so it is already set when the
    // initializer runs.
    return new JDialog((Frame)null, TITLE_SOUND_LINES_PREVIEW, false)
    {
      {
        Sound_Channel_LinesPanel o_Sound_Channel_LinesPanel = new Sound_Channel_LinesPanel(s_Sound_Lines_Preview);
        // The panel's changes are passed on with the dialog as source.
        o_Sound_Channel_LinesPanel.addPropertyChangeListener("changedSoundLines", new PropertyChangeListener()
        {
          public void propertyChange(PropertyChangeEvent p_Event)
          {
            // Old and new values are both null, and Component.firePropertyChange drops only equal
            // non-null values, so every panel change reaches the dialog's listeners.
            firePropertyChange("changedSoundLines", null, null);
          }
        });
        getContentPane().add(o_Sound_Channel_LinesPanel);
        // pack comes first so that the centring uses the final size.
        pack();
        setLocationRelativeTo(null);
      }
    };
  }

  //************************************************************************************************
  // Returns the file's format: from Java Sound, or for other files (mp3, video...) the codec,
  // rate and channels that ffprobe finds, so that the conversion starts. Null if unreadable.
  public static AudioFormat getAudioFormat(File p_File)
  {
    // A null file or a directory gives null without running a probe.
    if ((p_File == null) || (!p_File.isFile()))
      return null;
    try
    {
      return AudioSystem.getAudioFileFormat(p_File).getFormat();
    }
    catch (UnsupportedAudioFileException e)
    {
      // Only an unsupported type falls back to ffprobe; an I/O error does not.
      return probeAudioFormat(p_File);
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }

  //************************************************************************************************
  private static AudioFormat probeAudioFormat(File p_File)
  {
    String stringCodec = null;
    float floatRate = AudioSystem.NOT_SPECIFIED;
    int intChannels = 0;
    try
    {
      // JavaCPP's Loader returns the path of the ffprobe executable bundled with its FFmpeg
      // presets.
      String stringFFProbe = Loader.load(ffprobe.class);
      // Asks only for the first audio stream and three fields, printed as plain key=value lines
      // without section wrappers.
      ProcessBuilder o_ProcessBuilder = new ProcessBuilder(stringFFProbe, "-v", "error", "-select_streams", "a:0",
          "-show_entries", "stream=codec_name,sample_rate,channels", "-of", "default=noprint_wrappers=1", p_File.getAbsolutePath());
      // stderr is merged into stdout, so one reader drains both. Error lines match none of the
      // keys and are ignored.
      o_ProcessBuilder.redirectErrorStream(true);
      Process o_Process = o_ProcessBuilder.start();
      BufferedReader o_BufferedReader = new BufferedReader(new InputStreamReader(o_Process.getInputStream()));
      try
      {
        String stringLine;
        while ((stringLine = o_BufferedReader.readLine()) != null)
        {
          // The limit of 2 keeps any further '=' inside the value.
          String[] stringPair = stringLine.split("=", 2);
          if (stringPair.length < 2)
            continue;
          if (stringPair[0].equals("codec_name"))
            stringCodec = stringPair[1].trim();
          else if (stringPair[0].equals("sample_rate"))
            floatRate = Float.parseFloat(stringPair[1].trim());
          else if (stringPair[0].equals("channels"))
            intChannels = Integer.parseInt(stringPair[1].trim());
        }
      }
      finally
      {
        o_BufferedReader.close();
      }
      // The result rests only on the parsed fields, not on the exit status.
      o_Process.waitFor();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
    catch (LinkageError e)
    {
      e.printStackTrace();
      return null;
    }
    // All three fields are required; a file with no audio stream prints none of them.
    if ((stringCodec == null) || (intChannels <= 0) || (floatRate <= 0))
      return null;
    // The codec is the encoding, so the format never matches the default and the file is converted.
    return new AudioFormat(new AudioFormat.Encoding(stringCodec), floatRate, AudioSystem.NOT_SPECIFIED, intChannels,
        AudioSystem.NOT_SPECIFIED, floatRate, false);
  }

  //************************************************************************************************
  public static String getChannelToolTip(int p_Channel)
  {
    // Channels are 0-based inside the code and 1-based for the user: channel 0 shows as "Channel
    // 1".
    return "Channel " + (p_Channel + 1);
  }

  //************************************************************************************************
  // p_Loudness is a loudness factor 0..2 (1 = 0 dB, doubling = +10 dB); it becomes an amplitude gain.
  public static void setMainVolume(double p_Loudness)
  {
    // Zero or a negative value mutes outright instead of going through the dB conversion.
    if (p_Loudness <= 0.0)
    {
      s_MainGain = 0.0;
      return;
    }
    double doubleDB = BioMathematics.calculateDB_FromLoudness(p_Loudness);
    // Converts decibels to an amplitude ratio at 20 dB per decade: 0 dB gives 1.0, +10 dB gives
    // 10^0.5 ≈ 3.162 and -10 dB gives ≈ 0.316.
    s_MainGain = Math.pow(10.0, doubleDB / 20.0);
  }

  //************************************************************************************************
  // The amplitude gain that setMainVolume set for the output mix
  public static double getMainGain()
  {
    return s_MainGain;
  }

  //************************************************************************************************
  public static void showNotificationSoundCardLost(boolean p_Show)
  {
    // notifySoundCardLost reads the flag at the moment of loss.
    s_ShowNotificationSoundCardLost = p_Show;
  }

  //************************************************************************************************
  // Sets the sizes from BUFFERSIZE_IN_MS; PlaySound.readIni calls it after setting that length.
  public static void calculateBufferSizes()
  {
    // Players already created keep their ring capacity, and lines already open keep their buffer;
    // only later rings and lines use the new sizes.
    BUFFERSIZE_FRAMES_MIXER = calculateFrames(BUFFERSIZE_IN_MS) / 2;
    BUFFERSIZE_FRAMES_PLAYBUFFER = BUFFERSIZE_FRAMES_MIXER * 2;
  }

  //************************************************************************************************
  public static SoundBuffer_Player createSoundBuffer_Player(int p_FramesPlayBuffer)
  {
    // At least one frame, so the ring is never empty and the modulo in writeFrames and mixInto
    // never divides by zero.
    return new SoundBuffer_Player(Math.max(1, p_FramesPlayBuffer));
  }

  //################################################################################################
  // The mixer list
  //************************************************************************************************
  // A snapshot of the playback mixers, for the table.
  static ArrayList<SoundMixer> getSoundMixers()
  {
    synchronized (s_SyncMixers)
    {
      listSoundMixers();
      // The list is a copy, so refreshes don't change the table's rows under it. The SoundMixer
      // objects are shared, so their volatile m_Active and m_FirstSoundLine values are live.
      return new ArrayList<SoundMixer>(s_SoundMixers);
    }
  }

  //************************************************************************************************
  static void addChangeListener(ChangeListener p_ChangeListener)
  {
    synchronized (s_ChangeListeners)
    {
      // Duplicates are kept: a listener added twice is called twice, and each remove takes out one
      // occurrence.
      s_ChangeListeners.add(p_ChangeListener);
    }
  }

  //************************************************************************************************
  static void removeChangeListener(ChangeListener p_ChangeListener)
  {
    synchronized (s_ChangeListeners)
    {
      s_ChangeListeners.remove(p_ChangeListener);
    }
  }

  //************************************************************************************************
  private static void fireChanged()
  {
    ArrayList<ChangeListener> o_ChangeListeners;
    synchronized (s_ChangeListeners)
    {
      // Copied under the lock and called outside it, so a listener may add or remove listeners.
      // Every caller runs this after leaving s_SyncMixers, so listeners never run inside a
      // SoundMixers lock.
      o_ChangeListeners = new ArrayList<ChangeListener>(s_ChangeListeners);
    }
    for (ChangeListener o_ChangeListener : o_ChangeListeners)
    {
      o_ChangeListener.stateChanged(new ChangeEvent(SoundMixers.class));
    }
  }

  //************************************************************************************************
  // Activates or deactivates a mixer; an active mixer's line opens with the next play.
  static void setSoundMixerActive(SoundMixer p_SoundMixer, boolean p_Active)
  {
    synchronized (s_SyncMixers)
    {
      // Deactivation closes the line at once. Activation opens nothing here; the line opens in
      // openLines at the next SoundBuffer_Player.start. The flag is not saved until
      // saveSoundMixerSettings.
      p_SoundMixer.m_Active = p_Active;
      if (!p_Active)
        closeLine(p_SoundMixer);
      assignSoundLines();
    }
    fireChanged();
  }

  //************************************************************************************************
  // Lists the mixers on first use, then applies the saved settings, or without any activates the
  // first mixer. Holds s_SyncMixers.
  private static void listSoundMixers()
  {
    // Returns at once after the first listing, so the mixing thread is started only once. Callers
    // hold s_SyncMixers.
    if (s_SoundMixers != null)
      return;
    s_SoundMixers = new ArrayList<SoundMixer>();
    // With the empty list every mixer is new and none is reported lost.
    updateSoundMixers();
    if (!readSettings())
    {
      if (s_SoundMixers.size() > 0)
        s_SoundMixers.get(0).m_Active = true;
      // readSettings already assigns the lines when it succeeds. With no mixers at all nothing is
      // active, and the thread still starts and idles.
      assignSoundLines();
    }
    s_MixerThread = new Thread(new Runnable()
    {
      public void run()
      {
        runMixer();
      }
    }, "SoundMixers");
    // Daemon, so it does not keep the JVM running.
    s_MixerThread.setDaemon(true);
    s_MixerThread.start();
  }

  //************************************************************************************************
  // Forces the device list to update now instead of waiting for the once-a-minute refresh.
  public static void refreshSoundMixers()
  {
    ArrayList<String> o_LostNames;
    synchronized (s_SyncMixers)
    {
      // The first call performs the initial listing, which has nothing to report as lost.
      if (s_SoundMixers == null)
      {
        listSoundMixers();
        o_LostNames = new ArrayList<String>();
      }
      else
        o_LostNames = updateSoundMixers();
    }
    // Dialogs and listeners run after the lock is released.
    for (String stringName : o_LostNames)
      notifySoundCardLost(stringName);
    fireChanged();
  }

  //************************************************************************************************
  // Enumerates the mixers that can play, keeps the known ones and returns the names of the active
  // ones that are gone. Holds s_SyncMixers.
  private static ArrayList<String> updateSoundMixers()
  {
    // Stamped before enumerating, so the next interval counts from the start of this one.
    s_LastRefreshNanos = System.nanoTime();
    ArrayList<SoundMixer> o_SoundMixers = new ArrayList<SoundMixer>();
    for (Mixer.Info o_MixerInfo : AudioSystem.getMixerInfo())
    {
      // Known mixers are reused by key, keeping their active flag, their line and their sound-line
      // block.
      SoundMixer o_SoundMixer = findSoundMixer(o_MixerInfo);
      if (o_SoundMixer == null)
      {
        try
        {
          Mixer o_Mixer = AudioSystem.getMixer(o_MixerInfo);
          AudioFormat o_AudioFormat = findLineFormat(o_Mixer);
          // Only mixers with a playable source line format are listed; mixers that can only record
          // are left out.
          if (o_AudioFormat != null)
            o_SoundMixer = new SoundMixer(o_MixerInfo, o_Mixer, o_AudioFormat);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      if (o_SoundMixer != null)
        o_SoundMixers.add(o_SoundMixer);
    }
    ArrayList<String> o_LostNames = new ArrayList<String>();
    for (SoundMixer o_SoundMixer : s_SoundMixers)
    {
      // SoundMixer does not override equals, so this compares objects; it works because known
      // mixers were reused as the same objects above.
      if (o_SoundMixers.contains(o_SoundMixer))
        continue;
      closeLine(o_SoundMixer);
      if (o_SoundMixer.m_Active)
        o_LostNames.add(o_SoundMixer.getName());
    }
    // The order of getMixerInfo becomes the table order and the order in which sound-line blocks
    // are assigned.
    s_SoundMixers = o_SoundMixers;
    assignSoundLines();
    return o_LostNames;
  }

  //************************************************************************************************
  // Info objects may be new after a refresh, so mixers are known by name and description.
  private static SoundMixer findSoundMixer(Mixer.Info p_MixerInfo)
  {
    for (SoundMixer o_SoundMixer : s_SoundMixers)
    {
      // Matches the "name\tdescription" key that is also stored in the settings file.
      if (o_SoundMixer.getKey().equals(p_MixerInfo.getName() + "\t" + p_MixerInfo.getDescription()))
        return o_SoundMixer;
    }
    return null;
  }

  //************************************************************************************************
  // The first signed PCM format at the default rate the mixer plays, with as many channels as it
  // offers (at most one per sound line); null if it has no source line.
  private static AudioFormat findLineFormat(Mixer p_Mixer)
  {
    float floatRate = DEFAULT_AUDIOFORMAT.getFrameRate();
    // The search tries 16, 24 and then 32 bits; within each depth little-endian before big-endian;
    // within each, the most channels first. A mixer offering 16-bit stereo and 24-bit 8 channels
    // therefore gets 16-bit stereo, because every 16-bit count is tried before 24 bits.
    for (int intBits = 16; intBits <= 32; intBits += 8)
    {
      for (int intEndian = 0; intEndian < 2; intEndian++)
      {
        for (int intChannels = SOUND_SOUNDLINES_COUNT; intChannels > 0; intChannels--)
        {
          // Frame size is channels times bytes per sample, for example 6 channels at 24 bits give
          // 18 bytes.
          AudioFormat o_AudioFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, floatRate, intBits, intChannels,
              intChannels * intBits / 8, floatRate, intEndian == 1);
          // Only queries the mixer's source line support; no line is opened here.
          if (p_Mixer.isLineSupported(new DataLine.Info(SourceDataLine.class, o_AudioFormat)))
            return o_AudioFormat;
        }
      }
    }
    return null;
  }

  //************************************************************************************************
  // The active mixers take the sound lines one after the other: lines 0..n-1 to the first one's
  // channels, the next lines to the next one. Holds s_SyncMixers.
  private static void assignSoundLines()
  {
    int intFirstSoundLine = 0;
    int intOpenLines = 0;
    for (SoundMixer o_SoundMixer : s_SoundMixers)
    {
      if (o_SoundMixer.m_Active)
      {
        o_SoundMixer.m_FirstSoundLine = intFirstSoundLine;
        // Blocks can run past the last sound line, for example a third stereo mixer after two
        // 8-channel ones starts at 16; writeLines sends silence to such channels.
        intFirstSoundLine += o_SoundMixer.m_AudioFormat.getChannels();
      }
      else
        o_SoundMixer.m_FirstSoundLine = -1;
      // Counts every open line. Any code that opens or closes a line must call this afterwards, or
      // writeFrames reads a stale s_OpenLinesCount.
      if (o_SoundMixer.m_SourceDataLine != null)
        intOpenLines++;
    }
    s_OpenLinesCount = intOpenLines;
  }

  //************************************************************************************************
  // Opens the line of every active mixer that has none; a mixer whose line fails is deactivated.
  private static void openLines()
  {
    boolean boolChanged = false;
    synchronized (s_SyncMixers)
    {
      // Makes sure the mixers are listed, and the mixing thread started, before lines open.
      listSoundMixers();
      for (SoundMixer o_SoundMixer : s_SoundMixers)
      {
        if ((!o_SoundMixer.m_Active) || (o_SoundMixer.m_SourceDataLine != null))
          continue;
        AudioFormat o_AudioFormat = o_SoundMixer.m_AudioFormat;
        try
        {
          SourceDataLine o_SourceDataLine = (SourceDataLine)o_SoundMixer.m_Mixer.getLine(new DataLine.Info(SourceDataLine.class, o_AudioFormat));
          // The buffer holds the whole sound card length, twice the mixer cycle. Example: 100 ms
          // of 16-bit stereo is 4410 × 4 = 17640 bytes.
          o_SourceDataLine.open(o_AudioFormat, calculateFrames(BUFFERSIZE_IN_MS) * o_AudioFormat.getFrameSize());
          // Started at once, so the first mixed block plays as soon as it is written.
          o_SourceDataLine.start();
          o_SoundMixer.m_SourceDataLine = o_SourceDataLine;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          // A card that is busy or refuses the format is switched off; the table shows that after
          // fireChanged.
          o_SoundMixer.m_Active = false;
        }
        // Set after success or failure, since either one changes the open count or the active set.
        boolChanged = true;
      }
      if (boolChanged)
        assignSoundLines();
    }
    if (boolChanged)
      fireChanged();
  }

  //************************************************************************************************
  // Holds s_SyncMixers.
  private static void closeLine(SoundMixer p_SoundMixer)
  {
    SourceDataLine o_SourceDataLine = p_SoundMixer.m_SourceDataLine;
    if (o_SourceDataLine == null)
      return;
    // The field is cleared before closing. lostLine compares against it, so an error from a write
    // still in flight on this line is not reported as a lost card.
    p_SoundMixer.m_SourceDataLine = null;
    try
    {
      // flush drops the data still queued in the line before it is closed.
      o_SourceDataLine.flush();
      o_SourceDataLine.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  //************************************************************************************************
  private static void notifySoundCardLost(String p_Name)
  {
    // Nothing happens when notifications are off or there is no display.
    if ((!s_ShowNotificationSoundCardLost) || GraphicsEnvironment.isHeadless())
      return;
    // invokeLater keeps the mixing thread from waiting for the modal dialog.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        JOptionPane.showMessageDialog(null, TEXT_SOUNDCARD_LOST + p_Name, TITLE_SOUNDCARD_LOST, JOptionPane.WARNING_MESSAGE);
      }
    });
  }

  //################################################################################################
  // Settings: the active flag of each mixer, beside PlaySound.ini
  //************************************************************************************************
  private static File getSettingsFile()
  {
    return new File(OSChecker.getPathUserHomeConfigDirectory() + "/" + SETTINGSFILE_NAME);
  }

  //************************************************************************************************
  public static void saveSoundMixerSettings()
  {
    StringBuilder o_StringBuilder = new StringBuilder();
    synchronized (s_SyncMixers)
    {
      // The mixers are listed first, so the file names every mixer with its flag, including
      // inactive ones.
      listSoundMixers();
      // One line per mixer: name, description, active, separated by tabs.
      for (SoundMixer o_SoundMixer : s_SoundMixers)
      {
        // Example line: the mixer name, a tab, its description, a tab, then "true" or "false".
        o_StringBuilder.append(o_SoundMixer.getKey()).append('\t').append(o_SoundMixer.m_Active).append('\n');
      }
    }
    // The text is built under the lock and written outside it, so disk I/O never holds up the
    // mixing thread.
    File o_File = getSettingsFile();
    // The result of mkdirs is ignored; if the directory is missing, the FileWriter below throws
    // and the error is only printed.
    o_File.getAbsoluteFile().getParentFile().mkdirs();
    FileWriter o_FileWriter = null;
    try
    {
      o_FileWriter = new FileWriter(o_File);
      o_FileWriter.write(o_StringBuilder.toString());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (o_FileWriter != null)
          o_FileWriter.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
  }

  //************************************************************************************************
  public static void loadSoundMixerSettings()
  {
    synchronized (s_SyncMixers)
    {
      // The first load is the full listing, which reads the settings itself. Later loads only
      // re-read the file, and a missing file then leaves every flag as it was.
      if (s_SoundMixers == null)
        listSoundMixers();
      else
        readSettings();
    }
    // Fires even when nothing changed.
    fireChanged();
  }

  //************************************************************************************************
  // Sets the saved flags; a mixer the file does not name is inactive. False without a file.
  // Holds s_SyncMixers.
  private static boolean readSettings()
  {
    File o_File = getSettingsFile();
    // False makes the first listing fall back to activating the first mixer.
    if (!o_File.isFile())
      return false;
    HashMap<String, Boolean> o_ActiveFlags = new HashMap<String, Boolean>();
    BufferedReader o_BufferedReader = null;
    try
    {
      o_BufferedReader = new BufferedReader(new FileReader(o_File));
      String stringLine;
      while ((stringLine = o_BufferedReader.readLine()) != null)
      {
        // Lines with fewer than three fields are skipped and extra fields are ignored. A key that
        // appears twice takes its last flag.
        String[] stringFields = stringLine.split("\t");
        if (stringFields.length >= 3)
          o_ActiveFlags.put(stringFields[0] + "\t" + stringFields[1], Boolean.valueOf(stringFields[2].trim()));
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // A read error changes no flag, because the flags are applied only after the whole file has
      // been read.
      return false;
    }
    finally
    {
      try
      {
        if (o_BufferedReader != null)
          o_BufferedReader.close();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    for (SoundMixer o_SoundMixer : s_SoundMixers)
    {
      Boolean o_Active = o_ActiveFlags.get(o_SoundMixer.getKey());
      o_SoundMixer.m_Active = (o_Active != null) && o_Active.booleanValue();
      if (!o_SoundMixer.m_Active)
        closeLine(o_SoundMixer);
    }
    assignSoundLines();
    return true;
  }

  //################################################################################################
  // The mixing thread (daemon): takes the players' frames, sums them and writes them to every open
  // line; the blocking write paces real time. Idle, it refreshes the mixer list once a minute.
  //************************************************************************************************
  private static void runMixer()
  {
    // Grows only, and is reused across cycles.
    double[] doubleMix = new double[0];
    while (true)
    {
      int intFrames;
      synchronized (s_SyncPlayers)
      {
        intFrames = getFramesToMix();
        // Sleeps while there is nothing to mix and no refresh is due. wait releases s_SyncPlayers
        // so that plays can fill their rings, and the notifyAll in writeFrames wakes it early. The
        // one-second timeout lets the refresh fall due.
        while ((intFrames == 0) && (System.nanoTime() - s_LastRefreshNanos < REFRESH_NANOS))
        {
          try
          {
            s_SyncPlayers.wait(1000);
          }
          catch (InterruptedException e)
          {
          }
          intFrames = getFramesToMix();
        }
        if (intFrames > 0)
        {
          // The mix is frame-major: the value for frame f and sound line l sits at f ×
          // SOUND_SOUNDLINES_COUNT + l.
          if (doubleMix.length < intFrames * SOUND_SOUNDLINES_COUNT)
            doubleMix = new double[intFrames * SOUND_SOUNDLINES_COUNT];
          // Only the part used in this cycle is cleared.
          Arrays.fill(doubleMix, 0, intFrames * SOUND_SOUNDLINES_COUNT, 0.0);
          for (SoundBuffer_Player o_SoundBuffer_Player : s_SoundBuffer_Players)
          {
            o_SoundBuffer_Player.mixInto(doubleMix, intFrames);
          }
          // mixInto freed ring space, so writers blocked on a full ring and stopAndDrain waiters
          // wake to check again.
          s_SyncPlayers.notifyAll();
        }
      }
      // Runs outside s_SyncPlayers, also while sound is playing; a due refresh delays this cycle's
      // write by the time the enumeration takes.
      if (System.nanoTime() - s_LastRefreshNanos >= REFRESH_NANOS)
        refreshSoundMixers();
      if (intFrames > 0)
        writeLines(doubleMix, intFrames);
    }
  }

  //************************************************************************************************
  // The most frames any started player holds, at most one mixer cycle. Holds s_SyncPlayers.
  private static int getFramesToMix()
  {
    long longFrames = 0;
    for (SoundBuffer_Player o_SoundBuffer_Player : s_SoundBuffer_Players)
    {
      if (o_SoundBuffer_Player.m_Started)
        longFrames = Math.max(longFrames, o_SoundBuffer_Player.m_FramesWritten - o_SoundBuffer_Player.m_FramesRead);
    }
    // Uses the fullest ring, not the sum, capped at one mixer cycle and at least 1. Example: rings
    // holding 3000 and 500 frames with a 2205-frame cycle mix 2205 frames; the second ring adds to
    // the first 500 only. Stopped players are not counted, and their frames wait.
    return (int)Math.min(longFrames, Math.max(1, BUFFERSIZE_FRAMES_MIXER));
  }

  //************************************************************************************************
  // Maps the sound lines to each open line's channels, applies the main volume, clips, converts to
  // the line's PCM format and writes.
  private static void writeLines(double[] p_Mix, int p_Frames)
  {
    ArrayList<SoundMixer> o_SoundMixers = new ArrayList<SoundMixer>();
    ArrayList<SourceDataLine> o_SourceDataLines = new ArrayList<SourceDataLine>();
    ArrayList<Integer> o_FirstSoundLines = new ArrayList<Integer>();
    // Lines and first sound lines are copied under the lock, so the slow writes below never block
    // activation, refresh or the table.
    synchronized (s_SyncMixers)
    {
      for (SoundMixer o_SoundMixer : s_SoundMixers)
      {
        if (o_SoundMixer.m_SourceDataLine == null)
          continue;
        o_SoundMixers.add(o_SoundMixer);
        o_SourceDataLines.add(o_SoundMixer.m_SourceDataLine);
        o_FirstSoundLines.add(o_SoundMixer.m_FirstSoundLine);
      }
    }
    double doubleGain = s_MainGain;
    for (int intMixer = 0; intMixer < o_SoundMixers.size(); intMixer++)
    {
      SoundMixer o_SoundMixer = o_SoundMixers.get(intMixer);
      int intFirstSoundLine = o_FirstSoundLines.get(intMixer);
      AudioFormat o_AudioFormat = o_SoundMixer.m_AudioFormat;
      int intChannels = o_AudioFormat.getChannels();
      int intSampleBytes = o_AudioFormat.getSampleSizeInBits() / 8;
      boolean boolBigEndian = o_AudioFormat.isBigEndian();
      // Example for 16 bits: scale 32768, range -32768..32767. A mix value of 0.5 at gain 1
      // becomes 16384, and 1.2 gives 39322, which is clipped to 32767.
      double doubleScale = (double)(1L << (o_AudioFormat.getSampleSizeInBits() - 1));
      long longMax = (1L << (o_AudioFormat.getSampleSizeInBits() - 1)) - 1;
      // Example: 2205 frames × 2 channels × 2 bytes = 8820 bytes.
      int intBytes = p_Frames * intChannels * intSampleBytes;
      // A per-mixer buffer that only grows; only the mixing thread uses it.
      if ((o_SoundMixer.m_Bytes == null) || (o_SoundMixer.m_Bytes.length < intBytes))
        o_SoundMixer.m_Bytes = new byte[intBytes];
      byte[] bytesOut = o_SoundMixer.m_Bytes;
      int intByte = 0;
      for (int intFrame = 0; intFrame < p_Frames; intFrame++)
      {
        for (int intChannel = 0; intChannel < intChannels; intChannel++)
        {
          int intSoundLine = intFirstSoundLine + intChannel;
          double doubleValue = 0.0;
          // Channels whose sound line is out of range play silence.
          if ((intSoundLine >= 0) && (intSoundLine < SOUND_SOUNDLINES_COUNT))
            doubleValue = p_Mix[intFrame * SOUND_SOUNDLINES_COUNT + intSoundLine] * doubleGain;
          long longSample = Math.round(doubleValue * doubleScale);
          if (longSample > longMax)
            longSample = longMax;
          else if (longSample < -longMax - 1)
            longSample = -longMax - 1;
          for (int intSampleByte = 0; intSampleByte < intSampleBytes; intSampleByte++)
          {
            // Little-endian puts the lowest byte first and big-endian the highest. Example: -2 in
            // 16-bit little-endian is written as 0xFE, 0xFF.
            int intShift = boolBigEndian ? 8 * (intSampleBytes - 1 - intSampleByte) : 8 * intSampleByte;
            bytesOut[intByte++] = (byte)(longSample >> intShift);
          }
        }
      }
      SourceDataLine o_SourceDataLine = o_SourceDataLines.get(intMixer);
      try
      {
        // Blocks until the line has room; with several cards each one is written in turn.
        o_SourceDataLine.write(bytesOut, 0, intByte);
      }
      catch (Exception e)
      {
        // Any write failure is treated as a lost card.
        lostLine(o_SoundMixer, o_SourceDataLine);
      }
    }
  }

  //************************************************************************************************
  // A line that fails while it is still the mixer's own: the card is gone for this program.
  private static void lostLine(SoundMixer p_SoundMixer, SourceDataLine p_SourceDataLine)
  {
    synchronized (s_SyncMixers)
    {
      // A line that was already closed or replaced, for example by deactivation or a refresh while
      // this write was running, is not reported.
      if (p_SoundMixer.m_SourceDataLine != p_SourceDataLine)
        return;
      closeLine(p_SoundMixer);
      p_SoundMixer.m_Active = false;
      assignSoundLines();
    }
    // The dialog and the listeners run outside the lock.
    notifySoundCardLost(p_SoundMixer.getName());
    fireChanged();
  }

  //################################################################################################
  // One playback mixer of the machine, as the table shows it.
  static class SoundMixer
  {
    final Mixer.Info m_MixerInfo;
    final Mixer m_Mixer;
    // The line's PCM format, with the mixer's channel count.
    final AudioFormat m_AudioFormat;
    /**
     * Volatile because the table reads the flag without a lock.
     */
    volatile boolean m_Active = false;
    volatile int m_FirstSoundLine = -1;
    /**
     * Read and written only under s_SyncMixers; writeLines copies it there before writing.
     */
    SourceDataLine m_SourceDataLine = null;
    /**
     * Used only by the mixing thread in writeLines.
     */
    private byte[] m_Bytes = null;

    SoundMixer(Mixer.Info p_MixerInfo, Mixer p_Mixer, AudioFormat p_AudioFormat)
    {
      m_MixerInfo = p_MixerInfo;
      m_Mixer = p_Mixer;
      m_AudioFormat = p_AudioFormat;
    }

    String getName()
    {
      return m_MixerInfo.getName();
    }

    String getKey()
    {
      // The key identifies the mixer across refreshes and in the settings file.
      return m_MixerInfo.getName() + "\t" + m_MixerInfo.getDescription();
    }
  }

  //################################################################################################
  // Implemented by whatever owns a Sound_Lines (a sound object, the track-bounce output).
  public interface Sound_Lines_Parent
  {
    public Sound_Lines getSound_Lines();
    public String getName();
    public String getSourceName();
    public boolean addSoundLineFactor(int p_ParentChannel, int p_SoundLineNumber, double p_VolumeFactor, boolean p_Proof);
    public boolean removeSoundLineFactor(int p_ParentChannel, int p_SoundLineNumber);
  }

  //################################################################################################
  // One routing: a sound line (0-based) and its volume factor (1.0 = unity). Immutable.
  public static class SoundLineFactor
  {
    /**
     * 0-based, in the range 0 to SOUND_SOUNDLINES_COUNT - 1, because factors are created only by
     * addSoundLineFactor, which checks the range.
     */
    private final int m_SoundLineNumber;
    private final double m_VolumeFactor;

    private SoundLineFactor(int p_SoundLineNumber, double p_VolumeFactor)
    {
      m_SoundLineNumber = p_SoundLineNumber;
      m_VolumeFactor = p_VolumeFactor;
    }

    public int getSoundLineNumber()
    {
      return m_SoundLineNumber;
    }

    public double getVolumeFactor()
    {
      return m_VolumeFactor;
    }
  }

  //################################################################################################
  // The factors of one channel, ordered by sound line. Immutable.
  public static class Sound_Channel_Lines
  {
    /**
     * Sorted by ascending sound line with at most one entry per line, as addSoundLineFactor keeps
     * it.
     */
    private final SoundLineFactor[] m_SoundLineFactors;

    private Sound_Channel_Lines(SoundLineFactor[] p_SoundLineFactors)
    {
      m_SoundLineFactors = p_SoundLineFactors;
    }

    public int getSoundLineFactorsCount()
    {
      return m_SoundLineFactors.length;
    }

    public SoundLineFactor getSoundLineFactorByIndex(int p_Index)
    {
      // An index out of range gives null instead of an exception.
      if ((p_Index < 0) || (p_Index >= m_SoundLineFactors.length))
        return null;
      return m_SoundLineFactors[p_Index];
    }

    // The factor for a sound line, or null.
    private SoundLineFactor getSoundLineFactor(int p_SoundLineNumber)
    {
      // A linear scan over at most SOUND_SOUNDLINES_COUNT entries.
      for (SoundLineFactor o_SoundLineFactor : m_SoundLineFactors)
      {
        if (o_SoundLineFactor.m_SoundLineNumber == p_SoundLineNumber)
          return o_SoundLineFactor;
      }
      return null;
    }
  }

  //################################################################################################
  // The routing table of a parent: for each parent channel the sound lines it feeds and at which
  // volume. Every change replaces the immutable channel array, so the play thread reads it without
  // locking while the UI edits it.
  public static class Sound_Lines implements Externalizable
  {
    /**
     * Written first by writeExternal; readExternal rejects any other value.
     */
    private static final int EXTERNAL_VERSION = 1;
    /**
     * Shared by every new channel, which works because it never changes.
     */
    private static final Sound_Channel_Lines EMPTY_CHANNEL_LINES = new Sound_Channel_Lines(new SoundLineFactor[0]);

    /**
     * Serializes writers only; readers take the volatile array without it.
     */
    private final Object m_SyncSound_Lines = new Object();
    private volatile String m_ParentType = "";
    // One entry per parent channel; its length is the parent channel count.
    private volatile Sound_Channel_Lines[] m_Sound_Channel_Lines = new Sound_Channel_Lines[0];

    /**
     * Externalizable needs a public no-argument constructor to recreate the object before
     * readExternal.
     */
    public Sound_Lines()
    {
    }

    //************************************************************************************************
    // Removes all channels and factors; the parent type stays.
    public void clear()
    {
      synchronized (m_SyncSound_Lines)
      {
        m_Sound_Channel_Lines = new Sound_Channel_Lines[0];
      }
    }

    //************************************************************************************************
    // Holds nothing to release; the object stays usable, as pooled descriptions are reused.
    public void close()
    {
    }

    //************************************************************************************************
    public void setParentType(String p_ParentType)
    {
      // Null becomes "", so equals and hashCode need no null checks.
      m_ParentType = (p_ParentType == null) ? "" : p_ParentType;
    }

    //************************************************************************************************
    int getParentChannelCount()
    {
      return m_Sound_Channel_Lines.length;
    }

    //************************************************************************************************
    // Channels beyond a smaller count are dropped, new channels start without factors.
    public void setParentChannelCount(int p_ChannelCount)
    {
      synchronized (m_SyncSound_Lines)
      {
        // A negative count is treated as 0.
        m_Sound_Channel_Lines = resize(m_Sound_Channel_Lines, Math.max(0, p_ChannelCount));
      }
    }

    //************************************************************************************************
    private static Sound_Channel_Lines[] resize(Sound_Channel_Lines[] p_Sound_Channel_Lines, int p_ChannelCount)
    {
      // Arrays.copyOf truncates or pads with null; the loop replaces the padding with the empty
      // channel. Example: 2 to 4 channels fills indexes 2 and 3.
      Sound_Channel_Lines[] o_Sound_Channel_Lines = Arrays.copyOf(p_Sound_Channel_Lines, p_ChannelCount);
      for (int intChannel = p_Sound_Channel_Lines.length; intChannel < p_ChannelCount; intChannel++)
      {
        o_Sound_Channel_Lines[intChannel] = EMPTY_CHANNEL_LINES;
      }
      return o_Sound_Channel_Lines;
    }

    //************************************************************************************************
    // Routes a channel to a sound line, or changes the volume of that route. The line must exist;
    // with p_Proof the channel must be below the parent channel count, without it the count grows.
    // True if added or changed.
    public boolean addSoundLineFactor(int p_ParentChannel, int p_SoundLineNumber, double p_VolumeFactor, boolean p_Proof)
    {
      // Checked before locking; a negative channel or an out-of-range line always gives false.
      if ((p_SoundLineNumber < 0) || (p_SoundLineNumber >= SOUND_SOUNDLINES_COUNT) || (p_ParentChannel < 0))
        return false;
      synchronized (m_SyncSound_Lines)
      {
        Sound_Channel_Lines[] o_Sound_Channel_Lines = m_Sound_Channel_Lines;
        if (p_ParentChannel >= o_Sound_Channel_Lines.length)
        {
          if (p_Proof)
            return false;
          // Without p_Proof the table grows to the channel. Example: 2 channels and channel 5 give
          // 6 channels, with 2 to 4 empty.
          o_Sound_Channel_Lines = resize(o_Sound_Channel_Lines, p_ParentChannel + 1);
        }
        else
          o_Sound_Channel_Lines = o_Sound_Channel_Lines.clone();
        SoundLineFactor[] o_SoundLineFactors = o_Sound_Channel_Lines[p_ParentChannel].m_SoundLineFactors;
        ArrayList<SoundLineFactor> o_NewFactors = new ArrayList<SoundLineFactor>();
        boolean boolDone = false;
        for (SoundLineFactor o_SoundLineFactor : o_SoundLineFactors)
        {
          if (o_SoundLineFactor.m_SoundLineNumber == p_SoundLineNumber)
          {
            // An identical volume (exact ==) answers false and discards the copy; the published
            // array is untouched.
            if (o_SoundLineFactor.m_VolumeFactor == p_VolumeFactor)
              return false;
            o_NewFactors.add(new SoundLineFactor(p_SoundLineNumber, p_VolumeFactor));
            boolDone = true;
            continue;
          }
          if ((!boolDone) && (o_SoundLineFactor.m_SoundLineNumber > p_SoundLineNumber))
          {
            o_NewFactors.add(new SoundLineFactor(p_SoundLineNumber, p_VolumeFactor));
            boolDone = true;
          }
          o_NewFactors.add(o_SoundLineFactor);
        }
        if (!boolDone)
          o_NewFactors.add(new SoundLineFactor(p_SoundLineNumber, p_VolumeFactor));
        o_Sound_Channel_Lines[p_ParentChannel] = new Sound_Channel_Lines(o_NewFactors.toArray(new SoundLineFactor[0]));
        // One volatile write publishes the new channel and any growth together.
        m_Sound_Channel_Lines = o_Sound_Channel_Lines;
        return true;
      }
    }

    //************************************************************************************************
    // True if the route existed.
    public boolean removeSoundLineFactor(int p_ParentChannel, int p_SoundLineNumber)
    {
      synchronized (m_SyncSound_Lines)
      {
        Sound_Channel_Lines o_Sound_Channel_Lines = getSound_Channel_Lines(p_ParentChannel);
        // An unknown channel or line answers false without copying anything.
        if ((o_Sound_Channel_Lines == null) || (o_Sound_Channel_Lines.getSoundLineFactor(p_SoundLineNumber) == null))
          return false;
        ArrayList<SoundLineFactor> o_NewFactors = new ArrayList<SoundLineFactor>();
        for (SoundLineFactor o_SoundLineFactor : o_Sound_Channel_Lines.m_SoundLineFactors)
        {
          if (o_SoundLineFactor.m_SoundLineNumber != p_SoundLineNumber)
            o_NewFactors.add(o_SoundLineFactor);
        }
        // Inside the lock this is the same array that getSound_Channel_Lines just read.
        Sound_Channel_Lines[] o_Sound_Channel_Lines_New = m_Sound_Channel_Lines.clone();
        o_Sound_Channel_Lines_New[p_ParentChannel] = new Sound_Channel_Lines(o_NewFactors.toArray(new SoundLineFactor[0]));
        m_Sound_Channel_Lines = o_Sound_Channel_Lines_New;
        return true;
      }
    }

    //************************************************************************************************
    // Null for a channel the parent does not have.
    public Sound_Channel_Lines getSound_Channel_Lines(int p_Channel)
    {
      // Read once, so the check and the index use the same array.
      Sound_Channel_Lines[] o_Sound_Channel_Lines = m_Sound_Channel_Lines;
      if ((p_Channel < 0) || (p_Channel >= o_Sound_Channel_Lines.length))
        return null;
      return o_Sound_Channel_Lines[p_Channel];
    }

    //************************************************************************************************
    // The number of factors of a channel, 0 if none.
    public int getSound_Channel_LinesCount(int p_Channel)
    {
      Sound_Channel_Lines o_Sound_Channel_Lines = getSound_Channel_Lines(p_Channel);
      if (o_Sound_Channel_Lines == null)
        return 0;
      return o_Sound_Channel_Lines.getSoundLineFactorsCount();
    }

    //************************************************************************************************
    public SoundLineFactor getSoundLineFactorByIndex(int p_Channel, int p_Index)
    {
      Sound_Channel_Lines o_Sound_Channel_Lines = getSound_Channel_Lines(p_Channel);
      if (o_Sound_Channel_Lines == null)
        return null;
      return o_Sound_Channel_Lines.getSoundLineFactorByIndex(p_Index);
    }

    //************************************************************************************************
    // Copies type, channels and factors into p_Sound_Lines (the parts are immutable and shared).
    public void copyTo(Sound_Lines p_Sound_Lines)
    {
      // Copying onto itself does nothing. Sharing the immutable array is enough, because a later
      // edit on either side replaces only its own field.
      if ((p_Sound_Lines == null) || (p_Sound_Lines == this))
        return;
      synchronized (p_Sound_Lines.m_SyncSound_Lines)
      {
        p_Sound_Lines.m_ParentType = m_ParentType;
        p_Sound_Lines.m_Sound_Channel_Lines = m_Sound_Channel_Lines;
      }
    }

    //************************************************************************************************
    @Override
    public boolean equals(Object p_Object)
    {
      if (p_Object == this)
        return true;
      if (!(p_Object instanceof Sound_Lines))
        return false;
      Sound_Lines o_Sound_Lines = (Sound_Lines)p_Object;
      if (!m_ParentType.equals(o_Sound_Lines.m_ParentType))
        return false;
      Sound_Channel_Lines[] o_Channels1 = m_Sound_Channel_Lines;
      Sound_Channel_Lines[] o_Channels2 = o_Sound_Lines.m_Sound_Channel_Lines;
      if (o_Channels1.length != o_Channels2.length)
        return false;
      for (int intChannel = 0; intChannel < o_Channels1.length; intChannel++)
      {
        // Compared entry by entry, which works because both channels are kept sorted by line.
        SoundLineFactor[] o_Factors1 = o_Channels1[intChannel].m_SoundLineFactors;
        SoundLineFactor[] o_Factors2 = o_Channels2[intChannel].m_SoundLineFactors;
        if (o_Factors1.length != o_Factors2.length)
          return false;
        for (int intIndex = 0; intIndex < o_Factors1.length; intIndex++)
        {
          if (o_Factors1[intIndex].m_SoundLineNumber != o_Factors2[intIndex].m_SoundLineNumber)
            return false;
          // Double.compare counts NaN as equal to NaN and 0.0 as different from -0.0, which
          // matches Double.hashCode below.
          if (Double.compare(o_Factors1[intIndex].m_VolumeFactor, o_Factors2[intIndex].m_VolumeFactor) != 0)
            return false;
        }
      }
      return true;
    }

    //************************************************************************************************
    @Override
    public int hashCode()
    {
      // Uses exactly the fields that equals compares, so equal routings hash alike.
      int intHash = m_ParentType.hashCode();
      for (Sound_Channel_Lines o_Sound_Channel_Lines : m_Sound_Channel_Lines)
      {
        intHash = intHash * 31 + o_Sound_Channel_Lines.m_SoundLineFactors.length;
        for (SoundLineFactor o_SoundLineFactor : o_Sound_Channel_Lines.m_SoundLineFactors)
        {
          intHash = intHash * 31 + o_SoundLineFactor.m_SoundLineNumber;
          intHash = intHash * 31 + Double.hashCode(o_SoundLineFactor.m_VolumeFactor);
        }
      }
      return intHash;
    }

    //************************************************************************************************
    // version, parent type, channel count, then per channel: factor count, (line, volume)...
    public void writeExternal(ObjectOutput p_ObjectOutput) throws IOException
    {
      String stringParentType = m_ParentType;
      // Each volatile field is read once, so a concurrent edit cannot mix two versions into one
      // stream. Example: a "Preview" routing of two channels writes 1, "Preview", 2, then 1, (0,
      // 1.0), then 1, (1, 1.0).
      Sound_Channel_Lines[] o_Sound_Channel_Lines = m_Sound_Channel_Lines;
      p_ObjectOutput.writeInt(EXTERNAL_VERSION);
      p_ObjectOutput.writeUTF(stringParentType);
      p_ObjectOutput.writeInt(o_Sound_Channel_Lines.length);
      for (Sound_Channel_Lines o_Channel : o_Sound_Channel_Lines)
      {
        p_ObjectOutput.writeInt(o_Channel.m_SoundLineFactors.length);
        for (SoundLineFactor o_SoundLineFactor : o_Channel.m_SoundLineFactors)
        {
          p_ObjectOutput.writeInt(o_SoundLineFactor.m_SoundLineNumber);
          p_ObjectOutput.writeDouble(o_SoundLineFactor.m_VolumeFactor);
        }
      }
    }

    //************************************************************************************************
    public void readExternal(ObjectInput p_ObjectInput) throws IOException, ClassNotFoundException
    {
      int intVersion = p_ObjectInput.readInt();
      if (intVersion != EXTERNAL_VERSION)
        throw new IOException("Sound_Lines: unknown version " + intVersion);
      String stringParentType = p_ObjectInput.readUTF();
      int intChannelCount = p_ObjectInput.readInt();
      if (intChannelCount < 0)
        throw new IOException("Sound_Lines: channel count " + intChannelCount);
      // The stream is read into a fresh object and copied over at the end, so a failure midway
      // leaves this object unchanged and readers never see a half-read routing.
      Sound_Lines o_Sound_Lines = new Sound_Lines();
      o_Sound_Lines.setParentChannelCount(intChannelCount);
      for (int intChannel = 0; intChannel < intChannelCount; intChannel++)
      {
        int intFactors = p_ObjectInput.readInt();
        for (int intFactor = 0; intFactor < intFactors; intFactor++)
        {
          int intSoundLineNumber = p_ObjectInput.readInt();
          double doubleVolumeFactor = p_ObjectInput.readDouble();
          // The channel is always in range here. Line numbers out of range are dropped without an
          // error, a repeated line takes the last volume that differs, and the sort order is
          // rebuilt whatever order the stream had.
          o_Sound_Lines.addSoundLineFactor(intChannel, intSoundLineNumber, doubleVolumeFactor, true);
        }
      }
      o_Sound_Lines.setParentType(stringParentType);
      o_Sound_Lines.copyTo(this);
    }
  }

  //################################################################################################
  // The output of one play: a ring of sound-line frames that the mixing thread empties at the
  // sound card's pace. writeFrames blocks while the ring is full; with no open line it answers -1
  // at once, so the play paces itself.
  public static class SoundBuffer_Player
  {
    /**
     * Capacity in frames; the ring holds capacity × SOUND_SOUNDLINES_COUNT doubles.
     */
    private final int m_CapacityFrames;
    private final double[] m_Ring;
    // Guarded by s_SyncPlayers.
    private long m_FramesWritten = 0;
    private long m_FramesRead = 0;
    private boolean m_Started = false;
    // Raised by stopAndDrain and close, so that a blocked write returns.
    private int m_Generation = 0;

    private SoundBuffer_Player(int p_CapacityFrames)
    {
      m_CapacityFrames = p_CapacityFrames;
      m_Ring = new double[p_CapacityFrames * SOUND_SOUNDLINES_COUNT];
    }

    //************************************************************************************************
    // Joins the mix and opens the lines of the active mixers; cheap when already done.
    public void start()
    {
      synchronized (s_SyncPlayers)
      {
        if (!m_Started)
        {
          m_Started = true;
          // A player stopped by stopAndDrain is still in the list, so it is not added twice.
          if (!s_SoundBuffer_Players.contains(this))
            s_SoundBuffer_Players.add(this);
        }
      }
      // Called outside s_SyncPlayers because it takes s_SyncMixers and may call listeners. It runs
      // on every start, so a mixer activated in the table gets its line at the next play.
      openLines();
    }

    //************************************************************************************************
    // p_SoundLines holds p_Frames interleaved frames of SOUND_SOUNDLINES_COUNT values. Returns the
    // frames taken (the call paced real time), or -1 if no line is open.
    public int writeFrames(double[] p_SoundLines, int p_Frames)
    {
      // With no open line nothing would empty the ring, so the call answers at once.
      if (s_OpenLinesCount <= 0)
        return -1;
      int intWritten = 0;
      synchronized (s_SyncPlayers)
      {
        int intGeneration = m_Generation;
        // The loop also ends when the player is not started, so a write before start returns 0.
        while ((intWritten < p_Frames) && (intGeneration == m_Generation) && m_Started)
        {
          // Example: capacity 4410, 10000 written and 7000 read leave 3000 pending and 1410 free.
          int intFree = m_CapacityFrames - (int)(m_FramesWritten - m_FramesRead);
          if (intFree <= 0)
          {
            // A card lost while waiting ends the call with -1, even when part of p_Frames was
            // already taken.
            if (s_OpenLinesCount <= 0)
              return -1;
            try
            {
              // wait releases the lock so the mixing thread can drain the ring; its notifyAll
              // wakes this call, and the 100 ms timeout brings a recheck.
              s_SyncPlayers.wait(100);
            }
            catch (InterruptedException e)
            {
              // Keeps the interrupt flag set for the caller and returns the frames taken so far.
              Thread.currentThread().interrupt();
              break;
            }
            continue;
          }
          int intFrames = Math.min(intFree, p_Frames - intWritten);
          for (int intFrame = 0; intFrame < intFrames; intFrame++)
          {
            // The modulo wraps each frame around the ring; each frame copies
            // SOUND_SOUNDLINES_COUNT values.
            int intRingFrame = (int)((m_FramesWritten + intFrame) % m_CapacityFrames);
            System.arraycopy(p_SoundLines, (intWritten + intFrame) * SOUND_SOUNDLINES_COUNT, m_Ring, intRingFrame * SOUND_SOUNDLINES_COUNT, SOUND_SOUNDLINES_COUNT);
          }
          m_FramesWritten += intFrames;
          intWritten += intFrames;
          // Wakes the mixing thread waiting for frames.
          s_SyncPlayers.notifyAll();
        }
      }
      return intWritten;
    }

    //************************************************************************************************
    // Adds up to p_Frames pending frames into p_Mix. Holds s_SyncPlayers.
    private void mixInto(double[] p_Mix, int p_Frames)
    {
      if (!m_Started)
        return;
      // Takes no more than is pending; the frames come from getFramesToMix.
      int intFrames = (int)Math.min(p_Frames, m_FramesWritten - m_FramesRead);
      for (int intFrame = 0; intFrame < intFrames; intFrame++)
      {
        int intRingBase = (int)((m_FramesRead + intFrame) % m_CapacityFrames) * SOUND_SOUNDLINES_COUNT;
        int intMixBase = intFrame * SOUND_SOUNDLINES_COUNT;
        for (int intSoundLine = 0; intSoundLine < SOUND_SOUNDLINES_COUNT; intSoundLine++)
        {
          p_Mix[intMixBase + intSoundLine] += m_Ring[intRingBase + intSoundLine];
        }
      }
      // Advancing the read counter frees the space for writeFrames.
      m_FramesRead += intFrames;
    }

    //************************************************************************************************
    // Stops the player after its pending frames have gone to the sound card (so the end of a sound
    // is not cut); start() resumes it.
    public void stopAndDrain()
    {
      synchronized (s_SyncPlayers)
      {
        int intGeneration = m_Generation;
        // The deadline is the pending play time plus one second. Example: 4410 pending frames at
        // 44100 Hz give 0.1 s + 1 s = 1.1 s.
        long longEndNanos = System.nanoTime() + 1000000000L + (long)((m_FramesWritten - m_FramesRead) * 1000000000.0 / DEFAULT_AUDIOFORMAT.getFrameRate());
        // Waiting ends when the ring is empty, when another stop or close raised the generation,
        // when no line is left to drain it, or at the deadline.
        while (m_Started && (m_FramesWritten > m_FramesRead) && (intGeneration == m_Generation) && (s_OpenLinesCount > 0)
            && (System.nanoTime() < longEndNanos))
        {
          try
          {
            s_SyncPlayers.wait(20);
          }
          catch (InterruptedException e)
          {
            Thread.currentThread().interrupt();
            break;
          }
        }
        m_Started = false;
        // Frames left over after the deadline are dropped. The raised generation makes a
        // writeFrames blocked in another thread return.
        m_FramesRead = m_FramesWritten;
        m_Generation++;
        s_SyncPlayers.notifyAll();
      }
    }

    //************************************************************************************************
    // Leaves the mix at once, dropping the pending frames; the sound card lines stay open for the
    // other players.
    public void close()
    {
      synchronized (s_SyncPlayers)
      {
        m_Started = false;
        m_FramesRead = m_FramesWritten;
        m_Generation++;
        // A closed player can still be started again, since start adds it back to the list.
        s_SoundBuffer_Players.remove(this);
        s_SyncPlayers.notifyAll();
      }
    }
  }
}
