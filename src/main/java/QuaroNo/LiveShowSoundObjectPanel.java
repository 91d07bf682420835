/*
 * Draws the waveform of a sound object across the visible horizontal range, with one band per
 * audio channel, stacked from top to bottom. Per-column minimum and maximum sample values come
 * from a LiveShowPrileNorFile, which loadPrileNorFile fetches on a JobHandler job. Until that file
 * and an audio format are both available, paintData draws a dark placeholder with an icon. One
 * path per channel is rebuilt only when a redraw flag is set, and is filled, outlined and labelled
 * on every call. close clears the frame list and the file reference under m_SyncPainting.
 */
package QuaroNo;

import Icons.IconManager;

import LiveShowObjectPackage.LiveShowObjectPanel;

import PrileNor.LiveShowPrileNorFile;

import SoundPackage.SoundMixers;

import QuadaNo.LiveShowSoundHD;

import SynchronizationPackage.JobHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Path2D;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;
import javax.swing.ImageIcon;

public class LiveShowSoundObjectPanel extends LiveShowObjectPanel
{
    
    public static ImageIcon s_IconCalculateSoundGraphic = IconManager.getImageIcon("Sound_CalculateGraphic.png");
    
    private Point									m_PointMin;
    private Point									m_PointMax;
    private LiveShowSoundHD							m_LiveShowSoundHD;
    private LiveShowPrileNorFile           	m_LiveShowPrileNorFile;
    private ArrayList<Path2D.Float>					m_GraphicPaths;
    private ArrayList<LiveShowPrileNorFile.GraphicsFrame>  m_GraphicsFrames;
    
    private StringBuilder m_StringBuilderChannelName;
    
    private final Object m_SyncStringBuilder = new Object();
    
    /**
     * One path is created per channel of the sound's format, or of SoundMixers.DEFAULT_AUDIOFORMAT
     * when there is no sound. paintData later looks up these paths by channel index.
     */
    public LiveShowSoundObjectPanel(LiveShowSoundObject p_LiveShowSoundObject, boolean p_Resizable)
    {
        super(p_LiveShowSoundObject, p_Resizable);
        initMembers();
        m_LiveShowSoundHD = p_LiveShowSoundObject.getLiveShowSoundHD();
        AudioFormat o_AudioFormat;
        if(m_LiveShowSoundHD == null)
        {
            o_AudioFormat = SoundMixers.DEFAULT_AUDIOFORMAT;
        }else{
            o_AudioFormat = m_LiveShowSoundHD.getAudioFormat();
        }
        for(int intChannel = 0; intChannel < o_AudioFormat.getChannels(); intChannel++)
        {
            Path2D.Float o_Path = new Path2D.Float();
            m_GraphicPaths.add(o_Path);
        }
    }
    
    /**
     * Runs before the constructor's channel loop, so m_GraphicPaths exists when the loop adds
     * paths. Double buffering is switched off for this panel.
     */
    private void initMembers()
    {
        m_LiveShowPrileNorFile = null;
        m_GraphicsFrames = new ArrayList<LiveShowPrileNorFile.GraphicsFrame>();
        m_GraphicPaths = new ArrayList<Path2D.Float>();
        m_PointMin						 = new Point(0, 0);
        m_PointMax						 = new Point(0, 0);
        setDoubleBuffered(false);
        m_StringBuilderChannelName = new StringBuilder();
    }

    @Override
    public void close()
    {
        super.close();
        synchronized(m_SyncPainting)
        {
            if(m_GraphicsFrames != null)
            {
                m_GraphicsFrames.clear();
                m_GraphicsFrames = null;
            }
            m_LiveShowPrileNorFile = null;
        }
    }

    /**
     * The file is fetched on a JobHandler job rather than on the calling thread. setDirty is
     * called once the file is assigned so the panel repaints with real data; without a sound the
     * reference is cleared and the placeholder stays.
     */
    public void loadPrileNorFile()
    {
        Runnable o_Runnable = new Runnable()
        {
            @Override
            public void run() 
            {
                if(m_LiveShowSoundHD != null)
                {
                    m_LiveShowPrileNorFile = m_LiveShowSoundHD.getLiveShowPrileNorFile();
                    setDirty();
                }else{
                    m_LiveShowPrileNorFile = null;
                }
            }
        };
        JobHandler.addJob(o_Runnable);
    }
    
    /**
     * The fields are copied into locals once, so a load or close that replaces them during the
     * call does not affect this paint.
     */
    public void paintData(Graphics2D   p_Graphics2D,
                          int p_ContainerViewWidth,
                          int p_Height,
                          int p_VisibleStartX, 
                          int p_VisibleEndX, 
                          long p_VisibleStartFrame, 
                          long p_VisibleEndFrame, 
                          boolean p_RedrawWidth, 
                          boolean p_RedrawHeight)
    {
        if(p_Graphics2D == null)
        {
            return;
        }
        
        AudioFormat o_AudioFormat = null;
        LiveShowSoundHD o_LiveShowSoundHD = m_LiveShowSoundHD;
        if(o_LiveShowSoundHD != null)
        {
            o_AudioFormat = o_LiveShowSoundHD.getAudioFormat();
        }
        LiveShowPrileNorFile o_LiveShowPrileNorFile = m_LiveShowPrileNorFile;

        if((o_LiveShowSoundHD != null) && (o_AudioFormat != null) && (o_LiveShowPrileNorFile != null))
        {
            LiveShowPrileNorFile.GraphicsFrame o_GraphicsFrame;
            Color o_Color;

            int intChannels = o_AudioFormat.getChannels();
            int intHeightChannel;
            // Guards against division by zero. For example, a height of 200 with 2 channels gives
            // bands 100 pixels high.
            if(intChannels <= 0)
            {
                intHeightChannel = 1;
            }else{
                intHeightChannel = m_AbsoluteConstraints.height / intChannels;
            }
            int  intChannelHeightMiddle;

            m_PointMin.setLocation(0, 0);
            m_PointMax.setLocation(0, 0);

            // Scales a sample of ±Short.MAX_VALUE to half a band: with 100-pixel bands, 32767 ×
            // 100 / 32767 / 2 = 50 pixels from the band's middle.
            double doubleHeightFactor = (double)intHeightChannel / (double)Short.MAX_VALUE / 2d;

            // resize arraylist
            if(m_GraphicsFrames.size() < m_ContainerViewWidth)
            {
                // Grows the frame list up to the container width, one frame per column, each sized
                // for the current channel count. The list is never shrunk here.
                for(int intGraphicFrame = m_GraphicsFrames.size(); intGraphicFrame < p_ContainerViewWidth; intGraphicFrame++)
                {
                    m_GraphicsFrames.add(new LiveShowPrileNorFile.GraphicsFrame(intChannels));
                }
            }
            
            if(p_RedrawWidth)
            {
                if(o_LiveShowPrileNorFile == null)
                {
                    return;
                }
                // Fills the frames for the visible columns; frame i belongs to pixel column
                // p_VisibleStartX + i.
                o_LiveShowPrileNorFile.getGraphicFrames(m_GraphicsFrames, p_VisibleStartX, p_VisibleEndX, p_VisibleStartFrame, p_VisibleEndFrame);
            }
            
            // Each channel's outline is a closed polygon: maximum values from left to right, then
            // minimum values from right to left. Filling it therefore covers the band between the
            // minimum and maximum envelopes.
            if(p_RedrawHeight || p_RedrawWidth)
            {
                o_GraphicsFrame = m_GraphicsFrames.get(0);
                Path2D.Float o_Path;

                for(int intChannel = 0; intChannel < intChannels; intChannel++)
                {
                    // Middle of a channel's band; with 100-pixel bands, channel 1 is centred at
                    // 100 + 50 = 150.
                    intChannelHeightMiddle = intChannel * intHeightChannel + (intHeightChannel / 2);
                    o_Path = m_GraphicPaths.get(intChannel);
                    o_Path.reset();
                    o_Path.moveTo(p_VisibleStartX, intChannelHeightMiddle + o_GraphicsFrame.getChannelMaxValue(intChannel) * doubleHeightFactor);
                }

                // Null frames are skipped, so the outline joins straight across any gap.
                for(int intPointX = p_VisibleStartX+1; intPointX < p_VisibleEndX; intPointX++)
                {
                    o_GraphicsFrame = m_GraphicsFrames.get(intPointX - p_VisibleStartX);
                    if(o_GraphicsFrame == null)
                    {
                        continue;
                    }
                    for(int intChannel = 0; intChannel < intChannels; intChannel++)
                    {
                        intChannelHeightMiddle = intChannel * intHeightChannel + (intHeightChannel / 2);
                        m_PointMax.setLocation(intPointX, intChannelHeightMiddle + o_GraphicsFrame.getChannelMaxValue(intChannel) * doubleHeightFactor);
                        o_Path = m_GraphicPaths.get(intChannel);
                        o_Path.lineTo(m_PointMax.x, m_PointMax.y);
                    }
                }
                for(int intPointX = p_VisibleEndX-1; intPointX >= p_VisibleStartX; intPointX--)
                {
                    o_GraphicsFrame = m_GraphicsFrames.get(intPointX - p_VisibleStartX);
                    if(o_GraphicsFrame == null)
                    {
                        continue;
                    }
                    for(int intChannel = 0; intChannel < intChannels; intChannel++)
                    {
                        intChannelHeightMiddle = intChannel * intHeightChannel + (intHeightChannel / 2);
                        m_PointMin.setLocation(intPointX, intChannelHeightMiddle + o_GraphicsFrame.getChannelMinValue(intChannel) * doubleHeightFactor);
                        o_Path = m_GraphicPaths.get(intChannel);
                        o_Path.lineTo(m_PointMin.x, m_PointMin.y);
                    }
                }

                for(int intChannel = 0; intChannel < intChannels; intChannel++)
                {
                    o_Path = m_GraphicPaths.get(intChannel);
                    if(o_Path != null)o_Path.closePath();
                }
            }
            
            // The translucent fill is drawn first so that the outline drawn afterwards stays on
            // top of it.
            o_Color = m_ColorFill_Transparent;
            p_Graphics2D.setColor(o_Color);
            for(int intChannel = 0; intChannel < intChannels; intChannel++)
            {
                Path2D.Float o_Path = m_GraphicPaths.get(intChannel);
                p_Graphics2D.fill(o_Path);
            }
        
            o_Color = getColorOutline();
            p_Graphics2D.setColor(o_Color);
            for(int intChannel = 0; intChannel < intChannels; intChannel++)
            {
                Path2D.Float o_Path = m_GraphicPaths.get(intChannel);
                p_Graphics2D.draw(o_Path);
            }
            p_Graphics2D.setColor(getBackground());
            
            // Labels show the 1-based channel number, with a position suffix for the first eight
            // channels; any further channel shows only its number. One StringBuilder is reused for
            // every label, and a centre line in the background colour is drawn under each label.
            for(int intChannel = 0; intChannel < intChannels; intChannel++)
            {
                m_StringBuilderChannelName.delete(0, m_StringBuilderChannelName.length());
                m_StringBuilderChannelName.append(intChannel+1);
                switch(intChannel)
                {
                    case 0:	m_StringBuilderChannelName.append(" L");    break;
                    case 1:	m_StringBuilderChannelName.append(" R");    break;
                    case 2:	m_StringBuilderChannelName.append(" C");    break;
                    case 3:	m_StringBuilderChannelName.append(" Sub");  break;
                    case 4:	m_StringBuilderChannelName.append(" RL");   break;
                    case 5:	m_StringBuilderChannelName.append(" RR");   break;
                    case 6:	m_StringBuilderChannelName.append(" AL");   break;
                    case 7:	m_StringBuilderChannelName.append(" AR");   break;
                }
                intChannelHeightMiddle = intChannel * intHeightChannel + (intHeightChannel / 2);
                p_Graphics2D.setColor(getBackground());
                p_Graphics2D.drawLine(p_VisibleStartX, intChannelHeightMiddle, p_VisibleEndX, intChannelHeightMiddle);
                p_Graphics2D.setColor(Color.LIGHT_GRAY);
                p_Graphics2D.drawString(m_StringBuilderChannelName.toString(), p_VisibleStartX + 5, intChannelHeightMiddle);
            }
        }else{
            paintCalculate(p_Graphics2D, p_VisibleStartX, p_VisibleEndX);
        }
    }
    
    /**
     * Fills the visible range with dark gray and places the calculation icon at its horizontal
     * middle, one third of the way down the panel.
     */
    private void paintCalculate(Graphics2D   p_Graphics2D, int p_VisibleStartX, int p_VisibleEndX)
    {
        Color o_Color = Color.DARK_GRAY;
        p_Graphics2D.setColor(o_Color);
        p_Graphics2D.fillRect(p_VisibleStartX + 1, 0, p_VisibleEndX - p_VisibleStartX, m_AbsoluteConstraints.height);
        p_Graphics2D.drawImage(s_IconCalculateSoundGraphic.getImage(), p_VisibleStartX + 1 + (p_VisibleEndX - p_VisibleStartX)/2, m_AbsoluteConstraints.height/3, s_IconCalculateSoundGraphic.getImageObserver());
    }
    
}
