package QuaroNo;

import Icons.IconManager;

import LiveShowNotificationPackage.LiveShowNotification;

import LiveShowObjectPackage.LiveShowDragDrop;
import LiveShowObjectPackage.LiveShowObjectDescription;
import LiveShowObjectPackage.LiveShowObjectInterface;
import LiveShowObjectPackage.LiveShowObjectListener;
import LiveShowObjectPackage.LiveShowProjectDescription;

import LiveShowPlayPackage.Play;
import LiveShowPlayPackage.Playable;

import LiveShowVirtualPackage.LiveShowSceneBridge;
import LiveShowVirtualPackage.LiveShowSceneBridgeMain;
import LiveShowVirtualPackage.LiveShowTimer;
import LiveShowVirtualPackage.LiveShowVIP;
import LiveShowVirtualPackage.LiveShowVIPTrack;
import LiveShowVirtualPackage.LiveShow_ExportDescription;
import LiveShowVirtualPackage.LiveShow_ImportDescription;

import LanmeLin.PlaySound;

import SoundPackage.SoundMixers;

import QuadaNo.LiveShowSoundHD;

import StartPackage.LiveShowSoundSystem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.swing.ImageIcon;

/**
 * Sound VIP that holds the sound tracks, scene bridges and sound objects of a project and stores
 * them in a file named project path plus FILESUFFIX.
 */
public class LiveShowSoundVIP extends LiveShowVIP implements Externalizable, LiveShowObjectListener  {
	
	// constants
	public static final int SOFTWAREVERSION = 2;
	public static final String FILESUFFIX = ".lsv";
	public static ImageIcon s_Icon = IconManager.getImageIcon("Sound.png");
	
	// error message
	public static String ERROR_NODATALINEFOUND = "No matching Dataline was found!";
	
	// members
	private AudioFormat m_AudioFormat;
	private PlaySound.SoundPlayObject m_VipTrackSoundPlayObject;
	private final Object m_SyncPlay = new Object();

	// Konstruktor
	public LiveShowSoundVIP(boolean p_Create){
		
		initMembers();
		// only initialize the object if it is really to be created
		if(p_Create){
			// default audio format
			m_AudioFormat = SoundMixers.DEFAULT_AUDIOFORMAT;
			m_VipTrackSoundPlayObject = new PlaySound.SoundPlayObject(this, m_AudioFormat);
				
			this.initializeVIP();
		}
	}
	
	public void initializeVIP(){

		// create a play object
		this.createPlay();
		// create the default number of LiveShowVipTracks
		for(int intVipTrack = 0; intVipTrack < DEFAULT_TRACKSCOUNT; intVipTrack++)
			this.createLiveShowVipTrack();
		// add this LiveShowSoundVIP to the LiveShowTimer 
		LiveShowTimer.selfReference().addLiveShowVIP(this);
		
		// notify my listeners about the project length
		notifyLiveShowVIPListeners_MaxFrame(this.getFramePositionMax());
	}
	
	/**
	 * Any existing play object is closed before it is replaced, so a reload with a new AudioFormat
	 * leaves only one output line open.
	 */
	public void createPlay() {
		if(m_Play != null)
			m_Play.close();
		
		m_Play = new PlaySound(this, m_AudioFormat);
		m_Play.createOutputLine();	
	}

	/****************
	 * Export Object
	 */	
	
	public void writeExternal(ObjectOutput out) throws IOException{
		// Written as a save of the whole project.
		this.writeExternal_Objects(out, null, new LiveShow_ExportDescription(true, true));
	}
	
	/**
	 * Stream layout after the version int written by saveSoundVIP: version again, active flag,
	 * AudioFormat, track count, bridge count, bridge descriptions, object count, object data.
	 * readExternal_Objects reads in exactly this order, so both must change together.
	 */
	private boolean writeExternal_Objects(ObjectOutput out, LiveShowProjectDescription p_LiveShowProjectDescription,  LiveShow_ExportDescription p_LiveShowExportDescription) throws IOException{
	
		if(out == null)
			return false;
		
		out.writeInt(this.SOFTWAREVERSION);
		
		out.writeBoolean(m_Active);
		
		LiveShowNotification o_LiveShowNotification = null;
		
		// get a high speed reference for the AudioFormat
		AudioFormat o_AudioFormat = m_AudioFormat;
		// get a high speed reference for the VipTrackCount
		int intVipTrackCount = m_LiveShowVIPTracks.size();	
		
		// collect the scene bridges and objects to be written
		ArrayList<LiveShowSceneBridge> o_ArrayListSceneBridges = new ArrayList<LiveShowSceneBridge>();
		// Both lists are snapshots taken under m_SyncObjects; the writing below runs outside the
		// lock, so slow disk output does not block edits to the VIP.
		ArrayList<LiveShowObjectInterface> o_ArrayListObjects = new ArrayList<LiveShowObjectInterface>();
		// get the scene bridges and objects while holding the object lock
		synchronized (m_SyncObjects) {
			// check scene bridges
			Object[] o_SceneBridges = m_SceneBridges.toArray();
			for(int intSceneBridge = 0; intSceneBridge < o_SceneBridges.length; intSceneBridge++){
				LiveShowSceneBridge o_LiveShowSceneBridge = (LiveShowSceneBridge)o_SceneBridges[intSceneBridge]; 
				if(p_LiveShowExportDescription.getSaveProject() || p_LiveShowExportDescription.getExportProjectAll() || o_LiveShowSceneBridge.getSelected())
					o_ArrayListSceneBridges.add(o_LiveShowSceneBridge);
			}
			// check other objects
			Object[] o_Objects = m_LiveShowObjects.toArray();
			for(int intObject = 0; intObject < o_Objects.length; intObject++){
				LiveShowObjectInterface o_LiveShowObjectInterface = (LiveShowObjectInterface)o_Objects[intObject]; 
				if( !(o_LiveShowObjectInterface instanceof LiveShowSceneBridge) ){
					if(p_LiveShowExportDescription.getSaveProject() || p_LiveShowExportDescription.getExportProjectAll() || o_LiveShowObjectInterface.getSelected())
						o_ArrayListObjects.add(o_LiveShowObjectInterface);
				}
			}
		}	
		// check if this is to be done at all
		if(p_LiveShowExportDescription.getSaveProject() == false && p_LiveShowExportDescription.getExportProjectAll() == false){
			// A partial export with nothing selected returns false before the AudioFormat is
			// written; saveSoundVIP then deletes the file.
			if(o_ArrayListSceneBridges.size() <= 0 && o_ArrayListObjects.size() <= 0)
				return false;
		} 
		
		// create notification
		if(m_LiveShowNotification != null)
			o_LiveShowNotification = new LiveShowNotification(m_LiveShowNotification, "-", o_ArrayListObjects.size(), 0);
		
		// save the AudioFormat
		LiveShowProjectDescription.writeExternalAudioFormat(out, o_AudioFormat);
		// save the number of VipTracks
		out.writeInt(intVipTrackCount);
		
		// save the scene bridges 
		out.writeInt(o_ArrayListSceneBridges.size());
		// Scene bridges are written before the other objects because the loader creates and
		// registers the bridges first.
		for(int intSceneBridge = 0; intSceneBridge < o_ArrayListSceneBridges.size(); intSceneBridge++){
			// get the LiveShowSoundObject
			LiveShowObjectInterface o_LiveShowObjectInterface = o_ArrayListSceneBridges.get(intSceneBridge); 
			// save the description of this object in the file
			o_LiveShowObjectInterface.getDescription().writeExternal(out);
			
			// keep track of exported scene bridges
			p_LiveShowExportDescription.addLiveShowSceneBridge(this, (LiveShowSceneBridge)o_LiveShowObjectInterface);
		}
		
		// store the number of the following LiveShowObjects in the file
		out.writeInt(o_ArrayListObjects.size());
		// store the LiveShowSoundObjects
		int intSoundObjectCount = 0;
		for(int intSoundObject = 0; intSoundObject < o_ArrayListObjects.size(); intSoundObject++){
			// get the LiveShowSoundObject
			LiveShowObjectInterface o_LiveShowObjectInterface = o_ArrayListObjects.get(intSoundObject);
			if(o_LiveShowObjectInterface instanceof LiveShowSceneBridge)
				continue;
				
			if(o_LiveShowNotification != null){
				String stringSourceString = o_LiveShowObjectInterface.getDescription().getSourceString();
				if(stringSourceString == null)
					stringSourceString = "";
				o_LiveShowNotification.setText(stringSourceString);
			}
			// check type of export 
			if(p_LiveShowExportDescription.getSaveProject()){
				// save the description of this object in the file
				o_LiveShowObjectInterface.getDescription().writeExternal(out);					
			} else {
				// export only the audio data
				LiveShowSoundSystem.exportLiveShowSoundObject(out, (LiveShowSoundObject)o_LiveShowObjectInterface, p_LiveShowProjectDescription);
			}
			p_LiveShowExportDescription.addLiveShowObject(this, o_LiveShowObjectInterface);
			
			// Progress counts from 1 here, so the last value equals the object count given to the
			// notification.
			intSoundObjectCount++;
			if(o_LiveShowNotification != null)
				o_LiveShowNotification.setProgress(intSoundObjectCount);
		}
		
		if(o_LiveShowNotification != null)
			o_LiveShowNotification.close();
		
		return true;
	}
	
	/**
	 * Estimate of the bytes this VIP takes in a file: a fixed header plus the size of each counted
	 * object and its sound source.
	 */
	public long getDiskSpaceEstimated(File p_ExportDirectory, boolean p_OnlySelectedObjects, ArrayList<Object> p_SourceObjects){
		
		long longBytesCount = 0;
		
		File o_ExportDirectorySoundFiles = null;
		if(p_ExportDirectory != null)
			o_ExportDirectorySoundFiles = new File(p_ExportDirectory.getAbsolutePath() + LiveShowSoundSystem.FILENAME_SOUNDDIRECTORY);
		
		longBytesCount += (Integer.SIZE / Byte.SIZE);			// software version 
		longBytesCount += 1;									// m_Active
		// The AudioFormat is counted as one float plus one int.
		longBytesCount += (Float.SIZE / Byte.SIZE);				// audio format
		longBytesCount += (Integer.SIZE / Byte.SIZE);			// audio format
		longBytesCount += (Integer.SIZE / Byte.SIZE);			// scene bridges count
		
		// add the count of used sounds 
		Object[] o_Objects = m_LiveShowObjects.toArray();
		for(int intObject = 0; intObject < o_Objects.length; intObject++){
			LiveShowObjectInterface o_LiveShowObjectInterface = (LiveShowObjectInterface)o_Objects[intObject];
			// check if only selcted objects are to be counted
			if(p_OnlySelectedObjects){
				if(o_LiveShowObjectInterface.getSelected() == false)
					continue;
			}
			
			// add object specific sizes
			if(o_LiveShowObjectInterface instanceof LiveShowSceneBridge){
				longBytesCount += o_LiveShowObjectInterface.getDiskSpaceEstimated();
			} else if(o_LiveShowObjectInterface instanceof LiveShowSoundObject){
				// the common sound object values
				longBytesCount += o_LiveShowObjectInterface.getDiskSpaceEstimated();
				// the additional sound object values
				LiveShowSoundHD o_LiveShowSoundHD = ((LiveShowSoundObject)o_LiveShowObjectInterface).getLiveShowSoundHD();
				// A sound source shared by several objects is counted only once across all calls
				// that pass the same p_SourceObjects list. Example: two objects on one
				// LiveShowSoundHD of 1,000,000 bytes add 1,000,000, not 2,000,000. With a null
				// list every object counts its source again.
				if(o_LiveShowSoundHD != null){
					// check if the source was already counted -> increase only once per source
					if(p_SourceObjects == null || ! p_SourceObjects.contains(o_LiveShowSoundHD)){
						longBytesCount += o_LiveShowSoundHD.getDiskSpaceEstimated(o_ExportDirectorySoundFiles);
						if(p_SourceObjects != null)
							p_SourceObjects.add(o_LiveShowSoundHD);
					}
				}
			}
		}
		
		return longBytesCount;
	}
	
	/**
	 * Returns true only when an exception was caught while writing; a write of nothing, where the
	 * file is deleted again, returns false.
	 */
	public static boolean saveSoundVIP(LiveShowSoundVIP p_LiveShowSoundVIP, LiveShowProjectDescription p_LiveShowProjectDescription, LiveShow_ExportDescription p_LiveShowExportDescription){

		if(p_LiveShowSoundVIP == null)
			return false;
		if(p_LiveShowProjectDescription == null)
			return false;
		
		OutputStream o_OutputStream				= null;
		ObjectOutput o_ObjectOutput				= null;
		boolean boolHasSomething				= true;
		boolean boolError						= false;
		
		File o_File = new File(p_LiveShowProjectDescription.getProjectPathName() + FILESUFFIX);
		
		try {
	    	// start writing to the output
	    	
			// if existing, delete old file
	    	if(o_File.exists() == true)
	    		o_File.delete();

			// create Stream to a file
	    	o_OutputStream = new FileOutputStream( o_File );
			o_ObjectOutput = new ObjectOutputStream( o_OutputStream );

			// This first version int is skipped by loadLiveShowSoundVIP; writeExternal_Objects
			// writes a second one that readExternal_Objects checks.
			o_ObjectOutput.writeInt(SOFTWAREVERSION);
			boolHasSomething = p_LiveShowSoundVIP.writeExternal_Objects(o_ObjectOutput, p_LiveShowProjectDescription, p_LiveShowExportDescription);
			o_ObjectOutput.close();
			o_OutputStream.close();
			
			if(boolHasSomething == false)
				deleteSoundVIP(p_LiveShowSoundVIP, p_LiveShowProjectDescription);
		} catch (Exception e) {
			boolError = true;
			System.err.println("Error cannot write LiveShowSoundVIP: " + o_File.getAbsolutePath());
			
			try {
				if(o_ObjectOutput != null)
					o_ObjectOutput.close();
				if(o_OutputStream != null)
					o_OutputStream.close();
			} catch (Exception e1) {}
		} 
		
		return boolError;
	}
	
	/**************
	 * Delete Object
	 */	
	
	public static boolean deleteSoundVIP(LiveShowSoundVIP p_LiveShowSoundVIP, LiveShowProjectDescription p_LiveShowProjectDescription){
		
		if(p_LiveShowSoundVIP == null)
			return false;
		if(p_LiveShowProjectDescription == null)
			return false;

		boolean boolSuccess = false;
		
		File o_File = new File(p_LiveShowProjectDescription.getProjectPathName() + FILESUFFIX);
		// if existing, delete the file
		if(o_File.exists() == true){
			boolSuccess = o_File.delete();
		}

		return boolSuccess;
	}

	/*******************
	 * Import LiveShowSoundVIP
	 */
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		
	}

	/**
	 * Reads what writeExternal_Objects wrote. When loading a new project the file's AudioFormat
	 * replaces the current one; when importing into an open project the formats must match, or no
	 * bridges or objects are read at all.
	 */
	public void readExternal_Objects(ObjectInput in, LiveShowProjectDescription p_LiveShowProjectDescription, LiveShow_ImportDescription p_LiveShow_ImportDescription) throws IOException, ClassNotFoundException {
	
		int intSoftwareVersion = in.readInt();
		// Files of version 2 and above carry the active flag. It is always read to keep the stream
		// in step, but only applied when loading a new project.
		if(intSoftwareVersion >= 2){
			boolean boolActive = in.readBoolean();
			if(p_LiveShow_ImportDescription.getLoadNewProject())
				m_Active = boolActive;
		}
		
		LiveShowNotification o_LiveShowNotification = null;
		
  		boolean boolOK = true;
		
		// read the AudioFormat from the File
		AudioFormat o_AudioFormat = LiveShowProjectDescription.readExternalAudioFormat(in);
		// read the number of VipTracks from the File
		int intTrackCount = in.readInt();
		// at least on VipTrack is necessary
		if(intTrackCount <= 0)
			intTrackCount = 1;
		
		if(p_LiveShow_ImportDescription.getLoadNewProject()){
			// if loading a new project, set the read AudioFormat
			m_AudioFormat = o_AudioFormat;
			// re-initiate the play object 
			createPlay();
			
			// create new VipTracks if necessary
			if(intTrackCount > m_LiveShowVIPTracks.size()){
				for(int intVipTrack = m_LiveShowVIPTracks.size(); intVipTrack < intTrackCount;  intVipTrack++)
					createLiveShowVipTrack();
			}
		} else {
			if(o_AudioFormat.matches(m_AudioFormat) == false){
				boolOK = false;
			}
		}
		
		// read the complete project if the AudioFormat matches
		if(boolOK){
			
			// A VIP built with p_Create false has no SoundPlayObject yet; it is created here with
			// the AudioFormat now in effect.
			if(m_VipTrackSoundPlayObject == null)
				m_VipTrackSoundPlayObject = new PlaySound.SoundPlayObject(this, m_AudioFormat);
			
	  		int intObjectCount;
	  		
			// get the count of scene bridges in the file
			intObjectCount = in.readInt();
			// create the corresponding number of scene bridges
			for(int intObject = 0; intObject < intObjectCount; intObject++){
				LiveShowSoundObjectDescription o_LiveShowSoundObjectDescription = LiveShowSoundObjectDescription.poolGet();
				o_LiveShowSoundObjectDescription.readExternal(in);
				
				// check the object
				p_LiveShow_ImportDescription.checkImportObject(this, o_LiveShowSoundObjectDescription);
				// create a LiveShowSceneBridge object
				LiveShowSceneBridge o_LiveShowSceneBridge = this.createLiveShowSceneBridge(o_LiveShowSoundObjectDescription);
				// Each bridge is placed at its own start frame, and the jump list is rebuilt only
				// after all bridges exist.
				this.addLiveShowSceneBridge(o_LiveShowSceneBridge, o_LiveShowSceneBridge.getFrameStart());
				
				p_LiveShow_ImportDescription.addLiveShowSceneBridge(this, o_LiveShowSceneBridge);
				
				// release the ShowSoundObjectDescription
				o_LiveShowSoundObjectDescription.close(true);
			}
			// update the jump list of the scene bridges
			refreshJumps();
			
			// get the count of objects in the file
			intObjectCount = in.readInt();
			// create notification
			if(m_LiveShowNotification != null)
				o_LiveShowNotification = new LiveShowNotification(m_LiveShowNotification, "-", intObjectCount, 0);
			// create the corresponding number of LiveShowObjects
			for(int intObject = 0; intObject < intObjectCount; intObject++){
				LiveShowSoundObjectDescription o_LiveShowSoundObjectDescription = LiveShowSoundObjectDescription.poolGet();
				o_LiveShowSoundObjectDescription.readExternal(in);
				
				// check the VipTrack number
				int intVipTrackNumber = o_LiveShowSoundObjectDescription.getVIPTrackNumber();
				// Objects with a negative track number are read from the stream but not created;
				// their description is still released below.
				if(intVipTrackNumber >= 0){
					if(intVipTrackNumber >= m_LiveShowVIPTracks.size()){
						// create VipTracks until the right one is created (intVipTrackNumber is the counter)
						for(int intVipTrack = m_LiveShowVIPTracks.size(); intVipTrack <= intVipTrackNumber; intVipTrack++){
							createLiveShowVipTrack();
						}
					} 
					
					// check the object
					p_LiveShow_ImportDescription.checkImportObject(this, o_LiveShowSoundObjectDescription);
					// create a LiveShowSoundObject 
					if(o_LiveShowNotification != null){
						// notification text
						String stringSourceFile = o_LiveShowSoundObjectDescription.getSourceString();
						if(stringSourceFile == null)
							stringSourceFile = "";
						// normalize the slashes
						stringSourceFile = stringSourceFile.replace("\\", "/");
						// create a file object
						File o_File = new File(stringSourceFile);
						// show the directory only if the parent exists
						File o_FileParent = o_File.getParentFile();
						// construct the text
						StringBuffer stringBufferNotificationText = new StringBuffer();
						stringBufferNotificationText.append("<html>");
						stringBufferNotificationText.append("<center>");
						stringBufferNotificationText.append("<b>");
						stringBufferNotificationText.append(o_File.getName());
						stringBufferNotificationText.append("</b>");
						if(o_FileParent != null){
							stringBufferNotificationText.append("<br>");
							stringBufferNotificationText.append(o_FileParent.getPath());
						}
						stringBufferNotificationText.append("</center>");
						stringBufferNotificationText.append("</html>");
						o_LiveShowNotification.setText(stringBufferNotificationText.toString());
					}
					LiveShowObjectInterface o_LiveShowObjectInterface = this.createLiveShowObject(o_LiveShowSoundObjectDescription, p_LiveShowProjectDescription);
					// An object whose source cannot be found is dropped; its description is
					// released and its progress set here because the continue skips the end of
					// the loop.
					if(o_LiveShowObjectInterface == null){
						o_LiveShowSoundObjectDescription.close(true);
						if(o_LiveShowNotification != null)
							o_LiveShowNotification.setProgress(intObject + 1);
						continue;
					}
					
					// add the object to the VipTrack 
					LiveShowVIPTrack o_LiveShowVIPTrack = m_LiveShowVIPTracks.get(o_LiveShowSoundObjectDescription.getVIPTrackNumber());
					if(o_LiveShowVIPTrack != null){
						o_LiveShowVIPTrack.addLiveShowObjectInterface(o_LiveShowObjectInterface,  o_LiveShowObjectInterface.getFrameStart());
						p_LiveShow_ImportDescription.addLiveShowObject(this, o_LiveShowObjectInterface);
					}
				}
									
				o_LiveShowSoundObjectDescription.close(true);
				
				// notification, counted from 1 so the last object reaches the count
				if(o_LiveShowNotification != null)
					o_LiveShowNotification.setProgress(intObject + 1);
			}
		}
		
		// A VIP always keeps at least one track, also when the format did not match and nothing
		// was read.
		if(m_LiveShowVIPTracks.size() == 0){
			// create one empty VipTrack
			createLiveShowVipTrack();
		}
		
		// close notification
		if(o_LiveShowNotification != null)
			o_LiveShowNotification.close();
		
		// prepare the frames within the scene bridges
		calculateFramesToNextSceneBridge();
		
		// Listeners get the new project length only after all bridges, objects and the frames
		// between bridges are in place.
		notifyLiveShowVIPListeners_MaxFrame(this.getFramePositionMax());
		
		// add this VIP to the timer
		LiveShowTimer.selfReference().addLiveShowVIP(this);
	}
	
	/**
	 * Holds the exception of the last failed load, or null. loadLiveShowSoundVIP returns the VIP
	 * even on failure, so callers must check this field to see an error.
	 */
	public static Exception s_LoadException = null;
	
	public static LiveShowSoundVIP loadLiveShowSoundVIP(LiveShowSoundVIP p_LiveShowSoundVIP, LiveShowProjectDescription p_LiveShowProjectDescription, LiveShow_ImportDescription p_LiveShow_ImportDescription, LiveShowNotification p_LiveShowNotification){
		
		s_LoadException = null;
		
		if(p_LiveShowSoundVIP == null)
			return null;
		if(p_LiveShowProjectDescription == null)
			return null;
		if(p_LiveShow_ImportDescription == null)
			return null;
		
		InputStream o_InputStream				= null;
		ObjectInput o_ObjectInput				= null;
		
		// deselect the complete previous content
		p_LiveShowSoundVIP.clearSelectedObjects(false);
		
		File o_File = new File(p_LiveShowProjectDescription.getProjectPathName() + LiveShowSoundVIP.FILESUFFIX);

		// A missing file is no error: a new project gets default tracks and a play object, an
		// import leaves the VIP unchanged.
		if(o_File.exists() == false){
			// no file -> initialize an empty VIP when loading a new project
			if(p_LiveShow_ImportDescription.getLoadNewProject())
				p_LiveShowSoundVIP.initializeVIP();
			return p_LiveShowSoundVIP;
		}
		
		try {
	    	// start reading from the input
			
			// create Stream to a file
	    	o_InputStream = new FileInputStream( o_File );
			// The notification must be set before readExternal_Objects, which uses it to show
			// progress per object.
			o_ObjectInput = new ObjectInputStream( o_InputStream );

			// skip the software version
			o_ObjectInput.readInt();
			// set the LiveShowNotification
			p_LiveShowSoundVIP.setLiveShowNotification(p_LiveShowNotification);
			// read the VIP content
			p_LiveShowSoundVIP.readExternal_Objects(o_ObjectInput, p_LiveShowProjectDescription, p_LiveShow_ImportDescription);
			o_ObjectInput.close();
			o_InputStream.close();
			
		    return p_LiveShowSoundVIP;
	    } 
	    catch ( Exception e ) {
	    	s_LoadException = e;
	    	System.err.println("Error LiveShowSoundVIP loadLiveShowSoundVIP File: " + o_File.getAbsolutePath());
			e.printStackTrace();

			try {
		    	if(o_ObjectInput != null)
		    		o_ObjectInput.close();
		    	if(o_InputStream != null)
		    		o_InputStream.close();
			}
		    catch ( Exception e1 ) {}
		    
			return p_LiveShowSoundVIP;
	    }
	}

	/*************
	 * Initialization
	 */	
	
	private void initMembers(){
		
		super.setType("Sound");
		
		// default audio format
		m_AudioFormat = SoundMixers.DEFAULT_AUDIOFORMAT;
	}
	
	/**
	 * The VIP leaves the timer first and playback is stopped and waited for before the base class
	 * closes, so no read runs while tracks are being released.
	 */
	public void close(){
		
		// remove this VIP from the timer
		LiveShowTimer.selfReference().removeLiveShowVIP(this);
		
		// stop playing
		if(m_Play != null)
			m_Play.stopAndWaitFor();
		
		super.close();
		
		if(m_VipTrackSoundPlayObject != null)
			m_VipTrackSoundPlayObject.close();
	}
	
	/**
	 * Accepts only sound objects (type 1) and scene bridges (type 2); null is refused.
	 */
	public boolean accepts(LiveShowObjectInterface p_LiveShowObjectInterface){
		
		if(p_LiveShowObjectInterface == null)
			return false;
		
		// only accept Sound objects (1) and sceneBridges (2)
		if(p_LiveShowObjectInterface.getObjectType() == 1)
			return true;
		else if(p_LiveShowObjectInterface.getObjectType() == 2)
			return true;
		else
			return false;
	}
	
	public DataFlavor getDataFlavor(){
		return LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR;
	}

	public FlavorMap getDataFlavorMap(){
		return LiveShowDragDrop.LiveShowTransferable.getFlavorMapSound();
	}
	public AudioFormat getAudioFormat(){
		return m_AudioFormat;
	}
	
	/*************
	 * Create Track
	 */	
		
	public LiveShowVIPTrack createLiveShowVipTrack(){
		
		LiveShowSoundVIPTrack o_LiveShowSoundVIPTrack = null;

		// Returns null without creating a track while the VIP is closing; every successful enter
		// is paired with leaveWorkerSection.
		if(m_LiveCloseSemaphore.enterWorkerSection() == false)
			return null;

		synchronized(m_SyncVIPTracks){
			// create a LiveShowVIPTrack 
			o_LiveShowSoundVIPTrack = new LiveShowSoundVIPTrack(this);
			// add the VIP to the store
			this.addLiveShowVIPTrack(o_LiveShowSoundVIPTrack);
		}
		
		m_LiveCloseSemaphore.leaveWorkerSection();
		
		return o_LiveShowSoundVIPTrack;
	}
	
	/*************
	 * Create Object
	 */	
	
	public LiveShowObjectInterface createLiveShowObject(LiveShowObjectDescription p_LiveShowObjectDescription){
		
		if(p_LiveShowObjectDescription == null)
			return null;

		LiveShowObjectInterface o_LiveShowObjectInterface = null;
		
		// only sound objects (type 1)
		if(p_LiveShowObjectDescription.getObjectType() == 1){
			// Sound objects whose source could not be resolved are closed and null is returned;
			// any type other than 1 also gives null.
			o_LiveShowObjectInterface = new LiveShowSoundObject(p_LiveShowObjectDescription);
			if(o_LiveShowObjectInterface.getSource() == null){
				o_LiveShowObjectInterface.close(true);
				o_LiveShowObjectInterface = null;
			}
		} else {
			return null;
		}
		
		return o_LiveShowObjectInterface;
	}
	
	public LiveShowObjectInterface createLiveShowObject(LiveShowObjectDescription p_LiveShowObjectDescription, LiveShowProjectDescription p_LiveShowProjectDescription){
		
		if(p_LiveShowObjectDescription == null)
			return null;

		LiveShowObjectInterface o_LiveShowObjectInterface = null;
		
		// only sound objects (type 1)
		if(p_LiveShowObjectDescription.getObjectType() == 1){
			o_LiveShowObjectInterface = new LiveShowSoundObject(p_LiveShowObjectDescription, p_LiveShowProjectDescription);
			if(o_LiveShowObjectInterface.getSource() == null){
				o_LiveShowObjectInterface.close(true);
				o_LiveShowObjectInterface = null;
			}
		} else {
			return null;
		}
		
		return o_LiveShowObjectInterface;
	}
	
	/*************
	 * Create SceneBridge
	 */	
	
	public LiveShowSceneBridge createLiveShowSceneBridge(LiveShowObjectDescription p_LiveShowObjectDescription){

		// Without a description a new default bridge of type 2 is made at frame 0, with fade-in
		// and fade-out equal to its full length. Unlike the main bridge overload, neither variant
		// adds the bridge to this VIP.
		if(p_LiveShowObjectDescription == null){
			// create a LiveShowObjectDescription of type scene bridge (2)
			p_LiveShowObjectDescription = LiveShowSoundObjectDescription.poolGet();
			p_LiveShowObjectDescription.setObjectType(2);
			p_LiveShowObjectDescription.setFrameStart(0);
			p_LiveShowObjectDescription.setFrameLength(LiveShowSceneBridge.DEFAULTFRAMELENGTHSCENEBRIDGE);
			p_LiveShowObjectDescription.setFrameFadeInLength(LiveShowSceneBridge.DEFAULTFRAMELENGTHSCENEBRIDGE);
			p_LiveShowObjectDescription.setFrameFadeOutLength(LiveShowSceneBridge.DEFAULTFRAMELENGTHSCENEBRIDGE);
			p_LiveShowObjectDescription.setName("newSceneBridge");

			// create a LiveShowSoundSceneBridge from this LiveShowObjectDescription
			return new LiveShowSoundSceneBridge(p_LiveShowObjectDescription);
		}
		
		// A description of any type other than 2 gives null.
		if(p_LiveShowObjectDescription.getObjectType() != 2)
			return null;
		
		// create a LiveShowSoundSceneBridge from this LiveShowObjectDescription
		return new LiveShowSoundSceneBridge(p_LiveShowObjectDescription);
	}
	
	public LiveShowSceneBridge createLiveShowSceneBridge(LiveShowSceneBridgeMain p_LiveShowSceneBridgeMain, LiveShowObjectDescription p_LiveShowObjectDescription){
	
		if(p_LiveShowObjectDescription == null)
			return null;
		if(p_LiveShowSceneBridgeMain == null)
			return null;
		
		// create a new LiveShowObjectDescription
		LiveShowObjectDescription o_LiveShowObjectDescription = LiveShowSoundObjectDescription.poolGet();
		
		// The local bridge takes the ID of the main bridge and is marked as main bridge, then
		// registered in this VIP at its start frame.
		o_LiveShowObjectDescription.setID(p_LiveShowSceneBridgeMain.getID());
		o_LiveShowObjectDescription.setObjectType(2);
		o_LiveShowObjectDescription.setName(p_LiveShowObjectDescription.getName());
		o_LiveShowObjectDescription.setIsMainBridge(true);
		long longLength = p_LiveShowObjectDescription.getFrameLength();
		o_LiveShowObjectDescription.setFrameStart(p_LiveShowObjectDescription.getFrameStart());
		o_LiveShowObjectDescription.setFrameLength(longLength);
		o_LiveShowObjectDescription.setFrameFadeInLength(longLength);
		o_LiveShowObjectDescription.setFrameFadeOutLength(longLength);
		o_LiveShowObjectDescription.setStopAtStart(p_LiveShowObjectDescription.getStopAtStart());
		o_LiveShowObjectDescription.setActive(p_LiveShowObjectDescription.getActive());

		// create a LiveShowSoundSceneBridge from this LiveShowObjectDescription
		LiveShowSoundSceneBridge o_LiveShowSoundSceneBridge = new LiveShowSoundSceneBridge(o_LiveShowObjectDescription);
		// add this bridge to the VIP scene bridge list
		this.addLiveShowSceneBridge(o_LiveShowSoundSceneBridge, o_LiveShowSoundSceneBridge.getFrameStart());
		
		return o_LiveShowSoundSceneBridge;
	}
	
	/*************
	 * Play
	 */

	public Playable.PlayObject read(Play p_Play, Playable.PlayObject p_PlayObject){
		if(p_PlayObject == null)
			return null;
		if(p_PlayObject.getFramePosition() < 0)
			return null;
		if(p_PlayObject.getData() == null)
			return null;

		if(m_LiveCloseSemaphore.enterWorkerSection() == false)
			return null;
		
		Playable.PlayObject o_PlayObject = null;
		
		// get the actual scene bridge
		LiveShowSceneBridge o_ActualSceneBridge = this.m_ActualSceneBridge;
		
		if(o_ActualSceneBridge != null){
			o_PlayObject = o_ActualSceneBridge.read(p_Play, p_PlayObject, null, -1, 1, false);
		} else {
			// read the LiveShowVIP
			o_PlayObject = readInternal(p_Play, p_PlayObject, null, -1, 1, false);
		}

		m_LiveCloseSemaphore.leaveWorkerSection();
		
		// The read above runs even when the VIP is inactive; only its result is withheld.
		if(m_Active == false)
			return null;
		
		return o_PlayObject;
	}

	/**
	 * All tracks read into the same SoundPlayObject. The result is that object if at least one
	 * track returned non-null, otherwise null. An inactive VIP returns the input object unchanged.
	 */
	public Playable.PlayObject readInternal(Play p_Play, Playable.PlayObject p_PlayObject, LiveShowSceneBridge p_LiveShowSceneBridge, long p_ScenebridgeFrameInside, double p_SceneBridgeFadeProgress, boolean p_IsPreObject) {

		if(m_Active == false)
			return p_PlayObject;
		if(p_PlayObject == null)
			return null;
		if(p_PlayObject.getFramePosition() < 0)
			return null;
		if(p_PlayObject.getData() == null)
			return null;
		if(p_PlayObject instanceof PlaySound.SoundPlayObject == false)
			return null;
		
		PlaySound.SoundPlayObject o_SoundPlayObject = (PlaySound.SoundPlayObject)p_PlayObject;
		
		if(m_LiveCloseSemaphore.enterWorkerSection() == false)
			return null;

		PlaySound.SoundPlayObject o_Result = null;
		
		// m_SyncPlay keeps two concurrent reads from writing into the tracks at once.
		synchronized(m_SyncPlay){
			for(int intTrack = 0; intTrack < m_LiveShowVIPTracks.size(); intTrack++){
				
				LiveShowSoundVIPTrack o_LiveShowSoundVIPTrack = (LiveShowSoundVIPTrack)m_LiveShowVIPTracks.get(intTrack);
				if(o_LiveShowSoundVIPTrack != null){
					
					// read the VIP track
					// If there is no object -> skip this track
					PlaySound.SoundPlayObject o_PlayObject = (PlaySound.SoundPlayObject)o_LiveShowSoundVIPTrack.read(p_Play, o_SoundPlayObject, p_LiveShowSceneBridge, p_ScenebridgeFrameInside, p_SceneBridgeFadeProgress, p_IsPreObject);
					if(o_PlayObject != null)
						o_Result = o_SoundPlayObject;
				}
			}
		}
		
		m_LiveCloseSemaphore.leaveWorkerSection();
		
		return o_Result;
	}
	
	/**
	 * Returns the class dependent ImageIcon
	 */
	public ImageIcon getImageIcon() {
		return s_Icon;
	}
	
	public void eventEndOfAction(LiveShowVIP.LiveShowVIPStatus p_LiveShowVIPStatus, boolean p_Success, int p_Action){
		super.eventEndOfAction(p_LiveShowVIPStatus, p_Success, p_Action);
	}
	
	public void setSceneBridgeCursorChanged(LiveShowSceneBridge p_LiveShowSceneBridge){
		// do nothing for sound objects
	}
	
	public long checkSnappingSpecial(long p_ActorFramePosition, int p_ActorLabelType, LiveShowObjectDescription p_LiveShowObjectDescription, boolean p_ObjectItself){
		
		return p_ActorFramePosition;
	}
}
