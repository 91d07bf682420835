/*
 * Feeds synthetic click events straight to the mouse listeners of a volume slider's ControlObject
 * and watches the ControlGroup made active in LiveShowSoundSystem. Delivery is delayed, so each
 * check polls the group on the event thread until it changes or five seconds pass. The active
 * group is static state and is reset to null in finally.
 */
package SwingComponents;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import LiveShowControlObjects.ControlGroup;
import LiveShowControlObjects.ControlObject;

import Mixer.SoundControl_Volume;

import StartPackage.LiveShowSoundSystem;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

/**
 * Clicks on the volume slider reach the active ControlGroup once the click sequence has ended:
 * a double click toggles the slider in the group, a triple click clears the group.
 */
public class VolumeSliderClicksTest
{
    @Test
    public void clickSequencesAreDeliveredOnceAfterTheDelay() throws Exception
    {
        SoundControl_Volume o_Volume = new SoundControl_Volume();
        // Control object 0 of the volume control serves as the slider.
        final ControlObject o_Slider = o_Volume.getControlObject(0);
        final ControlGroup o_ControlGroup = new ControlGroup();
        LiveShowSoundSystem.setControlGroupActive(o_ControlGroup);
        try
        {
            //double click: not at once, but after the delay
            click(o_Slider, 2);
            // Right after the clicks the group is unchanged, because the sequence is acted on only
            // once it has ended.
            assertFalse(o_ControlGroup.contains(o_Slider));
            waitFor(() -> o_ControlGroup.contains(o_Slider));

            //double click again: removed
            click(o_Slider, 2);
            waitFor(() -> !o_ControlGroup.contains(o_Slider));

            //triple click clears the group, also of other controls
            SoundControl_Volume o_Volume_Other = new SoundControl_Volume();
            // A second control in the group shows that a triple click clears more than the slider.
            o_ControlGroup.addControlObject(o_Volume_Other.getControlObject(0));
            // Counts 1, 2 and 3 are sent, but only the ended sequence acts, so the slider is not
            // toggled in along the way.
            click(o_Slider, 3);
            waitFor(() -> !o_ControlGroup.contains(o_Volume_Other.getControlObject(0)));
            assertFalse(o_ControlGroup.contains(o_Slider));
        }
        finally
        {
            LiveShowSoundSystem.setControlGroupActive(null);
        }
    }

    /**
     * the clicked events of a click sequence, with rising click count, on the event thread
     */
    private static void click(final ControlObject p_ControlObject, final int p_Clicks) throws Exception
    {
        EventQueue.invokeAndWait(() ->
        {
            // One event per click count, rising from 1 to p_Clicks the way AWT reports a
            // multi-click.
            for(int intClick = 1; intClick <= p_Clicks; intClick++)
            {
                // The event is at position (5,5) with no modifiers, no popup trigger and the left
                // button; only the click count varies.
                MouseEvent o_MouseEvent = new MouseEvent(p_ControlObject, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, intClick, false, MouseEvent.BUTTON1);
                // The listeners are called directly, so no real mouse input is involved and the
                // events do not pass through the queue.
                for(MouseListener o_MouseListener : p_ControlObject.getMouseListeners()){o_MouseListener.mouseClicked(o_MouseEvent);}
            }
        });
    }

    private static void waitFor(BooleanSupplier p_Condition) throws Exception
    {
        // The delayed delivery gets a limit of five seconds.
        long longEnd = System.currentTimeMillis() + 5000;
        while(System.currentTimeMillis() < longEnd)
        {
            final boolean[] booleanDone = new boolean[1];
            // The condition is read on the event thread, and a one-element array carries the
            // result out of the lambda.
            EventQueue.invokeAndWait(() -> booleanDone[0] = p_Condition.getAsBoolean());
            if(booleanDone[0]){return;}
            Thread.sleep(20);
        }
        // Reached only when the time runs out, and it fails with this message.
        assertTrue(false, "click sequence not delivered");
    }
}
