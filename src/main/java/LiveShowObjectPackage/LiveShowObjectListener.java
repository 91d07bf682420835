package LiveShowObjectPackage;

/** ***************************************************************************************
 * Owner of timeline objects (a VIP) that is told when an object's parameters change.<br>
 */
public interface LiveShowObjectListener
{
	/* ***********************************************************************************
	 * Called by LiveShowObject.notifyObjectListeners_ObjectParameterChanged. The default does
	 * nothing.<br>
	 */
	public default void eventObjectParameterChanged(LiveShowObject p_LiveShowObject, LiveShowObjectDescription p_LiveShowObjectDescription)
	{
	}
}
