/*
 * Supplies frames to a Play. getFrameEndToPlay bounds the play cursor and ends playing, and
 * getFrameTime converts between frames and milliseconds for cursor moves and the time display.
 */
package LiveShowPlayPackage;

	 /**
	 * Playable: something a {@link Play} can read frames from (a sound on disk, a VIP)
	 */
public interface Playable
{
		 /**
		 * reads the block the play object asks for into its data
		 * <p>
		 * @return the object that holds the read data, or null to use p_PlayObject
		 */
	public Playable.PlayObject read( Play p_Play, Playable.PlayObject p_PlayObject );

		 /** the exclusive frame at which playing ends */
	public long getFrameEndToPlay();

		 /** milliseconds per frame */
	public double getFrameTime();

		 /**
		 * PlayObject: one block of data that a {@link Play} asks a {@link Playable} to fill
		 */
	public interface PlayObject
	{
		public Object getData();
		public void setFramePosition( long p_FramePosition );
		public long getFramePosition();
		public long getFramesToRead();
		public double getFadeProgress();
		public double getFadeInProgress();
		public double getFadeOutProgress();
	}
}
