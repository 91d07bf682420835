/*
 * Draws and operates a vertical fader over the single dimension it creates at construction. A
 * mouse press or drag maps the y position linearly onto the dimension's range between
 * getPositionY_Top and getPositionY_Bottom, snaps to the nearest label of its ControlLabelModel
 * within the snap distance, and sets the value, which fires the dimension's "value" event.
 * paintComponent uses the same mapping to place the level, the scale marks and the block, so value
 * and position agree. showValueSelection offers the labels and a number field in a popup for any
 * list of dimensions.
 */
package LiveShowControls;

import LiveShowControlModels.ControlLabelModel;

import LiveShowControlObjects.ControlObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A vertical fader with one dimension: a block dragged along a track, scale labels from its
 * ControlLabelModel, snapping to the labels, and a popup to select a value.
 */
@SuppressWarnings("serial")
public class JControlSlider extends ControlObject
{
    // Private Constants ==========================================================================
    private static final int BLOCK_HEIGHT = 12;
    /**
     * Colours of the track background, the filled level below the value, the block in normal and
     * master state, the label text, a translucent backing behind each label, and the scale marks.
     */
    private static final Color COLOR_TRACK = new Color(40, 40, 40);
    private static final Color COLOR_LEVEL = new Color(0, 140, 60);
    private static final Color COLOR_BLOCK = new Color(170, 170, 170);
    private static final Color COLOR_BLOCK_MASTER = new Color(220, 150, 40);
    private static final Color COLOR_LABEL = Color.white;
    private static final Color COLOR_LABEL_BACKGROUND = new Color(0, 0, 0, 160);
    private static final Color COLOR_MARK = Color.gray;

    // Private Members ============================================================================
    private ControlLabelModel m_ControlLabelModel;
    private Border m_BlocksBorder;
    private Border m_LabelsBorder;
    private Insets m_TrackInsets;
    /**
     * With 0, only a value exactly on a label counts as a snap, which changes nothing.
     */
    private double m_SnapDistanceTransformed; //distance in value units within which a drag snaps to a label
    private boolean m_IsDragging;
    private int m_DragOffsetY; //distance of the mouse from the block's centre when the drag started

    // Constructors ===============================================================================

    public JControlSlider()
    {
        //one dimension
        createControlDimension();

        m_ControlLabelModel = new ControlLabelModel();
        m_BlocksBorder = null;
        m_LabelsBorder = null;
        // Zero insets until setTrackInsets, so the track fills the whole component.
        m_TrackInsets = new Insets(0, 0, 0, 0);
        m_SnapDistanceTransformed = 0.0;
        m_IsDragging = false;
        m_DragOffsetY = 0;
        setOpaque(false);

        //drag the block
        MouseAdapter o_MouseAdapter = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                // Only the left button starts a drag; mouseDragged ignores everything else because
                // m_IsDragging stays false.
                if(evt.getButton() != MouseEvent.BUTTON1){return;}
                int intBlockY = getPositionY(getControlDimension().getValue());
                // A press on the block keeps its distance; a press beside it moves the block there.
                if(Math.abs(evt.getY() - intBlockY) <= BLOCK_HEIGHT / 2){m_DragOffsetY = evt.getY() - intBlockY;}
                else{m_DragOffsetY = 0;}
                // Example: with the block centred at y 100, a press at 104 is on it (4 <= 6) and
                // stores offset 4, so dragging to 124 puts the centre at 120; a press at 150
                // stores 0 and the block jumps to 150.
                m_IsDragging = true;
                // The press itself sets a value, so a click beside the block moves it there even
                // without a drag.
                setValueFromPositionY(evt.getY() - m_DragOffsetY);
            }

            @Override
            public void mouseDragged(MouseEvent evt)
            {
                if(!m_IsDragging){return;}
                setValueFromPositionY(evt.getY() - m_DragOffsetY);
            }

            @Override
            public void mouseReleased(MouseEvent evt)
            {
                // Any button release ends the drag.
                m_IsDragging = false;
            }
        };
        addMouseListener(o_MouseAdapter);
        addMouseMotionListener(o_MouseAdapter);
    }

    // Getter + Setter ============================================================================

    public ControlLabelModel getControlLabelModel(){return m_ControlLabelModel;}

    /**
     * the slider's only dimension
     */
    public ControlDimension getControlDimension(){return getControlDimension(0);}

    /**
     * The dimension does not repaint its control, so the slider's setters add the repaint.
     */
    public void setValue(double p_Value)
    {
        getControlDimension().setValue(p_Value);
        repaint();
    }

    public void setValueMaximum(double p_ValueMaximum)
    {
        getControlDimension().setValueMaximum(p_ValueMaximum);
        repaint();
    }

    /**
     * border of the draggable block
     */
    public void setBlocksBorder(Border p_Border)
    {
        m_BlocksBorder = p_Border;
        repaint();
    }

    /**
     * border of each scale label
     */
    public void setLabelsBorder(Border p_Border)
    {
        m_LabelsBorder = p_Border;
        repaint();
    }

    /**
     * a drag snaps to a label's value when it comes within this distance (in value units)
     */
    public void setSnapDistanceTransformed(double p_SnapDistance){m_SnapDistanceTransformed = p_SnapDistance;}

    /**
     * insets of the track inside the slider; the block spans the full width
     */
    public void setTrackInsets(Insets p_Insets)
    {
        // Copied, so later changes to the caller's Insets object do not move the track without a
        // repaint.
        m_TrackInsets = (Insets)p_Insets.clone();
        repaint();
    }

    /**
     * adds a listener for a property of the dimension at index
     */
    public void addDimensionPropertyChangeListener(String p_PropertyName, PropertyChangeListener p_PropertyChangeListener, int p_DimensionIndex)
    {
        // An unknown index is ignored silently; this slider only has index 0.
        ControlDimension o_ControlDimension = getControlDimension(p_DimensionIndex);
        if(o_ControlDimension == null){return;}
        o_ControlDimension.addPropertyChangeListener(p_PropertyName, p_PropertyChangeListener);
    }

    // Value selection ============================================================================

    /**
     * Shows a popup at the screen position to select the value of each dimension: its scale
     * labels and a number field. Nothing is shown while the invoker is not on screen.
     */
    public void showValueSelection(Component p_Invoker, ArrayList<ControlObject.ControlDimension> p_ControlDimensions, int p_XOnScreen, int p_YOnScreen)
    {
        if(p_Invoker == null || p_ControlDimensions == null){return;}
        // getLocationOnScreen below throws when the invoker is not showing, so the method returns
        // early instead.
        if(!p_Invoker.isShowing()){return;}

        JPopupMenu o_JPopupMenu = new JPopupMenu();
        // One titled section per dimension; the dimensions may belong to controls other than this
        // slider.
        for(final ControlObject.ControlDimension o_ControlDimension : p_ControlDimensions)
        {
            if(o_ControlDimension == null){continue;}

            //title
            JLabel o_JLabel = new JLabel(o_ControlDimension.getDimensionName());
            o_JLabel.setFont(o_JLabel.getFont().deriveFont(Font.BOLD));
            o_JPopupMenu.add(o_JLabel);

            //the scale labels of the dimension's slider
            if(o_ControlDimension.getControlObject() instanceof JControlSlider)
            {
                ControlLabelModel o_ControlLabelModel = ((JControlSlider)o_ControlDimension.getControlObject()).getControlLabelModel();
                for(final ControlLabelModel.ControlLabelDescription o_ControlLabelDescription : o_ControlLabelModel.getControlLabelDescriptions())
                {
                    JMenuItem o_JMenuItem = new JMenuItem(o_ControlLabelDescription.getText(), o_ControlLabelDescription.getIcon());
                    o_JMenuItem.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent evt)
                        {
                            // Setting the dimension fires "value" but does not repaint;
                            // setValueManuallyIsReady makes the owning control show the new value.
                            o_ControlDimension.setValue(o_ControlLabelDescription.getValue());
                            o_ControlDimension.getControlObject().setValueManuallyIsReady();
                        }
                    });
                    o_JPopupMenu.add(o_JMenuItem);
                }
            }

            //any value
            final JSpinner o_JSpinner = new JSpinner(new SpinnerNumberModel(o_ControlDimension.getValue(), o_ControlDimension.getValueMinimum(), o_ControlDimension.getValueMaximum(), 1.0));
            o_JSpinner.addChangeListener(new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent evt)
                {
                    // Fires on every spinner change, arrows and typed entries alike, so the
                    // dimension follows each step.
                    o_ControlDimension.setValue(((Number)o_JSpinner.getValue()).doubleValue());
                    o_ControlDimension.getControlObject().setValueManuallyIsReady();
                }
            });
            o_JPopupMenu.add(o_JSpinner);
        }

        // Converts screen coordinates to the invoker's own: an invoker at screen (300, 200) and a
        // request at (350, 260) show the popup at (50, 60) inside it.
        Point o_Point = p_Invoker.getLocationOnScreen();
        o_JPopupMenu.show(p_Invoker, p_XOnScreen - o_Point.x, p_YOnScreen - o_Point.y);
    }

    // Geometry ===================================================================================

    /**
     * y of the block's centre for a value: the maximum at the top, the minimum at the bottom
     */
    private int getPositionY(double p_Value)
    {
        ControlDimension o_ControlDimension = getControlDimension();
        double doubleRange = o_ControlDimension.getValueMaximum() - o_ControlDimension.getValueMinimum();
        // An empty or inverted range puts every value at the bottom and avoids a division by zero.
        if(doubleRange <= 0.0){return getPositionY_Bottom();}
        double doubleFactor = (p_Value - o_ControlDimension.getValueMinimum()) / doubleRange;
        // Example: height 200 with top and bottom insets 10 gives top 16 and bottom 184; value 50
        // of 0..100 is factor 0.5 and lands at 184 - 0.5 * 168 = 100. Values outside the range
        // land outside that span.
        return (int)Math.round(getPositionY_Bottom() - doubleFactor * (getPositionY_Bottom() - getPositionY_Top()));
    }

    /**
     * The block's centre stays at least half a block inside the track insets, so the whole block
     * stays on the track at both ends.
     */
    private int getPositionY_Top(){return m_TrackInsets.top + BLOCK_HEIGHT / 2;}

    private int getPositionY_Bottom(){return getHeight() - m_TrackInsets.bottom - BLOCK_HEIGHT / 2;}

    /**
     * sets the value for the block's centre at y, snapped to a label within the snap distance
     */
    private void setValueFromPositionY(int p_Y)
    {
        ControlDimension o_ControlDimension = getControlDimension();
        int intTravel = getPositionY_Bottom() - getPositionY_Top();
        // A component too short for the block leaves the value unchanged.
        if(intTravel <= 0){return;}
        double doubleFactor = (double)(getPositionY_Bottom() - p_Y) / (double)intTravel;
        // The inverse of getPositionY: with the geometry above, y 58 gives (184 - 58) / 168 = 0.75
        // and value 75. A drag beyond the ends gives values outside the range, which setValue
        // clamps.
        double doubleValue = o_ControlDimension.getValueMinimum() + doubleFactor * (o_ControlDimension.getValueMaximum() - o_ControlDimension.getValueMinimum());

        //snap to the nearest label in reach
        double doubleDistance_Best = m_SnapDistanceTransformed;
        // Without a label within reach, the computed value stays as it is.
        double doubleValue_Snapped = doubleValue;
        for(ControlLabelModel.ControlLabelDescription o_ControlLabelDescription : m_ControlLabelModel.getControlLabelDescriptions())
        {
            double doubleDistance = Math.abs(o_ControlLabelDescription.getValue() - doubleValue);
            // The <= lets a later label at the same distance win, and a label exactly at the snap
            // distance still counts; with labels at 0, 50 and 100 and distance 5, 47 becomes 50
            // but 40 stays.
            if(doubleDistance <= doubleDistance_Best)
            {
                doubleDistance_Best = doubleDistance;
                doubleValue_Snapped = o_ControlLabelDescription.getValue();
            }
        }

        o_ControlDimension.setValue(doubleValue_Snapped);
        repaint();
    }

    // Paint ======================================================================================

    @Override
    protected void paintComponent(Graphics g)
    {
        // Drawing on a copy keeps the antialiasing hint, font and colour changes away from the
        // graphics shared with other painting; the copy is disposed at the end.
        Graphics2D o_Graphics2D = (Graphics2D)g.create();
        o_Graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int intWidth = getWidth();
        int intHeight = getHeight();

        //track, filled from the bottom up to the value
        int intTrackX = m_TrackInsets.left;
        int intTrackY = m_TrackInsets.top;
        int intTrackWidth = intWidth - m_TrackInsets.left - m_TrackInsets.right;
        int intTrackHeight = intHeight - m_TrackInsets.top - m_TrackInsets.bottom;
        int intValueY = getPositionY(getControlDimension().getValue());
        o_Graphics2D.setColor(COLOR_TRACK);
        o_Graphics2D.fillRect(intTrackX, intTrackY, intTrackWidth, intTrackHeight);
        o_Graphics2D.setColor(COLOR_LEVEL);
        // The level reaches from the value's y to the bottom edge of the track; the block drawn
        // last covers its top.
        o_Graphics2D.fillRect(intTrackX, intValueY, intTrackWidth, intTrackY + intTrackHeight - intValueY);

        //scale labels: a mark over the width (a bar at the left for a range) and the text on it
        Font o_Font = getFont() != null ? getFont().deriveFont(9.0f) : new Font(Font.SANS_SERIF, Font.PLAIN, 9);
        o_Graphics2D.setFont(o_Font);
        FontMetrics o_FontMetrics = o_Graphics2D.getFontMetrics();
        for(ControlLabelModel.ControlLabelDescription o_ControlLabelDescription : m_ControlLabelModel.getControlLabelDescriptions())
        {
            int intMarkY = getPositionY(o_ControlLabelDescription.getValue());
            o_Graphics2D.setColor(COLOR_MARK);
            // The mark spans the whole component width, not just the track.
            o_Graphics2D.drawLine(0, intMarkY, intWidth - 1, intMarkY);
            // A label with a real range also gets a 2-pixel bar at the left edge from its start to
            // its end value, one pixel taller so both ends are covered.
            if(o_ControlLabelDescription.getValueFrom() != o_ControlLabelDescription.getValueTo())
            {
                int intFromY = getPositionY(o_ControlLabelDescription.getValueFrom());
                int intToY = getPositionY(o_ControlLabelDescription.getValueTo());
                o_Graphics2D.fillRect(0, Math.min(intFromY, intToY), 2, Math.abs(intFromY - intToY) + 1);
            }

            int intLabelWidth;
            int intLabelHeight;
            if(o_ControlLabelDescription.getIcon() != null)
            {
                // An icon gets two pixels of padding at each side and one above and below; text
                // gets the same sideways padding and the font height.
                intLabelWidth = o_ControlLabelDescription.getIcon().getIconWidth() + 4;
                intLabelHeight = o_ControlLabelDescription.getIcon().getIconHeight() + 2;
            }
            else
            {
                intLabelWidth = o_FontMetrics.stringWidth(o_ControlLabelDescription.getText()) + 4;
                intLabelHeight = o_FontMetrics.getHeight();
            }
            int intLabelX = (intWidth - intLabelWidth) / 2;
            // The label is centred on its mark but held inside the component: a 12-pixel label at
            // mark y 3 starts at 0 instead of -3.
            int intLabelY = Math.max(0, Math.min(intHeight - intLabelHeight, intMarkY - intLabelHeight / 2));
            o_Graphics2D.setColor(COLOR_LABEL_BACKGROUND);
            o_Graphics2D.fillRect(intLabelX, intLabelY, intLabelWidth, intLabelHeight);
            // An icon wins over text; a label with an icon never draws its text.
            if(o_ControlLabelDescription.getIcon() != null)
            {
                o_ControlLabelDescription.getIcon().paintIcon(this, o_Graphics2D, intLabelX + 2, intLabelY + 1);
            }
            else
            {
                o_Graphics2D.setColor(o_ControlLabelDescription.getColor() != null ? o_ControlLabelDescription.getColor() : COLOR_LABEL);
                // drawString takes a baseline, hence the ascent added to the label's top.
                o_Graphics2D.drawString(o_ControlLabelDescription.getText(), intLabelX + 2, intLabelY + o_FontMetrics.getAscent());
            }
            // The border is painted over the label's background and content.
            if(m_LabelsBorder != null){m_LabelsBorder.paintBorder(this, o_Graphics2D, intLabelX, intLabelY, intLabelWidth, intLabelHeight);}
        }

        //block over the full width, in the master colour for a master control
        int intBlockY = intValueY - BLOCK_HEIGHT / 2;
        o_Graphics2D.setColor(m_IsControlMaster ? COLOR_BLOCK_MASTER : COLOR_BLOCK);
        o_Graphics2D.fillRect(0, intBlockY, intWidth, BLOCK_HEIGHT);
        o_Graphics2D.setColor(Color.black);
        // A black line marks the exact value position, inset 2 pixels from each side.
        o_Graphics2D.drawLine(2, intValueY, intWidth - 3, intValueY);
        if(m_BlocksBorder != null){m_BlocksBorder.paintBorder(this, o_Graphics2D, 0, intBlockY, intWidth, BLOCK_HEIGHT);}

        o_Graphics2D.dispose();
    }
}
