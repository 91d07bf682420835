package LiveShowObjectPackage;

import static org.junit.jupiter.api.Assertions.*;

import QuaroNo.LiveShowSoundObjectDescription;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.junit.jupiter.api.Test;

// What a drag of a section out of the sound window hands to the drop target.
class LiveShowDragDropTest
{
	@Test
	void sectionDragCarriesTheSectionDescriptionUnderTheSoundFlavour() throws Exception
	{
		// built as LiveShowSoundHDPanel.Section.dragGestureRecognized builds it (section 1000..4000)
		LiveShowSoundObjectDescription o_Description = new LiveShowSoundObjectDescription();
		o_Description.setObjectType(1);
		o_Description.setSourceName("song.wav");
		o_Description.setSourceString("/show/song.wav");
		o_Description.setFrameStartOffset(1000);
		o_Description.setFrameLength(4000 - 1000);
		LiveShowDragDrop.LiveShowTransferable o_Transferable = new LiveShowDragDrop.LiveShowTransferable(o_Description, LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR);
		
		assertArrayEquals(new DataFlavor[] { LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR }, o_Transferable.getTransferDataFlavors());
		LiveShowObjectDescription o_Payload = (LiveShowObjectDescription)o_Transferable.getTransferData(LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR);
		assertSame(o_Description, o_Payload);
		assertEquals(1000, o_Payload.getFrameStartOffset());
		assertEquals(3000, o_Payload.getFrameLength());
		assertEquals("/show/song.wav", o_Payload.getSourceString());
		
		// other drop targets get nothing
		assertFalse(o_Transferable.isDataFlavorSupported(DataFlavor.stringFlavor));
		assertThrows(UnsupportedFlavorException.class, () -> o_Transferable.getTransferData(DataFlavor.stringFlavor));
		
		// the flavour map of sound drop targets maps the flavour to its native name and back
		String stringNative = LiveShowDragDrop.LiveShowTransferable.getFlavorMapSound()
				.getNativesForFlavors(new DataFlavor[] { LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR })
				.get(LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR);
		assertEquals(LiveShowDragDrop.LiveShowTransferable.SOUNDOBJECTFLAVOUR, 
				LiveShowDragDrop.LiveShowTransferable.getFlavorMapSound().getFlavorsForNatives(new String[] { stringNative }).get(stringNative));
	}
}
