/*
 * Keeps a list of controls without duplicates, with add, remove, membership test and clear.
 */
package LiveShowControlObjects;

import java.util.ArrayList;

/**
 * A group of controls that are operated together; a control joins or leaves it by double-click.
 */
public class ControlGroup
{
    // Members ====================================================================================
    private ArrayList<ControlObject> m_ControlObjects;

    // Constructors ===============================================================================

    public ControlGroup()
    {
        m_ControlObjects = new ArrayList<ControlObject>();
    }

    // Getter + Setter ============================================================================

    /**
     * adds the control once
     */
    public void addControlObject(ControlObject p_ControlObject)
    {
        // Null is ignored, and contains compares by equals, so the same control is never listed
        // twice.
        if(p_ControlObject == null){return;}
        if(m_ControlObjects.contains(p_ControlObject)){return;}
        m_ControlObjects.add(p_ControlObject);
    }

    public void removeControlObject(ControlObject p_ControlObject)
    {
        // Removing a control that is not in the group changes nothing.
        m_ControlObjects.remove(p_ControlObject);
    }

    public boolean contains(ControlObject p_ControlObject)
    {
        return m_ControlObjects.contains(p_ControlObject);
    }

    public void clearControlObjects()
    {
        // Empties the group; the controls themselves are left as they are.
        m_ControlObjects.clear();
    }
}
