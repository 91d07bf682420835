// Stand-in sound card for machines without one (no /dev/snd); not part of the program.
package SoundCardStandIn;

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
 * The one stand-in mixer: any number of SourceDataLines for 16-bit little-endian signed PCM,
 * 1 to 8 channels and any rate; no target lines, no controls, no synchronisation.
 */
public class StandInMixer implements Mixer
{

    static final Mixer.Info s_MixerInfo = new Mixer.Info("Stand-in Sound Card", "stand-in",
            "Stand-in sound card for machines without one", "1.0") { };

    static final DataLine.Info s_SourceLineInfo = new DataLine.Info(SourceDataLine.class,
            createFormats(), AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    //----------------------------------------------------------------------- //

    private static AudioFormat[] createFormats()
    {
        AudioFormat[] o_Formats = new AudioFormat[8];
        for (int intChannels = 1; intChannels <= 8; intChannels++)
        {
            o_Formats[intChannels - 1] = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                    AudioSystem.NOT_SPECIFIED, 16, intChannels,
                    intChannels * 2, AudioSystem.NOT_SPECIFIED, false);
        }
        return o_Formats;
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
        // Gives no infos here, although getLine hands out SourceDataLines; a real mixer lists the
        // source lines it supports.
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo()
    {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info p_LineInfo)
    {
        return new Line.Info[0];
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
        return new StandInSourceDataLine();
    }

    @Override
    public int getMaxLines(Line.Info p_LineInfo)
    {
        // Gives 0 here, which in Java Sound means no such lines, while getLine has no limit; a
        // real mixer returns AudioSystem.NOT_SPECIFIED then.
        return 0;
    }

    @Override
    public Line[] getSourceLines()
    {
        return new Line[0];
    }

    @Override
    public Line[] getTargetLines()
    {
        return new Line[0];
    }

    /**
     * Does nothing here; Java Sound throws IllegalArgumentException for lines it cannot
     * synchronise.
     */
    @Override
    public void synchronize(Line[] p_Lines, boolean p_booleanMaintainSync)
    {
    }

    @Override
    public void unsynchronize(Line[] p_Lines)
    {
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
        return null;
    }

    @Override
    public void open()
    {
    }

    @Override
    public void close()
    {
    }

    @Override
    public boolean isOpen()
    {
        // Always false in this stub, since open and close do nothing.
        return false;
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
}
