/*
 * Plays a span of a sound file as an object on the show timeline, mixing its channels into
 * numbered sound lines. At construction it resolves its sound source through a chain of lookups:
 * the given source, the stored path, the project sound directories, a per-session cache of moved
 * files, the last directory where a lost file turned up, and finally a search. Once resolved, it
 * registers with the source and takes two prefetch buffers from the sound system. For each
 * playback block, read decides from the play cursor and an optional scene bridge whether this
 * object contributes, reads samples from one of the two buffers, scales them by fades and volumes,
 * and adds them into the play object's sound lines buffer. The reset flags tie read, parameter
 * notifications and end-of-action events together so that the buffers are repositioned once each
 * time the cursor leaves the object. Export copies the sound file and its .lsg and .lsm companions
 * into the project and writes a description that names the copy.
 */
package QuaroNo;

import FileToolPackage.FileTools;

import Icons.IconManager;

import LiveShowObjectPackage.LiveShowObject;
import LiveShowObjectPackage.LiveShowObjectDescription;
import LiveShowObjectPackage.LiveShowObjectPanel;
import LiveShowObjectPackage.LiveShowProjectDescription;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.Playable;

import LiveShowVirtualPackage.LiveShowSceneBridge;
import LiveShowVirtualPackage.LiveShowVIP;

import LanmeLin.PlaySound;

import PrileNor.LiveShowPrileNorFile;

import SoundPackage.SoundMixers;

import QuadaNo.LiveShowSoundHD;

import StartPackage.LiveShowSoundSystem;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.nio.DoubleBuffer;
import java.util.HashMap;

import javax.sound.sampled.AudioFormat;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;

/** ***************************************************************************************
 * The LiveShowSoundObject uses the LiveShowSoundHD as a source and is a part of the
 * LiveShowSoundVIP.<br>
 */
public class LiveShowSoundObject extends LiveShowObject
	implements SoundMixers.Sound_Lines_Parent
{
	/* ***********************************************************************************
	 * Version of the sound object for import and export.<br>
	 */
	public static final int SOFTWAREVERSION = 1;
	
	/**
	 * One icon is shared by all sound objects and is loaded when the class is first used.
	 */
	public static ImageIcon s_Icon = IconManager.getImageIcon("Sound.png");
	
	/**
	 * Marks a missing source: the constructor stores it as source name and path, and the session
	 * cache stores it for files that a search failed to find, so later objects stop looking.
	 */
	public static final String SOURCESTRING_SILENT = "-";
	
	/* ***********************************************************************************
	 * The sound file has been moved and is searched.<br>
	 * If the file is found, it is not searched more than once a session.<br>
	 * The key is the original file path and name. The value is the new file path.<br>
	 */
	private static HashMap<String, String> s_HashMapFileNewPosition = new HashMap<String, String>();
	
	/* ***********************************************************************************
	 * The last path used to get a sound file or the path of a lost sound file.<br>
	 * It is used to to increase the possibility to get a lost sound file.<br>
	 */
	private static File s_LastNewPath = null;

	
	
	/* ***********************************************************************************
	 * The sound source of this object.<br>
	 */
	private LiveShowSoundHD m_LiveShowSoundHD;
	
	/* ***********************************************************************************
	 * Audio format of the sound source.
	 */
	private AudioFormat m_AudioFormat;
	
	/* ***********************************************************************************
	 * The scene bridge the object was last read with.<br>
	 */
	private LiveShowSoundSceneBridge m_LiveShowSceneBridge;
	
	/* ***********************************************************************************
	 * Prefetch buffers for the normal read and the read as a pre object of a scene bridge.<br>
	 */
	private LiveShowSoundSystem.PlayPrefetchBuffer m_PrefetchBuffer;
	/**
	 * Serves reads made as a pre object of a scene bridge; read swaps it with m_PrefetchBuffer
	 * when the bridge passed in changes.
	 */
	private LiveShowSoundSystem.PlayPrefetchBuffer m_PrefetchBufferSceneBridgePre;
	
	/* ***********************************************************************************
	 * Channel buffer for multiple read of the channels from the LiveShowSoundHD.<br>
	 */
	private DoubleBuffer m_ChannelBuffer;

	/**
	 * Set when the frame start offset changed since the last notification; eventEndOfAction
	 * consumes it by clearing the two done flags below.
	 */
	private boolean m_ResetRestart;
	/**
	 * The done flags are set by the two reset methods and cleared by read once the cursor is
	 * inside the object, so repositioning happens once per stay outside the object rather than on
	 * every block.
	 */
	private boolean m_ResetPrefetchDone;
	private boolean m_ResetPrefetchSceneBridgeDone;
	
	/**
	 * Guards the four sound line accessors below; the mixing loop in read uses the mapping
	 * directly without this lock.
	 */
	private final Object m_SyncSoundLines = new Object();

	
	/**
	 * After clearing, the next object with a missing file goes through the full lookup chain
	 * again, including the search, instead of reusing a stored new position or a "-" result.
	 */
	static public void clearHashMapFilePositions()
	{
		s_HashMapFileNewPosition.clear();
		s_LastNewPath = null;
	}
	
	
	/* ***********************************************************************************
	 * Creates a new sound object with single sound channel mixing plan.<br>
	 * 
	 * @param p_Description
	 * @param p_LiveShowSoundHD
	 * @param p_ObjectFrameOffset
	 * @param p_ObjectFrameLength
	 */
	public LiveShowSoundObject(
			LiveShowObjectDescription p_Description, 
			LiveShowSoundHD p_LiveShowSoundHD, 
			long p_ObjectFrameOffset, 
			long p_ObjectFrameLength)
	{
		super(p_Description);
		
		// initMembers sets m_LiveShowSoundHD to null, so it must run before the given source is
		// assigned on the next lines.
		initMembers();
		
		File o_SoundFile = null;
		m_LiveShowSoundHD = p_LiveShowSoundHD;
		if (m_LiveShowSoundHD != null)
		{
			o_SoundFile = p_LiveShowSoundHD.getSoundFile();
		}
		// Without a source file the name and path become "-", the same value as
		// SOURCESTRING_SILENT.
		if (o_SoundFile != null)
		{
			m_Description.setSourceName(o_SoundFile.getName());
			m_Description.setSourceString(o_SoundFile.getPath());		
		}
		else
		{
			m_Description.setSourceName("-");
			m_Description.setSourceString("-");
		}
		
		// Offset and length are set before initMembersFurther, which hands this same description
		// to the base class.
		m_Description.setFrameStartOffset(p_ObjectFrameOffset);
		m_Description.setFrameLength(p_ObjectFrameLength);
		
		// Because m_LiveShowSoundHD is already set when a source was given, initMembersFurther
		// skips every lookup and keeps the path written above.
		initMembersFurther(m_Description, null);
		
		// Without a found sound there is no format and no channel to map.
		if (m_AudioFormat == null)
		{
			return;
		}
		
		SoundMixers.Sound_Lines o_Sound_Lines = 
			((LiveShowSoundObjectDescription)m_Description).getSound_Lines();
		
		o_Sound_Lines.clear();
		o_Sound_Lines.setParentType("SoundObject");
		o_Sound_Lines.setParentChannelCount(m_AudioFormat.getChannels());
		for (int intChannel = 0; intChannel < m_AudioFormat.getChannels(); intChannel++)
		{
			addSoundLineFactor(intChannel, intChannel, 1.0, true);
		}
	}
	
	
	/* ***********************************************************************************
	 * Creates a new sound object as a part of the live show sound system.<br>
	 * <br>
	 * @param p_Description
	 */
	public LiveShowSoundObject(
			LiveShowObjectDescription p_Description)
	{
		super(p_Description);
		
		initMembers();
		
		// The source is resolved from the description's source string alone, as no project
		// description is given.
		initMembersFurther(p_Description, null);
		
		((LiveShowSoundObjectDescription)p_Description).getSound_Lines();
	}

	
	/* ***********************************************************************************
	 * Creates a new sound object as a part of the live show sound system.<br>
	 * <br>
	 * @param p_Description
	 * @param p_LiveShowProjectDescription
	 */
	public LiveShowSoundObject(
			LiveShowObjectDescription p_Description, 
			LiveShowProjectDescription p_LiveShowProjectDescription)
	{
		super(p_Description);
		
		initMembers();
		
		// The project description adds one more lookup: the sound directory of that project.
		initMembersFurther(p_Description, p_LiveShowProjectDescription);
		
		((LiveShowSoundObjectDescription)p_Description).getSound_Lines();
	}
	
	
	/* ***********************************************************************************
	 * Initializes the private and protected members of this object.<br>
	 */
	private void initMembers()
	{
		m_LiveShowSoundHD = null;
		// Every sound object carries object type 1.
		setObjectType(1);
		
		// Both done flags start false, so the first read outside the object's span repositions the
		// prefetch buffers.
		m_ResetPrefetchDone = false;
		m_ResetPrefetchSceneBridgeDone = false;
		m_ResetRestart = false;
	}

	
	/* ***********************************************************************************
	 * writeExternal: Does nothing; the export is done by exportExternal.<br>
	 * <br>
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 * 
	 * @param out
	 * @throws IOException
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
	}

	/* ***********************************************************************************
	 * readExternal: Does nothing.<br>
	 * <br>
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 * 
	 * @param in
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
	}

	
	/* ***********************************************************************************
	 * Exports this object by copying the sound file(s) and write the description of this object to
	 * the open object output.<br>
	 * 
	 * @param out
	 * @param p_LiveShowProjectDescription
	 * @param p_ReplaceName
	 * @return
	 * @throws IOException
	 */
	public boolean exportExternal(ObjectOutput out, 
			LiveShowProjectDescription p_LiveShowProjectDescription,
			String p_ReplaceName)
		throws IOException
	{
		// Stays null unless the sound file is copied in this call.
		File o_NewFile = null;
		String stringNewFileNameBase = "Unkwown";
		long longLastModification = 0;
		
		// boolCopyOK ends false when the file is missing or its copy fails; boolCopiedPrior is
		// true when this export already copied the same file for another object.
		boolean boolMustCopyFile = true;
		boolean boolCopiedPrior = false;
		boolean boolCopyOK = true;
		
		String stringOldFilePathName = m_Description.getSourceString();
		// Without a source string nothing is written and false is returned.
		if (stringOldFilePathName == null)
		{
			return false;
		}
		File o_OldFile = new File(stringOldFilePathName);
		
		// The base name and directory of the original locate the .lsg and .lsm companions that sit
		// beside it.
		String stringOldFileNameBase = FileTools.getFileNameBase(o_OldFile);
		
		String stringOldPath = FileTools.getPathName(o_OldFile);
		String stringFileNameWithoutPath;
		
		if (p_ReplaceName != null)
		{
			stringFileNameWithoutPath = p_ReplaceName;
		}
		else
		{
			stringFileNameWithoutPath = o_OldFile.getName();
		}
		
		// A sound file no longer at its path cannot be copied, so the export keeps the original path.
		if (o_OldFile.exists() == false)
		{
			boolMustCopyFile = false;
			boolCopyOK = false;
		}
		
		// Several objects can share one sound file; the system's exported file list makes each
		// export copy it only once.
		if (LiveShowSoundSystem.exportedFileList_Contains(o_OldFile))
		{
			boolCopiedPrior = true;
		}
				
		// The sound directory constant is appended with no separator, so it must begin with one.
		String stringNewPath = p_LiveShowProjectDescription.getProjectPath();
		File o_NewDirectory = new File(stringNewPath + LiveShowSoundSystem.FILENAME_SOUNDDIRECTORY);
		
		if (boolMustCopyFile && boolCopiedPrior == false)
		{
			// The returned file may carry a different name than requested, and the name of the
			// returned file is what the description refers to from here on.
			o_NewFile = FileTools.copyFileTo(
					o_OldFile, 
					o_NewDirectory, 
					stringFileNameWithoutPath,
					true);
			if (o_NewFile == null)
			{
				boolCopyOK = false;
				System.err.println("LiveShowSoundVIP Cannot copy sound file: " + getSourceName());
			}
			
			if (boolCopyOK)
			{
				stringFileNameWithoutPath = o_NewFile.getName();
				stringNewFileNameBase = FileTools.getFileNameBase(o_NewFile);
				
				// The file is recorded as exported only after a successful copy.
				LiveShowSoundSystem.exportedFileList_Add(o_OldFile);
			}
		}

		// Companions are copied only for a sound file newly copied by this call; this guard also
		// means o_NewFile holds that copy here.
		if (boolCopyOK && boolCopiedPrior == false)
		{
			// Read before o_NewFile is reused for the graphic copy.
			longLastModification = o_NewFile.lastModified();
			
			stringOldFilePathName = stringOldPath + "/" + stringOldFileNameBase + ".lsg";
			o_OldFile = new File(stringOldFilePathName);
			
			o_NewFile = FileTools.copyFileTo(
					o_OldFile, 
					o_NewDirectory, 
					stringNewFileNameBase + ".lsg",
					true);
			if (o_NewFile == null)
			{
				System.err.println("LiveShowSoundVIP cannot copy graphic file of: " + getSourceName());
			}
			else
			{
				// The copied graphic's header gets the copied sound file's modification time, so
				// it matches the new sound file rather than the old one.
				LiveShowPrileNorFile.GraphicsHeader o_GraphicsHeader = 
					LiveShowPrileNorFile.GraphicsHeader.readGraphicsHeader(o_NewFile);
				
				if (o_GraphicsHeader != null)
				{
					o_GraphicsHeader.setSoundFileLastModification(longLastModification);
					LiveShowPrileNorFile.GraphicsHeader.writeGraphicsHeader(o_NewFile, o_GraphicsHeader);
				}
			}
		}
		
		if (boolCopyOK && boolCopiedPrior == false)
		{
			// The .lsm companion is copied under the new base name; a failed copy here is not
			// reported and does not change the result.
			stringOldFilePathName = stringOldPath + "/" + stringOldFileNameBase + ".lsm";
			o_OldFile = new File(stringOldFilePathName);
			
			FileTools.copyFileTo(
					o_OldFile, 
					o_NewDirectory, 
					stringNewFileNameBase + ".lsm",
					true);
		}
		
		// The clone is written so that the live description keeps its full path; only the written
		// copy gets the bare file name.
		LiveShowObjectDescription o_LiveShowObjectDescription = m_Description.clone(null);
		
		// When the file was missing or the copy failed, the written description keeps the original
		// full path.
		if (boolCopyOK)
		{
			o_LiveShowObjectDescription.setSourceString(stringFileNameWithoutPath);
			o_LiveShowObjectDescription.setSourceName(stringFileNameWithoutPath);
		}
		
		// The clone is written to the stream and then closed with true.
		o_LiveShowObjectDescription.writeExternal(out);
		
		o_LiveShowObjectDescription.close(true);
		
		// The result is false for a missing file or a failed copy, even though a description was
		// written.
		return boolCopyOK;
	}
	
	
	/** ***********************************************************************************
	 * The hard init for the availability of the members.<br>
	 * <br>
	 * @param p_Description
	 * @param p_LiveShowProjectDescription
	 */
	private void initMembersFurther(
			LiveShowObjectDescription p_Description,
			LiveShowProjectDescription p_LiveShowProjectDescription)
	{
		// With no description nothing is resolved and m_AudioFormat stays null.
		if (p_Description == null)
		{
			return;
		}
		
		File o_File;
		String stringNewFileName = null;
		String stringOldFileName = p_Description.getSourceString();
		// A null source string is treated as empty for the lookups below.
		if (stringOldFileName == null)
		{
			stringOldFileName = "";
		}
		
		// Backslashes become forward slashes, so "C:\Show\a.wav" becomes "C:/Show/a.wav"; cache
		// keys and file lookups then use the same form.
		stringOldFileName = stringOldFileName.replace("\\", "/");
		
		// m_LiveShowSoundHD may be set in the parameter of the constructor.
		if (m_LiveShowSoundHD == null)
		{
			// Lookup 1: the stored path as it stands.
			stringNewFileName = stringOldFileName;
			m_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD(stringNewFileName);
		}
		
		// Lookup 2: the same file name in the current project's sound directory, e.g. "/old/a.wav"
		// becomes project path + sound directory + "/a.wav".
		if (m_LiveShowSoundHD == null)
		{
			o_File = new File(stringOldFileName);
			stringNewFileName = o_File.getName();
			
			stringNewFileName = 
				LiveShowSoundSystem.getLiveShowProjectDescription().getProjectPath()
				+ LiveShowSoundSystem.FILENAME_SOUNDDIRECTORY
				+ "/"
				+ stringNewFileName;			
			
			o_File = new File(stringNewFileName);
			if (o_File.exists())
			{
				m_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD(stringNewFileName);
			}
		}
		
		// Lookup 3: the same file name in the sound directory of the project description that was
		// passed in.
		if (m_LiveShowSoundHD == null && p_LiveShowProjectDescription != null)
		{
			o_File = new File(stringOldFileName);
			stringNewFileName = o_File.getName();
			
			stringNewFileName = 
				p_LiveShowProjectDescription.getProjectPath()
				+ LiveShowSoundSystem.FILENAME_SOUNDDIRECTORY
				+ "/"
				+ stringNewFileName;			
			
			o_File = new File(stringNewFileName);
			if (o_File.exists())
			{
				m_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD(stringNewFileName);
			}
		}
		
		// Lookup 4: the session cache; "-" means an earlier search failed, so the method returns
		// without searching again.
		if (m_LiveShowSoundHD == null)
		{
			stringNewFileName = s_HashMapFileNewPosition.get(stringOldFileName);
			if (LiveShowSoundObject.SOURCESTRING_SILENT.equals(stringNewFileName))
			{
				return;
			}
				
			if (stringNewFileName != null)
			{
				m_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD(stringNewFileName);
			}
		}

		// Lookup 5: the same file name in the directory where the last lost file was found.
		if (m_LiveShowSoundHD == null && s_LastNewPath != null)
		{
			o_File = new File(stringOldFileName);
			stringNewFileName = o_File.getName();
			stringNewFileName = s_LastNewPath + "/" + stringNewFileName;			
			
			o_File = new File(stringNewFileName);
			if (o_File.exists())
			{
				m_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD(stringNewFileName);
			}
		}
		
		// Lookup 6: the sound system's search; when it finds nothing, "-" is cached under the old
		// path and the method returns.
		if (m_LiveShowSoundHD == null)
		{
			o_File = new File(stringOldFileName);
			o_File = LiveShowSoundSystem.searchLostSoundFile(o_File);
			
			if (o_File == null)
			{
				s_HashMapFileNewPosition.put(stringOldFileName, SOURCESTRING_SILENT);
				return;
			}
			
			stringNewFileName = o_File.getPath();
			m_LiveShowSoundHD =	LiveShowSoundSystem.createLiveShowSoundHD(stringNewFileName);
			
			// The new position and its directory are cached only when a sound source could be
			// created from the found file.
			if (m_LiveShowSoundHD != null)
			{
				s_HashMapFileNewPosition.put(stringOldFileName, stringNewFileName);
				s_LastNewPath = o_File.getParentFile();
			}
		}
		
		// An unresolved object keeps m_AudioFormat and both buffers null; read then returns null
		// and the first constructor skips the channel mapping.
		if (m_LiveShowSoundHD == null)
		{
			return;
		}
		
		// The description takes the path that worked; stringNewFileName is null when the
		// constructor supplied the source, which leaves the path unchanged.
		if (stringNewFileName != null
				&& LiveShowSoundObject.SOURCESTRING_SILENT.equals(stringNewFileName) == false)
		{
			p_Description.setSourceString(stringNewFileName);
		}
		
		// The reference and the listener added below are removed again in close.
		m_LiveShowSoundHD.addReference(this);
		
		
		m_AudioFormat = m_LiveShowSoundHD.getAudioFormat();
		
		// Both buffers come from the sound system and are handed back in close.
		m_PrefetchBuffer = LiveShowSoundSystem.getPlayBuffer();
		m_PrefetchBufferSceneBridgePre = LiveShowSoundSystem.getPlayBuffer();
		
		super.setDescription(p_Description);
		m_Description.setID(p_Description.getID());
		
		// The name is taken from the file that was actually opened, which can differ from the
		// stored name after a relocation.
		File o_SoundFile = m_LiveShowSoundHD.getSoundFile();
		if (o_SoundFile != null)
		{
			m_Description.setSourceName(o_SoundFile.getName());
		}
		else
		{
			m_Description.setSourceName("");
		}
		
		// Listening lets propertyChange close this object when the source is closed.
		m_LiveShowSoundHD.addPropertyChangeListener(this);
		
		// Both buffers are bound to this object before the first read.
		m_PrefetchBuffer.initPlay(this);
		m_PrefetchBufferSceneBridgePre.initPlay(this);
		
		// The buffer holds one playback buffer's worth of interleaved samples for all channels.
		// Example: 2 channels at 44100 frames per second with a 100 ms buffer give 2 * 4410 = 8820
		// doubles. A read that asks for more enlarges it.
		m_ChannelBuffer = DoubleBuffer.allocate(			
			m_AudioFormat.getChannels()
			* (int)
				(
				m_AudioFormat.getFrameRate()		// frames in a second
			* (PlaySound.BUFFER_MILLISECONDS / 1000.0)
				)
			);
	}

	
	/* ***********************************************************************************
	 * Closes this sound object by releasing the play buffers, detaching the 
	 * reference on the LiveShowSoundHD object and removing the listener from it.<br>
	 * <br>
	 */
	public void close(boolean p_Finish)
	{
		// Buffers are handed back first; the source reference and listener are dropped only when a
		// source exists.
		LiveShowSoundSystem.releasePlayBuffer(m_PrefetchBuffer);
		LiveShowSoundSystem.releasePlayBuffer(m_PrefetchBufferSceneBridgePre);

		if (m_LiveShowSoundHD != null)
		{
			m_LiveShowSoundHD.removePropertyChangeListener(this);
			
			m_LiveShowSoundHD.removeReference(this, p_Finish);
			// With the field null, read returns null from now on.
			m_LiveShowSoundHD = null;
		}

		// The base class is closed after the sound-specific parts.
		super.close(p_Finish);
	}
	
	public LiveShowVIP getLiveShowVIP()
	{
		// The VIP comes from the sound system and is the same for every sound object.
		return LiveShowSoundSystem.getLiveShowSoundVIP();
	}
	
	public long getSourceFrameLength()
	{
		// An unresolved object reports a length of 0.
		if (m_LiveShowSoundHD == null)
		{
			return 0;
		}
		
		return m_LiveShowSoundHD.getFrameLength();		
	}
	
	/* ***********************************************************************************
	 * Returns the source of this sound object.<br>
	 * <br>
	 * @return
	 */
	public LiveShowSoundHD getLiveShowSoundHD()
	{
		return m_LiveShowSoundHD;
	}

	/**
	 * Only the field is replaced: the reference, listener, audio format and buffers stay as they
	 * were.
	 */
	public void setLiveShowSoundHD(LiveShowSoundHD p_LiveShowSoundHD)
	{
		m_LiveShowSoundHD = p_LiveShowSoundHD;
	}	

	/* ***********************************************************************************
	 * Return the audio format of the HD resource.<br>
	 * <br>
	 * @return
	 */
	public AudioFormat getAudioFormat()
	{
		return m_AudioFormat;
	}
	
	/**
	 * Marks the main buffer as repositioned and moves it to the given frame inside the object;
	 * read passes 0 while the cursor is outside. A pending restart is cleared once both done flags
	 * are set.
	 */
	public void resetPrefetchBuffer(long p_FrameInside)
	{
		m_ResetPrefetchDone = true;
		if(m_ResetPrefetchDone && m_ResetPrefetchSceneBridgeDone)
		{
			m_ResetRestart = false;
		}
		
		if(m_PrefetchBuffer != null)
		{			
			m_PrefetchBuffer.setPositionInsideObject_Frame(p_FrameInside, false);
		}
	}
	
	/**
	 * Moves the pre-object buffer to where the relevant scene bridge starts inside this object.
	 * Bridges that do not overlap the object's span are discarded first. The done flag is set even
	 * when the method returns early without moving the buffer.
	 */
	public void resetPrefetchBuffer_SceneBridge(
			LiveShowSceneBridge p_ActualSceneBridge,
			LiveShowSceneBridge p_NextSceneBridge,
			long p_PlayCursor
			)
	{		
		m_ResetPrefetchSceneBridgeDone = true;
		if(m_ResetPrefetchDone && m_ResetPrefetchSceneBridgeDone)
		{
			m_ResetRestart = false;
		}
		
		if(p_ActualSceneBridge != null)
		{
			// Overlap test; for an object at 1000 with length 500, a bridge starting at 1600 is
			// dropped, and so is a bridge covering 200 to 800 because it ends before 1000.
			if(p_ActualSceneBridge.getFrameStart() > this.getFrameStart() + this.getFrameLength())		
			{
				p_ActualSceneBridge = null;
			}
			else if(p_ActualSceneBridge.getFrameStart() + p_ActualSceneBridge.getFrameLength() < this.getFrameStart())
			{
				p_ActualSceneBridge = null;
			}
		}		

		LiveShowSceneBridge o_LiveShowSceneBridge = p_NextSceneBridge;
		if (o_LiveShowSceneBridge != null)
		{
			if (o_LiveShowSceneBridge.getFrameStart() > this.getFrameStart() + this.getFrameLength())
			{
				o_LiveShowSceneBridge = null;
			}
			else if(o_LiveShowSceneBridge.getFrameStart() + o_LiveShowSceneBridge.getFrameLength() < this.getFrameStart())
			{
				o_LiveShowSceneBridge = null;
			}
			else if (p_ActualSceneBridge != null)
			{
				if (p_PlayCursor < p_ActualSceneBridge.getFrameStart() + p_ActualSceneBridge.getFrameLength())
				{
					return;			
				}
			}
			else if (p_PlayCursor >= o_LiveShowSceneBridge.getFrameStart())
			{
				return;			
			}
		}
		
		if (o_LiveShowSceneBridge == null)
		{
			// Falls back to the current bridge when no next bridge qualifies.
			o_LiveShowSceneBridge = p_ActualSceneBridge;
		}
		
		if(o_LiveShowSceneBridge != null)
		{ 
			// The offset is the bridge start relative to the object start; a bridge at 1200 and an
			// object at 1000 give frame 200.
			m_PrefetchBufferSceneBridgePre.setPositionInsideObject_Frame(o_LiveShowSceneBridge.getFrameStart() - this.getFrameStart(), false);
		}
		else
		{
			// With no bridge, the pre buffer starts at the beginning of the object.
			m_PrefetchBufferSceneBridgePre.setPositionInsideObject_Frame(0, false);
		}

	}
	
	
	public SoundMixers.Sound_Lines getSound_Lines()
	{
		// The mapping is stored in the description, so clones and exported descriptions carry it
		// too.
		return ((LiveShowSoundObjectDescription)m_Description).getSound_Lines();
	}
	

	/**
	 * Channel arguments here and in the next three methods are channels of the sound source.
	 */
	public int getSound_Channel_LinesCount(int p_HDChannel)
	{
		synchronized (m_SyncSoundLines)
		{
			SoundMixers.Sound_Lines o_Sound_Lines = getSound_Lines();
			return o_Sound_Lines.getSound_Channel_LinesCount(p_HDChannel);
		}
	}
	
	public SoundMixers.SoundLineFactor getSoundLineFactorByIndex(int p_HDChannel, int p_Index)
	{
		synchronized (m_SyncSoundLines)
		{
			SoundMixers.Sound_Lines o_Sound_Lines = getSound_Lines();
			return o_Sound_Lines.getSoundLineFactorByIndex(p_HDChannel, p_Index);
		}
	}
	
	public boolean addSoundLineFactor(int p_HDChannel, int p_SoundLineNumber, double p_VolumeFactor, boolean p_Proof)
	{
		synchronized (m_SyncSoundLines)
		{
			SoundMixers.Sound_Lines o_Sound_Lines = getSound_Lines();
			return o_Sound_Lines.addSoundLineFactor(p_HDChannel, p_SoundLineNumber, p_VolumeFactor, p_Proof);
		}
	}
	
	public boolean removeSoundLineFactor(int p_HDChannel, int p_SoundLineNumber)
	{
		synchronized (m_SyncSoundLines)
		{
			SoundMixers.Sound_Lines o_Sound_Lines = getSound_Lines();
			return o_Sound_Lines.removeSoundLineFactor(p_HDChannel, p_SoundLineNumber);
		}
	}


	/* ***********************************************************************************
	 * Reads sound data from this sound object to an allocated sound play object.<br>
	 * <br>
	 * @return
	 */
	public Playable.PlayObject read(
			Play p_Play, 
			Playable.PlayObject p_PlayObject, 
			LiveShowSceneBridge p_LiveShowSceneBridge,
			long p_SceneBridgeFrameInside,
			double p_SceneBridgeFadeProgress,
			boolean p_IsPreObject)
	{
		// A missing play returns null without changing m_IsPlaying; each invalid input below also
		// clears m_IsPlaying.
		if (p_Play == null)
		{
			return null;		
		}
		
		if (p_PlayObject == null)
		{
			m_IsPlaying = false;
			return null;		
		}
		
		if (p_PlayObject.getData() == null)
		{
			m_IsPlaying = false;
			return null;			
		}
		
		if (p_PlayObject instanceof PlaySound.SoundPlayObject == false)
		{
			m_IsPlaying = false;
			return null;			
		}
		
		if (m_Description == null)
		{
			m_IsPlaying = false;
			return null;			
		}
		
		if (m_LiveShowSoundHD == null)
		{
			m_IsPlaying = false;
			return null;			
		}
		
		if (m_AudioFormat == null)
		{
			m_IsPlaying = false;
			return null;			
		}
		
		// The cast is safe because the instanceof check above returned early otherwise.
		PlaySound.SoundPlayObject o_SoundPlayObject = (PlaySound.SoundPlayObject)p_PlayObject;
		
		LiveShowSoundVIP o_LiveShowSoundVIP = LiveShowSoundSystem.getLiveShowSoundVIP(); 
		
		// An inactive VIP stops the read without touching m_IsPlaying; without a VIP the check is
		// skipped.
		if (o_LiveShowSoundVIP != null && o_LiveShowSoundVIP.getActive() == false)
		{
			return null;
		}
		
		long longFramePosition;
		
		// A pre-object read follows its own cursor on the play object.
		if (p_IsPreObject)
		{
			longFramePosition = o_SoundPlayObject.getFramePosition_Pre();				
		}
		else
		{
			longFramePosition = o_SoundPlayObject.getFramePosition();				
		}
		
		// Bridge rules: an object enclosed by the bridge is read normally but never as a pre
		// object; a pre-object read needs the bridge to play pre objects; a normal read of an
		// object that ends inside the bridge is skipped.
		if (p_LiveShowSceneBridge != null)
		{
			// Sound object is enclosed by bridge   
			if (p_LiveShowSceneBridge.isCursorPositionInside(getFrameStart())
					&& p_LiveShowSceneBridge.isCursorPositionInside(getFrameStart() + getFrameLength() - 1)
					)
			{				
				if (p_IsPreObject)
				{
					return null;
				}
			}
			// Sound object is read as pre object of the bridge
			else if (p_IsPreObject)
			{
				if (p_LiveShowSceneBridge.getPlayPreObject() == false)
				{
					return null;
				}

				// If the cursor is inside of the scene bridge, do not read the pre object.
				if (p_LiveShowSceneBridge.isCursorPositionInside(getFrameStart())
						&& longFramePosition < p_LiveShowSceneBridge.getFrameStart() + p_LiveShowSceneBridge.getFrameLength()
						)
				{
					return null;
				}
				
				// Objects starting at or after the excluded bridge's start are not read as pre
				// objects.
				LiveShowSceneBridge o_ExcludedLiveShowSceneBridge = p_LiveShowSceneBridge.getLiveShowVIP().getLiveShowSceneBridge_Exluded();
				if (o_ExcludedLiveShowSceneBridge != null)
				{
				if (getFrameStart() >= o_ExcludedLiveShowSceneBridge.getFrameStart())
				{
					return null;
				}
			}
			}
			// Sound object ends inside the scene bridge   
			else if (p_LiveShowSceneBridge.isCursorPositionInside(getFrameStart() + getFrameLength() - 1))
			{
				return null;
			}
		}

		// The worker section keeps close from running during the read; each return from here on
		// leaves it.
		if (m_LiveCloseSemaphore.enterWorkerSection() == false)
		{
			return null;
		}
		
		// A block cannot ask for more frames than the play object has buffered.
		if (o_SoundPlayObject.getFramesToRead() > o_SoundPlayObject.getFramesBuffered())
		{
			o_SoundPlayObject.setFramesToRead(o_SoundPlayObject.getFramesBuffered());
		}
		
		// Block ends before the object: with start 10000, position 9000 and 512 frames, 9512 <
		// 10000, so nothing is read.
		if (longFramePosition + o_SoundPlayObject.getFramesToRead() < m_Description.getFrameStart())
		{
			if (p_LiveShowSceneBridge == null)
			{
				// Without a bridge, the buffers are prepared once while waiting: the pre buffer
				// for the next bridge after the object start, the main buffer at frame 0. The done
				// flags keep this from repeating on every block.
				if (m_ResetPrefetchSceneBridgeDone == false && o_LiveShowSoundVIP != null)
				{
					LiveShowSceneBridge o_LiveShowSceneBridge_Previous = null;
					LiveShowSceneBridge o_LiveShowSceneBridge_Next = o_LiveShowSoundVIP.getLiveShowSceneBridge_Next(
							m_Description.getFrameStart(), 
							false,
							true);
					
					resetPrefetchBuffer_SceneBridge(
										o_LiveShowSceneBridge_Previous, 
										o_LiveShowSceneBridge_Next,
										o_SoundPlayObject.getFramePosition()
										);
				}
				if (m_ResetPrefetchDone == false)
				{
					resetPrefetchBuffer(0);
				}
			}
			
			m_LiveCloseSemaphore.leaveWorkerSection();
			m_IsPlaying = false;
			return null;
		}

		// The play cursor is behind the end of the sound object.
		if (longFramePosition >= m_Description.getFrameStart() + getFrameLengthToPlay())
		{
			if (p_LiveShowSceneBridge == null)
			{
				if (m_ResetPrefetchSceneBridgeDone == false && o_LiveShowSoundVIP != null)
				{
					LiveShowSceneBridge o_LiveShowSceneBridge_Previous = o_LiveShowSoundVIP.getLiveShowSceneBridge_Previous(
								m_Description.getFrameStart() + getFrameLengthToPlay(), 						
								false,
								true);
					LiveShowSceneBridge o_LiveShowSceneBridge_Next = null;
					
					resetPrefetchBuffer_SceneBridge(
										o_LiveShowSceneBridge_Previous, 
										o_LiveShowSceneBridge_Next,
										o_SoundPlayObject.getFramePosition()
										);
				}
				if (m_ResetPrefetchDone == false)
				{
					resetPrefetchBuffer(0);
				}
			}
			
			m_LiveCloseSemaphore.leaveWorkerSection();
			m_IsPlaying = false;
			return null;
		}
		
		
		// The cursor is inside the span, so the next stay outside repositions the buffers again.
		m_ResetPrefetchDone = false;
		m_ResetPrefetchSceneBridgeDone = false;
		m_IsPlaying = true;
		

		long longPlayObjectFrameOffset = 0;							// Offset in the p_PlayObject data.
		long longPlayObjectFramesToRead = o_SoundPlayObject.getFramesToRead();
		if (longFramePosition < m_Description.getFrameStart())
		{
			longPlayObjectFrameOffset = 
				m_Description.getFrameStart() - longFramePosition;     
		}
		// The read is cut at the object end; with start 10000, length 1000, position 10900 and 512
		// frames, only 100 frames are read.
		if (longFramePosition + o_SoundPlayObject.getFramesToRead()
				> m_Description.getFrameStart() + getFrameLengthToPlay()
				)
		{
			longPlayObjectFramesToRead = m_Description.getFrameStart() 
					+ getFrameLengthToPlay() 
					- longFramePosition;
		}

		int intSoundLinesBufferBase = 0;
		boolean boolWasInside = false;
		
		// After the loop these hold the values of the last frame processed and are stored on the
		// play object.
		double doubleFadeProgress = 1;
		double doubleFadeInProgress = 1;
		double doubleFadeOutProgress = 0;
		
		
		SoundMixers.Sound_Lines o_Sound_Lines = getSound_Lines();


// ff Reset detection ff
		// Swap the buffers if the scene bridge changes.
		try
		{
			// When the bridge changes, the buffer prepared by resetPrefetchBuffer_SceneBridge
			// takes over normal reads and the former main buffer becomes the pre buffer.
			if (p_LiveShowSceneBridge != null)
			{
				if(m_LiveShowSceneBridge != p_LiveShowSceneBridge)
				{
					LiveShowSoundSystem.PlayPrefetchBuffer o_Temp = m_PrefetchBufferSceneBridgePre;
					m_PrefetchBufferSceneBridgePre = m_PrefetchBuffer;
					m_PrefetchBuffer = o_Temp;
				}
				
				// A bridge that is not a LiveShowSoundSceneBridge fails this cast, and the catch
				// below returns null.
				m_LiveShowSceneBridge = (LiveShowSoundSceneBridge)p_LiveShowSceneBridge;
			}
			else if (m_LiveShowSceneBridge != null)
			{
				// A remembered bridge that stopped playing causes the pre buffer to be
				// repositioned for what follows, and the bridge is then forgotten.
				if (m_LiveShowSceneBridge.getIsPlaying()  == false)
				{
					if (o_LiveShowSoundVIP != null)
					{
						// Fix sound behind scene bridges.
						LiveShowSceneBridge o_LiveShowSceneBridge_Previous = null;
						LiveShowSceneBridge o_LiveShowSceneBridge_Next = o_LiveShowSoundVIP.getLiveShowSceneBridge_Next(m_LiveShowSceneBridge, false, true);
						// A next bridge starting at or after the object end is dropped, unless it
						// jumps and its jump target starts before the object end.
						if (o_LiveShowSceneBridge_Next != null
								&& (m_Description.getFrameStart() + getFrameLengthToPlay()) <= o_LiveShowSceneBridge_Next.getFrameStart()
							)
						{
							if(o_LiveShowSceneBridge_Next.getJumpActive())
							{
								o_LiveShowSceneBridge_Next = o_LiveShowSceneBridge_Next.getJumpSceneBridge();
								
								if(o_LiveShowSceneBridge_Next != null && (m_Description.getFrameStart() + getFrameLengthToPlay()) <= o_LiveShowSceneBridge_Next.getFrameStart())
								{
									o_LiveShowSceneBridge_Next = null;
								}
							}
							else
							{	
								o_LiveShowSceneBridge_Next = null;
							}
							
						}
						
						if (o_LiveShowSceneBridge_Next == null)
						{
							// With no usable next bridge, the stopped bridge is used as the
							// previous bridge.
							o_LiveShowSceneBridge_Previous = m_LiveShowSceneBridge;
						}
						
					
						resetPrefetchBuffer_SceneBridge(
											o_LiveShowSceneBridge_Previous, 
											o_LiveShowSceneBridge_Next,
											p_PlayObject.getFramePosition()
											);
					}
					
					m_LiveShowSceneBridge = null;
				}
			}
// ^^ Reset detection ^^

			// The double value 0 means silence.
			DoubleBuffer o_SoundLinesBuffer = o_SoundPlayObject.getSoundLinesBuffer();
			if (o_SoundLinesBuffer == null)
			{
				m_LiveCloseSemaphore.leaveWorkerSection();
				return null;
			}
			
			AudioFormat o_AudioFormat = m_AudioFormat;
			if (o_AudioFormat == null || o_AudioFormat.getChannels() <= 0)
			{
				m_LiveCloseSemaphore.leaveWorkerSection();
				return null;
			}	
			int intChannelCount = o_AudioFormat.getChannels();
			
			
			// The channel buffer grows but never shrinks; stereo with capacity 8820 holds 4410
			// frames, so a 5000-frame request reallocates 10000 doubles.
			if(longPlayObjectFramesToRead > (m_ChannelBuffer.capacity() / m_AudioFormat.getChannels()))
			{
				// Enlarge the buffer as needed
				m_ChannelBuffer = DoubleBuffer.allocate( (int)longPlayObjectFramesToRead * m_AudioFormat.getChannels() );
			}
			
			if (p_IsPreObject)
			{
				// readPlay returns the number of frames it actually delivered, and that number
				// bounds the mixing loop.
				longPlayObjectFramesToRead = m_PrefetchBufferSceneBridgePre.readPlay(m_ChannelBuffer.array(), longFramePosition, longPlayObjectFramesToRead);
			}
			else
			{
				longPlayObjectFramesToRead = m_PrefetchBuffer.readPlay(m_ChannelBuffer.array(), longFramePosition, longPlayObjectFramesToRead);
			}
					
			for (int intFrame = 0; intFrame < longPlayObjectFramesToRead; intFrame++)
			{
				boolean boolInside = false;
				double doubleVolume_SoundObject = 1.0;
				doubleFadeProgress = 1.0;
				doubleFadeInProgress = 1.0;
				doubleFadeOutProgress = 0.0;
			
				// Frame position relative to the object start; values from 0 up to the length to
				// play are inside.
				long longFramePositionInside = longFramePosition + intFrame - m_Description.getFrameStart();
				// Read frames is inside the sound object.
				if (longFramePositionInside >= 0
						&& longFramePositionInside < getFrameLengthToPlay()
						)
				{
					boolInside = true;
					boolWasInside = true;
				}
				
				if (boolInside == false)
				{					
					doubleFadeInProgress = 0;
					doubleFadeOutProgress = 0;
					doubleFadeProgress = 0;
					// Frames outside the object add nothing.
					continue;
				}
				else
				{
					long longFrameFromEndPosition = getFrameLengthToPlay() - longFramePositionInside; 
					
					long longFrameFromStartPosition;
					// Inside the fade-out zone the fade-in position is held at the zone start;
					// with length 1000, fade-in 800 and fade-out 400, frame 900 uses 600, giving
					// 0.75 in and 0.25 out.
					if (longFramePositionInside > getFrameLengthToPlay() - m_Description.getFrameFadeOutLength())
					{
						longFrameFromStartPosition = getFrameLengthToPlay() - m_Description.getFrameFadeOutLength();
					}
					else
					{
						longFrameFromStartPosition = longFramePositionInside;
					}
					
					doubleFadeInProgress = 1.0;
					// Fade lengths of 0 mean no fade and avoid a division by zero.
					if (m_Description.getFrameFadeInLength() > 0 
							&& longFrameFromStartPosition < m_Description.getFrameFadeInLength())
					{
						doubleFadeInProgress = (double)longFrameFromStartPosition 
								/ m_Description.getFrameFadeInLength();
					}
				
					doubleFadeOutProgress = 1.0;
					if (m_Description.getFrameFadeOutLength() > 0
							&& longFrameFromEndPosition < m_Description.getFrameFadeOutLength())
					{
						doubleFadeOutProgress = (double)longFrameFromEndPosition 
								/ m_Description.getFrameFadeOutLength();
					}
					
					// For the example above the product is 0.75 * 0.25 = 0.1875.
					doubleFadeProgress = doubleFadeInProgress * doubleFadeOutProgress;
					
					// May be some optimization needed. The volume of the sound object will not change during the read : (
					doubleVolume_SoundObject = 
							m_Description.getVolumeFactor_Logarithm() * doubleFadeProgress; 
					
					// Uses the remembered bridge, which can still be set from an earlier read when
					// this call passes none.
					if (m_LiveShowSceneBridge != null)
					{	
						double doubleVolume_SceneBridge = m_LiveShowSceneBridge.calculateFadeProgress(
								p_SceneBridgeFrameInside + intFrame, p_PlayObject.getFramesToRead(), !p_IsPreObject, p_IsPreObject);
						
						doubleVolume_SoundObject *= doubleVolume_SceneBridge;
					}
						
					// Silent frames skip the mixing.
					if (doubleVolume_SoundObject <= 0.0)
					{
						continue;
					}
				}

				// The sound lines buffer holds SOUND_SOUNDLINES_COUNT slots per frame; if that
				// count were 8, frame 3 would start at slot 24.
				intSoundLinesBufferBase = intFrame * SoundMixers.SOUND_SOUNDLINES_COUNT;
				
				
				// Each channel sample is multiplied by the line factor and the object volume, then
				// added to its line's slot; a sample of 0.5 with factor 0.8 and volume 0.5 adds
				// 0.2.
				for (int intChannel = 0; intChannel < intChannelCount; intChannel++)
				{
					int intSound_Channel_LinesCount = 
						o_Sound_Lines.getSound_Channel_LinesCount(intChannel);
					
					if (intSound_Channel_LinesCount <= 0)
					{
						continue;
					}
					
					for (int intSoundLineIndex = 0; 
							 intSoundLineIndex < intSound_Channel_LinesCount; 
							 intSoundLineIndex++
							)
					{
						SoundMixers.SoundLineFactor o_SoundLineFactor = 
							o_Sound_Lines.getSoundLineFactorByIndex(intChannel, intSoundLineIndex);
						
						if (o_SoundLineFactor != null)
						{
							double doubleVolume_SoundLine = 
								o_SoundLineFactor.getVolumeFactor() * doubleVolume_SoundObject;
							if (doubleVolume_SoundLine <= 0.0)
							{
								continue;
							}
							
							// o_SoundLinesBuffer is the source of the performance 
							//  optimization, not data buffer of p_PlayObject.
							double doubleValue_Read = 
								m_ChannelBuffer.get(
										intFrame * intChannelCount + intChannel);
							
							// Zero samples would not change the sum, so they are skipped.
							if (doubleValue_Read != 0.0)
							{
								double doubleValue_SoundLine = o_SoundLinesBuffer.get(
									intSoundLinesBufferBase
									+ o_SoundLineFactor.getSoundLineNumber()
								);
								
								double doubleValue_Result = 
									doubleValue_SoundLine
									+ (doubleValue_Read * doubleVolume_SoundLine);
							
								o_SoundLinesBuffer.put(
									intSoundLinesBufferBase 
									+ o_SoundLineFactor.getSoundLineNumber(),
									doubleValue_Result
								);
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Any failure during the read stops playing, leaves the worker section and returns
			// null.
			e.printStackTrace();
			m_IsPlaying = false;
			m_LiveCloseSemaphore.leaveWorkerSection();
			return null;
		}
		
		// If no frame fell inside the object, the play object gets zero fades.
		if (boolWasInside)
		{
			o_SoundPlayObject.setFadeInProgress(doubleFadeInProgress);
			o_SoundPlayObject.setFadeOutProgress(doubleFadeOutProgress);
			o_SoundPlayObject.setFadeProgress(doubleFadeProgress);
		}
		else
		{
			o_SoundPlayObject.setFadeInProgress(0.0);
			o_SoundPlayObject.setFadeOutProgress(0.0);
			o_SoundPlayObject.setFadeProgress(0.0);
		}
		
		// The buffer position is reset under the play object's own buffer lock.
		synchronized (o_SoundPlayObject.getSyncObjectBuffer())
		{
			o_SoundPlayObject.getSoundLinesBuffer().position(0);
		}
		
		m_LiveCloseSemaphore.leaveWorkerSection();
		
		return o_SoundPlayObject;
	}
	
		
	/* ***********************************************************************************
	 * Creates a new sound object panel for this object.<br>
	 * <br>
	 * @param p_Resizable
	 * @return
	 */
	public LiveShowObjectPanel createLiveShowObjectPanel(
			boolean p_Resizable)
	{
		LiveShowSoundObjectPanel o_LiveShowSoundObjectPanel =
			new LiveShowSoundObjectPanel(this, p_Resizable);
		
		// The panel loads its PrileNor file before it is returned.
		o_LiveShowSoundObjectPanel.loadPrileNorFile();
		
		return o_LiveShowSoundObjectPanel;
	}	
	
	/* ***********************************************************************************
	 * Sound objects refresh no jumps.<br>
	 */
	public void refreshJumps()
	{
	}


	/* ***********************************************************************************
	 * Returns the specific frame time column of this object type.<br>
	 * <br>
	 * @return
	 */
	public double getFrameTime()
	{
		// All sound objects share the VIP's frame time.
		return LiveShowVIP.FRAMETIME;
	}	
	
	public ImageIcon getImageIcon()
	{
		return s_Icon;
	}


	/* ***********************************************************************************
	 * Not supported for sound objects.<br>
	 * 
	 * @param p_SourceObject
	 */
	public void setSource(Object p_SourceObject)
	{
	}
	
	/* ***********************************************************************************
	 * Returns the source of this live show object.<br>
	 * <br>
	 * @return
	 */
	public Object getSource()
	{
		// The source is the sound source object, null when unresolved or closed.
		return m_LiveShowSoundHD;
	}

	public String getSourceAdditionalInfo()
	{
		if (m_LiveShowSoundHD == null)
		{
			return null;
		}
		
		
		// Directory of the sound file that is in use.
		return m_LiveShowSoundHD.getSoundFileDirectory().getPath();
	}

	public ComboBoxModel getSourceListModel()
	{
		// Sound objects offer no source list, renderer or source replacement.
		return null;
	}

	public boolean getSourceIsReplaceable()
	{
		return false;
	}

	public DefaultListCellRenderer getSourceListRenderer()
	{
		return null;
	}


	/* ***********************************************************************************
	 * getFrameOffsetAbility: A sound column is an offset sensitive media source.<br>
	 * <br>
	 * @return
	 */
	public boolean getFrameOffsetAbility()
	{
		// Sound objects always report that they accept a frame offset.
		return true;
	}


	/* ***********************************************************************************
	 * Closes this object when the sound source is closed.<br>
	 *
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 * 
	 * @param evt
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// A source-close event closes this object with finish true, and the base class still
		// handles the event afterward.
		if ("liveShowObject_SourceClose".equals(evt.getPropertyName()))
		{
			close(true);
		}
		
		super.propertyChange(evt);
	}	


	/* ***********************************************************************************
	 * Is called from the original description parent that the parameters are changed.<br>
	 * <br>
	 * @param p_LiveShowObjectDescription 
	 */
	public void notifyObjectListeners_ObjectParameterChanged(LiveShowObjectDescription p_LiveShowObjectDescription)
	{
		// An offset change means the prefetched positions are stale; the restart is carried out in
		// eventEndOfAction.
		if (m_ChangedFrameStartOffset_SinceLastNotification)
		{
			m_ResetRestart = true;
		}
		
		super.notifyObjectListeners_ObjectParameterChanged(p_LiveShowObjectDescription);
	}
	
	
	/* ***********************************************************************************
	 * 
	 * @param p_ActorLiveShowVIP
	 * @param p_Success
	 * @param p_Action
	 */
	public void eventEndOfAction(LiveShowVIP p_ActorLiveShowVIP, boolean p_Success, int p_Action)
	{
		super.eventEndOfAction(p_ActorLiveShowVIP, p_Success, p_Action);
		
		// After the base class has run, a pending restart clears both done flags, so the next read
		// outside the span repositions the buffers for the new offset.
		if (m_ResetRestart)
		{
			m_ResetPrefetchDone = false;
			m_ResetPrefetchSceneBridgeDone = false;
		}
		
		m_ResetRestart = false;
	}
	
	
	/* ***********************************************************************************
	 * 
	 * @param p_Complete
	 * @return
	 * 
	 * @see LiveShowObject#createToolTipText(boolean)
	 */
	public String createToolTipText(boolean p_Complete)
	{
		// Builds HTML text: the base tooltip, then one table row per channel listing its sound
		// lines; the outer html tags are added only when p_Complete is true.
		StringBuffer o_StringBuffer = new StringBuffer();

		if (p_Complete)
		{
			o_StringBuffer.append("<html>");
		}
		

		// Object parameter.
		o_StringBuffer.append("<center>");
		o_StringBuffer.append(LiveShowSoundObjectDescription.DEFAULTNAME);
		o_StringBuffer.append("<br>");
		o_StringBuffer.append("</center>");
		o_StringBuffer.append(super.createToolTipText(false));
		

		// Channel information.
		o_StringBuffer.append("<center>");
		
		o_StringBuffer.append("<table align=center>");
		
		o_StringBuffer.append("<thead>");
		
		o_StringBuffer.append("<tr>");
		o_StringBuffer.append("<th>");
		o_StringBuffer.append("Channel -> ");
		o_StringBuffer.append("</th>");
		o_StringBuffer.append("<th>");
		o_StringBuffer.append("Sound Lines");
		o_StringBuffer.append("</th>");
		o_StringBuffer.append("</tr>");
		
		o_StringBuffer.append("</thead>");
		
		o_StringBuffer.append("<tbody>");

		// The rows follow the channel count of the resolved audio format.
		for (int intChannel = 0; intChannel < getAudioFormat().getChannels(); intChannel++)
		{
			o_StringBuffer.append("<tr>");

			o_StringBuffer.append("<td>");
			o_StringBuffer.append(SoundMixers.getChannelToolTip(intChannel));
			o_StringBuffer.append(" -> ");
			o_StringBuffer.append("</td>");
			
			o_StringBuffer.append("<td>");
			
			SoundMixers.Sound_Channel_Lines o_Sound_Channel_Lines =
				getSound_Lines().getSound_Channel_Lines(intChannel);
			
			if (o_Sound_Channel_Lines != null)
			{
				for (int intIndex = 0; intIndex < o_Sound_Channel_Lines.getSoundLineFactorsCount(); intIndex++)
				{
					SoundMixers.SoundLineFactor o_SoundLineFactor = o_Sound_Channel_Lines.getSoundLineFactorByIndex(intIndex);
					
					if (o_SoundLineFactor != null)
					{
						o_StringBuffer.append(o_SoundLineFactor.getSoundLineNumber() + 1);
						
						// A comma follows every factor except the one at the last index.
						if (intIndex < o_Sound_Channel_Lines.getSoundLineFactorsCount() - 1)
						{
							o_StringBuffer.append(", ");						
						}
					}
				}
			}
			
			o_StringBuffer.append("</td>");

			o_StringBuffer.append("</tr>");
		}
		
		o_StringBuffer.append("</tbody>");

		o_StringBuffer.append("</table>");

		o_StringBuffer.append("</center>");

		if (p_Complete)
		{
			o_StringBuffer.append("</html>");
		}
		
		return o_StringBuffer.toString();
	}
}
