/*
 * Opens an audio file as a stream source whose format must match a target output format, then
 * reads its wave header and hands out read-only random-access handles to the data. Loading runs in
 * a loop. A file whose format differs is swapped for an already converted file beside it, or for a
 * file a listener offers, and each swap is checked again until one matches or nobody supplies a
 * replacement. Listener callbacks run on a copy of the list taken under m_SyncStreamListeners, so
 * no lock is held while listeners run. A LiveCloseSemaphore separates close from the worker
 * methods that add or remove listeners or open file handles.
 */
package QuadaNo;

import SoundPackage.SoundMixers;

import RenviLin.LiveShowWaveHeader;

import StartPackage.LiveShowSoundSystem;

import SynchronizationPackage.LiveCloseSemaphore;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;

public class LiveShowSoundStream
{

    /**
     * Registered listeners in order of registration, without duplicates; guarded by
     * m_SyncStreamListeners and set to null by close.
     */
    ArrayList<LiveShowSoundStreamListener> m_LiveShowSoundStreamListeners;

    File m_SoundFile;
    LiveShowWaveHeader m_LiveShowWaveHeader;
    /**
     * Target format the loaded file must match; defaults to SoundMixers.DEFAULT_AUDIOFORMAT unless
     * the constructor gets a non-null one.
     */
    AudioFormat m_OutputAudioFormat;
    AudioFormat m_InputAudioFormat;

    /**
     * Close uses enterCloseSection and the worker methods use enterWorkerSection, each pairing its
     * enter with a leave.
     */
    LiveCloseSemaphore m_LiveCloseSemaphore;

    /**
     * Lock for every read or change of the listener list, both its reference and its contents.
     */
    private final Object m_SyncStreamListeners = new Object();

    //------------------------------------------------------------------------//
    //--- Members                                                          ---//
    //--- ===============================================================  ---//
    //---                                                                  ---//
    //--- Constructor and Destructor                                       ---//
    //--- ===============================================================  ---//
    //---                                                                  ---//
    //----------------------------------------------------------------------- //

    public LiveShowSoundStream(
            LiveShowSoundStreamListener p_LiveShowSoundStreamListener,
            AudioFormat p_OutputAudioFormat, File p_AudioFile) throws Exception
    {
        // The semaphore and the empty list must exist before the listener is added. The listener
        // is registered before loading so it can answer the not-found and not-matching callbacks
        // that loadSoundFile may raise.
        initMembers();
        addLiveShowSoundStreamListener(p_LiveShowSoundStreamListener);

        // A null format keeps the default. It must be set before loadSoundFile, which compares
        // against it.
        if (p_OutputAudioFormat != null)
        {
            m_OutputAudioFormat = p_OutputAudioFormat;
        }

        // loadSoundFile may replace m_SoundFile, so the header is read from the file finally
        // accepted, which need not be p_AudioFile. A null file, or a load that ends without a
        // file, throws.
        if (loadSoundFile (p_AudioFile))
        {
            m_LiveShowWaveHeader =
                    LiveShowWaveHeader.getWaveHeader(m_SoundFile);
        }
        else
        {
            throw new Exception ("SoundFile no valid");
        }
    }

    //------------------------------------------------------------------------//

    private void initMembers()
    {
        // The semaphore is labelled with the class simple name.
        m_LiveCloseSemaphore = new LiveCloseSemaphore(getClass().getSimpleName());

        m_LiveShowSoundStreamListeners = new ArrayList<> ();
        m_SoundFile = null;
        m_InputAudioFormat = null;

        m_OutputAudioFormat = SoundMixers.DEFAULT_AUDIOFORMAT;

        m_LiveShowWaveHeader = null;
    }

    //----------------------------------------------------------------------- //

    public void close()
    {
        // When the semaphore refuses the close section, nothing is done.
        if (!m_LiveCloseSemaphore.enterCloseSection ())
        {
            return;
        }

        // Listeners are told before the list is dropped. notifyListener_Closing already empties
        // the list, and setting it to null below makes later notify calls return at once.
        notifyListener_Closing();

        synchronized (m_SyncStreamListeners)
        {
            if (m_LiveShowSoundStreamListeners != null)
            {
                m_LiveShowSoundStreamListeners.clear();
                m_LiveShowSoundStreamListeners = null;
            }
        }

        m_LiveCloseSemaphore.leaveCloseSection ();
    }

    //----------------------------------------------------------------------- //
    //--- Sound File                                                       ---//
    //--- ===============================================================  ---//
    //---                                                                  ---//
    //----------------------------------------------------------------------- //

    private boolean loadSoundFile(File p_SoundFile)
    {
        // Null gives false without asking listeners.
        if (p_SoundFile == null)
        {
            return false;
        }

        boolean boolReady = false;

        // m_SoundFile holds the current candidate on each pass of the loop.
        m_SoundFile = p_SoundFile;
        while (!(boolReady))
        {
            try
            {
                AudioFormat o_AudioFormat_Input =
                        SoundMixers.getAudioFormat (m_SoundFile);
                // A null format ends loading with false at once, without asking listeners, and
                // leaves m_SoundFile on the candidate.
                if (o_AudioFormat_Input == null)
                {
                    return false;
                }

                // When the candidate's format matches, loading ends with it; otherwise a
                // replacement is sought.
                if (!(
                        LiveShowSoundSystem.matchesAudioFormat(
                                o_AudioFormat_Input, m_OutputAudioFormat, true)
                        ))
                {
                    // Builds the format a converted copy would have: encoding, rate, bits, frame
                    // rate and byte order come from the output format, but the channel count comes
                    // from the input. Frame size is channels times bytes per sample, e.g. 2
                    // channels at 16 bits give 2 * 16 / 8 = 4 bytes.
                    AudioFormat o_AudioFormat_Output = new AudioFormat (
                            m_OutputAudioFormat.getEncoding (),
                            m_OutputAudioFormat.getSampleRate (),
                            m_OutputAudioFormat.getSampleSizeInBits (),
                            o_AudioFormat_Input.getChannels (),
                            o_AudioFormat_Input.getChannels () *
                            m_OutputAudioFormat.getSampleSizeInBits () / 8,
                            m_OutputAudioFormat.getFrameRate (),
                            m_OutputAudioFormat.isBigEndian ());

                    // The name is derived from the original file and the target format. This step
                    // only looks for an existing converted file; it does not convert.
                    String stringConvertedFileName =
                            LiveShowSoundSystem.calculateConvertedSoundFileName (
                                    m_SoundFile, o_AudioFormat_Output);
                    // The converted file lies in the folder of the original, also for a file
                    // given without a folder.
                    File o_NewFile = new File (
                            m_SoundFile.getAbsoluteFile ().getParentFile (),
                            stringConvertedFileName);

                    // A missing converted file falls back to the listeners, and the first non-null
                    // answer is used.
                    if (!(o_NewFile.exists ()))
                    {
                        o_NewFile = null;
                    }

                    if (o_NewFile == null)
                    {
                        o_NewFile = notifyListener_NoMatchingFormat ();
                    }

                    // The new candidate, whether converted or offered, goes round the loop again
                    // and is checked like the first. With no candidate, m_SoundFile stays null and
                    // loading fails.
                    m_SoundFile = null;
                    if (o_NewFile != null)
                    {
                        m_SoundFile = o_NewFile;
                    }
                    else
                    {
                        boolReady = true;
                    }
                }
                else
                {
                    boolReady = true;
                }
            }
            catch (Exception e)
            {
                // Any exception while checking the candidate asks listeners for another file.
                // m_SoundFile still holds the failing file during that call, since it is cleared
                // only afterwards.
                File o_NewFile = notifyListener_NoInputFile ();

                m_SoundFile = null;
                if (o_NewFile != null)
                {
                    m_SoundFile = o_NewFile;
                }
                else
                {
                    boolReady = true;
                }
            }
        }

        if (m_SoundFile == null)
        {
            return false;
        }

        return true;
    }

    //------------------------------------------------------------------------//

    public File getSoundFile ()
    {
        // Returns the accepted file, which may differ from the one passed to the constructor.
        return m_SoundFile;
    }

    //----------------------------------------------------------------------- //
    //--- Wave Header                                                      ---//
    //--- ===============================================================  ---//
    //---                                                                  ---//
    //----------------------------------------------------------------------- //

    public LiveShowWaveHeader getLiveShowWaveHeader ()
    {
        return m_LiveShowWaveHeader;
    }

    //------------------------------------------------------------------------//

    public long getDataBytesLength ()
    {
        // -1 stands for no header held; the other header getters follow the same rule.
        if (m_LiveShowWaveHeader == null)
        {
            return -1;
        }
        return m_LiveShowWaveHeader.getDataBytesLength ();
    }

    //----------------------------------------------------------------------- //

    public long getFrameLength ()
    {
        if (m_LiveShowWaveHeader == null)
        {
            return -1;
        }
        return m_LiveShowWaveHeader.getFrameLength ();
    }

    //----------------------------------------------------------------------- //

    public long getFirstDataBytePosition()
    {
        if (m_LiveShowWaveHeader == null)
        {
            return -1;
        }
        return m_LiveShowWaveHeader.getFirstDataBytePosition();
    }

    //----------------------------------------------------------------------- //

    public long getUnusedBytesEOF()
    {
        if (m_LiveShowWaveHeader == null)
        {
            return -1;
        }
        return m_LiveShowWaveHeader.getUnusedBytesEOF();
    }

    //----------------------------------------------------------------------- //
    //--- Random access read data                                          ---//
    //--- ===============================================================  ---//
    //---                                                                  ---//
    //----------------------------------------------------------------------- //

    public RandomAccessFile createReadableRandomAccessFile()
    {
        // When the semaphore refuses the worker section, this gives null.
        if (!(m_LiveCloseSemaphore.enterWorkerSection ()))
        {
            return null;
        }

        RandomAccessFile o_RandomAccessFile = null;
        try
        {
            // Each call opens a new read-only handle that the caller owns and must close; the
            // stream keeps no reference. Any failure to open or seek is swallowed and gives null,
            // so callers must check for null.
            o_RandomAccessFile =
                    new RandomAccessFile (m_SoundFile, "r");
            o_RandomAccessFile.seek(0);
        }
        catch (Exception e)
        {
        }

        m_LiveCloseSemaphore.leaveWorkerSection ();
        return o_RandomAccessFile;
    }

    //----------------------------------------------------------------------- //
    //--- Listener Handling                                                ---//
    //--- ===============================================================  ---//
    //---                                                                  ---//
    //----------------------------------------------------------------------- //

    public boolean addLiveShowSoundStreamListener(
            LiveShowSoundStreamListener
            p_LiveShowSoundStreamListener)
    {
        // A null listener gives false.
        if (p_LiveShowSoundStreamListener == null)
        {
            return false;
        }

        if (!(m_LiveCloseSemaphore.enterWorkerSection ()))
        {
            return false;
        }

        boolean boolAdded = false;

        synchronized (m_SyncStreamListeners)
        {
            // A listener already present is not added again and gives false, so each listener is
            // notified at most once per event.
            if (!(m_LiveShowSoundStreamListeners.
                    contains (p_LiveShowSoundStreamListener)))
            {
                m_LiveShowSoundStreamListeners.add(p_LiveShowSoundStreamListener);
                boolAdded = true;
            }
        }

        m_LiveCloseSemaphore.leaveWorkerSection ();
        return boolAdded;
    }

    //------------------------------------------------------------------------//

     public boolean removeLiveShowSoundStreamListener(
            LiveShowSoundStreamListener
            p_LiveShowSoundStreamListener)
    {
        if (p_LiveShowSoundStreamListener == null)
        {
            return false;
        }

        if (!(m_LiveCloseSemaphore.enterWorkerSection ()))
        {
            return false;
        }

        boolean boolRemoved = false;
        synchronized (m_SyncStreamListeners)
        {
            // True only when the listener was registered.
            boolRemoved = m_LiveShowSoundStreamListeners.
                    remove (p_LiveShowSoundStreamListener);
        }

        m_LiveCloseSemaphore.leaveWorkerSection ();
        return boolRemoved;
    }

    //------------------------------------------------------------------------//

    private File notifyListener_NoInputFile ()
    {
        File o_File = null;

        ArrayList <LiveShowSoundStreamListener> o_LiveShowSoundStreamListeners;

        // The list is copied under the lock and listeners are called on the copy. No lock is held
        // during callbacks, and a listener may add or remove listeners without altering this pass.
        synchronized (m_SyncStreamListeners)
        {
            if (m_LiveShowSoundStreamListeners == null)
            {
                return null;
            }

            // A null or empty list gives null, which loadSoundFile takes as no replacement.
            if (m_LiveShowSoundStreamListeners.size () <= 0)
            {
                return null;
            }

            o_LiveShowSoundStreamListeners =
                    new ArrayList <> (
                            m_LiveShowSoundStreamListeners.size ());

            o_LiveShowSoundStreamListeners.addAll (m_LiveShowSoundStreamListeners);
        }

        for (int intListener = 0;
             intListener < o_LiveShowSoundStreamListeners.size ();
             intListener++)
        {
            LiveShowSoundStreamListener o_LiveShowSoundStreamListener =
                    o_LiveShowSoundStreamListeners.get (intListener);
            o_File = o_LiveShowSoundStreamListener.
                    eventSoundStreamFileNotFound (
                            this, m_SoundFile);

            // The first listener that offers a file wins; later ones are not asked.
            if (o_File != null)
            {
                break;
            }
        }

        o_LiveShowSoundStreamListeners.clear();
        return o_File;
    }

    //------------------------------------------------------------------------//

    private File notifyListener_NoMatchingFormat ()
    {
        File o_File = null;

        ArrayList <LiveShowSoundStreamListener> o_LiveShowSoundStreamListeners;

        synchronized (m_SyncStreamListeners)
        {
            if (m_LiveShowSoundStreamListeners == null)
            {
                return null;
            }

            if (m_LiveShowSoundStreamListeners.size () <= 0)
            {
                return null;
            }

            o_LiveShowSoundStreamListeners =
                    new ArrayList <> (
                            m_LiveShowSoundStreamListeners.size ());

            o_LiveShowSoundStreamListeners.addAll (m_LiveShowSoundStreamListeners);
        }

        for (int intListener = 0;
             intListener < o_LiveShowSoundStreamListeners.size ();
             intListener++)
        {
            LiveShowSoundStreamListener o_LiveShowSoundStreamListener =
                    o_LiveShowSoundStreamListeners.get (intListener);
            // Listeners receive the original mismatching file, not the name of the converted file
            // that was looked for.
            o_File = o_LiveShowSoundStreamListener.
                    eventSoundStreamFileNotMatchingFormat (
                            this, m_SoundFile);

            if (o_File != null)
            {
                break;
            }
        }

        o_LiveShowSoundStreamListeners.clear();
        return o_File;
    }

    //------------------------------------------------------------------------//

    private void notifyListener_Closing ()
    {
        ArrayList <LiveShowSoundStreamListener> o_LiveShowSoundStreamListeners;

        synchronized (m_SyncStreamListeners)
        {
            if (m_LiveShowSoundStreamListeners == null)
            {
                return;
            }

            if (m_LiveShowSoundStreamListeners.size () <= 0)
            {
                return;
            }


            o_LiveShowSoundStreamListeners =
                    new ArrayList <> (
                            m_LiveShowSoundStreamListeners.size ());

            o_LiveShowSoundStreamListeners.addAll (m_LiveShowSoundStreamListeners);
            // The shared list is emptied while still locked, so the closing pass works only on the
            // copy.
            m_LiveShowSoundStreamListeners.clear();
        }

        int intListenerCount = o_LiveShowSoundStreamListeners.size ();
        // Listeners are told in reverse order of registration: with A, B, C registered, the order
        // is C, B, A.
        for (int intListener = intListenerCount - 1; intListener >= 0;
             intListener--)
        {
            LiveShowSoundStreamListener o_LiveShowSoundStreamListener =
                    o_LiveShowSoundStreamListeners.get (intListener);
            o_LiveShowSoundStreamListener.
                    eventSoundStreamClosing (this);
            o_LiveShowSoundStreamListeners.
                    remove (o_LiveShowSoundStreamListener);
        }

        o_LiveShowSoundStreamListeners.clear();
    }

}
