/*
 * Shows the shared sound-file table model in a JTable, with toolbar buttons to export the list,
 * open the selected files, request a new file load and select matching objects in the timeline,
 * plus a public print method. The constructor builds the components, swaps in the shared model and
 * hooks this panel up as the table's selection listener. Each settled selection change rebuilds
 * m_SelectedSoundHDs and enables or disables the two selection-dependent buttons. Load and open
 * requests are not handled here but forwarded to registered RequestListener objects, copied under
 * a lock before being called. Selecting in the timeline goes through the shared LiveShowSoundVIP.
 */
package PrileNor;

import LanguageTools.LiveLanguagePackage.LiveLanguage;

import LiveShowObjectPackage.LiveShowObjectInterface;
import LiveShowObjectPackage.LiveShowProjectDescription;

import LiveShowVirtualPackage.LiveShowSceneBridge;

import QuadaNo.LiveShowSoundHD;

import RenviLin.LiveShowWaveHeader;

import QuaroNo.LiveShowSoundObject;
import QuaroNo.LiveShowSoundVIP;

import StartPackage.LiveShowSoundSystem;

import SwingToolTipPackage.PopUpToolTip;

import Text.Export_HTML;

import ToolsGraphics.JLabel_ResizeFrame;

import java.awt.Color;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.print.PrintService;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A JPanel to show contents of LiveShowSoundSystem.getSoundHDTableModel().
 */

public class LiveShowSoundHDView extends javax.swing.JPanel implements ListSelectionListener
{
	/**
	 * List of selected LiveShowSoundHD's are referenced here.
	 */
	private ArrayList<LiveShowSoundHD> m_SelectedSoundHDs;
	/**
	 * Lock held while valueChanged clears and rebuilds m_SelectedSoundHDs; valueChanged is the
	 * only place in this class that takes it.
	 */
	private final Object m_SyncSoundHD = new Object();
	
	/**
	 * List of objects to send action set/get requests to.
	 */
	private ArrayList<RequestListener> m_RequestListeners;
	/**
	 * Lock for m_RequestListeners; add, remove and both notify methods take it, and the notify
	 * methods release it before calling any listener.
	 */
	private final Object m_SyncRequestListeners = new Object();
	
	/** 
	 * Construct a LiveShowSoundHDView.
	 */
	public LiveShowSoundHDView()
	{
		// Order matters: the lists must exist before refreshUI reads m_SelectedSoundHDs, and the
		// components must exist before initComponentsFurther configures them.
		initMembers();
		initComponents();
		initComponentsFurther();
		
		LiveLanguage.addLanguageListener(this, null);
		// With nothing selected yet, this disables the timeline and open buttons.
		refreshUI();
	}
	
	/** 
	 * Initialize Java objects
	 */
	private void initMembers()
	{
		m_RequestListeners				= new ArrayList<RequestListener>();
		m_SelectedSoundHDs				= new ArrayList<LiveShowSoundHD>();
	}
	
	/** 
	 * Further component initializations
	 */
	private void initComponentsFurther()
	{
		// The black background shows in the part of the viewport not covered by table rows.
		jScrollPane_SoundHDs.getViewport().setBackground(Color.BLACK);
		
		// Replaces the placeholder model set in initComponents, so the rows come from
		// LiveShowSoundSystem's shared model; finishJTable is then applied to this table.
		jTable_SoundHDs.setModel(LiveShowSoundSystem.getSoundHDTableModel());
		LiveShowSoundSystem.getSoundHDTableModel().finishJTable(jTable_SoundHDs);
		
		// Registering here makes valueChanged run on selection changes, which keeps
		// m_SelectedSoundHDs and the button states in step with the table.
		jTable_SoundHDs.getSelectionModel().addListSelectionListener(this);
		// The same popup instance is set on the table and on all four buttons.
		jTable_SoundHDs.setComponentPopupMenu(PopUpToolTip.getSelfReference());
		jButton_ShowInTimeline.setComponentPopupMenu(PopUpToolTip.getSelfReference());
		jButton_Export.setComponentPopupMenu(PopUpToolTip.getSelfReference());
		jButton_SoundOpenHDFrames.setComponentPopupMenu(PopUpToolTip.getSelfReference());
		jButton_LoadSoundfile.setComponentPopupMenu(PopUpToolTip.getSelfReference());
	}

	/**
	 * Returns the label placed at grid column 2, row 1 with a south-east anchor, the bottom-right
	 * corner of this panel.
	 */
	public JLabel_ResizeFrame getLabel_ResizeFrame()
	{
		return jLabel_ResizeFrame1;
	}
	
	/** 
	 * Initialize/Create this components.
	 */
    private void initComponents() {
        // Builds the widget tree: the table panel fills row 0 across three grid columns, and row 1
        // holds the export toolbar on the west, the sound toolbar on the east and the resize label
        // in the corner. Each toolbar button forwards its click to a private handler method below.
        java.awt.GridBagConstraints gridBagConstraints;

        jLabel_ResizeFrame1 = new JLabel_ResizeFrame();
        jPanel_SoundHDs = new javax.swing.JPanel();
        jScrollPane_SoundHDs = new javax.swing.JScrollPane();
        jTable_SoundHDs = new javax.swing.JTable();
        jToolBar_Print = new javax.swing.JToolBar();
        jButton_Export = new javax.swing.JButton();
        jToolBar_SoundHD = new javax.swing.JToolBar();
        jButton_LoadSoundfile = new javax.swing.JButton();
        jLabel_Seperator = new javax.swing.JLabel();
        jButton_SoundOpenHDFrames = new javax.swing.JButton();
        jLabel_Seperator1 = new javax.swing.JLabel();
        jButton_ShowInTimeline = new javax.swing.JButton();

        setPreferredSize(new java.awt.Dimension(450, 500));
        setLayout(new java.awt.GridBagLayout());

        jLabel_ResizeFrame1.setToolTipText("");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        add(jLabel_ResizeFrame1, gridBagConstraints);

        jPanel_SoundHDs.setMinimumSize(new java.awt.Dimension(200, 200));
        jPanel_SoundHDs.setPreferredSize(new java.awt.Dimension(300, 300));
        jPanel_SoundHDs.setRequestFocusEnabled(false);
        jPanel_SoundHDs.setLayout(new java.awt.GridBagLayout());

        jTable_SoundHDs.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        // Four empty placeholder rows and columns; initComponentsFurther replaces this model, so
        // changes here never reach the running table.
        jTable_SoundHDs.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jTable_SoundHDs.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTable_SoundHDs.setRowHeight(22);
        // Multiple-interval selection lets several sound files be selected at once for the open
        // and show-in-timeline actions.
        jTable_SoundHDs.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jScrollPane_SoundHDs.setViewportView(jTable_SoundHDs);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jPanel_SoundHDs.add(jScrollPane_SoundHDs, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jPanel_SoundHDs, gridBagConstraints);

        jToolBar_Print.setBorder(null);
        jToolBar_Print.setFloatable(false);
        jToolBar_Print.setRollover(true);
        jToolBar_Print.setMaximumSize(new java.awt.Dimension(200, 41));
        jToolBar_Print.setMinimumSize(new java.awt.Dimension(76, 36));
        jToolBar_Print.setPreferredSize(new java.awt.Dimension(100, 36));

        jButton_Export.setIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/Export_html.png"))); // NOI18N
        jButton_Export.setToolTipText("Export the list of soundfiles as excel list (xls)");
        jButton_Export.setContentAreaFilled(false);
        jButton_Export.setFocusable(false);
        jButton_Export.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_Export.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/ButtonPressed.png"))); // NOI18N
        jButton_Export.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton_Export.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_ExportActionPerformed(evt);
            }
        });
        jToolBar_Print.add(jButton_Export);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jToolBar_Print, gridBagConstraints);

        jToolBar_SoundHD.setBorder(null);
        jToolBar_SoundHD.setFloatable(false);
        jToolBar_SoundHD.setRollover(true);
        jToolBar_SoundHD.setMaximumSize(new java.awt.Dimension(200, 36));
        jToolBar_SoundHD.setMinimumSize(new java.awt.Dimension(140, 36));
        jToolBar_SoundHD.setPreferredSize(new java.awt.Dimension(180, 36));

        jButton_LoadSoundfile.setIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/File_Load.png"))); // NOI18N
        jButton_LoadSoundfile.setToolTipText("Load Soundfile");
        jButton_LoadSoundfile.setContentAreaFilled(false);
        jButton_LoadSoundfile.setFocusable(false);
        jButton_LoadSoundfile.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_LoadSoundfile.setMargin(new java.awt.Insets(2, 3, 2, 3));
        jButton_LoadSoundfile.setMaximumSize(new java.awt.Dimension(32, 32));
        jButton_LoadSoundfile.setMinimumSize(new java.awt.Dimension(32, 32));
        jButton_LoadSoundfile.setPreferredSize(new java.awt.Dimension(32, 32));
        jButton_LoadSoundfile.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/ButtonPressed.png"))); // NOI18N
        jButton_LoadSoundfile.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton_LoadSoundfile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_LoadSoundfileActionPerformed(evt);
            }
        });
        jToolBar_SoundHD.add(jButton_LoadSoundfile);

        // The empty labels act as fixed spacers between toolbar buttons, 32 pixels wide by
        // preference and able to shrink to 1.
        jLabel_Seperator.setToolTipText("");
        jLabel_Seperator.setMaximumSize(new java.awt.Dimension(32, 32));
        jLabel_Seperator.setMinimumSize(new java.awt.Dimension(1, 32));
        jLabel_Seperator.setPreferredSize(new java.awt.Dimension(32, 32));
        jToolBar_SoundHD.add(jLabel_Seperator);

        jButton_SoundOpenHDFrames.setIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/Sound_Frame.png"))); // NOI18N
        jButton_SoundOpenHDFrames.setToolTipText("Open Selected SoundFiles");
        jButton_SoundOpenHDFrames.setContentAreaFilled(false);
        jButton_SoundOpenHDFrames.setFocusable(false);
        jButton_SoundOpenHDFrames.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_SoundOpenHDFrames.setMargin(new java.awt.Insets(2, 3, 2, 3));
        jButton_SoundOpenHDFrames.setMaximumSize(new java.awt.Dimension(32, 32));
        jButton_SoundOpenHDFrames.setMinimumSize(new java.awt.Dimension(32, 32));
        jButton_SoundOpenHDFrames.setPreferredSize(new java.awt.Dimension(32, 32));
        jButton_SoundOpenHDFrames.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/ButtonPressed.png"))); // NOI18N
        jButton_SoundOpenHDFrames.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton_SoundOpenHDFrames.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_SoundOpenHDFramesActionPerformed(evt);
            }
        });
        jToolBar_SoundHD.add(jButton_SoundOpenHDFrames);

        jLabel_Seperator1.setToolTipText("");
        jLabel_Seperator1.setMaximumSize(new java.awt.Dimension(32, 32));
        jLabel_Seperator1.setMinimumSize(new java.awt.Dimension(1, 32));
        jLabel_Seperator1.setPreferredSize(new java.awt.Dimension(32, 32));
        jToolBar_SoundHD.add(jLabel_Seperator1);

        jButton_ShowInTimeline.setIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/Timeline_Selection.png"))); // NOI18N
        jButton_ShowInTimeline.setToolTipText("Selects all objects in timeline using this sound file.");
        jButton_ShowInTimeline.setContentAreaFilled(false);
        jButton_ShowInTimeline.setFocusable(false);
        jButton_ShowInTimeline.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButton_ShowInTimeline.setIconTextGap(0);
        jButton_ShowInTimeline.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jButton_ShowInTimeline.setMaximumSize(new java.awt.Dimension(32, 32));
        jButton_ShowInTimeline.setMinimumSize(new java.awt.Dimension(32, 32));
        jButton_ShowInTimeline.setPreferredSize(new java.awt.Dimension(32, 32));
        jButton_ShowInTimeline.setPressedIcon(new javax.swing.ImageIcon(getClass().getResource("/IconsPackage/ButtonPressed.png"))); // NOI18N
        jButton_ShowInTimeline.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        jButton_ShowInTimeline.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_ShowInTimelineActionPerformed(evt);
            }
        });
        jToolBar_SoundHD.add(jButton_ShowInTimeline);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jToolBar_SoundHD, gridBagConstraints);
    }

	/**
	 * Get the LiveShowSoundHD for supplied row index.
	 */
	public LiveShowSoundHD getLiveShowSoundHD(int p_Index)
	{
		// The index is into the shared model's list, not the table's view; a negative index, or 3
		// for a model of size 3, yields null instead of an exception.
		if ( p_Index < 0 || p_Index >= LiveShowSoundSystem.getSoundHDTableModel().size() )
		{
			return null;
		}
		return LiveShowSoundSystem.getSoundHDTableModel().get(p_Index);
	}

	/**
	 * Get the size of getSoundHDTableModel
	 */
	public int getLiveShowSoundHDCount()
	{
		// Counts the shared model's rows, which can differ from the JTable's view row count that
		// export and print use.
		return LiveShowSoundSystem.getSoundHDTableModel().size();
	}
	
	/**
	 * Clear current selected LiveShowSoundHD objects.
	 */
	public void clearSelectedSoundHDs()
	{
		// Selection is cleared through the model, which is given this table to act on; refreshUI
		// then sets the buttons from m_SelectedSoundHDs as it stands.
		LiveShowSoundSystem.getSoundHDTableModel().clearSelection(jTable_SoundHDs);
		refreshUI();
	}

	/**
	 * Add selection of LiveShowSoundHD object.
	 */
	public void addSelectedSoundHD( LiveShowSoundHD p_LiveShowSoundHD )
	{
		// A null sound file is ignored and leaves selection and buttons untouched.
		if ( p_LiveShowSoundHD == null )
		{
			return;
		}

		// The selection change goes through the model, which is given this table to act on.
		LiveShowSoundSystem.getSoundHDTableModel().addSelectedLiveShowSoundHD(jTable_SoundHDs, p_LiveShowSoundHD);
		refreshUI();
	}

	/**
	 * Scroll to selected sound object.
	 */
	public void scrollToSelection()
	{
		// Delegates to the model, which is given this table to scroll.
		LiveShowSoundSystem.getSoundHDTableModel().scrollToSelection(jTable_SoundHDs);
	}

	/**
	 * Update components regarding enabled/disabled states. 
	 */
    private void refreshUI()
    {
        // Counts entries, including null placeholders that valueChanged stores for rows it cannot
        // resolve, so one unresolved selected row still enables both buttons.
        if ( m_SelectedSoundHDs.size() <= 0 )
        {
            jButton_ShowInTimeline.setEnabled(false);
            jButton_SoundOpenHDFrames.setEnabled(false);
        }
        else
        {
            jButton_ShowInTimeline.setEnabled(true);
            jButton_SoundOpenHDFrames.setEnabled(true);
        }
    }
    
    /**
     * Selects in the timeline every object whose sound file is among the selected files. The
     * previous timeline selection is cleared first, so the result reflects only this table; with
     * files A and B selected and three objects using A, B and C, the first two end up selected.
     */
    private void jButton_ShowInTimelineActionPerformed(java.awt.event.ActionEvent evt)
    {
    	if ( m_SelectedSoundHDs == null )
    	{
    		return;
    	}

    	// Without the sound VIP the button does nothing and the timeline selection is left as it
    	// was.
    	LiveShowSoundVIP o_LiveShowSoundVIP = LiveShowSoundSystem.getLiveShowSoundVIP();
    	if ( o_LiveShowSoundVIP == null )
    	{
    		return;
    	}

    	o_LiveShowSoundVIP.clearSelectedObjects(true);
    	
    	int intObject;
    	for ( intObject = 0; intObject < o_LiveShowSoundVIP.getLiveShowObjectInterfaceCount(); intObject++ )
    	{
    		LiveShowObjectInterface o_LiveShowObjectInterface = o_LiveShowSoundVIP.getLiveShowObjectInterface( intObject );
    		// Every object that is neither null nor a scene bridge must be a LiveShowSoundObject,
    		// because the next line casts it without a check.
    		if ( o_LiveShowObjectInterface == null || o_LiveShowObjectInterface instanceof LiveShowSceneBridge )
    		{
    			continue;
    		}
    		LiveShowSoundObject o_LiveShowSoundObject = (LiveShowSoundObject) o_LiveShowObjectInterface;
    		// ArrayList.contains compares with equals, so matching depends on LiveShowSoundHD's
    		// equality.
    		if ( m_SelectedSoundHDs.contains(o_LiveShowSoundObject.getLiveShowSoundHD()) )
    		{
    			o_LiveShowSoundVIP.addSelectedObject(o_LiveShowObjectInterface);
    		}
    	}
    	// The timeline is brought to the front only when at least one object matched.
    	if ( o_LiveShowSoundVIP.getSelectedObjectsCount() > 0 )
    	{
    		o_LiveShowSoundVIP.toFront();
    	}
    }

    private void jButton_SoundOpenHDFramesActionPerformed(java.awt.event.ActionEvent evt)
    {
    	if ( m_SelectedSoundHDs == null )
    	{
    		return;
    	}
    	
    	// Passes the panel's own selection list, not a copy, so listeners see later changes
    	// valueChanged makes to it unless they copy it themselves.
    	notifyRequestListeners_LoadSoundFile(m_SelectedSoundHDs);
    }
    
    private void jButton_LoadSoundfileActionPerformed(java.awt.event.ActionEvent evt)
    {
    	// Sends the argument-free load request, which does not depend on the table selection;
    	// refreshUI never disables this button.
    	notifyRequestListeners_LoadSoundFile();
    }
    
	/** 
	 * Export soundfiles information into excel list 
	 */
    private void jButton_ExportActionPerformed(java.awt.event.ActionEvent evt)
    {
		// The shared model is fetched once and used for every row lookup below.
		LiveShowSoundHD.SoundHDTableModel o_SoundHDTableModel = LiveShowSoundSystem.getSoundHDTableModel();
    	if ( o_SoundHDTableModel == null )
    	{
    		return;
    	}
		// Uses the view row count, so an empty table exits before any export is started.
		int intRowCount = jTable_SoundHDs.getRowCount();
		if ( intRowCount <= 0 )
		{
			return;
		}
		// A false start aborts before any table output; export_End is reached only after a
		// successful start.
		if ( Export_HTML.export_Start( LiveShowSoundSystem.getLiveShowProjectDescription(), "Sound" ) == false )
		{
			return;
		}
		
		// Add labels defined here, not in jTable_SoundHDs:
		final int intLabelCount = 4;
		final int intIndexFileName 		= 0;
		final int intIndexInfoTitle 	= 1;
		final int intIndexInfoArtist 	= 2;
		final int intIndexInfoProduct 	= 3;
		// The same list carries the column headings first and is then overwritten with each row's
		// cell values, so its four slots keep their positions for headings and rows alike.
		ArrayList<Object> o_ArrayListLabels = new ArrayList<Object>( intLabelCount );
		ArrayList<Integer> o_ArrayListColumnFormats = new ArrayList<Integer>( intLabelCount );
		int intLabel;
		for ( intLabel = 0; intLabel < intLabelCount; intLabel++ )
		{
			o_ArrayListLabels.add( null );
			o_ArrayListColumnFormats.add( null );
		}
		// Headings come from the model's column-name constants, so the export always has these
		// four columns whatever the table shows.
		o_ArrayListLabels.set(intIndexFileName,		LiveShowSoundHD.SoundHDTableModel.COLUMN_FILENAME);
		o_ArrayListLabels.set(intIndexInfoTitle,	LiveShowSoundHD.SoundHDTableModel.COLUMN_INFOTITLE );
		o_ArrayListLabels.set(intIndexInfoArtist,	LiveShowSoundHD.SoundHDTableModel.COLUMN_INFOARTIST );
		o_ArrayListLabels.set(intIndexInfoProduct,	LiveShowSoundHD.SoundHDTableModel.COLUMN_INFOPRODUCT );

		// Per-column formats are passed straight to Export_HTML: 0 for the file-name column and 2
		// for the three info columns.
		o_ArrayListColumnFormats.set( intIndexFileName,			0 );
		o_ArrayListColumnFormats.set( intIndexInfoTitle,		2 );
		o_ArrayListColumnFormats.set( intIndexInfoArtist,		2 );
		o_ArrayListColumnFormats.set( intIndexInfoProduct,		2 );
		
		Export_HTML.export_TableStart( o_ArrayListLabels, o_ArrayListColumnFormats );
		int intRow;
		LiveShowSoundHD o_LiveShowSoundHD;
		for ( intRow = 0; intRow < intRowCount; intRow++ )
		{
			try
			{
				// Each view row is mapped to its model row, so rows come out in the table's
				// displayed order; any failure in the mapping or lookup skips that row instead of
				// ending the export.
				int intModelRow = jTable_SoundHDs.convertRowIndexToModel( intRow );
				o_LiveShowSoundHD = o_SoundHDTableModel.getLiveShowSoundHD(intModelRow);
			}
			catch ( Exception e )
			{
				o_LiveShowSoundHD = null; 
			}

			if ( o_LiveShowSoundHD != null )
			{
				LiveShowWaveHeader o_LiveShowWaveHeader = o_LiveShowSoundHD.getLiveShowWaveHeader();
				File o_File = o_LiveShowSoundHD.getSoundFile();
				// Rows without a file are left out; a file with no wave header still gets a row
				// with empty title, artist and product.
				if ( o_File != null )
				{
					// File name and parent folder share one cell on two lines; a file /music/a.wav
					// gives "a.wav" then "/music".
					o_ArrayListLabels.set( intIndexFileName, o_File.getName() + "\n" + o_File.getParent() );
					if ( o_LiveShowWaveHeader != null )
					{
						o_ArrayListLabels.set( intIndexInfoTitle, 	o_LiveShowWaveHeader.getInfo_Title());
						o_ArrayListLabels.set( intIndexInfoArtist, 	o_LiveShowWaveHeader.getInfo_Artist());
						o_ArrayListLabels.set( intIndexInfoProduct, o_LiveShowWaveHeader.getInfo_Product());
					}
					else
					{
						o_ArrayListLabels.set( intIndexInfoTitle, 	"" );
						o_ArrayListLabels.set( intIndexInfoArtist, 	"" );
						o_ArrayListLabels.set( intIndexInfoProduct, "" );
					}
					Export_HTML.export_TableAddRow( o_ArrayListLabels );
				}
			}
		}
    	// Closes the export even when no row qualified, leaving a table with headings only.
    	Export_HTML.export_End();
    }
    
    /**
     * Prints the table through JTable.print, scaled to page width, with the project name as header
     * and the page number as footer; an empty table returns before any dialog appears.
     */
    public void printSoundHDTable( LiveShowProjectDescription p_LiveShowProjectDescription )
    {
		MessageFormat o_MessageFormatHeader = null; 
		MessageFormat o_MessageFormatFooter = null; 
		PrintRequestAttributeSet o_PrintRequestAttributeSet = null; 
		PrintService o_PrintService = null;
		int intRowCount = jTable_SoundHDs.getRowCount();
		if ( intRowCount <= 0 )
		{
			return;
		}
		// JTable.print fills {0} with the page number, so the footer reads 1, 2, 3 and so on.
		o_MessageFormatFooter = new MessageFormat( "{0,number,integer}" );
		// Without a project description the header stays null and pages print with no header.
		if ( p_LiveShowProjectDescription != null )
		{
			// The project name is quoted, so its apostrophes and braces print as they are.
			o_MessageFormatHeader = new MessageFormat( "'" + p_LiveShowProjectDescription.getProjectName().replace( "'", "''" ) + "'" );
		}
		try
		{
			// Shows the print dialog, prints without a progress dialog on the calling thread, and
			// uses the default attributes and printer. Cancellation ends silently; an error is
			// shown to the user.
			jTable_SoundHDs.print
				( JTable.PrintMode.FIT_WIDTH,
				  o_MessageFormatHeader, o_MessageFormatFooter, 
				  true, o_PrintRequestAttributeSet,
				  false, o_PrintService );
		}
		catch ( Exception e )
		{
			// A print failure is passed to the sound system's error reporter with the exception's
			// class name and message; String.valueOf turns a null message into the text null.
			LiveShowSoundSystem.notifyError( e, "Print", e.getClass().getSimpleName(), String.valueOf( e.getMessage() ) );
		}
    }
    
    /**
     * Updates the list of selected LiveShowSoundHD objects on table selection changes.
     */
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		// Intermediate events during a drag are ignored; the list is rebuilt once the selection
		// settles.
		if ( e.getValueIsAdjusting() )
		{
			return;
		}
		e.getFirstIndex();
		e.getLastIndex();
		LiveShowSoundHD o_LiveShowSoundHD = null;
		// Rebuilding from getSelectedRows, not from the event's index range, keeps the list equal
		// to the whole current selection, in ascending view order.
		synchronized( m_SyncSoundHD )
		{
			m_SelectedSoundHDs.clear();
			int[] intSelectedRows = jTable_SoundHDs.getSelectedRows();
			int intRow;
			for ( intRow = 0; intRow < intSelectedRows.length; intRow++ )
			{
				int intSelectedRow = intSelectedRows[intRow];
				if ( intSelectedRow >= 0 )
				{
					try
					{
						// Selected rows are view indices; converting to model indices keeps the
						// right file when the table is sorted, where view row 0 may be model row
						// 4.
						intSelectedRow = jTable_SoundHDs.convertRowIndexToModel(intSelectedRow);
						o_LiveShowSoundHD = LiveShowSoundSystem.getSoundHDTableModel().get(intSelectedRow);
					}
					catch ( Exception error )
					{
						// A failed lookup prints its message and stores null in that slot, so the
						// list length still equals the number of selected rows.
						System.out.println( error.getMessage() );
						o_LiveShowSoundHD = null;
					}
				}
				else
				{
					o_LiveShowSoundHD = null;
				}
				m_SelectedSoundHDs.add( o_LiveShowSoundHD );
			}
		}
		// Called outside the lock, after the list is complete.
		refreshUI();
	}

	/**
	 * Add the given listener object to set/get action requests.
	 */
	public boolean addRequestListener( RequestListener p_RequestListener )
	{
		// Null is refused with false; a listener already present is not added twice but still
		// reports true.
		if ( p_RequestListener == null )
			return false;
		synchronized( m_SyncRequestListeners )
		{
			if ( m_RequestListeners.contains( p_RequestListener ) )
			{
				return true;
			}
			m_RequestListeners.add( p_RequestListener );
			return true;
		}
	}

	/**
	 * Remove the given listener object from set/get action requests.
	 */
	public boolean removeRequestListener( RequestListener p_RequestListener )
	{
		if ( p_RequestListener == null )
			return false;
		synchronized( m_SyncRequestListeners )
		{
			// Returns false when the listener was never registered, true when it was removed.
			if ( m_RequestListeners.contains( p_RequestListener ) == false )
			{
				return false;
			}
			return m_RequestListeners.remove( p_RequestListener );
		}
	}

	/**
	 * Notify each RequestListener for the need of given LiveShowSoundHD to be loaded.
	 */
	private void notifyRequestListeners_LoadSoundFile( ArrayList<LiveShowSoundHD> p_LiveShowSoundHDs )
	{
		if ( p_LiveShowSoundHDs == null )
		{
			return;
		}
		ArrayList<RequestListener> o_RequestListeners;
		int intListener;
		synchronized( m_SyncRequestListeners )
		{
			if ( m_RequestListeners == null )
			{
				return;
			}
			if ( m_RequestListeners.size() <= 0 )
			{
				return;
			}
			// Listeners are copied under the lock and called after it is released, so a listener
			// may add or remove listeners during its callback without disturbing this loop or
			// blocking on the lock.
			o_RequestListeners = new ArrayList<RequestListener>( m_RequestListeners.size() );
			o_RequestListeners.addAll( m_RequestListeners );
		}

		for ( intListener = 0; intListener < o_RequestListeners.size(); intListener++ )
		{
			RequestListener o_Listener = o_RequestListeners.get(intListener);
			// Every listener gets the same list object.
			o_Listener.requestLoadSoundFile(p_LiveShowSoundHDs);
		}
		// Clearing empties only the copy, not m_RequestListeners.
		o_RequestListeners.clear();
	}

	/**
	 * Notify each RequestListener for the need of a LiveShowSoundHD to be loaded.
	 */
	private void notifyRequestListeners_LoadSoundFile()
	{
		ArrayList<RequestListener> o_RequestListeners;
		int intListener;
		synchronized( m_SyncRequestListeners )
		{
			if ( m_RequestListeners == null )
			{
				return;
			}
			if ( m_RequestListeners.size() <= 0 )
			{
				return;
			}
			// Same copy-then-call pattern as the list variant, so both follow the same rules when
			// listeners change during a callback.
			o_RequestListeners = new ArrayList<RequestListener>( m_RequestListeners.size() );
			o_RequestListeners.addAll( m_RequestListeners );
		}

		for ( intListener = 0; intListener < o_RequestListeners.size(); intListener++ )
		{
			RequestListener o_Listener = o_RequestListeners.get(intListener);
			o_Listener.requestLoadSoundFile();
		}
		o_RequestListeners.clear();
	}

    // Variables declaration - do not modify
    private javax.swing.JButton jButton_Export;
    private javax.swing.JButton jButton_LoadSoundfile;
    private javax.swing.JButton jButton_ShowInTimeline;
    private javax.swing.JButton jButton_SoundOpenHDFrames;
    private JLabel_ResizeFrame jLabel_ResizeFrame1;
    private javax.swing.JLabel jLabel_Seperator;
    private javax.swing.JLabel jLabel_Seperator1;
    private javax.swing.JPanel jPanel_SoundHDs;
    private javax.swing.JScrollPane jScrollPane_SoundHDs;
    /**
     * Holds the shared model after initComponentsFurther; its selection is the source of
     * m_SelectedSoundHDs.
     */
    private javax.swing.JTable jTable_SoundHDs;
    private javax.swing.JToolBar jToolBar_Print;
    private javax.swing.JToolBar jToolBar_SoundHD;
    // End of variables declaration

	/**
	 * Interface to send set/get action requests.
	 */	
	public interface RequestListener
	{
		/**
		 * Called to load given LiveShowSoundHD objects.
		 */
		public void requestLoadSoundFile( ArrayList<LiveShowSoundHD> p_LiveShowSoundHDs );

		/**
		 * Called to load a LiveShowSoundHD object.
		 */
		public void requestLoadSoundFile();
		
	}	
}
