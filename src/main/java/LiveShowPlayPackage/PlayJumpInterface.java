/*
 * Supplies a loop range for playing and whether the loop is active.
 */
package LiveShowPlayPackage;

	 /**
	 * PlayJumpInterface: when playing crosses getJumpFrameFrom() it goes on at getJumpFrameTo() (a loop)
	 */
public interface PlayJumpInterface
{
	public long getJumpFrameFrom();
	public long getJumpFrameTo();
	public boolean getJumpIsActive();
}
