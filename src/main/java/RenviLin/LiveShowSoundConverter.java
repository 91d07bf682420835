/*
 * Converts an audio file to a PCM file in a target AudioFormat by running the FFmpeg program
 * bundled with the JavaCPP presets, and compares two AudioFormats field by field. The target's
 * sample size, encoding and byte order select an FFmpeg PCM codec name, while channels and sample
 * rate are passed as separate options. The output path is cleared before the run and deleted again
 * when the run fails, so a returned File holds the output of this run and failure gives null.
 */
package RenviLin;

import java.io.File;

import javax.sound.sampled.AudioFormat;

import org.bytedeco.ffmpeg.ffmpeg;
import org.bytedeco.javacpp.Loader;

public class LiveShowSoundConverter
{

    public static boolean s_AudioConvertCancelled = false;

    public static File convertAudioFile(
            File p_InputFile, AudioFormat p_OutputAudioFormat, File p_OutputFile)
    {
        // Any null argument gives null before any file is touched.
        if (p_InputFile == null)
        {
            return null;
        }
        if (p_OutputAudioFormat == null)
        {
            return null;
        }
        if (p_OutputFile == null)
        {
            return null;
        }

        // Prüfen, ob PCM unterstützt wird
        int intAVCodec = -1;
        String stringAVCodec = "";

        int intSampleFormat = -1;

        // Starts as the output file and is set to null by any failure; a null result at the end
        // deletes whatever output exists.
        File o_FileResult = p_OutputFile;

        //-- Wenn Datei schon existiert, trotzdem überschreiben
        if (p_OutputFile.exists ())
        {
            // An existing output is deleted first, and when that fails the method returns null
            // without running FFmpeg. The command has no -y option, so an existing file would make
            // FFmpeg ask whether to overwrite.
            if (!(p_OutputFile.delete ()))
            {
                return null;
            }
        }

        int intChannels = p_OutputAudioFormat.getChannels ();
        // The rate is truncated to an int: 44100.0 gives 44100 and 22050.5 gives 22050. Frame size
        // and frame rate are not passed; FFmpeg takes the layout from the codec.
        int intSampleRate = (int) p_OutputAudioFormat.getSampleRate ();
        int intSampleSizeBits = p_OutputAudioFormat.getSampleSizeInBits ();
        boolean boolIsBigEndian = p_OutputAudioFormat.isBigEndian ();
        AudioFormat.Encoding o_Encoding = p_OutputAudioFormat.getEncoding ();

        // Codec ids and sample formats are the numeric FFmpeg enum values
        if (intSampleSizeBits == 16)
        {
            if (o_Encoding == AudioFormat.Encoding.PCM_SIGNED)
            {
                intSampleFormat = 1;
                if (boolIsBigEndian)
                {
                    intAVCodec = 65537;
                    stringAVCodec = "pcm_s16be";
                }
                else
                {
                    intAVCodec = 65536;
                    stringAVCodec = "pcm_s16le";
                }
            }
            else if (o_Encoding == AudioFormat.Encoding.PCM_UNSIGNED)
            {
                intSampleFormat = -1;
                if (boolIsBigEndian)
                {
                    intAVCodec = 65539;
                    stringAVCodec = "pcm_u16be";
                }
                else
                {
                    intAVCodec = 65538;
                    stringAVCodec = "pcm_u16le";
                }
            }
            else if (o_Encoding == AudioFormat.Encoding.PCM_FLOAT)
            {
                // not existing
            }
        }
        else if (intSampleSizeBits == 24)
        {
            if (o_Encoding == AudioFormat.Encoding.PCM_SIGNED)
            {
                intSampleFormat = -1;
                if (boolIsBigEndian)
                {
                    intAVCodec = 65549;
                    stringAVCodec = "pcm_s24be";
                }
                else
                {
                    intAVCodec = 65548;
                    stringAVCodec = "pcm_s24le";
                }
            }
            else if (o_Encoding == AudioFormat.Encoding.PCM_UNSIGNED)
            {
                intSampleFormat = -1;
                if (boolIsBigEndian)
                {
                    intAVCodec = 65551;
                    stringAVCodec = "pcm_u24be";
                }
                else
                {
                    intAVCodec = 65550;
                    stringAVCodec = "pcm_u24le";
                }
            }
            else if (o_Encoding == AudioFormat.Encoding.PCM_FLOAT)
            {
                // not existing
            }
        }
        else if (intSampleSizeBits == 32)
        {
            if (o_Encoding == AudioFormat.Encoding.PCM_SIGNED)
            {
                intSampleFormat = 2;
                if (boolIsBigEndian)
                {
                    intAVCodec = 65545;
                    stringAVCodec = "pcm_s32be";
                }
                else
                {
                    intAVCodec = 65544;
                    stringAVCodec = "pcm_s32le";
                }
            }
            else if (o_Encoding == AudioFormat.Encoding.PCM_UNSIGNED)
            {
                intSampleFormat = -1;
                if (boolIsBigEndian)
                {
                    intAVCodec = 65547;
                    stringAVCodec = "pcm_u32be";
                }
                else
                {
                    intAVCodec = 65546;
                    stringAVCodec = "pcm_u32le";
                }
            }
            else if (o_Encoding == AudioFormat.Encoding.PCM_FLOAT)
            {
                intSampleFormat = 3;
                if (boolIsBigEndian)
                {
                    intAVCodec = 65556;
                    stringAVCodec = "pcm_f32be";
                }
                else
                {
                    intAVCodec = 65557;
                    stringAVCodec = "pcm_f32le";
                }
            }
        }
        else if (intSampleSizeBits == 64)
        {
            if (o_Encoding == AudioFormat.Encoding.PCM_SIGNED)
            {
                intSampleFormat = 10;
                if (boolIsBigEndian)
                {
                    intAVCodec = 65568;
                    stringAVCodec = "pcm_s64be";
                }
                else
                {
                    intAVCodec = 65567;
                    stringAVCodec = "pcm_s64le";
                }
            }
            else if (o_Encoding == AudioFormat.Encoding.PCM_FLOAT)
            {
                intSampleFormat = 3;
                if (boolIsBigEndian)
                {
                    intAVCodec = 65558;
                    stringAVCodec = "pcm_f64be";
                }
                else
                {
                    intAVCodec = 65559;
                    stringAVCodec = "pcm_f64le";
                }
            }
        }

        // intAVCodec serves here only to tell whether a codec name was chosen.
        if (intAVCodec < 0)
        {
            return null;
        }

        //-- Convert To File ------------------------------------------------//
        try
        {
            // Loader.load returns the path of the FFmpeg program extracted from the bundled
            // natives.
            String ffmpegPath = Loader.load(ffmpeg.class);

            // The codec name fixes sample format and byte order, and -ac and -ar set channels and
            // rate. FFmpeg picks the output container from the output file's extension.
            ProcessBuilder pb = new ProcessBuilder(
                    ffmpegPath,
                    "-i", p_InputFile.getAbsolutePath(),
                    "-acodec", stringAVCodec,
                    "-ac", String.valueOf(intChannels),
                    "-ar", String.valueOf(intSampleRate),
                    p_OutputFile.getAbsolutePath()
            );
            // inheritIO sends FFmpeg's console output to this process, and waitFor blocks until
            // FFmpeg exits. Its exit code is not examined, so success is judged only by the file
            // check below.
            Process process = pb.inheritIO().start();
            process.waitFor();

            // Check, if file is valid
            if (!(p_OutputFile.exists ()) || p_OutputFile.length() < 1000)
            {
                o_FileResult = null;
            }
        }
        catch (Exception e)
        {
            // Any exception, from loading, starting or waiting, gives null.
            e.printStackTrace();
            o_FileResult = null;
        }

        if (o_FileResult == null)
        {
             // Removes partial output so a failed conversion leaves no file; the delete result is
             // ignored.
             if (p_OutputFile.exists ())
             {
                 p_OutputFile.delete ();
             }
        }

        return o_FileResult;
    }

    //------------------------------------------------------------------------//

    public static boolean matchAudioFormat(
            AudioFormat p_AudioFormat1, AudioFormat p_AudioFormat2)
    {
        // Null on either side gives false.
        if (p_AudioFormat1 == null)
        {
            return false;
        }
        if (p_AudioFormat2 == null)
        {
            return false;
        }
        if (p_AudioFormat1.isBigEndian () != p_AudioFormat2.isBigEndian ())
        {
            return false;
        }
        if (p_AudioFormat1.getChannels () != p_AudioFormat2.getChannels ())
        {
            return false;
        }
        // Encodings are compared with equals, so PCM_SIGNED and PCM_UNSIGNED differ even when all
        // sizes agree.
        if (!(p_AudioFormat1.getEncoding ().equals (
                p_AudioFormat2.getEncoding ())))
        {
            return false;
        }
        // Rates are compared exactly as floats, with no tolerance. AudioFormat.NOT_SPECIFIED on
        // one side does not match a concrete value on the other, e.g. 44100 against -1 gives
        // false.
        if (p_AudioFormat1.getSampleRate () != p_AudioFormat2.getSampleRate ())
        {
            return false;
        }
        if (p_AudioFormat1.getFrameRate () != p_AudioFormat2.getFrameRate ())
        {
            return false;
        }
        if (p_AudioFormat1.getFrameSize () != p_AudioFormat2.getFrameSize ())
        {
            return false;
        }
        if (p_AudioFormat1.getSampleSizeInBits () !=
                p_AudioFormat2.getSampleSizeInBits ())
        {
            return false;
        }
        return true;
    }

}
