/*
 * Keeps a tree of progress notifications that loading code can update from any thread. Each node
 * links itself into its parent when built and unlinks when closed. Text, progress, the child list
 * and the closed flag are guarded by a lock object per node. Closing is one-way and goes down the
 * tree before the node leaves its parent.
 */
package LiveShowNotificationPackage;

import java.util.ArrayList;

/** ***************************************************************************************
 * A progress notification (text and progress of a maximum), a node under the notification of
 * the work it is part of. Thread safe: loading reports from outside the event thread.<br>
 */
public class LiveShowNotification
{
	private final LiveShowNotification m_Parent;
	private final ArrayList<LiveShowNotification> m_Children;
	private final Object m_SyncObject = new Object();
	
	private String m_Text;
	private int m_Maximum;
	private int m_Progress;
	private boolean m_Closed;
	
	
	/* ***********************************************************************************
	 * @param p_Parent      notification of the enclosing work, null for a top notification
	 * @param p_Text        text shown (HTML allowed)
	 * @param p_Maximum     progress value of the finished work
	 * @param p_Progress    progress value at the start
	 */
	public LiveShowNotification(LiveShowNotification p_Parent, String p_Text, int p_Maximum, int p_Progress)
	{
		m_Parent = p_Parent;
		m_Children = new ArrayList<LiveShowNotification>();
		m_Text = p_Text;
		// Negative maxima become 0. This is set before setProgress below, which clamps against it,
		// so with maximum 0 every progress is 0.
		m_Maximum = Math.max(0, p_Maximum);
		m_Closed = false;
		setProgress(p_Progress);
		if (m_Parent != null)
		{
			// Linking is the last step, so the parent only ever sees a fully built node.
			m_Parent.addChild(this);
		}
	}
	
	private void addChild(LiveShowNotification p_LiveShowNotification)
	{
		synchronized (m_SyncObject)
		{
			// A child made under an already closed parent is never linked, so it is not reached by
			// the parent's close.
			if (m_Closed == false)
			{
				m_Children.add(p_LiveShowNotification);
			}
		}
	}
	
	private void removeChild(LiveShowNotification p_LiveShowNotification)
	{
		synchronized (m_SyncObject)
		{
			m_Children.remove(p_LiveShowNotification);
		}
	}
	
	public void setText(String p_Text)
	{
		synchronized (m_SyncObject)
		{
			m_Text = p_Text;
		}
	}
	
	/* ***********************************************************************************
	 * The progress is kept within 0 and the maximum.<br>
	 */
	public void setProgress(int p_Progress)
	{
		synchronized (m_SyncObject)
		{
			// With maximum 100, a progress of 150 is stored as 100 and -5 as 0.
			m_Progress = Math.max(0, Math.min(p_Progress, m_Maximum));
		}
	}
	
	/* ***********************************************************************************
	 * Closes the open child notifications and removes this one from its parent.<br>
	 */
	public void close()
	{
		LiveShowNotification[] o_Children;
		synchronized (m_SyncObject)
		{
			// A repeated close returns here, so the cascade and the removal from the parent run
			// once.
			if (m_Closed)
			{
				return;
			}
			m_Closed = true;
			// The children are copied and cleared under the lock and closed after it is released.
			// When each child later calls removeChild on this node, it finds an empty list.
			o_Children = m_Children.toArray(new LiveShowNotification[0]);
			m_Children.clear();
		}
		for (int intChild = 0; intChild < o_Children.length; intChild++)
		{
			o_Children[intChild].close();
		}
		if (m_Parent != null)
		{
			m_Parent.removeChild(this);
		}
	}
}
