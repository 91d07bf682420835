/*
 * Reads and writes the header of a RIFF/WAVE file and holds the audio format it describes. The
 * static reader checks the 12-byte RIFF/WAVE preamble, then walks the chunks: it fills an instance
 * from the "fmt " chunk and from INFO entries inside a "LIST" chunk, and stops at the "data"
 * chunk, where it records where sample bytes begin and how many there are. The writer builds a
 * fixed 44-byte header from an instance and writes it at offset 0. Byte rate, block align and
 * frame count are derived by calculateProperties, which runs each time channels, sample rate, bits
 * per sample or data length is set. Instances can also be built from explicit values or from an
 * AudioFormat, and compared with another header or with an AudioFormat.
 */
package RenviLin;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

import javax.sound.sampled.AudioFormat;

/**
 * Every numeric field starts at -1, meaning "not known yet", except the unused-byte count and the
 * frame count. Those two keep Java's default of 0 until they are assigned.
 */
public class LiveShowWaveHeader {
	// =======================================================================================
	// Constant fields
	// =======================================================================================
	// Codierung für Strings
	public static Charset CHARSET_DATA = Charset.forName("ISO-8859-15");
	// beim default-wave-Fileheader wird die ersten Bytes übersprungen die den 
	// keine Daten enthalten
	public static int WAVEFILE_CANONICALHEADER_LENGTH = 44;

	// =======================================================================================
	// Member fields
	// =======================================================================================
	private int m_FormatID;
	private int m_Channels;
	private int m_SampleRate;
	private int m_ByteRate;		// (Sample Rate * BitsPerSample * Channels) / 8.
	private int m_BlockAlign;	// (BitsPerSample * Channels) / 8
	private int m_BitsPerSample;
	/**
	 * Byte offset in the file of the first sample byte. The value constructors set it to 44, and
	 * the reader sets it to the real offset after the data chunk header.
	 */
	private int m_FirstDataBytePosition;
	private long m_DataBytesLength;
	/**
	 * Number of bytes between the end of the data chunk and the end of the file. Only
	 * getWaveHeader assigns it.
	 */
	private long m_UnusedBytesEOF;
	/**
	 * Example: 176400 data bytes with a block align of 4 gives 44100 frames.
	 */
	private long m_FrameLength;		// (DataBytesLength / BlockAlign)
	// Daten vom LIST INFO chunk
	private String m_Info_Title;
	private String m_Info_Artist;
	private String m_Info_Product;

	// =======================================================================================
	// Constructor
	// =======================================================================================
	public LiveShowWaveHeader() {
		this.initMembers();
	}

	/**
	 * Example: 2 channels, 44100 Hz and 16 bits give a byte rate of 176400 and a block align of 4.
	 */
	public LiveShowWaveHeader(int p_Channels, int p_SampleRate, int p_BitsPerSample, int p_DataLength) {
		this.initMembers();
		this.m_Channels = p_Channels;
		this.m_SampleRate = p_SampleRate;
		this.m_BitsPerSample = p_BitsPerSample;
		this.m_DataBytesLength = p_DataLength;
		
		this.calculateProperties();
		
		// This is set after calculateProperties. It assumes the samples follow a header of the
		// canonical 44-byte layout, which is what writeWaveHeader produces.
		this.m_FirstDataBytePosition = WAVEFILE_CANONICALHEADER_LENGTH;
	};
	public LiveShowWaveHeader(AudioFormat p_AudioFormat, int p_DataLength) {
		this.initMembers();
		this.m_Channels = p_AudioFormat.getChannels();
		// The float sample rate is truncated to an int, so a fractional rate loses its fraction.
		this.m_SampleRate = (int)p_AudioFormat.getSampleRate();
		this.m_BitsPerSample = p_AudioFormat.getSampleSizeInBits();
		this.m_DataBytesLength = p_DataLength;
		
		this.calculateProperties();
		
		this.m_FirstDataBytePosition = WAVEFILE_CANONICALHEADER_LENGTH;
	};

	// =======================================================================================
	// Instance Methods
	// =======================================================================================
	private void initMembers() {
		// Sets every field that "unknown" applies to back to -1. The info strings become empty, so
		// their getters never return null.
		this.m_FormatID = -1;
		this.m_Channels = -1;
		this.m_SampleRate = -1;
		this.m_ByteRate = -1;
		this.m_BlockAlign = -1;
		this.m_BitsPerSample = -1;
		this.m_FirstDataBytePosition = -1;
		this.m_DataBytesLength = -1;
		this.m_Info_Title = "";
		this.m_Info_Artist = "";
		this.m_Info_Product = "";
	}
	
	private void calculateProperties() {
		// Integer division turns bits into whole bytes per sample. For example, 12 bits counts as
		// 1 byte and 4 bits as 0 bytes. With the -1 defaults, -1/8 is 0, so the block align
		// becomes 0.
		this.m_ByteRate = this.m_SampleRate * this.m_Channels * (this.m_BitsPerSample / 8);
		this.m_BlockAlign = this.m_Channels * (this.m_BitsPerSample / 8);
		// A block align of 0 or less would mean dividing by zero or producing a negative frame
		// count, so the frame length is set to -1 instead.
		if (this.m_BlockAlign > 0)
			this.m_FrameLength = this.m_DataBytesLength / this.m_BlockAlign;
		else
			this.m_FrameLength = -1;
	}

	// -----------------------------------------------------------------------------
	// get properties
	// -----------------------------------------------------------------------------
	public int getFormatID() {
		return this.m_FormatID;
	}
	/**
	 * The private setters are called only by readFormatChunk as it parses the "fmt " chunk.
	 */
	private void setFormatID(int p_FormatID) {
		this.m_FormatID = p_FormatID;
	}

	public int getChannels() {
		return this.m_Channels;
	}
	/**
	 * Recomputes the derived values, so any byte rate or block align set earlier is overwritten.
	 */
	private void setChannels(int p_Channels) {
		this.m_Channels = p_Channels;
		this.calculateProperties();
	}

	public int getSampleRate() {
		return this.m_SampleRate;
	}
	private void setSampleRate(int p_SampleRate) {
		this.m_SampleRate = p_SampleRate;
		this.calculateProperties();
	}

	public int getByteRate() {
		return this.m_ByteRate;
	}
	/**
	 * Does not recompute anything. A later call to setChannels, setSampleRate or setBitsPerSample
	 * replaces this value with the computed one.
	 */
	private void setByteRate(int p_ByteRate) {
		this.m_ByteRate = p_ByteRate;
	}

	public int getBlockAlign() {
		return this.m_BlockAlign;
	}
	/**
	 * Like setByteRate, this stores the value as given. The next recomputation replaces it.
	 */
	private void setBlockAlign(int p_BlockAlign) {
		this.m_BlockAlign = p_BlockAlign;
	}

	public int getBitsPerSample() {
		return this.m_BitsPerSample;
	}
	private void setBitsPerSample(int p_BitsPerSample) {
		this.m_BitsPerSample = p_BitsPerSample;
		this.calculateProperties();
	}

	public int getFirstDataBytePosition() {
		return this.m_FirstDataBytePosition;
	}
	private void setFirstDataBytePosition(int p_FirstDataBytePosition) {
		this.m_FirstDataBytePosition = p_FirstDataBytePosition;
	}

	public long getDataBytesLength() {
		return this.m_DataBytesLength;
	}
	/**
	 * Public because getWaveHeader sets it after the format is known. The call also refreshes the
	 * frame length from the current block align.
	 */
	public void setDataBytesLength(long p_DataLength) {
		this.m_DataBytesLength = p_DataLength;
		this.calculateProperties();
	}

	/**
	 * Set by getWaveHeader to the bytes that follow the data chunk.
	 */
	public void setUnusedBytesEOF(long p_UnusedBytesEOF) {
		this.m_UnusedBytesEOF = p_UnusedBytesEOF;
	}
	public long getUnusedBytesEOF() {
		return this.m_UnusedBytesEOF;
	}
	
	public long getFrameLength() {
		return this.m_FrameLength;
	}


	// =======================================================================================
	// Static Methods
	// =======================================================================================
	// -----------------------------------------------------------------------------
	// Wave Header lesen
	// -----------------------------------------------------------------------------
	public static LiveShowWaveHeader getWaveHeader(File p_WaveFile) {
		// Returns null for a null file, a file that does not start with RIFF/WAVE, or a file where
		// no "data" chunk is reached. Format and INFO chunks are optional, because the loop ends
		// only at the data chunk.
		if (p_WaveFile == null) return null;
		LiveShowWaveHeader o_LiveShowWaveHeader = new LiveShowWaveHeader();
		String stringChunkName;
		long longChunkSize = 0;
		// Puffer für 4-Byte-Felder (little endian)
		ByteBuffer o_ByteBuffer = ByteBuffer.allocate(4);
		o_ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		boolean boolFound = false;
		long longFirstDataPosition = -1;
		FileInputStream o_FileInputStream = null;
		// The file length bounds each declared chunk size, so a corrupt size cannot make the
		// reader allocate or read past the end of the file.
		long longDateFileLength = p_WaveFile.length();
		try {
			// Process WAV-related metadata.
			o_FileInputStream = new FileInputStream(p_WaveFile);
			
			// RIFF chunk
			if (!LiveShowWaveHeader.readBytes(o_FileInputStream, o_ByteBuffer, 4)) {
				// Each early return closes the stream itself, because these returns skip the close
				// further down.
				if (o_FileInputStream != null) o_FileInputStream.close();
				return null;
			}
			// Chunk ids are compared in lower case, so "RIFF" and "riff" are both accepted.
			stringChunkName = new String(o_ByteBuffer.array(), CHARSET_DATA);
			// Predesent chunk-id 'RIFF'
			if (!stringChunkName.toLowerCase().equals("riff")) {
				if (o_FileInputStream != null) o_FileInputStream.close();
				return null;
			}
			// ChunkSize
			if (!LiveShowWaveHeader.readBytes(o_FileInputStream, o_ByteBuffer, 4)) {
				if (o_FileInputStream != null) o_FileInputStream.close();
				return null;
			}
			longChunkSize = o_ByteBuffer.getInt();
			// Format
			if (!LiveShowWaveHeader.readBytes(o_FileInputStream, o_ByteBuffer, 4)) {
				if (o_FileInputStream != null) o_FileInputStream.close();
				return null;
			}
			stringChunkName = new String(o_ByteBuffer.array(), CHARSET_DATA);
			// Predesent format 'WAVE'
			if (!stringChunkName.toLowerCase().equals("wave")) {
				if (o_FileInputStream != null) o_FileInputStream.close();
				return null;
			}
			// Offset just past "RIFF", its 4-byte size and "WAVE". It is then advanced by every
			// chunk header and body, so at the data chunk it points at the first sample byte.
			longFirstDataPosition = 12;
			
			// Read next Header Chunks 
			while (!boolFound) {
				// ChunkId lesen
				o_ByteBuffer.clear();
				// Reaching the end of the file before a data chunk leaves boolFound false, so the
				// method returns null.
				if (!LiveShowWaveHeader.readBytes(o_FileInputStream, o_ByteBuffer, 4)) 
					break;
    			stringChunkName = new String(o_ByteBuffer.array(), CHARSET_DATA);
    			
    			// ChunkSize lesen
				o_ByteBuffer.clear();
				if (!LiveShowWaveHeader.readBytes(o_FileInputStream, o_ByteBuffer, 4)) {
					break;
				}
				// The size is assembled as an unsigned little-endian value in a long, so sizes
				// above 2^31-1 stay positive. For example, the bytes 10 00 00 00 give 16.
				longChunkSize = 0;
				longChunkSize += (o_ByteBuffer.array()[0] & 0x00FF);
				longChunkSize += ((o_ByteBuffer.array()[1] & 0x00FF) * 0x0100);
				longChunkSize += ((o_ByteBuffer.array()[2] & 0x00FF) * 0x00010000);
				longChunkSize += ((o_ByteBuffer.array()[3] & 0x00FF) * 0x01000000L);
				// die 4byte für hätten wir genauso mit in Abzug bringen können
				longFirstDataPosition += 4;
				longFirstDataPosition += 4;

				// bei den Daten stoped das lesen
				// sonst die Daten überspringen
				if (stringChunkName.toLowerCase().equals("list")) {
					// Chunk kann nicht größer sein als der Rest der Datei
					if (longChunkSize > longDateFileLength - longFirstDataPosition)
						break;
					// The size was checked against the remaining file length above, so the int
					// cast only sees values that fit in the file.
					if (!LiveShowWaveHeader.readListChunk(o_FileInputStream, (int)longChunkSize, o_LiveShowWaveHeader)) 
						break;
				} else if (stringChunkName.toLowerCase().equals("fmt ")) {
					// Chunk kann nicht größer sein als der Rest der Datei
					if (longChunkSize > longDateFileLength - longFirstDataPosition)
						break;
					if (!LiveShowWaveHeader.readFormatChunk(o_FileInputStream, (int)longChunkSize, o_LiveShowWaveHeader)) 
						break;
				} else if (stringChunkName.toLowerCase().equals("data")) {
					// If the declared data size runs past the end of the file, the size is cut to
					// the remaining bytes, rounded down to whole frames. Example: 1003 remaining
					// bytes with a block align of 4 give 1000.
					if (longDateFileLength - longFirstDataPosition - longChunkSize < 0) {
						longChunkSize = longDateFileLength - longFirstDataPosition;
						longChunkSize = longChunkSize / o_LiveShowWaveHeader.getBlockAlign() * o_LiveShowWaveHeader.getBlockAlign();
					}
					o_LiveShowWaveHeader.setDataBytesLength(longChunkSize);
					// Whatever lies after the data is counted here. Example: a 2000-byte file with
					// data from 44 and 1000 data bytes leaves 956.
					o_LiveShowWaveHeader.setUnusedBytesEOF(longDateFileLength - longFirstDataPosition - longChunkSize);
					boolFound = true;
					// The loop ends before the offset line below, so the stored position stays at
					// the first sample byte, not after the data.
					break;
				} else {
					// Unrecognised chunks such as "fact" are skipped by their declared size.
					o_FileInputStream.skip(longChunkSize);
				}
				longFirstDataPosition += longChunkSize;
				// An odd-sized chunk is followed by a pad byte.
				if ((longChunkSize & 1) != 0) {
					// RIFF pads odd-sized chunks to an even length. Without this skip, the next
					// chunk id would be read one byte early.
					o_FileInputStream.skip(1);
					longFirstDataPosition += 1;
				}
			}
		} catch (Exception e) {
			// Any I/O error or buffer underflow lands here. Parsing stops, and unless the data
			// chunk was already found, the method returns null.
			System.out.println(e.getMessage());		// evtl. Funktion fehlschlagen lassen. 
		}
		// Closes the stream on every path that reaches this point, whether parsing finished or
		// failed.
		try {if (o_FileInputStream != null) o_FileInputStream.close();} catch (Exception e) {}
		
		// Reached without a data chunk when the chunk list ends early or an error occurred.
		if (!boolFound) return null;

		// First Data Byte Position
		o_LiveShowWaveHeader.setFirstDataBytePosition((int)longFirstDataPosition);
		// return
		return o_LiveShowWaveHeader;
	}

	// -----------------------------------------------------------------------------
	// Wave Header schreiben
	// -----------------------------------------------------------------------------
	public static boolean writeWaveHeader(File p_WaveFile, LiveShowWaveHeader p_LiveShowWaveHeader) {
		// Error abfragen
		if (p_WaveFile == null) return false;
		// Opening in "rw" mode creates the file if it does not exist. Sample bytes already past
		// offset 44 are left untouched.
		if (p_LiveShowWaveHeader == null) return false;
		// Randomaccessfile öffnen, um Header schreiben zu können
		RandomAccessFile o_RandomAccessFile = null;
		try {
			boolean boolSuccess = false;
			// The file is closed on success here and on failure in the catch block, so no handle
			// stays open.
			o_RandomAccessFile = new RandomAccessFile(p_WaveFile, "rw");
			boolSuccess = writeWaveHeader(o_RandomAccessFile, p_LiveShowWaveHeader);
			o_RandomAccessFile.close();
			return boolSuccess;
		} catch (Exception e) {
			if (o_RandomAccessFile != null) {
				try {o_RandomAccessFile.close();} catch (Exception e2) {}
			}
		}
		
		return false;
	}

	// -----------------------------------------------------------------------------
	// Wave Header schreiben
	// -----------------------------------------------------------------------------
	public static boolean writeWaveHeader(RandomAccessFile p_RandomAccessFile, LiveShowWaveHeader p_LiveShowWaveHeader) {
		// Error abfragen
		if (p_RandomAccessFile == null) return false;
		// Always writes a canonical 16-byte PCM format chunk, whatever format id the header holds.
		if (p_LiveShowWaveHeader == null) return false;
		// Bytebuffer zum speichern des Headers Anlegen
		ByteBuffer o_ByteBufferHeader = ByteBuffer.allocate(WAVEFILE_CANONICALHEADER_LENGTH);
		o_ByteBufferHeader.order(ByteOrder.LITTLE_ENDIAN);
		try {
			// Wave Header RIFF format schreiben
			o_ByteBufferHeader.put("RIFF".getBytes(CHARSET_DATA));
			// The RIFF size counts everything after its own 8 bytes: 4 for "WAVE", 24 for the fmt
			// chunk and 8 for the data chunk header, which is 36 plus the data. Example: 176400
			// data bytes give 176436.
			o_ByteBufferHeader.putInt((int)(p_LiveShowWaveHeader.getDataBytesLength() + 36));
			o_ByteBufferHeader.put("WAVE".getBytes(CHARSET_DATA));
			// Wave Format Details
			o_ByteBufferHeader.put("fmt ".getBytes(CHARSET_DATA));
			// A fmt body of 16 bytes has no extension. That keeps the whole header at exactly 44
			// bytes, matching m_FirstDataBytePosition.
			o_ByteBufferHeader.putInt(16);          // FormatSize
			// Format tag 1 is integer PCM.
			o_ByteBufferHeader.putShort((short)1);  // TypeFormat
			o_ByteBufferHeader.putShort((short)p_LiveShowWaveHeader.getChannels()); 		// Channels
			o_ByteBufferHeader.putInt(p_LiveShowWaveHeader.getSampleRate()); 				// Samplerate
			o_ByteBufferHeader.putInt(p_LiveShowWaveHeader.getByteRate()); 					// ByteRate NumSampleRateBytesPerSec
			o_ByteBufferHeader.putShort((short)p_LiveShowWaveHeader.getBlockAlign()); 		// (BitsPerSample * Channels) / 8
			o_ByteBufferHeader.putShort((short)p_LiveShowWaveHeader.getBitsPerSample()); 	// BitsPerSample
			// Wave Header DATA format schreiben
			o_ByteBufferHeader.put("data".getBytes(CHARSET_DATA));
			o_ByteBufferHeader.putInt((int)p_LiveShowWaveHeader.getDataBytesLength());       		// NumDataBytes

			// Header zurückschreiben
			p_RandomAccessFile.seek(0);
			// Overwrites only the first 44 bytes and leaves the file pointer at 44, just before
			// the first sample byte.
			p_RandomAccessFile.write(o_ByteBufferHeader.array());
			return true;
		} catch (Exception e) {
			// Error
		}
		return false;		
	}

	// -----------------------------------------------------------------------------
	// Wave Format Chunk lesen
	// -----------------------------------------------------------------------------
	private static boolean readFormatChunk(FileInputStream p_FileInputStream, int p_FormatLength, LiveShowWaveHeader p_LiveShowWaveHeader) {
		// Error abfragen
		if (p_FileInputStream == null) return false;
		// The whole chunk, including any extension bytes after the first 16, is read into the
		// buffer. This keeps the stream aligned at the next chunk. A chunk shorter than 16 bytes
		// makes a getShort or getInt below throw, and getWaveHeader catches that.
		if (p_FormatLength <= 0) return false;
		if (p_LiveShowWaveHeader == null) return false;
		// Bytebuffer zum speichern des Headers Liste
		ByteBuffer o_ByteBuffer = ByteBuffer.allocate(p_FormatLength);
		o_ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Zum lesen des Format Chunks
		if (!LiveShowWaveHeader.readBytes(p_FileInputStream, o_ByteBuffer, p_FormatLength)) return false;
		// Format Chunk auslesen
		p_LiveShowWaveHeader.setFormatID(o_ByteBuffer.getShort());
		// Because setBitsPerSample comes last and recomputes, the stored byte rate and block align
		// end up as the computed values rather than those read from the file.
		p_LiveShowWaveHeader.setChannels(o_ByteBuffer.getShort());
		p_LiveShowWaveHeader.setSampleRate(o_ByteBuffer.getInt());
		p_LiveShowWaveHeader.setByteRate(o_ByteBuffer.getInt());
		p_LiveShowWaveHeader.setBlockAlign(o_ByteBuffer.getShort());
		p_LiveShowWaveHeader.setBitsPerSample(o_ByteBuffer.getShort());

		return true;
	}

	// -----------------------------------------------------------------------------
	// Wave LIST Chunk lesen
	// -----------------------------------------------------------------------------
	private static boolean readListChunk(FileInputStream p_FileInputStream, int p_ChunkLength, LiveShowWaveHeader p_LiveShowWaveHeader) {
		// Error abfragen
		if (p_FileInputStream == null) return false;
		// The chunk is read into memory in full before parsing, so the stream is positioned at the
		// next chunk whatever happens below.
		if (p_ChunkLength <= 0) return false;
		if (p_LiveShowWaveHeader == null) return false;
		// buffer optionen
		String stringSubChunk;
		String stringContent;
		long longChunkSize;
		// Sized to the whole chunk so it can hold any INFO text the chunk can contain, not only
		// the 4-byte ids.
		byte[] arrayByteChunkName = new byte[p_ChunkLength];
		// Bytebuffer zum speichern des Headers Liste
		boolean boolFound_INFO = false;
		ByteBuffer o_ByteBuffer = ByteBuffer.allocate(p_ChunkLength);
		int intBuffer_Position;
		o_ByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		// Buffer auslesen
		if (!LiveShowWaveHeader.readBytes(p_FileInputStream, o_ByteBuffer, p_ChunkLength)) return false;
		// Daten Auslesen
		try {
			// header suche bis info gefunden wurde
			intBuffer_Position = 0;
			// Slides forward one byte at a time until it finds "info" in any letter case. The
			// buffer is then positioned just after those 4 bytes.
			while (intBuffer_Position < p_ChunkLength - 4) {
				stringSubChunk = "";
				o_ByteBuffer.get(arrayByteChunkName, 0, 4);
				stringSubChunk = new String(arrayByteChunkName, 0, 4, CHARSET_DATA);
				if (stringSubChunk.toLowerCase().equals("info")) {
					intBuffer_Position = o_ByteBuffer.position();
					boolFound_INFO = true;
					break;
				}
				intBuffer_Position++;
				o_ByteBuffer.position(intBuffer_Position);
			}
			// A LIST chunk without INFO is not an error. The metadata simply stays empty.
			if (!boolFound_INFO) 
				return true;
			// Info chunk durchsuchen nach infos
			while (o_ByteBuffer.position() < p_ChunkLength - 8) {
				stringSubChunk = "";
				// Each INFO entry is a 4-byte id, a 4-byte little-endian size, then the text.
				o_ByteBuffer.get(arrayByteChunkName, 0, 4);
				stringSubChunk = new String(arrayByteChunkName, 0, 4, CHARSET_DATA);
				longChunkSize = 0;
				// The size bytes are read straight from the backing array at the current position,
				// and the position is moved past them afterwards.
				longChunkSize += (o_ByteBuffer.array()[o_ByteBuffer.position()] & 0x00FF);
				longChunkSize += ((o_ByteBuffer.array()[o_ByteBuffer.position() + 1] & 0x00FF) * 0x0100);
				longChunkSize += ((o_ByteBuffer.array()[o_ByteBuffer.position() + 2] & 0x00FF) * 0x00010000);
				longChunkSize += ((o_ByteBuffer.array()[o_ByteBuffer.position() + 3] & 0x00FF) * 0x01000000L);
				o_ByteBuffer.position(o_ByteBuffer.position() + 4);
				// Text einlesen, 1Byte weniger, da Stopbyte wäre
				o_ByteBuffer.get(arrayByteChunkName, 0, (int)longChunkSize);
				stringContent = new String(arrayByteChunkName, 0, (int)longChunkSize - 1, CHARSET_DATA);
				// Only title, artist and product are kept. Other entries are read and ignored.
				switch (stringSubChunk.toLowerCase()) {
					case "inam":
						p_LiveShowWaveHeader.setInfo_Title(stringContent);
						break;
					case "iart":
						p_LiveShowWaveHeader.setInfo_Artist(stringContent);
						break;
					case "iprd":
						p_LiveShowWaveHeader.setInfo_Product(stringContent);
						break;
				}
				// übrige Zero bytes überspringen
				while ((o_ByteBuffer.position() < p_ChunkLength - 8)
						&& (o_ByteBuffer.get() == 0x00)) {
				}
				// 1 Byte zurückspringen, da das erste byte ein Data-byte wäre. (nicht mehr ein Zerobyte)
				o_ByteBuffer.position(o_ByteBuffer.position() - 1);
			}
		} catch (Exception e) {
			// Lesen zu Ende
		}
		// Any exception while walking the entries is treated as the end of the list, and what was
		// parsed up to then is kept.
		return true;
	}

	// -----------------------------------------------------------------------------
	// Wave INFO Chunk-Master-Title lesen
	// -----------------------------------------------------------------------------
	public void setInfo_Title(String p_Info_Title) {
		// Null becomes an empty string, keeping the rule that the info getters never return null.
		if (p_Info_Title == null) {
			this.m_Info_Title = "";
			return;
		}
		this.m_Info_Title = p_Info_Title;
	}
	public String getInfo_Title() {
		return this.m_Info_Title;
	}

	// -----------------------------------------------------------------------------
	// Wave INFO Chunk-Artist lesen
	// -----------------------------------------------------------------------------
	public void setInfo_Artist(String p_Info_Artist) {
		// Same null rule as the title.
		if (p_Info_Artist == null) {
			this.m_Info_Artist = "";
			return;
		}
		this.m_Info_Artist = p_Info_Artist;
	}
	public String getInfo_Artist() {
		return this.m_Info_Artist;
	}

	// -----------------------------------------------------------------------------
	// Wave INFO Chunk-Product lesen
	// -----------------------------------------------------------------------------
	public void setInfo_Product(String p_Info_Product) {
		// Same null rule as the title.
		if (p_Info_Product == null) {
			this.m_Info_Product = "";
			return;
		}
		this.m_Info_Product = p_Info_Product;
	}
	public String getInfo_Product() {
		return this.m_Info_Product;
	}

	// -----------------------------------------------------------------------------
	// read bytes
	// -----------------------------------------------------------------------------
	private static boolean readBytes(FileInputStream p_FileInputStream, ByteBuffer p_ByteBuffer, int p_Length) {
		// Error abfragen
		if (p_FileInputStream == null) return false;
		if (p_ByteBuffer == null) return false;
		if (p_Length <= 0) return false;
		// The length must fit the buffer's capacity, because bytes go straight into its backing
		// array.
		if (p_Length > p_ByteBuffer.capacity()) return false;
		// initialise BUffer
		p_ByteBuffer.clear();
		// Lesen des Bloks
		int intReadBytes = 0;
		int intReadBlockBytes = 0;
		// A single read may return fewer bytes than asked for, so the loop repeats until p_Length
		// bytes have been read.
		while ((intReadBytes >= 0) && (intReadBlockBytes < p_Length)) {
			try {
				// Each read fills the array from the count already read onward, so partial reads
				// join up without gaps.
				intReadBytes = p_FileInputStream.read(p_ByteBuffer.array(), intReadBlockBytes, p_Length - intReadBlockBytes);
			} catch (Exception readExc) {
				p_ByteBuffer.clear();
				return false;
			}
			// hat Lesen funktioniert
			if (intReadBytes < 0) return false;
			// A premature end of file returns false above, before this count is updated.
			intReadBlockBytes += intReadBytes;
		}
		// ungefüllte bytes nullen
		for (int intByte = p_Length; intByte < p_ByteBuffer.capacity(); intByte++) {
			// Zeroes the bytes past p_Length, so stale data from an earlier, longer read cannot
			// show up in a getInt or getShort.
			p_ByteBuffer.array()[intByte] = 0;
		}
		// set the position back
		p_ByteBuffer.position(0);

		// Position 0 with the limit at capacity lets the caller decode from the first byte read.
		return true;
	}

	// -----------------------------------------------------------------------------
	// Format vergleichen
	// -----------------------------------------------------------------------------
	public boolean equalFormat(LiveShowWaveHeader p_LiveShowWaveHeader) {
		// Error abfragen
		if (p_LiveShowWaveHeader == null) return false;
		// Formatvergleich
		if (this.m_BitsPerSample != p_LiveShowWaveHeader.getBitsPerSample()) return false;
		// Compares bit depth, channels, format id and sample rate. Data length, positions and INFO
		// text are ignored.
		if (this.m_Channels != p_LiveShowWaveHeader.getChannels()) return false;
		if (this.m_FormatID != p_LiveShowWaveHeader.getFormatID()) return false;
		if (this.m_SampleRate != p_LiveShowWaveHeader.getSampleRate()) return false;
		
		return true;
	}

	// -----------------------------------------------------------------------------
	// Format vergleichen
	// -----------------------------------------------------------------------------
	public boolean equalFormat(AudioFormat p_AudioFormat) {
		// Error abfragen
		if (p_AudioFormat == null) return false;
		// Formatvergleich
		if (this.m_BitsPerSample != p_AudioFormat.getSampleSizeInBits()) return false;
		// For PCM (format id 1), 8-bit data must be unsigned and more than 16 bits must be signed.
		// At exactly 16 bits, or with other format ids, the encoding is not checked.
		if (this.m_Channels != p_AudioFormat.getChannels()) return false;
		if (this.m_BitsPerSample == 8 && this.m_FormatID == 0x0001) 
			if (p_AudioFormat.getEncoding() != AudioFormat.Encoding.PCM_UNSIGNED) 
				return false;
		if (this.m_BitsPerSample > 16 && this.m_FormatID == 0x0001) 
			if (p_AudioFormat.getEncoding() != AudioFormat.Encoding.PCM_SIGNED) 
				return false;
		// The int sample rate is widened to float for this comparison. For example, 44100 equals
		// 44100.0f.
		if (this.m_SampleRate != p_AudioFormat.getSampleRate()) return false;
		
		return true;
	}
}
