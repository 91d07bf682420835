/*
 * Keeps a static registry of remote actions keyed by source id and action name. Creating an action
 * with a key that is already registered replaces the old entry. The remote side finds an action
 * with getRemoteAction and calls doAction, which passes the value on to the listener given at
 * creation.
 */
package LiveShowPlayPackage;

import java.util.ArrayList;

import javax.swing.ImageIcon;

	 /**
	 * PlayRemoteActions: the remote actions (up, down, fader) that outer controls can trigger
	 */
public class PlayRemoteActions
{
	public static String ACTIONNAME_UP		= "Up";
	public static String ACTIONNAME_DOWN	= "Down";
		/** the step of an up or down action as a share of the whole range */
	public static double VALUEFACTOR_UPDOWN_PERCENT = 0.05;

		// the created actions stay registered here, the callers keep no reference; the remote side finds them with getRemoteAction
	private static final ArrayList<RemoteAction> s_RemoteActions = new ArrayList<RemoteAction>();

		 /**
		 * creates and registers a remote action
		 * <p>
		 * @param p_RemoteActionListener	does what the action stands for when the remote side triggers it
		 * @param p_ImageIcon				the icon shown for the action
		 * @param p_Text					the text shown for the action
		 * @param p_ActionName				the name of the action, e.g. "actionUp"
		 * @param p_SourceID				the id of the controlled source
		 * @param p_SourceName				the name of the controlled source
		 * @param p_Index					the index of the action at its source
		 */
	public static RemoteAction createRemoteAction( RemoteActionListener p_RemoteActionListener, ImageIcon p_ImageIcon, String p_Text,
			String p_ActionName, String p_SourceID, String p_SourceName, int p_Index )
	{
		// The action is built outside the lock. The lookup and the add below hold the registry
		// lock together, so two creations for the same key cannot both stay registered.
		RemoteAction o_RemoteAction = new RemoteAction( p_RemoteActionListener, p_ImageIcon, p_Text, p_ActionName, p_SourceID, p_SourceName, p_Index );
		synchronized( s_RemoteActions )
		{
				// an action of the same source and name replaces the registered one
			s_RemoteActions.remove( getRemoteAction( p_SourceID, p_ActionName ) );
			// Because any match is removed first, each key has at most one entry.
			s_RemoteActions.add( o_RemoteAction );
		}
		return o_RemoteAction;
	}

		 /**
		 * the registered action of the source with the action name, else null
		 */
	public static RemoteAction getRemoteAction( String p_SourceID, String p_ActionName )
	{
		synchronized( s_RemoteActions )
		{
			for( RemoteAction o_RemoteAction : s_RemoteActions )
			{
				// Matches by equals on both the source id and the action name. The first match is
				// returned.
				if( o_RemoteAction.m_SourceID.equals( p_SourceID ) && o_RemoteAction.m_ActionName.equals( p_ActionName ) ) { return o_RemoteAction; }
			}
		}
		return null;
	}

		 /**
		 * RemoteAction: one action of a source
		 */
	public static class RemoteAction
	{
		private RemoteActionListener	m_RemoteActionListener;
		private ImageIcon	m_ImageIcon;
		private String		m_Text;
		private String		m_ActionName;
		private String		m_SourceID;
		private String		m_SourceName;
		private int			m_Index;

		private RemoteAction( RemoteActionListener p_RemoteActionListener, ImageIcon p_ImageIcon, String p_Text,
				String p_ActionName, String p_SourceID, String p_SourceName, int p_Index )
		{
			m_RemoteActionListener	= p_RemoteActionListener;
			m_ImageIcon		= p_ImageIcon;
			m_Text			= p_Text;
			m_ActionName	= p_ActionName;
			m_SourceID		= p_SourceID;
			m_SourceName	= p_SourceName;
			m_Index			= p_Index;
		}

			 /**
			 * triggers the action with the remote's value (0..1)
			 */
		public void doAction( double p_Value )
		{
			// The action passes itself so that one listener can serve several actions and tell
			// them apart.
			m_RemoteActionListener.doAction( this, p_Value );
		}
	}

		 /**
		 * RemoteActionListener: does what a {@link RemoteAction} stands for
		 */
	public interface RemoteActionListener
	{
		public void doAction( RemoteAction p_RemoteAction, double p_Value );
	}
}
