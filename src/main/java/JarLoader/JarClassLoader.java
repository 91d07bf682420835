/*
 * Defines classes from the class-file bytes held by a JarResources, as the fallback after its
 * parent loader.
 */
package JarLoader;

/**
 * Loads classes from the bytes of a JarResources; classes the jar does not hold come from the
 * program's own class loader.
 */
public class JarClassLoader extends ClassLoader
{
    // Private Members ============================================================================
    private final JarResources m_JarResources;

    // Constructors ===============================================================================

    public JarClassLoader(JarResources p_JarResources)
    {
        // ClassLoader.loadClass asks this parent first and calls findClass only when the parent
        // fails, so a class present in both places comes from the program.
        super(JarClassLoader.class.getClassLoader());
        m_JarResources = p_JarResources;
    }

    // Loading ====================================================================================

    /**
     * defines the class from the jar entry "pack/Name.class"
     */
    @Override
    protected Class<?> findClass(String p_ClassName) throws ClassNotFoundException
    {
        // For example "skin.Colours" is looked up as the entry "skin/Colours.class".
        byte[] o_Bytes = m_JarResources.getResource(p_ClassName.replace('.', '/') + ".class");
        if(o_Bytes == null){throw new ClassNotFoundException(p_ClassName);}
        return defineClass(p_ClassName, o_Bytes, 0, o_Bytes.length);
    }
}
