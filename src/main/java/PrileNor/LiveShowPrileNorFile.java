package PrileNor;

import QuadaNo.LiveShowSoundHD;

import RenviLin.LiveShowWaveHeader;

import SynchronizationPackage.LiveCloseSemaphore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.sound.sampled.AudioFormat;

//####################################################################################################################################################
//* Graphicsdaten zu einer Tondatei.
//*/
public class LiveShowPrileNorFile
   {
   /**
    * Graphics files sit next to their sound file with this suffix.
    */
   public  static final String      FILESUFFIX                     = ".lsg";  // LiveShowGraphics

   /**
    * Each sound file gets a companion file of min/max values per block at four resolutions. The
    * data are also kept in memory for drawing, and the sound file stays open for views finer than
    * the smallest block.
    */
   private LiveShowSoundHD          m_LiveShowSoundHD;
   private AudioFormat              m_AudioFormat;
   private int                      m_Channels;
   private int                      m_SampleBytes;
   private int                      m_SampleReduction_Largest;
   private int                      m_SampleReduction_Large;
   private int                      m_SampleReduction_Middle;
   private int                      m_SampleReduction_Small;
   private File                     m_GraphicsFile;
   private RandomAccessFile         m_GraphicRandomAccessFile;
   private GraphicsHeader           m_GraphicsHeader;
   private RandomAccessFile         m_RandomAccessFile;
   private ByteBuffer               m_GrafikByteBuffer;
   private ByteBuffer               m_ByteBuffer_Sample;
   private LiveCloseSemaphore       m_LiveCloseSemaphore;
   /**
    * This lock guards both file handles and the shared buffers. Seek-and-read sequences on
    * m_RandomAccessFile and the position of m_GrafikByteBuffer must not interleave across threads.
    */
   private final Object             m_SyncFileAccess               = new Object();


   //######################################################################################################################################

//*
//* Konstruktor.
//* @param p_LiveShowSoundHD Sounddatei.
//*/
public LiveShowPrileNorFile(LiveShowSoundHD p_LiveShowSoundHD)
   {
   initMembers();
   m_LiveShowSoundHD = p_LiveShowSoundHD;
   if (m_LiveShowSoundHD != null)
      {
      m_AudioFormat = m_LiveShowSoundHD.getAudioFormat();
      }
   // Eight bytes hold one sample of the widest size handled, 64 bits. Its order follows the sound
   // file; without a format it keeps the ByteBuffer default, big-endian.
   m_ByteBuffer_Sample = ByteBuffer.allocate(8);
   if (m_AudioFormat != null)
      {
      if (m_AudioFormat.isBigEndian())
         {
         m_ByteBuffer_Sample.order(ByteOrder.BIG_ENDIAN);
         }
      else
         {
         m_ByteBuffer_Sample.order(ByteOrder.LITTLE_ENDIAN);
         }
      }

   // The constructor builds or loads the graphics file. The result is not checked; if no header
   // was set, getGraphicFrames returns null.
   calculatePrileNorFile(false);
   }

//*
//* Initialisiert die Elemente der Klasse.
//*/
private void initMembers()
   {
   // Each instance gets its own semaphore, named after the class.
   m_LiveCloseSemaphore = new LiveCloseSemaphore(getClass().getSimpleName());
   m_LiveShowSoundHD = null;
   m_AudioFormat = null;
   m_Channels = 0;
   m_GraphicsFile = null;
   m_GraphicRandomAccessFile = null;
   m_GraphicsHeader = null;
   m_RandomAccessFile = null;
   m_GrafikByteBuffer = null;
   m_ByteBuffer_Sample = null;
   }

//*
//* Schliesst die Dateien und gibt die Sounddatei frei.
//*/
public void close() 
   {
   // If the close section cannot be entered, close returns at once. Otherwise the files are closed
   // and the sound reference is dropped.
   if (!m_LiveCloseSemaphore.enterCloseSection())
      {
      return;
      }
   
   closeFiles();

   if (m_LiveShowSoundHD != null) 
      {
      m_LiveShowSoundHD = null;
      }
   
   m_LiveCloseSemaphore.leaveCloseSection();
   }   
   
//*
//* Schlie√üt die Dateien.
//*/
private void closeFiles()
   {
   // Each close is tried separately, so a failure on one still closes the other. Both fields are
   // set to null afterwards.
   synchronized (m_SyncFileAccess)
      {
      try
         {
         if (m_GraphicRandomAccessFile != null)
            {
            m_GraphicRandomAccessFile.close();
            }
         }
      catch (Exception e)
         {
         }
      try
         {
         if (m_RandomAccessFile != null)
            {
            m_RandomAccessFile.close();
            }
         }
      catch (Exception e)
         {
         }

      m_RandomAccessFile = null;
      m_GraphicRandomAccessFile = null;
      }
   }

//*
//* Calculates the filename of the graphics file.
//* @param p_LiveShowSoundHD The object with the sound file.
//* @return The path and filename of the graphics file. If you cannot build it, you get a null.
//*/
private String calculateGraphicsFilePath(LiveShowSoundHD p_LiveShowSoundHD)
   {
   // Null is returned only when the sound file is null.
   File o_SoundFile = p_LiveShowSoundHD.getSoundFile();
   if (o_SoundFile == null)
      {
      return null;
      }
   String stringSoundFilePathName = o_SoundFile.getPath();
   String stringGraphicsFileName = null;
   // A ".wav" ending in any case is replaced by the suffix, and anything else gets it appended:
   // "Intro.WAV" becomes "Intro.lsg" and "clip.aiff" becomes "clip.aiff.lsg". The path must have
   // at least four characters.
   if (stringSoundFilePathName.substring(stringSoundFilePathName.length() - 4, stringSoundFilePathName.length()).toLowerCase().equals(".wav"))
      {
      stringGraphicsFileName = stringSoundFilePathName.substring(0, stringSoundFilePathName.length() - 4) + FILESUFFIX;
      }
   else
      {
      stringGraphicsFileName = stringSoundFilePathName + FILESUFFIX;
      }
   return stringGraphicsFileName;
   }

//*
//* Recalculating the graphics file regardless of whether the graphics file exists.
//*/
public void recalculateGraphicsFile()
   {
   // The forced rebuild runs inside the worker section. When the section cannot be entered,
   // nothing happens.
   if (!m_LiveCloseSemaphore.enterWorkerSection())
      {
      return;
      }

   calculatePrileNorFile(true);

   m_LiveCloseSemaphore.leaveWorkerSection();
   }

//*
//* Berechnet die Grafikdatei zu einer Tondatei.
//* Nach dem Kopfsatz werden die Daten der vier Reduktionen nacheinander abgespeichert, beginnend mit Largest.
//* Fuer jeden Block von Frames werden pro Kanal der minimale und der maximale Wert als 16-Bit-Werte abgelegt,
//* also 4 Bytes pro Kanal.
//* @param p_Recalculate True if existing files should be overwritten. 
//* @return The graphics file, or null if it could not be provided. 
//*/
private File calculatePrileNorFile(boolean p_Recalculate)
   {
   // The file lock is held for the whole build, so getGraphicFrames never sees half-replaced
   // handles or buffers.
   synchronized (m_SyncFileAccess)
      {
      if (m_LiveShowSoundHD == null)
         {
         return null;
         }
   
      if (m_AudioFormat == null)
         {
         return null;
         }
   
      // This releases the handles of a previous run before new ones replace the fields.
      closeFiles();

      File o_SoundFile = m_LiveShowSoundHD.getSoundFile();
      if (o_SoundFile == null)
         {
         return null;
         }
      
      LiveShowWaveHeader o_LiveShowWaveHeader = m_LiveShowSoundHD.getLiveShowWaveHeader();
      if (o_LiveShowWaveHeader == null)
         {
         return null;
         }

      // This is compared with the stored header and ends every pass.
      long longFrameLength = m_LiveShowSoundHD.getFrameLength();

      int intSampleRate = o_LiveShowWaveHeader.getSampleRate();
      
      // Reduktionsfaktoren fuer die gaengigen Sampleraten.
      switch (intSampleRate)
         {
         // 22050 / 210 = 105, 22050 / 10 = 2205, 22050 / 2 = 11025 and 22050 * 2 = 44100 frames
         // per block. These values are stored in the header and checked on load, so changing any
         // of them forces a rebuild of every existing file at this rate.
         case 22050:
            {
            m_SampleReduction_Small = intSampleRate / 210;
            m_SampleReduction_Middle = intSampleRate / 10;
            m_SampleReduction_Large = intSampleRate / 2;
            m_SampleReduction_Largest = intSampleRate * 2;
            break;
            }
         // This gives 100, 2000, 16000 and 64000 frames per block.
         case 32000:
            {
            m_SampleReduction_Small = intSampleRate / 320;
            m_SampleReduction_Middle = intSampleRate / 16;
            m_SampleReduction_Large = intSampleRate / 2;
            m_SampleReduction_Largest = intSampleRate * 2;
            break;
            }
         // This gives 100, 1764, 22050 and 88200 frames per block.
         case 44100:
            {
            m_SampleReduction_Small = intSampleRate / 441;
            m_SampleReduction_Middle = intSampleRate / 25;
            m_SampleReduction_Large = intSampleRate / 2;
            m_SampleReduction_Largest = intSampleRate * 2;
            break;
            }
         // This gives 100, 2000, 24000 and 96000 frames per block. The Small block is 100 frames
         // at every rate except 22050.
         case 48000:
            {
            m_SampleReduction_Small = intSampleRate / 480;
            m_SampleReduction_Middle = intSampleRate / 24;
            m_SampleReduction_Large = intSampleRate / 2;
            m_SampleReduction_Largest = intSampleRate * 2;
            break;
            }
         // Other rates return before the header is set, so in the constructor path
         // m_GraphicsHeader stays null and getGraphicFrames returns null.
         default:
            {
            // Fuer andere Sampleraten gibt es keine Reduktionsfaktoren.
            return null;
            }
         }

      int intBitsPerSample = o_LiveShowWaveHeader.getBitsPerSample();
      // This is whole bytes per sample, so 24 bits give 3. getGraphicFrames uses it as the read
      // width per channel.
      m_SampleBytes = intBitsPerSample / 8; 
      int intBlockAlign = o_LiveShowWaveHeader.getBlockAlign();
      m_Channels = o_LiveShowWaveHeader.getChannels();
   
      // This sound file handle stays open after the method returns. getGraphicFrames reads raw
      // samples through it until close.
      m_RandomAccessFile = m_LiveShowSoundHD.createReadableRandomAccessFile();
      if (m_RandomAccessFile == null)
         {
         return null;
         }
   
      // Weitere Vorbereitungen.
      String stringGraphicsFilePath = calculateGraphicsFilePath(m_LiveShowSoundHD);
      m_GraphicsFile = new File(stringGraphicsFilePath);
      if (m_GraphicsFile.exists())
         {
         // A stored file is reused only if its header matches the sound file in frame length,
         // sample rate, channels, modification time and all four reductions, and p_Recalculate is
         // false. Any difference, or a header that cannot be read, falls through to a full
         // rebuild.
         m_GraphicsHeader = GraphicsHeader.readGraphicsHeader(m_GraphicsFile);
         boolean boolValidGraphicsFile = false;
         if (m_GraphicsHeader != null)
            {
            boolValidGraphicsFile = true;
            // Die Grafikdatei passt nicht zur Tondatei, weil die Laenge nicht passt.
            if (longFrameLength != m_GraphicsHeader.getSoundFileFrameLength())
               {
               boolValidGraphicsFile = false;
               }
            // Die Grafikdatei passt nicht zur Tondatei, weil die Samplingrate nicht passt.
            else if (intSampleRate != m_GraphicsHeader.getSoundFileSampleRate())
               {
               boolValidGraphicsFile = false;
               }
            // Die Grafikdatei passt nicht zur Tondatei, weil die Anzahl der Kanaele nicht passt.
            else if (m_Channels != m_GraphicsHeader.getSoundFileChannels())
               {
               boolValidGraphicsFile = false;
               }
            // Die Grafikdatei passt nicht zur Tondatei, weil das letzte Aenderungdatum nicht passt.
            else if (o_SoundFile.lastModified() != m_GraphicsHeader.getSoundFileLastModifiction())
               {
               boolValidGraphicsFile = false;
               }
            // Die Grafikdatei passt nicht zur Tondatei, weil die Reduktionen nicht stimmen.
            else if (m_SampleReduction_Largest != m_GraphicsHeader.getSampleRateReduction_Largest())
               {
               boolValidGraphicsFile = false;
               }
            else if (m_SampleReduction_Large != m_GraphicsHeader.getSampleRateReduction_Large())
               {
               boolValidGraphicsFile = false;
               }
            else if (m_SampleReduction_Middle != m_GraphicsHeader.getSampleRateReduction_Middle())
               {
               boolValidGraphicsFile = false;
               }
            else if (m_SampleReduction_Small != m_GraphicsHeader.getSampleRateReduction_Small())
               {
               boolValidGraphicsFile = false;
               }
            // Die Grafikdatei ist OK und soll nicht neu berechnet werden...
            if (boolValidGraphicsFile && (!p_Recalculate))
               {
               try
                  {
                  // This loads the stored data into m_GrafikByteBuffer, which getGraphicFrames
                  // reads instead of the file.
                  readDataToBuffer(m_GraphicsFile);
                  }
                  catch (Exception e) 
                     {
                     return null;
                     }
               return m_GraphicsFile;
               }
            }

         }
   
      // Jetzt werden die Werte in den 4 verschiedenen Aufloesungen berechnet.
      int intBytesPerFrame = m_SampleBytes * m_Channels;
      short[] arrayChannelsMaxValue = new short[m_Channels];
      short[] arrayChannelsMinValue = new short[m_Channels];
      short shortSampleValue = 0;
      int intBytesRead = 0;
      int intBytesReadCount = 0;
      long longFramesCount;
   
      // Jetzt wird die Datei endgueltig vorbereitet.
      try
         {
         // The old file is deleted and a new one created. setReadable and setWritable with false
         // open the file to all users, not only the owner.
         if (m_GraphicsFile.exists()) m_GraphicsFile.delete();
         m_GraphicsFile.createNewFile();
         m_GraphicsFile.setReadable(true, false);
         m_GraphicsFile.setWritable(true, false);
         // Graphikdatei zum Speichern der Daten vorbereiten.
         m_GraphicRandomAccessFile = new RandomAccessFile(m_GraphicsFile, "rw");
         }
         catch (Exception e)
            {
            return null;
            }
   
      // Den ersten Frane, also das Inhaltsverzeichnis, in der Graphikdatei wegschreiben.
      m_GraphicsHeader =  new GraphicsHeader(m_LiveShowSoundHD.getSoundFile().lastModified(),
                                             intSampleRate, m_Channels, longFrameLength,
                                             m_SampleReduction_Largest, m_SampleReduction_Large, 
                                             m_SampleReduction_Middle, m_SampleReduction_Small,
                                             0, 0, 0, 0);
      // The header is first written with zero block counts. The real counts are known only after
      // all four passes, so the header is written again with them once the data are complete.
      if(!GraphicsHeader.writeGraphicsHeader(m_GraphicsFile, m_GraphicsHeader))
         {
         return null;
         }
   
      // Jetzt werden die einzelnen Reduktionen erzeugt und weggespeichert.
      try
         {
         // The data start right after the 76-byte header.
         m_GraphicRandomAccessFile.seek(GraphicsHeader.GRAPHICSHEADERSIZE);
      
         // Speziell fuer die WriteMethode der RandomAccessFile.
         ByteBuffer o_ByteBufferGraphicCluster = ByteBuffer.allocate(4 * m_Channels);
         // The graphics file is always little-endian, whatever the byte order of the sound file.
         // readDataToBuffer and the header code use the same order.
         o_ByteBufferGraphicCluster.order(ByteOrder.LITTLE_ENDIAN);
         int intReduction;
         int intSampleReduction;
         long longFrameBlock;
         int intFramesRead;
         int intFrame;
         int intChannel;
         double doubleSampleValue;
         byte byteSampleValue;
         ByteBuffer o_ByteBufferSoundSamples;
         // This makes four full passes over the sound data, in the order Largest, Large, Middle,
         // Small. getGraphicFrames finds each reduction by summing the block counts of the ones
         // before it, so both places must keep this order. Each pass writes ceil(frameLength /
         // reduction) blocks: 44100 frames give 441 Small blocks and a single Largest block.
         for (intReduction = 0; intReduction <=3; intReduction++)
            {
            if (intReduction == 0) intSampleReduction = m_SampleReduction_Largest;
            else if (intReduction == 1) intSampleReduction = m_SampleReduction_Large;
            else if (intReduction == 2) intSampleReduction = m_SampleReduction_Middle;
            else intSampleReduction = m_SampleReduction_Small;
         
            // Zaehlt die Frames des Bytebuffers.
            longFramesCount = 0;
   
            // The buffer holds one block of frames, blockAlign * reduction bytes: 4 * 100 = 400
            // bytes for 16-bit stereo at the Small reduction. Its byte order follows the audio
            // format so multi-byte samples decode correctly; without a format it is little-endian.
            o_ByteBufferSoundSamples = ByteBuffer.allocate(intBlockAlign * intSampleReduction);
            if (m_AudioFormat != null)
               if (m_AudioFormat.isBigEndian())
                  o_ByteBufferSoundSamples.order(ByteOrder.BIG_ENDIAN);
               else
                  o_ByteBufferSoundSamples.order(ByteOrder.LITTLE_ENDIAN);
            else
               o_ByteBufferSoundSamples.order(ByteOrder.LITTLE_ENDIAN);
            // Auf den Anfang der Tondaten positionieren.
            m_RandomAccessFile.seek(m_LiveShowSoundHD.getFirstDataBytePosition());
            // Jetzt werden die Samples pro frame gelesen und berechnet.
            for (longFrameBlock = 0; longFrameBlock < longFrameLength; longFrameBlock += intSampleReduction)
               {
               for (intChannel = 0; intChannel < m_Channels; intChannel++)
                  {
                  // These sentinels make the first sample replace both values. A block that yields
                  // no frames keeps them and is written as min 32767 and max -32768.
                  arrayChannelsMinValue[intChannel] = Short.MAX_VALUE;
                  arrayChannelsMaxValue[intChannel] = Short.MIN_VALUE;
                  }
         
               // Jetzt werden die Daten des eingestellten Blocks gelesen.
               o_ByteBufferSoundSamples.clear();
               intBytesRead = 0;
               intBytesReadCount = 0;
               // Reading goes on until the block is full or read returns -1 at the end of the
               // file. The last block is usually partial.
               while ((intBytesReadCount < o_ByteBufferSoundSamples.capacity()) && (intBytesRead >= 0))
                  {
                  intBytesRead = m_RandomAccessFile.read(o_ByteBufferSoundSamples.array());
                  if (intBytesRead > 0) intBytesReadCount += intBytesRead;
                  }
               // Only whole frames count: 398 bytes of 16-bit stereo give 99 frames. An
               // intBytesPerFrame of 0, from no channels or samples under 8 bits, yields no
               // frames.
               if (intBytesPerFrame > 0) intFramesRead = intBytesReadCount / intBytesPerFrame;
               else intFramesRead = 0;
               // Decoding starts at the buffer's beginning because read filled the backing array
               // directly without moving the position.
               o_ByteBufferSoundSamples.position(0);
               // Jetzt kann die Berechnung der Kurve beginnen.
               for (intFrame = 0; intFrame < intFramesRead; intFrame++)
                  {
                  for (intChannel = 0; intChannel < m_Channels; intChannel++)
                     {
                     doubleSampleValue = 0;
                     // Float samples are used unscaled. Sample sizes other than 32 and 64 bits
                     // leave 0.0.
                     if (m_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_FLOAT)
                        {
                        switch (m_AudioFormat.getSampleSizeInBits())
                           {
                           case 32: 
                              {
                              doubleSampleValue = o_ByteBufferSoundSamples.getFloat();
                              break;
                              }
                           case 64: 
                              {
                              doubleSampleValue = o_ByteBufferSoundSamples.getDouble();
                              break;
                              }
                           default: 
                              {
                              break;
                              }
                           }
                        }
                     else if (m_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_SIGNED)
                        {
                        switch (m_AudioFormat.getSampleSizeInBits())
                           {
                           case 8: 
                              {
                              doubleSampleValue = (double) o_ByteBufferSoundSamples.get() / (double)0x80;
                              break;
                              }
                           case 16: 
                              {
                              shortSampleValue = o_ByteBufferSoundSamples.getShort();
                              // A 16-bit value is divided by 32768, so -32768 gives -1.0 and 16384
                              // gives 0.5.
                              doubleSampleValue = (double) shortSampleValue / (double)0x8000;
                              break;
                              }
                           case 24: 
                              {
                              if (m_AudioFormat.isBigEndian())
                                 {
                                 // MSB, mittleres Byte, LSB.
                                 byteSampleValue = o_ByteBufferSoundSamples.get();
                                 // The three bytes go into the top 24 bits of an int, so the sign
                                 // bit of the most significant byte becomes the sign of the int.
                                 // Dividing by 2^31 then gives -1.0..1.0; the bytes 80 00 00 give
                                 // 0x80000000 and thus -1.0.
                                 int intSampleValue = ((byteSampleValue & 0xff) << 24);
                                 byteSampleValue = o_ByteBufferSoundSamples.get();
                                 intSampleValue = intSampleValue | ((byteSampleValue & 0xff) << 16);
                                 byteSampleValue = o_ByteBufferSoundSamples.get();
                                 intSampleValue = intSampleValue | ((byteSampleValue & 0xff) << 8);
                                 doubleSampleValue = (double) intSampleValue / (double)0x80000000L;
                                 }
                              else
                                 {
                                 // LSB, mittleres Byte, MSB.
                                 byteSampleValue = o_ByteBufferSoundSamples.get();
                                 // This is the same packing for little-endian data, where the
                                 // first byte read is the least significant.
                                 int intSampleValue = ((byteSampleValue & 0xff) << 8);
                                 byteSampleValue = o_ByteBufferSoundSamples.get();
                                 intSampleValue = intSampleValue | ((byteSampleValue & 0xff) << 16);
                                 byteSampleValue = o_ByteBufferSoundSamples.get();
                                 intSampleValue = intSampleValue | ((byteSampleValue & 0xff) << 24);
                                 doubleSampleValue = (double) intSampleValue / (double)0x80000000L;
                                 }
                              break;
                              }
                           case 32: 
                              {
                              int intSampleValue = o_ByteBufferSoundSamples.getInt();
                              // A 32-bit sample is divided by 2^31, so the full int range maps to
                              // -1.0..1.0.
                              doubleSampleValue = (double) intSampleValue / (double)0x80000000L;
                              break;
                              }
                           case 64: 
                              {
                              long longSampleValue = o_ByteBufferSoundSamples.getLong();
                              // The divisor is 2^63 as a double.
                              doubleSampleValue = (double) longSampleValue / 9.223372036854776E18;
                              break;
                              }
                           default: 
                              {
                              break;
                              }
                           }
                        }
                     else if (m_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_UNSIGNED)
                        {
                        // Fuer diesen Tondatentyp werden keine Grafikdaten berechnet.
                        doubleSampleValue = 0.0;
                        }
                     else
                        {
                        // Unsigned PCM and every other encoding contribute 0.0, so their blocks
                        // hold only zeros.
                        doubleSampleValue = 0.0;
                        }
                     // Jetzt kann der Wert umgerechnet, eingeteilt und gespeichert werden.
                     shortSampleValue = (short) (doubleSampleValue * Short.MAX_VALUE);
                     // Every encoding is first scaled to roughly -1.0..1.0 and then mapped to a
                     // 16-bit value. The cast truncates toward zero, so 0.5 becomes 16383.
                     if (arrayChannelsMinValue[intChannel] > shortSampleValue)
                        arrayChannelsMinValue[intChannel] = shortSampleValue;
                     if (arrayChannelsMaxValue[intChannel] < shortSampleValue)
                        arrayChannelsMaxValue[intChannel] = shortSampleValue;
                     }
                  }
               // Die Minimum und Maximumwerte des aktuellen Bereiches stehen nun fest und werden nun hintereinander abgespeichert, zu jedem Kanal Minimum und Maximum.
               // Hier wird die Anzahl der Frames in longFramesCount mitgezaehlt, damit sie am Ende gespeichert werden kann.
               ++longFramesCount;
               o_ByteBufferGraphicCluster.clear();
               for (intChannel = 0; intChannel < m_Channels; intChannel++)
                  {
                  // Per channel the minimum comes before the maximum, as little-endian shorts.
                  // Stereo gives 8 bytes per block: left min, left max, right min, right max.
                  // getGraphicFrames reads them back in this order.
                  o_ByteBufferGraphicCluster.putShort(arrayChannelsMinValue[intChannel]);
                  o_ByteBufferGraphicCluster.putShort(arrayChannelsMaxValue[intChannel]);
                  }
               o_ByteBufferGraphicCluster.position(0);
               // Each write continues where the previous block ended. The file pointer is set once
               // after the header and never moved between passes, so the four reductions lie end
               // to end.
               m_GraphicRandomAccessFile.write(o_ByteBufferGraphicCluster.array());
               }
            // Jetzt muss die Anzahl der Grafikframes gespeichert werden. Kann nur gesetzt werden, 
            // damit die Gruafikdatei mit dem Header izu den Daten passt.
            if  (intReduction == 0)
               m_GraphicsHeader.setFramesCountReduction_Largest(longFramesCount);
            else if  (intReduction == 1)
               m_GraphicsHeader.setFramesCountReduction_Large(longFramesCount);
            else if (intReduction == 2)
               m_GraphicsHeader.setFramesCountReduction_Middle(longFramesCount);
            else
               m_GraphicsHeader.setFramesCountReduction_Small(longFramesCount);
            }         
      
         // Einen Minima und Maximas fertig. Die Grafikdaten liegen nun abgespeichert in der Graphikdatei.
         // Die Grafik Datei wird schlieszliche geschlossen, da die Daten geschrieben wurden.
         m_GraphicRandomAccessFile.close();
         // Der Kopfsatz wird am Ende nochmal mit den Daten der aktuellen Frames der Reduktionsbereiche geschrieben.
         GraphicsHeader.writeGraphicsHeader(m_GraphicsFile, m_GraphicsHeader);
         // Den fertigen Datenblock in einem Byte-Array zusaetzlich Abspeichern.
    	   readDataToBuffer(m_GraphicsFile);
         }     
         catch (Exception e)
            {
            // The file holds a valid header but not all blocks, so it is removed and built anew on
            // the next open.
            try {m_GraphicRandomAccessFile.close();} catch (Exception e2) {}
            m_GraphicsFile.delete();
            return null;
            }
      }
      
   return m_GraphicsFile;
   }

//*
//* Reads the graphic data of the file into a byte buffer.
//* @param p_GraphicsFile 
//* @return If the file was loaded without errors True, otherwise False. 
//*/
private boolean readDataToBuffer(File p_GraphicsFile)
   {
   // The whole graphics file is loaded into m_GrafikByteBuffer, so its length must fit an int. The
   // position is reset to 0 on return, and getGraphicFrames sets its own position before reading.
   boolean boolLoadOk = true;
   FileInputStream o_FileInputStream = null;
   try
      {
      if (m_GrafikByteBuffer !=null) m_GrafikByteBuffer.clear();
      m_GrafikByteBuffer = ByteBuffer.allocate((int)m_GraphicsFile.length());
	   // Little-endian, matching the writer.
	   m_GrafikByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
	   o_FileInputStream = new FileInputStream(p_GraphicsFile);
      int intBytesRead = 0;
	   int intBytesReadCount = 0;
      while ((intBytesRead < p_GraphicsFile.length()) && (intBytesRead >= 0))
	      {
	      intBytesRead = o_FileInputStream.read(m_GrafikByteBuffer.array());
	      if (intBytesRead > 0) intBytesReadCount += intBytesRead;
	      }
      if (intBytesReadCount < m_GraphicsFile.length()) boolLoadOk = false; 
      }    
      catch (Exception e)
      	{
         boolLoadOk = false;
      	}
   try
      {
      if (o_FileInputStream != null) o_FileInputStream.close();
      }
      catch (Exception e)
      {
      };
   m_GrafikByteBuffer.position(0);
   return boolLoadOk;
   }

//*
//* Returns the values of a graphic as an ArrayList with GraphicFramen().
//* This subroutine determines the correct values from the appropriate resolution of the graphics file. 
//* @param p_GraphicsFrames An ArrayList with the graphics frames, which are filled.
//* @param p_PointStart Position auf der X-Axe, bei der die Darstellung beginnt (ab linkem Anfang des Dialogelements).
//* @param p_PointEnd Position auf der X-Axe, bei der die Darstellung zu Ende ist.
//* @param p_SoundFileFrameStart Frame of the soundfile, where to start.
//* @param p_SoundFileFrameEnd Frame of the soundfile, where to stop.
//* @return The filled list with graphic frames, or null on error. 
//*/
public ArrayList<GraphicsFrame> getGraphicFrames(ArrayList<GraphicsFrame> p_GraphicsFrames, int p_PointStart, int p_PointEnd,
                                                 long p_SoundFileFrameStart, long p_SoundFileFrameEnd)
   {
   // The caller must pass a list that already holds at least p_PointEnd - p_PointStart
   // GraphicsFrame objects; they are overwritten, never added. Only that difference matters, not
   // the two positions. The method returns null when the sound, list, format or header is missing,
   // or when the width is 0 or less.
   if (m_LiveShowSoundHD == null)
      {
      return null;
      }
   
   if (p_GraphicsFrames == null)
      {
      return null;
      }
   
   AudioFormat o_AudioFormat = m_LiveShowSoundHD.getAudioFormat();
   if (o_AudioFormat == null)
      {
      return null;
      }
   
   synchronized (m_SyncFileAccess)
      {
      if (m_GraphicsHeader == null)
         {
         return null;
         }
          
      // Check if this is a valid point count.
      int intPointsCount = p_PointEnd - p_PointStart;
      if (intPointsCount <= 0)
         {
         return null;
         }
 
      // Frames 0 to 441000 over 1000 points give 441 frames per point.
      double doubleSoundFramesPerPoint = (double) (p_SoundFileFrameEnd - p_SoundFileFrameStart) / (double)intPointsCount;
      long longByteStart = 0;
      long longByteEnd = 0;
      int intArrayListIndex = -1;
      int intOldArrayListIndex = -1;
      int intFrame;
      int intChannel;
      GraphicsFrame o_GraphicsFrame = null;
      // Below the Small block size one stored block spans more than one point, so raw samples are
      // read from the sound file instead. At 44100 Hz, 22050 frames over 441 points is 50 frames
      // per point and takes this path.
      if (doubleSoundFramesPerPoint < m_GraphicsHeader.getSampleRateReduction_Small())
         {

         // Hier wird mit den eigentlichen Samplewerten der Tondatei gearbeitet, da pro Pixel weniger Frames vorhanden sind als die kleinste Reduktion.
         // Die Frames in der Darstellung beziehen sich auf die Ursprungsframes. Es sind immer soviele, wie Pixel vorhanden, also 1 Pixel auf dem Bildschirm, 1 Frame der Darstellung.

         long longFrameStart = p_SoundFileFrameStart;
         long longFrameEnd = p_SoundFileFrameEnd;
         long longFrameLength = longFrameEnd - longFrameStart;
         // Anzahl der Frames, die pro Pixel (Point) zusammengefasst werden.
         double doubleFramesPerPoint = (double) longFrameLength / (double)(intPointsCount);
         long longGraphicFileFrame;
         
         // Kontrolle ob der Frame noch vor dem Ende liegt. In diesem Fall werden die
         // Daten entsprechend verkleinert. Die rechte Seite faellt dann unnausgewertet weg.
         if (longFrameEnd > m_GraphicsHeader.getSoundFileFrameLength())
            {
            // Only the end is clamped. doubleFramesPerPoint was computed from the requested range,
            // so the scale stays fixed and points past the end of the sound are zeroed below.
            longFrameEnd = m_GraphicsHeader.getSoundFileFrameLength();
            }
   
         if (doubleFramesPerPoint <= 0.0) return null;
         
         if (longFrameStart < m_GraphicsHeader.getSoundFileFrameLength())
            {
            // Hier wird auf die Bytegenaue Position in der Sounddatei positioniert. Auf diesen Punkt intFrameStart Frames 
            // versetzt ist die Position, an der die Daten der Toomdatei gelesen werden.
            longByteStart = m_LiveShowSoundHD.getFirstDataBytePosition() + (longFrameStart * (long)m_LiveShowSoundHD.getLiveShowWaveHeader().getBlockAlign());
            try
               {
               // The byte position is the first data byte + frame * blockAlign. For 16-bit stereo
               // (blockAlign 4), frame 1000 starts 4000 bytes after the data start.
               m_RandomAccessFile.seek(longByteStart);
               // Jetzt werden die Samples pro frame gelesen und berechnet.
               int intBytesRead;
               int intBytesReadCount;
               for (longGraphicFileFrame = longFrameStart; longGraphicFileFrame < longFrameEnd; longGraphicFileFrame++)
                  {
                  // Mehrere Werte werden in ein Listenelement uebertragen. Ein neues Listenelement wird erst
                  // vorbereitet, wenn sich der Index aendert.
                  intArrayListIndex  = (int)((longGraphicFileFrame - longFrameStart) / doubleFramesPerPoint); 
                  // The point index is the truncated quotient of offset and frames per point.
                  // Consecutive frames with the same index are merged, and a point's min and max
                  // are reset only when the index first reaches it. With 2.5 frames per point,
                  // frames 0 to 2 go to point 0 and frames 3 and 4 to point 1.
                  if (intArrayListIndex != intOldArrayListIndex)
                     {
                     o_GraphicsFrame = p_GraphicsFrames.get(intArrayListIndex);
                     for (intChannel = 0; intChannel < m_Channels; intChannel++)
                        {
                        // Diese Werte sind beim Berechnen vom Maximum und Minimum erforderlich.
                        o_GraphicsFrame.setChannelMinValue(intChannel, Short.MAX_VALUE);
                        o_GraphicsFrame.setChannelMaxValue(intChannel, Short.MIN_VALUE);
                        }
                     intOldArrayListIndex = intArrayListIndex;
                     }
                  for (intChannel = 0; intChannel < m_Channels; intChannel++)
                     {
                     short shortSampleValue;
                     // Jetzt werden die Daten des eingestellten Bereiches gelesen bzw. in den Buffer kopiert.

                     m_ByteBuffer_Sample.clear();
                     intBytesRead = 0;
                     intBytesReadCount = 0;
                     // m_SampleBytes are read per channel. At the end of the file the missing
                     // bytes are set to 0 and the loop ends, so even a partial sample yields a
                     // value.
                     while ((intBytesReadCount < m_SampleBytes) && (intBytesRead >= 0))
                     	{
                        intBytesRead = m_RandomAccessFile.read(m_ByteBuffer_Sample.array(), 0, m_SampleBytes);
                       	if (intBytesRead > 0) intBytesReadCount += intBytesRead;
                       	if (intBytesRead < 0) 
                          {
                          int intByte = intBytesReadCount;
                          while (intByte < m_SampleBytes)
                             {
                             m_ByteBuffer_Sample.put(intByte, (byte)0);    // Auffuellbyte,
                             ++intByte;
                             }
                          intBytesReadCount = m_SampleBytes;              // ... um zur Abbruchbedingung der While-Schleife zu kommen.
                          }
                     	}
                     // Decoding starts at the buffer's beginning. The byte order of this 8-byte
                     // buffer was set from the sound file in the constructor.
                     m_ByteBuffer_Sample.position(0);
                     // Jetzt kann der Wert umgerechnet, eingeteilt und gespeichert werden.
                     switch (m_SampleBytes)
                        {
                        case 1: 
                           {
                           shortSampleValue = (short) ((m_ByteBuffer_Sample.get() & 0xFF) * 0x100);
                           break;
                           }
                        case 2: 
                           {
                           // Two bytes are read directly as a signed 16-bit value, the same scale
                           // the graphics file uses.
                           shortSampleValue = m_ByteBuffer_Sample.getShort();
                           break;
                           }
                        case 3: 
                           {
                           if (o_AudioFormat.isBigEndian())
                              {
                              // MSB, mittleres Byte, LSB.
                              byte byteSampleValue = m_ByteBuffer_Sample.get();
                              int intSampleValue = ((byteSampleValue & 0xff) << 24);
                              byteSampleValue = m_ByteBuffer_Sample.get();
                              intSampleValue = intSampleValue | ((byteSampleValue & 0xff) << 16);
                              byteSampleValue = m_ByteBuffer_Sample.get();
                              intSampleValue = intSampleValue | ((byteSampleValue & 0xff) << 8);
                              shortSampleValue = (short)(intSampleValue / 0x10000);
                              }
                           else
                              {
                              // LSB, mittleres Byte, MSB.
                              byte byteSampleValue = m_ByteBuffer_Sample.get();
                              int intSampleValue = ((byteSampleValue & 0xff) << 8);
                              byteSampleValue = m_ByteBuffer_Sample.get();
                              intSampleValue = intSampleValue | ((byteSampleValue & 0xff) << 16);
                              byteSampleValue = m_ByteBuffer_Sample.get();
                              intSampleValue = intSampleValue | ((byteSampleValue & 0xff) << 24);
                              shortSampleValue = (short)(intSampleValue / 0x10000);
                              }
                           break;
                           }
                        case 4: 
                           {
                           // Float samples run from -1.0 to 1.0 and are scaled like the graphics file.
                           if (o_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_FLOAT)
                              shortSampleValue = (short) (m_ByteBuffer_Sample.getFloat() * Short.MAX_VALUE);
                           else
                              shortSampleValue = (short) (m_ByteBuffer_Sample.getInt() / 0x10000);
                           break;
                           }
                        case 8: 
                           {
                           if (o_AudioFormat.getEncoding() == AudioFormat.Encoding.PCM_FLOAT)
                              shortSampleValue = (short) (m_ByteBuffer_Sample.getDouble() * Short.MAX_VALUE);
                           else
                              shortSampleValue = (short) (m_ByteBuffer_Sample.getLong() / (double)0x1000000000000L);
                           break;
                           }
                        default: 
                           {
                           shortSampleValue = 0;
                           break;
                           }                  
                        }
                     if (o_GraphicsFrame.getChannelMinValue(intChannel) > shortSampleValue)
                        o_GraphicsFrame.setChannelMinValue(intChannel, shortSampleValue);
                     if (o_GraphicsFrame.getChannelMaxValue(intChannel) < shortSampleValue)
                        o_GraphicsFrame.setChannelMaxValue(intChannel, shortSampleValue);
                     }
                  }
               }
            catch (Exception e)
               {
               }
            }
   
         // Bei extremer Ueberbelichtung kann es sein, dass die darzustellenden Frames nicht mehr in der Sounddatei zu finden sind.
         // Trotzdem kann etwas dargestellt werden, wenn die Daten ausreichen. Dazu wird die Darstellung bei dem letzten darstellbaren 
         // Frame abgebrochen, statt bei einverdeutigen Daten gar nichts darzustellen.
         // Der letzte gueltige Frame wurde oben berechnet.
         intArrayListIndex += 1;
         // Points after the last one written are zeroed, for example when the range runs past the
         // end of the sound. If nothing was read the index is still -1, so every point is zeroed.
         for (intFrame = intArrayListIndex; intFrame < p_GraphicsFrames.size(); intFrame++)
           {
           o_GraphicsFrame = p_GraphicsFrames.get(intFrame);
           if (o_GraphicsFrame != null)
              {
              for (intChannel = 0; intChannel < m_Channels; intChannel++)
                 {
                 o_GraphicsFrame.setChannelMinValue(intChannel, (short) 0);
                 o_GraphicsFrame.setChannelMaxValue(intChannel, (short) 0);
                 }
              }
           }
         }
      else
         {
         int intSampleReduction;
         // Das Wichtigste ist die Samplerate der Werte, aus denen jetzt der Verlauf entnommen werden soll.
         // Dazu wird jetzt geprüft, ob eine der Datenreihen der Grafikdaten benutzt werden kann.
         long longBufferFrameStart;
         long longBufferFrameEnd;
         // This picks the coarsest reduction whose block size does not exceed the frames per
         // point, so each point merges at least one whole block. At 44100 Hz (blocks of 100, 1764,
         // 22050 and 88200 frames), 441 frames per point selects Small and merges about 4.4 blocks
         // per point. The start/end pair is that reduction's block range inside the file, which
         // follows the write order Largest, Large, Middle, Small.
         if (doubleSoundFramesPerPoint < m_GraphicsHeader.getSampleRateReduction_Middle())
            {
            intSampleReduction = m_GraphicsHeader.getSampleRateReduction_Small();
            longBufferFrameStart = m_GraphicsHeader.getFramesCountReduction_Largest() + m_GraphicsHeader.getFramesCountReduction_Large() +  m_GraphicsHeader.getFramesCountReduction_Middle();
            longBufferFrameEnd =  longBufferFrameStart + m_GraphicsHeader.getFramesCountReduction_Small();
            }
         else if (doubleSoundFramesPerPoint < m_GraphicsHeader.getSampleRateReduction_Large())
            {
            intSampleReduction = m_GraphicsHeader.getSampleRateReduction_Middle();
            longBufferFrameStart = m_GraphicsHeader.getFramesCountReduction_Largest() + m_GraphicsHeader.getFramesCountReduction_Large();
            longBufferFrameEnd =  longBufferFrameStart + m_GraphicsHeader.getFramesCountReduction_Middle();
            }
         else if (doubleSoundFramesPerPoint < m_GraphicsHeader.getSampleRateReduction_Largest())
            {
            intSampleReduction = m_GraphicsHeader.getSampleRateReduction_Large();
            longBufferFrameStart = m_GraphicsHeader.getFramesCountReduction_Largest();
            longBufferFrameEnd =  longBufferFrameStart + m_GraphicsHeader.getFramesCountReduction_Large();
            }
            else
               {
               intSampleReduction = m_GraphicsHeader.getSampleRateReduction_Largest();
               longBufferFrameStart = 0;
               longBufferFrameEnd =  longBufferFrameStart + m_GraphicsHeader.getFramesCountReduction_Largest();
               }
         // Sound frames are mapped to block numbers of the chosen reduction: frame 441000 at a
         // reduction of 100 is block 4410.
         long longFrameStart = p_SoundFileFrameStart / ((long) intSampleReduction);
         long longFrameEnd = p_SoundFileFrameEnd / ((long) intSampleReduction);
         long longFrameLength = longFrameEnd - longFrameStart;
         double doubleFramesPerPoint = (double) longFrameLength / (double)(intPointsCount);
         long longGraphicFileFrame;
      
         if (doubleFramesPerPoint <= 0.0) return null;
         
         if (p_SoundFileFrameEnd > m_GraphicsHeader.getSoundFileFrameLength())
            {
            // The end is clamped after doubleFramesPerPoint was set, which keeps the scale. Only
            // blocks inside the sound are read, and the remaining points are zeroed below.
            p_SoundFileFrameEnd = m_GraphicsHeader.getSoundFileFrameLength();
            }
         // Die Variable muss hier noch einmal ermittel werden, da eine Ueberbelichtung stattfinden kann.
         longFrameEnd = p_SoundFileFrameEnd / ((long) intSampleReduction);
         
         // Datengenaue Position in der Graphikdatei, zuviel wird nicht gesucht.
         // Hier wird durch GRAPHICSHEADERSIZE der Kopfsatz uebersprungen.
         longByteStart = GraphicsHeader.GRAPHICSHEADERSIZE + (longBufferFrameStart * (2 * 2) * m_Channels) + (longFrameStart * (2 * 2) * m_Channels); 
         // Block offsets in the graphics data are 76 header bytes plus (blocks of all reductions
         // stored before this one + block index) * 4 bytes * channels. For stereo, with 30 earlier
         // blocks and a start block of 10, that is 76 + 40 * 8 = 396. longByteStart above uses the
         // same formula.
         longByteEnd = GraphicsHeader.GRAPHICSHEADERSIZE + (longBufferFrameEnd * (2 * 2) * m_Channels) + (longFrameEnd * (2 * 2) * m_Channels);
         
         // Bei extremer Ueberbelichtung kann es sein, dass die darzustellenden Frames nicht mehr in der Sounddatei zu finden sind.
         if (p_SoundFileFrameStart < m_GraphicsHeader.getSoundFileFrameLength())
            {
            // Graphikdatei lesen und Daten fuer Darstellung speichern.
            // Hier wird mit den Werten aus der Graphikdatei gearbeitet, da pro Pixel mindestens so viele Frames vorhanden sind wie die kleinste Reduktion.
            try
               {
               // Die berechneten Werte werden nun in die Ueberkommenen Frames eingetragen. Darzustellen ist der ganze Frame.
               m_GrafikByteBuffer.position((int)longByteStart);
               // Reading uses the in-memory copy, not the file, starting at longByteStart.
               for (longGraphicFileFrame = longFrameStart; longGraphicFileFrame < longFrameEnd; longGraphicFileFrame++)
                  {
                  // Da mehreren Grafikframes in ein Listenelement uebertragen werden sollen, wird die Liste nicht linear durchlaufen, sondern abgebrochen, 
                  // wenn kein neuer Messwert uebertragen werden kann. 
                  intArrayListIndex  = (int)((longGraphicFileFrame - longFrameStart) / doubleFramesPerPoint); 
                  // Stops when the list has fewer elements than the computed index.
                  if (intArrayListIndex >= p_GraphicsFrames.size())
                     {
                     break;
                     }
      
                  if (intArrayListIndex != intOldArrayListIndex)
                     {
                     o_GraphicsFrame = p_GraphicsFrames.get(intArrayListIndex);
                     if (o_GraphicsFrame == null) continue;
                     for (intChannel = 0; intChannel < m_Channels; intChannel++)
                        {
                        o_GraphicsFrame.setChannelMinValue(intChannel, Short.MAX_VALUE);
                        o_GraphicsFrame.setChannelMaxValue(intChannel, Short.MIN_VALUE);
                        }
                     intOldArrayListIndex = intArrayListIndex;
                     }
                  short shortSampleValue;
                  for (intChannel = 0; intChannel < m_Channels; intChannel++)
                     {
                     // The stored min merges into the point's min and the stored max into its max,
                     // in the writer's order, min before max per channel.
                     shortSampleValue = m_GrafikByteBuffer.getShort();
                     if (o_GraphicsFrame.getChannelMinValue(intChannel) > shortSampleValue)
                        {
                        o_GraphicsFrame.setChannelMinValue(intChannel, shortSampleValue);
                        }
                     shortSampleValue = m_GrafikByteBuffer.getShort();
                     if (o_GraphicsFrame.getChannelMaxValue(intChannel) < shortSampleValue)
                        {
                        o_GraphicsFrame.setChannelMaxValue(intChannel, shortSampleValue);
                        }
                     }
                  }   
               }
            catch (Exception e)
               {
               }
            }
         // Bei extremer Ueberbelichtung kann es sein, dass die darzustellenden Frames nicht mehr in der Sounddatei zu finden sind.
         // Trotzdem kann etwas dargestellt werden, wenn die Daten ausreichen. Dazu wird die Darstellung bei dem letzten darstellbaren 
         // Frame abgebrochen, statt bei einverdeutigen Daten gar nichts darzustellen.
         // Der letzte gueltige Frame wurde oben berechnet.
         intArrayListIndex += 1;
         // This is the same zeroing as in the raw branch.
         for  (intFrame = intArrayListIndex; intFrame < p_GraphicsFrames.size(); intFrame++)
           {
           o_GraphicsFrame = p_GraphicsFrames.get(intFrame);
           if (o_GraphicsFrame != null)
              {
              for (intChannel = 0; intChannel < m_Channels; intChannel++)
                 {
                 o_GraphicsFrame.setChannelMinValue(intChannel, (short) 0);
                 o_GraphicsFrame.setChannelMaxValue(intChannel, (short) 0);
                 }
              }
           }
         }
      // The caller's list is returned, filled in place.
      return p_GraphicsFrames;
      }
   }
   
//*
//* Returns the generated graphics file.
//* @return The graphics file.
//*/
public File getGraphicsFile()
   {
   return m_GraphicsFile;
   }

   
//####################################################################################################################################################
//* Kopfsatz der Grafikdatendatei mit den Informationen zur Datendatei.
//*/
public static class GraphicsHeader
   {
   /**
    * This version is written as the first int of every file; readGraphicsHeader skips it without
    * checking.
    */
   private static final int         GRAPHICSHEADERVERSION = 1;
   /**
    * All header fields are little-endian in this order: version, last modification, sample rate,
    * channels, frame length, the four reductions from Largest to Small, then the four block counts
    * in the same order. readGraphicsHeader and writeGraphicsHeader must keep the same order and
    * sizes.
    */
   private static final int         GRAPHICSHEADERSIZE = 76;                // Groesse des Kopfsatzes in Bytes am Anfang der Datei, muss uebersprungen werden.
                                                                            // Version(Int) + Daten = 4 + 8 + 4 + 4 + 8 + 4 + 4 + 4 + 4 + 8 + 8 + 8 + 8 = 76.
   private long                     m_SoundFileLastModification;            // Modifikationsdatum.
   private int                      m_SoundFileSampleRate;                  // Abtastrate.
   private int                      m_SoundChannels;                        // Anzahl der Kanaele.
   private long                     m_SoundFileFrameLength;                 // Laenge der Sound Datendatei in Frames.
   private int                      m_SampleRateReduction_Largest;
   private int                      m_SampleRateReduction_Large;
   private int                      m_SampleRateReduction_Middle;
   private int                      m_SampleRateReduction_Small;
   private long                     m_FramesCountReduction_Largest;         // Anzahl der Frames des ersten Frameblocks. 
   private long                     m_FramesCountReduction_Large;
   private long                     m_FramesCountReduction_Middle;
   private long                     m_FramesCountReduction_Small;



   //#################################################################################################################################
   //* Konstruktor.
   //*/
   public GraphicsHeader(long p_SoundFileLastModification, int p_SoundFileSampleRate, int p_SoundChannels, long p_SoundFileFrameLength,
                         int p_SampleRateReduction_Largest, int p_SampleRateReduction_Large, 
                         int p_SampleRateReduction_Middle, int p_SampleRateReduction_Small,
                         long p_FramesCountReduction_Largest, long p_FramesCountReduction_Large, 
                         long p_FramesCountReduction_Middle, long p_FramesCountReduction_Small)
      {
      m_SoundFileLastModification = p_SoundFileLastModification;
      m_SoundFileSampleRate = p_SoundFileSampleRate;
      m_SoundChannels = p_SoundChannels;
      m_SoundFileFrameLength = p_SoundFileFrameLength;
      m_SampleRateReduction_Largest = p_SampleRateReduction_Largest;
      m_SampleRateReduction_Large = p_SampleRateReduction_Large;
      m_SampleRateReduction_Middle = p_SampleRateReduction_Middle;
      m_SampleRateReduction_Small = p_SampleRateReduction_Small;
      m_FramesCountReduction_Largest = p_FramesCountReduction_Largest;
      m_FramesCountReduction_Large = p_FramesCountReduction_Large;
      m_FramesCountReduction_Middle = p_FramesCountReduction_Middle;
      m_FramesCountReduction_Small = p_FramesCountReduction_Small;
      }



   public void setSoundFileLastModification(long p_SoundFileLastModification) 
      { 
      m_SoundFileLastModification = p_SoundFileLastModification;
      }

   public long getSoundFileLastModifiction() 
      { 
      return m_SoundFileLastModification;
      }

   public int getSoundFileSampleRate() 
      { 
      return m_SoundFileSampleRate;
      }

   public int getSoundFileChannels() 
      { 
      return m_SoundChannels;
      }

   public long getSoundFileFrameLength() 
      { 
      return m_SoundFileFrameLength;
      }

   public int getSampleRateReduction_Largest() 
      { 
      return m_SampleRateReduction_Largest;
      }

   public int getSampleRateReduction_Large() 
      { 
      return m_SampleRateReduction_Large;
      }

   public int getSampleRateReduction_Middle() 
      { 
      return m_SampleRateReduction_Middle;
      }

   public int getSampleRateReduction_Small() 
      { 
      return m_SampleRateReduction_Small;
      }

   public void setFramesCountReduction_Largest(long p_FramesCountReduction_Largest) 
      { 
      m_FramesCountReduction_Largest = p_FramesCountReduction_Largest;
      }

   public long getFramesCountReduction_Largest() 
      { 
      return m_FramesCountReduction_Largest;
      }

   public void setFramesCountReduction_Large(long p_FramesCountReduction_Large) 
      { 
      m_FramesCountReduction_Large = p_FramesCountReduction_Large;
      }

   public long getFramesCountReduction_Large() 
      { 
      return m_FramesCountReduction_Large;
      }

   public void setFramesCountReduction_Middle(long p_FramesCountReduction_Middle) 
      { 
      m_FramesCountReduction_Middle = p_FramesCountReduction_Middle;
      }

   public long getFramesCountReduction_Middle() 
      { 
      return m_FramesCountReduction_Middle;
      }

   public void setFramesCountReduction_Small(long p_FramesCountReduction_Small) 
      { 
      m_FramesCountReduction_Small = p_FramesCountReduction_Small;
      }

   public long getFramesCountReduction_Small() 
      { 
      return m_FramesCountReduction_Small;
      }

   //**
   //* Liest aus der uebergebenen Grafikdatei den Kopfsatz mit den Informationen zur Datendatei, 
   //* aus der die Grafikdatei erzeugt wurde, und legt diese in einem GraphicsHeader Objekt ab.
   //* @param p_GraphicsFile Grafikdatei bei der der Kopfsatz gelesen werden soll. Muss existieren.
   //* @return Aufbereitete Daten aus dem Kopfsatz der uebergebenen Grafikdatei, oder Null, wenn ein Fehler auftrat.
   //*/
   public static GraphicsHeader readGraphicsHeader(File p_GraphicsFile)
      {
   	// Null is returned for a missing file, a file shorter than 76 bytes, or any read error. The
   	// stream is closed on both paths.
   	if (p_GraphicsFile == null)
         {
	      return null;
	      }

      if (!p_GraphicsFile.exists())
	   	{
	   	return null;
	   	}

      FileInputStream o_FileInputStream = null;
      GraphicsHeader o_LiveShowPrileNorHeader = null;
      int intSoundFileSampleRate;
      int intSoundFileChannels;
      long longSoundFileFrameLength;
      int intSampleRateReduction_Largest;          
      int intSampleRateReduction_Large;            
      int intSampleRateReduction_Middle;           
      int intSampleRateReduction_Small;            
      long longFramesCountReduction_Largest;        
      long longFramesCountReduction_Large;          
      long longFramesCountReduction_Middle;         
      long longFramesCountReduction_Small;          
      try
         {
         ByteBuffer o_ByteBuffer = ByteBuffer.allocate(GRAPHICSHEADERSIZE);
      	o_ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      	o_FileInputStream = new FileInputStream(p_GraphicsFile);
         int intBytesRead = 0;
      	int intBytesReadCount = 0;
         while ((intBytesRead < GRAPHICSHEADERSIZE) && (intBytesRead >= 0))
      		{
      		intBytesRead = o_FileInputStream.read(o_ByteBuffer.array());
      		if (intBytesRead > 0) intBytesReadCount += intBytesRead;
      		}
         // Fewer than 76 bytes means there is no complete header.
         if (intBytesReadCount < GRAPHICSHEADERSIZE)
            {
            o_FileInputStream.close();
            return null;
            }
         o_ByteBuffer.position(0);
      	
         @SuppressWarnings("unused")                            // Nur zum Ueberspringen der Version...
         int GraphicsheaderVersion = o_ByteBuffer.getInt();     // Erste Spalte ist immer die Version.
         long longSoundFileDate = o_ByteBuffer.getLong();
         intSoundFileSampleRate = o_ByteBuffer.getInt();
         intSoundFileChannels = o_ByteBuffer.getInt();
         longSoundFileFrameLength = o_ByteBuffer.getLong();
         intSampleRateReduction_Largest = o_ByteBuffer.getInt();              
         intSampleRateReduction_Large = o_ByteBuffer.getInt();               
         intSampleRateReduction_Middle = o_ByteBuffer.getInt();              
         intSampleRateReduction_Small = o_ByteBuffer.getInt();               
         longFramesCountReduction_Largest = o_ByteBuffer.getLong();         
         longFramesCountReduction_Large = o_ByteBuffer.getLong();           
         longFramesCountReduction_Middle = o_ByteBuffer.getLong();          
         longFramesCountReduction_Small = o_ByteBuffer.getLong();
         o_LiveShowPrileNorHeader = new GraphicsHeader(longSoundFileDate, intSoundFileSampleRate, intSoundFileChannels,
                                                      longSoundFileFrameLength, intSampleRateReduction_Largest, intSampleRateReduction_Large, 
                                                      intSampleRateReduction_Middle, intSampleRateReduction_Small,
                                                      longFramesCountReduction_Largest, longFramesCountReduction_Large, 
                                                      longFramesCountReduction_Middle, longFramesCountReduction_Small);
         o_FileInputStream.close();
      	}    
         catch (Exception e)
         	{
            try
               {
               if (o_FileInputStream != null) o_FileInputStream.close();
               }
               catch (IOException e1)
                  {
                  };
         	return null;
         	}
      return o_LiveShowPrileNorHeader;
      }

   
   

   //###############################################################################    
   //* Schreibt den uebergebenen GraphicsHeader an den Anfang einer Grafikdatendatei.
   //* @param p_GraphicsFile Grafikdatendatei, in die der Header geschrieben werden soll.
   //* @param p_LiveShowPrileNorHeader Zu schreibende Daten.
   //* @return True, wenn das Schreiben erfolgreich war, False, wenn nicht.
   //*/
   public static boolean writeGraphicsHeader(File p_GraphicsFile, GraphicsHeader p_LiveShowPrileNorHeader)
      {
   	// A separate handle opened in "rw" mode overwrites only the first 76 bytes. Data after the
   	// header remain, so the header can be rewritten while the data are written through another
   	// handle.
   	if (p_GraphicsFile == null)
         {
	      return false;
	      }
      
      if (p_LiveShowPrileNorHeader == null)
         {
	      return false;
	      }
      
      RandomAccessFile o_RandomAccessFile = null;
      try
         {
	      o_RandomAccessFile = new RandomAccessFile(p_GraphicsFile,"rw");	
	      o_RandomAccessFile.seek(0);
         ByteBuffer o_ByteBuffer = ByteBuffer.allocate(GraphicsHeader.GRAPHICSHEADERSIZE);
         o_ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      
         // Ein ByteBuffer zum schreiben vorbereiten.
         o_ByteBuffer.putInt(GraphicsHeader.GRAPHICSHEADERVERSION);
         // The field order must stay identical to readGraphicsHeader.
         o_ByteBuffer.putLong(p_LiveShowPrileNorHeader.getSoundFileLastModifiction());
         o_ByteBuffer.putInt(p_LiveShowPrileNorHeader.getSoundFileSampleRate());
         o_ByteBuffer.putInt(p_LiveShowPrileNorHeader.getSoundFileChannels());
         o_ByteBuffer.putLong(p_LiveShowPrileNorHeader.getSoundFileFrameLength());
         o_ByteBuffer.putInt(p_LiveShowPrileNorHeader.getSampleRateReduction_Largest());
         o_ByteBuffer.putInt(p_LiveShowPrileNorHeader.getSampleRateReduction_Large());
         o_ByteBuffer.putInt(p_LiveShowPrileNorHeader.getSampleRateReduction_Middle());
         o_ByteBuffer.putInt( p_LiveShowPrileNorHeader.getSampleRateReduction_Small());
         o_ByteBuffer.putLong(p_LiveShowPrileNorHeader.getFramesCountReduction_Largest());
         o_ByteBuffer.putLong(p_LiveShowPrileNorHeader.getFramesCountReduction_Large());
         o_ByteBuffer.putLong(p_LiveShowPrileNorHeader.getFramesCountReduction_Middle());
         o_ByteBuffer.putLong(p_LiveShowPrileNorHeader.getFramesCountReduction_Small());
         // Jetzt den ByteBuffer mit diesen Daten in die Datei schreiben.
      	o_RandomAccessFile.write(o_ByteBuffer.array());  
         // Die Datei wird am Ende geschlossen.
         o_RandomAccessFile.close();
         }     
         catch (Exception e)
         	{
            try
               {
               o_RandomAccessFile.close();
               }
               catch (Exception e1)
                  {
                  };
         	return false;
         	}
      return true;
      }
   }


//####################################################################################################################################################
//* Datenelement einer Grafikdatendatei, das die Werte fuer mehrere Kanal enthaelt. 
//* Jeder Kanal hat ein Minimum und ein Maximum.
//*/
public static class GraphicsFrame
   {
   /**
    * A GraphicsFrame is one display point, a min and max per channel. Created with fewer channels
    * than the sound, it ignores the extra channels, since the setters skip and the getters return
    * 0 for channels out of range.
    */
   private int                      m_ChannelsCount;
   private int                      m_FrameBytesCount;
   private short[]                  m_ChannelsMinValue;
   private short[]                  m_ChannelsMaxValue;

   public GraphicsFrame(int p_ChannelsCount)
      {
      m_ChannelsCount = p_ChannelsCount;
      // Two shorts per channel, the same size as one block in the graphics file.
      m_FrameBytesCount = 4 * m_ChannelsCount; 
      m_ChannelsMinValue = new short[m_ChannelsCount];
      m_ChannelsMaxValue = new short[m_ChannelsCount];
      for (int intChannel = 0; intChannel < m_ChannelsCount; intChannel++)
         {
         m_ChannelsMinValue[intChannel] = 0;
         m_ChannelsMaxValue[intChannel] = 0;
         }
      }

   public int getFramesByteCount()
      {
      return m_FrameBytesCount;
      }

   public short getChannelMinValue(int p_Channel)
      {
      if (p_Channel < 0 || p_Channel >= m_ChannelsCount) return 0;
      return m_ChannelsMinValue[p_Channel];
      }

   public void setChannelMinValue(int p_Channel, short p_MinValue)
      {
      if (p_Channel < 0 || p_Channel >= m_ChannelsCount) return;
      m_ChannelsMinValue[p_Channel] = p_MinValue;
      }

   public short getChannelMaxValue(int p_Channel)
      {
      if (p_Channel < 0 || p_Channel >= m_ChannelsCount) return 0;
      return m_ChannelsMaxValue[p_Channel];
      }

   public void setChannelMaxValue(int p_Channel, short p_MaxValue)
      {
      if (p_Channel < 0 || p_Channel >= m_ChannelsCount) return;
      m_ChannelsMaxValue[p_Channel] = p_MaxValue;
      }
   }
}
