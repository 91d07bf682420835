// Stand-in sound card for machines without one (no /dev/snd); not part of the program.
package SoundCardStandIn;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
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

    private int m_intFrameSize;
    private double m_doubleFrameRate;
    private int m_intBufferFrames;

    private boolean m_booleanOpen = false;
    private boolean m_booleanStarted = false;
    // Raised by flush, so that a blocked write returns.
    private long m_longGeneration = 0;

    private long m_longFramesWritten;
    // The clock: m_longFramesBase were played when it (re)started at m_longClockNanos.
    private long m_longFramesBase;
    private long m_longClockNanos;

    private RandomAccessFile m_RecordFile;
    private long m_longRecordBytes;

    //----------------------------------------------------------------------- //
    //--- Open and Close                                                   ---//
    //----------------------------------------------------------------------- //

    @Override
    public void open()
    {
    }

    /**
     * Does nothing here, as does open(), so the line stays unset; a real line opens with a default
     * format or buffer size.
     */
    @Override
    public void open(AudioFormat p_Format)
    {
    }

    @Override
    public void open(AudioFormat p_Format, int p_intBufferSize)
    {
        synchronized (this)
        {
            m_intFrameSize = p_Format.getFrameSize();
            m_doubleFrameRate = p_Format.getFrameRate();
            m_intBufferFrames = Math.max(1, p_intBufferSize / m_intFrameSize);
            m_booleanOpen = true;
            openRecordFile(p_Format);
        }
    }

    @Override
    public void close()
    {
        synchronized (this)
        {
            discardUnplayed();
            m_booleanOpen = false;
            closeRecordFile();
            notifyAll();
        }
    }

    @Override
    public boolean isOpen()
    {
        // Always false here, even after the three-argument open, unlike a real line.
        return false;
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
            long longGeneration = m_longGeneration;
            int intFramesDone = 0;
            // A trailing part of a frame is dropped here, where Java Sound throws
            // IllegalArgumentException for a length that is not a whole number of frames.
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
                    else
                    {
                        wait(Math.max(1, (long) Math.ceil(
                                (intFramesWanted - intFramesFree) * 1000 / m_doubleFrameRate)));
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
    }

    @Override
    public void flush()
    {
        synchronized (this)
        {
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
            m_longClockNanos = System.nanoTime();
            m_booleanStarted = true;
            notifyAll();
        }
    }

    @Override
    public void stop()
    {
    }

    @Override
    public boolean isRunning()
    {
        return false;
    }

    @Override
    public boolean isActive()
    {
        return false;
    }

    @Override
    public int available()
    {
        // Always 0 here; a real line reports how many bytes can be written without blocking.
        return 0;
    }

    @Override
    public int getBufferSize()
    {
        return 0;
    }

    @Override
    public AudioFormat getFormat()
    {
        return null;
    }

    @Override
    public long getLongFramePosition()
    {
        // Always 0 here, though the clock tracks frames played; a real line reports its frame
        // position.
        return 0;
    }

    @Override
    public int getFramePosition()
    {
        return 0;
    }

    @Override
    public long getMicrosecondPosition()
    {
        return 0;
    }

    @Override
    public float getLevel()
    {
        // Gives 0 here; a real line without a level gives AudioSystem.NOT_SPECIFIED.
        return 0;
    }

    //----------------------------------------------------------------------- //
    //--- Line                                                             ---//
    //----------------------------------------------------------------------- //

    @Override
    public Line.Info getLineInfo()
    {
        return null;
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
        return null;
    }

    @Override
    public void addLineListener(LineListener p_LineListener)
    {
    }

    @Override
    public void removeLineListener(LineListener p_LineListener)
    {
    }

    //----------------------------------------------------------------------- //
    //--- Recording                                                        ---//
    //----------------------------------------------------------------------- //

    private void openRecordFile(AudioFormat p_Format)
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
            ByteBuffer o_Header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            o_Header.put("RIFF".getBytes()).putInt(36).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) p_Format.getChannels())
                    .putInt((int) p_Format.getSampleRate())
                    .putInt((int) p_Format.getSampleRate() * m_intFrameSize)
                    .putShort((short) m_intFrameSize).putShort((short) 16)
                    .put("data".getBytes()).putInt(0);
            m_RecordFile.write(o_Header.array());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            m_RecordFile = null;
        }
    }

    // Appends written bytes as WAV data and fixes the sizes.
    private void record(byte[] p_Bytes, int p_intOffset, int p_intLength)
    {
        if (m_RecordFile == null)
        {
            return;
        }
        try
        {
            m_RecordFile.seek(44 + m_longRecordBytes);
            m_RecordFile.write(p_Bytes, p_intOffset, p_intLength);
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
