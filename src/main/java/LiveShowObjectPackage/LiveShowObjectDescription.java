/*
 * Holds the stored parameters of one timeline object and moves them between instances, comparisons
 * and the project stream. A new or reactivated description gets its values from setDefaults,
 * including a fresh random ID. copyFrom and clone both move values through copyValues; clone also
 * carries the ID and the read version, while copyFrom leaves the target's ID alone. writeExternal
 * and readExternal must keep exactly the same field order, and getDiskSpaceEstimated counts the
 * bytes of that same layout. A field added to one of them therefore has to go into all three, and
 * also into copyValues and isEqualValues.
 */
package LiveShowObjectPackage;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;
import java.util.UUID;

/** ***************************************************************************************
 * Parameters of one timeline object (sound object, scene bridge), stored in the project files.<br>
 */
public class LiveShowObjectDescription implements Externalizable
{
	/* ***********************************************************************************
	 * Version of the stored record. Version 4 is the first one followed by the sound lines of a
	 * sound description.<br>
	 */
	public static final int SOFTWAREVERSION = 4;
	
	/* ***********************************************************************************
	 * Object types: 1 sound object, 2 scene bridge.<br>
	 */
	protected int m_ObjectType;
	
	/**
	 * In this class it guards only the m_Closed flag; the value fields are read and written
	 * without it.
	 */
	protected final Object m_SyncObject = new Object();
	
	/* ***********************************************************************************
	 * Set by the final close of a pooling subclass, cleared by reactivate.<br>
	 */
	protected boolean m_Closed;
	
	/**
	 * Version from the last readExternal, kept apart from SOFTWAREVERSION so callers can tell
	 * which record was loaded; setDefaults sets it back to the current version.
	 */
	private int m_ReadExternalSoftwareVersion;
	
	/**
	 * Not touched by copyFrom, so two descriptions with equal values but different IDs still
	 * differ under isEqual.
	 */
	private String m_ID;
	private String m_Name;
	private String m_SourceName;
	private String m_SourceString;
	
	/**
	 * All seven frame values travel together, in this order, through copyValues, isEqualValues and
	 * the stored record.
	 */
	private long m_FrameStart;
	private long m_FrameStartOffset;
	private long m_FrameLength;
	private long m_FrameFadeInLength;
	private long m_FrameFadeInOffset;
	private long m_FrameFadeOutLength;
	private long m_FrameFadeOutOffset;
	
	/**
	 * Defaults to 1.0f and is compared with == in isEqualValues, so any change of the float counts
	 * as a change in copyFrom.
	 */
	private float m_VolumeFactor_Logarithm;
	/**
	 * setDefaults puts -1 here, the value for an object on no track.
	 */
	private int m_VIPTrackNumber;
	private boolean m_IsMainBridge;
	private boolean m_StopAtStart;
	private boolean m_Active;
	
	
	/**
	 * Public and without arguments because Externalizable creates the instance this way before
	 * readExternal fills it; setDefaults gives every field a value in the meantime.
	 */
	public LiveShowObjectDescription()
	{
		setDefaults();
	}
	
	/* ***********************************************************************************
	 * Default values of a new or recycled description. Every description gets its own ID.<br>
	 */
	private void setDefaults()
	{
		// Reset first, so a reactivated description no longer reports the version of a record it
		// read earlier.
		m_ReadExternalSoftwareVersion = SOFTWAREVERSION;
		m_ObjectType = 0;
		// A new random UUID on every call, so reactivate(true) also replaces the ID of a pooled
		// description.
		m_ID = UUID.randomUUID().toString();
		m_Name = "";
		m_SourceName = "";
		m_SourceString = "";
		m_FrameStart = 0;
		m_FrameStartOffset = 0;
		m_FrameLength = 0;
		m_FrameFadeInLength = 0;
		m_FrameFadeInOffset = 0;
		m_FrameFadeOutLength = 0;
		m_FrameFadeOutOffset = 0;
		m_VolumeFactor_Logarithm = 1.0f;
		m_VIPTrackNumber = -1;
		m_IsMainBridge = false;
		m_StopAtStart = false;
		m_Active = true;
	}
	
	
	/* ***********************************************************************************
	 * Makes a closed (pooled) description usable again; with p_SetToDefault all values are
	 * reset, so nothing of its former use leaks through.<br>
	 */
	public void reactivate(boolean p_SetToDefault)
	{
		// Only the flag is changed under the lock; the defaults below are written outside it.
		synchronized (m_SyncObject)
		{
			m_Closed = false;
		}
		if (p_SetToDefault)
		{
			setDefaults();
		}
	}
	
	/* ***********************************************************************************
	 * The base holds only values, so there is nothing to release. A final close marks the
	 * description as closed. May be called repeatedly.<br>
	 */
	public void close(boolean p_Final)
	{
		if (p_Final)
		{
			synchronized (m_SyncObject)
			{
				m_Closed = true;
			}
		}
	}
	
	/* ***********************************************************************************
	 * Copies every value, the ID and the type included, into p_Target (a new description when
	 * null) and returns it.<br>
	 */
	public LiveShowObjectDescription clone(LiveShowObjectDescription p_Target)
	{
		// With a null target, the new description first draws its own random ID in the
		// constructor, and the lines below overwrite it with this one's ID.
		LiveShowObjectDescription o_Target = p_Target;
		if (o_Target == null)
		{
			o_Target = new LiveShowObjectDescription();
		}
		o_Target.copyValues(this);
		// copyValues skips the ID, so it is set here to make the copy equal to this description
		// under isEqual.
		o_Target.m_ID = m_ID;
		o_Target.m_ReadExternalSoftwareVersion = m_ReadExternalSoftwareVersion;
		return o_Target;
	}
	
	/* ***********************************************************************************
	 * Copies the parameter values of p_Description, except its ID.<br>
	 * 
	 * @return true if any value changed
	 */
	public boolean copyFrom(LiveShowObjectDescription p_Description)
	{
		// Copying from itself would change nothing, so false is returned at once without
		// comparing.
		if (p_Description == null || p_Description == this)
		{
			return false;
		}
		// The comparison runs before copying because afterwards the two would always be equal; it
		// leaves out the ID, since the ID is not copied.
		boolean boolChanged = isEqualValues(p_Description) == false;
		copyValues(p_Description);
		return boolChanged;
	}
	
	private void copyValues(LiveShowObjectDescription p_Description)
	{
		m_ObjectType = p_Description.m_ObjectType;
		m_Name = p_Description.m_Name;
		m_SourceName = p_Description.m_SourceName;
		m_SourceString = p_Description.m_SourceString;
		m_FrameStart = p_Description.m_FrameStart;
		m_FrameStartOffset = p_Description.m_FrameStartOffset;
		m_FrameLength = p_Description.m_FrameLength;
		m_FrameFadeInLength = p_Description.m_FrameFadeInLength;
		m_FrameFadeInOffset = p_Description.m_FrameFadeInOffset;
		m_FrameFadeOutLength = p_Description.m_FrameFadeOutLength;
		m_FrameFadeOutOffset = p_Description.m_FrameFadeOutOffset;
		m_VolumeFactor_Logarithm = p_Description.m_VolumeFactor_Logarithm;
		m_VIPTrackNumber = p_Description.m_VIPTrackNumber;
		m_IsMainBridge = p_Description.m_IsMainBridge;
		m_StopAtStart = p_Description.m_StopAtStart;
		m_Active = p_Description.m_Active;
	}
	
	/* ***********************************************************************************
	 * Compares all stored values, the ID included.<br>
	 */
	public boolean isEqual(LiveShowObjectDescription p_Description)
	{
		if (p_Description == null)
		{
			return false;
		}
		// Objects.equals lets two null IDs, which readString can return, count as equal.
		return Objects.equals(m_ID, p_Description.m_ID) && isEqualValues(p_Description);
	}
	
	private boolean isEqualValues(LiveShowObjectDescription p_Description)
	{
		// Strings are compared by content through Objects.equals, so null equals only null; every
		// other field is compared with ==.
		return m_ObjectType == p_Description.m_ObjectType
			&& Objects.equals(m_Name, p_Description.m_Name)
			&& Objects.equals(m_SourceName, p_Description.m_SourceName)
			&& Objects.equals(m_SourceString, p_Description.m_SourceString)
			&& m_FrameStart == p_Description.m_FrameStart
			&& m_FrameStartOffset == p_Description.m_FrameStartOffset
			&& m_FrameLength == p_Description.m_FrameLength
			&& m_FrameFadeInLength == p_Description.m_FrameFadeInLength
			&& m_FrameFadeInOffset == p_Description.m_FrameFadeInOffset
			&& m_FrameFadeOutLength == p_Description.m_FrameFadeOutLength
			&& m_FrameFadeOutOffset == p_Description.m_FrameFadeOutOffset
			&& m_VolumeFactor_Logarithm == p_Description.m_VolumeFactor_Logarithm
			&& m_VIPTrackNumber == p_Description.m_VIPTrackNumber
			&& m_IsMainBridge == p_Description.m_IsMainBridge
			&& m_StopAtStart == p_Description.m_StopAtStart
			&& m_Active == p_Description.m_Active;
	}
	
	
	/* ***********************************************************************************
	 * Record layout: version, type, four strings, seven frame values, volume, track number and
	 * three flags. readExternal reads the same order back.<br>
	 */
	@Override
	public void writeExternal(ObjectOutput p_ObjectOutput) throws IOException
	{
		// The current SOFTWAREVERSION is written, not m_ReadExternalSoftwareVersion, so a record
		// read with an older version is saved under the current one.
		p_ObjectOutput.writeInt(SOFTWAREVERSION);
		p_ObjectOutput.writeInt(m_ObjectType);
		// A null ID stays null through the presence flag that writeString writes first.
		writeString(p_ObjectOutput, m_ID);
		writeString(p_ObjectOutput, m_Name);
		writeString(p_ObjectOutput, m_SourceName);
		writeString(p_ObjectOutput, m_SourceString);
		p_ObjectOutput.writeLong(m_FrameStart);
		p_ObjectOutput.writeLong(m_FrameStartOffset);
		p_ObjectOutput.writeLong(m_FrameLength);
		p_ObjectOutput.writeLong(m_FrameFadeInLength);
		p_ObjectOutput.writeLong(m_FrameFadeInOffset);
		p_ObjectOutput.writeLong(m_FrameFadeOutLength);
		p_ObjectOutput.writeLong(m_FrameFadeOutOffset);
		p_ObjectOutput.writeFloat(m_VolumeFactor_Logarithm);
		p_ObjectOutput.writeInt(m_VIPTrackNumber);
		p_ObjectOutput.writeBoolean(m_IsMainBridge);
		p_ObjectOutput.writeBoolean(m_StopAtStart);
		p_ObjectOutput.writeBoolean(m_Active);
	}
	
	@Override
	public void readExternal(ObjectInput p_ObjectInput) throws IOException, ClassNotFoundException
	{
		// Every read must follow the order of writeExternal exactly; the version is only kept, and
		// the fields after it are read the same way whatever its value.
		m_ReadExternalSoftwareVersion = p_ObjectInput.readInt();
		m_ObjectType = p_ObjectInput.readInt();
		m_ID = readString(p_ObjectInput);
		m_Name = readString(p_ObjectInput);
		m_SourceName = readString(p_ObjectInput);
		m_SourceString = readString(p_ObjectInput);
		m_FrameStart = p_ObjectInput.readLong();
		m_FrameStartOffset = p_ObjectInput.readLong();
		m_FrameLength = p_ObjectInput.readLong();
		m_FrameFadeInLength = p_ObjectInput.readLong();
		m_FrameFadeInOffset = p_ObjectInput.readLong();
		m_FrameFadeOutLength = p_ObjectInput.readLong();
		m_FrameFadeOutOffset = p_ObjectInput.readLong();
		m_VolumeFactor_Logarithm = p_ObjectInput.readFloat();
		m_VIPTrackNumber = p_ObjectInput.readInt();
		m_IsMainBridge = p_ObjectInput.readBoolean();
		m_StopAtStart = p_ObjectInput.readBoolean();
		m_Active = p_ObjectInput.readBoolean();
	}
	
	/* ***********************************************************************************
	 * A string is stored as a presence flag followed by its UTF form, so null survives.<br>
	 */
	private static void writeString(ObjectOutput p_ObjectOutput, String p_String) throws IOException
	{
		// Example: null writes a single false byte; "ab" writes true, then the two-byte length 2,
		// then the bytes of a and b.
		p_ObjectOutput.writeBoolean(p_String != null);
		if (p_String != null)
		{
			p_ObjectOutput.writeUTF(p_String);
		}
	}
	
	private static String readString(ObjectInput p_ObjectInput) throws IOException
	{
		// A false flag means null was written and no UTF data follows, so nothing more may be read
		// for this string.
		if (p_ObjectInput.readBoolean() == false)
		{
			return null;
		}
		return p_ObjectInput.readUTF();
	}
	
	/**
	 * Mirrors writeString. Example: null gives 1, and "Intro" gives 1 + 2 + 5 = 8.
	 */
	private static long getStringBytes(String p_String)
	{
		if (p_String == null)
		{
			return 1;
		}
		// flag, UTF length and (at least) one byte a character
		return 1 + 2 + p_String.length();
	}
	
	/* ***********************************************************************************
	 * Bytes written by writeExternal (strings counted with one byte a character).<br>
	 */
	public long getDiskSpaceEstimated()
	{
		// Example with the defaults: 12 bytes of ints, the 36-character UUID as 39, three empty
		// strings at 3 each, 56 bytes of frames, 4 of volume and 3 of flags, 123 bytes in all.
		long longBytesCount = 0;
		longBytesCount += (Integer.SIZE / Byte.SIZE) * 3;		// version, type, track number
		longBytesCount += getStringBytes(m_ID);
		longBytesCount += getStringBytes(m_Name);
		longBytesCount += getStringBytes(m_SourceName);
		longBytesCount += getStringBytes(m_SourceString);
		longBytesCount += (Long.SIZE / Byte.SIZE) * 7;			// frame values
		longBytesCount += (Float.SIZE / Byte.SIZE);				// volume
		longBytesCount += 3;									// flags
		return longBytesCount;
	}
	
	/* ***********************************************************************************
	 * Version of the record read last; SOFTWAREVERSION when nothing was read.<br>
	 */
	public int getReadExternalSoftwareVersion()
	{
		return m_ReadExternalSoftwareVersion;
	}
	
	
	public int getObjectType()
	{
		return m_ObjectType;
	}
	
	/**
	 * Any int is accepted; setDefaults leaves 0, and the field comment names 1 and 2 as the object
	 * types.
	 */
	public void setObjectType(int p_ObjectType)
	{
		m_ObjectType = p_ObjectType;
	}
	
	public String getID()
	{
		return m_ID;
	}
	
	/**
	 * Accepts null, which writeString stores as a false flag and readString returns as null.
	 */
	public void setID(String p_ID)
	{
		m_ID = p_ID;
	}
	
	public String getName()
	{
		return m_Name;
	}
	
	public void setName(String p_Name)
	{
		m_Name = p_Name;
	}
	
	public String getSourceName()
	{
		return m_SourceName;
	}
	
	public void setSourceName(String p_SourceName)
	{
		m_SourceName = p_SourceName;
	}
	
	public String getSourceString()
	{
		return m_SourceString;
	}
	
	public void setSourceString(String p_SourceString)
	{
		m_SourceString = p_SourceString;
	}
	
	public long getFrameStart()
	{
		return m_FrameStart;
	}
	
	public void setFrameStart(long p_FrameStart)
	{
		m_FrameStart = p_FrameStart;
	}
	
	public long getFrameStartOffset()
	{
		return m_FrameStartOffset;
	}
	
	public void setFrameStartOffset(long p_FrameStartOffset)
	{
		m_FrameStartOffset = p_FrameStartOffset;
	}
	
	public long getFrameLength()
	{
		return m_FrameLength;
	}
	
	public void setFrameLength(long p_FrameLength)
	{
		m_FrameLength = p_FrameLength;
	}
	
	public long getFrameFadeInLength()
	{
		return m_FrameFadeInLength;
	}
	
	public void setFrameFadeInLength(long p_FrameFadeInLength)
	{
		m_FrameFadeInLength = p_FrameFadeInLength;
	}
	
	/**
	 * Has no setter here; the field changes only in setDefaults, copyValues and readExternal.
	 */
	public long getFrameFadeInOffset()
	{
		return m_FrameFadeInOffset;
	}
	
	public long getFrameFadeOutLength()
	{
		return m_FrameFadeOutLength;
	}
	
	public void setFrameFadeOutLength(long p_FrameFadeOutLength)
	{
		m_FrameFadeOutLength = p_FrameFadeOutLength;
	}
	
	/**
	 * Like the fade-in offset, this is changed only by setDefaults, copyValues and readExternal.
	 */
	public long getFrameFadeOutOffset()
	{
		return m_FrameFadeOutOffset;
	}
	
	/* ***********************************************************************************
	 * Amplitude factor of the object's volume (1.0 = unchanged).<br>
	 */
	public float getVolumeFactor_Logarithm()
	{
		return m_VolumeFactor_Logarithm;
	}
	
	/* ***********************************************************************************
	 * Track of the VIP the object lies on; negative when it is on no track.<br>
	 */
	public int getVIPTrackNumber()
	{
		return m_VIPTrackNumber;
	}
	
	public void setVIPTrackNumber(int p_VIPTrackNumber)
	{
		m_VIPTrackNumber = p_VIPTrackNumber;
	}
	
	public boolean getIsMainBridge()
	{
		return m_IsMainBridge;
	}
	
	public void setIsMainBridge(boolean p_IsMainBridge)
	{
		m_IsMainBridge = p_IsMainBridge;
	}
	
	public boolean getStopAtStart()
	{
		return m_StopAtStart;
	}
	
	public void setStopAtStart(boolean p_StopAtStart)
	{
		m_StopAtStart = p_StopAtStart;
	}
	
	public boolean getActive()
	{
		return m_Active;
	}
	
	public void setActive(boolean p_Active)
	{
		m_Active = p_Active;
	}
}
