/*
 * Four buttons in a 2 by 2 grid act on the marks of a time bar and on the cursor of its play. Each
 * action first copies the time bar into a local and does nothing when there is no time bar or no
 * play. After close the time bar is null, so every button does nothing.
 */
package LiveShowScrollPackage;

import LiveShowPlayPackage.Play;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

	 /**
	 * LiveShowMarkControlPanel: the buttons for the marks of a {@link LiveShowTimeBar}: add a mark
	 * at the play cursor, delete the mark nearest to it, move the play cursor to the previous or
	 * next mark
	 */
public class LiveShowMarkControlPanel extends JPanel
{
	private LiveShowTimeBar m_LiveShowTimeBar;

	public LiveShowMarkControlPanel( LiveShowTimeBar p_LiveShowTimeBar )
	{
		m_LiveShowTimeBar = p_LiveShowTimeBar;
		setOpaque( false );
		// Buttons fill the grid row by row: previous and next mark on top, add and delete below.
		setLayout( new GridLayout( 2, 2 ));
		addButton( "\u25C0|",	"Previous mark",	new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				actionGotoMark( false );
			}
		});
		addButton( "|\u25B6",	"Next mark",		new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				actionGotoMark( true );
			}
		});
		addButton( "+",			"Add mark at the play cursor",			new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				actionAddMark();
			}
		});
		addButton( "\u2212",	"Delete the mark nearest to the play cursor",	new ActionListener()
		{
			public void actionPerformed( ActionEvent p_ActionEvent )
			{
				actionDeleteMark();
			}
		});
	}

	private void addButton( String p_Text, String p_ToolTip, ActionListener p_ActionListener )
	{
		JButton o_JButton = new JButton( p_Text );
		o_JButton.setToolTipText( p_ToolTip );
		o_JButton.setMargin( new Insets( 0, 0, 0, 0 ));
		o_JButton.setFocusable( false );
		o_JButton.addActionListener( p_ActionListener );
		add( o_JButton );
	}

	public void close()
	{
		m_LiveShowTimeBar = null;
	}

	private void actionAddMark()
	{
		LiveShowTimeBar o_LiveShowTimeBar = m_LiveShowTimeBar;
		if(( o_LiveShowTimeBar == null ) || ( o_LiveShowTimeBar.getPlay() == null )) return;
		// The mark is placed at the cursor as it is at the moment of the click.
		o_LiveShowTimeBar.addMark( o_LiveShowTimeBar.getPlay().getPlayCursor() );
	}

	private void actionDeleteMark()
	{
		LiveShowTimeBar o_LiveShowTimeBar = m_LiveShowTimeBar;
		if(( o_LiveShowTimeBar == null ) || ( o_LiveShowTimeBar.getPlay() == null )) return;
		// When no mark is found, nothing is removed.
		LiveShowTimeBar.Mark o_Mark = o_LiveShowTimeBar.findMarkNearest( o_LiveShowTimeBar.getPlay().getPlayCursor() );
		if( o_Mark != null ) o_LiveShowTimeBar.removeMark( o_Mark );
	}

	private void actionGotoMark( boolean p_Next )
	{
		LiveShowTimeBar o_LiveShowTimeBar = m_LiveShowTimeBar;
		if( o_LiveShowTimeBar == null ) return;
		Play o_Play = o_LiveShowTimeBar.getPlay();
		if( o_Play == null ) return;
		// p_Next chooses the search direction from the cursor. setPlayCursor clamps the mark's
		// frame and sends eventPlayCursorSet, which updates listeners such as the time panel.
		LiveShowTimeBar.Mark o_Mark = o_LiveShowTimeBar.findMark( o_Play.getPlayCursor(), p_Next );
		if( o_Mark != null ) o_Play.setPlayCursor( o_Mark.getFramePosition() );
	}
}
