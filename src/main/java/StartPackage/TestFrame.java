package StartPackage;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JFrame;

/**
 * Test container JFrame, that will contain all the other components for easy closing, 
 * reopening, minimizing and maximizing.
 */
public class TestFrame extends JFrame {
    
    public TestFrame()
    {
        initComponents();
    }
    
    private void initComponents() {
        // Closing this frame ends the whole application.
        this.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        // The user cannot shrink the window below 400 by 300 pixels.
        this.setMinimumSize( new Dimension( 400, 300) );
        this.getContentPane().setLayout( new GridBagLayout() );
        pack();
    }
    
}
