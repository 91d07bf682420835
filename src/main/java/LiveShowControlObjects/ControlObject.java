/*
 * Base for controls: a Swing component owning an ordered list of value dimensions that subclasses
 * create. Each ControlDimension is an inner instance bound to its control; it clamps its value to
 * its range and notifies PropertyChangeListeners when the value changes. Changing a dimension does
 * not repaint the control, so callers that set values from outside call setValueManuallyIsReady,
 * and subclasses repaint in their own setters.
 */
package LiveShowControlObjects;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * A control as a Swing component with one or more dimensions; each dimension holds a value in its
 * range and fires "value" property changes.
 */
@SuppressWarnings("serial")
public abstract class ControlObject extends JComponent
{
    // Members ====================================================================================
    protected ArrayList<ControlDimension> m_ControlDimensions;
    /**
     * Read by subclasses when painting; a new control is not a master.
     */
    protected boolean m_IsControlMaster;

    // Constructors ===============================================================================

    public ControlObject()
    {
        m_ControlDimensions = new ArrayList<ControlDimension>();
        m_IsControlMaster = false;
    }

    /**
     * adds a new dimension with the range 0..100 and the value 0
     * @return (ControlDimension) : the new dimension
     */
    protected ControlDimension createControlDimension()
    {
        // The index of a dimension is its creation order: the first one created is index 0.
        ControlDimension o_ControlDimension = new ControlDimension();
        m_ControlDimensions.add(o_ControlDimension);
        return o_ControlDimension;
    }

    // Getter + Setter ============================================================================

    /**
     * the dimension at index, or null
     */
    public ControlDimension getControlDimension(int p_Index)
    {
        // Out-of-range indexes give null instead of throwing.
        if(p_Index < 0 || p_Index >= m_ControlDimensions.size()){return null;}
        return m_ControlDimensions.get(p_Index);
    }

    public int getControlDimensionCount(){return m_ControlDimensions.size();}

    /**
     * marks the control as the master control of its component
     */
    public void setControlMaster(boolean p_IsControlMaster)
    {
        // The repaint lets a subclass redraw in its master look at once.
        m_IsControlMaster = p_IsControlMaster;
        repaint();
    }

    /**
     * A value was set from outside the control (by code or remote) and is complete: the control
     * shows it now.
     */
    public void setValueManuallyIsReady()
    {
        repaint();
    }

    // Classes ====================================================================================

    /**
     * One dimension of the control: a value between minimum and maximum. Setting a new value fires
     * the property "value" with the old and new value as Double; the source is the dimension.
     */
    public class ControlDimension
    {
        /**
         * Created with the dimension as source, so listeners can tell which dimension changed.
         */
        private final PropertyChangeSupport m_PropertyChangeSupport;
        private String m_DimensionName;
        /**
         * volatile, so a reader on another thread sees the newest value; minimum and maximum are
         * not volatile.
         */
        private volatile double m_Value;
        private double m_ValueMinimum;
        private double m_ValueMaximum;

        protected ControlDimension()
        {
            m_PropertyChangeSupport = new PropertyChangeSupport(this);
            m_DimensionName = "";
            m_Value = 0.0;
            m_ValueMinimum = 0.0;
            m_ValueMaximum = 100.0;
        }

        public ControlObject getControlObject(){return ControlObject.this;}

        public String getDimensionName(){return m_DimensionName;}
        public void setDimensionName(String p_DimensionName){m_DimensionName = p_DimensionName;}

        public double getValue(){return m_Value;}

        /**
         * sets the value, kept inside minimum..maximum; a change fires "value"
         */
        public void setValue(double p_Value)
        {
            // With the default range 0..100, 130 becomes 100 and -5 becomes 0.
            double doubleValue = Math.max(m_ValueMinimum, Math.min(m_ValueMaximum, p_Value));
            double doubleValue_Old = m_Value;
            // A value unchanged after clamping fires nothing, so setting 130 twice fires one
            // event.
            if(doubleValue == doubleValue_Old){return;}

            m_Value = doubleValue;
            // The field is updated before firing, so listeners that call getValue see the new
            // value.
            m_PropertyChangeSupport.firePropertyChange("value", Double.valueOf(doubleValue_Old), Double.valueOf(doubleValue));
        }

        public double getValueMinimum(){return m_ValueMinimum;}
        public double getValueMaximum(){return m_ValueMaximum;}

        /**
         * sets the maximum; a value above it is pulled down to it
         */
        public void setValueMaximum(double p_ValueMaximum)
        {
            m_ValueMaximum = p_ValueMaximum;
            // Raising the maximum leaves the value alone; lowering it below the value clamps the
            // value and fires "value".
            if(m_Value > m_ValueMaximum){setValue(m_ValueMaximum);}
        }

        public void addPropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
        {
            m_PropertyChangeSupport.addPropertyChangeListener(p_PropertyChangeListener);
        }

        /**
         * Listens only to the named property, for example "value".
         */
        public void addPropertyChangeListener(String p_PropertyName, PropertyChangeListener p_PropertyChangeListener)
        {
            m_PropertyChangeSupport.addPropertyChangeListener(p_PropertyName, p_PropertyChangeListener);
        }
    }
}
