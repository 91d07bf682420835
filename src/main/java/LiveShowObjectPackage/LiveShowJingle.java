/*
 * Groups three interfaces a host implements for jingles. A creator builds a jingle from a
 * description or from an existing object. A container exposes its jingle views by count and index.
 * Each jingle hands out the timeline object it plays.
 */
package LiveShowObjectPackage;

/** ***************************************************************************************
 * The interfaces a host hands in to create and hold jingles (objects played on demand).<br>
 */
public class LiveShowJingle
{
	/* ***********************************************************************************
	 * Creates a jingle from a description or from an existing object.<br>
	 */
	public interface JingleCreatorInterface
	{
		public JingleInterface createJingle(LiveShowObjectDescription p_LiveShowObjectDescription);
		
		public JingleInterface createJingle(LiveShowObjectInterface p_LiveShowObjectInterface);
	}
	
	/* ***********************************************************************************
	 * The container showing the jingles (jingle views).<br>
	 */
	public interface JingleContainerInterface
	{
		public int getJingleViewCount();
		
		public JingleInterface getJingleView(int p_Index);
	}
	
	/* ***********************************************************************************
	 * One jingle, holding the object it plays.<br>
	 */
	public interface JingleInterface
	{
		/**
		 * The object returned here is what a jingle plays.
		 */
		public LiveShowObjectInterface getLiveShowObject();
	}
}
