package StartPackage;

import PrileNor.LiveShowSoundHDInternalFrame;
import PrileNor.LiveShowSoundHDView;
import PrileNor.LiveShowSoundMixerMainView;
import PrileNor.LiveShowSoundMixersInternalFrame;

import QuadaNo.LiveShowSoundHD;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

public class Main {

    public Main() {
    }

    public static void main( final String[] _asArguments ) {
        // Swing components are built on the event dispatch thread, so all setup runs inside this
        // Runnable.
        EventQueue.invokeLater( new Runnable(){
            public void run() {
                try {
                    // Creates the test containter JFrame
                    JFrame o_TestFrame = new TestFrame();
                    o_TestFrame.setLayout( new GridBagLayout() );
                    o_TestFrame.setVisible( true );

                    // Creates a JDesktopPane, that will have a number of JInternalFrames inside it
                    JDesktopPane o_DesktopPane = new JDesktopPane();
                    o_DesktopPane.setVisible( true );

                    // Adds the JDesktopPane as a component to the main container JFrame and fill the desktop area
                    GridBagConstraints o_GridBagConstraints 
                        = new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 );
                    o_TestFrame.getContentPane().add( o_DesktopPane, o_GridBagConstraints );

                    // Create a JInternalFrame that contains the volume mixers
                    LiveShowSoundMixersInternalFrame o_LiveShowSoundMixersInternalFrame = new LiveShowSoundMixersInternalFrame();
                    // An internal frame starts with zero size and would not appear without an
                    // explicit size.
                    o_LiveShowSoundMixersInternalFrame.setSize( new Dimension( 350, 400 ) );
                    o_DesktopPane.add( o_LiveShowSoundMixersInternalFrame );
                    o_LiveShowSoundMixersInternalFrame.setVisible( true );

                    // Load the audio file and create a LiveShowSoundHD from it
                    File o_AudioFile = new File( "fernweh.wav" );
                    LiveShowSoundHD o_LiveShowSoundHD = LiveShowSoundSystem.createLiveShowSoundHD( o_AudioFile );

                    // Creates a frame with a new LiveShowHD instance as subject to loop and draw from
                    LiveShowSoundHDInternalFrame o_LiveShowSoundHDInternalFrame = new LiveShowSoundHDInternalFrame( o_LiveShowSoundHD );
                    o_DesktopPane.add( o_LiveShowSoundHDInternalFrame );
                    o_LiveShowSoundHDInternalFrame.setVisible( true );
                    // Placed at x 400, 50 pixels right of the 350-wide mixer frame, so the two do
                    // not overlap.
                    o_LiveShowSoundHDInternalFrame.setLocation( 400, 0 );
                    
                    // Creates a JInternalFrame with the sound library, that loads and opens sound files on request
                    LiveShowSoundHDView o_LiveShowSoundHDView = LiveShowSoundSystem.getLiveShowSoundHDView();
                    o_LiveShowSoundHDView.addRequestListener( new LiveShowSoundHDView.RequestListener(){
                        public void requestLoadSoundFile( ArrayList<LiveShowSoundHD> p_LiveShowSoundHDs ) {
                            for ( LiveShowSoundHD o_SelectedSoundHD : p_LiveShowSoundHDs )
                                openSoundFrame( o_DesktopPane, o_SelectedSoundHD );
                        }
                        public void requestLoadSoundFile() {
                            File o_SoundFile = LiveShowSoundSystem.loadSoundFile( LiveShowSoundSystem.LOAD_SOUNDFILE, null );
                            if ( o_SoundFile == null ) return;
                            LiveShowSoundSystem.setLastOpenedFilePath( o_SoundFile );
                            openSoundFrame( o_DesktopPane, LiveShowSoundSystem.createLiveShowSoundHD( o_SoundFile ) );
                        }
                    });
                    JInternalFrame o_LibraryFrame = addInternalFrame( o_DesktopPane, "Sound library", o_LiveShowSoundHDView, 0, 410, 760, 300 );
                    o_LiveShowSoundHDView.getLabel_ResizeFrame().setContainer( o_LibraryFrame );

                    // Creates a JInternalFrame with the main volume fader, registered for remote control
                    LiveShowSoundMixerMainView o_LiveShowSoundMixerMainView = new LiveShowSoundMixerMainView();
                    o_LiveShowSoundMixerMainView.createSPITRemote( "Sound" );
                    o_LiveShowSoundMixerMainView.createRemoteMouseActions();
                    addInternalFrame( o_DesktopPane, "Main volume", o_LiveShowSoundMixerMainView, 770, 410, 160, 300 );

                    // Maximize the main window
                    o_TestFrame.setState( JFrame.NORMAL );  // Restore frame ...then...
                    o_TestFrame.setExtendedState( JFrame.MAXIMIZED_BOTH );  // Maximize frame
                    
                } catch( Exception e_Exception ) {
                    // Only Exception is caught, and its message may be null, in which case "null"
                    // is printed.
                    System.err.println( e_Exception.getMessage() );
                }
            }
        });
    }

    // Opens a sound window for a loaded sound
    private static void openSoundFrame( JDesktopPane p_DesktopPane, LiveShowSoundHD p_LiveShowSoundHD ) {
        if ( p_LiveShowSoundHD == null ) return;
        LiveShowSoundHDInternalFrame o_LiveShowSoundHDInternalFrame = new LiveShowSoundHDInternalFrame( p_LiveShowSoundHD );
        // At the cascade position the frame computed
        o_LiveShowSoundHDInternalFrame.setLocation( LiveShowSoundHDInternalFrame.s_LastPosition_X, LiveShowSoundHDInternalFrame.s_LastPosition_Y );
        p_DesktopPane.add( o_LiveShowSoundHDInternalFrame );
        o_LiveShowSoundHDInternalFrame.setVisible( true );
        o_LiveShowSoundHDInternalFrame.toFront();
    }

    // Adds a component in a visible JInternalFrame at the given bounds
    private static JInternalFrame addInternalFrame( JDesktopPane p_DesktopPane, String p_Title, JComponent p_Component, int p_X, int p_Y, int p_Width, int p_Height ) {
        JInternalFrame o_InternalFrame = new JInternalFrame( p_Title, true, false, true, true );
        o_InternalFrame.add( p_Component );
        o_InternalFrame.setBounds( p_X, p_Y, p_Width, p_Height );
        p_DesktopPane.add( o_InternalFrame );
        o_InternalFrame.setVisible( true );
        return o_InternalFrame;
    }
}
