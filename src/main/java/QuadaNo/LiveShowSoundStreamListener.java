/*
 * Callbacks from LiveShowSoundStream; the File-returning ones let a listener offer a replacement,
 * where null means none.
 */
package QuadaNo;

import java.io.File;

public interface LiveShowSoundStreamListener
{

    public File eventSoundStreamFileNotFound(
            LiveShowSoundStream p_SoundStream, File p_SoundFile);

    public File eventSoundStreamFileNotMatchingFormat(
            LiveShowSoundStream p_SoundStream, File p_SoundFile);

    public void eventSoundStreamClosing(
            LiveShowSoundStream p_SoundStream);

}
