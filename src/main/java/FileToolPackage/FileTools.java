/*
 * Static helpers for names and files: deriving folder and base names, turning text into a usable
 * file name, fingerprinting a file by a partial MD5, and copying it into a folder. Each method
 * works on its own. The two file operations report failure by their return value ("" or null)
 * rather than by throwing.
 */
package FileToolPackage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

//##################################################################################################
// File name, checksum and copy helpers.
public class FileTools
{
  //################################################################################################
  // Member Variables
  // Bytes read from the start and from the end of a file for the partial checksum.
  private static final int CHECKSUM_PART_BYTES = 64 * 1024;
  // Characters not allowed in a file name; they are replaced by '_'.
  private static final String INVALID_NAME_CHARACTERS = "\\/:*?\"<>|";

  //################################################################################################
  // General Methods
  //************************************************************************************************
  // The absolute folder of the file, without a trailing separator ("" for a root).
  public static String getPathName(File p_File)
  {
    // getAbsoluteFile resolves a relative name against the working directory first, so a bare
    // "Song.mp3" yields that directory instead of null.
    String stringPath = p_File.getAbsoluteFile().getParent();
    return (stringPath == null) ? "" : stringPath;
  }

  //************************************************************************************************
  // The file name without its last extension: "Song.mp3" gives "Song".
  public static String getFileNameBase(File p_File)
  {
    String stringName = p_File.getName();
    int intPosition = stringName.lastIndexOf('.');
    // A dot at position 0 is not treated as an extension: ".profile" stays whole, while "a.tar.gz"
    // gives "a.tar".
    if (intPosition > 0)
      return stringName.substring(0, intPosition);
    return stringName;
  }

  //************************************************************************************************
  // Replaces the characters that are not allowed in file names (and control characters) by '_'.
  public static String validateName(String p_Name)
  {
    StringBuilder o_StringBuilder = new StringBuilder(p_Name.length());
    for (int intIndex = 0; intIndex < p_Name.length(); intIndex++)
    {
      char charName = p_Name.charAt(intIndex);
      // Codes below 32 cover tab, line feed and the other control characters; for example "AC/DC:
      // Live" becomes "AC_DC_ Live".
      if (charName < 32 || INVALID_NAME_CHARACTERS.indexOf(charName) >= 0)
        o_StringBuilder.append('_');
      else
        o_StringBuilder.append(charName);
    }
    // Trimming runs after the replacement, so only surrounding spaces are removed: " Song " gives
    // "Song".
    return o_StringBuilder.toString().trim();
  }

  //************************************************************************************************
  // Hex MD5 over the length, the first and the last 64 KB of the file: equal for files of equal
  // content. Never null: "" when the file cannot be read.
  public static String getCheckSum_MD5_Partial(File p_File)
  {
    // A failed close gives "" too, as every other failure here does.
    String stringCheckSum;
    RandomAccessFile o_RandomAccessFile = null;
    try
    {
      o_RandomAccessFile = new RandomAccessFile(p_File, "r");
      MessageDigest o_MessageDigest = MessageDigest.getInstance("MD5");
      long longLength = o_RandomAccessFile.length();
      // The length is hashed first, as decimal text, so files that share their first and last 64
      // KB but differ in size still get different sums.
      o_MessageDigest.update(Long.toString(longLength).getBytes("UTF-8"));
      // A file under 64 KB is read whole into this one buffer; an empty file hashes only its
      // length "0".
      byte[] bytesBuffer = new byte[(int)Math.min(CHECKSUM_PART_BYTES, longLength)];
      o_RandomAccessFile.readFully(bytesBuffer);
      o_MessageDigest.update(bytesBuffer);
      if (longLength > CHECKSUM_PART_BYTES)
      {
        // The tail is cut to what follows the head, so no byte is hashed twice: a 100,000-byte
        // file hashes bytes 0..65535 and then the last 34,464 bytes, from offset 65,536.
        bytesBuffer = new byte[(int)Math.min(CHECKSUM_PART_BYTES, longLength - CHECKSUM_PART_BYTES)];
        o_RandomAccessFile.seek(longLength - bytesBuffer.length);
        o_RandomAccessFile.readFully(bytesBuffer);
        o_MessageDigest.update(bytesBuffer);
      }
      StringBuilder o_StringBuilder = new StringBuilder();
      for (byte byteDigest : o_MessageDigest.digest())
        o_StringBuilder.append(String.format("%02x", byteDigest));
      stringCheckSum = o_StringBuilder.toString();
    }
    catch (Exception e)
    {
      stringCheckSum = "";
    }
    finally
    {
      try
      {
        if (o_RandomAccessFile != null)
          o_RandomAccessFile.close();
      }
      catch (IOException e)
      {
        stringCheckSum = "";
      }
    }
    return stringCheckSum;
  }

  //************************************************************************************************
  // Copies p_SourceFile to p_TargetDirectory/p_TargetFileName (the folder is created if missing);
  // an existing file is replaced if p_Overwrite. Returns the written file, null on failure.
  public static File copyFileTo(File p_SourceFile, File p_TargetDirectory, String p_TargetFileName, boolean p_Overwrite)
  {
    try
    {
      // A missing source or a directory returns null without any message.
      if (!p_SourceFile.isFile())
        return null;
      // This does nothing when the folder already exists; a plain file of that name in its place
      // throws and ends in the catch.
      Files.createDirectories(p_TargetDirectory.toPath());
      File o_TargetFile = new File(p_TargetDirectory, p_TargetFileName);
      // Without REPLACE_EXISTING, Files.copy throws when the target exists, so the method returns
      // null and leaves the old file as it was; COPY_ATTRIBUTES carries over attributes such as
      // the last-modified time.
      if (p_Overwrite)
        Files.copy(p_SourceFile.toPath(), o_TargetFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
      else
        Files.copy(p_SourceFile.toPath(), o_TargetFile.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
      return o_TargetFile;
    }
    catch (Exception e)
    {
      System.err.println("FileTools: cannot copy " + p_SourceFile + " to " + p_TargetDirectory + ": " + e);
      return null;
    }
  }
}
//**************************************************************************************************
