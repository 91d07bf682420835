// Stand-in sound card for machines without one (no /dev/snd); not part of the program.
package SoundCardStandIn;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Offers the one stand-in mixer to Java Sound. The JDK makes a new provider on every
 * AudioSystem call and compares Mixer.Info by identity, so mixer and Info are static.
 */
public class StandInMixerProvider extends MixerProvider
{

    private static final StandInMixer s_StandInMixer = new StandInMixer();

    //----------------------------------------------------------------------- //

    @Override
    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] { StandInMixer.s_MixerInfo };
    }

    //----------------------------------------------------------------------- //

    @Override
    public Mixer getMixer(Mixer.Info p_MixerInfo)
    {
        if (p_MixerInfo == StandInMixer.s_MixerInfo)
        {
            return s_StandInMixer;
        }
        throw new IllegalArgumentException("Mixer not provided: " + p_MixerInfo);
    }
}
