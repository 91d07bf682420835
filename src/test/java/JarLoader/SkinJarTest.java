/*
 * Builds a skin jar at test time and checks that a SoundMixerPanel given that jar sets its
 * background panel to the colour from the jar's class. The colour class is written as source,
 * compiled with the JDK compiler, and packed with an image into a temporary jar. The test then
 * finds the panel's JPanelBackground child and compares its colour after setJarRessources.
 */
package JarLoader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import Mixer.SoundMixerPanel;

import ToolsGraphics.JPanelBackground;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SoundMixerPanel takes its background image and colour from a skin jar.
 */
public class SkinJarTest
{
    /**
     * JUnit makes a fresh temporary directory for the test and deletes it afterwards.
     */
    @TempDir
    Path m_Path;

    @Test
    public void mixerPanelTakesItsColourFromTheSkinJar() throws Exception
    {
        //the colours class of the skin, compiled outside the class path
        Path o_Path_Source = m_Path.resolve("LiveShowControls/Colors.java");
        Files.createDirectories(o_Path_Source.getParent());
        Files.writeString(o_Path_Source, "package LiveShowControls; public class Colors { public static java.awt.Color Mixer_Background = new java.awt.Color(1, 2, 3); }");
        // Needs a JDK, since getSystemJavaCompiler returns null on a runtime without a compiler. A
        // return of 0 means the compile succeeded, and with no output directory given, the class
        // file lands next to the source.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, o_Path_Source.toString()));

        //the skin jar: background image and colours class
        File o_File_Jar = m_Path.resolve("skin.jar").toFile();
        // The try block closes the jar, which writes its central directory, before the jar is read
        // below.
        try(JarOutputStream o_JarOutputStream = new JarOutputStream(new FileOutputStream(o_File_Jar));
            InputStream o_InputStream = getClass().getResourceAsStream("/IconsPackage/Play_Loudspeaker_32.png"))
        {
            // The image bytes come from a test resource and are stored under an entry name without
            // a file extension.
            o_JarOutputStream.putNextEntry(new JarEntry("LiveShowControls/Background"));
            o_JarOutputStream.write(o_InputStream.readAllBytes());
            o_JarOutputStream.putNextEntry(new JarEntry("LiveShowControls/Colors.class"));
            o_JarOutputStream.write(Files.readAllBytes(m_Path.resolve("LiveShowControls/Colors.class")));
        }

        SoundMixerPanel o_SoundMixerPanel = new SoundMixerPanel();
        JPanelBackground o_JPanelBackground = null;
        for(Component o_Component : o_SoundMixerPanel.getComponents())
        {
            // The last JPanelBackground among the direct children is the one kept.
            if(o_Component instanceof JPanelBackground){o_JPanelBackground = (JPanelBackground)o_Component;}
        }
        assertNotNull(o_JPanelBackground);

        o_SoundMixerPanel.setJarRessources(new JarResources(o_File_Jar));
        // Passing shows the colour was taken from the field of the class inside the jar.
        assertEquals(new Color(1, 2, 3), o_JPanelBackground.getBackground());
    }
}
