/*
 * Holds two flags fixed at construction that steer one save or export run. It offers per-object
 * and per-bridge callbacks with the same signatures as LiveShow_ImportDescription, so the writing
 * side can report each written item. Here both callbacks do nothing, and the instance has no state
 * to change after it is built.
 */
package LiveShowVirtualPackage;

import LiveShowObjectPackage.LiveShowObjectInterface;

//##################################################################################################
// The choices of one save or export run: save the project in place or export it, with all or
// only the selected objects.
public class LiveShow_ExportDescription
{
  //################################################################################################
  // Member Variables
  private final boolean m_SaveProject;
  /**
   * Final like m_SaveProject, so a run cannot switch between all and selected objects midway.
   */
  private final boolean m_ExportProjectAll;

  //################################################################################################
  public LiveShow_ExportDescription(boolean p_SaveProject,boolean p_ExportProjectAll)
  {
    // The flags are independent: the constructor accepts all four combinations without checks.
    m_SaveProject=p_SaveProject;
    m_ExportProjectAll=p_ExportProjectAll;
  }

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // true: the project is saved as it is; false: it is exported with its sound files.
  public boolean getSaveProject()
  {
    return m_SaveProject;
  }

  //************************************************************************************************
  // true: all objects are exported; false: only the selected ones.
  public boolean getExportProjectAll()
  {
    return m_ExportProjectAll;
  }

  //************************************************************************************************
  // Told of each object written; this module keeps no record of them.
  public void addLiveShowObject(LiveShowVIP p_LiveShowVIP,LiveShowObjectInterface p_LiveShowObjectInterface)
  {
  }

  //************************************************************************************************
  // Told of each bridge written; this module keeps no record of them.
  public void addLiveShowSceneBridge(LiveShowVIP p_LiveShowVIP,LiveShowSceneBridge p_LiveShowSceneBridge)
  {
  }
}
//**************************************************************************************************
