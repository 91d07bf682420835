/*
 * Keeps a list of property change listeners for one source object and notifies them when a value
 * changes. Registering, removing and clearing all lock the same list. Firing copies the list under
 * that lock and then calls each listener outside it, so a listener added or removed during a
 * firing affects only later firings.
 */
package LiveShowObjectPackage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/** ***************************************************************************************
 * Property change support that holds each listener once and fires over a snapshot, so a
 * listener may remove itself (or others) while an event is fired.<br>
 */
public class SinglePropertyChangeSupport
{
	/**
	 * Reported as the source of every event this class fires.
	 */
	private final Object m_Source;
	private final ArrayList<PropertyChangeListener> m_PropertyChangeListeners;
	private final Object m_SyncListeners = new Object();
	
	
	public SinglePropertyChangeSupport(Object p_Source)
	{
		m_Source = p_Source;
		m_PropertyChangeListeners = new ArrayList<PropertyChangeListener>();
	}
	
	/* ***********************************************************************************
	 * Null and an already registered listener are ignored.<br>
	 */
	public void addPropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
	{
		if (p_PropertyChangeListener == null)
		{
			return;
		}
		synchronized (m_SyncListeners)
		{
			// contains uses equals, so a listener equal to one already held is not added twice,
			// and a single remove call therefore takes it out completely.
			if (m_PropertyChangeListeners.contains(p_PropertyChangeListener) == false)
			{
				m_PropertyChangeListeners.add(p_PropertyChangeListener);
			}
		}
	}
	
	public void removePropertyChangeListener(PropertyChangeListener p_PropertyChangeListener)
	{
		synchronized (m_SyncListeners)
		{
			// Removes the first equal entry, which is the only one since duplicates are not added;
			// null or an unknown listener changes nothing.
			m_PropertyChangeListeners.remove(p_PropertyChangeListener);
		}
	}
	
	public void clear()
	{
		synchronized (m_SyncListeners)
		{
			m_PropertyChangeListeners.clear();
		}
	}
	
	/* ***********************************************************************************
	 * Fires unless old and new value are equal and not null. The listeners are called outside
	 * the lock, in registration order.<br>
	 */
	public void firePropertyChange(String p_PropertyName, Object p_OldValue, Object p_NewValue)
	{
		// Example: 5 and 5 fire nothing, while null and null, or null and 5, still fire, because
		// equality is checked only when both values are non-null.
		if (p_OldValue != null && p_NewValue != null && p_OldValue.equals(p_NewValue))
		{
			return;
		}
		PropertyChangeListener[] o_PropertyChangeListeners;
		synchronized (m_SyncListeners)
		{
			o_PropertyChangeListeners = m_PropertyChangeListeners.toArray(new PropertyChangeListener[0]);
		}
		PropertyChangeEvent o_PropertyChangeEvent = new PropertyChangeEvent(m_Source, p_PropertyName, p_OldValue, p_NewValue);
		for (int intListener = 0; intListener < o_PropertyChangeListeners.length; intListener++)
		{
			o_PropertyChangeListeners[intListener].propertyChange(o_PropertyChangeEvent);
		}
	}
}
