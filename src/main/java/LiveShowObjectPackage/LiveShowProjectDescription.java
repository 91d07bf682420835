/*
 * Holds the fixed directory and base name of the open project. It also offers a pair of static
 * helpers that write an AudioFormat field by field to an object stream and rebuild it when it is
 * read back. Both helpers must keep the same seven-field order. The encoding travels as its name
 * and is turned back into the matching standard constant where one exists.
 */
package LiveShowObjectPackage;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import javax.sound.sampled.AudioFormat;

/** ***************************************************************************************
 * The open show project: its directory and name, and the storage of the project audio format.<br>
 */
public class LiveShowProjectDescription
{
	private final String m_ProjectPath;
	private final String m_ProjectName;
	
	
	/* ***********************************************************************************
	 * @param p_ProjectPath   directory of the project
	 * @param p_ProjectName   base name of the project files, without suffix
	 */
	public LiveShowProjectDescription(String p_ProjectPath, String p_ProjectName)
	{
		m_ProjectPath = p_ProjectPath;
		m_ProjectName = p_ProjectName;
	}
	
	public String getProjectPath()
	{
		return m_ProjectPath;
	}
	
	public String getProjectName()
	{
		return m_ProjectName;
	}
	
	/* ***********************************************************************************
	 * Directory and base name; the project files add their suffix (e.g. ".lsv").<br>
	 */
	public String getProjectPathName()
	{
		// Joined with a forward slash: a path "shows" and a name "Summer" give "shows/Summer", and
		// a null part is joined as the text "null".
		return m_ProjectPath + "/" + m_ProjectName;
	}
	
	
	/* ***********************************************************************************
	 * Writes the complete format: encoding, sample rate, sample size, channels, frame size,
	 * frame rate, byte order. readExternalAudioFormat reads it back.<br>
	 */
	public static void writeExternalAudioFormat(ObjectOutput p_ObjectOutput, AudioFormat p_AudioFormat) throws IOException
	{
		// The encoding's name is written, and readExternalAudioFormat matches it against the known
		// constants.
		p_ObjectOutput.writeUTF(p_AudioFormat.getEncoding().toString());
		p_ObjectOutput.writeFloat(p_AudioFormat.getSampleRate());
		p_ObjectOutput.writeInt(p_AudioFormat.getSampleSizeInBits());
		p_ObjectOutput.writeInt(p_AudioFormat.getChannels());
		p_ObjectOutput.writeInt(p_AudioFormat.getFrameSize());
		p_ObjectOutput.writeFloat(p_AudioFormat.getFrameRate());
		p_ObjectOutput.writeBoolean(p_AudioFormat.isBigEndian());
	}
	
	/**
	 * Reads in the order writeExternalAudioFormat wrote; the frame size and frame rate are taken
	 * as stored, not derived from the other values.
	 */
	public static AudioFormat readExternalAudioFormat(ObjectInput p_ObjectInput) throws IOException
	{
		AudioFormat.Encoding o_Encoding = getEncoding(p_ObjectInput.readUTF());
		float floatSampleRate = p_ObjectInput.readFloat();
		int intSampleSizeInBits = p_ObjectInput.readInt();
		int intChannels = p_ObjectInput.readInt();
		int intFrameSize = p_ObjectInput.readInt();
		float floatFrameRate = p_ObjectInput.readFloat();
		boolean boolBigEndian = p_ObjectInput.readBoolean();
		return new AudioFormat(o_Encoding, floatSampleRate, intSampleSizeInBits, intChannels, intFrameSize, floatFrameRate, boolBigEndian);
	}
	
	/* ***********************************************************************************
	 * The known encodings are given back as the constants, so AudioFormat.matches works.<br>
	 */
	private static AudioFormat.Encoding getEncoding(String p_Name)
	{
		// Matching is by name: a stored "PCM_SIGNED" returns AudioFormat.Encoding.PCM_SIGNED
		// itself, and any other name yields a new Encoding carrying that name.
		AudioFormat.Encoding[] o_Encodings = {
				AudioFormat.Encoding.PCM_SIGNED, AudioFormat.Encoding.PCM_UNSIGNED, AudioFormat.Encoding.PCM_FLOAT,
				AudioFormat.Encoding.ULAW, AudioFormat.Encoding.ALAW };
		for (int intEncoding = 0; intEncoding < o_Encodings.length; intEncoding++)
		{
			if (o_Encodings[intEncoding].toString().equals(p_Name))
			{
				return o_Encodings[intEncoding];
			}
		}
		return new AudioFormat.Encoding(p_Name);
	}
}
