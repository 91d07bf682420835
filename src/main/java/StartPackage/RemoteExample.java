/*
 * Builds the main volume view with its remote registrations, then drives its volume through the
 * remote value object, the increase and decrease IDs and the registered mouse actions, printing
 * the volume after each input. All inputs go through static lookups, so the two create calls must
 * run first, and printVolume needs s_SoundControl_Volume filled from the view before its first
 * call.
 */
package StartPackage;

import LiveShowPlayPackage.PlayRemoteActions;

import Mixer.SoundControl_Volume;

import PrileNor.LiveShowSoundMixerMainView;

import SPITRemotePackage.SPITRemote;

import SoundPackage.SoundMixers;

/**
 * Example of the remote's part for the main volume: registers the main volume view as Main does,
 * then sends remote inputs to it and prints the volume after each.
 */
public class RemoteExample {

    /**
     * Set once in main before the first print; printVolume reads it.
     */
    private static SoundControl_Volume s_SoundControl_Volume;

    public static void main( final String[] _asArguments ) {
        // The main volume view with the same two registrations as in Main
        LiveShowSoundMixerMainView o_LiveShowSoundMixerMainView = new LiveShowSoundMixerMainView();
        o_LiveShowSoundMixerMainView.createSPITRemote( "Sound" );
        o_LiveShowSoundMixerMainView.createRemoteMouseActions();
        s_SoundControl_Volume = o_LiveShowSoundMixerMainView.getSoundControl_Volume();
        printVolume( "Start" );

        // A remote fader on the value object (0..1 000 000): it takes over only once it has caught the volume
        String stringValueID = LiveShowSoundMixerMainView.SPITID_MAINSOUND_VOLUME + "00";
        SPITRemote.playRemoteSPIT_Object( stringValueID, 800000 );
        printVolume( "Value 800000, far from the volume: ignored" );
        SPITRemote.playRemoteSPIT_Object( stringValueID, 500000 );
        printVolume( "Value 500000, reaches the volume: not caught yet" );
        SPITRemote.playRemoteSPIT_Object( stringValueID, 450000 );
        printVolume( "Value 450000, caught" );

        // Increase and decrease by one step
        SPITRemote.playRemoteSPIT_Object( LiveShowSoundMixerMainView.SPITID_MAINSOUND_INCREASEVOLUME, 0 );
        printVolume( "Increase" );
        SPITRemote.playRemoteSPIT_Object( LiveShowSoundMixerMainView.SPITID_MAINSOUND_DECREASEVOLUME, 0 );
        printVolume( "Decrease" );

        // The remote mouse actions of the main volume
        PlayRemoteActions.getRemoteAction( "sourceIDMainSoundVolume", "actionUp" ).doAction( 0 );
        printVolume( "actionUp" );
        PlayRemoteActions.getRemoteAction( "sourceIDMainSoundVolume", "actionDown" ).doAction( 0 );
        printVolume( "actionDown" );
        PlayRemoteActions.getRemoteAction( "sourceIDMainSoundVolume", "actionFadet" ).doAction( 0.9 );
        printVolume( "actionFadet 0.9, far from the volume: ignored" );
        PlayRemoteActions.getRemoteAction( "sourceIDMainSoundVolume", "actionFadet" ).doAction( 0.45 );
        printVolume( "actionFadet 0.45, reaches the volume: not caught yet" );
        PlayRemoteActions.getRemoteAction( "sourceIDMainSoundVolume", "actionFadet" ).doAction( 0.4 );
        printVolume( "actionFadet 0.4, caught" );

        // Ends the process with status 0 even if other threads are still running.
        System.exit( 0 );
    }

    // Prints the fader's volume and the main gain of SoundMixers
    private static void printVolume( String p_Input ) {
        // Decibels are 20·log10(gain): gain 0.5 prints 0.500 (-6.0 dB), gain 1 prints 0.0 dB, and
        // gain 0 prints -Infinity dB.
        System.out.println( p_Input + ": fader volume " + s_SoundControl_Volume.getVolume() + " of " + s_SoundControl_Volume.getVolumeMin() + ".." + s_SoundControl_Volume.getVolumeMax()
            + ", SoundMixers main gain " + String.format( "%.3f (%.1f dB)", SoundMixers.getMainGain(), 20.0 * Math.log10( SoundMixers.getMainGain() ) ) );
    }
}
