// Stand-in sound card for machines without one (no /dev/snd); not part of the program.
package SoundCardStandIn;

import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/**
 * The one stand-in mixer: any number of SourceDataLines for signed PCM of 8, 16, 24 or 32 bit,
 * 1 to 8 channels and any rate; no target lines, no controls, no synchronisation.
 */
public class StandInMixer implements Mixer
{

    static final Mixer.Info s_MixerInfo = new Mixer.Info("Stand-in Sound Card", "stand-in",
            "Stand-in sound card for machines without one", "1.0") { };

    static final DataLine.Info s_SourceLineInfo = new DataLine.Info(SourceDataLine.class,
            createFormats(), AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private final ArrayList<Line> m_OpenLines = new ArrayList<> ();

    private boolean m_booleanOpen = false;

    //----------------------------------------------------------------------- //

    private static AudioFormat[] createFormats()
    {
        ArrayList<AudioFormat> o_Formats = new ArrayList<> ();
        for (int intBits = 8; intBits <= 32; intBits += 8)
        {
            for (int intChannels = 1; intChannels <= 8; intChannels++)
            {
                for (boolean booleanBigEndian : new boolean[] { false, true })
                {
                    o_Formats.add(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                            AudioSystem.NOT_SPECIFIED, intBits, intChannels,
                            intChannels * intBits / 8, AudioSystem.NOT_SPECIFIED, booleanBigEndian));
                }
            }
        }
        return o_Formats.toArray(new AudioFormat[0]);
    }

    //----------------------------------------------------------------------- //
    //--- Mixer                                                            ---//
    //----------------------------------------------------------------------- //

    @Override
    public Mixer.Info getMixerInfo()
    {
        return s_MixerInfo;
    }

    @Override
    public Line.Info[] getSourceLineInfo()
    {
        return new Line.Info[] { s_SourceLineInfo };
    }

    @Override
    public Line.Info[] getTargetLineInfo()
    {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info p_LineInfo)
    {
        return isLineSupported(p_LineInfo) ? getSourceLineInfo() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info p_LineInfo)
    {
        return new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info p_LineInfo)
    {
        // The requested info must match the offered one, as the JDK asks; the other way
        // round a request with a concrete format never matches.
        return p_LineInfo != null && p_LineInfo.matches(s_SourceLineInfo);
    }

    @Override
    public Line getLine(Line.Info p_LineInfo) throws LineUnavailableException
    {
        if (!isLineSupported(p_LineInfo))
        {
            throw new IllegalArgumentException("Line not supported: " + p_LineInfo);
        }
        // A format in the request becomes the line's default format for open().
        AudioFormat o_DefaultFormat = null;
        if (p_LineInfo instanceof DataLine.Info)
        {
            for (AudioFormat o_Format : ((DataLine.Info) p_LineInfo).getFormats())
            {
                if (o_Format.getSampleRate() != AudioSystem.NOT_SPECIFIED)
                {
                    o_DefaultFormat = o_Format;
                    break;
                }
            }
        }
        return new StandInSourceDataLine(this, o_DefaultFormat);
    }

    @Override
    public int getMaxLines(Line.Info p_LineInfo)
    {
        return isLineSupported(p_LineInfo) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines()
    {
        synchronized (m_OpenLines)
        {
            return m_OpenLines.toArray(new Line[0]);
        }
    }

    @Override
    public Line[] getTargetLines()
    {
        return new Line[0];
    }

    // Called by the lines as they open and close.
    void setLineOpen(Line p_Line, boolean p_booleanOpen)
    {
        synchronized (m_OpenLines)
        {
            m_OpenLines.remove(p_Line);
            if (p_booleanOpen)
            {
                m_OpenLines.add(p_Line);
            }
        }
    }

    @Override
    public void synchronize(Line[] p_Lines, boolean p_booleanMaintainSync)
    {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] p_Lines)
    {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] p_Lines, boolean p_booleanMaintainSync)
    {
        return false;
    }

    //----------------------------------------------------------------------- //
    //--- Line                                                             ---//
    //----------------------------------------------------------------------- //

    @Override
    public Line.Info getLineInfo()
    {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open()
    {
        m_booleanOpen = true;
    }

    @Override
    public void close()
    {
        m_booleanOpen = false;
    }

    @Override
    public boolean isOpen()
    {
        return m_booleanOpen;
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
    }

    @Override
    public void removeLineListener(LineListener p_LineListener)
    {
    }
}
