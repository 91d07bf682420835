// Stand-in sound card for machines without one (no /dev/snd); not part of the program.
package SoundCardStandIn;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.SourceDataLine;

/**
 * A source line that "plays" on a clock: while started, the frames played follow the elapsed
 * time at the format's frame rate, up to the frames written; an underrun stops the clock until
 * new data arrives. With -Dstandin.soundcard.dir=DIR everything played goes to one WAV per
 * open line in DIR (written data, less what flush or close discard unplayed), whose header
 * stays valid while writing.
 */
public class StandInSourceDataLine implements SourceDataLine
{

    private static final AtomicInteger s_LineCounter = new AtomicInteger();

    private final StandInMixer m_StandInMixer;
    private final AudioFormat m_DefaultFormat;
    private final ArrayList<LineListener> m_LineListeners = new ArrayList<> ();

    private AudioFormat m_Format;
    private int m_intFrameSize;
    private double m_doubleFrameRate;
    private int m_intBufferFrames;

    private boolean m_booleanOpen = false;
    private boolean m_booleanStarted = false;
    // Raised by stop, flush and close, so that a blocked write returns.
    private long m_longGeneration = 0;

    private long m_longFramesWritten;
    // The clock: m_longFramesBase were played when it (re)started at m_longClockNanos.
    private long m_longFramesBase;
    private long m_longClockNanos;

    private RandomAccessFile m_RecordFile;
    private long m_longRecordBytes;

    //----------------------------------------------------------------------- //

    StandInSourceDataLine(StandInMixer p_StandInMixer, AudioFormat p_DefaultFormat)
    {
        m_StandInMixer = p_StandInMixer;
        m_DefaultFormat = p_DefaultFormat != null ? p_DefaultFormat
                : new AudioFormat(44100f, 16, 2, true, false);
    }

    //----------------------------------------------------------------------- //
    //--- Open and Close                                                   ---//
    //----------------------------------------------------------------------- //

    @Override
    public void open()
    {
        open(m_DefaultFormat);
    }

    @Override
    public void open(AudioFormat p_Format)
    {
        open(p_Format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open(AudioFormat p_Format, int p_intBufferSize)
    {
        synchronized (this)
        {
            if (m_booleanOpen)
            {
                if (!p_Format.matches(m_Format))
                {
                    throw new IllegalStateException("Line already open with " + m_Format);
                }
                return;
            }
            if (!StandInMixer.s_SourceLineInfo.isFormatSupported(p_Format)
                    || p_Format.getSampleRate() <= 0)
            {
                throw new IllegalArgumentException("Format not supported: " + p_Format);
            }
            m_Format = p_Format;
            m_intFrameSize = p_Format.getFrameSize();
            m_doubleFrameRate = p_Format.getFrameRate() > 0 ? p_Format.getFrameRate()
                    : p_Format.getSampleRate();
            // Without a size asked for, the buffer holds half a second.
            m_intBufferFrames = p_intBufferSize > 0
                    ? Math.max(1, p_intBufferSize / m_intFrameSize)
                    : (int) Math.max(1, m_doubleFrameRate / 2);
            m_longFramesWritten = 0;
            m_longFramesBase = 0;
            m_longClockNanos = System.nanoTime();
            m_booleanStarted = false;
            m_booleanOpen = true;
            openRecordFile();
        }
        m_StandInMixer.setLineOpen(this, true);
        sendLineEvent(LineEvent.Type.OPEN);
    }

    @Override
    public void close()
    {
        synchronized (this)
        {
            if (!m_booleanOpen)
            {
                return;
            }
            discardUnplayed();
            m_booleanOpen = false;
            m_booleanStarted = false;
            m_longGeneration++;
            closeRecordFile();
            notifyAll();
        }
        m_StandInMixer.setLineOpen(this, false);
        sendLineEvent(LineEvent.Type.CLOSE);
    }

    @Override
    public synchronized boolean isOpen()
    {
        return m_booleanOpen;
    }

    //----------------------------------------------------------------------- //
    //--- Play                                                             ---//
    //----------------------------------------------------------------------- //

    // The frames played by now; call with the lock held.
    private long getFramesPlayed()
    {
        if (!m_booleanStarted)
        {
            return m_longFramesBase;
        }
        long longFrames = m_longFramesBase
                + (long) ((System.nanoTime() - m_longClockNanos) * m_doubleFrameRate / 1e9);
        return Math.min(m_longFramesWritten, longFrames);
    }

    // Restarts the clock at the frames played by now.
    private void restartClock()
    {
        m_longFramesBase = getFramesPlayed();
        m_longClockNanos = System.nanoTime();
    }

    @Override
    public int write(byte[] p_Bytes, int p_intOffset, int p_intLength)
    {
        synchronized (this)
        {
            if (!m_booleanOpen)
            {
                return 0;
            }
            if (p_intLength % m_intFrameSize != 0)
            {
                throw new IllegalArgumentException("Length is not a whole number of frames: " + p_intLength);
            }
            long longGeneration = m_longGeneration;
            int intFramesDone = 0;
            int intFramesTotal = p_intLength / m_intFrameSize;
            try
            {
                while (intFramesDone < intFramesTotal && m_booleanOpen
                        && longGeneration == m_longGeneration)
                {
                    long longPlayed = getFramesPlayed();
                    if (m_booleanStarted && longPlayed >= m_longFramesWritten)
                    {
                        // Underrun: the clock went still and starts again with this data.
                        restartClock();
                    }
                    int intFramesFree = (int) (m_intBufferFrames - (m_longFramesWritten - longPlayed));
                    int intFramesLeft = intFramesTotal - intFramesDone;
                    // Waits for room for a quarter buffer (or the rest) rather than single frames.
                    int intFramesWanted = Math.min(intFramesLeft, Math.max(1, m_intBufferFrames / 4));
                    if (intFramesFree >= intFramesWanted)
                    {
                        int intFrames = Math.min(intFramesFree, intFramesLeft);
                        record(p_Bytes, p_intOffset + intFramesDone * m_intFrameSize,
                                intFrames * m_intFrameSize);
                        m_longFramesWritten += intFrames;
                        intFramesDone += intFrames;
                        notifyAll();
                    }
                    else if (m_booleanStarted)
                    {
                        wait(Math.max(1, (long) Math.ceil(
                                (intFramesWanted - intFramesFree) * 1000 / m_doubleFrameRate)));
                    }
                    else
                    {
                        wait();
                    }
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
            return intFramesDone * m_intFrameSize;
        }
    }

    @Override
    public void drain()
    {
        synchronized (this)
        {
            try
            {
                // A stopped line with data waits until it is started again (or flushed, closed).
                while (m_booleanOpen && getFramesPlayed() < m_longFramesWritten)
                {
                    if (m_booleanStarted)
                    {
                        wait(Math.max(1, (long) Math.ceil(
                                (m_longFramesWritten - getFramesPlayed()) * 1000 / m_doubleFrameRate)));
                    }
                    else
                    {
                        wait();
                    }
                }
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void flush()
    {
        synchronized (this)
        {
            if (!m_booleanOpen)
            {
                return;
            }
            // The position stays where playing got to.
            discardUnplayed();
            restartClock();
            m_longGeneration++;
            notifyAll();
        }
    }

    // Drops the frames not played yet, also from the recording.
    private void discardUnplayed()
    {
        long longFramesDropped = m_longFramesWritten - getFramesPlayed();
        m_longFramesWritten -= longFramesDropped;
        if (m_RecordFile != null && longFramesDropped > 0)
        {
            m_longRecordBytes -= longFramesDropped * m_intFrameSize;
            try
            {
                m_RecordFile.setLength(44 + m_longRecordBytes);
                writeRecordSizes();
            }
            catch (IOException e)
            {
                e.printStackTrace();
                closeRecordFile();
            }
        }
    }

    @Override
    public void start()
    {
        synchronized (this)
        {
            if (!m_booleanOpen || m_booleanStarted)
            {
                return;
            }
            m_longClockNanos = System.nanoTime();
            m_booleanStarted = true;
            notifyAll();
        }
        sendLineEvent(LineEvent.Type.START);
    }

    @Override
    public void stop()
    {
        synchronized (this)
        {
            if (!m_booleanOpen || !m_booleanStarted)
            {
                return;
            }
            // Unplayed data stays in the buffer for the next start.
            m_longFramesBase = getFramesPlayed();
            m_booleanStarted = false;
            m_longGeneration++;
            notifyAll();
        }
        sendLineEvent(LineEvent.Type.STOP);
    }

    @Override
    public synchronized boolean isRunning()
    {
        return m_booleanStarted;
    }

    @Override
    public synchronized boolean isActive()
    {
        return m_booleanStarted && getFramesPlayed() < m_longFramesWritten;
    }

    @Override
    public synchronized int available()
    {
        if (!m_booleanOpen)
        {
            return 0;
        }
        return (int) (m_intBufferFrames - (m_longFramesWritten - getFramesPlayed())) * m_intFrameSize;
    }

    @Override
    public synchronized int getBufferSize()
    {
        return m_booleanOpen ? m_intBufferFrames * m_intFrameSize : AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public synchronized AudioFormat getFormat()
    {
        return m_booleanOpen ? m_Format : m_DefaultFormat;
    }

    @Override
    public synchronized long getLongFramePosition()
    {
        return m_booleanOpen ? getFramesPlayed() : 0;
    }

    @Override
    public int getFramePosition()
    {
        return (int) getLongFramePosition();
    }

    @Override
    public synchronized long getMicrosecondPosition()
    {
        return m_booleanOpen ? (long) (getFramesPlayed() * 1e6 / m_doubleFrameRate) : 0;
    }

    @Override
    public float getLevel()
    {
        return AudioSystem.NOT_SPECIFIED;
    }

    //----------------------------------------------------------------------- //
    //--- Line                                                             ---//
    //----------------------------------------------------------------------- //

    @Override
    public Line.Info getLineInfo()
    {
        return StandInMixer.s_SourceLineInfo;
    }

    @Override
    public Control[] getControls()
    {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type p_ControlType)
    {
        return false;
    }

    @Override
    public Control getControl(Control.Type p_ControlType)
    {
        throw new IllegalArgumentException("Control not supported: " + p_ControlType);
    }

    @Override
    public void addLineListener(LineListener p_LineListener)
    {
        synchronized (m_LineListeners)
        {
            m_LineListeners.add(p_LineListener);
        }
    }

    @Override
    public void removeLineListener(LineListener p_LineListener)
    {
        synchronized (m_LineListeners)
        {
            m_LineListeners.remove(p_LineListener);
        }
    }

    private void sendLineEvent(LineEvent.Type p_Type)
    {
        LineEvent o_LineEvent = new LineEvent(this, p_Type, getLongFramePosition());
        ArrayList<LineListener> o_LineListeners;
        synchronized (m_LineListeners)
        {
            o_LineListeners = new ArrayList<> (m_LineListeners);
        }
        for (LineListener o_LineListener : o_LineListeners)
        {
            o_LineListener.update(o_LineEvent);
        }
    }

    //----------------------------------------------------------------------- //
    //--- Recording                                                        ---//
    //----------------------------------------------------------------------- //

    private void openRecordFile()
    {
        String stringDir = System.getProperty("standin.soundcard.dir");
        if (stringDir == null || stringDir.isEmpty())
        {
            return;
        }
        // Named after the time and a counter, so that the names sort in opening order.
        File o_File = new File(stringDir, String.format("standin_%s_%03d.wav",
                new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date()),
                s_LineCounter.incrementAndGet()));
        try
        {
            o_File.getParentFile().mkdirs();
            m_RecordFile = new RandomAccessFile(o_File, "rw");
            m_RecordFile.setLength(0);
            m_longRecordBytes = 0;
            int intBytesPerSample = m_Format.getSampleSizeInBits() / 8;
            ByteBuffer o_Header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            o_Header.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) m_Format.getChannels())
                    .putInt((int) m_Format.getSampleRate())
                    .putInt((int) m_Format.getSampleRate() * m_intFrameSize)
                    .putShort((short) m_intFrameSize).putShort((short) (intBytesPerSample * 8))
                    .put("data".getBytes()).putInt(0);
            m_RecordFile.write(o_Header.array());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            m_RecordFile = null;
        }
    }

    // Appends written bytes as WAV data (little-endian, 8 bit unsigned) and fixes the sizes.
    private void record(byte[] p_Bytes, int p_intOffset, int p_intLength)
    {
        if (m_RecordFile == null)
        {
            return;
        }
        byte[] o_Bytes = new byte[p_intLength];
        System.arraycopy(p_Bytes, p_intOffset, o_Bytes, 0, p_intLength);
        int intBytesPerSample = m_Format.getSampleSizeInBits() / 8;
        if (intBytesPerSample == 1)
        {
            for (int intIndex = 0; intIndex < p_intLength; intIndex++)
            {
                o_Bytes[intIndex] ^= (byte) 0x80;
            }
        }
        else if (m_Format.isBigEndian())
        {
            for (int intSample = 0; intSample < p_intLength; intSample += intBytesPerSample)
            {
                for (int intByte = 0; intByte < intBytesPerSample; intByte++)
                {
                    o_Bytes[intSample + intByte] = p_Bytes[p_intOffset + intSample + intBytesPerSample - 1 - intByte];
                }
            }
        }
        try
        {
            m_RecordFile.seek(44 + m_longRecordBytes);
            m_RecordFile.write(o_Bytes);
            m_longRecordBytes += p_intLength;
            writeRecordSizes();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            closeRecordFile();
        }
    }

    // Keeps the RIFF and data sizes valid, so that a killed run leaves a readable file.
    private void writeRecordSizes() throws IOException
    {
        m_RecordFile.seek(4);
        m_RecordFile.writeInt(Integer.reverseBytes((int) (36 + m_longRecordBytes)));
        m_RecordFile.seek(40);
        m_RecordFile.writeInt(Integer.reverseBytes((int) m_longRecordBytes));
    }

    private void closeRecordFile()
    {
        if (m_RecordFile == null)
        {
            return;
        }
        try
        {
            m_RecordFile.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        m_RecordFile = null;
    }
}
