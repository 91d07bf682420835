/*
 * Immutable holder of a main bridge's ID string: the ID is set once in the constructor and only
 * read afterwards.
 */
package LiveShowVirtualPackage;

//##################################################################################################
// A main scene bridge of the show, shared across media: each medium's bridge of this ID follows it.
public class LiveShowSceneBridgeMain
{
  //################################################################################################
  // Member Variables
  private final String m_ID;

  //################################################################################################
  public LiveShowSceneBridgeMain(String p_ID)
  {
    // The ID is stored as given; null is not rejected.
    m_ID=p_ID;
  }

  //************************************************************************************************
  public String getID()
  {
    return m_ID;
  }
}
//**************************************************************************************************
