/*
 * Encrypts and decrypts bytes with AES in GCM mode, using the key that BaoyiKeys.getEventFileKey
 * returns for the context, and loads JSON from encrypted raw resources. encryptBytes writes the
 * cipher's IV first, then the ciphertext and tag. decryptStream expects that same layout and takes
 * the IV from the first 12 bytes of the stream. readEncryptedJson opens a raw resource, decrypts
 * it through decryptStream and parses the UTF-8 text as a JSON object. Both cipher methods work
 * through their input in 1024-byte chunks and hold the whole result in memory.
 */
package tts;

import android.content.Context;

import com.wellelor.accessibility.utils.BaoyiKeys;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedResources {

    /**
     * Returns the plaintext in memory and leaves the stream open for the caller. A failure in key
     * lookup, cipher setup or the tag check surfaces as one of the declared exceptions.
     */
    public static ByteArrayOutputStream decryptStream(Context context, InputStream is) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(32*1024);

        SecretKeySpec key = new SecretKeySpec(BaoyiKeys.getEventFileKey(context), "AES");
        // The IV length in encryption and decryption must be identical
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        byte[] localIV = new byte[12];
        // Precondition: the stream starts with the IV that encryptBytes prepended, and this single
        // read must deliver all 12 of its bytes.
        is.read(localIV, 0, 12);
        GCMParameterSpec localSpec = new GCMParameterSpec(128, localIV); // 128 is the GCM TAG LENGTH
        cipher.init(Cipher.DECRYPT_MODE, key, localSpec);

        int bufferedBytesRead;
        int subsequentBytesRead;
        byte[] buffer = new byte[1024];
        byte[] nextBuffer = new byte[1024];
        // Reads one chunk ahead so that the last chunk, which carries the 16-byte GCM tag, goes to
        // doFinal rather than update. Example: 2048 bytes after the IV are read as two full
        // chunks. The first goes to update. The second is copied into buffer and, once the next
        // read returns -1, is passed to doFinal.
        bufferedBytesRead = is.read(buffer);
        while (bufferedBytesRead != -1) {
            subsequentBytesRead = is.read(nextBuffer);
            // A short read of the current chunk is taken as the end of the stream, and so is end
            // of stream on the look-ahead read.
            if (bufferedBytesRead < 1024 || subsequentBytesRead == -1) {
                // We have reached the end of the stream. Perform a final decryption.
                outputStream.write(cipher.doFinal(buffer, 0, bufferedBytesRead));
                break;
            }
            else {
                // We have not reached the end of the stream.
                outputStream.write(cipher.update(buffer));
                // The look-ahead chunk becomes the current one, and its length carries over
                // through bufferedBytesRead below.
                System.arraycopy(nextBuffer, 0, buffer, 0, subsequentBytesRead);
            }
            bufferedBytesRead = subsequentBytesRead;
        }
        return outputStream;
    }

    /**
     * Output layout: IV, then ciphertext, then the 16-byte tag from doFinal. decryptStream reads
     * back a 12-byte IV, so the IV the cipher generates here must have that length.
     */
    public static ByteArrayOutputStream encryptBytes(Context context, byte[] input)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(32*1024);
        SecretKeySpec key = new SecretKeySpec(BaoyiKeys.getEventFileKey(context), "AES");
        // The IV length in encryption and decryption must be identical
        // In encryption we can let Java auto-generate a random IV
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Prepend the IV to the encrypted data to make them easily available for decryption later
        byte[] iv = cipher.getIV();
        outputStream.write(iv, 0, iv.length);
        int bufferedBytesRead;
        int inputOffset = 0;
        int inputLength = input.length;
        // Full 1024-byte chunks go to update. A remainder shorter than 1024 goes to doFinal and
        // ends the loop. Example: 2500 bytes give two update calls, then doFinal on the last 452.
        while (inputOffset < inputLength) {
            bufferedBytesRead = inputLength - inputOffset;
            if (bufferedBytesRead < 1024) {
                // We have reached the end. Perform final encryption
                outputStream.write(cipher.doFinal(input, inputOffset, bufferedBytesRead));
                break;
            }
            outputStream.write(cipher.update(input, inputOffset, 1024));
            inputOffset += 1024;
        }
        // The loop above never finalizes when the length is a multiple of the block size
        if (inputLength % 1024 == 0) {
            outputStream.write(cipher.doFinal());
        }
        return outputStream;
    }

    /**
     * Returns null when decryption fails in any way, including a wrong key or a failed tag check.
     * IOException from reading lines and JSONException from parsing reach the caller. Lines are
     * rejoined with a newline after each one, and the JSON parser treats that newline as
     * whitespace.
     */
    public static JSONObject readEncryptedJson(Context context, int rawId) throws IOException, JSONException {
        InputStream mResourceStream = context.getResources().openRawResource(rawId);
        ByteArrayOutputStream decryptedBytes = null;
        try {
            decryptedBytes = EncryptedResources.decryptStream(context, mResourceStream);
        } catch (Exception e) {
            try {
                mResourceStream.close();
            } catch (Exception ignored) {
            }
            if (decryptedBytes != null) {
                try {
                    decryptedBytes.close();
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        ByteArrayInputStream bais = null;
        try {
            bais = new ByteArrayInputStream(decryptedBytes.toByteArray());
            decryptedBytes.close();
        } catch (Exception e) {
            try {
                mResourceStream.close();
            } catch (Exception ignored) {
            }
            try {
                decryptedBytes.close();
            } catch (Exception ignored) {
            }
            return null;
        }

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(bais, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            return new JSONObject(sb.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {

                }
            }
            try {
                bais.close();
            } catch (IOException ignored) {

            }
        }
    }
}
