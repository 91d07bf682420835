package SPITActionPackage;

import SPITLibraryPackage.SPIT_Object_Interface;

/**
 * Receiver of the actions of a remote SPIT object: start, play (with the play value), end.
 */
public interface SPIT_Action_Interface
{
    /**
     * A remote action on the object starts.
     */
    public void playStarted(SPIT_Object_Interface p_SPIT_Object_Interface, SPIT_ActionStatus p_SPIT_ActionStatus, Object p_SPIT_Action_Object);

    /**
     * A remote action on the object is played; the status carries the play value.
     */
    public void play(SPIT_Object_Interface p_SPIT_Object_Interface, SPIT_ActionStatus p_SPIT_ActionStatus, Object p_SPIT_Action_Object);

    /**
     * A remote action on the object ends.
     */
    public void playEnd(SPIT_Object_Interface p_SPIT_Object_Interface, SPIT_ActionStatus p_SPIT_ActionStatus, Object p_SPIT_Action_Object);
}
