/*
 * Abstract base for timeline objects, whose whole state lives in a private copy of an object
 * description. Every getter reads that description once into a local and falls back to 0 or null
 * after a final close has cleared it. Changes arrive through setDescription or a source property
 * change and end in notifyObjectListeners_ObjectParameterChanged, which subclasses extend to reach
 * their owners. Subclasses supply read and getSource, and may report a source length that caps the
 * played length and so the fade-out positions.
 */
package LiveShowObjectPackage;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.Playable;

import LiveShowVirtualPackage.LiveShowSceneBridge;
import LiveShowVirtualPackage.LiveShowVIP;

import SynchronizationPackage.LiveCloseSemaphore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** ***************************************************************************************
 * Base of every timeline object (sound object, scene bridge): its own copy of the description,
 * frame position, fades, volume, play and selection state, VIP, listeners and close.<br>
 */
public abstract class LiveShowObject
	implements LiveShowObjectInterface, PropertyChangeListener
{
	/* ***********************************************************************************
	 * Source (e.g. a sound file) that offers its timeline object.<br>
	 */
	public interface LiveShowObjectOwner
	{
		public LiveShowObject getLiveShowObject();
	}
	
	
	/* ***********************************************************************************
	 * The object's own description. It is a copy of the one given to the constructor and is
	 * null after the final close.<br>
	 */
	protected LiveShowObjectDescription m_Description;
	
	/**
	 * Named after the concrete subclass; close proceeds only when its enterCloseSection returns
	 * true and leaves the section at the end.
	 */
	protected LiveCloseSemaphore m_LiveCloseSemaphore;
	
	/* ***********************************************************************************
	 * True while the object is being played.<br>
	 */
	protected boolean m_IsPlaying;
	
	/* ***********************************************************************************
	 * Set when the start offset changed; cleared when the listeners have been notified.<br>
	 */
	protected boolean m_ChangedFrameStartOffset_SinceLastNotification;
	
	protected LiveShowVIP m_LiveShowVIP;
	/**
	 * Always follows m_LiveShowVIP through setLiveShowVIP; both are cleared by a final close.
	 */
	protected Play m_Play;
	
	private boolean m_Selected;
	
	
	/* ***********************************************************************************
	 * The description is copied (the callers release theirs right afterwards); the copy is of
	 * the same kind as p_Description.<br>
	 */
	public LiveShowObject(LiveShowObjectDescription p_Description)
	{
		m_LiveCloseSemaphore = new LiveCloseSemaphore(getClass().getSimpleName());
		// Copied with clone(null), so later edits by the caller do not reach this object and its
		// own edits do not reach the caller.
		m_Description = p_Description.clone(null);
		m_IsPlaying = false;
		m_ChangedFrameStartOffset_SinceLastNotification = false;
		m_Selected = false;
		m_LiveShowVIP = null;
		m_Play = null;
	}
	
	
	/* ***********************************************************************************
	 * Reads the object's data for the play object (see the subclasses).<br>
	 */
	public abstract Playable.PlayObject read(
			Play p_Play, 
			Playable.PlayObject p_PlayObject, 
			LiveShowSceneBridge p_LiveShowSceneBridge,
			long p_SceneBridgeFrameInside,
			double p_SceneBridgeFadeProgress,
			boolean p_IsPreObject);
	
	public abstract Object getSource();
	
	
	/* ***********************************************************************************
	 * Closes the object. A final close waits for running reads, leaves the VIP and hands the
	 * description back. Only the first final close does so.<br>
	 */
	public void close(boolean p_Finish)
	{
		// A non-final close does nothing in the base class.
		if (p_Finish == false)
		{
			return;
		}
		if (m_LiveCloseSemaphore.enterCloseSection() == false)
		{
			return;
		}
		// The fields are cleared before the description is closed. The field is nulled before its
		// close call, so concurrent getters switch to their defaults instead of reading a
		// description being closed.
		m_IsPlaying = false;
		m_LiveShowVIP = null;
		m_Play = null;
		LiveShowObjectDescription o_Description = m_Description;
		m_Description = null;
		if (o_Description != null)
		{
			o_Description.close(true);
		}
		m_LiveCloseSemaphore.leaveCloseSection();
	}
	
	
	public LiveShowObjectDescription getDescription()
	{
		// The live own description, not a copy: edits made through it bypass setDescription and
		// notify no one.
		return m_Description;
	}
	
	/* ***********************************************************************************
	 * Takes over the values of p_Description (not its ID) into the own description and tells
	 * the listeners when something changed.<br>
	 */
	public void setDescription(LiveShowObjectDescription p_Description)
	{
		// Read once, so a final close that nulls the field cannot change it between the check and
		// the use.
		LiveShowObjectDescription o_Description = m_Description;
		// Nothing is done after close, for a null argument, or when given the own description,
		// which would copy onto itself.
		if (p_Description == null || o_Description == null || p_Description == o_Description)
		{
			return;
		}
		// The old offset is kept to detect an offset change that copyFrom does not report
		// separately. For example, 0 before and 480 after sets the flag.
		long longFrameStartOffset = o_Description.getFrameStartOffset();
		boolean boolChanged = o_Description.copyFrom(p_Description);
		if (longFrameStartOffset != o_Description.getFrameStartOffset())
		{
			m_ChangedFrameStartOffset_SinceLastNotification = true;
		}
		// Listeners are told only when copyFrom reports a change. The offset flag stays set until
		// a notification clears it.
		if (boolChanged)
		{
			notifyObjectListeners_ObjectParameterChanged(o_Description);
		}
	}
	
	
	/* ***********************************************************************************
	 * The parameters changed; the subclasses tell their owners. Clears the change flag.<br>
	 */
	public void notifyObjectListeners_ObjectParameterChanged(LiveShowObjectDescription p_LiveShowObjectDescription)
	{
		// An override that does not call this base version leaves the offset flag set.
		m_ChangedFrameStartOffset_SinceLastNotification = false;
	}
	
	/* ***********************************************************************************
	 * End of an edit action of a VIP. The base keeps no state per action.<br>
	 */
	public void eventEndOfAction(LiveShowVIP p_ActorLiveShowVIP, boolean p_Success, int p_Action)
	{
	}
	
	/* ***********************************************************************************
	 * A property of the source changed: the listeners are told, unless the object is closed.<br>
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// A closed object has no description, so a late property change is dropped.
		LiveShowObjectDescription o_Description = m_Description;
		if (o_Description == null)
		{
			return;
		}
		notifyObjectListeners_ObjectParameterChanged(o_Description);
	}
	
	
	public LiveShowVIP getLiveShowVIP()
	{
		return m_LiveShowVIP;
	}
	
	/* ***********************************************************************************
	 * Stores the VIP and takes its play; without VIP there is no play either.<br>
	 */
	public void setLiveShowVIP(LiveShowVIP p_LiveShowVIP)
	{
		m_LiveShowVIP = p_LiveShowVIP;
		if (p_LiveShowVIP != null)
		{
			// The play is taken at the moment the VIP is set; a later change of the VIP's play is
			// not followed.
			m_Play = p_LiveShowVIP.getPlay();
		}
		else
		{
			m_Play = null;
		}
	}
	
	public boolean getIsPlaying()
	{
		return m_IsPlaying;
	}
	
	public boolean getSelected()
	{
		return m_Selected;
	}
	
	public void setSelected(boolean p_Selected)
	{
		m_Selected = p_Selected;
	}
	
	
	public void setObjectType(int p_ObjectType)
	{
		LiveShowObjectDescription o_Description = m_Description;
		if (o_Description != null)
		{
			// Ignored after a final close, like every setter working through the description.
			o_Description.setObjectType(p_ObjectType);
		}
	}
	
	public int getObjectType()
	{
		LiveShowObjectDescription o_Description = m_Description;
		// A closed object reports type 0; the getters below likewise return 0 or null.
		return (o_Description == null) ? 0 : o_Description.getObjectType();
	}
	
	public String getID()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? null : o_Description.getID();
	}
	
	public String getName()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? null : o_Description.getName();
	}
	
	public String getSourceName()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? null : o_Description.getSourceName();
	}
	
	public long getDiskSpaceEstimated()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? 0 : o_Description.getDiskSpaceEstimated();
	}
	
	/* ***********************************************************************************
	 * Start frame on the timeline.<br>
	 */
	public long getFrameStart()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? 0 : o_Description.getFrameStart();
	}
	
	public long getFrameLength()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? 0 : o_Description.getFrameLength();
	}
	
	/* ***********************************************************************************
	 * First frame behind the object: start + length.<br>
	 */
	public long getFrameEnd()
	{
		LiveShowObjectDescription o_Description = m_Description;
		// Uses the stored length, not the length cut to the source. Start 100 with length 50 gives
		// 150.
		return (o_Description == null) ? 0 : o_Description.getFrameStart() + o_Description.getFrameLength();
	}
	
	/* ***********************************************************************************
	 * Frame inside the source where the object starts.<br>
	 */
	public long getFrameStartOffset()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? 0 : o_Description.getFrameStartOffset();
	}
	
	public long getFrameFadeInLength()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? 0 : o_Description.getFrameFadeInLength();
	}
	
	public long getFrameFadeInOffset()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? 0 : o_Description.getFrameFadeInOffset();
	}
	
	public long getFrameFadeOutLength()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? 0 : o_Description.getFrameFadeOutLength();
	}
	
	public long getFrameFadeOutOffset()
	{
		LiveShowObjectDescription o_Description = m_Description;
		return (o_Description == null) ? 0 : o_Description.getFrameFadeOutOffset();
	}
	
	/* ***********************************************************************************
	 * Amplitude factor of the object's volume, 1.0 by default.<br>
	 */
	public float getVolumeFactor_Logarithm()
	{
		LiveShowObjectDescription o_Description = m_Description;
		// Gives 0.0f after a final close.
		return (o_Description == null) ? 0.0f : o_Description.getVolumeFactor_Logarithm();
	}
	
	/* ***********************************************************************************
	 * Frames of the source, or a negative value when the object has no source length.<br>
	 */
	public long getSourceFrameLength()
	{
		// The base has no source; any negative result turns off the cut in getFrameLengthToPlay.
		return -1;
	}
	
	/* ***********************************************************************************
	 * Frames actually played from the start: the length, cut where the source ends. Example:
	 * a source of 1000 frames, offset 800 and length 500 play 200 frames.<br>
	 */
	public long getFrameLengthToPlay()
	{
		LiveShowObjectDescription o_Description = m_Description;
		if (o_Description == null)
		{
			return 0;
		}
		long longFrameLength = o_Description.getFrameLength();
		long longSourceFrameLength = getSourceFrameLength();
		// Cuts only when a source length is known and offset plus length runs past it. Offset 300
		// with length 500 in a source of 1000 ends at 800 and is kept whole.
		if (longSourceFrameLength >= 0 
				&& o_Description.getFrameStartOffset() + longFrameLength > longSourceFrameLength)
		{
			// An offset past the source end gives 0 rather than a negative length. For example,
			// offset 1200 in a source of 1000 gives 0.
			longFrameLength = Math.max(0, longSourceFrameLength - o_Description.getFrameStartOffset());
		}
		return longFrameLength;
	}
	
	/* ***********************************************************************************
	 * Frame where the fade-in has reached p_FadeProgress (0..1): start + progress * fade-in
	 * length, the inverse of the fade-in of LiveShowSoundObject.read.<br>
	 */
	public long findFramePosition_FadeIn(double p_FadeProgress)
	{
		double doubleFadeProgress = Math.max(0.0, Math.min(1.0, p_FadeProgress));
		// Progress is clamped to 0..1 first. Start 1000, fade-in 200 and progress 0.25 give 1000 +
		// 50 = 1050.
		return getFrameStart() + Math.round(doubleFadeProgress * getFrameFadeInLength());
	}
	
	/* ***********************************************************************************
	 * Frame where the fade-out is left with p_FadeProgress (1..0): the played end minus
	 * progress * fade-out length.<br>
	 */
	public long findFramePosition_FadeOut(double p_FadeProgress)
	{
		double doubleFadeProgress = Math.max(0.0, Math.min(1.0, p_FadeProgress));
		// Counts back from the played end. Start 1000, length to play 500, fade-out 100 and
		// progress 0.3 give 1000 + 500 - 30 = 1470.
		return getFrameStart() + getFrameLengthToPlay() - Math.round(doubleFadeProgress * getFrameFadeOutLength());
	}
	
	
	/* ***********************************************************************************
	 * Tool tip of the common parameters; p_Complete wraps it into html tags.<br>
	 */
	public String createToolTipText(boolean p_Complete)
	{
		StringBuffer o_StringBuffer = new StringBuffer();
		if (p_Complete)
		{
			o_StringBuffer.append("<html>");
		}
		// Each frame count is multiplied by this and passed as milliseconds; the long cast then
		// cuts the fraction toward zero.
		double doubleFrameTime = LiveShowVIP.getFRAMETIME();
		o_StringBuffer.append("<table>");
		appendToolTipRow(o_StringBuffer, "Name", getName());
		appendToolTipRow(o_StringBuffer, "Source", getSourceName());
		appendToolTipRow(o_StringBuffer, "Start", getTimeStringFromMillis((long)(getFrameStart() * doubleFrameTime)));
		appendToolTipRow(o_StringBuffer, "Length", getTimeStringFromMillis((long)(getFrameLength() * doubleFrameTime)));
		appendToolTipRow(o_StringBuffer, "Offset", getTimeStringFromMillis((long)(getFrameStartOffset() * doubleFrameTime)));
		appendToolTipRow(o_StringBuffer, "Fade In", getTimeStringFromMillis((long)(getFrameFadeInLength() * doubleFrameTime)));
		appendToolTipRow(o_StringBuffer, "Fade Out", getTimeStringFromMillis((long)(getFrameFadeOutLength() * doubleFrameTime)));
		// The volume is printed as the raw float, not as a time.
		appendToolTipRow(o_StringBuffer, "Volume", String.valueOf(getVolumeFactor_Logarithm()));
		o_StringBuffer.append("</table>");
		if (p_Complete)
		{
			o_StringBuffer.append("</html>");
		}
		return o_StringBuffer.toString();
	}
	
	/**
	 * Label and value are appended as they are, without HTML escaping; a null value, as after
	 * close, appears as the text null.
	 */
	private static void appendToolTipRow(StringBuffer p_StringBuffer, String p_Label, String p_Value)
	{
		p_StringBuffer.append("<tr><td>");
		p_StringBuffer.append(p_Label);
		p_StringBuffer.append("</td><td>");
		p_StringBuffer.append(p_Value);
		p_StringBuffer.append("</td></tr>");
	}
	
	/* ***********************************************************************************
	 * Time as hh:mm:ss.mmm, e.g. 3723004 ms gives "01:02:03.004".<br>
	 */
	public static String getTimeStringFromMillis(long p_Millis)
	{
		String stringSign = "";
		long longMillis = p_Millis;
		// Negative times are formatted from their absolute value with a leading minus, so -61001
		// gives "-00:01:01.001".
		if (longMillis < 0)
		{
			stringSign = "-";
			longMillis = -longMillis;
		}
		// Hours are not wrapped at a day and %02d only sets a minimum width, so 90000000 ms gives
		// "25:00:00.000".
		long longHours = longMillis / 3600000;
		long longMinutes = (longMillis / 60000) % 60;
		long longSeconds = (longMillis / 1000) % 60;
		return String.format("%s%02d:%02d:%02d.%03d", stringSign, longHours, longMinutes, longSeconds, longMillis % 1000);
	}
}
