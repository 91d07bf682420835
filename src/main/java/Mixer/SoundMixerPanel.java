/*
 * Shows a name label across the top and, below it, a background panel that holds a single row of
 * sound control components. addSoundControlComponent and removeSoundControlComponent keep the list
 * of controls and the inner panel's children in step, and each add queues a task that tells the
 * new control the inner panel's height. setJarRessources styles the inner panel from jar
 * resources, either a stretched image plus a color read from a loaded class, or a dark gray
 * fallback. The constructor builds the list before the widgets, so both exist before any control
 * is added.
 */
package Mixer;

import JarLoader.JarClassLoader;
import JarLoader.JarResources;

import SynchronizationPackage.EventQueueHandler;

import ToolsGraphics.JPanelBackground;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SoundMixerPanel
extends JPanel
{	// MEMBERS

	/** Sound control components shown in this panel */
	private ArrayList<SoundControlComponent> m_SoundControlComponents;

	// CONSTRUCTOR



	public SoundMixerPanel()
	{
		// Runs first so the control list exists before any caller can add or remove a control.
		initMembers();
		initComponents();
		initComponentsFurther();
	}
	private void initMembers()
	{
		this.m_SoundControlComponents = new ArrayList<SoundControlComponent>();
	}



	/** This method is called from within the constructor to	 * initialize the form.	 */	// <editor-fold defaultstate="collapsed" desc=" Generated Code "> 
	private void initComponents()
	{
		this.jLabel_Name = new JLabel();
        this.jPanel_InnerPanel = new JPanelBackground();
        setLayout(new GridBagLayout());
        this.jLabel_Name.setBackground(new Color(0, 0, 0));
        this.jLabel_Name.setForeground(new Color(255, 255, 255));
        this.jLabel_Name.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder text, replaced once setName is called with a non-null name.
        this.jLabel_Name.setText("jLabel1");
        // Minimum, preferred and maximum sizes are all set, so the label keeps a fixed 20 pixel
        // height while the horizontal fill below stretches its width.
        this.jLabel_Name.setMaximumSize(new Dimension(34, 20));
        this.jLabel_Name.setMinimumSize(new Dimension(34, 20));
        this.jLabel_Name.setOpaque(true);
        this.jLabel_Name.setPreferredSize(new Dimension(34, 20));
        this.jLabel_Name.addMouseListener(new MouseAdapter() 
        {
            public void mouseClicked(MouseEvent evt) {
                jLabel_NameMouseClicked(evt);
            }
        });
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        // The label takes row 0 and only stretches sideways, while the inner panel in row 1 has
        // both weights at 1.0 and takes all remaining space.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(this.jLabel_Name, gridBagConstraints);
        this.jPanel_InnerPanel.addMouseListener(new MouseAdapter() 
        {
            public void mouseClicked(MouseEvent evt) {
                jPanel_InnerPanelMouseClicked(evt);
            }
        });
        this.jPanel_InnerPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(this.jPanel_InnerPanel, gridBagConstraints);
	}	// </editor-fold> 
	private void initComponentsFurther()
	{

	}

	/**
	 * Returns false only for null, and true both when the control is added and when it is already
	 * present, so adding a control twice leaves a single copy. The control supplies its own
	 * GridBagConstraints, which are changed here before being passed to add.
	 */
	public boolean addSoundControlComponent(final SoundControlComponent p_SoundControlComponent)
	{
		if (p_SoundControlComponent == null)
		{
			return false;
		}
		if (this.m_SoundControlComponents.contains(p_SoundControlComponent))
		{
			return true;
		}
		this.m_SoundControlComponents.add(p_SoundControlComponent);
		final GridBagConstraints o_GridBagConstraints = p_SoundControlComponent.getGridBagConstraints();
		o_GridBagConstraints.gridy = 0;
		// Each component takes the column right of the last one in the row, so one added after a
		// removal does not share a column with a remaining component.
		o_GridBagConstraints.gridx = GridBagConstraints.RELATIVE;
		// Vertical fill with weighty 1.0 makes each control as tall as the inner panel, less one
		// pixel of inset at the top and bottom.
		o_GridBagConstraints.weighty = 1.0;
		o_GridBagConstraints.insets.top = 1;
		o_GridBagConstraints.insets.left = 0;
		o_GridBagConstraints.insets.right = 0;
		o_GridBagConstraints.insets.bottom = 1;
		o_GridBagConstraints.fill = GridBagConstraints.VERTICAL;
		this.jPanel_InnerPanel.add(p_SoundControlComponent, o_GridBagConstraints);
		// The inner panel's height is read when the queued task runs, not at add time, and an
		// exception from changedParentHeight only prints its message, so the add still succeeds.
		EventQueueHandler.invokeLater(new Runnable()
		{
			public void run() 
			{
				try
				{
					p_SoundControlComponent.changedParentHeight(jPanel_InnerPanel.getHeight());
				}
				catch (Exception e) 
				{
					System.out.println(e.getMessage());
				}
			}
		});
		p_SoundControlComponent.setVisible(true);
		return true;
	}

	/**
	 * Returns false only for null, and true when the control is removed or was never present. The
	 * control is hidden before it is taken out of the inner panel.
	 */
	public boolean removeSoundControlComponent(final SoundControlComponent p_SoundControlComponent)
	{
		if (p_SoundControlComponent == null)
		{
			return false;
		}
		if (!this.m_SoundControlComponents.contains(p_SoundControlComponent))
		{
			return true;
		}
		this.m_SoundControlComponents.remove(p_SoundControlComponent);
		p_SoundControlComponent.setVisible(false);
		this.jPanel_InnerPanel.remove(p_SoundControlComponent);
		return true;
	}

	@Override
	public void setName(String p_Name)
	{
		// A null name is ignored, so the component name and the label text both stay as they were;
		// setName("Sound") sets both to "Sound".
		if (p_Name == null)
		{
			return;
		}
		super.setName(p_Name);
		this.jLabel_Name.setText(p_Name);
	}

	public void setJarRessources(JarResources p_JarResources)
	{
		// Set in both branches, so the background is painted whether or not resources are given.
		this.jPanel_InnerPanel.setBackgroundOpaque(true);
		if (p_JarResources != null)
		{
			this.jPanel_InnerPanel.setBackgroundStyle(JPanelBackground.BACKGROUNDSTYLE_STRETCHED);
			byte[] o_Bytes = p_JarResources.getResource("LiveShowControls/Background");
			Image o_Image = null;
			if (o_Bytes != null)
			{
				try
				{
					// If the resource is missing or createImage throws, the image stays null and
					// the call below clears any earlier background image.
					o_Image = Toolkit.getDefaultToolkit().createImage(o_Bytes);
				}
				catch (Exception e)
				{
				}
			}
			this.jPanel_InnerPanel.setBackgroundImage(o_Image);
			// COLOR
			JarClassLoader o_JarClassLoader = p_JarResources.getJarClassLoader();
			if (o_JarClassLoader != null)
			{
				try
				{
					// The color comes from a static field of a class loaded through the jar's
					// class loader. A missing class or field, or a value that is not a Color, ends
					// up in the catch and leaves the previous background color in place.
					Class o_Class = o_JarClassLoader.loadClass("LiveShowControls.Colors");
					Field o_Field = o_Class.getDeclaredField("Mixer_Background");
					Color o_Color = (Color)o_Field.get(o_Class);
					this.jPanel_InnerPanel.setBackground(o_Color);
				}
				catch (Exception e) 
				{
					e.getMessage();
				}
			}
		}
		else
		{
			// Without resources the panel has no image and a dark gray color.
			this.jPanel_InnerPanel.setBackgroundImage(null);
			this.jPanel_InnerPanel.setBackground(Color.darkGray);
			this.jPanel_InnerPanel.setBackgroundStyle(JPanelBackground.BACKGROUNDSTYLE_STRETCHED);
		}
	}

	private void jLabel_NameMouseClicked(MouseEvent evt)//GEN-FIRST:event_jLabel_NameMouseClicked
	{

	}//GEN-LAST:event_jLabel_NameMouseClicked

	private void jPanel_InnerPanelMouseClicked(MouseEvent evt)//GEN-FIRST:event_jPanel_InnerPanelMouseClicked
	{

	}//GEN-LAST:event_jPanel_InnerPanelMouseClicked

	/**
	 * Shows the name given through setName.
	 */
	private JLabel jLabel_Name;
	/**
	 * Holds the sound controls in one row and paints the background set by setJarRessources.
	 */
	private JPanelBackground jPanel_InnerPanel;

}
