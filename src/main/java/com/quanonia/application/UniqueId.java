/*
 * Keeps an identifier string in after.bak inside a hidden .afterpulse directory on a storage
 * volume, and hands it back only if the file still checks out for this device. The file holds a
 * magic string, the hex CRC32 of the payload, then the payload itself. The payload is the
 * identifier followed by a count and name/value pairs of device identifiers from DeviceManager.
 * Every string is written length-first, with each byte XORed against the salt. Reading checks the
 * magic, the checksum and how many stored identifiers still match the device.
 */
package com.quanonia.application;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.zip.CRC32;

public class UniqueId
{
    /**
     * ReadString and WriteString must use the same salt; a file written under another salt fails
     * the magic check on read.
     */
    private static String UNIQUEID_SALT = "UNIQUEID_SALT_PLACEHOLDER";
    
    /**
     * Chosen by _InitUniqueIdStorage and then reused. If no volume is found it stays null, and the
     * search runs again on the next call.
     */
    private static File uniqueIdStorage = null;
    
    // Unique Id File Check
    
    private static String ReadString(Reader rd) throws IOException
    {
        int sz = 0;
        
        byte[] result;
        byte[] salt = UNIQUEID_SALT.getBytes();
        
        sz = rd.read();
        if ( sz < 0 )
        {
            throw new IOException("Unexpected end of stream");
        }
        
        result = new byte[sz];
        
        
        for ( int i=0;i<sz;i++)
        {
            int c = rd.read();
            if ( c < 0 )
            {
                throw new IOException("Unexpected end of stream");
            }
            // XOR with the same salt byte twice restores the original. For example, 0x41 with a
            // salt byte of 0x03 is stored as 0x42 and read back as 0x41.
            result[i] = (byte)(c ^ salt[i % salt.length]);
        }

        
        return new String(result);
        
    }
    private static void WriteString(Writer writer, String str) throws IOException
    {
        byte[] salt = UNIQUEID_SALT.getBytes();
        byte[] tmp = str.getBytes();
        
        // Writer.write(int) stores the low 16 bits as one char, which is the single length char
        // ReadString reads first.
        writer.write(tmp.length);
        for ( int i=0;i<tmp.length;i++)
        {
            // Negative bytes sign-extend in the XOR and give a wide char, but ReadString's byte
            // cast keeps only the low 8 bits, so the round trip still restores each byte. For
            // example, byte -1 with salt 0x41 is stored as char 0xFFBE and reads back as -1.
            writer.write(tmp[i] ^ salt[i % salt.length]);
        }

    }

    private static void WriteIds(Writer writer) throws IOException
    {
        String[] ids = new String[] {
            DeviceManager.GetMACNumber(),
            DeviceManager.GetDeviceInfo(12),
            DeviceManager.GetDeviceInfo(15),
            DeviceManager.GetDeviceInfo(11)
        };
        // Each id is tagged with the name at the same index, so a reader can compare it with the
        // matching current value even when some ids were null and skipped.
        String[] names = new String[] {"mac", "imei", "serial", "android_id"};
        
        // Count number of ids
        int sz = 0;
        for ( int i=0;i<ids.length;i++)
        {
            if ( ids[i] != null )
            {
                sz++;
            }
        }
        
        
        // Counts only non-null ids, so it equals the number of name/value pairs that follow.
        writer.write(sz);
        
        for ( int i=0;i<ids.length;i++)
        {
            if ( ids[i] != null )
            {
                WriteString(writer, names[i]);
                WriteString(writer, ids[i]);
            }
        }
        
    }
    
    /**
     * An unknown name never matches, and a null current value makes equals return false.
     */
    private static boolean _CheckId(String name, String value)
    {
        switch(name)
        {
            case "mac":
            {
                return value.equals(DeviceManager.GetMACNumber());
            }
            case "imei":
            {
                return value.equals(DeviceManager.GetDeviceInfo(12));
            }
            case "serial":
            {
                return value.equals(DeviceManager.GetDeviceInfo(15));
            }
            case "android_id":
            {
                return value.equals(DeviceManager.GetDeviceInfo(11));
            }   
        }
        
        return false;
    }
    private static boolean CheckIds(Reader rd) throws IOException
    {
        int sz = rd.read();
        
        int idChecked = 0;
        boolean hasImei = false;
        for ( int i=0;i<sz;i++)
        {
            String name = ReadString(rd);
            String value = ReadString(rd);
            
            if ( _CheckId(name, value) )
            {
                idChecked++;
                if ( name.equals("imei"))
                {
                    hasImei = true;
                }
            }
            
        }
        
        // sz / 2 is integer division. With 4 stored ids at least 3 must match, and with 3 stored
        // at least 2 must match, unless the "imei" entry matched, which alone is enough.
        int require = (int)Math.floor(sz / 2);
        
        if (hasImei || idChecked > require )
        {
            return true;
        }
        return false;
    }
    
    private static String _GetUniqueId(File storage)
    {
        if ( storage == null )
        {
            return null;
        }
        try
        {
            File checkFile = new File(storage, "/.afterpulse");
            File afterFile = new File(checkFile, "after.bak");
            
            if ( !afterFile.exists() )
            {
                return null;
            }

            FileReader fileReader = new FileReader(afterFile.getAbsoluteFile());
            BufferedReader bufferReader = new BufferedReader(fileReader);
            
            String magic = ReadString(bufferReader);
            if ( !magic.equals("AFTERPULSE") )
            {
                bufferReader.close();
                return null;
            }
            
            // Read checksum
            String checksum = ReadString(bufferReader);
            
            char[] data = new char[1024];
            
            // The payload is taken in one read of at most 1024 chars, and both the checksum and
            // the later parsing use exactly those chars.
            int read = bufferReader.read(data,0,data.length);
            if ( read < 0 )
            {
                bufferReader.close();
                return null;
            }
            CharArrayReader reader = new CharArrayReader(data, 0, read);
            
            String noid = new String(data,0,read);
            
            CRC32 crc32 = new CRC32();
            crc32.update(noid.getBytes());
            
            // Formatted as on write (lowercase hex, no padding), so the strings are equal only if
            // the payload bytes give the same CRC.
            if ( !checksum.equals(String.format("%x", crc32.getValue())) )
            {
                bufferReader.close();
                return null;
            }
            
            // Read UniqueId
            
            String uniqueId = ReadString(reader);
            // The identifier precedes the id table, so it is read first but returned only when the
            // table check passes.
            boolean idCheck = CheckIds(reader);
            
            bufferReader.close();
            
            if ( idCheck)
            {
                return uniqueId;
            }
        }
        catch( IOException e)
        {
            e.printStackTrace();
        }
        
        return null;
    }
    
    private static boolean _SetUniqueId(File storage, String uniqueId)
    {
        if ( storage == null )
        {
            return false;
        }
        
        try
        {
            File checkFile = new File(storage, "/.afterpulse");
            
            // mkdirs returns false when the directory already exists, so isDirectory tells an
            // existing folder apart from a real failure.
            if ( !checkFile.mkdirs() && !checkFile.isDirectory() )
            {
                return false;
            }
            
            File afterFile = new File(checkFile, "after.bak");

            // The payload is built in memory first because its CRC must go into the header ahead
            // of the payload itself.
            CharArrayWriter caw = new CharArrayWriter();
            
            WriteString(caw, uniqueId);
            WriteIds(caw);
            
            FileWriter fileWriter = new FileWriter(afterFile.getAbsoluteFile());
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            
            CRC32 crc32 = new CRC32();
            crc32.update(caw.toString().getBytes());
            
            WriteString(bufferedWriter, "AFTERPULSE");
            WriteString(bufferedWriter, String.format("%x", crc32.getValue()));

            caw.writeTo(bufferedWriter);
            
            bufferedWriter.close();

            return true;
        }
        catch( IOException e)
        {
            e.printStackTrace();
        }
        
        return false;
    }
    // Unique Id
    

    
    private static void _InitUniqueIdStorage()
    {
        File mnt = new File("/mnt");
        File[] storages = mnt.listFiles();
        
        if ( storages != null )
        {
            for ( File storage : storages)
            {
                File checkFile = new File(storage, "/.afterpulse/after.bak");
                // Each matching volume overwrites the previous pick, so the last match in
                // listFiles order wins.
                if ( checkFile.exists() )
                {
                    uniqueIdStorage = storage;
                }
            }
        }
        
        if ( uniqueIdStorage == null )
        {
            String state = Environment.getExternalStorageState();
            
            // A read-only mount is accepted here, which lets GetUniqueId read from it while
            // SetUniqueId refuses to write there.
            if ( Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) )
            {
                uniqueIdStorage = Environment.getExternalStorageDirectory();
            }
        }
    }
    
    
    public static boolean SetUniqueId(String uniqueIdValue)
    {
        if ( uniqueIdStorage == null )
        {
            _InitUniqueIdStorage();
        }
        
        if ( Environment.getExternalStorageDirectory().equals(uniqueIdStorage) && Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()))
        {
            return false;
        }
        
        // Returns false when no storage was found or when writing fails.
        return _SetUniqueId(uniqueIdStorage, uniqueIdValue);
    }
    
    public static String GetUniqueId()
    {
        if ( uniqueIdStorage == null )
        {
            _InitUniqueIdStorage();
        }
        
        return _GetUniqueId(uniqueIdStorage);
    }
}
