/*
 * Builds the main mixer view: a black panel holding one SoundMixerPanel named "Sound", whose first
 * control is a main volume control made in the constructor. addMainMixerSoundControlComponent and
 * removeMainMixerSoundControlComponent keep a list of master controls in step with that mixer
 * panel and recompute this panel's preferred size from the list. createSPITRemote and
 * createRemoteMouseActions register the main volume control with the remote action system as a
 * value control plus up and down steps, and as an absolute fader. The fader uses a remembered last
 * input, m_Volume_Old, so it only takes over the volume once it passes the current level. close
 * removes every control in reverse order.
 */
package PrileNor;

import LiveShowPlayPackage.PlayRemoteActions;
import LiveShowPlayPackage.PlayRemoteActions.RemoteAction;
import LiveShowPlayPackage.PlayRemoteActions.RemoteActionListener;

import Mixer.SoundControlComponent;
import Mixer.SoundControl_Volume;
import Mixer.SoundMixerPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class LiveShowSoundMixerMainView
extends JPanel
implements PropertyChangeListener
{	// STATIC

	/**
	 * Identifiers for the three remote entries created in createSPITRemote.
	 */
	public final static String SPITID_MAINSOUND_VOLUME = "mainmixerSound_Volume";
	public final static String SPITID_MAINSOUND_INCREASEVOLUME = "mainmixerSound_IncreaseVolume";
	public final static String SPITID_MAINSOUND_DECREASEVOLUME = "mainmixerSound_DecreaseVolume";

	// MEMBERS

	/** Main volume control */
	private SoundControl_Volume soundControl_VolumeMain;
	
	/** Sound control components of the main mixer */
	private ArrayList<SoundControlComponent> m_MainMixerSoundControlComponents;

	// MOUSE

	private double m_Volume_Old;

	// CONSTRUCTOR



	public LiveShowSoundMixerMainView ()
	{
		super();

		initMembers();
		initComponents();
		initComponentsFurther();
	}
	private void initMembers()
	{
		this.m_MainMixerSoundControlComponents = new ArrayList<SoundControlComponent>();
		// -1 marks that no fader input has arrived yet. A first input scaled from a non-negative
		// value is above it and takes the upward branch.
		this.m_Volume_Old = -1;
	}
	/**
	 * Walks the list from the end, so removing the current entry does not shift entries not yet
	 * visited. Each removal also takes the control out of the mixer panel, and the final clear
	 * empties the list.
	 */
	public void close()
	{
		if (this.m_MainMixerSoundControlComponents != null)
		{
			int intMainSoundControlComponentCount = this.m_MainMixerSoundControlComponents.size();
			for (int intSoundControlComponent = intMainSoundControlComponentCount-1; intSoundControlComponent >= 0; intSoundControlComponent--)
			{
				SoundControlComponent o_SoundControlComponent = this.m_MainMixerSoundControlComponents.get(intSoundControlComponent);
				removeMainMixerSoundControlComponent(o_SoundControlComponent);
			}
			this.m_MainMixerSoundControlComponents.clear();
		}
	}

	/** This method is called from within the constructor to
	 * initialize the form. */	// <editor-fold defaultstate="collapsed" desc=" Generated Code "> 
	private void initComponents()
	{
		// Created here, before initComponentsFurther adds the volume control to it.
		this.soundMixerPanel_MainMixer = new SoundMixerPanel();
        this.setBackground(new Color(0, 0, 0));
        setLayout(new GridBagLayout());
        this.soundMixerPanel_MainMixer.setBackground(new Color(0, 0, 0));
        // This name becomes the mixer label text and is passed as the display group name in
        // createSPITRemote.
        this.soundMixerPanel_MainMixer.setName("Sound");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        add(this.soundMixerPanel_MainMixer, gridBagConstraints);
	}	// </editor-fold> 
	private void initComponentsFurther()
	{
		this.soundControl_VolumeMain = new SoundControl_Volume();
		// The main volume control is the first entry in the list and the leftmost in the row.
		addMainMixerSoundControlComponent(this.soundControl_VolumeMain);
	}

	/**
	 * Null and duplicates are ignored. The control is marked as a master control before it is
	 * placed in the mixer panel. Preferred width is the sum of all preferred widths plus the left
	 * and right insets, while height comes from the last non-null control rather than the tallest.
	 * For example, controls of 40x200 and 30x180 with 2-pixel insets on every side give 74 x 184.
	 */
	public void addMainMixerSoundControlComponent(final SoundControlComponent p_SoundControlComponent)
	{
		if (p_SoundControlComponent == null)
		{
			return;
		}
		if (this.m_MainMixerSoundControlComponents.contains(p_SoundControlComponent))
		{
			return;
		}
		p_SoundControlComponent.setControlMaster(true);
		this.m_MainMixerSoundControlComponents.add(p_SoundControlComponent);
		this.soundMixerPanel_MainMixer.addSoundControlComponent(p_SoundControlComponent);
		p_SoundControlComponent.setVisible(true);
		Dimension o_Dimension = new Dimension(0,0);
		for (int intComponent = 0; intComponent < m_MainMixerSoundControlComponents.size(); intComponent++)
		{
			SoundControlComponent o_SoundControlComponent = m_MainMixerSoundControlComponents.get(intComponent);
			if (o_SoundControlComponent != null)
			{
				Dimension o_Dimension_Component = o_SoundControlComponent.getPreferredSize();
				o_Dimension.width += o_Dimension_Component.width;
				o_Dimension.height = o_Dimension_Component.height;
			}
		}
		Insets o_Insets = getInsets();
		o_Dimension.width += o_Insets.left + o_Insets.right;
		o_Dimension.height += o_Insets.top + o_Insets.bottom;
		super.setPreferredSize(o_Dimension);
	}
	/**
	 * Same size rule as the add method, but the result is raised to the minimum size. With the
	 * list empty the width and height are just the insets, so the minimum size wins.
	 */
	public void removeMainMixerSoundControlComponent(final SoundControlComponent p_SoundControlComponent)
	{
		if (p_SoundControlComponent == null)
		{
			return;
		}
		if (!this.m_MainMixerSoundControlComponents.contains(p_SoundControlComponent))
		{
			return;
		}
		this.m_MainMixerSoundControlComponents.remove(p_SoundControlComponent);
		this.soundMixerPanel_MainMixer.removeSoundControlComponent(p_SoundControlComponent);
		Dimension o_Dimension = new Dimension(0,0);
		for (int intComponent = 0; intComponent < m_MainMixerSoundControlComponents.size(); intComponent++)
		{
			SoundControlComponent o_SoundControlComponent = m_MainMixerSoundControlComponents.get(intComponent);
			if (o_SoundControlComponent != null)
			{
				Dimension o_Dimension_Component = o_SoundControlComponent.getPreferredSize();
				o_Dimension.width += o_Dimension_Component.width;
				o_Dimension.height = o_Dimension_Component.height;
			}
		}
		Insets o_Insets = getInsets();
		o_Dimension.width += o_Insets.left + o_Insets.right;
		o_Dimension.height += o_Insets.top + o_Insets.bottom;
		Dimension o_DimensionMin = getMinimumSize();
		if (o_Dimension.width < o_DimensionMin.width)
		{
			o_Dimension.width = o_DimensionMin.width;
		}
		if (o_Dimension.height < o_DimensionMin.height)
		{
			o_Dimension.height = o_DimensionMin.height;
		}
		super.setPreferredSize(o_Dimension);
	}

	public SoundControl_Volume getSoundControl_Volume()
	{
		return this.soundControl_VolumeMain;
	}

	/**
	 * Registers the main volume control three times: as a value control, and as increase and
	 * decrease steps using the up and down action names. Each entry is labeled with the mixer
	 * panel's name, "Sound".
	 */
	public void createSPITRemote(String p_GroupName)
	{
		this.soundControl_VolumeMain.createSPITRemote_Value(SPITID_MAINSOUND_VOLUME, p_GroupName, this.soundMixerPanel_MainMixer.getName(), null);
		this.soundControl_VolumeMain.createSPITRemote_InDecrease(SPITID_MAINSOUND_INCREASEVOLUME, p_GroupName, this.soundMixerPanel_MainMixer.getName(), PlayRemoteActions.ACTIONNAME_UP);
		this.soundControl_VolumeMain.createSPITRemote_InDecrease(SPITID_MAINSOUND_DECREASEVOLUME, p_GroupName, this.soundMixerPanel_MainMixer.getName(), PlayRemoteActions.ACTIONNAME_DOWN);
	}

	public void createRemoteMouseActions()
	{
		RemoteActionListener o_RemoteActionListener;
		ImageIcon o_ImageIcon;

		// Each step adds a fixed share of the volume range. With a range of 0 to 100 that is 100 *
		// VALUEFACTOR_UPDOWN_PERCENT per call, and the result goes to setVolume as is.
		o_RemoteActionListener = new RemoteActionListener()
		{
			public void doAction(RemoteAction p_RemoteMouseAction, double p_Value)
			{
				double doubleVolume = soundControl_VolumeMain.getVolume();
				double doubleMaxVolume = soundControl_VolumeMain.getVolumeMax();
				double doubleMinVolume = soundControl_VolumeMain.getVolumeMin();
				doubleVolume += (doubleMaxVolume-doubleMinVolume)*PlayRemoteActions.VALUEFACTOR_UPDOWN_PERCENT;
				soundControl_VolumeMain.setVolume(doubleVolume);
			}
		};
		o_ImageIcon = new ImageIcon(getClass().getResource("/IconsPackage/Play_Loudspeaker_32.png"));
		PlayRemoteActions.createRemoteAction(o_RemoteActionListener, o_ImageIcon, "", "actionUp", "sourceIDMainSoundVolume", this.soundControl_VolumeMain.getControlName(), 0);
		
		// Mirror of the up action, subtracting the same share of the range.
		o_RemoteActionListener = new RemoteActionListener()
		{
			public void doAction(RemoteAction p_RemoteMouseAction, double p_Value)
			{
				double doubleVolume = soundControl_VolumeMain.getVolume();
				double doubleMaxVolume = soundControl_VolumeMain.getVolumeMax();
				double doubleMinVolume = soundControl_VolumeMain.getVolumeMin();
				doubleVolume -= (doubleMaxVolume-doubleMinVolume)*PlayRemoteActions.VALUEFACTOR_UPDOWN_PERCENT;
				soundControl_VolumeMain.setVolume(doubleVolume);
			}
		};
		o_ImageIcon = new ImageIcon(getClass().getResource("/IconsPackage/Play_Loudspeaker_32.png"));
		PlayRemoteActions.createRemoteAction(o_RemoteActionListener, o_ImageIcon, "", "actionDown", "sourceIDMainSoundVolume", this.soundControl_VolumeMain.getControlName(), 0);

		// Absolute fader. p_Value is scaled by the range, without adding the minimum, and the
		// volume is only set once the fader has caught it. Catching needs the last input within 1
		// of the current volume and the new input at or past it in the direction of travel. With
		// volume 50, a last input of 49.5 and a new input of 51, it catches and sets 51. With
		// volume 80 and a last input of 51, nothing changes until the fader reaches 80.
		// m_Volume_Old is updated on every call, caught or not.
		o_RemoteActionListener = new RemoteActionListener()
		{
			public void doAction(RemoteAction p_RemoteMouseAction, double p_Value)
			{
				boolean boolVolumeCaught = false;
				double doubleVolume_Input = (soundControl_VolumeMain.getVolumeMax()-soundControl_VolumeMain.getVolumeMin())*p_Value;
				double doubleVolumeActual = soundControl_VolumeMain.getVolume();
				if (doubleVolume_Input > m_Volume_Old)
				{
					if (doubleVolume_Input >= doubleVolumeActual && Math.abs(m_Volume_Old-doubleVolumeActual) < 1)
					{
						boolVolumeCaught = true;
					}
				}
				else
				{
					if (doubleVolume_Input <= doubleVolumeActual && Math.abs(m_Volume_Old-doubleVolumeActual) < 1)
					{
						boolVolumeCaught = true;
					}
				}
				m_Volume_Old = doubleVolume_Input;
				if (boolVolumeCaught)
				{
					soundControl_VolumeMain.setVolume(doubleVolume_Input);
				}
			}
		};
		o_ImageIcon = new ImageIcon(getClass().getResource("/IconsPackage/Play_Loudspeaker_32.png"));
		PlayRemoteActions.createRemoteAction(o_RemoteActionListener, o_ImageIcon, "", "actionFadet", "sourceIDMainSoundVolume", this.soundControl_VolumeMain.getControlName(), 0);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
	}

	/**
	 * The mixer panel that shows the master controls.
	 */
	SoundMixerPanel soundMixerPanel_MainMixer;

}
