/*
 * Runs the sound timeline end to end: one or two WAV files go onto two tracks of a
 * LiveShowSoundVIP, and a scene bridge is placed where the second sound starts. Play then crosses
 * the bridge, and the project is saved, reloaded, exported with its sound files and bounced both
 * to one WAV and to one WAV per scene. Last, a one-entry jingle container is installed. The
 * project and the timeline are registered on LiveShowSoundSystem first, and the same timeline,
 * object list and bridge serve every later step. bounce turns the listener-based bounce into a
 * blocking call.
 */
package StartPackage;

import LiveShowObjectPackage.LiveShowJingle;
import LiveShowObjectPackage.LiveShowObjectDescription;
import LiveShowObjectPackage.LiveShowObjectInterface;
import LiveShowObjectPackage.LiveShowProjectDescription;

import LiveShowPlayPackage.Play;

import LiveShowVirtualPackage.LiveShowSceneBridge;
import LiveShowVirtualPackage.LiveShowVIPTrack;
import LiveShowVirtualPackage.LiveShow_ExportDescription;
import LiveShowVirtualPackage.LiveShow_ImportDescription;

import QuadaNo.LiveShowSoundHD;
import QuadaNo.LiveShowSoundTrackbounce;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundObjectDescription;
import QuaroNo.LiveShowSoundVIP;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * Example of a host's part for the sound timeline: builds a LiveShowSoundVIP from the WAV files
 * named on the command line (default fernweh.wav), plays, saves, loads, exports and bounces it.
 */
public class TimelineExample {

    public static void main( final String[] _asArguments ) throws Exception {
        // With one file both tracks use it; files past the second are never read, since only
        // indices 0 and 1 are used.
        String[] stringSoundFiles = ( _asArguments.length > 0 ) ? _asArguments : new String[]{ "fernweh.wav" };
        // Resolved against the working directory, so all output lands under its target/example.
        File o_ExampleFolder = new File( "target/example" ).getAbsoluteFile();

        // The project: its .lsv goes to target/example/project/Example.lsv
        File o_ProjectFolder = new File( o_ExampleFolder, "project" );
        // The mkdirs result is not checked, so an existing folder is simply reused.
        o_ProjectFolder.mkdirs();
        LiveShowProjectDescription o_Project = new LiveShowProjectDescription( o_ProjectFolder.getPath(), "Example" );
        LiveShowSoundSystem.setLiveShowProjectDescription( o_Project );

        // The timeline, with one sound object on each of two new tracks
        LiveShowSoundVIP o_LiveShowSoundVIP = new LiveShowSoundVIP( true );
        LiveShowSoundSystem.setLiveShowSoundVIP( o_LiveShowSoundVIP );
        ArrayList<LiveShowObjectInterface> o_Objects = new ArrayList<LiveShowObjectInterface>();
        long longFrameStart = 0;
        for ( int intTrack = 0; intTrack < 2; intTrack++ ) {
            LiveShowSoundHD o_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD( new File( stringSoundFiles[intTrack % stringSoundFiles.length] ) );
            // A file that cannot be loaded ends the program with status 1.
            if ( o_LiveShowSoundHD == null ) {
                System.err.println( "Can't load " + stringSoundFiles[intTrack % stringSoundFiles.length] );
                System.exit( 1 );
            }
            LiveShowSoundObjectDescription o_Description = LiveShowSoundObjectDescription.poolGet();
            // The object spans the whole sound, from frame 0 to its frame length.
            LiveShowSoundObject o_LiveShowSoundObject = new LiveShowSoundObject( o_Description, o_LiveShowSoundHD, 0, o_LiveShowSoundHD.getFrameLength() );
            // Closed only after the object has been built from it; the bridge description below
            // follows the same order.
            o_Description.close( true );
            LiveShowVIPTrack o_LiveShowVIPTrack = o_LiveShowSoundVIP.createLiveShowVipTrack();
            o_LiveShowVIPTrack.addLiveShowObjectInterface( o_LiveShowSoundObject, longFrameStart );
            o_Objects.add( o_LiveShowSoundObject );
            System.out.println( "Track " + intTrack + ": " + o_LiveShowSoundHD.getSoundFile() + " at frame " + longFrameStart );
            // The second sound starts one second before the first one ends
            if ( intTrack == 0 ) longFrameStart = Math.max( 0, o_LiveShowSoundHD.getFrameLength() - 44100 );
        }

        // A scene bridge of one second where the second sound starts
        LiveShowObjectDescription o_BridgeDescription = LiveShowSoundObjectDescription.poolGet();
        o_BridgeDescription.setObjectType( 2 );
        o_BridgeDescription.setName( "Scene 2" );
        o_BridgeDescription.setFrameLength( 44100 );
        // Fade-in and fade-out are each as long as the bridge itself.
        o_BridgeDescription.setFrameFadeInLength( 44100 );
        o_BridgeDescription.setFrameFadeOutLength( 44100 );
        LiveShowSceneBridge o_LiveShowSceneBridge = o_LiveShowSoundVIP.createLiveShowSceneBridge( o_BridgeDescription );
        o_BridgeDescription.close( true );
        // longFrameStart still holds track 1's start from the loop.
        o_LiveShowSoundVIP.addLiveShowSceneBridge( o_LiveShowSceneBridge, longFrameStart );
        // Kept with the two sound objects, so the first bounce gets all three.
        o_Objects.add( o_LiveShowSceneBridge );
        System.out.println( "Scene bridge \"Scene 2\" at frame " + longFrameStart );

        // Plays through the mixers: the first scene, then a go to the bridge, which crossfades into the second scene
        Play o_Play = o_LiveShowSoundVIP.getPlay();
        Play.PlaySynchronisizer o_PlaySynchronisizer = new Play.PlaySynchronisizer();
        o_Play.setPlaySynchronizer( o_PlaySynchronisizer );
        o_PlaySynchronisizer.actionPlayStart();
        Thread.sleep( 2000 );
        // Jumps after 2000 ms of play; the next sleep adds 3000 ms, giving the 5 s in the
        // printout.
        o_LiveShowSoundVIP.gotoSceneBridge( o_LiveShowSceneBridge, false, false );
        Thread.sleep( 3000 );
        o_PlaySynchronisizer.actionPlayStop();
        System.out.println( "Played 5 s, crossfading at 2 s, up to frame " + o_Play.getPlayCursor() );

        // Saves the .lsv and loads it into a new timeline
        LiveShowSoundVIP.saveSoundVIP( o_LiveShowSoundVIP, o_Project, new LiveShow_ExportDescription( true, true ) );
        // Loaded into a separate, new timeline, so the printed count is that of the reloaded one.
        LiveShowSoundVIP o_LoadedVIP = LiveShowSoundVIP.loadLiveShowSoundVIP( new LiveShowSoundVIP( false ), o_Project, new LiveShow_ImportDescription( true ), null );
        System.out.println( "Saved " + o_Project.getProjectPathName() + ".lsv and loaded it back: " + o_LoadedVIP.getLiveShowObjectInterfaceCount() + " objects and bridges" );

        // Exports the project with its sound files
        File o_ExportFolder = new File( o_ExampleFolder, "export" );
        o_ExportFolder.mkdirs();
        LiveShowProjectDescription o_ExportProject = new LiveShowProjectDescription( o_ExportFolder.getPath(), "Example" );
        LiveShowSoundSystem.exportedFileList_Clear();
        // Saves the same timeline again, now into the export project and with a different export
        // description.
        LiveShowSoundVIP.saveSoundVIP( o_LiveShowSoundVIP, o_ExportProject, new LiveShow_ExportDescription( false, true ) );
        System.out.println( "Exported to " + o_ExportProject.getProjectPathName() + ".lsv with the sound files in " + new File( o_ExportFolder, "SoundFiles" ) );

        // Bounces all to one WAV, then one WAV per scene
        File o_BounceFile = new File( o_ExampleFolder, "bounce.wav" );
        LiveShowSoundTrackbounce o_Trackbounce = new LiveShowSoundTrackbounce();
        o_Trackbounce.setLiveShowSoundVip( o_LiveShowSoundVIP );
        o_Trackbounce.setLiveShowObjectInterfaces( o_Objects );
        o_Trackbounce.setWaveFile( o_BounceFile );
        bounce( o_Trackbounce, false );
        System.out.println( "Bounced to " + o_BounceFile );

        File o_ScenesFolder = new File( o_ExampleFolder, "scenes" );
        o_ScenesFolder.mkdirs();
        // A new bouncer, so the listener and object list given to the first one are not on it.
        o_Trackbounce = new LiveShowSoundTrackbounce();
        o_Trackbounce.setLiveShowSoundVip( o_LiveShowSoundVIP );
        o_Trackbounce.clearSceneBridgePairs();
        // Scene 0 runs between null and the bridge, scene 1 between the bridge and null.
        o_Trackbounce.addSceneBridgePair( 0, null, o_LiveShowSceneBridge );
        o_Trackbounce.addSceneBridgePair( 1, o_LiveShowSceneBridge, null );
        // A folder this time, matching the true multiple-files flag passed to bounce.
        o_Trackbounce.setWaveFile( o_ScenesFolder );
        bounce( o_Trackbounce, true );
        System.out.println( "Bounced one WAV per scene to " + o_ScenesFolder );

        // Hands in a jingle container holding the first sound object, and reads it back
        final LiveShowObjectInterface o_JingleObject = o_Objects.get( 0 );
        // The container reports one jingle and returns the first sound object for every index.
        LiveShowSoundSystem.setJingleContainer( new LiveShowJingle.JingleContainerInterface(){
            public int getJingleViewCount() {
                return 1;
            }
            public LiveShowJingle.JingleInterface getJingleView( int p_Index ) {
                return new LiveShowJingle.JingleInterface(){
                    public LiveShowObjectInterface getLiveShowObject() {
                        return o_JingleObject;
                    }
                };
            }
        });
        System.out.println( "Jingles: " + LiveShowSoundSystem.getJingleObjectCount()
            + ", by index: " + LiveShowSoundSystem.getJingleObject( 0 ).getSourceName()
            + ", by ID: " + LiveShowSoundSystem.getJingleObject( o_JingleObject.getID() ).getDescription().getSourceName() );

        System.exit( 0 );
    }

    // Bounces and waits until the bounce is ready
    private static void bounce( LiveShowSoundTrackbounce p_Trackbounce, boolean p_MultipleFiles ) throws InterruptedException {
        // Counted down only by trackbounceReady, so await returns only after that.
        final CountDownLatch o_Ready = new CountDownLatch( 1 );
        // Added before trackbounce starts, so a bounce that finishes at once still counts the
        // latch down.
        p_Trackbounce.addTrackbounceListener( new LiveShowSoundTrackbounce.Trackbounce_Listener(){
            public void trackbounceProgress_Files( int p_IndexFile, int p_CountFiles ) {}
            public void trackbounceProgress( long p_Position, long p_Length ) {}
            // An exception is only printed and does not count the latch down, so the wait goes on
            // until trackbounceReady is called.
            public void trackbounceException( Exception p_Exception ) {
                System.err.println( p_Exception.getMessage() );
            }
            public void trackbounceStart( LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce ) {}
            public void trackbounceReady( LiveShowSoundTrackbounce p_LiveShowSoundTrackbounce ) {
                o_Ready.countDown();
            }
        });
        p_Trackbounce.trackbounce( p_MultipleFiles );
        o_Ready.await();
    }
}
