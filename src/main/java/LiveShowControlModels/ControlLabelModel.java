/*
 * Holds the ordered list of scale labels for one control. Labels are made only through
 * createControlLabelDescription, which builds an immutable ControlLabelDescription and appends it.
 * A slider reads the list to draw its scale, to snap drags and to fill its value popup.
 */
package LiveShowControlModels;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.Icon;

/**
 * The scale labels of a control: texts (or icons) marked at values of the control's range.
 */
public class ControlLabelModel
{
    // Members ====================================================================================
    private ArrayList<ControlLabelDescription> m_ControlLabelDescriptions;

    // Constructors ===============================================================================

    public ControlLabelModel()
    {
        // Labels are kept in creation order; labels with equal values are not merged.
        m_ControlLabelDescriptions = new ArrayList<ControlLabelDescription>();
    }

    // Getter + Setter ============================================================================

    public void clearControlLabelDescriptions()
    {
        // Removes all labels; later painting and snapping then see an empty scale.
        m_ControlLabelDescriptions.clear();
    }

    /**
     * creates and adds a label
     * @param p_Value value where the label is marked
     * @param p_ValueFrom start of the range the label stands for
     * @param p_ValueTo end of the range the label stands for
     * @param p_Text text of the label
     * @param p_Icon icon of the label, may be null
     * @param p_Color colour of the text, null for the control's colour
     * @return (ControlLabelDescription) : the new label
     */
    public ControlLabelDescription createControlLabelDescription(double p_Value, double p_ValueFrom, double p_ValueTo, String p_Text, Icon p_Icon, Color p_Color)
    {
        // The nested constructor is private, so this is the only way a label comes into being, and
        // every label made here is in the list.
        ControlLabelDescription o_ControlLabelDescription = new ControlLabelDescription(p_Value, p_ValueFrom, p_ValueTo, p_Text, p_Icon, p_Color);
        m_ControlLabelDescriptions.add(o_ControlLabelDescription);
        return o_ControlLabelDescription;
    }

    /**
     * the labels in the order they were created
     */
    public ArrayList<ControlLabelDescription> getControlLabelDescriptions(){return m_ControlLabelDescriptions;}

    // Classes ====================================================================================

    /**
     * one label of the scale
     */
    public static class ControlLabelDescription
    {
        /**
         * Every field is final, so a label never changes once created; to alter one, clear the
         * list and create the labels again.
         */
        private final double m_Value;
        private final double m_ValueFrom;
        private final double m_ValueTo;
        private final String m_Text;
        private final Icon m_Icon;
        private final Color m_Color;

        /**
         * Values are stored as given, with no check that p_Value lies between p_ValueFrom and
         * p_ValueTo.
         */
        private ControlLabelDescription(double p_Value, double p_ValueFrom, double p_ValueTo, String p_Text, Icon p_Icon, Color p_Color)
        {
            m_Value = p_Value;
            m_ValueFrom = p_ValueFrom;
            m_ValueTo = p_ValueTo;
            m_Text = p_Text;
            m_Icon = p_Icon;
            m_Color = p_Color;
        }

        public double getValue(){return m_Value;}
        public double getValueFrom(){return m_ValueFrom;}
        public double getValueTo(){return m_ValueTo;}
        public String getText(){return m_Text;}
        public Icon getIcon(){return m_Icon;}
        public Color getColor(){return m_Color;}
    }
}
