package Mixer;

import LiveShowControlObjects.ControlObject;

import LiveShowPlayPackage.PlayRemoteActions;

import SPITActionPackage.SPIT_ActionStatus;
import SPITActionPackage.SPIT_Action_Interface;

import SPITLibraryPackage.SPIT_Object_Interface;
import SPITLibraryPackage.SPIT_Type_Interface;

import SPITRemotePackage.SPITRemote;

import java.awt.GridBagConstraints;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
* A {@code   public abstract class SoundControlComponent}<br>
 * is used as an abstract component
 * for<br>
 * Mixer specialties like Volume, Balance...<br>
 * <br>
 */
@SuppressWarnings("serial")
public abstract class SoundControlComponent extends JPanel implements PropertyChangeListener, SPIT_Action_Interface
{
    // Members ====================================================================================
    protected GridBagConstraints m_GridBagConstraints;
    /**
     * Slots can stay null, because setControlObject pads the list with nulls and also accepts
     * null. The list never shrinks here. A slot's index is the control number used in the SPIT
     * IDs.
     */
    protected ArrayList<ControlObject> m_ControlObjects;
    protected boolean m_IsMaster;
    /**
     * This value is shared by every SPIT object of this component, and every value play overwrites
     * it, not just volume. It starts at 0.0, so the first volume input is compared against 0.
     */
    protected double m_ValueSPITInput_Old; //value exported last time by SPIT-remote

    // Constructors ===============================================================================

    public SoundControlComponent()
    {
        //init
        initMembers();
        
        //initComponents from NetBeans - in childClass!
    }

    /**
     * initMembers ...
     */
    private void initMembers()
    {
        m_GridBagConstraints = new GridBagConstraints();

        //objects
        m_ControlObjects = new ArrayList<ControlObject>();
        m_IsMaster = false;
        
        m_ValueSPITInput_Old = 0.0;
    }

    /**
     * initSoundControlComponentFinal ...
     */
    protected void initSoundControlComponentFinal()
    {
    }

    // Getter + Setter ============================================================================
    /**
     * gets the GridBagConstraints of the ControlComponent for the GridBagLayout in BlockEditor
     * @return (GridBagConstraints) : the GridBagConstraints of the ControlComponent for the GridBagLayout in BlockEditor and preset for the SysComponent
     */
    public GridBagConstraints getGridBagConstraints() {return m_GridBagConstraints;}
    
    /**
     * Subclasses only learn the new height here; the volume control ignores it.
     */
    public abstract void changedParentHeight(int p_ParentHeight); //the Parent-Panel-Component changed only it's height (no info about width)
    
    /**
     * sets a ControlObject to the ControlComponent.<br>
     *
     * @param    p_ControlObject  a ControlObject to control the data by the BlockEditor
     * @param     p_ControlIndex     the index to set the ControlObject
     *
     * @return (boolean) : indicates is ok or not
     */
    protected boolean setControlObject(ControlObject p_ControlObject, int p_ControlIndex)
    {
        //Check index
        if(p_ControlIndex < 0){return false;}
        
        //check list-limits - here: make list as large as needed
        if(p_ControlIndex >= m_ControlObjects.size())
        {
            // This adds nulls up to and including the wanted index. With size 1 and index 3 it
            // adds three nulls, giving size 4.
            for(int intControl = m_ControlObjects.size(); intControl <= p_ControlIndex; intControl++)
            {
                //make list as long as needed
                m_ControlObjects.add(null);
            }
        }
        
        //Get ControlObject at wanted index/position
        ControlObject o_ControlObject = m_ControlObjects.get(p_ControlIndex);
        
        //ControlObject already set?
        if(p_ControlObject == o_ControlObject){return true;}
        
        //remove listener for old ControlObject
        if(o_ControlObject != null)
        {
            // The old object must stop notifying this component before it leaves its slot.
            o_ControlObject.removePropertyChangeListener(this);
        }
        
        //set new ControlObject
        m_ControlObjects.set(p_ControlIndex, p_ControlObject);
        // A null clears the slot but keeps the list length.
        if(p_ControlObject != null)
        {
            p_ControlObject.addPropertyChangeListener(this);
        }
        
        // This also returns true when the same object was already set (the early return above).
        return true;
    }
    
    /**
    * returns the count of controls that are captured as ControlObjects
    * @return int count of Controls
    */
    public int getControlsCount(){return m_ControlObjects.size();}

    /**
    * returns the captured ControlObject at index
    * @param int p_Index : index of controlObject
    * @return possible ControlObject at index
    */
    public ControlObject getControlObject(int p_Index)
    {
        //check index
        if(p_Index < 0){return null;}
        // An index out of range gives null, the same as an empty slot.
        if(p_Index >= m_ControlObjects.size()){return null;}

        //return ControlObject
        return m_ControlObjects.get(p_Index);
    }

    /**
     * Sets the Control to Master, if there are more than 1 Controls
     * @param p_IsMaster
     */
    public void setControlMaster(boolean p_IsMaster)
    {
        //set is Master
        m_IsMaster = p_IsMaster;

        //all ControlObjects
        ControlObject o_ControlObject;
        // Empty slots are skipped, and the master flag is passed only to objects set at the time
        // of this call.
        for(int intControlObject = 0; intControlObject < getControlsCount(); intControlObject++)
        {
            //get ControlObject
            o_ControlObject = getControlObject(intControlObject);
            if(o_ControlObject != null)
            {
                //update ControlObject
                o_ControlObject.setControlMaster(p_IsMaster);
            }
        }
    }

    /**
     * This acts only on control 0, dimension 0, and does not clamp to min or max.
     * setValueManuallyIsReady is called after the value is in place.
     */
    public void setVolume(double p_Volume)
    {
        //Get ControlObject
        ControlObject o_ControlObject = getControlObject(0);
        if(o_ControlObject == null){return;}
        
        //Get ControlDimension
        ControlObject.ControlDimension o_ControlDimension = o_ControlObject.getControlDimension(0);
        if(o_ControlDimension == null){return;}

        //Set new Volume
        o_ControlDimension.setValue(p_Volume);
        o_ControlObject.setValueManuallyIsReady();
    }
    
    /**
     * Returns 0.0 when control 0 or its first dimension is missing, which looks the same as a real
     * 0.
     */
    public double getVolume()
    {
        //Get ControlObject
        ControlObject o_ControlObject = getControlObject(0);
        if(o_ControlObject == null){return 0.0;}
        
        //Get ControlDimension
        ControlObject.ControlDimension o_ControlDimension = o_ControlObject.getControlDimension(0);
        if(o_ControlDimension == null){return 0.0;}

        //get and return value
        return o_ControlDimension.getValue();
    }
    
    /**
     * Returns 0.0 when missing. Together with getVolumeMax this makes the range 0, so a volume up
     * or down step changes nothing.
     */
    public double getVolumeMin()
    {
        //Get ControlObject
        ControlObject o_ControlObject = getControlObject(0);
        if(o_ControlObject == null){return 0.0;}
        
        //Get ControlDimension
        ControlObject.ControlDimension o_ControlDimension = o_ControlObject.getControlDimension(0);
        if(o_ControlDimension == null){return 0.0;}

        //get and return value
        return o_ControlDimension.getValueMinimum();
    }
    
    /**
     * Returns 0.0 when missing, matching getVolumeMin.
     */
    public double getVolumeMax()
    {
        //Get ControlObject
        ControlObject o_ControlObject = getControlObject(0);
        if(o_ControlObject == null){return 0.0;}
        
        //Get ControlDimension
        ControlObject.ControlDimension o_ControlDimension = o_ControlObject.getControlDimension(0);
        if(o_ControlDimension == null){return 0.0;}

        //get and return value
        return o_ControlDimension.getValueMaximum();
    }

    /**
     * Returns an empty name when control 0 is not set.
     */
    public String getControlName()
    {
        //Get ControlObject
        ControlObject o_ControlObject = getControlObject(0);
        if(o_ControlObject == null){return "";}        

        return o_ControlObject.getName();
    }
    
    /**
     * With a null list this creates and registers a new SPIT type and object for each dimension.
     * Otherwise it reuses the objects in the list by position and updates them. The ID is p_ID
     * followed by the control and dimension numbers, e.g. "Vol" + 0 + 1 = "Vol01".
     */
    public void createSPITRemote_Value
    (
        String p_ID, 
        String p_GroupName, 
        String p_TypeName,
        ArrayList<SPIT_Object_Interface> p_SPIT_Object_Interfaces
    )
    {
        //Create all SPIT-Objects for every dimension in every Control
        ControlObject o_ControlObject;
        ControlObject.ControlDimension o_ControlDimension;
        SPIT_Type_Interface o_SPIT_Type_Interface;
        String stringSPITID;
        SPIT_Object_Interface o_SPIT_Object_Interface;
        int intSPITIndex = 0;
        double doublePlayValue;
      
        // The position in the list is control * (dimension count of this control) + dimension;
        // with 2 dimensions, control 1, dimension 0 gives 2. Empty control slots still take up
        // positions.
        for(int intControl = 0; intControl < getControlsCount(); intControl++)
        {
            //Get Control
            o_ControlObject = getControlObject(intControl);
            if(o_ControlObject == null){continue;}
            
            for(int intDimension = 0; intDimension < o_ControlObject.getControlDimensionCount(); intDimension++)
            {
                //Get Dimension
                o_ControlDimension = o_ControlObject.getControlDimension(intDimension);
                if(o_ControlDimension == null){continue;}
                
                //new SPIT-Object ID
                stringSPITID = p_ID + String.valueOf(intControl) + String.valueOf(intDimension);
                
                //get new or existing SPIT-Object
                intSPITIndex = intControl * o_ControlObject.getControlDimensionCount() + intDimension;
                // A null list means first creation. The type is registered before the object that
                // refers to it.
                if(p_SPIT_Object_Interfaces == null)
                {
                    //new SPIT-Type
                    o_SPIT_Type_Interface = SPITRemote.createServerRemoteSPIT_Type(stringSPITID, p_GroupName, p_TypeName, true);
                    SPITRemote.addRemoteSPIT_Type(o_SPIT_Type_Interface);
                  
                    //new SPIT-Object
                    o_SPIT_Object_Interface = 
                    SPITRemote.createServerRemoteSPIT_Object
                            (o_SPIT_Type_Interface, stringSPITID, o_ControlObject.getName(), (byte) 1);   //type value
                   
                    //set Action-Object
                    o_SPIT_Object_Interface.setSPIT_Action_Interface(this, o_ControlDimension); 

                    //remember to SPIT-Remote
                    SPITRemote.addRemoteSPIT_Object(o_SPIT_Object_Interface);
                    
                    //set 'propertyChangeListener'
                    o_ControlDimension.addPropertyChangeListener(this);
                }
                else
                {
                    //exists SPIT-Object for index?
                    if(intSPITIndex >= p_SPIT_Object_Interfaces.size()){return;}
                    // When the list is too short, the whole method returns and later controls are
                    // not updated either.
                    o_SPIT_Object_Interface = p_SPIT_Object_Interfaces.get(intSPITIndex);
                    // Empty entries and entries without a type are skipped, and so is the listener
                    // setup for that dimension.
                    if(o_SPIT_Object_Interface == null){continue;}
                    
                    //check SPIT-Type
                    o_SPIT_Type_Interface = o_SPIT_Object_Interface.getSPIT_Type();
                    if(o_SPIT_Type_Interface == null){continue;}
                    
                    //update SPIT-Object
                    o_SPIT_Type_Interface.setGroupName(p_GroupName);
                    o_SPIT_Object_Interface.setName(o_ControlObject.getName());
                    o_SPIT_Object_Interface.setSPIT_Action_Interface(this, o_ControlDimension); //set Action-Object
                    
                    //set 'propertyChangeListener'
                    o_ControlDimension.addPropertyChangeListener(this);
                }
                
                //all values are set, so set the new PlayValue in SPIT
                doublePlayValue = o_ControlDimension.getValue() / (o_ControlDimension.getValueMaximum() - o_ControlDimension.getValueMinimum());
                // The play value is value / (max - min) on a scale of 0 to 1 000 000. With value
                // 100 and range 0..200 this gives 0.5, i.e. 500000. The min is not subtracted,
                // matching the reverse calculation in play.
                o_SPIT_Object_Interface.setPlayValue((int)(doublePlayValue*1000000)); //(internal playValue between 0 and 1 000 000)
            }
        }  
    }
    
    /**
     * Registers a single Increase/Decrease object with a null action object. This is why play
     * handles these IDs before it checks the action object.
     */
    public void createSPITRemote_InDecrease(String p_ID, String p_GroupName, String p_TypeName, String p_ObjectName)
    {
        //Create Values-SPIT-Type and SPIT-Object
        SPIT_Type_Interface o_SPIT_Type_Interface;
        SPIT_Object_Interface o_SPIT_Object_Interface;

        //new SPIT-Type
        o_SPIT_Type_Interface = SPITRemote.createServerRemoteSPIT_Type(p_ID, p_GroupName, p_TypeName, true);
        SPITRemote.addRemoteSPIT_Type(o_SPIT_Type_Interface);

        //new SPIT-Object
        o_SPIT_Object_Interface = 
          SPITRemote.createServerRemoteSPIT_Object
          (o_SPIT_Type_Interface, p_ID, p_ObjectName, (byte) 0);   //type Increase/Decrease

        //set Action-Object
        o_SPIT_Object_Interface.setSPIT_Action_Interface(this, null);

        //remember to SPIT-Remote
        SPITRemote.addRemoteSPIT_Object(o_SPIT_Object_Interface);
    }
        
    /**
     * Start of an action needs no handling here.
     */
    @Override
    public void  playStarted(SPIT_Object_Interface p_SPIT_Object_Interface, SPIT_ActionStatus p_SPIT_ActionStatus, Object p_SPIT_Action_Object)
    {
        //Not needed here
    }
    
    /**
     * Dispatches by ID substring. Increase and Decrease change the volume of control 0 by one step
     * and return. Every other object needs a ControlDimension as its action object, and its play
     * value (0..1 000 000) is scaled to the dimension range.
     */
    @Override
    public void  play(SPIT_Object_Interface p_SPIT_Object_Interface, SPIT_ActionStatus p_SPIT_ActionStatus, Object p_SPIT_Action_Object)
    {
        //check
        if(p_SPIT_Object_Interface == null){return;}
        if(p_SPIT_ActionStatus == null){return;}
     
        //depends on SPIT-Object
        ControlObject o_ControlObject;
        ControlObject.ControlDimension o_ControlDimension = null;
        double doubleValue_Input;
        double doubleValue_Actual;
        boolean boolValueCaught;
        if(p_SPIT_Object_Interface.getID().contains("mainmixerSound_IncreaseVolume"))
        {
            //play Action-Increase of volume
            
            //Get actual Volume
            double doubleVolume = getVolume();
            double doubleMaxVolume = getVolumeMax();
            double doubleMinVolume = getVolumeMin();
            
            //increase Volume
            doubleVolume += (doubleMaxVolume - doubleMinVolume) * PlayRemoteActions.VALUEFACTOR_UPDOWN_PERCENT;
            // Clamped to the maximum, so repeated increases stay at max.
            if(doubleVolume > doubleMaxVolume){doubleVolume = doubleMaxVolume;}
            
            //Set increased Volume
            setVolume(doubleVolume);
          
            //stop Play
            return;
        }
        else if(p_SPIT_Object_Interface.getID().contains("mainmixerSound_DecreaseVolume"))
        {
            //play Action-Decrease of volume
            
            //Get actual Volume
            double doubleVolume = getVolume();
            double doubleMaxVolume = getVolumeMax();
            double doubleMinVolume = getVolumeMin();
            
            //decrease Volume
            doubleVolume -= (doubleMaxVolume - doubleMinVolume) * PlayRemoteActions.VALUEFACTOR_UPDOWN_PERCENT;
            // Clamped to the minimum, so repeated decreases stay at min.
            if(doubleVolume < doubleMinVolume){doubleVolume = doubleMinVolume;}
            
            //Set decreased Volume
            setVolume(doubleVolume);
          
            //stop Play
            return;
        }

        // Value objects are bound to a dimension in createSPITRemote_Value; without one there is
        // nothing to set.
        if(p_SPIT_Action_Object == null){return;}

        //Get ControlDimension
        if(p_SPIT_Action_Object instanceof ControlObject.ControlDimension){o_ControlDimension = (ControlObject.ControlDimension)p_SPIT_Action_Object;}
        // A non-dimension action object leaves this null and ends the play.
        if(o_ControlDimension == null){return;}

        //Get ControlObject
        o_ControlObject = o_ControlDimension.getControlObject();
        if(o_ControlObject == null){return;}
        
        //change ControlDimensionValue of ControlObject
        if(p_SPIT_Object_Interface.getID().contains("mainmixerSound_Volume"))
        {
            //special handling for volume - SPIT-Input takes effect only after it has caught the actual value
            
            //calculate internal DMX-value as double
            boolValueCaught = false;
            // Range * playValue / 1 000 000, without adding the min. With range 200 and play value
            // 250000 this gives 50, the inverse of the calculation in propertyChange. The input is
            // accepted only once it has caught up with the current value, so a remote that is far
            // off cannot make the volume jump. The previous input has to lie within 1% of the
            // range (2 for range 200) of the current value, and the new input has to reach or pass
            // it in the direction of movement. Example: old 79, current 80, new 81 is accepted;
            // old 40, current 80 is ignored. An unchanged input counts as a decrease. Ignored
            // inputs still become the new old value, so tracking follows the remote.
            doubleValue_Input = 
                    (o_ControlDimension.getValueMaximum() - o_ControlDimension.getValueMinimum()) * (p_SPIT_ActionStatus.getPlayValue()/1000000.0); //internal playValue between 0 and 1 000 000

            //Get actual Value
            doubleValue_Actual = o_ControlDimension.getValue();
            
            //check input and actual-values
            if(doubleValue_Input > m_ValueSPITInput_Old)
            {
                //it was a wish for increase
                
                // (m_ValueSPITInput_Old - doubleValue_Actual) --> the Value of distance
                // (max - min) / 100.0 --> is a value for 1%
                if(doubleValue_Input >= doubleValue_Actual && Math.abs(m_ValueSPITInput_Old - doubleValue_Actual) < ((o_ControlDimension.getValueMaximum() - o_ControlDimension.getValueMinimum())/100.0))
                {
                    //input has caught the actual value, so accept the change
                    boolValueCaught = true;
                }
            }
            else
            {
                //it was a wish for decrease
                
                // (m_ValueSPITInput_Old - doubleValue_Actual) --> the Value of distance
                // (max - min) / 100.0 --> is a value for 1%
                if(doubleValue_Input <= doubleValue_Actual && Math.abs(m_ValueSPITInput_Old - doubleValue_Actual) < ((o_ControlDimension.getValueMaximum() - o_ControlDimension.getValueMinimum())/100.0))
                {
                    //input has caught the actual value, so accept the change
                    boolValueCaught = true;
                }
            }
            
            //is now input catched?
            if(boolValueCaught)
            {
                //set catched value of SPIT-Input to ControlDimension-Value-Object
                o_ControlDimension.setValue(doubleValue_Input); 
                // Only a caught input is applied.
                o_ControlObject.setValueManuallyIsReady();
            }
        }
        else
        {
            //common handling as it is for DMX...
            
            //calculate internal DMX-value as double
            doubleValue_Input = 
              (o_ControlDimension.getValueMaximum() - o_ControlDimension.getValueMinimum()) * (p_SPIT_ActionStatus.getPlayValue()/1000000.0); //internal playValue between 0 and 1 000 000

            //set SPIT-Input to ControlDimension-Value-Object
            o_ControlDimension.setValue(doubleValue_Input); 
            // Non-volume dimensions take the remote value at once, with no catching.
            o_ControlObject.setValueManuallyIsReady();
        }
        
        //Save actual remote value as old value for next time
        m_ValueSPITInput_Old = doubleValue_Input; 
        
        //PlayValue of SPIT is not automatically set after Action, it must be set initially and updated if the value of ControlObject is changed
    }
    
    /**
     * End of an action needs no handling here.
     */
    @Override
    public void playEnd(SPIT_Object_Interface p_SPIT_Object_Interface, SPIT_ActionStatus p_SPIT_ActionStatus, Object p_SPIT_Action_Object)
    {
        //Not needed here
    }
    
    /**
     * propertyChange
     * gets events bringed here with PropertyChangeListener.
     * implements interface PropertyChangeListener
     * @param evt propertyChangeEvent
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        //ControlDimension and Value?
        if
        (//Source is ControlDimension
            evt.getSource() instanceof ControlObject.ControlDimension
            &&
            (
                "valueFactor".equals(evt.getPropertyName()) 
                || 
                "value".equals(evt.getPropertyName())
            )
        )
        {      
            //Get ControlDimension
            ControlObject.ControlDimension o_ControlDimension = (ControlObject.ControlDimension)evt.getSource();
            
            //get related SPIT-Object
            SPIT_Object_Interface o_SPIT_Object_Interface = SPITRemote.getRemoteSPIT_ObjectByActionObject(o_ControlDimension);
            // A dimension without a registered SPIT object, for example before
            // createSPITRemote_Value, is not passed on.
            if(o_SPIT_Object_Interface == null){return;}
            
            //check related Object
            if(o_ControlDimension != o_SPIT_Object_Interface.getSPIT_Action_Object()){return;}
            
            //get the ControlDimension 
            o_ControlDimension = (ControlObject.ControlDimension)o_SPIT_Object_Interface.getSPIT_Action_Object();
            
            //all values are set, so set the new PlayValue in SPIT
            double doublePlayValue = o_ControlDimension.getValue() / (o_ControlDimension.getValueMaximum() - o_ControlDimension.getValueMinimum());
            // Keeps the remote position in step with local changes, using the same scale as in
            // createSPITRemote_Value. It also runs when play itself has set the value.
            o_SPIT_Object_Interface.setPlayValue((int)(doublePlayValue*1000000)); //(internal playValue between 0 and 1 000 000)
        }
    }
}
