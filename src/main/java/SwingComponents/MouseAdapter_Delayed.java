/*
 * Collapses a burst of clicks into one callback. Each click is stored and restarts a one-shot
 * Swing timer, and only when no further click comes within the platform's multi-click interval
 * does the timer hand the last stored event to mouseClicked_Delayed.
 */
package SwingComponents;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * A mouse adapter that reports a click sequence once: after the last click of a single, double or
 * triple click and the multi-click interval, mouseClicked_Delayed gets the last event with its
 * final click count.
 */
public abstract class MouseAdapter_Delayed extends MouseAdapter
{
    // Private Constants ==========================================================================
    private static final int MULTICLICKINTERVAL_DEFAULT_MS = 500;

    // Private Members ============================================================================
    private final Timer m_Timer;
    private MouseEvent m_MouseEvent_Last;

    // Constructors ===============================================================================

    public MouseAdapter_Delayed()
    {
        //wait as long as the system waits for a further click
        Object o_Interval = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
        // Falls back to 500 ms when the desktop property is missing or not an Integer.
        int intDelay = (o_Interval instanceof Integer) ? ((Integer)o_Interval).intValue() : MULTICLICKINTERVAL_DEFAULT_MS;

        m_Timer = new Timer(intDelay, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Cleared before the callback, so a click during or after it starts a new sequence
                // instead of being reported again.
                MouseEvent o_MouseEvent = m_MouseEvent_Last;
                m_MouseEvent_Last = null;
                if(o_MouseEvent != null){mouseClicked_Delayed(o_MouseEvent);}
            }
        });
        m_Timer.setRepeats(false);
    }

    // Events =====================================================================================

    /**
     * remembers the click and waits again for a further one
     */
    @Override
    public void mouseClicked(MouseEvent evt)
    {
        m_MouseEvent_Last = evt;
        // Example with 500 ms: clicks at 0 and 200 ms each restart the timer, so it fires once at
        // 700 ms with the second event, whose click count is 2.
        m_Timer.restart();
    }

    /**
     * the click sequence has ended; evt.getClickCount() is its number of clicks (on the Swing event thread)
     */
    public abstract void mouseClicked_Delayed(MouseEvent evt);
}
