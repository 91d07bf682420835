/*
 * Callback through which a scroll bar panel asks a view to show a new frame range.
 */
package LiveShowScrollPackage;

	 /**
	 * LiveShowScrollBarListener: the view a {@link LiveShowScrollBarPanel} scrolls and zooms
	 */
public interface LiveShowScrollBarListener
{
	public void setVisibleRegion( long p_VisibleFrameStart, long p_VisibleFrameEnd );
}
