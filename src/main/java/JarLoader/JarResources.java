/*
 * Reads every file entry of a jar into memory once, keyed by entry name, and then serves the bytes
 * without touching the disk. A single JarClassLoader is built on demand over these bytes, so
 * resources and classes come from the same snapshot.
 */
package JarLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The entries of a jar (e.g. a skin with images and a colours class) read into memory by name,
 * with a class loader for its classes.
 */
public class JarResources
{
    // Private Members ============================================================================
    private final HashMap<String, byte[]> m_Resources;
    /**
     * Stays null until the first getJarClassLoader call.
     */
    private JarClassLoader m_JarClassLoader;

    // Constructors ===============================================================================

    /**
     * reads every entry of the jar file
     */
    public JarResources(File p_File) throws IOException
    {
        m_Resources = new HashMap<String, byte[]>();
        m_JarClassLoader = null;

        JarFile o_JarFile = null;
        try
        {
            o_JarFile = new JarFile(p_File);
            Enumeration<JarEntry> o_Entries = o_JarFile.entries();
            while(o_Entries.hasMoreElements())
            {
                JarEntry o_JarEntry = o_Entries.nextElement();
                // Folder entries carry no data and are skipped; the keys are full entry paths with
                // '/' separators.
                if(o_JarEntry.isDirectory()){continue;}
                InputStream o_InputStream = null;
                try
                {
                    o_InputStream = o_JarFile.getInputStream(o_JarEntry);
                    // Each entry is read completely; a later entry with the same name replaces the
                    // earlier bytes.
                    m_Resources.put(o_JarEntry.getName(), o_InputStream.readAllBytes());
                }
                finally
                {
                    if(o_InputStream != null){o_InputStream.close();}
                }
            }
        }
        finally
        {
            // The jar is closed on success and on failure alike; any read error leaves the
            // constructor with an IOException and no object.
            if(o_JarFile != null){o_JarFile.close();}
        }
    }

    // Getter + Setter ============================================================================

    /**
     * the bytes of the entry (e.g. "LiveShowControls/Background"), or null if the jar has none
     */
    public byte[] getResource(String p_EntryName)
    {
        // Hands out the stored array itself, so changes the caller makes to it show in later
        // calls.
        return m_Resources.get(p_EntryName);
    }

    /**
     * the class loader of the jar's classes, the same one for every call
     */
    public synchronized JarClassLoader getJarClassLoader()
    {
        if(m_JarClassLoader == null){m_JarClassLoader = new JarClassLoader(this);}
        return m_JarClassLoader;
    }
}
