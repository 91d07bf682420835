/*
 * Holds one flag that decides how a load or import run treats what it reads. When importing into
 * the open project, checkImportObject gives a clashing object ID a random UUID, and the add
 * callbacks select each incoming object and bridge in the VIP. When loading a new project, all
 * three return without effect.
 */
package LiveShowVirtualPackage;

import LiveShowObjectPackage.LiveShowObjectDescription;
import LiveShowObjectPackage.LiveShowObjectInterface;

import java.util.UUID;

//##################################################################################################
// The choices of one load or import run: load a project anew or import it into the open one.
public class LiveShow_ImportDescription
{
  //################################################################################################
  // Member Variables
  private final boolean m_LoadNewProject;

  //################################################################################################
  public LiveShow_ImportDescription(boolean p_LoadNewProject)
  {
    m_LoadNewProject=p_LoadNewProject;
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // true: the file replaces the project; false: its content is added to the open project.
  public boolean getLoadNewProject()
  {
    return m_LoadNewProject;
  }

  //************************************************************************************************
  // On import, an object whose ID the open project already uses gets a new one.
  public void checkImportObject(LiveShowVIP p_LiveShowVIP,LiveShowObjectDescription p_LiveShowObjectDescription)
  {
    // Loading a new project keeps every ID from the file untouched.
    if (m_LoadNewProject)
      return;
    // A null ID never matches, so it stays null.
    String stringID=p_LiveShowObjectDescription.getID();
    // Linear scan over every object of the VIP by index; the first clash ends the method.
    for (int intObject=0;intObject<p_LiveShowVIP.getLiveShowObjectInterfaceCount();intObject++)
    {
      LiveShowObjectInterface o_LiveShowObjectInterface=p_LiveShowVIP.getLiveShowObjectInterface(intObject);
      if ((o_LiveShowObjectInterface!=null)&&(stringID!=null)&&stringID.equals(o_LiveShowObjectInterface.getID()))
      {
        // For instance, an imported object with the same ID as one already in the project gets a
        // fresh random UUID string, while the project's object keeps its ID.
        p_LiveShowObjectDescription.setID(UUID.randomUUID().toString());
        return;
      }
    }
  }

  //************************************************************************************************
  // On import, what came in is selected, so that it shows in the open project.
  public void addLiveShowObject(LiveShowVIP p_LiveShowVIP,LiveShowObjectInterface p_LiveShowObjectInterface)
  {
    if (m_LoadNewProject==false)
      p_LiveShowVIP.addSelectedObject(p_LiveShowObjectInterface);
  }

  //************************************************************************************************
  public void addLiveShowSceneBridge(LiveShowVIP p_LiveShowVIP,LiveShowSceneBridge p_LiveShowSceneBridge)
  {
    // Bridges are selected the same way as objects, so both show up in the open project after an
    // import.
    if (m_LoadNewProject==false)
      p_LiveShowVIP.addSelectedObject(p_LiveShowSceneBridge);
  }
}
//**************************************************************************************************
