/*
 * Tests the main volume of the mixer view against remote input registered by createSPITRemote.
 * Absolute fader values must first catch the current volume before they move it, and local changes
 * are handed back as the remote object's play value. Up and down actions move the volume by a
 * fixed share of its 0..200 range and stop at its ends. The remote mouse actions belong to the
 * last view that registered them. A control added to the view after a removal must not overlap
 * another.
 */
package SPITRemotePackage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LiveShowControlObjects.ControlObject;

import LiveShowPlayPackage.PlayRemoteActions;

import Mixer.SoundControl_Volume;

import PrileNor.LiveShowSoundMixerMainView;

import java.awt.Container;

import org.junit.jupiter.api.Test;

/**
 * Remote input to the main volume of the mixer view, as registered by createSPITRemote, and the
 * controls a host adds beside it.
 */
public class MainVolumeRemoteTest
{
    /**
     * Tolerance for comparing double volumes.
     */
    private static final double DELTA = 1e-9;

    // A remote fader takes over only once it has caught the volume (100 of 0..200 at start).
    @Test
    public void remoteValuePicksUpTheVolumeBeforeMovingIt()
    {
        LiveShowSoundMixerMainView o_View = new LiveShowSoundMixerMainView();
        o_View.createSPITRemote("Test");
        SoundControl_Volume o_Volume = o_View.getSoundControl_Volume();
        // The fader's ID is the constant followed by "00".
        String stringID = LiveShowSoundMixerMainView.SPITID_MAINSOUND_VOLUME + "00";

        //far off: ignored
        assertTrue(SPITRemote.playRemoteSPIT_Object(stringID, 800000));
        assertEquals(100.0, o_Volume.getVolume(), DELTA);
        //moving down towards the volume, last input still far off: ignored
        SPITRemote.playRemoteSPIT_Object(stringID, 500000);
        assertEquals(100.0, o_Volume.getVolume(), DELTA);
        //last input was at the volume, this one passes it downwards: caught
        SPITRemote.playRemoteSPIT_Object(stringID, 495000);
        // 495000 means 99; coming from 500000 (100) the input crossed the volume, so it is taken.
        assertEquals(99.0, o_Volume.getVolume(), DELTA);
        //now it follows
        SPITRemote.playRemoteSPIT_Object(stringID, 600000);
        // Once caught, 600000 sets 120 directly.
        assertEquals(120.0, o_Volume.getVolume(), DELTA);

        //a local change is handed back as the object's play value
        ControlObject.ControlDimension o_ControlDimension = o_Volume.getControlObject(0).getControlDimension(0);
        o_Volume.setVolume(50.0);
        // 50 of 200 maps back to 50*5000 = 250000.
        assertEquals(250000, SPITRemote.getRemoteSPIT_ObjectByActionObject(o_ControlDimension).getPlayValue());
    }

    // Up and down step by VALUEFACTOR_UPDOWN_PERCENT of the range and stop at its ends.
    @Test
    public void upDownActionsStepTheVolume()
    {
        LiveShowSoundMixerMainView o_View = new LiveShowSoundMixerMainView();
        o_View.createSPITRemote("Test");
        SoundControl_Volume o_Volume = o_View.getSoundControl_Volume();
        // One up or down step in volume units.
        double doubleStep = 200.0 * PlayRemoteActions.VALUEFACTOR_UPDOWN_PERCENT;

        // The value 0 does not matter to the up and down actions; each call moves one step.
        SPITRemote.playRemoteSPIT_Object(LiveShowSoundMixerMainView.SPITID_MAINSOUND_INCREASEVOLUME, 0);
        assertEquals(100.0 + doubleStep, o_Volume.getVolume(), DELTA);
        SPITRemote.playRemoteSPIT_Object(LiveShowSoundMixerMainView.SPITID_MAINSOUND_DECREASEVOLUME, 0);
        SPITRemote.playRemoteSPIT_Object(LiveShowSoundMixerMainView.SPITID_MAINSOUND_DECREASEVOLUME, 0);
        // One step up and two down end one step below 100.
        assertEquals(100.0 - doubleStep, o_Volume.getVolume(), DELTA);

        for(int intStep = 0; intStep < 100; intStep++)
        {
            SPITRemote.playRemoteSPIT_Object(LiveShowSoundMixerMainView.SPITID_MAINSOUND_DECREASEVOLUME, 0);
        }
        // The volume stops at 0 and does not go below it.
        assertEquals(0.0, o_Volume.getVolume(), DELTA);
        for(int intStep = 0; intStep < 100; intStep++)
        {
            SPITRemote.playRemoteSPIT_Object(LiveShowSoundMixerMainView.SPITID_MAINSOUND_INCREASEVOLUME, 0);
        }
        // The volume stops at 200 and does not go beyond it.
        assertEquals(200.0, o_Volume.getVolume(), DELTA);
    }

    // The remote mouse actions are found in the registry and step the fader when triggered; a view
    // registered later replaces the actions of an earlier one.
    @Test
    public void remoteMouseActionStepsTheVolume()
    {
        // The first view registers its actions and is then replaced by the second, so the action
        // found below must move o_View's volume.
        new LiveShowSoundMixerMainView().createRemoteMouseActions();
        LiveShowSoundMixerMainView o_View = new LiveShowSoundMixerMainView();
        o_View.createRemoteMouseActions();
        SoundControl_Volume o_Volume = o_View.getSoundControl_Volume();

        // One down action moves the start value 100 by one step.
        PlayRemoteActions.getRemoteAction("sourceIDMainSoundVolume", "actionDown").doAction(0);
        assertEquals(100.0 - 200.0 * PlayRemoteActions.VALUEFACTOR_UPDOWN_PERCENT, o_Volume.getVolume(), DELTA);
    }

    // A control added after another was removed gets a column of its own.
    @Test
    public void controlAddedAfterARemovalDoesNotCoverAnother()
    {
        LiveShowSoundMixerMainView o_View = new LiveShowSoundMixerMainView();
        SoundControl_Volume o_First = new SoundControl_Volume();
        SoundControl_Volume o_Second = new SoundControl_Volume();
        SoundControl_Volume o_Third = new SoundControl_Volume();
        o_View.addMainMixerSoundControlComponent(o_First);
        o_View.addMainMixerSoundControlComponent(o_Second);
        // Removing the first control before adding the third is what makes the third's place
        // depend on the removal.
        o_View.removeMainMixerSoundControlComponent(o_First);
        o_View.addMainMixerSoundControlComponent(o_Third);

        Container o_Row = o_Second.getParent();
        // Giving the row a size and calling doLayout sets the bounds without showing a window.
        o_Row.setSize(1000, 300);
        o_Row.doLayout();
        assertTrue(o_Third.getX() >= o_Second.getX() + o_Second.getWidth(), o_Second.getBounds() + " " + o_Third.getBounds());
    }
}
