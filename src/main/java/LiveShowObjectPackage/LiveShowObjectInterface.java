/*
 * Contract a timeline object offers its owners: its stored description and ID, its position and
 * length in frames, its selection state, its estimated stored size, its source, and closing.
 */
package LiveShowObjectPackage;

/** ***************************************************************************************
 * A timeline object as the VIPs, tracks and jingles see it (sound objects and scene bridges).<br>
 */
public interface LiveShowObjectInterface
{
	public LiveShowObjectDescription getDescription();
	
	public String getID();
	
	public int getObjectType();
	
	public long getFrameStart();
	
	public long getFrameLength();
	
	public boolean getSelected();
	
	public long getDiskSpaceEstimated();
	
	public Object getSource();
	
	public void close(boolean p_Finish);
}
