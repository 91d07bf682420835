package Mixer;

import java.io.Externalizable;

import javax.swing.JPanel;

/**
* A {@code   public abstract class SoundControlSpecialSettings}<br>
 * is used as an abstract component for specialSettings
 * for<br>
 * Sound Controls like Volume, Balance...<br>
 * <br>
 */
@SuppressWarnings("serial")
public abstract class SoundControlSpecialSettings extends JPanel implements Externalizable
{

    // Members ====================================================================================
    protected SoundControlComponent m_SoundControlComponent;

    // Getter + Setter ============================================================================

    public void setDMXControlComponent(SoundControlComponent p_SoundControlComponent){m_SoundControlComponent = p_SoundControlComponent;}
    /**
     * Pairs with setDMXControlComponent, the only place the field is assigned here. It stays null
     * until that setter is called.
     */
    public SoundControlComponent getSoundControlComponent(){return m_SoundControlComponent;}
    
    /**
     * save the changes to MySoundControlComponent
     */
    public abstract void save();
    
    /**
     * cancel the changes to MySoundControlComponent
     */
    public abstract void cancel();
    
    /**
     * Notify the soundControl about new SpecialSettings like labelPoints
     */
    public abstract void notifySoundControlComponent();
    
    /**
    * returns a Copy of this SpecialController, but not written to Soundcontrol 
    * @return UserSpecialController
    */
    public abstract SoundControlSpecialSettings getCopy();
}
