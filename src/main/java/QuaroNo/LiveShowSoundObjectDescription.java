/*
 * Describes a sound object by adding a set of sound lines to the base description's fields, and
 * recycles instances through a static pool instead of allocating new ones. The sound lines are
 * written to the stream after the base fields and read back in the same order. Streams older than
 * version 4 fall back to a default two-channel setup. poolGet hands out the most recently pooled
 * instance, reset with defaults, or else a new one. close(true) returns an instance to the pool
 * once, and clone, copyFrom and isEqual extend the base behaviour with the sound lines.
 */
package QuaroNo;

import LanguageTools.LiveLanguagePackage.LiveLanguage;
import LanguageTools.LiveLanguagePackage.LiveLanguageString;

import LiveShowObjectPackage.LiveShowObjectDescription;

import SoundPackage.SoundMixers;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

public class LiveShowSoundObjectDescription  extends LiveShowObjectDescription
{
    
    @LiveLanguageString
    public static String DEFAULTNAME = "SoundObject";
    
    /**
     * Free list of closed descriptions waiting for reuse; every read or change goes through
     * s_SyncDescriptions so several threads can take from and return to it.
     */
    public static ArrayList<LiveShowSoundObjectDescription> s_LiveShowDMXObjectDescriptionsPool = new ArrayList<LiveShowSoundObjectDescription>();
    public static final Object s_SyncDescriptions = new Object();
    
    /**
     * Takes from the end of the list so removal needs no shifting: with 3 pooled entries, index 2
     * is reset and removed, leaving 2. reactivate(true) runs before the instance leaves the lock,
     * so callers never see stale pooled state.
     */
    public static LiveShowSoundObjectDescription poolGet()
    {
        LiveShowSoundObjectDescription o_LiveShowSoundObjectDescription;
        synchronized(s_SyncDescriptions)
        {
            if(s_LiveShowDMXObjectDescriptionsPool.size() > 0)
            {
                int intIndex = s_LiveShowDMXObjectDescriptionsPool.size()-1;
                o_LiveShowSoundObjectDescription = s_LiveShowDMXObjectDescriptionsPool.get(intIndex);
                o_LiveShowSoundObjectDescription.reactivate(true);
                s_LiveShowDMXObjectDescriptionsPool.remove(intIndex);
            }else{
                o_LiveShowSoundObjectDescription = new LiveShowSoundObjectDescription();
            }
        }
        return o_LiveShowSoundObjectDescription;
    }
    
    /**
     * Accepts instances only while fewer than 5000 are pooled and returns false once that count is
     * reached. The list does not check for an entry already present; close relies on m_Closed to
     * add an instance at most once per closing.
     */
    public static boolean poolAddEmpty(LiveShowSoundObjectDescription p_LiveShowSoundObjectDescription)
    {
        synchronized(s_SyncDescriptions)
        {
            if(s_LiveShowDMXObjectDescriptionsPool.size() < 5000)
            {
                s_LiveShowDMXObjectDescriptionsPool.add(p_LiveShowSoundObjectDescription);
                return true;
            }
        }
        return false;
    }
    
    public static void poolClear()
    {
        synchronized(s_SyncDescriptions)
        {
            s_LiveShowDMXObjectDescriptionsPool.clear();
        }
    }
    
    private SoundMixers.Sound_Lines m_Sound_Lines;

    /**
     * Registers the instance as a language listener and starts with empty sound lines, so
     * getSound_Lines returns a non-null object from construction on.
     */
    public LiveShowSoundObjectDescription()
    {
        super();
        LiveLanguage.addLanguageListener(this, null);
        m_Sound_Lines   = new SoundMixers.Sound_Lines();
    }
    
    private void initMembers()
    {
    }
    
    @Override
    public void writeExternal(ObjectOutput p_ObjectOutput) throws IOException 
    {
        super.writeExternal(p_ObjectOutput);
        m_Sound_Lines.writeExternal(p_ObjectOutput);
    }
    
    @Override
    public void readExternal(ObjectInput p_ObjectInput) throws IOException, ClassNotFoundException 
    {
        super.readExternal(p_ObjectInput);
        
        // Streams from version 4 on always carry sound lines. Older streams get the default lines
        // only when m_ObjectType is 1; other object types keep the lines they already had.
        if(super.getReadExternalSoftwareVersion() >= 4)
        {
            m_Sound_Lines.readExternal(p_ObjectInput);
        }else if((super.getReadExternalSoftwareVersion() < 4) && (m_ObjectType == 1))
        {
            // older files carry no sound lines: default to stereo pass-through
            m_Sound_Lines.setParentChannelCount(2);
            m_Sound_Lines.addSoundLineFactor(0, 0, 1d, false);
            m_Sound_Lines.addSoundLineFactor(1, 1, 1d, false);
        }
    }
    
    @Override
    public long getDiskSpaceEstimated()
    {
        return super.getDiskSpaceEstimated();
    }
    
    /**
     * The sound lines and the base are closed on every call. Only p_Final hands the instance to
     * the pool, and the m_Closed check under m_SyncObject stops a second final close from adding
     * it again.
     */
    @Override
    public void close(boolean p_Final)
    {
        if(m_Sound_Lines != null)
        {
            m_Sound_Lines.close();
        }
        super.close(false);
        
        if(p_Final)
        {
            synchronized(m_SyncObject)
            {
                if(m_Closed)
                {
                    return;
                }
                m_Closed = true;
                if(poolAddEmpty(this) == false)
                {
                    // pool is full: left to garbage collection
                }
            }
        }
    }
    
    public SoundMixers.Sound_Lines getSound_Lines()
    {
        return m_Sound_Lines;
    }
    
    /**
     * Runs the base reset first, then empties the current sound lines so a reused instance starts
     * without the routing of its previous use.
     */
    @Override
    public void reactivate(boolean p_SetToDefault)
    {
        super.reactivate(p_SetToDefault);
        
        SoundMixers.Sound_Lines o_Sound_Lines = getSound_Lines();
        if(o_Sound_Lines == null)
        {
            o_Sound_Lines = new SoundMixers.Sound_Lines();
        }
        o_Sound_Lines.clear();
    }
    
    /**
     * A null target takes an instance from the pool or a new one. A non-null target must be a
     * LiveShowSoundObjectDescription, otherwise the cast throws ClassCastException. This object's
     * sound lines are copied into the target after the base fields.
     */
    @Override
    public LiveShowObjectDescription clone(LiveShowObjectDescription p_LiveShowObjectDescription) 
    {
        LiveShowSoundObjectDescription o_LiveShowSoundObjectDescription;
        if(p_LiveShowObjectDescription == null)
        {
            o_LiveShowSoundObjectDescription = poolGet();
        }else{
            o_LiveShowSoundObjectDescription = (LiveShowSoundObjectDescription)p_LiveShowObjectDescription;
        }
        super.clone(o_LiveShowSoundObjectDescription);
        m_Sound_Lines.copyTo(o_LiveShowSoundObjectDescription.getSound_Lines());
        return o_LiveShowSoundObjectDescription;
    }
    
    /**
     * The lines are compared before they are copied, because afterwards they would always be
     * equal. The result is true if the base reported a change or the lines differed.
     */
    @Override
    public boolean copyFrom(LiveShowObjectDescription p_Description)
    {
        boolean boolChanged = super.copyFrom(p_Description);
        if(m_Sound_Lines.equals(((LiveShowSoundObjectDescription)p_Description).getSound_Lines()) == false)
        {
            boolChanged = true;
        }
        ((LiveShowSoundObjectDescription)p_Description).getSound_Lines().copyTo(m_Sound_Lines);
        return boolChanged;
    }
    
    /**
     * Equal only if the base fields match and the sound lines are equal by equals.
     */
    public boolean isEqual(LiveShowSoundObjectDescription p_LiveShowSoundObjectDescription) 
    {
        if(super.isEqual(p_LiveShowSoundObjectDescription) == false)return false;
        if(m_Sound_Lines.equals(p_LiveShowSoundObjectDescription.getSound_Lines()) == false)return false;
        return true;
    }
    
}
