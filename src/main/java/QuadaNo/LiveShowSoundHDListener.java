/*
 * Callback contract through which a LiveShowSoundHD reports failures in finding a mixer or reading
 * a file, and its opening and closing.
 */
package QuadaNo;

import java.io.File;

import javax.sound.sampled.AudioFormat;

public interface LiveShowSoundHDListener
{

    public void eventHDNoMixerFound(
            LiveShowSoundHD p_SoundHD, AudioFormat p_AudioFormat);

    public void eventHDInvalidSoundFile(
            LiveShowSoundHD p_SoundHD, File p_SoundFile);

    public void eventHDOpened(LiveShowSoundHD p_SoundHD, 
            File p_SoundFile, long p_DataBytesLength, long p_FrameLength);

    public void eventHDClosing(LiveShowSoundHD p_SoundHD);

}
