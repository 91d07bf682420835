/*
 * Carries the play value of one remote action to the receiver of that action.
 */
package SPITActionPackage;

/**
 * Status of one remote action: the play value on the scale 0..1 000 000.
 */
public class SPIT_ActionStatus
{
    // Members ====================================================================================
    private int m_PlayValue;

    // Constructors ===============================================================================

    public SPIT_ActionStatus(int p_PlayValue)
    {
        // Stored as given; nothing here clamps it to 0..1 000 000.
        m_PlayValue = p_PlayValue;
    }

    // Getter + Setter ============================================================================

    /**
     * the play value of the action (internal playValue between 0 and 1 000 000)
     */
    public int getPlayValue(){return m_PlayValue;}
}
