/*
 * Describes a remotely controllable object that links a remote ID to a local receiver. The
 * receiver and the action object are set together and handed back with each remote action, and the
 * play value reports the object's position to the remote side.
 */
package SPITLibraryPackage;

import SPITActionPackage.SPIT_Action_Interface;

/**
 * A remotely controllable object: its ID, name, type, the receiver of its actions with the action
 * object, and the play value (0..1 000 000) that shows its actual position to the remote side.
 */
public interface SPIT_Object_Interface
{
    public String getID();

    public void setName(String p_Name);

    public SPIT_Type_Interface getSPIT_Type();

    /**
     * sets the receiver of the remote actions and the object handed to it with every action
     */
    public void setSPIT_Action_Interface(SPIT_Action_Interface p_SPIT_Action_Interface, Object p_SPIT_Action_Object);

    public Object getSPIT_Action_Object();

    /**
     * sets the actual value for the remote display (0..1 000 000)
     */
    public void setPlayValue(int p_PlayValue);

    /**
     * the actual value for the remote display (0..1 000 000)
     */
    public int getPlayValue();
}
