/*
 * Acts as the static hub for the sound side of the application. It keeps a registry of loaded
 * sound files (LiveShowSoundHD entries in a shared table model locked by s_SyncHD) and shows the
 * dialogs for missing, duplicated or unwritable files. It also records which files an export has
 * written, with their partial MD5 sums. It pools PlayPrefetchBuffer objects, each of which decodes
 * one sound object's PCM file into a ring of doubles: readPlay copies frames out of the ring, and
 * when the ring runs low it queues a refill on the shared PlayBufferThread worker, which calls
 * fillBufferRun. A buffer comes from getPlayBuffer, needs initPlay before readPlay, and goes back
 * through releasePlayBuffer. The single instance listens to every registered HD and drops it from
 * the registry when it closes.
 */
package StartPackage;

import FileToolPackage.FileSelection_2;
import FileToolPackage.FileTools;

import LanguageTools.LiveLanguagePackage.LiveLanguage;
import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import LiveShowControlObjects.ControlGroup;

import LiveShowObjectPackage.LiveShowJingle;
import LiveShowObjectPackage.LiveShowObjectDescription;
import LiveShowObjectPackage.LiveShowObjectInterface;
import LiveShowObjectPackage.LiveShowProjectDescription;

import LanmeLin.PlaySound;

import PrileNor.LiveShowSoundHDView;
import PrileNor.LiveShowSoundMixersInternalFrame;

import SoundPackage.SoundMixers;

import QuadaNo.LiveShowSoundHD;
import QuadaNo.LiveShowSoundHDListener;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;
import QuaroNo.LiveShowSoundVIP;

import SwingFramePackage.JOptionDialog;

import com.formdev.flatlaf.util.SystemFileChooser;

import java.awt.Font;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class LiveShowSoundSystem implements LiveShowSoundHDListener
{   public static boolean DEBUG_ON = false;
    
    /**
     * Only filter offered by loadSoundFile's open dialog, so the file chooser lists just these
     * extensions.
     */
    public  static SystemFileChooser.FileNameExtensionFilter FILENAME_FILTER_SOUND = FileSelection_2.createChooseableFileFilter("Sound/Video", new String[]{"avi", "mp4", "mpg", "mp2", "wmv", "mov", "ogg", "amv", "asf", "divx", "flv", "dv", "iso", "mpeg1", "mpeg2", "mpeg4", "mkv", "vob", "wav", "mp3", "wma", "aac", "aif", "aiff"});
    /**
     * Appended to the project path by exportLiveShowSoundObject to form the folder where export
     * name collisions are checked.
     */
    public  static String              FILENAME_SOUNDDIRECTORY = "/SoundFiles";
    public  static final String        FOLDER_LANGUAGES = "Languages";
    
    /**
     * Set by init from the default locale; getLanguageLocale falls back to Locale.getDefault()
     * while this is still null.
     */
    public  static Locale              s_LanguageLocale = null;
    /**
     * Filled by init, which passes the locale itself to UIManager.getFont as the lookup key.
     */
    public  static Font                s_FontDefault    = null;

    /**
     * Title suffix of the missing-file dialog; searchLostSoundFile puts the file name in front of
     * it, and the annotation marks it for replacement by LiveLanguage.
     */
    @LiveLanguageString public static String FILENOTFOUND_TITEL           = "not found - search new position";
    /**
     * Body of the missing-file dialog; searchLostSoundFile places it under the bold, centred file
     * name.
     */
    @LiveLanguageString public static String FILENOTFOUND_REMARK          = "<html>not found!<br>You can: <br>search for the file not found<br>or discard all media objects that use this file<br>or discard all media objects whose media file is not found.</html>";
    /**
     * The three button labels, in this order, map to YES (search), NO (discard) and CANCEL
     * (discard all) in searchLostSoundFile's switch.
     */
    @LiveLanguageString public static String FILENOTFOUND_BUTTON_SEARCH   = "search";
    @LiveLanguageString public static String FILENOTFOUND_BUTTON_DISCARD  = "discard";
    @LiveLanguageString public static String FILENOTFOUND_BUTTON_DISCARDALL  = "discard all";
    /**
     * Set when the user chooses "discard all"; from then on searchLostSoundFile returns null
     * without a dialog until setLiveShowProjectDescription clears it for the next project.
     */
    public static boolean s_FIleNotFoundCancelAll = false;

    /**
     * Shown by createLiveShowSoundHD only when loading fails for a file that exists on disk.
     */
    @LiveLanguageString public static  String SOUNDFILEERROR_REMARK = "<html>The soundfile could not be opened or converted.<br>Either the file is cor</html>";

    /**
     * Title prefix; showOptionPane_WarningWritable appends the directory's absolute path to it.
     */
    @LiveLanguageString public static  String FILENOTWRITEPERMISSION_TITEL    = "No write permission: ";
    /**
     * The four lines below are joined with line breaks, in this order, into the body of the
     * no-write-permission dialog.
     */
    @LiveLanguageString public static  String FILENOTWRITEPERMISSION_REASON   = "You want to load the soundfile from a location with no write permission.";
    @LiveLanguageString public static  String FILENOTWRITEPERMISSION_EFFECT   = "No graphics can be calculated and saved by the software.";
    @LiveLanguageString public static  String FILENOTWRITEPERMISSION_REMARK   = "It's better to copy the file to another location with write permissions and load it from there!";
    @LiveLanguageString public static  String FILENOTWRITEPERMISSION_QUESTION = "Do you want to load the file nevertheless?";
    
    /**
     * Title prefix used both by the information dialog for a name collision and by the rename
     * prompt in showOptionPane_ReplaceFileDuplication.
     */
    @LiveLanguageString public static  String FILEDUPLICATION_TITEL   = "Soundfile names duplicated";
    @LiveLanguageString public static  String FILEDUPLICATION_REASON  = "The sound-files will have identically names.";
    @LiveLanguageString public static  String FILEDUPLICATION_EFFECT  = "This may occur problems when the soundfiles will be exported!";
    @LiveLanguageString public static  String FILEDUPLICATION_REMARK  = "You should first rename the file and then load it again!";

    /**
     * Texts of the confirm dialog shown when two files share a name but lie in different places.
     */
    @LiveLanguageString public static  String FILEDUPLICATIONSAMECONTENT_TITEL    = "Soundfile already exists";
    @LiveLanguageString public static  String FILEDUPLICATIONSAMECONTENT_REASON   = "The sound-files have identically names but different location.";
    @LiveLanguageString public static  String FILEDUPLICATIONSAMECONTENT_EFFECT   = "Problems occurs when files with the same name but different content are used.";
    @LiveLanguageString public static  String FILEDUPLICATIONSAMECONTENT_REMARK   = "The contents of the files seems to be equal!";
    @LiveLanguageString public static  String FILEDUPLICATIONSAMECONTENT_QUESTION = "Do you want to load the existing file instead?";

    /**
     * Texts of the rename prompt that exportLiveShowSoundObject shows when the target folder
     * already holds a different file with the same name.
     */
    @LiveLanguageString public static  String FILEREPLACEMENT_REASON   = "The sound-files have identically names.";
    @LiveLanguageString public static  String FILEREPLACEMENT_EFFECT   = "If You don't change the name the files will be overwritten!";
    @LiveLanguageString public static  String FILEREPLACEMENT_REMARK   = "The following file should be renamed, except you are shure that the contents are identically!";
    @LiveLanguageString public static  String FILEREPLACEMENT_QUESTION = "Enter a new name:";
    
    @LiveLanguageString public static  String ERROR_NOMIXERFOUND = "No matching mixer was found!";

    @LiveLanguageString public static String LOAD_SOUNDFILE = "Load Soundfile";

    /**
     * Project currently open; replaced only through setLiveShowProjectDescription, which also
     * resets per-project state.
     */
    private static LiveShowProjectDescription      s_LiveShowProjectDescription = null;
    /**
     * Refers to the static model held by LiveShowSoundHD, so both classes see the same entries;
     * every loop over it here runs under s_SyncHD.
     */
    private static LiveShowSoundHD.SoundHDTableModel s_SoundHDTableModel   = LiveShowSoundHD.s_SoundHDTableModel;
    /**
     * Created when the class initialises and handed out by getLiveShowSoundHDView.
     */
    public  static LiveShowSoundHDView              s_LiveShowSoundHDView  = new LiveShowSoundHDView();
    private static LiveShowSoundMixersInternalFrame s_LiveShowSoundMixersInternalFrame = null;
    /**
     * Single slot; removeLiveShowSoundVIP empties it only when passed the same instance it holds.
     */
    private static LiveShowSoundVIP                s_LiveShowSoundVIP = null;
    
    private static ArrayList<LiveShowSoundObject> s_JingleObjects = new ArrayList<LiveShowSoundObject>();
    private static final Object                   s_SyncJingles  = new Object();
    
    /**
     * Pool of released prefetch buffers, reused oldest first by getPlayBuffer; all access is under
     * s_SyncPlayBuffer.
     */
    private static ArrayList<PlayPrefetchBuffer>   s_PlayBuffersReleased = new ArrayList<PlayPrefetchBuffer>();

    /**
     * The listener attached to every registered LiveShowSoundHD, so eventHDClosing can drop each
     * closed HD from the registry; creating it also runs init.
     */
    public static LiveShowSoundSystem s_SingleInstance = new LiveShowSoundSystem();
    private static final Object       s_SyncVIP        = new Object();
    private static final Object       s_SyncHD         = new Object();
    private static final Object       s_SyncPlayBuffer = new Object();
    
    /**
     * Shared fill worker; readPlay and setPosition_Frame queue refills on it, and
     * PlayBufferThread.close sets this field to null.
     */
    public static PlayBufferThread    s_ThreadFillPlayBuffer = new PlayBufferThread();
    
    /**
     * Registered PlaySound instances; addPlaySound refuses nulls and duplicates.
     */
    private static ArrayList<PlaySound> s_PlaySounds = new ArrayList<PlaySound>();
    
    /**
     * Guards the three export collections below, which exportedFileList_Clear always empties
     * together.
     */
    private static final Object s_SyncExport = new Object();
    /**
     * Parallel to s_ExportedFileCheckSums: the checksum of the file at index i is stored at index
     * i of that list, so every add and remove touches both lists at the same index.
     */
    private static ArrayList<File>    s_ExportedFiles = new ArrayList<File>();
    private static ArrayList<String>  s_ExportedFileCheckSums = new ArrayList<String>();
    /**
     * Maps a source sound file's path to the file name it was exported under, so later objects
     * that share the file reuse that name without asking again.
     */
    private static HashMap<String,String>   s_ExportedReplacement = new HashMap<String,String>();
    
    /**
     * Last directory used for opening; setLastOpenedFilePath persists changes through
     * PlaySound.writeIni, while searchLostSoundFile updates it directly.
     */
    public static  File     s_LastOpenFilePath  = null;
    
    public static ControlGroup s_ControlGroup_Active = null;
    
    public static WindowFocusListener s_HelpFocusListener;
    
    public LiveShowSoundSystem()
    {   this.initMembers();
        this.init();
        // Registers the instance with LiveLanguage so it takes part in language changes.
        LiveLanguage.addLanguageListener(this, null);
        SoundMixers.showNotificationSoundCardLost(true);
    }

    /**
     * Captures the default locale and the UIManager font looked up with it; getLanguageLocale and
     * getFontDefault return what this stores.
     */
    private static void init()
    {   s_LanguageLocale = Locale.getDefault();
        s_FontDefault = UIManager.getFont(s_LanguageLocale);
    }

    private void initMembers()
    {
    }

    /**
     * Empties the pool of sound object descriptions kept by LiveShowSoundObjectDescription when a
     * project is closed.
     */
    public static void closeProject()
    {   LiveShowSoundObjectDescription.poolClear();
    }
    
    /**
     * Switching projects also clears the stored file positions of sound objects and re-enables the
     * missing-file dialog, so the new project asks again for each lost file.
     */
    public static void setLiveShowProjectDescription(LiveShowProjectDescription p_LiveShowProjectDescription)
    {   s_LiveShowProjectDescription = p_LiveShowProjectDescription;
        LiveShowSoundObject.clearHashMapFilePositions();
        s_FIleNotFoundCancelAll = false;
    }
    
    public static LiveShowProjectDescription getLiveShowProjectDescription()
    {   return s_LiveShowProjectDescription;
    }

    /**
     * Never returns null: until init has run, the platform default locale is returned.
     */
    public static Locale getLanguageLocale()
    {   if (s_LanguageLocale == null) return Locale.getDefault();
        return s_LanguageLocale;
    }

    public static Font getFontDefault()
    {   return s_FontDefault;
    }
    
    /**
     * Shows an error dialog whose body is the two remarks joined into one HTML block with a line
     * break between them.
     */
    public static void notifyError(Exception p_Exception, String p_Titel, String p_Remark1, String p_Remark2)
    {   
        String stringRemark = "<html>" + p_Remark1 + "<br>" + p_Remark2 + "</html>";
        JOptionDialog.showMessageDialog(
                null, 
                 stringRemark, 
                p_Titel,
                JOptionPane.ERROR_MESSAGE
            );
        
    }

    /**
     * Ignores null and PlaySound objects that are already listed, so each instance is held at most
     * once.
     */
    public static void addPlaySound(PlaySound p_PlaySound)
    {   if (p_PlaySound == null) return;
        if (s_PlaySounds != null) 
        {   if (s_PlaySounds.contains(p_PlaySound)) return;
            s_PlaySounds.add(p_PlaySound);
        }
    }
    
    /**
     * Does nothing for null or for an instance that is not listed.
     */
    public static void removePlaySound(PlaySound p_PlaySound)
    {   if (p_PlaySound == null) return;
        if (s_PlaySounds != null) 
        {   if (!s_PlaySounds.contains(p_PlaySound)) return;
            s_PlaySounds.remove(p_PlaySound);
        }
    }
    
    public static ArrayList<PlaySound> getPlaySounds()
    {   return s_PlaySounds;
    }
    
    /**
     * Builds a format with the default format's encoding, sample rate, sample size, frame rate and
     * byte order, but the input's channel count. The frame size is channels × bits / 8; for
     * example, if the default uses 16-bit samples, a 2-channel input gives 2 × 16 / 8 = 4 bytes
     * per frame. A null input returns the default format object itself.
     */
    public static AudioFormat getAudioFormatMatching(AudioFormat p_AudioFormat)
    {   if (p_AudioFormat == null) return SoundMixers.DEFAULT_AUDIOFORMAT;
        return new AudioFormat(
            SoundMixers.DEFAULT_AUDIOFORMAT.getEncoding(),
            SoundMixers.DEFAULT_AUDIOFORMAT.getSampleRate(),
            SoundMixers.DEFAULT_AUDIOFORMAT.getSampleSizeInBits(),
            p_AudioFormat.getChannels(),
            p_AudioFormat.getChannels() * SoundMixers.DEFAULT_AUDIOFORMAT.getSampleSizeInBits() / 8,
            SoundMixers.DEFAULT_AUDIOFORMAT.getFrameRate(),
            SoundMixers.DEFAULT_AUDIOFORMAT.isBigEndian()
            );
    }
    
    /**
     * Reads the file's format through SoundMixers and compares it with the given format; a null
     * file or format gives false.
     */
    public static boolean matchesAudioFormat(File p_SoundFile, AudioFormat p_AudioFormat, boolean p_IgnoreChannels)
    {   if (p_SoundFile == null) return false;
        if (p_AudioFormat == null) return false;
        return matchesAudioFormat(SoundMixers.getAudioFormat(p_SoundFile), p_AudioFormat, p_IgnoreChannels);
    }

    /**
     * Equal only if encoding, frame rate, sample rate, sample size and byte order all match. With
     * p_IgnoreChannels set, the channel count and frame size are skipped as well, because the
     * frame size follows from the channel count.
     */
    public static boolean matchesAudioFormat(AudioFormat p_AudioFormat1, AudioFormat p_AudioFormat2, boolean p_IgnoreChannels)
    {   if (p_AudioFormat1 == null) return false;
        if (p_AudioFormat2 == null) return false;
        if (!p_AudioFormat1.getEncoding().equals(p_AudioFormat2.getEncoding()))           return false;
        if (p_AudioFormat1.getFrameRate()       != p_AudioFormat2.getFrameRate())         return false;
        if (p_AudioFormat1.getSampleRate()      != p_AudioFormat2.getSampleRate())        return false;
        if (p_AudioFormat1.getSampleSizeInBits() != p_AudioFormat2.getSampleSizeInBits()) return false;
        if (p_AudioFormat1.isBigEndian()        != p_AudioFormat2.isBigEndian())          return false;
        if (!p_IgnoreChannels) 
        {   if (p_AudioFormat1.getChannels()   != p_AudioFormat2.getChannels())      return false;
            if (p_AudioFormat1.getFrameSize()  != p_AudioFormat2.getFrameSize())     return false;
        }
        return true;
    }
    
    /**
     * Builds the name a converted copy gets: the base name, "_PCM_", the rate, channels, an
     * encoding letter, the bits, the byte order and ".wav". For example, a file whose base name is
     * "song", converted to 44100 Hz, 2 channels, signed 16 bit little-endian, becomes
     * "song_PCM_44100_2_S16LE.wav". Returns null for a null file or format.
     */
    public static String calculateConvertedSoundFileName(File p_SoundFile, AudioFormat p_AudioFormat)
    {   if (p_SoundFile == null) return null;
        if (p_AudioFormat == null) return null;
        StringBuilder o_StringBuilder = new StringBuilder();
        String stringFileNameBase = FileTools.getFileNameBase(p_SoundFile);
        int intPosition = stringFileNameBase.indexOf("_PCM_");
        // Cuts any earlier "_PCM_" suffix so that converting "song_PCM_44100_2_S16LE" again starts
        // from "song" and suffixes do not pile up; a base name that starts with "_PCM_" (position
        // 0) is left whole.
        if (intPosition > 0) stringFileNameBase = stringFileNameBase.substring(0, intPosition);
        stringFileNameBase = FileTools.validateName(stringFileNameBase);
        o_StringBuilder.append(stringFileNameBase);
        o_StringBuilder.append("_PCM_");
        o_StringBuilder.append(String.valueOf((int)p_AudioFormat.getSampleRate())); o_StringBuilder.append("_");
        o_StringBuilder.append(String.valueOf(p_AudioFormat.getChannels())); o_StringBuilder.append("_");
        // Encodings other than these three add no letter, leaving the bit count right after the
        // channel underscore.
        if      (p_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_FLOAT)  o_StringBuilder.append("F");
        else if (p_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_SIGNED) o_StringBuilder.append("S");
        else if (p_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED) o_StringBuilder.append("U");
        o_StringBuilder.append(String.valueOf(p_AudioFormat.getSampleSizeInBits()));
        if (p_AudioFormat.isBigEndian()) o_StringBuilder.append("BE"); else o_StringBuilder.append("LE");
        o_StringBuilder.append(".wav");
        return o_StringBuilder.toString();
    }

    /**
     * Works out the name the file will have once registered: its own name if its format already
     * matches p_AudioFormat (channels ignored), otherwise the converted name. Then it scans the
     * registered HDs for another file of that name in a different directory and returns it.
     * Returns null when nothing collides or the file is null.
     */
    public static File checkSoundFileNameDuplicated_load(File p_SoundFile, AudioFormat p_AudioFormat)
    {   if (p_SoundFile == null) return null;
        LiveShowSoundHD o_LiveShowSoundHD = null;
        String stringSoundFileName;
        if (matchesAudioFormat(p_SoundFile, p_AudioFormat, true))
        {   stringSoundFileName = p_SoundFile.getName();
        }
        else
        {   stringSoundFileName = calculateConvertedSoundFileName(p_SoundFile, p_AudioFormat);
        }
        synchronized(s_SyncHD)
        {   for (int intHD = 0; intHD < s_SoundHDTableModel.size(); intHD++)
            {   o_LiveShowSoundHD = s_SoundHDTableModel.get(intHD);
                if (o_LiveShowSoundHD == null) continue;
                File o_SoundFile = o_LiveShowSoundHD.getSoundFile();
                if (o_SoundFile == null) continue;
                // The first registered file found in the same directory as p_SoundFile ends the
                // scan with null, before its name is compared.
                if (FileTools.getPathName(p_SoundFile).equals(FileTools.getPathName(o_SoundFile))) return null;
                if (o_SoundFile.getName().equals(stringSoundFileName))
                {   return o_SoundFile;
                }
                o_LiveShowSoundHD = null;
            }
        }
        return null;
    }
    
    /**
     * Matches on the bare file name, ignoring the directory, and returns the first registered HD
     * with that name, or null.
     */
    public static LiveShowSoundHD getLiveShowSoundHDByFileName(String p_FileName)
    {   synchronized(s_SyncHD)
        {   for (int intHD = 0; intHD < s_SoundHDTableModel.size(); intHD++)
            {   LiveShowSoundHD o_LiveShowSoundHD = s_SoundHDTableModel.get(intHD);
                if (o_LiveShowSoundHD == null) continue;
                File o_SoundFile = o_LiveShowSoundHD.getSoundFile();
                if (o_SoundFile == null) continue;
                if (o_SoundFile.getName().equals(p_FileName))
                {   return o_LiveShowSoundHD;
                }
                o_LiveShowSoundHD = null;
            }
        }
        return null;
    }
    
    /**
     * Shows the no-write-permission confirm dialog, with the media file's name in bold when it is
     * given, and returns the dialog's YES/NO result. p_Directory must not be null because its path
     * forms the title.
     */
    public static int showOptionPane_WarningWritable(File p_MediaFile, File p_Directory)
    {   JLabel o_LabelMessage = new JLabel();
        StringBuffer o_StringBuffer = new StringBuffer();
        o_StringBuffer.append("<html>");
        if (p_MediaFile != null)
        {   o_StringBuffer.append("<b>")   ;
            o_StringBuffer.append(p_MediaFile.getName()); 
            o_StringBuffer.append("</b><br>")   ;
        }
        o_StringBuffer.append(FILENOTWRITEPERMISSION_REASON);
        o_StringBuffer.append("<br>")   ;
        o_StringBuffer.append(FILENOTWRITEPERMISSION_EFFECT);
        o_StringBuffer.append("<br>")   ;
        o_StringBuffer.append(FILENOTWRITEPERMISSION_REMARK);
        o_StringBuffer.append("<br>")   ;
        o_StringBuffer.append(FILENOTWRITEPERMISSION_QUESTION);
        o_StringBuffer.append("</html>");
        o_LabelMessage.setText(o_StringBuffer.toString());
        return JOptionDialog.showConfirmDialog(
                null, 
                o_LabelMessage, 
                FILENOTWRITEPERMISSION_TITEL + p_Directory.getAbsolutePath(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.ERROR_MESSAGE,
                1);
    }
    
    /**
     * Checks whether exporting into p_NewDirectory would collide with an existing file of the same
     * target name. Returns null when the directory cannot be listed, when the same path is found,
     * or when the partial MD5 sums match and the files count as the same content.
     */
    public static File checkSoundFileNameDuplicated_save(File p_SoundFile, AudioFormat p_AudioFormat, File p_NewDirectory)
    {   if (p_SoundFile == null) return null;
        if (p_NewDirectory == null) return null;

        String stringSoundFileName;
        if (matchesAudioFormat(p_SoundFile, p_AudioFormat, true))
        {   stringSoundFileName =  p_SoundFile.getName();
        }
        else
        {   stringSoundFileName =  calculateConvertedSoundFileName(p_SoundFile, p_AudioFormat);
        }
        
        // The directory listing is scanned under s_SyncHD, the same lock the load-time check uses.
        synchronized(s_SyncHD)
        {   File[] o_Files = p_NewDirectory.listFiles();
            // File.listFiles gives null when the path is not a directory or cannot be read; that
            // case counts as no collision.
            if (o_Files == null) return null; 
            for (int intFile = 0; intFile < o_Files.length; intFile++)
            {   File o_SoundFile = o_Files[intFile];
                if (o_SoundFile == null) continue;
                if (FileTools.getPathName(p_SoundFile).equals(FileTools.getPathName(o_SoundFile))) return null;
                if (o_SoundFile.getName().equals(stringSoundFileName))
                {   if (FileTools.getCheckSum_MD5_Partial(o_SoundFile).equals(FileTools.getCheckSum_MD5_Partial(p_SoundFile))) return null;
                    return o_SoundFile;
                }
            }
        }
        return null;
    }

    /**
     * Shows the two colliding paths with reason, effect and remark in an error message box; the
     * result is always 1, whatever the user clicks.
     */
    public static int showOptionPane_WarningFileDuplication(File p_SoundFile, File p_ProblemFile)
    {   JLabel o_LabelMessage = new JLabel();
        o_LabelMessage.setText("<html>"
            + FileTools.getPathName(p_ProblemFile) + File.separator + p_ProblemFile.getName() + "<br>"
            + FileTools.getPathName(p_SoundFile) + File.separator  + p_SoundFile.getName() + "<br>" 
            + FILEDUPLICATION_REASON + "<br>" 
            + FILEDUPLICATION_EFFECT + "<br><br>" 
            + FILEDUPLICATION_REMARK + "<br></html>"
            );
        JOptionDialog.showMessageDialog(
                null, 
                o_LabelMessage, 
                FILEDUPLICATION_TITEL + p_SoundFile.getAbsolutePath(),
                JOptionPane.ERROR_MESSAGE);
        return 1;
    }

    /**
     * Lists the existing file and the new one, then asks whether to load the existing one; returns
     * the YES/NO result of the confirm dialog.
     */
    public static int showOptionPane_WarningFileDuplication_SameContent(File p_MediaFile, File p_ProblemFile)
    {   JLabel o_LabelMessage = new JLabel();
        o_LabelMessage.setText("<html>"
            + FileTools.getPathName(p_ProblemFile) + File.separator + p_ProblemFile.getName() + "<br>"
            + FileTools.getPathName(p_MediaFile) + File.separator  + p_MediaFile.getName() + "<br>" 
            + FILEDUPLICATIONSAMECONTENT_REASON + "<br>" 
            + FILEDUPLICATIONSAMECONTENT_EFFECT + "<br><br>" 
            + FILEDUPLICATIONSAMECONTENT_REMARK + "<br>"
            + "<br>"
            + FILEDUPLICATIONSAMECONTENT_QUESTION + "<br>"
            + FileTools.getPathName(p_MediaFile) + File.separator  + p_MediaFile.getName() + "<br>"
            + "</html>"
            );
        return JOptionDialog.showConfirmDialog(
                null, 
                o_LabelMessage, 
                FILEDUPLICATIONSAMECONTENT_TITEL + " " + p_ProblemFile.getAbsolutePath(),
              JOptionPane.YES_NO_OPTION,
              JOptionPane.WARNING_MESSAGE,
              1);
    }
    
    /**
     * Asks for a new name for p_SoundFile after listing both colliding paths.
     * exportLiveShowSoundObject treats a null answer as keeping the original name and uses only
     * the file-name part of any answer.
     */
    public static String showOptionPane_ReplaceFileDuplication(File p_SoundFile, File p_ProblemFile)
    {   JLabel o_LabelMessage = new JLabel();
        o_LabelMessage.setText("<html>"
            + FileTools.getPathName(p_ProblemFile) + File.separator + p_ProblemFile.getName() + "<br>"
            + FileTools.getPathName(p_SoundFile) + File.separator  + p_SoundFile.getName() + "<br>" 
            + FILEREPLACEMENT_REASON + "<br>" 
            + FILEREPLACEMENT_EFFECT + "<br><br>" 
            + FILEREPLACEMENT_REMARK + "<br>"
            + FileTools.getPathName(p_SoundFile) + File.separator  + p_SoundFile.getName() + "<br><br>"
            + FILEREPLACEMENT_QUESTION + "</html>"
            );
        return JOptionDialog.showInputDialog(
                null, o_LabelMessage, FILEDUPLICATION_TITEL + p_SoundFile.getAbsolutePath(),
                JOptionPane.WARNING_MESSAGE
            );
    }

    /**
     * Wraps the path in a File and delegates, so both overloads share the same lookup and
     * registration.
     */
    public static LiveShowSoundHD createLiveShowSoundHD(String p_SoundFilePathName)
    {   File o_File = new File(p_SoundFilePathName);
        return createLiveShowSoundHD(o_File);
    }
    
    /**
     * Under s_SyncHD, returns the HD already registered for an equal File, or else builds one,
     * attaches the listener, loads it and registers it. If any step throws, the partly built HD is
     * closed and null is returned. The error dialog appears only when the file exists, so a
     * missing file fails without a message. Because the dialog is shown inside the lock, other
     * registry calls wait until it is dismissed.
     */
    public static LiveShowSoundHD createLiveShowSoundHD(File p_SoundFile)
    {   LiveShowSoundHD o_LiveShowSoundHD = null;
        synchronized (s_SyncHD)
        {   o_LiveShowSoundHD = getLiveShowSoundHD(p_SoundFile);
            if (o_LiveShowSoundHD == null)
            {   try
                {   o_LiveShowSoundHD = new LiveShowSoundHD(p_SoundFile);
                    o_LiveShowSoundHD.addLiveShowSoundHDListener(s_SingleInstance);
                    o_LiveShowSoundHD.load();
                    addLiveShowSoundHD(o_LiveShowSoundHD);
                }
                catch (Exception e)
                {   if (o_LiveShowSoundHD != null) 
                    {   o_LiveShowSoundHD.close();
                    }
                    o_LiveShowSoundHD = null;
                    if (p_SoundFile.exists())
                    {   JOptionDialog.showMessageDialog(
                                null, SOUNDFILEERROR_REMARK, p_SoundFile.getPath(),
                                JOptionPane.ERROR_MESSAGE
                            );
                    }
                }
            }
        }
        return o_LiveShowSoundHD;
    }

    public static LiveShowSoundHD.SoundHDTableModel getSoundHDTableModel()
    {   return s_SoundHDTableModel;
    }
    
    /**
     * Reads the size under s_SyncHD so it agrees with concurrent adds and removes.
     */
    public static int getLiveShowSoundHDCount()
    {   int intHDCount = 0;
        synchronized (s_SyncHD)
        {   intHDCount = s_SoundHDTableModel.size();
        }
        return intHDCount;
    }
    
    /**
     * Returns null for a negative index or one at or past the current size instead of throwing.
     */
    public static LiveShowSoundHD getLiveShowSoundHD(int p_Index)
    {   if (p_Index < 0) return null;
        LiveShowSoundHD o_LiveShowSoundHD = null;
        synchronized (s_SyncHD)
        {   if (p_Index < s_SoundHDTableModel.size()) o_LiveShowSoundHD = s_SoundHDTableModel.get(p_Index);
        }
        return o_LiveShowSoundHD;
    }
    
    /**
     * Matches with File.equals, which compares abstract path names, so the same file reached
     * through a different path string is not found; null entries are skipped.
     */
    public static LiveShowSoundHD getLiveShowSoundHD(File p_SoundFile)
    {   if (p_SoundFile == null) return null;
        LiveShowSoundHD o_LiveShowSoundHD = null;
        synchronized(s_SyncHD)
        {   for (int intHD = 0; intHD < s_SoundHDTableModel.size(); intHD++)
            {   o_LiveShowSoundHD = s_SoundHDTableModel.get(intHD);
                if (o_LiveShowSoundHD == null) continue;
                File o_SoundFile = o_LiveShowSoundHD.getSoundFile();
                if (p_SoundFile.equals(o_SoundFile)) return o_LiveShowSoundHD;
                o_LiveShowSoundHD = null;
            }
        }
        return o_LiveShowSoundHD;
    }
    
    /**
     * Returns true whenever the HD ends up in the model, including when it was already there; the
     * listener is attached only on a real insertion.
     */
    public static boolean addLiveShowSoundHD(LiveShowSoundHD p_LiveShowSoundHD)
    {   if (p_LiveShowSoundHD == null) return false;
        boolean boolAdded = false;
        synchronized(s_SyncHD)
        {   if (s_SoundHDTableModel.contains(p_LiveShowSoundHD)) boolAdded = true;
            else 
            {   s_SoundHDTableModel.add(p_LiveShowSoundHD);
                p_LiveShowSoundHD.addLiveShowSoundHDListener(s_SingleInstance);
                boolAdded = true;
            }
        }
        return boolAdded;
    }
    
    /**
     * Returns whether the model actually held the HD; the listener is detached only in that case.
     */
    public static boolean removeLiveShowSoundHD(LiveShowSoundHD p_LiveShowSoundHD)
    {   if (p_LiveShowSoundHD == null) return false;
        boolean boolRemoved = false;
        synchronized(s_SyncHD)
        {   boolRemoved = s_SoundHDTableModel.remove(p_LiveShowSoundHD);
            if (boolRemoved) p_LiveShowSoundHD.removeLiveShowSoundHDListener(s_SingleInstance);
        }
        return boolRemoved;
    }

    public static LiveShowSoundHDView getLiveShowSoundHDView() 
    {   return s_LiveShowSoundHDView;
    }
    
    /**
     * Listener callbacks: these three do nothing, and only closing has an effect.
     */
    public void eventHDNoMixerFound(LiveShowSoundHD p_LiveShowSoundHD, AudioFormat p_AudioFormat)
    {
    }
    public void eventHDInvalidSoundFile(LiveShowSoundHD p_LiveShowSoundHD, File p_SoundFile)
    {
    }
    public void eventHDOpened(LiveShowSoundHD p_LiveShowSoundHD, File p_SoundFile, long p_SectionStart, long p_SectionEnd)
    {
    }
    /**
     * Keeps the registry free of closed HDs by removing each one as it reports closing.
     */
    public void eventHDClosing(LiveShowSoundHD p_LiveShowSoundHD)
    {   removeLiveShowSoundHD(p_LiveShowSoundHD);
    }

    /**
     * Asks what to do about a missing file and returns the file the user picks, or null. NO
     * (discard) returns null; CANCEL (discard all) also sets s_FIleNotFoundCancelAll. Any other
     * result, including closing the dialog, opens the file chooser. Once the flag is set, each
     * later call returns null at once.
     */
    public static File searchLostSoundFile(File p_File)
    {   File o_SelectedFile = null;
        if (p_File == null) return null;
        if (s_FIleNotFoundCancelAll) return null;
        Object[] options = { FILENOTFOUND_BUTTON_SEARCH, FILENOTFOUND_BUTTON_DISCARD, FILENOTFOUND_BUTTON_DISCARDALL };
        StringBuffer stringBufferRemark = new StringBuffer();
        stringBufferRemark.append("<html>");
        stringBufferRemark.append("<b>");
        stringBufferRemark.append("<center>");
        stringBufferRemark.append(p_File.getName());
        stringBufferRemark.append("</center>");
        stringBufferRemark.append("</b>");
        stringBufferRemark.append("<br>");
        stringBufferRemark.append(FILENOTFOUND_REMARK);
        stringBufferRemark.append("</html>");
        
        int intResult = JOptionDialog.showOptionDialog(null,
                stringBufferRemark.toString(), 
                p_File.getName() + " " + FILENOTFOUND_TITEL,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE,
                 null,
                 options,
                 options[0]);
        
        switch (intResult)
        {   case JOptionPane.NO_OPTION :
                // Discard the file.
                return null;
            case JOptionPane.CANCEL_OPTION :
                s_FIleNotFoundCancelAll = true;
                return null;
        }
        
        // File searching...
        if (p_File.getParentFile() == null)
        {   if (s_LastOpenFilePath != null) p_File = new File(s_LastOpenFilePath.getAbsolutePath() + File.separator + p_File.getName());
        }
        o_SelectedFile = loadSoundFile(p_File.getName() + " " + FILENOTFOUND_TITEL, p_File.getParentFile());
        
        // Picking a directory counts as no choice; a real file updates s_LastOpenFilePath
        // directly, without the ini write done by setLastOpenedFilePath.
        if (o_SelectedFile != null)
        {   if (o_SelectedFile.isDirectory()) o_SelectedFile = null;
            else s_LastOpenFilePath = o_SelectedFile.getParentFile();
        }
        return o_SelectedFile;
    } 
    
    /**
     * Opens the platform file dialog with only the sound/video filter; a null start directory
     * falls back to the last opened directory.
     */
    public static File loadSoundFile(String p_Title, File p_LastDirectory)
    {   if (p_LastDirectory == null) p_LastDirectory = s_LastOpenFilePath;
        FileSelection_2.FileNameExtensionFilters o_FileNameExtensionFilters = new FileSelection_2.FileNameExtensionFilters(new SystemFileChooser.FileNameExtensionFilter[]{FILENAME_FILTER_SOUND});
        return FileSelection_2.showFileOpen(
            null, 
            p_Title, 
            p_LastDirectory,
            o_FileNameExtensionFilters
        );
    } 
    
    public static File getLastOpenedFilePath()
    {   return s_LastOpenFilePath;
    }
    
    /**
     * Stores a directory: a file is replaced by its parent. Setting the value it already holds, or
     * null when it is already null, returns early. Any real change is written out through
     * PlaySound.writeIni.
     */
    public static void setLastOpenedFilePath(File p_File)
    {   if (p_File == null) 
        {   if (s_LastOpenFilePath == null) return;
        }
        else
        {   if (!p_File.isDirectory()) p_File = p_File.getParentFile();
            if (p_File.equals(s_LastOpenFilePath)) return;
        }
        s_LastOpenFilePath = p_File;
        PlaySound.writeIni();
    }
    
    /**
     * The VIP slot holds one object, and setting it replaces any previous one.
     */
    public static void setLiveShowSoundVIP(LiveShowSoundVIP p_LiveShowSoundVIP)
    {   s_LiveShowSoundVIP = p_LiveShowSoundVIP;
    }
    
    public static void removeLiveShowSoundVIP(LiveShowSoundVIP p_LiveShowSoundVIP)
    {   if (s_LiveShowSoundVIP != p_LiveShowSoundVIP) return;
        s_LiveShowSoundVIP = null;
    }
    
    public static LiveShowSoundVIP getLiveShowSoundVIP()
    {   return s_LiveShowSoundVIP;
    }
    
    /**
     * Clears all three collections under one lock so the index pairing between files and checksums
     * stays intact.
     */
    public static void exportedFileList_Clear()
    {   synchronized (s_SyncExport)
        {   s_ExportedFiles.clear();
            s_ExportedFileCheckSums.clear();
            s_ExportedReplacement.clear();
        }
    }

    /**
     * Appends a file with its partial MD5 and returns true. For a file already listed it only
     * refreshes the checksum at the same index and returns false.
     */
    public static boolean exportedFileList_Add(File p_File)
    {   if (p_File == null) return false;
        synchronized (s_SyncExport)
        {   int intIndex = s_ExportedFiles.indexOf(p_File);
            if (intIndex >= 0)
            {   s_ExportedFileCheckSums.set(intIndex, FileTools.getCheckSum_MD5_Partial(p_File));
                return false;
            }
            s_ExportedFiles.add(p_File);
            s_ExportedFileCheckSums.add(FileTools.getCheckSum_MD5_Partial(p_File));
            return true;
        }
    }
    
    /**
     * Removes the file and its checksum at the same index; returns false when the file is not
     * listed.
     */
    public static boolean exportedFileList_Remove(File p_File)
    {   if (p_File == null) return false;
        synchronized (s_SyncExport)
        {   int intIndex = s_ExportedFiles.indexOf(p_File);
            if (intIndex >= 0)
            {   try
                {   s_ExportedFiles.remove(intIndex);
                    s_ExportedFileCheckSums.remove(intIndex);
                    return true;
                }
                catch (Exception e)
                {   return false;
                }
            }
            return false;
        }
    }

    /**
     * Reports whether the file was recorded by an export, checked under the export lock.
     */
    public static boolean exportedFileList_Contains(File p_File)
    {   if (p_File == null) return false;
        synchronized (s_SyncExport)
        {   return s_ExportedFiles.contains(p_File);
        }
    }
    
    /**
     * Returns the partial MD5 recorded for the file, or an empty string when the file is null or
     * not listed.
     */
    public static String exported_FileList_CheckSum(File p_File)
    {   if (p_File == null) return "";
        synchronized (s_SyncExport)
        {   int intIndex = s_ExportedFiles.indexOf(p_File);
            if (intIndex < 0) return "";
            try
            {   return s_ExportedFileCheckSums.get(intIndex);
            }
            catch (Exception e)
            {   return "";
            }
        }
    }
    
    /**
     * Writes one sound object through exportExternal, passing the file name its sound file gets in
     * the project's sound folder. An object with no HD or no sound file is not written, and the
     * result is still true. p_LiveShowProjectDescription must be non-null whenever the object has
     * an HD.
     */
    public static boolean exportLiveShowSoundObject
    (   ObjectOutput                out, 
        LiveShowSoundObject         p_LiveShowSoundObject,
        LiveShowProjectDescription   p_LiveShowProjectDescription
    )   throws IOException
    {   if (p_LiveShowSoundObject       == null) return false;
        
        File o_SoundFile = null;
        String o_StringReplacement = null;
        boolean boolSuccess = true;
        LiveShowSoundHD o_LiveShowSoundHD = p_LiveShowSoundObject.getLiveShowSoundHD();
        if (o_LiveShowSoundHD != null)
        {   String stringNewPath = p_LiveShowProjectDescription.getProjectPath();
            o_SoundFile = o_LiveShowSoundHD.getSoundFile();
            if (o_SoundFile != null)
            {   if (s_ExportedReplacement != null) o_StringReplacement = s_ExportedReplacement.get(o_SoundFile.getPath());
                if (o_StringReplacement == null)
                {   o_StringReplacement = o_SoundFile.getName();
                    File o_NewDirectory = new File(stringNewPath + FILENAME_SOUNDDIRECTORY);
                    // The collision check uses the HD's format, so a file that will be converted
                    // is checked under its converted name.
                    File o_ProblemFile = checkSoundFileNameDuplicated_save(o_SoundFile, o_LiveShowSoundHD.getAudioFormat(), o_NewDirectory);
                    if (o_ProblemFile != null)
                    {   String stringNewName = showOptionPane_ReplaceFileDuplication(o_SoundFile, o_ProblemFile);
                        if (stringNewName != null)
                        {   File o_File = new File(stringNewName);
                            // Only the last path element of the typed answer is kept; any
                            // directory part the user types is dropped.
                            o_StringReplacement = o_File.getName();
                        }
                    }
                }
            }
        }
        if (o_SoundFile != null)
        {   boolSuccess = p_LiveShowSoundObject.exportExternal
            (   out, 
                p_LiveShowProjectDescription,
                o_StringReplacement
            );
            if (boolSuccess)
            {   if (s_ExportedReplacement != null) s_ExportedReplacement.put(o_SoundFile.getPath(), o_StringReplacement);
            }
        }
        return boolSuccess;
    }
    
    public static void setControlGroupActive(ControlGroup p_ControlGroup)
    {   s_ControlGroup_Active = p_ControlGroup;
    }

    public static ControlGroup getControlGroupActive()
    {   return s_ControlGroup_Active;
    }
    
    /**
     * Reuses the oldest released buffer when one exists, otherwise creates a new one; the caller
     * must call initPlay before reading.
     */
    public static PlayPrefetchBuffer getPlayBuffer()
    {   PlayPrefetchBuffer o_PlayBuffer;
        synchronized(s_SyncPlayBuffer)
        {   if (s_PlayBuffersReleased.size() <= 0) o_PlayBuffer = new PlayPrefetchBuffer();
            else 
            {   o_PlayBuffer = s_PlayBuffersReleased.get(0);
                s_PlayBuffersReleased.remove(0);
            }
        }
        return o_PlayBuffer;
    }
    
    /**
     * release() closes the file and resets the cursors before pooling, but the sample and byte
     * buffers are kept for the next initPlay. Adding a buffer that is already pooled is ignored.
     */
    public static void releasePlayBuffer(PlayPrefetchBuffer p_PlayBuffer)
    {   if (p_PlayBuffer == null) return;
        p_PlayBuffer.release();
        synchronized(s_SyncPlayBuffer)
        {   if (s_PlayBuffersReleased.contains(p_PlayBuffer)) return;
            s_PlayBuffersReleased.add(p_PlayBuffer);
        }
    }

    /**
     * Ring buffer of decoded samples for one sound object, with two cursors. The read cursor
     * (m_Read_FrameIndex, m_File_Read_FramePosition) is moved by transferFrames on the caller's
     * thread. The prefetch cursor (m_Prefetch_FrameIndex, m_File_Prefetch_FramePosition) is moved
     * by fillBufferRun on the worker. Frames buffered equal prefetch file position minus read file
     * position, and both cursors change only under m_SyncObject_Buffer.
     */
    public static class PlayPrefetchBuffer
    {   private static final int    PLAYBUFFER_FACTOR       = 40;
        private static final int    PLAYBUFFER_MILLISECONDS = PlaySound.BUFFER_MILLISECONDS * PLAYBUFFER_FACTOR;
        /**
         * Zero source that readPlay copies over the whole destination array, so it must be at
         * least as long as any array passed in. It holds ring frames at the default rate × 2 × 16
         * doubles and is enlarged by initPlay when a format needs more. For example, 44100
         * frames/s over 2000 ms would give 88200 frames, or 2822400 doubles.
         */
        private static       double[] s_NullBytes              = new double[ (int) (SoundMixers.DEFAULT_AUDIOFORMAT.getFrameRate() * (((double)PLAYBUFFER_MILLISECONDS) / 1000.0)) * 2 * 16 ];
        
        /**
         * Opened on the sound file for seeking; m_FileInputStream is built on the same descriptor,
         * so a seek here also moves where the stream reads next.
         */
        RandomAccessFile  m_RandomAccessFile;
        FileInputStream   m_FileInputStream;
        /**
         * Checked under m_SyncFile by seek and by each read in prefetch, so closing the file stops
         * a fill in progress at its next chunk.
         */
        private boolean                 m_RandomAccessFileClosed;
        private LiveShowSoundObject m_LiveShowSoundObject;
        private AudioFormat             m_AudioFormat;
        
        private long     m_FileFirstDataByte;   // position in file
        private long     m_FileFramesCount; // total frames of file
        private long     m_FileDataByteCount;   // m_FileFramesCount * frame size
        private long     m_FileUnusedBytesEOF;
        
        private DoubleBuffer    m_PrefetchSampleBuffer  ;
        /**
         * Ring capacity in frames; initPlay may raise it to the whole capacity of a reused, larger
         * sample buffer.
         */
        private int             m_PrefetchBufferFramesCount;
        
        /**
         * Read cursor: ring slot and file frame of the next frame transferFrames hands out.
         */
        private int     m_Read_FrameIndex         ; // position in prefetch buffer
        private long    m_File_Read_FramePosition ; // position in file
        
        /**
         * Prefetch cursor: ring slot and file frame fillBufferRun writes next; frames between the
         * two file positions are the ones buffered.
         */
        private int     m_Prefetch_FrameIndex ; // position in prefetch buffer
        private long    m_File_Prefetch_FramePosition ; // position in file
        /**
         * True from setPosition_Frame until the first fill at that position commits;
         * transferFrames then allows forward requests up to one ring length past the pending start
         * before it repositions again.
         */
        private boolean m_File_WillSet_FramePosition ;
        
        /**
         * Raw file bytes for one chunk of frames; its byte order is set in initPlay to match the
         * file so getShort, getInt and getLong decode correctly.
         */
        private ByteBuffer m_ByteBufferFrame;
        
        /**
         * One runnable per buffer, so a refill already queued for this buffer is not queued twice
         * by PlayBufferThread.invokeLater.
         */
        private PlayBufferRunnable m_RunnableFill;
        
        /**
         * Lock order used by close: m_SyncObject, then m_SyncObject_Buffer, then m_SyncFile inside
         * closeFile.
         */
        private final Object m_SyncObject = new Object();
        private final Object m_SyncFile   = new Object();
        private final Object m_SyncObject_Buffer = new Object();
        
        public PlayPrefetchBuffer()
        {   this.initMembers();
        }

        /**
         * Resets the cursors and creates the fill runnable; the sample and byte buffers are
         * allocated later by initPlay.
         */
        private void initMembers()
        {   m_LiveShowSoundObject = null;
            m_PrefetchBufferFramesCount = 0;
            m_File_Read_FramePosition = 0;
            m_Read_FrameIndex = 0;
            m_File_WillSet_FramePosition = false;
            m_File_Prefetch_FramePosition = 0;
            m_Prefetch_FrameIndex = 0;
            m_RandomAccessFileClosed = false;
            m_RandomAccessFile = null;
            m_FileInputStream  = null;
            m_RunnableFill = new PlayBufferRunnable(this);
            m_FileFramesCount = 0;
            m_FileFirstDataByte = 0;
            m_FileDataByteCount = 0;
            m_FileUnusedBytesEOF = 0;
        }
        
        /**
         * Drops the sample buffer as well as the file, so readPlay returns zero-filled arrays
         * until initPlay runs again.
         */
        public void close()
        {   synchronized (m_SyncObject)
            {   synchronized (m_SyncObject_Buffer)
                {   m_PrefetchSampleBuffer = null;
                    closeFile();
                    m_LiveShowSoundObject = null;
                }
            }
        }
        
        /**
         * Closes the stream before the file and ignores close errors; the closed flag is set even
         * when closing fails.
         */
        public void closeFile()
        {   synchronized(m_SyncFile)
            {   try { if (m_RandomAccessFile != null) {m_FileInputStream.close(); m_RandomAccessFile.close();} } catch (Exception e) {}
                m_RandomAccessFile = null;
                m_FileInputStream = null;
                m_RandomAccessFileClosed = true;
            }
        }
        
        /**
         * Returns the buffer to a blank playing state but keeps m_PrefetchSampleBuffer,
         * m_ByteBufferFrame and m_AudioFormat so initPlay can reuse them; no lock is taken around
         * the cursor resets.
         */
        public void release()
        {   this.closeFile();
            m_LiveShowSoundObject = null;
            m_PrefetchBufferFramesCount = 0;
            m_File_Read_FramePosition = 0;
            m_Read_FrameIndex = 0;
            m_File_WillSet_FramePosition = false;
            m_File_Prefetch_FramePosition = 0;
            m_Prefetch_FrameIndex = 0;
            m_RandomAccessFileClosed = true;
            m_RandomAccessFile = null;
            m_FileInputStream  = null;
        }
        
        /**
         * Prepares the buffer for a new object in order: size the ring for its format, open its
         * sound file, size the byte staging buffer, then position at the object's start. That last
         * step fills synchronously on the caller's thread, so data is buffered before the first
         * readPlay.
         */
        public void initPlay(LiveShowSoundObject p_LiveShowSoundObject)
        {   if (p_LiveShowSoundObject == null) return;
            LiveShowSoundHD o_LiveShowSoundHD = null;

            // set defaults:
            synchronized (m_SyncObject)
            {   m_LiveShowSoundObject = p_LiveShowSoundObject;
                o_LiveShowSoundHD = m_LiveShowSoundObject.getLiveShowSoundHD();
                m_AudioFormat = m_LiveShowSoundObject.getAudioFormat();
                // Ring frames = frame rate × ring milliseconds / 1000; for example, 48000 frames/s
                // over 2000 ms gives 96000 frames.
                m_PrefetchBufferFramesCount = (int) (m_AudioFormat.getFrameRate() * (((double)PLAYBUFFER_MILLISECONDS / 1000.0)));
                if (s_NullBytes.length < m_PrefetchBufferFramesCount * m_AudioFormat.getChannels())
                {   s_NullBytes = new double[m_PrefetchBufferFramesCount * m_AudioFormat.getChannels()];
                    for (int intValue = 0; intValue < s_NullBytes.length; intValue++) s_NullBytes[intValue] = 0.0;
                }
                // A reused buffer is kept when its per-channel capacity is large enough. The else
                // branch then sets the frame count to that full capacity so the ring wraps at the
                // real end; for example, 192000 doubles in mono gives 192000 frames.
                if (m_PrefetchSampleBuffer == null || (m_PrefetchSampleBuffer.capacity() / m_AudioFormat.getChannels()) < m_PrefetchBufferFramesCount)
                {   m_PrefetchSampleBuffer =  DoubleBuffer.allocate(m_PrefetchBufferFramesCount * m_AudioFormat.getChannels());
                }
                else
                {   m_PrefetchBufferFramesCount = m_PrefetchSampleBuffer.capacity() / m_AudioFormat.getChannels();
                }
            }
            // open new File:
            synchronized (m_SyncFile)
            {   if (m_RandomAccessFile != null) { try 
                    {   if (m_FileInputStream != null) m_FileInputStream.close(); 
                        m_RandomAccessFile.close();
                    } catch (Exception e)
                    {} }
                m_RandomAccessFile = null;
                m_FileInputStream = null;
                m_RandomAccessFileClosed = true;
                m_FileFirstDataByte = 0;   // position in file
                m_FileDataByteCount = 0;
                m_FileUnusedBytesEOF = 0;
                if (o_LiveShowSoundHD != null)
                {   File o_SoundFile = o_LiveShowSoundHD.getSoundFile();
                    if (o_SoundFile == null)
                    {   if (DEBUG_ON)  System.out.println("LiveShowSoundSystem initPlay Error: no SoundFile " + m_LiveShowSoundObject.getSourceName());
                        // Returns before the staging buffer is sized and before positioning, so
                        // the file stays closed and no data is fetched.
                        return;
                    }
                    try
                    {   m_RandomAccessFile       = new RandomAccessFile(o_SoundFile, "r");
                        m_FileFramesCount        = o_LiveShowSoundHD.getFrameLength();
                        m_FileFirstDataByte      = o_LiveShowSoundHD.getFirstDataBytePosition();   // position in file
                        // Bytes of sample data = frames × frame size; for example, 1000 frames of
                        // 16-bit stereo (4-byte frames) give 4000 bytes.
                        m_FileDataByteCount      = m_FileFramesCount * m_AudioFormat.getFrameSize();
                        m_FileUnusedBytesEOF     = o_LiveShowSoundHD.getUnusedBytesEOF();
                        m_RandomAccessFileClosed = false;
                        // The stream shares the file descriptor and therefore its position, so
                        // prefetch reads continue from wherever seek left the file.
                        m_FileInputStream        = new FileInputStream(m_RandomAccessFile.getFD());
                    }
                    catch (Exception e)
                    {   System.err.println("LiveShowSoundSystem PlayPrefetchBuffer initPlay Error: Open RandomAccessFile " + o_SoundFile.getPath());
                        // On a failed open both handles are closed and cleared and the closed flag
                        // is set, so later seeks and prefetches fail instead of reading from a
                        // half-open file.
                        if (m_RandomAccessFile != null) { try {
                            if (m_FileInputStream != null) m_FileInputStream.close();
                            m_RandomAccessFile.close();
                        } catch (Exception e2){} }
                        m_RandomAccessFile = null;
                        m_FileInputStream = null;
                        m_RandomAccessFileClosed = true;
                        return;
                    }
                }
            }
            synchronized (m_SyncObject)
            {   int intByteBufferFrameCount =  m_PrefetchBufferFramesCount / PLAYBUFFER_FACTOR;
                // Reallocated only when the byte size differs, so consecutive objects of the same
                // format reuse the buffer.
                if (m_ByteBufferFrame == null || m_ByteBufferFrame.capacity() != intByteBufferFrameCount * m_AudioFormat.getFrameSize())
                {   m_ByteBufferFrame = ByteBuffer.allocate(intByteBufferFrameCount * m_AudioFormat.getFrameSize());
                }
                if (m_AudioFormat.isBigEndian())  m_ByteBufferFrame.order(ByteOrder.BIG_ENDIAN);
                else                              m_ByteBufferFrame.order(ByteOrder.LITTLE_ENDIAN);
            }
            // Starts at the first frame inside the object and fills immediately instead of through
            // the worker.
            this.setPositionInsideObject_Frame(0, true);
        }
        
        //
        // returns:
        //  number of frames written to the sample buffer, including the leading frames before the object start
        public long readPlay(double[] p_SoundObjectChannelFrames, long p_FrameStartRead, long p_FramesToRead) throws IOException
        {   if (p_SoundObjectChannelFrames == null) return 0;
            long longFrames_Offset   = 0;
            long longFrames_ToRead   = 0;
            long longObjectInside_FrameStart = 0;
            long longFramesTransferred = 0;
            long longFile_FramePosition;
            int intDestArrayFrameIndex;
            boolean boolFillBuffer = false;
            
            // Fields are copied to locals because close or initPlay on another thread can null
            // them during the call.
            LiveShowSoundObject o_LiveShowSoundObject     = m_LiveShowSoundObject;
            AudioFormat             o_AudioFormat            = m_AudioFormat;
            DoubleBuffer            o_PrefetchSampleBuffer   = m_PrefetchSampleBuffer;
            
            if (o_LiveShowSoundObject == null || o_AudioFormat == null || o_AudioFormat.getFrameSize() <= 0 || o_PrefetchSampleBuffer == null)
            {   for (int intChannelFrame = 0; intChannelFrame < p_SoundObjectChannelFrames.length; intChannelFrame++)
                {   p_SoundObjectChannelFrames[intChannelFrame] = 0.0f;
                }
                return 0;
            }

            // The array holds interleaved channels, so its capacity in frames is its length
            // divided by the channel count.
            int intArrayFramesCount = p_SoundObjectChannelFrames.length / o_AudioFormat.getChannels();
            if (p_FramesToRead > intArrayFramesCount) longFrames_ToRead = intArrayFramesCount;
            else                                      longFrames_ToRead = p_FramesToRead            ;
            
            // Object ends before requested Frames:
            if (p_FrameStartRead > o_LiveShowSoundObject.getFrameStart() + o_LiveShowSoundObject.getFrameLengthToPlay()) return 0;
            // Object begins later than requested Frames:
            if (p_FrameStartRead + longFrames_ToRead < o_LiveShowSoundObject.getFrameStart()) return 0;
            // Object plays less Frames:
            if (p_FrameStartRead + longFrames_ToRead > o_LiveShowSoundObject.getFrameStart() + o_LiveShowSoundObject.getFrameLengthToPlay()) longFrames_ToRead = (o_LiveShowSoundObject.getFrameStart() + o_LiveShowSoundObject.getFrameLengthToPlay()) - p_FrameStartRead;
            // Object begins  within Frames requested:
            if (p_FrameStartRead < o_LiveShowSoundObject.getFrameStart()) 
            {   longFrames_Offset = o_LiveShowSoundObject.getFrameStart() - p_FrameStartRead;
                longFrames_ToRead = longFrames_ToRead - longFrames_Offset;
                longObjectInside_FrameStart = 0;
            }
            else
            {   longObjectInside_FrameStart = p_FrameStartRead - o_LiveShowSoundObject.getFrameStart();
            }
            // no Frames to read:
            if (longFrames_Offset >= p_FramesToRead) { longFrames_Offset = longFrames_ToRead; longFrames_ToRead = 0; }
            if (longFrames_ToRead   <= 0) return 0;
            
            // File frame = where the object starts inside its file plus how far into the object
            // the read begins.
            longFile_FramePosition   = o_LiveShowSoundObject.getFrameStartOffset() + longObjectInside_FrameStart ;

            // write Zeros before Object start
            intDestArrayFrameIndex = 0;
            // The whole array is cleared first, so the leading offset and any frames the ring
            // cannot yet supply stay silent.
            System.arraycopy(s_NullBytes, 0, p_SoundObjectChannelFrames, 0, p_SoundObjectChannelFrames.length);
            if (longFrames_Offset > 0) intDestArrayFrameIndex += longFrames_Offset;
           
            longFramesTransferred = transferFrames(
                    p_SoundObjectChannelFrames,
                    intDestArrayFrameIndex,
                    longFile_FramePosition,
                    (int)longFrames_ToRead);

            // A refill is queued when at most 40 percent of the ring is buffered and the file
            // still has frames past the prefetch position; for example, a 96000-frame ring refills
            // at 38400 buffered frames or fewer.
            synchronized (m_SyncObject_Buffer)
            {   int intFramesFilled = (int)(m_File_Prefetch_FramePosition - m_File_Read_FramePosition);
                if ((intFramesFilled <= (m_PrefetchBufferFramesCount * 0.4)) && m_File_Prefetch_FramePosition < m_FileFramesCount)
                {   boolFillBuffer = true;
                }
            }

            if (boolFillBuffer)
            {   LiveShowSoundSystem.s_ThreadFillPlayBuffer.invokeLater(m_RunnableFill);
            }
            if (DEBUG_ON)
            {   if ((longFrames_Offset + longFramesTransferred) != p_FramesToRead)
                {   if (DEBUG_ON)  System.out.println("    -> LiveShowSoundSystem readPlay Frames to read : " + p_FramesToRead + " readen: " + (longFrames_Offset + longFramesTransferred)+ " m_File_Read_FramePosition: " + m_File_Read_FramePosition + " " + o_LiveShowSoundObject.getSourceName());
                }
            }
            // The count includes the leading silent frames; it is smaller than requested when the
            // ring held fewer frames than needed.
            return longFrames_Offset + longFramesTransferred;
        }
        
        // return
        //  read Frames 
        private int transferFrames(
            double[] p_SoundObjectChannelFrames,
            int     p_ArrayFrameOffset  ,      // destination offset of soundobjects sample buffer in Frames multiplied by channels is position in sample buffer
            long    p_File_Read_FramePosition,     // the wished start file position of the object in frames
            int     p_FramesToTransfer  )
        {   if (p_SoundObjectChannelFrames == null) return 0;
            if (p_ArrayFrameOffset < 0) return 0;
            if (p_FramesToTransfer <= 0) return 0;
            long longStartFramesDiff = 0;
            long    longFramesFilled ;
            int     intFramesToTransfer =  0;
            DoubleBuffer    o_PrefetchSampleBuffer    = m_PrefetchSampleBuffer;
            LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
            AudioFormat             o_AudioFormat             = m_AudioFormat;

            if (o_PrefetchSampleBuffer == null || o_LiveShowSoundObject == null || o_AudioFormat == null) return 0;
            int intArrayFramesCount = p_SoundObjectChannelFrames.length / m_AudioFormat.getChannels();
            if (p_ArrayFrameOffset >= intArrayFramesCount) return 0;
            if (p_ArrayFrameOffset + p_FramesToTransfer > intArrayFramesCount) intFramesToTransfer = intArrayFramesCount - p_ArrayFrameOffset;
            else                                                               intFramesToTransfer = p_FramesToTransfer;
            if (intFramesToTransfer <= 0) return 0;
            int intFramesToReadFirst;
            int intFramesToReadSecond;
            synchronized(m_SyncObject_Buffer)
            {   longFramesFilled = m_File_Prefetch_FramePosition - m_File_Read_FramePosition;

                // Check for Object Repeat: -------------------------------------------------------------
                longStartFramesDiff = p_File_Read_FramePosition - m_File_Read_FramePosition;
                if (longStartFramesDiff < 0)
                {   if (DEBUG_ON) 
                    {   System.out.println("   LiveShowSoundSystem <- Jumped back longStartFramesDiff: " + longStartFramesDiff + " will set position    " + o_LiveShowSoundObject.getSourceName());
                    }
                    // Jumping back discards the buffer; the refill runs on the worker, so this
                    // call delivers no frames and the array keeps its zeros.
                    setPosition_Frame(p_File_Read_FramePosition, false);
                    return 0;
                }
                else if (longStartFramesDiff > 0)
                {   boolean boolSetPosition = false;
                    if (m_File_WillSet_FramePosition)
                    {   if (p_File_Read_FramePosition + p_FramesToTransfer > m_File_Prefetch_FramePosition + m_PrefetchBufferFramesCount) 
                        {   boolSetPosition = true;
                        }
                    }
                    else
                    {   if (p_File_Read_FramePosition + p_FramesToTransfer > m_File_Prefetch_FramePosition) 
                        {   boolSetPosition = true;
                        }
                    }
                    
                    if (boolSetPosition)
                    {   if (DEBUG_ON) System.out.println("   LiveShowSoundSystem -> Jumped forward longStartFramesDiff: " + longStartFramesDiff + " will set position    " + o_LiveShowSoundObject.getSourceName());
                        setPosition_Frame(p_File_Read_FramePosition, false);
                        return 0;
                    }
                    
                    if (DEBUG_ON) System.out.println("   LiveShowSoundSystem -> Jumped forward longStartFramesDiff: " + longStartFramesDiff + " inside the buffered frames    " + o_LiveShowSoundObject.getSourceName());
                    m_File_Read_FramePosition = p_File_Read_FramePosition;
                    
                    // Recalculate frames filled:
                    longFramesFilled = m_File_Prefetch_FramePosition - m_File_Read_FramePosition;
                    // After a skip during a pending reposition the read position can pass the
                    // prefetch position; the negative count is treated as empty.
                    if (longFramesFilled < 0) longFramesFilled = 0;
                    m_Read_FrameIndex = (int) (m_Read_FrameIndex + longStartFramesDiff);
                    // Wraps the ring index back to the start once the skip runs past the ring's
                    // end.
                    if (m_Read_FrameIndex > m_PrefetchBufferFramesCount) m_Read_FrameIndex -= m_PrefetchBufferFramesCount;
                }
                
                // Check for Buffer not full: -----------------------------------------------------------
                if (intFramesToTransfer > longFramesFilled)
                {   intFramesToTransfer = (int) longFramesFilled;
                }
                if (intFramesToTransfer <= 0) return 0;
                
                // source buffer is fetched from other thread concurrently: -------------------------
                double[] o_PrefetchSampleBufferArray = o_PrefetchSampleBuffer.array();
                if (o_PrefetchSampleBufferArray == null) return 0;
                
                int intChannels        = o_AudioFormat.getChannels()       ;
                // Split at the ring's end; for example, a 1000-frame ring with read index 900 and
                // 250 frames to copy takes 100 frames from 900 and then 150 from 0.
                if (m_Read_FrameIndex + intFramesToTransfer > m_PrefetchBufferFramesCount) // the source buffer will be cutted
                {   intFramesToReadFirst = m_PrefetchBufferFramesCount - m_Read_FrameIndex;
                    intFramesToReadSecond = intFramesToTransfer - intFramesToReadFirst;
                }
                else
                {   intFramesToReadFirst = intFramesToTransfer;
                    intFramesToReadSecond = 0;
                }
                int intRead_FrameIndex = m_Read_FrameIndex;
                if (intFramesToReadFirst > 0)
                {   try { System.arraycopy(o_PrefetchSampleBufferArray, intRead_FrameIndex * intChannels, p_SoundObjectChannelFrames, p_ArrayFrameOffset * intChannels, intFramesToReadFirst * intChannels); } 
                    catch (Exception e) { intFramesToReadFirst = 0; }
                    p_ArrayFrameOffset += intFramesToReadFirst;
                    intRead_FrameIndex  += intFramesToReadFirst;
                }
                if (intFramesToReadSecond > 0)
                {   intRead_FrameIndex  = 0;
                    try {   System.arraycopy(o_PrefetchSampleBufferArray, intRead_FrameIndex * intChannels, p_SoundObjectChannelFrames, p_ArrayFrameOffset * intChannels, intFramesToReadSecond * intChannels); } 
                    catch (Exception e) { intFramesToReadFirst = 0; }
                    p_ArrayFrameOffset += intFramesToReadSecond;
                    intRead_FrameIndex  += intFramesToReadSecond;
                }
                // Moving both read positions by the copied count shrinks the buffered count by the
                // same amount, which frees that space for the next fill.
                m_Read_FrameIndex = intRead_FrameIndex ;
                m_File_Read_FramePosition += intFramesToReadFirst + intFramesToReadSecond;
            }
            return intFramesToReadFirst + intFramesToReadSecond;
        }
        
        /**
         * Empties the ring by setting both cursors to the same file frame and marking a reposition
         * as pending. It then fills either at once on this thread or through the worker. A
         * position past the object's start offset plus length is reset to file frame 0.
         */
        public void setPosition_Frame(long p_FramePosition, boolean p_Immediately)
        {   boolean boolFillBuffer = false;
            LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
            AudioFormat             o_AudioFormat            = m_AudioFormat;
            DoubleBuffer            o_PrefetchSampleBuffer   = m_PrefetchSampleBuffer;
            if (o_LiveShowSoundObject == null || o_AudioFormat == null || o_PrefetchSampleBuffer == null) return;
            if (p_FramePosition < 0) p_FramePosition = 0;
            if (p_FramePosition > (o_LiveShowSoundObject.getFrameStartOffset() + o_LiveShowSoundObject.getFrameLength()))
            {   if (DEBUG_ON) System.out.println("LiveShowSoundSystem PlayPrefetchBuffer setPosition_Frame p_FramePosition " + p_FramePosition + " greater than Object startoffset+length" + m_LiveShowSoundObject.getSourceName());
                p_FramePosition = 0;
            }
            synchronized(m_SyncObject_Buffer)
            {   if (DEBUG_ON) System.out.println("LiveShowSoundSystem PlayPrefetchBuffer setPosition_Frame p_FramePosition: " + p_FramePosition + " " + m_LiveShowSoundObject.getSourceName());
                m_File_Prefetch_FramePosition = p_FramePosition;
                m_Prefetch_FrameIndex = 0;
                m_File_WillSet_FramePosition = true;
                
                m_File_Read_FramePosition = p_FramePosition;
                m_Read_FrameIndex = 0;
                boolFillBuffer = true;
            }

            if (boolFillBuffer)
            {   if (p_Immediately) this.fillBufferRun();
                else LiveShowSoundSystem.s_ThreadFillPlayBuffer.invokeLater(m_RunnableFill);
            }
        }
        
        /**
         * Clamps a position inside the object to the range 0 to its length and converts it to a
         * file frame; for example, a start offset of 44100 and an inside position of 1000 give
         * file frame 45100.
         */
        public void setPositionInsideObject_Frame(long p_FramePositionInside, boolean p_Immediately)
        {   LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
            AudioFormat             o_AudioFormat            = m_AudioFormat;
            if (o_LiveShowSoundObject == null || o_AudioFormat == null) return;

            if (p_FramePositionInside < 0) p_FramePositionInside = 0;
            if (p_FramePositionInside > o_LiveShowSoundObject.getFrameLength()) p_FramePositionInside = o_LiveShowSoundObject.getFrameLength();
            long longPrefetch_FileFramePosition = o_LiveShowSoundObject.getFrameStartOffset() + p_FramePositionInside;
            this.setPosition_Frame(longPrefetch_FileFramePosition, p_Immediately);
        }
        
        /**
         * Fills the free part of the ring from the file. The prefetch position is captured and
         * seeked to outside the buffer lock, and the size is worked out under the lock. Decoding
         * then runs without the lock so transferFrames is not blocked. The new cursor is committed
         * only if no reposition happened meanwhile.
         */
        private void fillBufferRun()
        {   int intFramesToFill;
            boolean boolFileEnd = false;
            Exception o_Exception;
            int intFrames = 0;
            int intFramesReaden = 0;
            int intFetchFramesFirst, intFetchFramesSecond;
            
            DoubleBuffer o_PrefetchSampleBuffer = m_PrefetchSampleBuffer;
            if (o_PrefetchSampleBuffer == null)    return;
            long longFile_Prefetch_FramePosition   = m_File_Prefetch_FramePosition;
            o_Exception = seek(longFile_Prefetch_FramePosition);
            // If the seek fails, the cursors are left unchanged and nothing is filled.
            if (o_Exception != null) { System.err.println("LiveShowSoundSystem fillBufferRun() seek Error " + o_Exception.getStackTrace()); return;}
            int     intPrefetch_FrameIndex;

            synchronized(m_SyncObject_Buffer)
            {   int intFramesFilled = (int)(m_File_Prefetch_FramePosition - m_File_Read_FramePosition);
                // With nothing buffered the whole ring is filled, otherwise only the free slots;
                // for example, a 1000-frame ring holding 300 frames gets 700.
                if (intFramesFilled <= 0)
                {   intFramesToFill = m_PrefetchBufferFramesCount;
                }
                else
                {   intFramesToFill = m_PrefetchBufferFramesCount - intFramesFilled;
                }
                if (intFramesToFill > m_PrefetchBufferFramesCount) intFramesToFill = m_PrefetchBufferFramesCount;
                // Stops at the end of the file's frames; for example, 10000 frames in the file and
                // a prefetch position of 9800 leave 200 to fill.
                if ((longFile_Prefetch_FramePosition + intFramesToFill) > m_FileFramesCount)
                {   intFramesToFill = (int) (m_FileFramesCount - longFile_Prefetch_FramePosition);
                }
                
                if (intFramesToFill <= 0) 
                {   if (DEBUG_ON) System.out.println("LiveShowSoundSystem fillBufferRun <= 0 Bytes to fetch, filled: " + (m_File_Prefetch_FramePosition - m_File_Read_FramePosition)+ " " + m_LiveShowSoundObject.getSourceName());
                    return;
                }
                
                intFetchFramesFirst  = intFramesToFill;
                intFetchFramesSecond = 0;
                // Splits a fill that would pass the ring's end into a part up to the end and a
                // part from slot 0.
                if (m_Prefetch_FrameIndex + intFetchFramesFirst > m_PrefetchBufferFramesCount) // the target buffer will be cutted
                {   intFetchFramesFirst  = m_PrefetchBufferFramesCount - m_Prefetch_FrameIndex;
                    intFetchFramesSecond = intFramesToFill - intFetchFramesFirst;
                }

                intPrefetch_FrameIndex           = m_Prefetch_FrameIndex;
                if (DEBUG_ON) System.out.println("            LivehowSoundSystem PrefetchBuffer prefetch m_File_Prefetch_FramePosition: " + m_File_Prefetch_FramePosition + " p_FramesToFill: " + (intFetchFramesFirst + intFetchFramesSecond) + " FramesFilled: " + (m_File_Prefetch_FramePosition - m_File_Read_FramePosition)+ " " + m_LiveShowSoundObject.getSourceName());
            }

            try 
            {   if (intFetchFramesFirst > 0)
                {   intFrames = prefetch(o_PrefetchSampleBuffer.array(), intPrefetch_FrameIndex, intFetchFramesFirst);
                    if (intFrames < 0) intFrames = 0;
                    // Moves the local ring index past the decoded frames, wrapping it to the start
                    // when it reaches the ring's end.
                    if (intPrefetch_FrameIndex + intFrames >= m_PrefetchBufferFramesCount) intPrefetch_FrameIndex  = intPrefetch_FrameIndex + intFrames - m_PrefetchBufferFramesCount;
                    else                                                                   intPrefetch_FrameIndex += intFrames;
                    intFramesReaden += intFrames;
                }
                if (intFetchFramesSecond > 0)
                {   intFrames = prefetch(o_PrefetchSampleBuffer.array(), intPrefetch_FrameIndex, intFetchFramesSecond);
                    if (intFrames < 0) intFrames = 0;
                    if (intPrefetch_FrameIndex + intFrames >= m_PrefetchBufferFramesCount) intPrefetch_FrameIndex  = intPrefetch_FrameIndex + intFrames - m_PrefetchBufferFramesCount;
                    else                                                                   intPrefetch_FrameIndex += intFrames;
                    intFramesReaden += intFrames;
                }
            } 
            catch (Exception e) 
            {   System.err.println("LiveShowSoundSystem fillBufferRun() Exception: " + e.getStackTrace());
                // On a decode error the prefetch slot is restored and nothing is counted, so the
                // commit below does not advance the prefetch position.
                intPrefetch_FrameIndex  = m_Prefetch_FrameIndex;
                intFramesReaden = 0;
            }
            synchronized(m_SyncObject_Buffer)
            {   if (longFile_Prefetch_FramePosition == m_File_Prefetch_FramePosition)
                {   if (DEBUG_ON) System.out.println("            LivehowSoundSystem PrefetchBuffer prefetch END m_File_Prefetch_FramePosition: " + m_File_Prefetch_FramePosition + " intFramesReaden: " + intFramesReaden+ " " + m_LiveShowSoundObject.getSourceName());
                    m_Prefetch_FrameIndex = intPrefetch_FrameIndex;
                    m_File_Prefetch_FramePosition += intFramesReaden;
                    // Once the first fill at a new position has landed, forward jumps are again
                    // judged against what is actually buffered.
                    m_File_WillSet_FramePosition = false;
                }
            }
        }
        
        /**
         * Returns an exception instead of throwing. The byte position is the first data byte plus
         * frame × frame size; for example, a 44-byte header with 4-byte frames puts frame 1000 at
         * byte 4044. The seek is skipped when the file pointer is already there, which is the case
         * for consecutive fills.
         */
        private Exception seek(long p_FramePosition)
        {   long longRandomAccessFilePosition = m_FileFirstDataByte + p_FramePosition * m_AudioFormat.getFrameSize();
            synchronized(m_SyncFile)
            {   RandomAccessFile o_RandomAccessFile = m_RandomAccessFile;
                if (o_RandomAccessFile == null)       return new Exception("LiveShowSoundSystem No SoundFile");
                if (m_RandomAccessFileClosed)     return new Exception("LiveShowSoundSystem SoundFile closed");
                try      { if (o_RandomAccessFile.getFilePointer() == longRandomAccessFilePosition) return null; }
                catch (Exception e) { return e; }
                try      { o_RandomAccessFile.seek(longRandomAccessFilePosition); }
                catch (Exception e) { return e; }
                return null;
            }
        }
        
        /**
         * Decodes p_FramesToFill frames from the shared stream into the ring from slot
         * p_Prefetch_FrameIndex, reading raw bytes in chunks no larger than the staging buffer.
         * Returns the frames decoded, which can be fewer at the end of the data, or -1 when the
         * stream, object or format is missing, the file is closed, or an exception escapes.
         */
        private int prefetch
        (   double[]    p_PrefetchBufferArray,
            int                 p_Prefetch_FrameIndex  ,
            int                 p_FramesToFill )     throws IOException
        {   if (p_PrefetchBufferArray == null) return -1;
            int     intPrefetchFrameIndex      ;
            FileInputStream   o_FileInputStream = null    ;
            int     intFramesReaden        = 0       ;
            int     intBytesReaden  = 0       ;
            o_FileInputStream = m_FileInputStream;
            LiveShowSoundObject o_LiveShowSoundObject = m_LiveShowSoundObject;
            AudioFormat             o_AudioFormat            = m_AudioFormat;
            if (o_FileInputStream == null || o_LiveShowSoundObject == null || o_AudioFormat == null || m_RandomAccessFileClosed) return -1;
            intPrefetchFrameIndex  = p_Prefetch_FrameIndex;
            int intChannels = o_AudioFormat.getChannels();
            int intFramesToRead = 0;
            try
            {   int intByteBufferFrameCount =  m_ByteBufferFrame.capacity() / o_AudioFormat.getFrameSize();
                // Marking the staging buffer as used up makes the first frame read a new chunk.
                m_ByteBufferFrame.position(m_ByteBufferFrame.capacity());
                int intPrefetchSampleIndexChannels = p_Prefetch_FrameIndex * intChannels;
                for (int intFrame = 0; intFrame < p_FramesToFill; intFrame++)
                {   if (intPrefetchFrameIndex >= m_PrefetchBufferFramesCount)
                    {   intPrefetchFrameIndex  = 0;
                    }
                    // Read File Content if buffer empty:
                    if (m_ByteBufferFrame.position() >= m_ByteBufferFrame.capacity())
                    {   intFramesToRead = p_FramesToFill - intFrame;
                        if (intFramesToRead > intByteBufferFrameCount)
                        {   intFramesToRead = intByteBufferFrameCount;
                        }

                        int intBytesToRead = intFramesToRead * o_AudioFormat.getFrameSize();
                        intBytesReaden = 0;
                        int intBytePosition = 0;
                        // A read may return fewer bytes than asked for, so reading repeats until
                        // the chunk is complete or a read fails.
                        while (intBytePosition < intBytesToRead && intBytesReaden >= 0)
                        {   synchronized(m_SyncFile)
                            {   if (!m_RandomAccessFileClosed)
                                {   try
                                    {   intBytesReaden = o_FileInputStream.read(m_ByteBufferFrame.array(), intBytePosition, intBytesToRead - intBytePosition);
                                        // A read of zero or fewer bytes ends the chunk as end of
                                        // data.
                                        if (intBytesReaden <= 0)
                                        {   int intFramesRest = intBytePosition / o_AudioFormat.getFrameSize();
                                            p_FramesToFill = intFrame + intFramesRest;
                                            break;
                                        }
                                    }
                                    catch (Exception e)
                                    {   intBytesReaden = -1;
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                                else intBytesReaden = -1;
                            }
                            intBytePosition += intBytesReaden;
                        }
                        // A chunk that stopped early returns the frames decoded from earlier,
                        // complete chunks.
                        if (intBytesReaden <= 0) return intFramesReaden;

                        // Rewinds the staging buffer so the frames just read are decoded from its
                        // start.
                        m_ByteBufferFrame.position(0);
                    }
                    // fill m_PrefetchBufferArray:
                    for (int intChannel = 0; intChannel < intChannels; intChannel++)
                    {   double doubleSampleValue = 0;
                        // Only signed PCM is decoded into the range -1 to 1; unsigned PCM and
                        // other encodings give 0.0 for every sample.
                        if (o_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_SIGNED)
                        {   try {  
                            
                            switch (o_AudioFormat.getSampleSizeInBits())
                            {   case 8 :
                                { doubleSampleValue = ((double)m_ByteBufferFrame.get()) / 128.0; 
                                break;
                                }
                                case 16:
                                {   short shortSampleValue = m_ByteBufferFrame.getShort();
                                    // Example: 16384 / 32768 = 0.5.
                                    doubleSampleValue = ((double)shortSampleValue) / 32768.0; 
                                    break;
                                }
                                // The three bytes go into the top 24 bits of an int so the sign
                                // comes from the most significant byte, and the value is then
                                // scaled by 2^31. For example, little-endian bytes 00 00 40 give
                                // 0x40000000, which is 0.5.
                                case 24:
                                {   int intSampleValue;
                                    byte byteSampleValue;
                                    if ( o_AudioFormat.isBigEndian() )
                                    {   byteSampleValue = m_ByteBufferFrame.get();
                                        intSampleValue  = (byteSampleValue & 0xff) << 24;
                                        byteSampleValue = m_ByteBufferFrame.get();
                                        intSampleValue |= (byteSampleValue & 0xff) << 16;
                                        byteSampleValue = m_ByteBufferFrame.get();
                                        intSampleValue |= (byteSampleValue & 0xff) << 8;
                                    }
                                    else
                                    {   byteSampleValue = m_ByteBufferFrame.get();
                                        intSampleValue  = (byteSampleValue & 0xff) << 8;
                                        byteSampleValue = m_ByteBufferFrame.get();
                                        intSampleValue |= (byteSampleValue & 0xff) << 16;
                                        byteSampleValue = m_ByteBufferFrame.get();
                                        intSampleValue |= (byteSampleValue & 0xff) << 24;
                                    }
                                    doubleSampleValue = ((double)intSampleValue) / 2147483648.0; 
                                    break;
                                }
                                case 32:
                                {   doubleSampleValue = ((double)(m_ByteBufferFrame.getInt())) / 2147483648.0; 
                                    break;
                                }
                                case 64:
                                {   doubleSampleValue = ((double)(m_ByteBufferFrame.getLong())) / 9223372036854775808.0; 
                                    break;
                                }
                            }
                            
                            
                            } catch( Exception e)
                            {doubleSampleValue = 0;}
                            

                        }
                        else if (o_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED)
                        {   doubleSampleValue = 0.0; 
                        }
                        else
                        {   doubleSampleValue = 0.0;
                        }
                        
                        // Samples are stored interleaved, channel by channel within each frame,
                        // matching the layout transferFrames copies.
                        p_PrefetchBufferArray[intPrefetchSampleIndexChannels] = doubleSampleValue  ;
                        intPrefetchSampleIndexChannels++;
                        
                    }
                    
                    
                    if (intBytesReaden < 0) return intFramesReaden;
                    intPrefetchFrameIndex ++;
                    intFramesReaden++;
                }
            }
            catch (Exception e)
            {   e.printStackTrace();
                return -1;
            }
            return intFramesReaden;
        }

        
    }

    
    /**
     * Lets the fill worker run fillBufferRun for one buffer; each buffer holds one instance, so
     * queued duplicates are recognised.
     */
    public static class PlayBufferRunnable implements Runnable
    {   private PlayPrefetchBuffer m_PlayBuffer;
        public PlayBufferRunnable(PlayPrefetchBuffer p_PlayBuffer)
        {   m_PlayBuffer = p_PlayBuffer;
        }
        public void run()
        {   m_PlayBuffer.fillBufferRun();
        }
    }
    
    /** PlayBufferTread
     * handels the invokeLater Run()'s
     */
    
    public static class PlayBufferThread
    {   private ArrayList<Runnable> m_Runnables;
        /**
         * Created lazily by invokeLater and cleared by the worker itself when it stops.
         */
        private Thread   m_HandlerThread;
        private boolean  m_HandlerStop = false;

        private final Object m_SyncRunnables = new Object();
        private final Object m_SyncThread    = new Object();

        /**
         * Thread body handed to each new handler thread; it runs the queue loop.
         */
        private Runnable m_Runnable_handleInvokeLater;


        public PlayBufferThread()
        {   this.initMembers();
        }

        /**
         * Calling invokeLater with null starts the handler thread at construction without queuing
         * anything.
         */
        private void initMembers()
        {   m_Runnables = new ArrayList<Runnable>(2);
            m_Runnable_handleInvokeLater = new Runnable()
                {   public void run() { handleInvokeLater(); } };

            // create Thread:
            this.invokeLater(null);
        }

        /**
         * Sets the stop flag, wakes the waiting worker and gives it up to 500 ms to finish. It
         * then drops the queue and clears the shared static reference to this worker.
         */
        public void close()
        {   Thread o_HandlerThread;
            synchronized (m_SyncThread)
            {   m_HandlerStop = true;
                synchronized (m_SyncRunnables) { m_SyncRunnables.notifyAll(); }
                o_HandlerThread = m_HandlerThread;
            }
            // The worker takes m_SyncThread on its way out, so it is joined outside that lock.
            try { if (o_HandlerThread != null) o_HandlerThread.join(500); }
            catch (Exception e) {}
            synchronized (m_SyncThread)
            {   m_HandlerThread = null;
                this.clearRunnables();
                LiveShowSoundSystem.s_ThreadFillPlayBuffer = null;
            }
        }
        
        /**
         * Drops every queued task and wakes the worker, which finds the queue empty and waits
         * again.
         */
        public void clearRunnables()
        {   synchronized (m_SyncRunnables)
            {   m_Runnables.clear();
                m_SyncRunnables.notifyAll();
            }
        }
        
        /**
         * Starts a handler thread if none is running, then appends the task unless the same object
         * is already queued. Tasks run one at a time in the order they were queued.
         */
        public void invokeLater(Runnable p_Runnable)
        {   synchronized (m_SyncThread)
            {   if (m_HandlerThread == null)
                {   m_HandlerThread = new Thread(m_Runnable_handleInvokeLater, getClass().getSimpleName());
                    try     { m_HandlerThread.setPriority(Thread.NORM_PRIORITY); }
                    catch   (Exception e)         {}
                    m_HandlerStop = false;
                    m_HandlerThread.start();
                }
            }
            if (p_Runnable == null) return;

            synchronized (m_SyncRunnables)
            {   if (m_Runnables.contains(p_Runnable)) return;
                m_Runnables.add(p_Runnable);
                m_SyncRunnables.notifyAll();
            }
        }

        /**
         * Loops until stopped. When the queue is empty it waits for a notify, then takes the first
         * task if one arrived; otherwise it takes the first task straight away. Tasks run outside
         * the queue lock, and their exceptions are caught so one failing fill does not end the
         * thread.
         */
        private void handleInvokeLater()
        {   Runnable o_Runnable;
            while (!m_HandlerStop)
            {   o_Runnable = null;
                synchronized (m_SyncRunnables)
                {   if (m_Runnables.size() <= 0)
                    {   o_Runnable = null;
                        try { m_SyncRunnables.wait(); }
                        catch   (Exception e)         {}
                        
                        if (m_Runnables.size() > 0)
                        {   o_Runnable = m_Runnables.get(0);
                            m_Runnables.remove(0);
                        }
                    }
                    else
                    {   o_Runnable = m_Runnables.get(0);
                        m_Runnables.remove(0);
                    }
                }
                if (o_Runnable != null)
                {   try     {   o_Runnable.run(); }
                catch (Exception e_Run)
                            {   if (DEBUG_ON) System.out.println("LiveShowSoundSysrem FillBufferThread Error: " + e_Run.getMessage());
                                if (DEBUG_ON) System.out.println(e_Run.getStackTrace());
                            }
                }
            }
            // Clears the thread reference on the way out, so a later invokeLater starts a new
            // thread.
            synchronized (m_SyncThread)
            {   if (m_HandlerStop) m_HandlerThread = null;
            }
        }
        
        public int getRunnableCount()
        {   return m_Runnables.size();
        }

    }

    /**
     * Stores the mixers frame.
     */
    public static void setLiveShowSoundMixersInternalFrame(LiveShowSoundMixersInternalFrame p_InternalFrame)
    {   s_LiveShowSoundMixersInternalFrame = p_InternalFrame;
    }

    /**
     * Factory for jingles; both createJingle overloads return null until it is set.
     */
    public static LiveShowJingle.JingleCreatorInterface s_JingleCreatorInterface = null;
    public static void setJingleCreator(LiveShowJingle.JingleCreatorInterface p_JingleCreatorInterface) 
    {   s_JingleCreatorInterface = p_JingleCreatorInterface;
    }
    
    public static LiveShowJingle.JingleInterface createJingle(LiveShowObjectDescription p_LiveShowObjectDescription)
    {   if (s_JingleCreatorInterface == null) return null;
        return s_JingleCreatorInterface.createJingle(p_LiveShowObjectDescription);
    }
    public static LiveShowJingle.JingleInterface createJingle(LiveShowObjectInterface p_LiveShowObjectInterface)
    {   if (s_JingleCreatorInterface == null) return null;
        return s_JingleCreatorInterface.createJingle(p_LiveShowObjectInterface);
    }

    /**
     * Source of the jingle views that the getJingleObject methods and getJingleObjectCount read;
     * without it the count is 0 and lookups give null.
     */
    public static LiveShowJingle.JingleContainerInterface s_JingleContainerInterface = null;

    public static void setJingleContainer(LiveShowJingle.JingleContainerInterface p_JingleContainerInterface)
    {   s_JingleContainerInterface = p_JingleContainerInterface;
    }
    
    public static LiveShowJingle.JingleContainerInterface getJingleContainerInterface()
    {   return s_JingleContainerInterface;
    }

    public static int getJingleObjectCount()
    {   LiveShowJingle.JingleContainerInterface o_JingleContainerInterface = s_JingleContainerInterface;
        if (o_JingleContainerInterface == null) return 0;
        return o_JingleContainerInterface.getJingleViewCount();
    }
    
    /**
     * The view's object is cast to LiveShowSoundObject, so the container is expected to hold sound
     * objects; a negative index gives null.
     */
    public static LiveShowSoundObject getJingleObject(int p_Index)
    {   if (p_Index < 0) return null; 
        LiveShowJingle.JingleContainerInterface o_JingleContainerInterface = s_JingleContainerInterface;
        if (o_JingleContainerInterface == null) return null;
        LiveShowJingle.JingleInterface o_JingleInterface = o_JingleContainerInterface.getJingleView(p_Index);
        if (o_JingleInterface == null) return null;
        return (LiveShowSoundObject) o_JingleInterface.getLiveShowObject();
    }
    
    /**
     * Linear search through the container's views that returns the first object whose ID equals
     * p_ID; views without an object are skipped.
     */
    public static LiveShowObjectInterface getJingleObject(String p_ID)
    {   if (p_ID == null) return null;
        LiveShowJingle.JingleContainerInterface o_JingleContainerInterface = s_JingleContainerInterface;
        if (o_JingleContainerInterface == null) return null;
        for (int intObject=0; intObject < o_JingleContainerInterface.getJingleViewCount(); intObject++)
        {   LiveShowJingle.JingleInterface o_JingleInterface = o_JingleContainerInterface.getJingleView(intObject);
            LiveShowObjectInterface o_LiveShowObjectInterface = o_JingleInterface.getLiveShowObject();
            if (o_LiveShowObjectInterface != null)
            {   if (p_ID.equals(o_LiveShowObjectInterface.getID())) return o_LiveShowObjectInterface;
            }
        }
        return null;
    }
    
    /**
     * Stores the listener; getHelpFocusListener returns it.
     */
    public static void setHelpFocusListener(WindowFocusListener p_HelpFocusListener) 
    {   s_HelpFocusListener = p_HelpFocusListener;
    }
    
    public static WindowFocusListener getHelpFocusListener()
    {   return s_HelpFocusListener;
    }
}
