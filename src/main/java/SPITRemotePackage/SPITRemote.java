/*
 * Keeps two static, process-wide lists, one of remote types and one of remote objects, each
 * guarded by its own monitor. Callers create a type or object with the create methods, register it
 * with the add methods, and attach a receiver through setSPIT_Action_Interface.
 * playRemoteSPIT_Object then finds the object by ID under the lock and, outside the lock, runs the
 * receiver's playStarted, play and playEnd in that order with one shared status.
 * getRemoteSPIT_ObjectByActionObject maps an action object back to its registered object.
 */
package SPITRemotePackage;

import SPITActionPackage.SPIT_ActionStatus;
import SPITActionPackage.SPIT_Action_Interface;

import SPITLibraryPackage.SPIT_Object_Interface;
import SPITLibraryPackage.SPIT_Type_Interface;

import java.util.ArrayList;

/**
 * In-memory registry of the remotely controllable types and objects of this server. The side that
 * receives remote input hands it in with playRemoteSPIT_Object.
 */
public class SPITRemote
{
    // Private Members ============================================================================
    private static final ArrayList<SPIT_Type_Interface> s_SPIT_Type_Interfaces = new ArrayList<SPIT_Type_Interface>();
    /**
     * Holds at most one object per ID, since addRemoteSPIT_Object removes any earlier one with
     * that ID before adding.
     */
    private static final ArrayList<SPIT_Object_Interface> s_SPIT_Object_Interfaces = new ArrayList<SPIT_Object_Interface>();

    // Registry ===================================================================================

    /**
     * creates a new type of this server; it is not registered until addRemoteSPIT_Type
     * @param p_IsServerType kept for the caller's signature, this registry holds only server types
     */
    public static SPIT_Type_Interface createServerRemoteSPIT_Type(String p_ID, String p_GroupName, String p_TypeName, boolean p_IsServerType)
    {
        // The group name passed here can be changed later through setGroupName; ID and type name
        // stay fixed.
        return new RemoteSPIT_Type(p_ID, p_GroupName, p_TypeName);
    }

    /**
     * registers a type
     */
    public static void addRemoteSPIT_Type(SPIT_Type_Interface p_SPIT_Type_Interface)
    {
        if(p_SPIT_Type_Interface == null){return;}
        synchronized(s_SPIT_Type_Interfaces)
        {
            // contains uses equals, which RemoteSPIT_Type does not override, so only the same
            // instance counts as a duplicate; two types built with equal IDs are both kept.
            if(!s_SPIT_Type_Interfaces.contains(p_SPIT_Type_Interface)){s_SPIT_Type_Interfaces.add(p_SPIT_Type_Interface);}
        }
    }

    /**
     * creates a new object of this server; it is not registered until addRemoteSPIT_Object
     * @param p_Kind 1 = value object, 0 = increase/decrease object (the play value is not used)
     */
    public static SPIT_Object_Interface createServerRemoteSPIT_Object(SPIT_Type_Interface p_SPIT_Type_Interface, String p_ID, String p_Name, byte p_Kind)
    {
        return new RemoteSPIT_Object(p_SPIT_Type_Interface, p_ID, p_Name);
    }

    /**
     * registers an object; an object with the same ID replaces the registered one
     */
    public static void addRemoteSPIT_Object(SPIT_Object_Interface p_SPIT_Object_Interface)
    {
        if(p_SPIT_Object_Interface == null){return;}
        synchronized(s_SPIT_Object_Interfaces)
        {
            // The ID lookup runs while this method holds the lock that getRemoteSPIT_ObjectByID
            // expects its caller to hold.
            SPIT_Object_Interface o_SPIT_Object_Interface = getRemoteSPIT_ObjectByID(p_SPIT_Object_Interface.getID());
            // After re-registering an ID, lookups return the new object and the old one no longer
            // receives remote input.
            if(o_SPIT_Object_Interface != null){s_SPIT_Object_Interfaces.remove(o_SPIT_Object_Interface);}
            s_SPIT_Object_Interfaces.add(p_SPIT_Object_Interface);
        }
    }

    /**
     * the registered object whose action object is p_SPIT_Action_Object (identity), else null
     */
    public static SPIT_Object_Interface getRemoteSPIT_ObjectByActionObject(Object p_SPIT_Action_Object)
    {
        if(p_SPIT_Action_Object == null){return null;}
        synchronized(s_SPIT_Object_Interfaces)
        {
            for(SPIT_Object_Interface o_SPIT_Object_Interface : s_SPIT_Object_Interfaces)
            {
                // Compared by identity, not equals, so only the very instance given to
                // setSPIT_Action_Interface matches; the first match in registration order wins.
                if(o_SPIT_Object_Interface.getSPIT_Action_Object() == p_SPIT_Action_Object){return o_SPIT_Object_Interface;}
            }
        }
        return null;
    }

    /**
     * A remote input for the registered object p_ID: its action interface gets playStarted, play
     * and playEnd with the play value (0..1 000 000) and the object's action object.
     * @return false if no object with this ID and an action interface is registered
     */
    public static boolean playRemoteSPIT_Object(String p_ID, int p_PlayValue)
    {
        SPIT_Object_Interface o_SPIT_Object_Interface;
        synchronized(s_SPIT_Object_Interfaces)
        {
            o_SPIT_Object_Interface = getRemoteSPIT_ObjectByID(p_ID);
        }
        // Objects of other classes that implement SPIT_Object_Interface can be registered but are
        // never played, because the receiver is read from RemoteSPIT_Object fields. An unknown ID
        // also ends here, as null is not an instance.
        if(!(o_SPIT_Object_Interface instanceof RemoteSPIT_Object)){return false;}

        //receiver and action object as set by the owner of the object
        RemoteSPIT_Object o_RemoteSPIT_Object = (RemoteSPIT_Object)o_SPIT_Object_Interface;
        // Both volatile fields are read once into locals, so all three calls below use the same
        // receiver and action object.
        SPIT_Action_Interface o_SPIT_Action_Interface = o_RemoteSPIT_Object.m_SPIT_Action_Interface;
        Object o_SPIT_Action_Object = o_RemoteSPIT_Object.m_SPIT_Action_Object;
        if(o_SPIT_Action_Interface == null){return false;}

        //play the action
        SPIT_ActionStatus o_SPIT_ActionStatus = new SPIT_ActionStatus(p_PlayValue);
        // The receiver is called without any registry lock held by this thread.
        o_SPIT_Action_Interface.playStarted(o_RemoteSPIT_Object, o_SPIT_ActionStatus, o_SPIT_Action_Object);
        o_SPIT_Action_Interface.play(o_RemoteSPIT_Object, o_SPIT_ActionStatus, o_SPIT_Action_Object);
        o_SPIT_Action_Interface.playEnd(o_RemoteSPIT_Object, o_SPIT_ActionStatus, o_SPIT_Action_Object);
        // The object's own m_PlayValue is not changed by this call; only the status carries the
        // new value.
        return true;
    }

    /**
     * the registered object with the ID, else null (caller holds the lock)
     */
    private static SPIT_Object_Interface getRemoteSPIT_ObjectByID(String p_ID)
    {
        for(SPIT_Object_Interface o_SPIT_Object_Interface : s_SPIT_Object_Interfaces)
        {
            // equals is called on the registered object's ID, so a null p_ID matches nothing.
            if(o_SPIT_Object_Interface.getID().equals(p_ID)){return o_SPIT_Object_Interface;}
        }
        return null;
    }

    // Classes ====================================================================================

    /**
     * a type of this server: ID, group and type name
     */
    private static class RemoteSPIT_Type implements SPIT_Type_Interface
    {
        private final String m_ID;
        private volatile String m_GroupName;
        private final String m_TypeName;

        private RemoteSPIT_Type(String p_ID, String p_GroupName, String p_TypeName)
        {
            m_ID = p_ID;
            m_GroupName = p_GroupName;
            m_TypeName = p_TypeName;
        }

        @Override
        public void setGroupName(String p_GroupName){m_GroupName = p_GroupName;}

        /**
         * For a type built with group "Lights", type name "Dimmer" and ID "7" this gives
         * Lights/Dimmer/7, always showing the current group name.
         */
        @Override
        public String toString(){return m_GroupName + "/" + m_TypeName + "/" + m_ID;}
    }

    /**
     * an object of this server: ID, name, type, receiver of its actions and the play value
     */
    private static class RemoteSPIT_Object implements SPIT_Object_Interface
    {
        private final SPIT_Type_Interface m_SPIT_Type_Interface;
        private final String m_ID;
        private volatile String m_Name;
        /**
         * Volatile, so a receiver set on one thread is seen by playRemoteSPIT_Object on another.
         */
        private volatile SPIT_Action_Interface m_SPIT_Action_Interface;
        private volatile Object m_SPIT_Action_Object;
        private volatile int m_PlayValue;

        private RemoteSPIT_Object(SPIT_Type_Interface p_SPIT_Type_Interface, String p_ID, String p_Name)
        {
            m_SPIT_Type_Interface = p_SPIT_Type_Interface;
            m_ID = p_ID;
            m_Name = p_Name;
            // Starts at 0, the low end of the 0..1 000 000 scale, until setPlayValue is called.
            m_PlayValue = 0;
        }

        @Override
        public String getID(){return m_ID;}

        @Override
        public void setName(String p_Name){m_Name = p_Name;}

        @Override
        public SPIT_Type_Interface getSPIT_Type(){return m_SPIT_Type_Interface;}

        @Override
        public void setSPIT_Action_Interface(SPIT_Action_Interface p_SPIT_Action_Interface, Object p_SPIT_Action_Object)
        {
            m_SPIT_Action_Interface = p_SPIT_Action_Interface;
            m_SPIT_Action_Object = p_SPIT_Action_Object;
        }

        @Override
        public Object getSPIT_Action_Object(){return m_SPIT_Action_Object;}

        @Override
        public void setPlayValue(int p_PlayValue){m_PlayValue = p_PlayValue;}

        @Override
        public int getPlayValue(){return m_PlayValue;}

        @Override
        public String toString(){return m_Name + " (" + m_ID + ")";}
    }
}
