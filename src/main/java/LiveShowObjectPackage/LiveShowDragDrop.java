/*
 * Lets objects be dragged out of a component. A static slot records where the running drag came
 * from. A custom recognizer starts the drag only after the pointer leaves the component it was
 * pressed in, and a transferable carries one object description under a single flavour. The
 * flavour map links that flavour to one native name in both directions so drop targets can resolve
 * it. A gesture runs press, drags, then one fired event with the press point; a cancelled drop
 * clears the source slot.
 */
package LiveShowObjectPackage;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

/** ***************************************************************************************
 * Drag and drop of objects (e.g. a sound or a section of it dragged out of the sound window):
 * the drag source, the gesture recognizer and the transferable.<br>
 */
public class LiveShowDragDrop
{
	/* ***********************************************************************************
	 * Component the running drag comes from; null when no drag runs.<br>
	 */
	private static volatile Object s_Source = null;
	
	
	public static void setSource(Object p_Source)
	{
		s_Source = p_Source;
	}
	
	/* ***********************************************************************************
	 * The drop failed or was cancelled: the drag has no source any more.<br>
	 */
	public static void notifyDropCancelled()
	{
		s_Source = null;
	}
	
	
	/** ***********************************************************************************
	 * Recognizes a drag with button 1 that leaves the component. A drag inside the component
	 * stays the component's own mouse drag (e.g. marking a section).<br>
	 */
	public static class LiveShowGestureRecognizer extends MouseDragGestureRecognizer
	{
		private static final long serialVersionUID = 1L;
		
		private final int m_DragAction;
		/**
		 * Volatile, so a change made on any thread is seen by the next mouseDragged.
		 */
		private volatile boolean m_Active;
		private Point m_PointPressed;
		private boolean m_Recognized;
		
		/* ***********************************************************************************
		 * Registers itself on p_Component.<br>
		 * 
		 * @param p_SourceActions   actions the source allows
		 * @param p_DragAction      action the recognized drag starts with
		 */
		public LiveShowGestureRecognizer(
				DragSource p_DragSource, 
				Component p_Component, 
				int p_SourceActions, 
				DragGestureListener p_DragGestureListener, 
				int p_DragAction)
		{
			super(p_DragSource, p_Component, p_SourceActions, p_DragGestureListener);
			m_DragAction = p_DragAction;
			m_Active = true;
			m_PointPressed = null;
			m_Recognized = false;
		}
		
		/* ***********************************************************************************
		 * An inactive recognizer ignores all drags (e.g. while an edge is resized).<br>
		 */
		public void setActive(boolean p_Active)
		{
			m_Active = p_Active;
		}
		
		@Override
		public void mousePressed(MouseEvent e)
		{
			// Each press starts afresh: earlier events are dropped, and only a button 1 press
			// stores a start point. Other buttons therefore never lead to a drag.
			resetRecognizer();
			m_Recognized = false;
			m_PointPressed = null;
			if (e.getButton() == MouseEvent.BUTTON1)
			{
				m_PointPressed = e.getPoint();
				// The press becomes the first event of the gesture's event list.
				appendEvent(e);
			}
		}
		
		@Override
		public void mouseReleased(MouseEvent e)
		{
			// Releasing ends the gesture, so a new drag needs a new press.
			m_PointPressed = null;
			m_Recognized = false;
			resetRecognizer();
		}
		
		@Override
		public void mouseDragged(MouseEvent e)
		{
			// The field is read once into a local so the null check and the point that is fired
			// agree.
			Point o_PointPressed = m_PointPressed;
			// Returns once a gesture has fired, so one press fires at most one drag. An inactive
			// recognizer still records presses but starts nothing.
			if (o_PointPressed == null || m_Recognized || m_Active == false)
			{
				return;
			}
			appendEvent(e);
			Component o_Component = getComponent();
			if (o_Component == null)
			{
				return;
			}
			// The event point is in the component's own coordinates, so contains stays true while
			// the pointer is over it. For example, in a 200 by 100 component the point (250, 40)
			// is outside and fires the drag.
			if (o_Component.contains(e.getPoint()) == false)
			{
				m_Recognized = true;
				// The action is the requested one masked by what the source allows, so ACTION_MOVE
				// against a source allowing only ACTION_COPY gives 0. The origin is the press
				// point, not the current one.
				fireDragGestureRecognized(m_DragAction & getSourceActions(), o_PointPressed);
			}
		}
	}
	
	
	/** ***********************************************************************************
	 * Carries an object description under one data flavour.<br>
	 */
	public static class LiveShowTransferable implements Transferable
	{
		/* ***********************************************************************************
		 * Flavour of a dragged sound object: its description.<br>
		 */
		public static final DataFlavor SOUNDOBJECTFLAVOUR = new DataFlavor(
				"application/x-liveshow-soundobject;class=" + LiveShowObjectDescription.class.getName(), 
				"Sound Object");
		
		private static final String NATIVE_SOUNDOBJECT = "LiveShowSoundObject";
		
		/**
		 * Answers only for the sound object flavour and its native name. A null argument asks for
		 * all known pairs and gets that single pair; any other flavour or native is left out of
		 * the returned map.
		 */
		private static final FlavorMap s_FlavorMapSound = new FlavorMap()
		{
			public Map<DataFlavor, String> getNativesForFlavors(DataFlavor[] p_DataFlavors)
			{
				HashMap<DataFlavor, String> o_Map = new HashMap<DataFlavor, String>();
				if (p_DataFlavors == null)
				{
					o_Map.put(SOUNDOBJECTFLAVOUR, NATIVE_SOUNDOBJECT);
					return o_Map;
				}
				for (int intFlavor = 0; intFlavor < p_DataFlavors.length; intFlavor++)
				{
					if (SOUNDOBJECTFLAVOUR.equals(p_DataFlavors[intFlavor]))
					{
						o_Map.put(p_DataFlavors[intFlavor], NATIVE_SOUNDOBJECT);
					}
				}
				return o_Map;
			}
			
			public Map<String, DataFlavor> getFlavorsForNatives(String[] p_Natives)
			{
				HashMap<String, DataFlavor> o_Map = new HashMap<String, DataFlavor>();
				if (p_Natives == null)
				{
					o_Map.put(NATIVE_SOUNDOBJECT, SOUNDOBJECTFLAVOUR);
					return o_Map;
				}
				for (int intNative = 0; intNative < p_Natives.length; intNative++)
				{
					if (NATIVE_SOUNDOBJECT.equals(p_Natives[intNative]))
					{
						o_Map.put(p_Natives[intNative], SOUNDOBJECTFLAVOUR);
					}
				}
				return o_Map;
			}
		};
		
		/* ***********************************************************************************
		 * Maps the sound object flavour to its native name, for the drop targets of sound
		 * objects.<br>
		 */
		public static FlavorMap getFlavorMapSound()
		{
			return s_FlavorMapSound;
		}
		
		
		private final LiveShowObjectDescription m_LiveShowObjectDescription;
		private final DataFlavor m_DataFlavor;
		
		public LiveShowTransferable(LiveShowObjectDescription p_LiveShowObjectDescription, DataFlavor p_DataFlavor)
		{
			m_LiveShowObjectDescription = p_LiveShowObjectDescription;
			m_DataFlavor = p_DataFlavor;
		}
		
		public DataFlavor[] getTransferDataFlavors()
		{
			// A new array on each call, holding only the flavour given at construction.
			return new DataFlavor[] { m_DataFlavor };
		}
		
		public boolean isDataFlavorSupported(DataFlavor p_DataFlavor)
		{
			// Only the construction flavour is supported, so getTransferData throws for every
			// other one.
			return m_DataFlavor.equals(p_DataFlavor);
		}
		
		/* ***********************************************************************************
		 * The description itself, for the flavour it was made with.<br>
		 */
		public Object getTransferData(DataFlavor p_DataFlavor) throws UnsupportedFlavorException
		{
			if (isDataFlavorSupported(p_DataFlavor) == false)
			{
				throw new UnsupportedFlavorException(p_DataFlavor);
			}
			// Returns the stored description itself, so the drop side holds the same object the
			// transferable was built with.
			return m_LiveShowObjectDescription;
		}
	}
}
