/*
 * Builds the main mixer view and takes its volume control's first control object as the slider. It
 * then finds the plain JLabel among the control's children, sets slider values and checks the
 * label text.
 */
package LiveShowControls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import Mixer.SoundControl_Volume;

import PrileNor.LiveShowSoundMixerMainView;

import java.awt.Component;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * The dB label of the main volume follows its slider: +10 dB per doubling, 100 = 0 dB.
 */
public class VolumeDBLabelTest
{
    @Test
    public void dbLabelFollowsTheSlider()
    {
        SoundControl_Volume o_Volume = new LiveShowSoundMixerMainView().getSoundControl_Volume();
        // Control object 0 is assumed to be the slider; the cast fails otherwise.
        JControlSlider o_JControlSlider = (JControlSlider)o_Volume.getControlObject(0);
        JLabel o_JLabel = null;
        for(Component o_Component : o_Volume.getComponents())
        {
            // Exact class match, so subclasses of JLabel among the children are not taken.
            if(o_Component.getClass() == JLabel.class){o_JLabel = (JLabel)o_Component;}
        }
        assertNotNull(o_JLabel);

        //set at construction
        assertEquals("0 db", o_JLabel.getText());
        o_JControlSlider.setValue(200.0);
        // 200 is one doubling of 100, giving +10 db. 25 is two halvings, giving -20 db. Both
        // follow 10 x log2(value / 100).
        assertEquals("+10 db", o_JLabel.getText());
        o_JControlSlider.setValue(25.0);
        assertEquals("-20 db", o_JLabel.getText());
        o_JControlSlider.setValue(0.0);
        // At 0 the logarithm has no finite value, so the label shows dashes instead.
        assertEquals("--- db", o_JLabel.getText());
    }
}
