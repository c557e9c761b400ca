package com.evnetix.lhstacks.engine;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.evnetix.lhstacks.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

// Stores/loads encrypted game data and the key used for it.
public class EncryptedStorage
{
    // Save game data to disc.
    public static void saveGameData(Context context, GameData data)
    {
        // We will combine all data into a single large string.
        // We will then encrypt this string, before writing to disk.

        // Prepare StringBuilder.
        StringBuilder sb = new StringBuilder("");
        // Record format:
        // version::spare0::analytics::fingerHint::music::spare3::sfx::vibration::tutorial::rating::menuStarts.
        // The field order must match loadGameData exactly.
        sb.append(1.0f + "::");
        sb.append((data.spareFlag0 ? 1 : 0) + "::");
        sb.append((data.analyticsOn ? 1 : 0) + "::");
        sb.append((data.showFingerHint ? 1 : 0) + "::");
        sb.append((data.musicOn ? 1 : 0) + "::");
        sb.append((data.spareFlag3 ? 1 : 0) + "::");
        sb.append((data.sfxOn ? 1 : 0) + "::");
        sb.append((data.vibrationOn ? 1 : 0) + "::");
        sb.append((data.tutorialDone ? 1 : 0) + "::");
        sb.append((data.ratingPrompted ? 1 : 0) + "::");
        sb.append(data.menuStarts);

        // Encrypt to disc.
        File outFile = new File(context.getFilesDir(), context.getResources().getString(R.string.file_game_data));
        writeEncrypted(context, sb.toString(), outFile);
    }


    // Save level progress data to disc.
    public static void saveProgressData(Context context, ProgressData progress)
    {
        // We will combine all data into a single large string.
        // We will then encrypt this string, before writing to disk.

        // Prepare StringBuilder.
        StringBuilder sb = new StringBuilder("");
        // The progress record is version::value, for example "1.0::3.7".
        sb.append(ProgressData.VERSION + "::");
        sb.append(progress.getValue());

        // Encrypt to disc.
        File outFile = new File(context.getFilesDir(), context.getResources().getString(R.string.file_progress_data));
        writeEncrypted(context, sb.toString(), outFile);
    }


    // Encrypt a given string out to a given file using AES.
    private static void writeEncrypted(Context context, String data, File outFile)
    {
        // Parse data out as UTF-8.
        byte[] plainText = data.getBytes(Charset.forName("UTF-8"));

        // Fetch key bytes.
        byte[] keyInf = ResourceLoader.loadResourceBytes(context);
        // Key length must be 16, 24 or 32 bytes for AES, or encrypt fails.
        Log.d("keyinf", "keyinf length = " + keyInf.length);

        // Encrypt with AES.
        byte[] encrypted = null;
        try
        {
            // On failure encrypted stays null and the write below throws a NullPointerException,
            // which neither catch clause handles.
            encrypted = EncryptedStorage.encrypt(keyInf, plainText);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Write to disc.
        try
        {
            // The stream is closed whether or not the write succeeds.
            try(BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile)))
            {
                bufferedOutputStream.write(encrypted);
                bufferedOutputStream.flush();
            }
        }
        catch(FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
    }


    // Encrypt data using AES and the given key data.
    private static byte[] encrypt(byte[] keyData, byte[] src) throws InvalidKeyException, NoSuchAlgorithmException,
                                                                     BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec sks = new SecretKeySpec(keyData, "AES");
        // A bare "AES" transformation uses the provider default mode and padding. Decryption must
        // use the same default, and changing it makes existing files unreadable.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, sks);
        byte[] newData = cipher.doFinal(src);
        return newData;
    }


    // Open a given file, and read out the encrypted data from within, returning it decrypted as a string.
    private static String readDecrypted(Context context, File src)
    {
        // Read bytes from disc.
        byte[] fileBytes = null;
        try
        {
            fileBytes = readFileBytes(src);
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        // Fetch key bytes.
        byte[] keyInf = ResourceLoader.loadResourceBytes(context);

        // Decrypt with AES.
        byte[] decrypted = null;
        try
        {
            decrypted = EncryptedStorage.decrypt(keyInf, fileBytes);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Return result: null when the file could not be read or decrypted.
        return decrypted == null ? null : new String(decrypted, Charset.forName("UTF-8"));
    }


    // Decrypt data using AES and the given key data.
    private static byte[] decrypt(byte[] keyData, byte[] encrypted) throws
                                  InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec sks = new SecretKeySpec(keyData, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }


    // Read the whole of a file into a byte array.
    private static byte[] readFileBytes(File src)
    throws IOException
    {
        RandomAccessFile f = new RandomAccessFile(src, "r");
        byte[] b;

        try
        {
            long longLength = f.length();
            int length = (int) longLength;

            // The cast truncates lengths of 2^31 bytes or more, which this check detects.
            if (length != longLength)
            {
                throw new IOException("File size >= 2 GB");
            }

            b = new byte[length];
            f.readFully(b);
        }
        finally
        {
            f.close();
        }

        return b;
    }


    //--------------------------------------------------------------------------------------------
    // Load game data from disc.
    public static void loadGameData(Context context, GameData outData)
    {
        // File to load from.
        File readFile = new File(context.getFilesDir(), context.getResources().getString(R.string.file_game_data));

        // If file exists, read it.
        if(readFile.exists())
        {
            // Read values from file and decrypt them.
            String decryptedData = readDecrypted(context, readFile);
            // An unreadable file leaves the fields as they are, as a missing one does.
            if(decryptedData == null)
                return;

            // Split by sequence of ::
            String[] splitValues = decryptedData.split("::");

            // Populate output record.
            int index = 0;
            // Record version (parsed but not used).
            Float.valueOf(splitValues[index++]).floatValue();
            // Flags are written as 1 or 0; any value other than 1 reads as false. A record with
            // fewer fields throws ArrayIndexOutOfBoundsException, and a non-numeric field throws
            // NumberFormatException.
            outData.spareFlag0 = (Integer.valueOf(splitValues[index++]).intValue() == 1);
            outData.analyticsOn = (Integer.valueOf(splitValues[index++]).intValue() == 1);
            outData.showFingerHint = (Integer.valueOf(splitValues[index++]).intValue() == 1);
            outData.musicOn = (Integer.valueOf(splitValues[index++]).intValue() == 1);
            outData.spareFlag3 = (Integer.valueOf(splitValues[index++]).intValue() == 1);
            outData.sfxOn = (Integer.valueOf(splitValues[index++]).intValue() == 1);
            outData.vibrationOn = (Integer.valueOf(splitValues[index++]).intValue() == 1);
            outData.tutorialDone = (Integer.valueOf(splitValues[index++]).intValue() == 1);
            outData.ratingPrompted = Integer.valueOf(splitValues[index++]).intValue() == 1;

            outData.menuStarts = Integer.valueOf(splitValues[index++]);
        }
    }


    // Load progress data from disc.
    public static void loadProgressData(Context context, ProgressData outData)
    {
        // File to load from.
        File readFile = new File(context.getFilesDir(), context.getResources().getString(R.string.file_progress_data));

        // If file does not exist, reset to zero.
        if(!readFile.exists())
        {
            outData.setValue(0);
        }
        // File exists, so load in its values.
        else
        {
            // Read values from file and decrypt them.
            String decryptedData = readDecrypted(context, readFile);
            // An unreadable file leaves the value as it is.
            if(decryptedData == null)
                return;

            // Split by sequence of ::
            String[] splitValues = decryptedData.split("::");

            // Populate output record.
            int index = 0;
            // Record version (parsed but not used).
            Float.valueOf(splitValues[index++]).floatValue();
            // setValue clamps a negative stored value to 0.
            outData.setValue(Double.valueOf(splitValues[index++]));
        }
    }


    //-----------------------------------------------------------------------------------------------
    // Returns the encryption key to use within data files.
    public static byte[] readKey(Context context)
    {
        // Read file source into buffer of bytes.
        byte[] fileBytes = null;
        try
        {
            // Reads the stored key file, whose name comes from a string resource. Writes and reads
            // above reach it through ResourceLoader.loadResourceBytes.
            File keyFile = new File(context.getFilesDir(), context.getResources().getString(R.string.file_quaysup));
            fileBytes = readFileBytes(keyFile);
        }
        catch(Resources.NotFoundException e)
        {
            e.printStackTrace();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        // Did we manage to read the file?
        if(fileBytes != null)
        {
            // We did read the file - return results.
            return fileBytes;
        }
        else
        {
            // Something is wrong - Throw an exception!! All encryption will fail without this file!
            throw new RuntimeException("Could not read supqu");
        }
    }


    //---------------------------------------------------------------------------------------------------------------------
    // Create a 128-bit AES encryption key in the internal storage folder, if none exists (such as when fresh install).
    public static void createKeyIfMissing(Context context)
    {
        // Must run before any save or load that depends on this file. An existing file is never
        // regenerated, since replacing it would make saved data unreadable.
        File keyFile = new File(context.getFilesDir(), context.getResources().getString(R.string.file_quaysup));
        boolean exists = keyFile.exists();
        // We need to make a new file, since it does not exist.
        if(!exists)
        {
            // Make a secure random source.
            SecureRandom secureRandom;
            try
            {
                secureRandom = SecureRandom.getInstance("SHA1PRNG");

                KeyGenerator kgen = KeyGenerator.getInstance("AES");
                // The 128-bit key size gives a 16-byte key.
                kgen.init(128, secureRandom);
                SecretKey key = kgen.generateKey();
                byte[] bufferedKeyData = key.getEncoded();

                try
                {
                    // Save to disc.
                    generateFile(context, bufferedKeyData, keyFile);
                }
                catch(FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            catch(NoSuchAlgorithmException e)
            {
                e.printStackTrace();
            }
        }
        // File already exists... we don't need to do anything.
    }


    // Writes the contents of a byte array to a file.
    private static void generateFile(Context context, byte[] bufferedKeyData, File outFile)
    throws FileNotFoundException, IOException
    {
        // Print to disc:
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(outFile));


        // getEncoded() from the generator is expected to be non-null, so the other branch is a
        // fallback that reports to analytics.
        if(bufferedKeyData != null)
        {
            bufferedOutputStream.write(bufferedKeyData);
        }
        else
        {
            // Fall back to a static key:
            byte[] encrypted = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            bufferedOutputStream.write(encrypted);

            // Report to analytics.
            EasyTracker tracker = EasyTracker.getInstance(context);
            tracker.send(MapBuilder.createEvent(
                            "sec_event",
                            "create",
                            "keysup",
                            null).build());
        }

        // Save to disc:
        bufferedOutputStream.flush();
        bufferedOutputStream.close();
    }
}
