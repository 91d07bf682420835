/*
 * Lets the group name of a remote type be changed after creation.
 */
package SPITLibraryPackage;

/**
 * A type of remotely controllable objects; it carries the group the objects are shown in.
 */
public interface SPIT_Type_Interface
{
    public void setGroupName(String p_GroupName);
}
