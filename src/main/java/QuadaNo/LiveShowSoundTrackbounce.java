package QuadaNo;

import LiveShowObjectPackage.LiveShowObject;
import LiveShowObjectPackage.LiveShowObjectInterface;

import LiveShowVirtualPackage.LiveShowSceneBridge;

import SoundPackage.SoundMixers;

import RenviLin.LiveShowWaveHeader;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundSceneBridge;
import QuaroNo.LiveShowSoundVIP;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;

/**
 * Acts as the parent of the output sound lines: the five overridden SoundMixers.Sound_Lines_Parent
 * methods below expose m_Sound_Lines_Output, whose routing getValue reads on every call to decide
 * which sound lines feed each output channel.
 */
public class LiveShowSoundTrackbounce implements SoundMixers.Sound_Lines_Parent
{

    /**
     * Message prefixes for errors sent to listeners; trackbounceRun joins each one with a line
     * break and the absolute path of the file concerned, and setValue uses ERRORFILE_WRITE alone
     * as the message of the exception that aborts a mix. ERRORFILE_READ is followed by the input's
     * path, which is empty when the sound object has no sound file.
     */
    public static String ERRORFILE_OVERWRITE = "Cannot overwrite file: ";
    public static String ERRORFILE_OPEN = "Cannot open file for writing: ";
    public static String ERRORFILE_READ = "Cannot open file for reading: ";
    public static String ERRORFILE_WRITE = "Cannot write file: ";
    public static String ERRORFILE_DELETE = "Cannot delete file for overwriting: ";

    /**
     * Source of the project's audio format, scene bridge numbers and timeline objects; trackbounce
     * and trackbounceRun do nothing while it is null, and a pair built while it is null stays
     * empty.
     */
    private LiveShowSoundVIP m_LiveShowSoundVIP;
    /**
     * Every loaded sound object and sound scene bridge, sorted by frame start; read through
     * getLiveShowObjectCount, getLiveShowObject and showSelectionInTimeline.
     */
    private ArrayList<LiveShowObject> m_LiveShowObjects;
    /**
     * Input buffers for the loaded sound objects only, kept in the same relative order as those
     * objects in m_LiveShowObjects; scene bridges never get a buffer.
     */
    private ArrayList<FrameBuffer> m_FrameBuffers;
    /**
     * Loaded sound scene bridges sorted by frame start, searched by checkSceneBridge for the
     * bridge covering a frame.
     */
    private ArrayList<LiveShowObject> m_LiveShowSoundSceneBridges;
    /**
     * Ranges between two scene bridges; while the list is non-empty, trackbounce works pair by
     * pair and the selection getters measure the pairs' objects instead of the loaded range.
     */
    private ArrayList<SceneBridgePair> m_SceneBridgePairs;
    /**
     * Earliest frame start of the loaded objects; the mix starts here and output frame 0
     * corresponds to it.
     */
    private long m_FrameStart;
    /**
     * Largest start plus length of the loaded objects, an exclusive end: the mix loop stops one
     * frame before it.
     */
    private long m_FrameMax;
    /**
     * m_FrameMax minus m_FrameStart, recomputed at the end of each load.
     */
    private long m_FrameLength;
    private AudioFormat m_AudioFormat_Output;
    private SoundMixers.Sound_Lines m_Sound_Lines_Output;
    private File m_WaveFile;

    /**
     * Guards m_Trackbounce_Listeners only; the fire methods copy the list under it and call
     * listeners after releasing it, so a callback may add or remove listeners without touching the
     * copy being iterated.
     */
    private final Object m_SyncListeners = new Object();
    /**
     * Held by setLiveShowObjectInterfaces and through the whole mix in trackbounceRun, so the
     * loaded objects and buffers can't be replaced during a mix. Java monitors are reentrant,
     * which lets a thread already holding it, as in trackbounceSceneBridgePairs, call both
     * methods.
     */
    private final Object m_SyncTrackbounce = new Object();
    private ArrayList<Trackbounce_Listener> m_Trackbounce_Listeners;
    /**
     * The most recently started worker; trackbounceRun clears it after a complete run or its outer
     * catch, while its early returns leave it set.
     */
    private Thread m_TrackbounceThread;

    public LiveShowSoundTrackbounce()
    {
        initMembers();
    }

    private void initMembers()
    {
        m_LiveShowObjects = new ArrayList<LiveShowObject>();
        m_LiveShowSoundSceneBridges = new ArrayList<LiveShowObject>();
        m_FrameBuffers = new ArrayList<FrameBuffer>();
        // A start of Long.MAX_VALUE with a max of 0 leaves the mix loop in trackbounceRun empty
        // until setLiveShowObjectInterfaces sets real bounds.
        m_FrameStart = Long.MAX_VALUE;
        m_FrameLength = 0;
        m_FrameMax = 0;
        m_Trackbounce_Listeners = new ArrayList<Trackbounce_Listener>();
        m_SceneBridgePairs = new ArrayList<SceneBridgePair>();
        // Must exist before the next line, because setAudioFormat_Output clears and refills it.
        m_Sound_Lines_Output = new SoundMixers.Sound_Lines();

        // Starts with the default format's channel count and a one-to-one routing from output
        // channel to sound line.
        setAudioFormat_Output(SoundMixers.DEFAULT_AUDIOFORMAT.getChannels());
    }

    /**
     * Must be set before trackbounce, addSceneBridgePair and getFileName_Wav give useful results;
     * objects already loaded are not reloaded by this.
     */
    public void setLiveShowSoundVip(LiveShowSoundVIP p_LiveShowSoundVIP)
    {
        m_LiveShowSoundVIP = p_LiveShowSoundVIP;
    }

    /**
     * Replaces the loaded set: earlier objects and buffers are dropped, then each
     * LiveShowSoundSceneBridge goes into both sorted lists and each LiveShowSoundObject into
     * m_LiveShowObjects with a new FrameBuffer; other object kinds are ignored. A null list
     * returns at once and keeps the previous set. Buffers are rebuilt from scratch on every call,
     * even when the objects are unchanged.
     */
    public void setLiveShowObjectInterfaces(ArrayList<LiveShowObjectInterface> p_LiveShowObjectInterfaces)
    {
        // Taken before touching any list, so a running trackbounceRun, which holds the same lock,
        // finishes with the buffers it started with.
        synchronized(m_SyncTrackbounce)
        {
            //ToDo: Optimization of creation of FrameBuffers
            if (p_LiveShowObjectInterfaces == null)
            {
                //ToDo: Error handling
                return;
            }

            m_LiveShowSoundSceneBridges.clear();
            m_LiveShowObjects.clear();
            // Walks backward so that removing an element never shifts an index not yet visited.
            // FrameBuffer.close only resets its byte buffer; input files are closed at the end of
            // each trackbounceRun.
            for (int intFrameBuffer = m_FrameBuffers.size() - 1; intFrameBuffer >= 0; intFrameBuffer--)
            {
                FrameBuffer o_FrameBuffer = m_FrameBuffers.get(intFrameBuffer);
                if (o_FrameBuffer != null)
                {
                    o_FrameBuffer.close();
                    m_FrameBuffers.remove(o_FrameBuffer);
                }
            }
            // Also drops null entries, which the loop above skips.
            m_FrameBuffers.clear();

            // -1 marks the bounds as unset, so the first addSortedObject takes that object's start
            // and end as they are.
            m_FrameStart = -1;
            m_FrameMax = -1;

            for (int intInterface = 0; intInterface < p_LiveShowObjectInterfaces.size(); intInterface++)
            {
                LiveShowObjectInterface o_LiveShowObjectInterface = p_LiveShowObjectInterfaces.get(intInterface);

                // A bridge is entered twice, once per list; addSortedObject widens the bounds the
                // same way both times and builds no buffer for it, since a
                // LiveShowSoundSceneBridge is a LiveShowSceneBridge.
                if (o_LiveShowObjectInterface instanceof LiveShowSoundSceneBridge)
                {
                    addSortedObject(m_LiveShowSoundSceneBridges, (LiveShowObject)o_LiveShowObjectInterface);
                    addSortedObject(m_LiveShowObjects, (LiveShowObject)o_LiveShowObjectInterface);
                }
                // Not an else-if: an object that is both kinds passes here too, and the contains
                // check in addSortedObject keeps it from being listed twice.
                if (o_LiveShowObjectInterface instanceof LiveShowSoundObject)
                {
                    addSortedObject(m_LiveShowObjects, (LiveShowObject)o_LiveShowObjectInterface);
                }
            }

            // An input with no usable object leaves both bounds at -1; clamping to 0 gives a
            // length of 0 and an empty mix.
            if (m_FrameStart < 0)
            {
                m_FrameStart = 0;
            }
            if (m_FrameMax < 0)
            {
                m_FrameMax = 0;
            }
            // Example: sound objects at 100 with length 50 and at 120 with length 200 give start
            // 100, max 320 and length 220.
            m_FrameLength = m_FrameMax - m_FrameStart;
        }
    }

    /**
     * Inserts the object into the given list ordered by frame start and, for a sound object,
     * inserts its new FrameBuffer at the matching position in m_FrameBuffers. The loaded bounds
     * widen before the duplicate check, so a repeated object still counts toward them but is not
     * inserted again.
     */
    private void addSortedObject(ArrayList<LiveShowObject> p_LiveShowObjects, LiveShowObject p_LiveShowObject)
    {
        if (p_LiveShowObjects == null)
        {
            return;
        }
        if (p_LiveShowObject == null)
        {
            return;
        }

        long longFrameStart = p_LiveShowObject.getFrameStart();
        // The end is exclusive: start plus length is the first frame the object no longer covers,
        // matching the range checks in FrameBuffer.
        long longFrameEnd = longFrameStart + p_LiveShowObject.getFrameLength();

        /* build frame boundaries */
        if (m_FrameStart < 0)
        {
            m_FrameStart = longFrameStart;
        }
        else if (m_FrameStart > longFrameStart)
        {
            m_FrameStart = longFrameStart;
        }
        if (m_FrameMax < 0)
        {
            m_FrameMax = longFrameEnd;
        }
        else if (m_FrameMax < longFrameEnd)
        {
            m_FrameMax = longFrameEnd;
        }

        // ArrayList.contains compares with equals, so an object equal to one already listed is
        // skipped as well.
        if (p_LiveShowObjects.contains(p_LiveShowObject))
        {
            return;
        }

        // Counts the sound objects, not bridges, that start before the new one; that count is the
        // new buffer's index in m_FrameBuffers.
        int intSoundObjectPurIndex = 0;

        int intObject = 0;
        // Stops at the first object whose start is equal to or later than the new one, so the new
        // object goes in front of objects with the same start. Example: with sound A at 0, bridge
        // B at 10 and sound C at 30, a sound D at 20 goes in at index 2 and its buffer at index 1,
        // giving buffers A, D, C.
        for (intObject = 0; intObject < p_LiveShowObjects.size(); intObject++)
        {
            LiveShowObject o_LiveShowObject = p_LiveShowObjects.get(intObject);
            // Null entries are stepped over without counting them or ending the search.
            if (o_LiveShowObject != null)
            {
                if (o_LiveShowObject.getFrameStart() < p_LiveShowObject.getFrameStart())
                {
                    if (o_LiveShowObject instanceof LiveShowSceneBridge)
                    {
                        ;
                    }
                    else
                    {
                        intSoundObjectPurIndex++;
                    }
                }
                else
                {
                    break;
                }
            }
        }

        // When no object starts at or after the new one, intObject equals the size and the object
        // is appended.
        p_LiveShowObjects.add(intObject, p_LiveShowObject);


        // Bridges carry only fade information and get no input buffer.
        if (p_LiveShowObject instanceof LiveShowSceneBridge)
        {
            return;
        }

        // Any non-bridge object reaching here must be a LiveShowSoundObject, or the cast throws
        // ClassCastException; setLiveShowObjectInterfaces passes only such objects.
        FrameBuffer o_FrameBuffer = new FrameBuffer(this, (LiveShowSoundObject)p_LiveShowObject);
        m_FrameBuffers.add(intSoundObjectPurIndex, o_FrameBuffer);
    }

    public int getLiveShowObjectCount()
    {
        return m_LiveShowObjects.size();
    }

    /**
     * Returns null for an index outside 0 to count minus 1 instead of throwing.
     */
    public LiveShowObject getLiveShowObject(int p_Index)
    {
        if (p_Index < 0)
        {
            return null;
        }
        if (p_Index >= m_LiveShowObjects.size())
        {
            return null;
        }
        return m_LiveShowObjects.get(p_Index);
    }

    /**
     * Length of the whole loaded range; getSelectionFrameLength gives the pair-based length
     * instead when pairs exist.
     */
    public long getFrameLength()
    {
        return m_FrameLength;
    }

    public long getFrameStart()
    {
        return m_FrameStart;
    }

    /**
     * Formats the selection length as a time, frames times milliseconds per frame, so it follows
     * the pairs when any are defined. Returns an empty string while no VIP is set.
     */
    public String getTimeLength()
    {
        if (m_LiveShowSoundVIP == null)
        {
            return "";
        }

        return getString(getSelectionFrameLength(), getFrameTime());
    }

    /**
     * The cast cuts the product toward zero, so fractions of a millisecond are dropped.
     */
    public String getString(long p_Frames, double p_FrameTime)
    {
        return getTimeStringFromMillis((long) (p_Frames * p_FrameTime));
    }

    /**
     * Formats milliseconds as [hh:][mm:][ss:]mmm. Minutes and seconds appear only when nonzero,
     * unless a larger field is shown, so 60 500 ms gives "01:00:500". Each field keeps only its
     * last two digits, or three for milliseconds. Example: 3 723 004 ms gives "01:02:03:004", and
     * 5 250 ms gives "05:250".
     */
    private String getTimeStringFromMillis(long p_Milliseconds)
    {
        String stringTime = "";
        int intHours;
        int intMinutes;
        int intSeconds;
        int intMilliseconds;
        boolean boolSetString = false;
        String stringTemp;

        intHours = (int)(p_Milliseconds / (3600 * 1000));
        p_Milliseconds = p_Milliseconds - (intHours * (3600 * 1000));
        if (boolSetString || (intHours > 0))
        {
            stringTemp = "00";
            stringTemp += String.valueOf(intHours);
            stringTime += stringTemp.substring(stringTemp.length() - 2, stringTemp.length()) + ":";
            boolSetString = true;
        }

        intMinutes = (int)(p_Milliseconds / (60 * 1000));
        p_Milliseconds = p_Milliseconds - (intMinutes * (60 * 1000));
        if (boolSetString || (intMinutes > 0))
        {
            stringTemp = "00";
            stringTemp += String.valueOf(intMinutes);
            stringTime += stringTemp.substring(stringTemp.length() - 2, stringTemp.length()) + ":";
            boolSetString = true;
        }

        intSeconds = (int)(p_Milliseconds / 1000);
        p_Milliseconds = p_Milliseconds - (intSeconds * 1000);
        if (boolSetString || (intSeconds > 0))
        {
            stringTemp = "00";
            stringTemp += String.valueOf(intSeconds);
            stringTime += stringTemp.substring(stringTemp.length() - 2, stringTemp.length()) + ":";
        }

        intMilliseconds = (int)p_Milliseconds;
        stringTemp = "000";
        stringTemp += String.valueOf(intMilliseconds);
        stringTime += stringTemp.substring(stringTemp.length() - 3, stringTemp.length());

        return stringTime;
    }

    /**
     * Milliseconds per frame of the project format, 1000 divided by the frame rate; at 48000
     * frames per second a frame lasts about 0.0208 ms. Gives 0 without a VIP or format, which
     * makes every formatted time "000".
     */
    public double getFrameTime()
    {
        if (m_LiveShowSoundVIP == null)
        {
            return 0;
        }
        AudioFormat o_AudioFormat = m_LiveShowSoundVIP.getAudioFormat();
        if (o_AudioFormat == null)
        {
            return 0;
        }
        return (1000.0 / o_AudioFormat.getFrameRate());
    }

    /**
     * Returns the first loaded bridge, in start order, whose range holds the frame, or null when
     * none does. Both ends count, so a bridge also covers the frame at start plus length, one more
     * than a sound object covers. It scans the whole list and runs once per input value in
     * getValue, so its cost per frame grows with the bridge count.
     */
    private LiveShowSoundSceneBridge checkSceneBridge(long p_FramePosition)
    {
        LiveShowSoundSceneBridge o_ActualBridge = null;

        for (int intBridge = 0; intBridge < m_LiveShowSoundSceneBridges.size(); intBridge++)
        {
            LiveShowSoundSceneBridge o_LiveShowSoundSceneBridge = (LiveShowSoundSceneBridge)m_LiveShowSoundSceneBridges.get(intBridge);
            if (o_LiveShowSoundSceneBridge != null)
            {
                if ((o_LiveShowSoundSceneBridge.getFrameStart() <= p_FramePosition) && (o_LiveShowSoundSceneBridge.getFrameStart() + o_LiveShowSoundSceneBridge.getFrameLength() >= p_FramePosition))
                {
                    o_ActualBridge = o_LiveShowSoundSceneBridge;
                    break;
                }
            }
        }

        return o_ActualBridge;
    }

    /**
     * Gain from 0 to 1 for fading an object in, or 1 where the object doesn't cover the frame, end
     * included. For a sound object the ramp runs from offset frames to length frames after its
     * start, the length counting from the start and not from the offset: with offset 100 and
     * length 300, frame 200 inside gives (200 - 100) / (300 - 100) = 0.5, frames before 100 give 0
     * and frames from 300 on give 1.
     */
    public static float calculateFadeInFactor(LiveShowObject p_LiveShowObject, long p_FramePosition)
    {
        /* return if not the correct object scope */
        if (p_LiveShowObject == null)
        {
            return 1.0f;
        }
        if (p_FramePosition < p_LiveShowObject.getFrameStart())
        {
            return 1.0f;
        }
        if (p_FramePosition > p_LiveShowObject.getFrameStart() + p_LiveShowObject.getFrameLength())
        {
            return 1.0f;
        }

        long longFadeOffset = 0;
        long longFadeLength = 0;
        long longFrameFromEnd = 0;
        long longFrameInside = 0;
        float floatFactor = 1.0f;

        longFadeOffset = p_LiveShowObject.getFrameFadeInOffset();
        longFadeLength = p_LiveShowObject.getFrameFadeInLength();

        /* calculate fade factor */
        if (p_LiveShowObject instanceof LiveShowSceneBridge)
        {
            /* scene bridge is requested differely */
            longFrameFromEnd = p_LiveShowObject.getFrameLength() - (p_FramePosition - p_LiveShowObject.getFrameStart());

            // A bridge fades in toward its end instead: with bridge length 1000, offset 0 and fade
            // length 400, frame 800 inside is 200 from the end and gives 1 - 200 / 400 = 0.5;
            // frames 400 or more from the end give 0 and frames closer to the end than the offset
            // give 1.
            if (longFrameFromEnd >= longFadeLength)
            {
                floatFactor = 0.0f;
            }
            else if (longFrameFromEnd < longFadeOffset)
            {
                floatFactor = 1.0f;
            }
            else
            {
                if ((longFadeLength - longFadeOffset) == 0)
                {
                    floatFactor = 1.0f;
                }
                else
                {
                    floatFactor = 1.0f - (float)(longFrameFromEnd - longFadeOffset) / (float)(longFadeLength - longFadeOffset);
                }
            }
        }
        else
        {
            longFrameInside = p_FramePosition - p_LiveShowObject.getFrameStart();

            if (longFrameInside < longFadeOffset)
            {
                floatFactor = 0.0f;
            }
            else if (longFrameInside >= longFadeLength)
            {
                floatFactor = 1.0f;
            }
            else
            {
                if ((longFadeLength - longFadeOffset) == 0)
                {
                    floatFactor = 1.0f;
                }
                else
                {
                    floatFactor = (float) (longFrameInside - longFadeOffset) / (float) (longFadeLength - longFadeOffset);
                }
            }
        }

        return floatFactor;
    }

    /**
     * Gain from 0 to 1 for fading an object out, giving 1 outside the object's range, end
     * included. For a sound object it counts the frames left to its end: with length 1000, offset
     * 0 and fade length 200, frame 900 inside leaves 100 and gives 100 / 200 = 0.5, the end frame
     * itself gives 0 and frames with 200 or more left give 1.
     */
    public static float calculateFadeOutFactor(LiveShowObject p_LiveShowObject, long p_FramePosition)
    {
        /* return if not the correct object scope */
        if (p_LiveShowObject == null)
        {
            return 1.0f;
        }
        if (p_FramePosition < p_LiveShowObject.getFrameStart())
        {
            return 1.0f;
        }
        if (p_FramePosition > p_LiveShowObject.getFrameStart() + p_LiveShowObject.getFrameLength())
        {
            return 1.0f;
        }

        long longFadeOffset = 0;
        long longFadeLength = 0;
        long longFrameFromEnd = 0;
        long longFrameInside = 0;
        float floatFactor = 1.0f;

        longFrameFromEnd = p_LiveShowObject.getFrameLength() - (p_FramePosition - p_LiveShowObject.getFrameStart());
        longFadeOffset = p_LiveShowObject.getFrameFadeOutOffset();
        longFadeLength = p_LiveShowObject.getFrameFadeOutLength();

        /* calculate fade factor */
        if (p_LiveShowObject instanceof LiveShowSceneBridge)
        {
            /* scene bridge is requested differely */
            longFrameInside = (p_FramePosition - p_LiveShowObject.getFrameStart());

            // A bridge fades out from its start instead: with fade length 400 and offset 0, frame
            // 100 inside gives 1 - 100 / 400 = 0.75, and frames from 400 on give 0.
            if (longFrameInside >= longFadeLength)
            {
                floatFactor = 0.0f;
            }
            else if (longFrameInside < longFadeOffset)
            {
                floatFactor = 1.0f;
            }
            else
            {
                if ((longFadeLength - longFadeOffset) == 0)
                {
                    floatFactor = 0.0f;
                }
                else
                {
                    floatFactor = 1.0f - (float) (longFrameInside - longFadeOffset) / (float) (longFadeLength - longFadeOffset);
                }
            }
        }
        else
        {
            // Frames closer to the end than the offset are silent, so a nonzero offset leaves a
            // silent tail before the end.
            if (longFrameFromEnd < longFadeOffset)
            {
                floatFactor = 0.0f;
            }
            else if (longFrameFromEnd >= longFadeLength)
            {
                floatFactor = 1.0f;
            }
            else
            {
                if ((longFadeLength - longFadeOffset) == 0)
                {
                    floatFactor = 0.0f;
                }
                else
                {
                    floatFactor = (float) (longFrameFromEnd - longFadeOffset) / (float) (longFadeLength - longFadeOffset);
                }
            }
        }

        return floatFactor;
    }

    /**
     * Gain for an object while a bridge covers the frame. An object that starts before the bridge
     * fades out with the bridge's fade-out ramp, and one that ends after it fades in with the
     * bridge's fade-in ramp. An object that does both gets the sum capped at 1, e.g. 0.2 + 0.5
     * gives 0.7 and 0.6 + 0.7 gives 1. An object lying wholly inside the bridge, or not
     * overlapping it, keeps 1.
     */
    public static float calculateFadeSceneBridge(LiveShowObject p_LiveShowObject, LiveShowSceneBridge p_LiveShowSceneBridge, long p_FramePosition)
    {
        /* return if not the correct object scope */
        if (p_LiveShowObject == null)
        {
            return 1.0f;
        }
        if (p_LiveShowSceneBridge == null)
        {
            return 1.0f;
        }
        if (p_LiveShowObject.getFrameStart() > p_LiveShowSceneBridge.getFrameEnd())
        {
            return 1.0f;
        }
        if (p_LiveShowObject.getFrameEnd() < p_LiveShowSceneBridge.getFrameStart())
        {
            return 1.0f;
        }

        float floatFadeIn;
        float floatFadeOut;
        boolean boolFadeIn;
        boolean boolFadeOut;

        floatFadeIn = 1.0f;
        floatFadeOut = 1.0f;
        boolFadeIn = false;
        boolFadeOut = false;
        if (p_LiveShowObject.getFrameStart() < p_LiveShowSceneBridge.getFrameStart())
        {
            boolFadeOut = true;
        }
        if (p_LiveShowObject.getFrameEnd() > p_LiveShowSceneBridge.getFrameEnd())
        {
            boolFadeIn = true;
        }
        /* calculate single fade factors */
        if (boolFadeIn)
        {
            floatFadeIn = calculateFadeInFactor(p_LiveShowSceneBridge, p_FramePosition);
        }
        if (boolFadeOut)
        {
            floatFadeOut = calculateFadeOutFactor(p_LiveShowSceneBridge, p_FramePosition);
        }
        /* check factors */
        if (boolFadeIn && boolFadeOut)
        {
            if (floatFadeIn + floatFadeOut > 1.0f)
            {
                return 1.0f;
            }
            else
            {
                return floatFadeIn + floatFadeOut;
            }
        }
        else
        {
            if (boolFadeIn)
            {
                return floatFadeIn;
            }
            else if (boolFadeOut)
            {
                return floatFadeOut;
            }
            else
            {
                return 1.0f;
            }
        }

    }

    /**
     * In single mode this is the target file; in pair mode it is a directory or a file whose
     * parent directory receives one file per pair.
     */
    public void setWaveFile(File p_WaveFile)
    {
        m_WaveFile = p_WaveFile;
    }

    /**
     * Starts the mix on a new thread and returns at once: one run over the loaded objects when no
     * pairs are defined, otherwise one run per pair. Returns silently without a wave file or VIP.
     * p_MultipleFiles matters only with pairs. Calling again while a worker runs starts a further
     * worker without waiting for the first.
     */
    public void trackbounce(boolean p_MultipleFiles)
    {
        if (m_WaveFile == null)
        {
            //ToDo: Error message
            return;
        }

        if (m_LiveShowSoundVIP == null)
        {
            //ToDo: Error message
            return;
        }

        if (m_TrackbounceThread != null)
        {
        }

        if (m_SceneBridgePairs.size() <= 0)
        {
            /* single trackbounce */
            RunnableTrackbounce_Single o_RunnableTrackbounce = new RunnableTrackbounce_Single(this, m_WaveFile);
            m_TrackbounceThread = new Thread(o_RunnableTrackbounce, this.getClass().getSimpleName() + "_Single");
            m_TrackbounceThread.start();
        }
        else
        {
            /* trackbounce as defined by pairs */
            setLiveShowObjectInterfaces(m_SceneBridgePairs.get(0).getLiveShowObjectInterfaces());
            // The worker gets the live pair list, not a copy, so pairs added or cleared while it
            // runs change what it processes.
            RunnableTrackbounce_Multi o_RunnableTrackbounceMulti = new RunnableTrackbounce_Multi(this, m_WaveFile, m_SceneBridgePairs, p_MultipleFiles);
            m_TrackbounceThread = new Thread(o_RunnableTrackbounceMulti, this.getClass().getSimpleName() + "_Multi");
            m_TrackbounceThread.start();
        }
    }

    /**
     * With the list empty, the next trackbounce mixes the loaded objects into one file.
     */
    public void clearSceneBridgePairs()
    {
        m_SceneBridgePairs.clear();
    }

    public void addSceneBridgePair(int p_Index, LiveShowSceneBridge p_SceneBridge_From, LiveShowSceneBridge p_SceneBridge_To)
    {
        // The pair collects its objects from the VIP's current timeline at once, so later timeline
        // edits only show after the pair is built again.
        SceneBridgePair o_SceneBridgePair = new SceneBridgePair(this, m_LiveShowSoundVIP, p_SceneBridge_From, p_SceneBridge_To);
        m_SceneBridgePairs.add(o_SceneBridgePair);
    }

    /**
     * Replaces the VIP's selection with the objects that would be mixed: every object of every
     * pair, or all loaded objects when there are no pairs. An object shared by two pairs is passed
     * to addSelectedObject twice.
     */
    public void showSelectionInTimeline()
    {
        SceneBridgePair o_SceneBridgePair;
        LiveShowSoundVIP o_LiveShowSoundVIP;
        LiveShowObjectInterface o_ObjectInterface;

        o_LiveShowSoundVIP = m_LiveShowSoundVIP;
        if (o_LiveShowSoundVIP == null)
        {
            return;
        }

        o_LiveShowSoundVIP.clearSelectedObjects(true);

        if (m_SceneBridgePairs.size() > 0)
        {
            for (int intPair = 0; intPair < m_SceneBridgePairs.size(); intPair++)
            {
                o_SceneBridgePair = m_SceneBridgePairs.get(intPair);
                ArrayList<LiveShowObjectInterface> o_ObjectInterfaces = o_SceneBridgePair.getLiveShowObjectInterfaces();
                if (o_ObjectInterfaces != null)
                {
                    for (int intObject = 0; intObject < o_ObjectInterfaces.size(); intObject++)
                    {
                        o_ObjectInterface = o_ObjectInterfaces.get(intObject);
                        o_LiveShowSoundVIP.addSelectedObject(o_ObjectInterface);
                    }
                }
            }
        }
        else
        {
            for (int intObject = 0; intObject < m_LiveShowObjects.size(); intObject++)
            {
                o_ObjectInterface = m_LiveShowObjects.get(intObject);
                o_LiveShowSoundVIP.addSelectedObject(o_ObjectInterface);
            }
        }
    }

    /**
     * Earliest frame start among all pairs' objects, or -1 when the pairs hold no object; without
     * pairs it is the loaded start.
     */
    public long getSelectionFrameStart()
    {
        long longFrameStart;

        if (m_SceneBridgePairs.size() > 0)
        {
            longFrameStart = -1;

            for (int intPair = 0; intPair < m_SceneBridgePairs.size(); intPair++)
            {
                SceneBridgePair o_SceneBridgePair = m_SceneBridgePairs.get(intPair);
                ArrayList<LiveShowObjectInterface> o_ObjectInterfaces = o_SceneBridgePair.getLiveShowObjectInterfaces();
                if (o_ObjectInterfaces != null)
                {
                    for (int intObject = 0; intObject < o_ObjectInterfaces.size(); intObject++)
                    {
                        LiveShowObjectInterface o_ObjectInterface = o_ObjectInterfaces.get(intObject);
                        if (longFrameStart < 0)
                        {
                            longFrameStart = o_ObjectInterface.getFrameStart();
                        }
                        else if (longFrameStart > o_ObjectInterface.getFrameStart())
                        {
                            longFrameStart = o_ObjectInterface.getFrameStart();
                        }
                    }
                }
            }

            return longFrameStart;
        }
        else
        {
            return m_FrameStart;
        }
    }

    /**
     * Span from the earliest start to the latest end over all pairs' objects: objects covering 100
     * to 300 and 250 to 600 give 500. Pairs holding no objects give -1 - -1 = 0. Without pairs it
     * is the loaded length.
     */
    public long getSelectionFrameLength()
    {
        long longFrameStart;
        long longFrameEnd;

        if (m_SceneBridgePairs.size() > 0)
        {
            longFrameEnd = -1;
            longFrameStart = -1;

            for (int intPair = 0; intPair < m_SceneBridgePairs.size(); intPair++)
            {
                SceneBridgePair o_SceneBridgePair = m_SceneBridgePairs.get(intPair);
                ArrayList<LiveShowObjectInterface> o_ObjectInterfaces = o_SceneBridgePair.getLiveShowObjectInterfaces();
                if (o_ObjectInterfaces != null)
                {
                    for (int intObject = 0; intObject < o_ObjectInterfaces.size(); intObject++)
                    {
                        LiveShowObjectInterface o_ObjectInterface = o_ObjectInterfaces.get(intObject);
                        if (o_ObjectInterface != null)
                        {
                            if (longFrameStart < 0)
                            {
                                longFrameStart = o_ObjectInterface.getFrameStart();
                            }
                            else if (longFrameStart > o_ObjectInterface.getFrameStart())
                            {
                                longFrameStart = o_ObjectInterface.getFrameStart();
                            }

                            if (longFrameEnd < 0)
                            {
                                longFrameEnd = o_ObjectInterface.getFrameStart() + o_ObjectInterface.getFrameLength();
                            }
                            else if (longFrameEnd < o_ObjectInterface.getFrameStart() + o_ObjectInterface.getFrameLength())
                            {
                                longFrameEnd = o_ObjectInterface.getFrameStart() + o_ObjectInterface.getFrameLength();
                            }
                        }
                    }
                }
            }

            return longFrameEnd - longFrameStart;
        }
        else
        {
            return m_FrameLength;
        }
    }

    /**
     * Builds the file name for a pair that starts at the given bridge: its VIP number plus one,
     * zero-padded to three digits, an underscore, the cleaned name and .wav. A bridge numbered 4
     * and named "Große Szene!" gives "005_Grosse_Szene.wav". A null bridge, meaning a pair from
     * the timeline start, gives "000_Start.wav", and no VIP gives "null.wav". Numbers of 1000 or
     * more are written unpadded.
     */
    public String getFileName_Wav(LiveShowSceneBridge p_LiveShowSceneBridge)
    {
        if (p_LiveShowSceneBridge == null)
        {
            return "000_Start.wav";
        }

        LiveShowSoundVIP o_LiveShowSoundVIP = m_LiveShowSoundVIP;
        if (o_LiveShowSoundVIP == null)
        {
            return "null.wav";
        }

        StringBuilder stringBuilder = new StringBuilder();
        int intIndex = 0;
        intIndex = o_LiveShowSoundVIP.getLiveShowSceneBridgeNumber(p_LiveShowSceneBridge, false);
        intIndex++;
        if (intIndex < 10)
        {
            stringBuilder.append("00");
        }
        else if (intIndex < 100)
        {
            stringBuilder.append("0");
        }
        stringBuilder.append(intIndex);
        stringBuilder.append("_");

        String stringSceneBridgeName = p_LiveShowSceneBridge.getName();
        // Spaces become underscores and German umlauts and ß are spelled out before the \W filter,
        // which removes every character other than ASCII letters, digits and underscore, so those
        // letters survive in spelled form.
        stringSceneBridgeName = stringSceneBridgeName.replace(" ", "_");
        stringSceneBridgeName = stringSceneBridgeName.replace("\u00df", "ss");
        stringSceneBridgeName = stringSceneBridgeName.replace("\u00e4", "ae");
        stringSceneBridgeName = stringSceneBridgeName.replace("\u00c4", "Ae");
        stringSceneBridgeName = stringSceneBridgeName.replace("\u00fc", "ue");
        stringSceneBridgeName = stringSceneBridgeName.replace("\u00dc", "Ue");
        stringSceneBridgeName = stringSceneBridgeName.replace("\u00f6", "oe");
        stringSceneBridgeName = stringSceneBridgeName.replace("\u00d6", "Oe");
        stringSceneBridgeName = stringSceneBridgeName.replaceAll("\\W", "");
        stringBuilder.append(stringSceneBridgeName);

        stringBuilder.append(".wav");

        return stringBuilder.toString();
    }

    /**
     * Starts one thread per pair, each writing the pair's file name inside p_WaveDirectory. Each
     * thread loads its pair's objects and mixes them under m_SyncTrackbounce, so no other pair's
     * objects come in between. A null directory gives a name beginning with "/".
     */
    public void trackbounceSceneBridgePairs(File p_WaveDirectory)
    {
        String stringWaveDirectoryName;
        if (p_WaveDirectory != null)
        {
            stringWaveDirectoryName = p_WaveDirectory.getAbsolutePath();
        }
        else
        {
            stringWaveDirectoryName = "";
        }

        // All pairs are started at once; which thread gets m_SyncTrackbounce first is up to the
        // scheduler, so files may be finished in any order, and m_TrackbounceThread ends up
        // holding the last thread started.
        for (int intPair = 0; intPair < m_SceneBridgePairs.size(); intPair++)
        {
            SceneBridgePair o_SceneBridgePair = m_SceneBridgePairs.get(intPair);
            if (o_SceneBridgePair != null)
            {
                final ArrayList<LiveShowObjectInterface> o_LiveShowObjectInterfaces = o_SceneBridgePair.getLiveShowObjectInterfaces();
                String stringFileName;

                stringFileName = stringWaveDirectoryName + "/" + o_SceneBridgePair.getFileName();

                // The runnable is run directly inside the wrapper thread rather than started, so
                // every pair raises its own start, 0 of 1, 1 of 1 and ready events.
                final RunnableTrackbounce_Single o_RunnableTrackbounce = new RunnableTrackbounce_Single(this, new File(stringFileName));
                m_TrackbounceThread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        synchronized(m_SyncTrackbounce)
                        {
                            setLiveShowObjectInterfaces(o_LiveShowObjectInterfaces);
                            o_RunnableTrackbounce.run();
                        }
                    }
                }, this.getClass().getSimpleName() + "_SceneBridgePair");
                m_TrackbounceThread.start();
            }
        }
    }


    /**
     * Rebuilds the output format from the defaults with the given channel count; frame size is
     * channels times sample bytes, so 2 channels of 16 bits give 4 bytes. The output routing is
     * then reset so output channel n reads sound line n at factor 1.0, dropping any routing added
     * before. A running mix keeps the format it copied at its start but reads the routing on every
     * frame.
     */
    public void setAudioFormat_Output(int p_Channels)
    {
        m_AudioFormat_Output = new AudioFormat(SoundMixers.DEFAULT_AUDIOFORMAT.getEncoding(),
                SoundMixers.DEFAULT_AUDIOFORMAT.getSampleRate(),
                SoundMixers.DEFAULT_AUDIOFORMAT.getSampleSizeInBits(),
                p_Channels, p_Channels * SoundMixers.DEFAULT_AUDIOFORMAT.getSampleSizeInBits() / 8,
                SoundMixers.DEFAULT_AUDIOFORMAT.getFrameRate(),
                SoundMixers.DEFAULT_AUDIOFORMAT.isBigEndian());

        m_Sound_Lines_Output.clear();
        m_Sound_Lines_Output.setParentChannelCount(p_Channels);
        for (int intChannel = 0; intChannel < p_Channels; intChannel++)
        {
            /* add every single channel to a particular soundline */
            m_Sound_Lines_Output.addSoundLineFactor(intChannel, intChannel, 1.0, false);
            //TODO: Summation the border of line count
        }
    }

    public AudioFormat getAudioFormat_Output()
    {
        return m_AudioFormat_Output;
    }

    /**
     * getValue looks up each output channel's sound lines here on every call.
     */
    @Override
    public SoundMixers.Sound_Lines getSound_Lines()
    {
        return m_Sound_Lines_Output;
    }

    @Override
    public String getName()
    {
        return "Trackbouncing";
    }

    @Override
    public String getSourceName()
    {
        return "";
    }

    /**
     * Routes a sound line into an output channel with a volume factor by delegating to
     * m_Sound_Lines_Output; getValue skips routes whose factor is 0.0.
     */
    @Override
    public boolean addSoundLineFactor(int p_MixerChannel, int p_SoundLineNumber, double p_VolumeFactor, boolean p_ProofMixerChannel)
    {
        return m_Sound_Lines_Output.addSoundLineFactor(p_MixerChannel, p_SoundLineNumber, p_VolumeFactor, p_ProofMixerChannel);
    }

    @Override
    public boolean removeSoundLineFactor(int p_MixerChannel, int p_SoundLineNumber)
    {
        return m_Sound_Lines_Output.removeSoundLineFactor(p_MixerChannel, p_SoundLineNumber);
    }


    /********************************************************************
     * Trackbounce Methods
     ********************************************************************/
    public void trackbounceRun(File p_WaveFile)
    {
        // Writes the mix of the loaded objects to p_WaveFile while holding m_SyncTrackbounce: it
        // replaces any existing file, opens the output and every input, writes the WAV header,
        // mixes frame by frame and closes every file. Each failure is reported once through
        // fireTrackbounceException and ends the run with all opened files closed.
        synchronized(m_SyncTrackbounce)
        {
            if (p_WaveFile == null)
            {
                //ToDo error messages
                return;
            }

            if (m_LiveShowSoundVIP == null)
            {
                return;
            }

            RandomAccessFile o_RandomAccessFile_temp = null;
            AudioFormat o_AudioFormat_Output;
            o_AudioFormat_Output = m_AudioFormat_Output;
            if (o_AudioFormat_Output == null)
            {
                return;
            }
            ArrayList<Double> o_DoubleValuesChannel = new ArrayList<Double>();
            double doubleValue;
            FrameBuffer o_FrameBuffer;
            FrameBuffer o_FrameBuffer_Output;
            // The output buffer is sized for the whole range, so the header records frames times
            // frame size as the data length; 441000 frames of 2-channel 16-bit audio give 1764000
            // bytes. The frame count is cast to int.
            o_FrameBuffer_Output = new FrameBuffer(this, o_AudioFormat_Output, (int)(m_FrameMax - m_FrameStart));
            Exception o_Exception;

            try
            {
                //open output file. The frame buffer
                //ToDo: add file Name handling

                try
                {
                    if (p_WaveFile.exists())
                    {
                        // Opening read-write and closing again throws when the file can't be
                        // opened for writing, which the catch below reports as ERRORFILE_OVERWRITE
                        // before any delete is tried. The old file is removed because opening with
                        // "rw" does not shorten an existing file, so a shorter mix would otherwise
                        // leave old bytes after its end.
                        o_RandomAccessFile_temp = new RandomAccessFile(p_WaveFile, "rw");
                        o_RandomAccessFile_temp.close();
                        if (!p_WaveFile.delete())
                        {
                            o_Exception = new Exception(ERRORFILE_DELETE + "\n" + p_WaveFile.getAbsolutePath());
                            fireTrackbounceException(o_Exception);
                            return;
                        }
                    }
                    // createNewFile returns false without an error when the file already exists;
                    // the run carries on either way.
                    p_WaveFile.createNewFile();
                }
                catch (Exception error)
                {
                    try
                    {
                        if (o_RandomAccessFile_temp != null)
                        {
                            o_RandomAccessFile_temp.close();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                    o_Exception = new Exception(ERRORFILE_OVERWRITE + "\n" + p_WaveFile.getAbsolutePath());
                    fireTrackbounceException(o_Exception);
                    return;
                }

                // createRandomAccessFile_Write returns null on any open error; on success the
                // output buffer keeps the handle that all later writes use.
                if (o_FrameBuffer_Output.createRandomAccessFile_Write(p_WaveFile) == null)
                {
                    o_Exception = new Exception(ERRORFILE_OPEN + "\n" + p_WaveFile.getAbsolutePath());
                    fireTrackbounceException(o_Exception);
                    return;
                }


                //open input files. The buffers for reading from the HD.
                /* The buffers are created in the method setLiveShowObjectInterfaces(ArrayList<LiveShowObjectInterface> p_LiveShowObjectInterfaces) */

                //Create random access file to the input HD files.
                for (int intFrameBuffer = 0; intFrameBuffer < m_FrameBuffers.size(); intFrameBuffer++)
                {
                    o_FrameBuffer = m_FrameBuffers.get(intFrameBuffer);
                    if (o_FrameBuffer != null)
                    {
                        // A null handle aborts the run: the path for the message comes from the
                        // object's sound file when there is one, and only the buffers before this
                        // one are closed, since this one opened nothing.
                        if (o_FrameBuffer.createRandomAccessFile_Read() == null)
                        {
                            /* Error in reading the file */
                            LiveShowSoundHD o_LiveShowSoundHD;
                            LiveShowSoundObject o_LiveShowSoundObject;
                            o_LiveShowSoundObject = o_FrameBuffer.getLiveShowSoundObject();
                            String stringPath = "";
                            o_LiveShowSoundHD = o_LiveShowSoundObject.getLiveShowSoundHD();
                            if (o_LiveShowSoundHD != null)
                            {
                                File o_File = o_LiveShowSoundHD.getSoundFile();
                                if (o_File != null)
                                {
                                    stringPath = o_File.getAbsolutePath();
                                }
                            }

                            /* Fire Exception of File not readable */
                            o_Exception = new Exception(ERRORFILE_READ + "\n" + stringPath);

                            /* Close all opened files */
                            intFrameBuffer--;
                            for (; intFrameBuffer >= 0; intFrameBuffer--)
                            {
                                o_FrameBuffer = m_FrameBuffers.get(intFrameBuffer);
                                o_FrameBuffer.closeRandomAccessfile();
                            }
                            o_FrameBuffer_Output.closeRandomAccessfile();

                            /* fire the thrown exception */
                            fireTrackbounceException(o_Exception);

                            /* exit from the method */
                            return;
                        }
                    }
                }


                //write wav header to the file
                try
                {
                    // A missing header or a false result is turned into an IOException so it
                    // shares the write-error path.
                    if (!o_FrameBuffer_Output.writeWaveHeader(o_FrameBuffer_Output.getRandomAccessFile()))
                    {
                        throw new IOException();
                    }
                }
                catch (Exception error)
                {
                    o_Exception = new Exception(ERRORFILE_WRITE + "\n" + p_WaveFile.getAbsolutePath());
                    o_FrameBuffer_Output.closeRandomAccessfile();
                    for (int intFrameBuffer = 0; intFrameBuffer < m_FrameBuffers.size(); intFrameBuffer++)
                    {
                        o_FrameBuffer = m_FrameBuffers.get(intFrameBuffer);
                        if (o_FrameBuffer != null)
                        {
                            o_FrameBuffer.closeRandomAccessfile();
                        }
                    }
                    fireTrackbounceException(o_Exception);
                    return;
                }

                // One accumulator per output channel, reused for every frame.
                for (int intChannel = 0; intChannel < o_AudioFormat_Output.getChannels(); intChannel++)
                {
                    o_DoubleValuesChannel.add(Double.valueOf(0.0));
                }

                //create the summation of input files
                //Repeat over all frames
                try
                {
                    // Frames run over timeline positions from the loaded start up to, but not
                    // including, the loaded max; each frame asks every buffer for every output
                    // channel, then writes the sums at the frame's offset from the start.
                    for (long longFrame = m_FrameStart; longFrame < m_FrameMax; longFrame++)
                    {
                        //Initialization of mixing channel
                        for (int intChannel = 0; intChannel < o_AudioFormat_Output.getChannels(); intChannel++)
                        {
                            o_DoubleValuesChannel.set(intChannel, (double)0);
                        }

                        for (int intFrameBuffer = 0; intFrameBuffer < m_FrameBuffers.size(); intFrameBuffer++)
                        {
                            o_FrameBuffer = m_FrameBuffers.get(intFrameBuffer);
                            if (o_FrameBuffer != null)
                            {
                                for (int intChannel = 0; intChannel < o_AudioFormat_Output.getChannels(); intChannel++)
                                {
                                    doubleValue = o_DoubleValuesChannel.get(intChannel);
                                    // Values are plain sums with no scaling, so overlapping
                                    // objects can leave the -1 to 1 range; setValue clamps, e.g.
                                    // 0.7 + 0.6 is written as 1.0.
                                    o_DoubleValuesChannel.set(intChannel, doubleValue + o_FrameBuffer.getValue(intChannel, longFrame));
                                }
                            }
                        }

                        //write sample rows to the file
                        for (int intChannel = 0; intChannel < o_AudioFormat_Output.getChannels(); intChannel++)
                        {
                            // setValue writes out the previous chunk once the frame lies a full
                            // chunk past its start, and throws IllegalStateException if that write
                            // fails, which the catch below reports as ERRORFILE_WRITE.
                            o_FrameBuffer_Output.setValue(intChannel, o_DoubleValuesChannel.get(intChannel), longFrame - m_FrameStart);
                        }
                        // Reported once per frame on this thread, with positions 0 to length minus
                        // 1; an exception thrown by a listener here is also caught below and
                        // reported as a write error.
                        fireTrackbounceProgress(longFrame - m_FrameStart, m_FrameMax - m_FrameStart);
                    }
                    // Writes the last chunk, which setValue never flushes itself: with 3528
                    // frames, frame 1764 flushes frames 0 to 1763 and this call writes frames 1764
                    // to 3527.
                    if (!o_FrameBuffer_Output.writeBuffer())
                    {
                        throw new IOException();
                    }

                }
                catch (Exception error)
                {
                    o_Exception = new Exception(ERRORFILE_WRITE + "\n" + p_WaveFile.getAbsolutePath());
                    o_FrameBuffer_Output.closeRandomAccessfile();
                    for (int intFrameBuffer = 0; intFrameBuffer < m_FrameBuffers.size(); intFrameBuffer++)
                    {
                        o_FrameBuffer = m_FrameBuffers.get(intFrameBuffer);
                        if (o_FrameBuffer != null)
                        {
                            o_FrameBuffer.closeRandomAccessfile();
                        }
                    }

                    fireTrackbounceException(o_Exception);
                    return;
                }

                // The successful path closes the output first and then every input, so the next
                // run reopens them from the start.
                o_FrameBuffer_Output.closeRandomAccessfile();
                for (int intFrameBuffer = 0; intFrameBuffer < m_FrameBuffers.size(); intFrameBuffer++)
                {
                    o_FrameBuffer = m_FrameBuffers.get(intFrameBuffer);
                    if (o_FrameBuffer != null)
                    {
                        o_FrameBuffer.closeRandomAccessfile();
                    }
                }
            }
            catch (Exception error)
            {
                // Catches anything the inner handlers don't, such as a runtime exception while
                // opening inputs, and closes every file the same way.
                o_Exception = new Exception(ERRORFILE_WRITE + "\n" + p_WaveFile.getAbsolutePath());
                o_FrameBuffer_Output.closeRandomAccessfile();
                for (int intFrameBuffer = 0; intFrameBuffer < m_FrameBuffers.size(); intFrameBuffer++)
                {
                    o_FrameBuffer = m_FrameBuffers.get(intFrameBuffer);
                    if (o_FrameBuffer != null)
                    {
                        o_FrameBuffer.closeRandomAccessfile();
                    }
                }
                fireTrackbounceException(o_Exception);
            }
        }
        // Reached after a complete run or the outer catch; every early return above leaves the
        // field set.
        m_TrackbounceThread = null;
    }



/********************************************************************
 * Trackbounce listener methods
 ********************************************************************/
    public void addTrackbounceListener(Trackbounce_Listener p_Trackbounce_Listener)
    {
        // Null and already registered listeners are ignored, so each listener is notified once per
        // event.
        if (p_Trackbounce_Listener == null)
        {
            return;
        }

        synchronized(m_SyncListeners)
        {
            if (m_Trackbounce_Listeners.contains(p_Trackbounce_Listener))
            {
                return;
            }
            m_Trackbounce_Listeners.add(p_Trackbounce_Listener);
        }
    }

    public void removeTrackbounceListener(Trackbounce_Listener p_Trackbounce_Listener)
    {
        // Null and unregistered listeners are ignored.
        if (p_Trackbounce_Listener == null)
        {
            return;
        }

        synchronized(m_SyncListeners)
        {
            if (m_Trackbounce_Listeners.contains(p_Trackbounce_Listener) == false)
            {
                return;
            }
            m_Trackbounce_Listeners.remove(p_Trackbounce_Listener);
        }
    }

    /**
     * Each fire method notifies a snapshot of the listeners on the calling thread, which during a
     * mix is the worker; an exception thrown by a listener skips the remaining ones and reaches
     * the caller.
     */
    public void fireTrackbounceProgressFiles(int p_IndexFile, int p_CountFiles)
    {
        Trackbounce_Listener o_Trackbounce_Listener;
        ArrayList<Trackbounce_Listener> o_Trackbounce_Listeners;

        synchronized(m_SyncListeners)
        {
            o_Trackbounce_Listeners = new ArrayList<Trackbounce_Listener>();
            o_Trackbounce_Listeners.addAll(m_Trackbounce_Listeners);
        }
        for (int intListener = 0; intListener < o_Trackbounce_Listeners.size(); intListener++)
        {
            o_Trackbounce_Listener = o_Trackbounce_Listeners.get(intListener);
            o_Trackbounce_Listener.trackbounceProgress_Files(p_IndexFile, p_CountFiles);
        }
    }

    /**
     * Position and length are frames counted from the loaded start.
     */
    public void fireTrackbounceProgress(long p_Position, long p_Length)
    {
        Trackbounce_Listener o_Trackbounce_Listener;
        ArrayList<Trackbounce_Listener> o_Trackbounce_Listeners;

        synchronized(m_SyncListeners)
        {
            o_Trackbounce_Listeners = new ArrayList<Trackbounce_Listener>();
            o_Trackbounce_Listeners.addAll(m_Trackbounce_Listeners);
        }
        for (int intListener = 0; intListener < o_Trackbounce_Listeners.size(); intListener++)
        {
            o_Trackbounce_Listener = o_Trackbounce_Listeners.get(intListener);
            o_Trackbounce_Listener.trackbounceProgress(p_Position, p_Length);
        }
    }

    /**
     * Receives the exceptions built in trackbounceRun, whose message is an ERRORFILE prefix, a
     * line break and a path.
     */
    public void fireTrackbounceException(Exception p_Exception)
    {
        Trackbounce_Listener o_Trackbounce_Listener;
        ArrayList<Trackbounce_Listener> o_Trackbounce_Listeners;

        synchronized(m_SyncListeners)
        {
            o_Trackbounce_Listeners = new ArrayList<Trackbounce_Listener>();
            o_Trackbounce_Listeners.addAll(m_Trackbounce_Listeners);
        }
        for (int intListener = 0; intListener < o_Trackbounce_Listeners.size(); intListener++)
        {
            o_Trackbounce_Listener = o_Trackbounce_Listeners.get(intListener);
            o_Trackbounce_Listener.trackbounceException(p_Exception);
        }
    }

    /**
     * Sent once per Runnable run, after all its files, even when a file failed.
     */
    public void fireTrackbounceReady(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce)
    {
        Trackbounce_Listener o_Trackbounce_Listener;
        ArrayList<Trackbounce_Listener> o_Trackbounce_Listeners;

        synchronized(m_SyncListeners)
        {
            o_Trackbounce_Listeners = new ArrayList<Trackbounce_Listener>();
            o_Trackbounce_Listeners.addAll(m_Trackbounce_Listeners);
        }
        for (int intListener = 0; intListener < o_Trackbounce_Listeners.size(); intListener++)
        {
            o_Trackbounce_Listener = o_Trackbounce_Listeners.get(intListener);
            o_Trackbounce_Listener.trackbounceReady(p_LiveShowSoundTrackbounce);
        }
    }

    /**
     * Sent at the start of each Runnable run, before any file progress.
     */
    public void fireTrackbounceStart(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce)
    {
        Trackbounce_Listener o_Trackbounce_Listener;
        ArrayList<Trackbounce_Listener> o_Trackbounce_Listeners;

        synchronized(m_SyncListeners)
        {
            o_Trackbounce_Listeners = new ArrayList<Trackbounce_Listener>();
            o_Trackbounce_Listeners.addAll(m_Trackbounce_Listeners);
        }
        for (int intListener = 0; intListener < o_Trackbounce_Listeners.size(); intListener++)
        {
            o_Trackbounce_Listener = o_Trackbounce_Listeners.get(intListener);
            o_Trackbounce_Listener.trackbounceStart(p_LiveShowSoundTrackbounce);
        }
    }



/********************************************************************
 * Public Classes
 ********************************************************************/
    public static interface Trackbounce_Listener
    {
        /**
         * p_IndexFile of p_CountFiles files are done: 0 before the first file and the count after
         * the last; pairs without sound still count as done.
         */
        void trackbounceProgress_Files(int p_IndexFile, int p_CountFiles);

        /**
         * Index of the frame just mixed, counted from the start of the current file's range, and
         * that range's length in frames.
         */
        void trackbounceProgress(long p_Position, long p_Length);

        /**
         * Called once for a failed file, after which that file's run stops.
         */
        void trackbounceException(Exception p_Exception);

        void trackbounceStart(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce);
        
        void trackbounceReady(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce);
    }

    /**
     * Mixes the loaded objects into one file, framed by start and ready events and by file
     * progress 0 of 1 and 1 of 1. Ready and 1 of 1 follow even when trackbounceRun reported an
     * error.
     */
    public static class RunnableTrackbounce_Single implements Runnable
    {
        LiveShowSoundTrackbounce m_LiveShowSoundTrackbounce;
        File m_WaveFile;

        public RunnableTrackbounce_Single(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce, File p_WaveFile)
        {
            m_LiveShowSoundTrackbounce = p_LiveShowSoundTrackbounce;
            m_WaveFile = p_WaveFile;
        }

        @Override
        public void run()
        {
            m_LiveShowSoundTrackbounce.fireTrackbounceStart(m_LiveShowSoundTrackbounce);
            m_LiveShowSoundTrackbounce.fireTrackbounceProgressFiles(0, 1);
            m_LiveShowSoundTrackbounce.trackbounceRun(m_WaveFile);
            m_LiveShowSoundTrackbounce.fireTrackbounceProgressFiles(1, 1);
            m_LiveShowSoundTrackbounce.fireTrackbounceReady(m_LiveShowSoundTrackbounce);
        }
    }

    /**
     * Mixes each pair that contains sound into its own file, or into m_WaveFile itself when there
     * is just one pair and several files weren't asked for. A failure in one pair is reported by
     * trackbounceRun and the loop goes on with the next pair.
     */
    public static class RunnableTrackbounce_Multi implements Runnable
    {
        LiveShowSoundTrackbounce m_LiveShowSoundTrackbounce;
        File m_WaveFile;
        ArrayList<SceneBridgePair> m_SceneBridgePairs;
        boolean m_WriteInMultipleFiles;

        public RunnableTrackbounce_Multi(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce, File p_WaveFile, ArrayList<SceneBridgePair> p_SceneBridgePairs, boolean p_MultipleFiles)
        {
            m_LiveShowSoundTrackbounce = p_LiveShowSoundTrackbounce;
            m_WaveFile = p_WaveFile;
            m_SceneBridgePairs = p_SceneBridgePairs;
            m_WriteInMultipleFiles = p_MultipleFiles;
        }

        @Override
        public void run()
        {
            if (m_WaveFile == null)
            {
                //ToDo: error handling
                return;
            }

            File o_Directory;
            // Pair files go into m_WaveFile when it is a directory, else into its parent; a bare
            // file name has no parent, and pair files then go to the working directory.
            if (m_WaveFile.isDirectory())
            {
                o_Directory = m_WaveFile;
            }
            else
            {
                o_Directory = m_WaveFile.getParentFile();
            }

            m_LiveShowSoundTrackbounce.fireTrackbounceStart(m_LiveShowSoundTrackbounce);
            m_LiveShowSoundTrackbounce.fireTrackbounceProgressFiles(0, m_SceneBridgePairs.size());

            for (int intPair = 0; intPair < m_SceneBridgePairs.size(); intPair++)
            {
                File o_WaveFile;
                SceneBridgePair o_SceneBridgePair = m_SceneBridgePairs.get(intPair);
                if (o_SceneBridgePair != null)
                {
                    // Pairs holding only bridges are skipped but still advance the file progress.
                    if (o_SceneBridgePair.getContainsSound() == true)
                    {
                        // Replaces the loaded objects and buffers with this pair's objects, so the
                        // mix range becomes the pair's range.
                        m_LiveShowSoundTrackbounce.setLiveShowObjectInterfaces(o_SceneBridgePair.getLiveShowObjectInterfaces());

                        if (m_SceneBridgePairs.size() > 1 || m_WriteInMultipleFiles)
                        {
                            if (o_Directory != null)
                            {
                                // Example: m_WaveFile /out/mix.wav and pair name 002_Intro.wav
                                // give /out/002_Intro.wav.
                                o_WaveFile = new File(o_Directory.getAbsoluteFile() + "/" + o_SceneBridgePair.getFileName());
                            }
                            else
                            {
                                o_WaveFile = new File(o_SceneBridgePair.getFileName());
                            }
                        }
                        else /* Write File Directly */
                        {
                            o_WaveFile = m_WaveFile;
                        }

                        m_LiveShowSoundTrackbounce.trackbounceRun(o_WaveFile);
                    }
                    m_LiveShowSoundTrackbounce.fireTrackbounceProgressFiles(intPair + 1, m_SceneBridgePairs.size());
                }
                //ToDo: error handling
            }

            m_LiveShowSoundTrackbounce.fireTrackbounceReady(m_LiveShowSoundTrackbounce);
        }
    }


    /**
     * Holds one chunk of audio frames, either for reading a sound object's file and decoding it
     * into sound-line values, or, with the output constructor, for encoding mixed values and
     * writing them after a WAV header. m_Buffered_FrameInternalStart and
     * m_Buffered_FrameInternalLength describe the chunk as a frame window counted from the
     * object's start for input, or from the output start for output.
     */
    public static class FrameBuffer
    {
        /**
         * Chunk size in frames for reading and writing; at 44100 frames per second, 1764 frames
         * last 40 ms.
         */
        public static int BUFFERFRAMESCOUNT = 1764;

        private LiveShowSoundTrackbounce m_LiveShowSoundTrackbounce;
        private LiveShowSoundObject m_LiveShowSoundObject;
        private AudioFormat m_AudioFormat;
        private int m_FrameSize;
        private RandomAccessFile m_RandomAccessFile;
        /**
         * Only the output buffer has a header; it fixes the data length and the first data byte
         * position used by writeBuffer.
         */
        private LiveShowWaveHeader m_LiveShowWaveHeader;
        private ByteBuffer m_ByteBuffer;
        /**
         * Decoded values, SOUND_SOUNDLINES_COUNT per frame, frame after frame: the value of line l
         * in chunk frame f sits at f * SOUND_SOUNDLINES_COUNT + l.
         */
        private DoubleBuffer m_DoubleBuffer_LineValues;
        /**
         * First frame of the cached or pending chunk, counted from the object's start or from the
         * output start.
         */
        private long m_Buffered_FrameInternalStart;
        /**
         * Frames in the chunk: frames read for input, highest written frame plus one for output; 0
         * means empty.
         */
        private int m_Buffered_FrameInternalLength;

        //constructor
        public FrameBuffer(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce, LiveShowSoundObject p_LiveShowSoundObject)
        {
            m_LiveShowSoundTrackbounce = p_LiveShowSoundTrackbounce;

            initMembers();

            m_LiveShowSoundObject = p_LiveShowSoundObject;
            // The input's own format decides frame size and byte order for decoding.
            m_AudioFormat = p_LiveShowSoundObject.getAudioFormat();
            setAudioFormat();
        }

        public FrameBuffer(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce, AudioFormat p_AudioFormat, int p_FrameLength)
        {
            m_LiveShowSoundTrackbounce = p_LiveShowSoundTrackbounce;

            initMembers();

            m_AudioFormat = p_AudioFormat;
            setAudioFormat();
            // The data length is frame count times frame size, e.g. 1000 frames of 4 bytes give
            // 4000.
            m_LiveShowWaveHeader = new LiveShowWaveHeader(p_AudioFormat, p_FrameLength * m_AudioFormat.getFrameSize());
        }

        private void initMembers()
        {
            m_LiveShowSoundObject = null;
            m_RandomAccessFile = null;
            // Allocated for both uses, though only readFramesFromFile, which needs a sound object,
            // fills it.
            m_DoubleBuffer_LineValues = DoubleBuffer.allocate(SoundMixers.SOUND_SOUNDLINES_COUNT * BUFFERFRAMESCOUNT);
        }

        /**
         * Resets position and limit only; ByteBuffer.clear leaves the bytes in place and no file
         * is closed here.
         */
        public void close()
        {
            if (m_ByteBuffer != null)
            {
                m_ByteBuffer.clear();
                //ToDo: Improvement of ByteBuffer.clear()
            }
        }

        /**
         * Sizes the byte buffer for one chunk of this format, e.g. 4-byte frames give 7056 bytes,
         * and sets its byte order so getShort, getInt and their put forms follow the format's
         * order. The empty window makes the first getValue read from the file.
         */
        private void setAudioFormat()
        {
            m_FrameSize = m_AudioFormat.getFrameSize();
            m_ByteBuffer = ByteBuffer.allocate(m_FrameSize * BUFFERFRAMESCOUNT);
            if (m_AudioFormat.isBigEndian() == true)
            {
                m_ByteBuffer.order(ByteOrder.BIG_ENDIAN);
            }
            else
            {
                m_ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            }
            m_Buffered_FrameInternalStart = 0;
            m_Buffered_FrameInternalLength = 0;
        }

        public AudioFormat getAudioFormat()
        {
            return m_AudioFormat;
        }

        public RandomAccessFile getRandomAccessFile()
        {
            return m_RandomAccessFile;
        }

        /**
         * Close errors are ignored and the handle is nulled, so calling again does nothing.
         */
        public void closeRandomAccessfile()
        {
            if (m_RandomAccessFile == null)
            {
                return;
            }

            try
            {
                m_RandomAccessFile.close();
            }
            catch (Exception error)
            {
            }
            m_RandomAccessFile = null;
        }

        public LiveShowSoundObject getLiveShowSoundObject()
        {
            return m_LiveShowSoundObject;
        }

        /**
         * Returns null for the output buffer, which has no sound object, or when the object's
         * sound HD yields no handle.
         */
        public RandomAccessFile createRandomAccessFile_Read()
        {
            if (m_LiveShowSoundObject == null)
            {
                return null;
            }

            m_RandomAccessFile = m_LiveShowSoundObject.getLiveShowSoundHD().createReadableRandomAccessFile();

            return m_RandomAccessFile;
        }

        /**
         * Loads the chunk that begins at the given timeline frame and decodes it into line values.
         * Returns false when the frame lies outside the object or behind the end of its file, or on
         * an I/O error.
         */
        public boolean readFramesFromFile(long p_FramePosition)
        {
            long longFramePositionInternal;
            long longFilePositionDataStart;
            long longReadPosition;
            int intBytesToReaden;
            int intRead;
            int intReaden;

            if (p_FramePosition < m_LiveShowSoundObject.getFrameStart())
            {
                return false;
            }
            if (p_FramePosition >= m_LiveShowSoundObject.getFrameStart() + m_LiveShowSoundObject.getFrameLength())
            {
                return false;
            }

            longFramePositionInternal = p_FramePosition - m_LiveShowSoundObject.getFrameStart();
            longFilePositionDataStart = m_LiveShowSoundObject.getLiveShowSoundHD().getFirstDataBytePosition();
            // Byte position of the frame: data start plus (start offset plus frame inside the
            // object) times frame size. With data at byte 44, offset 1000, frame 500 inside and
            // 4-byte frames this is 44 + 1500 * 4 = 6044.
            longReadPosition = longFilePositionDataStart + (m_LiveShowSoundObject.getFrameStartOffset() + longFramePositionInternal) * m_FrameSize;

            try
            {
                // Seeks only when needed; reading chunks in order leaves the pointer where the
                // next chunk begins.
                if (m_RandomAccessFile.getFilePointer() != longReadPosition)
                {
                    m_RandomAccessFile.seek(longReadPosition);
                }
                // A chunk never reaches past the object's last frame: with 1000 frames left and
                // 4-byte frames it holds 4000 bytes.
                intBytesToReaden = (int)(Math.min(m_LiveShowSoundObject.getFrameLength() - longFramePositionInternal, BUFFERFRAMESCOUNT) * m_FrameSize);
                if (intBytesToReaden > m_ByteBuffer.capacity())
                {
                    intBytesToReaden = m_ByteBuffer.capacity();
                }

                intReaden = 0;
                intRead = 0;
                m_ByteBuffer.clear();
                m_ByteBuffer.position(0);
                // Each read continues behind the bytes already read; the end of the file ends
                // the chunk early.
                while (intRead < intBytesToReaden)
                {
                    intReaden = m_RandomAccessFile.read(m_ByteBuffer.array(), intRead, intBytesToReaden - intRead);
                    if (intReaden < 0)
                    {
                        break;
                    }
                    else
                    {
                        intRead += intReaden;
                    }
                }

                m_Buffered_FrameInternalStart = longFramePositionInternal;
                // Integer division drops a trailing partial frame; a window of 0 frames makes the
                // method return false.
                m_Buffered_FrameInternalLength = intRead / m_FrameSize;


                int intChannelByteCount;
                intChannelByteCount = m_AudioFormat.getSampleSizeInBits() / 8;
                SoundMixers.Sound_Lines o_Sound_Lines;
                o_Sound_Lines = m_LiveShowSoundObject.getSound_Lines();

                m_DoubleBuffer_LineValues.clear();
                m_DoubleBuffer_LineValues.position(0);

                for (int intFrame = 0; intFrame < m_Buffered_FrameInternalLength; intFrame++)
                {
                    for (int intLine = 0; intLine < SoundMixers.SOUND_SOUNDLINES_COUNT; intLine++)
                    {
                        // Every line of the frame is zeroed first, so a line fed by no channel
                        // reads as silence.
                        m_DoubleBuffer_LineValues.put(intFrame * SoundMixers.SOUND_SOUNDLINES_COUNT + intLine, 0.0);
                    }

                    double doubleSampleValue;
                    byte byteSampleValue;
                    int intSampleValue;
                    short shortSampleValue;
                    int intSoundLineIndex;
                    int intByteIndex;
                    for (int intChannel = 0; intChannel < m_AudioFormat.getChannels(); intChannel++)
                    {
                        // Offset of this channel's sample: frame times frame size plus channel
                        // times bytes per sample.
                        intByteIndex = intFrame * m_FrameSize + intChannel * intChannelByteCount;
                        SoundMixers.Sound_Channel_Lines o_Sound_Channel_Lines;
                        o_Sound_Channel_Lines = o_Sound_Lines.getSound_Channel_Lines(intChannel);
                        if (o_Sound_Channel_Lines != null)
                        {
                            // The object's own routing decides which lines a channel feeds; only
                            // each factor's line number is used here, not its volume. A line fed
                            // by two channels keeps the later channel's value, since put replaces.
                            for (intSoundLineIndex = 0; intSoundLineIndex < o_Sound_Channel_Lines.getSoundLineFactorsCount(); intSoundLineIndex++)
                            {
                                SoundMixers.SoundLineFactor o_SoundLineFactor = o_Sound_Channel_Lines.getSoundLineFactorByIndex(intSoundLineIndex);
                                if (o_SoundLineFactor != null)
                                {
                                    /******************* calculate sample value ************/
                                    if (m_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_SIGNED)
                                    {
                                        switch (intChannelByteCount)
                                        {
                                            case 1:
                                                // 8-bit signed samples divided by 128 range from -1
                                                // up to 127 / 128.
                                                doubleSampleValue = (double) m_ByteBuffer.get(intByteIndex) / 128.0;
                                                break;
                                            case 2:
                                                shortSampleValue = m_ByteBuffer.getShort(intByteIndex);
                                                // 16-bit: 16384 gives 0.5 and -32768 gives -1.
                                                doubleSampleValue = (double) shortSampleValue / 32768.0;
                                                break;
                                            case 3:
                                                // 24-bit samples are built by hand into the top
                                                // three bytes of an int, so the sign comes from bit
                                                // 31 and dividing by 2^31 keeps the same scale; the
                                                // buffer's byte order isn't used here. Little-endian
                                                // bytes 00 00 40 give 0x40000000, that is 0.5.
                                                if (m_AudioFormat.isBigEndian() == true)
                                                {
                                                    byteSampleValue = m_ByteBuffer.get(intByteIndex);
                                                    intSampleValue = ((byteSampleValue & 0xFF) << 24);
                                                    byteSampleValue = m_ByteBuffer.get(intByteIndex + 1);
                                                    intSampleValue |= ((byteSampleValue & 0xFF) << 16);
                                                    byteSampleValue = m_ByteBuffer.get(intByteIndex + 2);
                                                    intSampleValue |= ((byteSampleValue & 0xFF) << 8);

                                                    doubleSampleValue = (double) intSampleValue / 2147483648.0;
                                                }
                                                else
                                                {
                                                    byteSampleValue = m_ByteBuffer.get(intByteIndex);
                                                    intSampleValue = ((byteSampleValue & 0xFF) << 8);
                                                    byteSampleValue = m_ByteBuffer.get(intByteIndex + 1);
                                                    intSampleValue |= ((byteSampleValue & 0xFF) << 16);
                                                    byteSampleValue = m_ByteBuffer.get(intByteIndex + 2);
                                                    intSampleValue |= ((byteSampleValue & 0xFF) << 24);

                                                    doubleSampleValue = (double) intSampleValue / 2147483648.0;
                                                }
                                                break;
                                            case 4:
                                                // 32-bit samples use the byte order set in
                                                // setAudioFormat.
                                                intSampleValue = m_ByteBuffer.getInt(intByteIndex);
                                                doubleSampleValue = (double) intSampleValue / 2147483648.0;
                                                break;
                                            case 8:
                                                long longSampleValue = m_ByteBuffer.getLong(intByteIndex);
                                                doubleSampleValue = (double) longSampleValue / 9223372036854775808.0;
                                                break;
                                            default:
                                                // Other sample sizes decode as silence.
                                                doubleSampleValue = 0.0;
                                                break;
                                        }
                                    }
                                    else if (m_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED)
                                    {
                                        //ToDo: doubleSampleValue calculation for PCM_UNSIGNED
                                        doubleSampleValue = 0.0;
                                    }
                                    else
                                    {
                                        //ToDo: encodings other than PCM_SIGNED / PCM_UNSIGNED
                                        doubleSampleValue = 0.0;
                                    }

                                    // Stored under the routed line number; a number outside the
                                    // line count throws, which the catch below turns into false.
                                    m_DoubleBuffer_LineValues.put(intFrame * SoundMixers.SOUND_SOUNDLINES_COUNT + o_SoundLineFactor.getSoundLineNumber(), doubleSampleValue);
                                }
                            }

                        }
                    }
                }

                return (m_Buffered_FrameInternalLength > 0);
            }
            catch (Exception error)
            {
                return false;
            }
        }

        /**
         * One object's contribution to an output channel at a timeline frame: the cached line
         * values routed to that channel by the trackbounce's output routing, each times its
         * factor, then times the object's logarithmic volume factor, its fade-in and fade-out and
         * any bridge fade. Example: line value 0.5, factor 1.0, volume 0.8, fade-in 0.5 and other
         * gains 1 give 0.2. Frames outside the object give 0, the end being exclusive.
         */
        public double getValue(int p_Channel, long p_FramePosition)
        {
            if (p_Channel < 0)
            {
                return 0.0;
            }

            double doubleValue = 0.0; /* zero would be the best */
            long longInternalFramePosition;
            long longLineBufferPosition;
            float floatVolumeFactor;
            LiveShowSoundSceneBridge o_LiveShowSoundSceneBridge;
            float floatFadeIn;
            float floatfadeOut;
            float floatSceneBridge;

            if (p_FramePosition < m_LiveShowSoundObject.getFrameStart())
            {
                return 0;
            }
            if (p_FramePosition >= m_LiveShowSoundObject.getFrameStart() + m_LiveShowSoundObject.getFrameLength())
            {
                return 0;
            }

            longInternalFramePosition = p_FramePosition - m_LiveShowSoundObject.getFrameStart();
            // Reloads only when the frame falls outside the cached chunk, so frames mixed in order
            // cost one read per chunk. A frame that cannot be read is silent.
            if ((longInternalFramePosition < m_Buffered_FrameInternalStart) || (longInternalFramePosition >= m_Buffered_FrameInternalStart + m_Buffered_FrameInternalLength))
            {
                if (!readFramesFromFile(p_FramePosition))
                {
                    return 0.0;
                }
            }

            floatVolumeFactor = m_LiveShowSoundObject.getVolumeFactor_Logarithm();

            floatFadeIn = 1.0f;
            floatfadeOut = 1.0f;
            floatSceneBridge = 1.0f;
            // Bridge fades apply only while some loaded bridge covers the frame.
            o_LiveShowSoundSceneBridge = m_LiveShowSoundTrackbounce.checkSceneBridge(p_FramePosition);
            floatFadeIn = calculateFadeInFactor(m_LiveShowSoundObject, p_FramePosition);
            floatfadeOut = calculateFadeOutFactor(m_LiveShowSoundObject, p_FramePosition);
            if (o_LiveShowSoundSceneBridge != null)
            {
                floatSceneBridge = calculateFadeSceneBridge(m_LiveShowSoundObject, o_LiveShowSoundSceneBridge, p_FramePosition);
            }

            SoundMixers.Sound_Lines o_Sound_Lines;
            o_Sound_Lines = m_LiveShowSoundTrackbounce.getSound_Lines();
            SoundMixers.Sound_Channel_Lines o_Sound_Channel_Lines;
            o_Sound_Channel_Lines = o_Sound_Lines.getSound_Channel_Lines(p_Channel);
            if (o_Sound_Channel_Lines == null)
            {
                return 0.0;
            }

            for (int intIndex = 0; intIndex < o_Sound_Channel_Lines.getSoundLineFactorsCount(); intIndex++)
            {
                SoundMixers.SoundLineFactor o_SoundLineFactor = o_Sound_Channel_Lines.getSoundLineFactorByIndex(intIndex);
                if (o_SoundLineFactor != null)
                {
                    // Zero-factor routes are skipped without reading the buffer.
                    if (o_SoundLineFactor.getVolumeFactor() != 0.0)
                    {
                        double doubleSampleValue;
                        // Offset into the chunk; the reload above keeps it inside the window.
                        longLineBufferPosition = longInternalFramePosition - m_Buffered_FrameInternalStart;
                        doubleSampleValue = m_DoubleBuffer_LineValues.get((int)longLineBufferPosition * (SoundMixers.SOUND_SOUNDLINES_COUNT) + o_SoundLineFactor.getSoundLineNumber());
                        doubleValue += (doubleSampleValue * o_SoundLineFactor.getVolumeFactor());
                    }
                }
            }

            return doubleValue * floatVolumeFactor * floatFadeIn * floatfadeOut * floatSceneBridge;
        }


        /**
         * Opens read-write at position 0 and keeps the handle for writeWaveHeader and writeBuffer;
         * an existing file keeps its old length, which is why trackbounceRun deletes it first.
         * Returns null on any error.
         */
        public RandomAccessFile createRandomAccessFile_Write(File p_WaveFile)
        {
            RandomAccessFile o_RandomAccessFile;

            try
            {
                o_RandomAccessFile = new RandomAccessFile(p_WaveFile, "rw");
                o_RandomAccessFile.seek((long)0);
                m_RandomAccessFile = o_RandomAccessFile;
            }
            catch (Exception error)
            {
                m_RandomAccessFile = null;
                return m_RandomAccessFile;
            }

            return m_RandomAccessFile;
        }

        /**
         * False for input buffers, which have no header.
         */
        public boolean writeWaveHeader(RandomAccessFile p_RandomWaveFile)
        {
            if (m_LiveShowWaveHeader == null)
            {
                return false;
            }
            else
            {
                return LiveShowWaveHeader.writeWaveHeader(p_RandomWaveFile, m_LiveShowWaveHeader);
            }
        }


        /**
         * @param p_Channel
         * @param p_Value
         * @param p_FramePositionInternal
         */
        public void setValue(int p_Channel, double p_Value, long p_FramePositionInternal)
        {
            // Ignores channels outside the output format.
            if ((p_Channel < 0) || (p_Channel >= m_AudioFormat.getChannels()))
            {
                return;
            }

            double doubleValue;
            doubleValue = p_Value;

            // Clamping keeps the scaled sample within its integer range; e.g. 1.3 is written as
            // 1.0.
            if (doubleValue < -1.0)
            {
                doubleValue = -1.0;
            }
            if (doubleValue > 1.0)
            {
                doubleValue = 1.0;
            }

            // A chunk that cannot be written stops the mix with an error.
            if (p_FramePositionInternal - m_Buffered_FrameInternalStart >= BUFFERFRAMESCOUNT)
            {
                if (!writeBuffer())
                {
                    throw new IllegalStateException(ERRORFILE_WRITE);
                }
            }
            int intChannelByteCount;

            intChannelByteCount = m_AudioFormat.getSampleSizeInBits() / 8;
            int intByteIndex;
            // Example: chunk frame 10, 4-byte frames and channel 1 of 16 bits give 10 * 4 + 2 * 1
            // = 42.
            intByteIndex = ((int) (p_FramePositionInternal - m_Buffered_FrameInternalStart) * m_FrameSize) + (intChannelByteCount * p_Channel);

            try
            {
                m_ByteBuffer.position(intByteIndex);
                switch (intChannelByteCount)
                {
                    case 1:
                        m_ByteBuffer.put((byte)(doubleValue * 255));
                        break;
                    case 2:
                        // 16-bit scales by 32767, so 0.5 becomes 16383 and -1 becomes -32767.
                        m_ByteBuffer.putShort((short)(doubleValue * Short.MAX_VALUE));
                        break;
                    case 3:
                        int intValue;
                        // 24-bit keeps the top three bytes of the scaled int, mirroring the
                        // decoder: 0.5 gives 0x3FFFFFFF, written 3F FF FF big-endian or FF FF 3F
                        // little-endian.
                        intValue = (int)(doubleValue * Integer.MAX_VALUE);
                        if (m_AudioFormat.isBigEndian())
                        {
                            m_ByteBuffer.put((byte)(intValue >> 24));
                            m_ByteBuffer.put((byte)(intValue >> 16));
                            m_ByteBuffer.put((byte)(intValue >> 8));
                        }
                        else
                        {
                            m_ByteBuffer.put((byte)(intValue >> 8));
                            m_ByteBuffer.put((byte)(intValue >> 16));
                            m_ByteBuffer.put((byte)(intValue >> 24));
                        }
                        break;
                    case 4:
                        m_ByteBuffer.putInt((int)(doubleValue * Integer.MAX_VALUE));
                        break;
                    case 8:
                        m_ByteBuffer.putLong((long)(doubleValue * Long.MAX_VALUE));
                        break;
                }
                // Frames must arrive in increasing order: the window's length becomes this frame's
                // offset plus one.
                m_Buffered_FrameInternalLength = (int) (p_FramePositionInternal - m_Buffered_FrameInternalStart) + 1;
            }
            catch(Exception error)
            {
            }
        }

        /**
         * Writes the pending window at data start plus window start times frame size, then moves
         * the window start past it and empties it; after the first full chunk the start is 1764,
         * so the next frame lands at offset 0. Only the output buffer can use it, since it reads
         * the header. Returns false on an I/O error.
         */
        public boolean writeBuffer()
        {
            long longWritePosition;
            int intByteIndex = 0;
            int intBytesToWrite = m_Buffered_FrameInternalLength * m_FrameSize;
            long longFirstDataByte = m_LiveShowWaveHeader.getFirstDataBytePosition();

            longWritePosition = longFirstDataByte + (m_Buffered_FrameInternalStart * m_FrameSize);

            try
            {
                if (m_RandomAccessFile.getFilePointer() != longWritePosition)
                {
                    m_RandomAccessFile.seek(longWritePosition);
                }
                m_RandomAccessFile.write(m_ByteBuffer.array(), intByteIndex, intBytesToWrite);
                m_Buffered_FrameInternalStart += m_Buffered_FrameInternalLength;
                m_Buffered_FrameInternalLength = 0;

                return true;
            }
            catch(Exception error)
            {
                return false;
            }
        }

    }

    /**
     * Range of the VIP's timeline between a start and an end bridge, collected once at
     * construction together with the pair's file name, frame bounds and whether it holds any sound
     * object.
     */
    public static class SceneBridgePair
    {
        private LiveShowSoundTrackbounce m_LiveShowSoundTrackbounce;
        private LiveShowSoundVIP m_LiveShowSoundVIP;
        private LiveShowSceneBridge m_StartSceneBridge;
        private LiveShowSceneBridge m_EndSceneBridge;
        private ArrayList<LiveShowObjectInterface> m_LiveShowObjectInterfaces;
        private long m_FrameStart;
        private long m_frameEnd;
        private long m_FrameLength;
        private String m_FileName;
        private boolean m_ContainsSound;

        public SceneBridgePair(LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce, LiveShowSoundVIP p_LiveShowSoundVIP, LiveShowSceneBridge p_StartSceneBridge, LiveShowSceneBridge p_EndSceneBridge)
        {
            m_LiveShowSoundTrackbounce = p_LiveShowSoundTrackbounce;
            m_LiveShowSoundVIP = p_LiveShowSoundVIP;
            m_StartSceneBridge = p_StartSceneBridge;
            m_EndSceneBridge = p_EndSceneBridge;
            m_FrameLength = 0;
            m_FrameStart = -1;
            m_frameEnd = -1;
            m_ContainsSound = false;
            calculateParameters();
        }

        /**
         * Puts the bridges in start order, then keeps each VIP object that starts at or after the
         * start bridge and ends no later than the end bridge's end, other than the end bridge
         * itself. An object ending inside the end bridge brings that bridge in too, for its fade.
         * A null start or end bridge leaves that side open. Example: a start bridge at 1000 and an
         * end bridge over 5000 to 5500 keep an object over 1200 to 5300 and the end bridge, but
         * drop 900 to 2000 and 1200 to 5600.
         */
        private void calculateParameters()
        {
            if (m_LiveShowSoundVIP == null)
            {
                //Error Message
                return;
            }

            if (m_LiveShowObjectInterfaces == null)
            {
                m_LiveShowObjectInterfaces = new ArrayList<LiveShowObjectInterface>();
            }
            m_LiveShowObjectInterfaces.clear();

            if ((m_StartSceneBridge != null) && (m_EndSceneBridge != null))
            {
                if (m_StartSceneBridge.getFrameStart() > m_EndSceneBridge.getFrameStart())
                {
                    /* swap so the start bridge comes first */
                    LiveShowSceneBridge o_LiveShowSceneBridge = m_StartSceneBridge;
                    m_StartSceneBridge = m_EndSceneBridge;
                    m_EndSceneBridge = o_LiveShowSceneBridge;
                }
            }

            LiveShowObjectInterface o_LiveShowObjectInterface;
            int intLiveShowObjectsCount = m_LiveShowSoundVIP.getLiveShowObjectInterfaceCount();
            for (int intObject = 0; intObject < intLiveShowObjectsCount; intObject++)
            {
                o_LiveShowObjectInterface = m_LiveShowSoundVIP.getLiveShowObjectInterface(intObject);
                if (o_LiveShowObjectInterface != null)
                {
                    //TODO: check, why scene bridges of one pair can be overlapping
                    if (m_StartSceneBridge != null)
                    {
                        if (o_LiveShowObjectInterface.getFrameStart() < m_StartSceneBridge.getFrameStart())
                        {
                            continue;
                        }
                    }
                    if (m_EndSceneBridge != null)
                    {
                        if (o_LiveShowObjectInterface == m_EndSceneBridge)
                        {
                            continue;
                        }
                        if (o_LiveShowObjectInterface.getFrameStart() + o_LiveShowObjectInterface.getFrameLength() > m_EndSceneBridge.getFrameEnd())
                        {
                            continue;
                        }
                        if (o_LiveShowObjectInterface.getFrameStart() + o_LiveShowObjectInterface.getFrameLength() > m_EndSceneBridge.getFrameStart())
                        {
                            if (m_LiveShowObjectInterfaces.contains(m_EndSceneBridge) == false)
                            {
                                addLiveShowObject(m_EndSceneBridge);
                            }
                        }
                    }
                    // Any object that is not a bridge marks the pair as holding sound.
                    if (o_LiveShowObjectInterface instanceof LiveShowSceneBridge)
                    {
                        ;
                    }
                    else
                    {
                        m_ContainsSound = true;
                    }
                    addLiveShowObject(o_LiveShowObjectInterface);
                }
            }

            // With no objects both bounds stay -1 and the length is 0.
            m_FrameLength = m_frameEnd - m_FrameStart;
            // Uses the start bridge after the swap, so the name follows the earlier bridge.
            m_FileName = m_LiveShowSoundTrackbounce.getFileName_Wav(m_StartSceneBridge);
        }

        /**
         * Adds each object once and widens the pair's bounds like addSortedObject, with an
         * exclusive end.
         */
        private void addLiveShowObject(LiveShowObjectInterface p_LiveShowObjectInterface)
        {
            if (m_LiveShowObjectInterfaces.contains(p_LiveShowObjectInterface))
            {
                //ToDo: error message
                return;
            }

            m_LiveShowObjectInterfaces.add(p_LiveShowObjectInterface);

            long longFrameStart;
            long longFrameEnd;
            longFrameStart = p_LiveShowObjectInterface.getFrameStart();
            longFrameEnd = longFrameStart + p_LiveShowObjectInterface.getFrameLength();

            if (m_FrameStart < 0)
            {
                m_FrameStart = longFrameStart;
            }
            else if (m_FrameStart > longFrameStart)
            {
                m_FrameStart = longFrameStart;
            }
            if (m_frameEnd < 0)
            {
                m_frameEnd = longFrameEnd;
            }
            else if (m_frameEnd < longFrameEnd)
            {
                m_frameEnd = longFrameEnd;
            }
        }

        /**
         * Returns the pair's own list, which setLiveShowObjectInterfaces and the selection methods
         * read directly.
         */
        public ArrayList<LiveShowObjectInterface> getLiveShowObjectInterfaces()
        {
            return m_LiveShowObjectInterfaces;
        }

        /**
         * Replaces the generated name used for the pair's file; null becomes an empty string.
         */
        public void setFileName(String p_Name)
        {
            if (p_Name == null)
            {
                m_FileName = "";
            }
            else
            {
                m_FileName = p_Name;
            }
        }

        public String getFileName()
        {
            return m_FileName;
        }

        public long getFrameLength()
        {
            return m_FrameLength;
        }

        public boolean getContainsSound()
        {
            return m_ContainsSound;
        }
    }
}
