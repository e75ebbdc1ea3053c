/*
 * Encrypts strings with AES in CBC mode without cipher padding and returns lowercase hex, and
 * decrypt turns such hex back into a string. The key and IV are the bytes of the constructor
 * strings in the platform default charset. Each call re-initialises the one shared Cipher, so one
 * instance should not be used from two threads at once. Encrypt pads by hand with zero bytes.
 * Decrypt drops as many bytes from the end as there are zero bytes in the result.
 */
package de.ralravia.c31c3;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;
    private Cipher cipher;

    public AesCipher(String iv, String key){
        this.ivSpec = new IvParameterSpec(iv.getBytes());
        this.keySpec = new SecretKeySpec(key.getBytes(), "AES");

        try{
            // If getInstance throws, cipher stays null, and encrypt or decrypt will then fail with
            // a NullPointerException.
            this.cipher = Cipher.getInstance("AES/CBC/NoPadding");
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private static char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private static String bytesToHex(byte[] bytes) {
        char[] chars = new char[2 * bytes.length];
        for (int i = 0; i < bytes.length; ++i)
        {
            // Each byte becomes two hex characters, high nibble first, so 0x3A gives "3a". Masking
            // before the unsigned shift keeps negative bytes in the index range 0..15.
            chars[2 * i] = hexDigits[(bytes[i] & 0xF0) >>> 4];
            chars[2 * i + 1] = hexDigits[bytes[i] & 0x0F];
        }
        return new String(chars);
    }

    public final String encrypt(String data) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        this.cipher.init(Cipher.ENCRYPT_MODE, this.keySpec, this.ivSpec);

        int blocksize = 16;
        // This always adds 1 to 16 zero characters: a 20-byte input gets 12 and a 16-byte input
        // gets 16. The result is a whole number of blocks, which NoPadding requires.
        int paddingCount = blocksize - (data.getBytes().length % blocksize);
        for(int i=0; i< paddingCount; i++)
            data += '\0';

        // Padding is counted in bytes, so multibyte characters still fill whole blocks.
        return bytesToHex(this.cipher.doFinal(data.getBytes()));
    }

    public final String decrypt(String code) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        this.cipher.init(Cipher.DECRYPT_MODE, this.keySpec, this.ivSpec);

        byte[] bytes = null;
        // If code is null or shorter than two characters, bytes stays null when it reaches
        // doFinal. With an odd length, the last character is ignored.
        if (code != null && code.length() >= 2) {
            bytes = new byte[code.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                // Each pair of hex digits parses to 0..255, and the cast wraps it, so "ff" becomes
                // -1.
                bytes[i] = (byte) Integer.parseInt(code.substring(i * 2, i * 2 + 2), 16);
            }
        }

        byte[] descripted = this.cipher.doFinal(bytes);

        byte[] cleanDescripted = descripted;

        if(descripted.length > 0){
            int zcount = 0;
            // Every zero byte in the plaintext is counted, wherever it sits, and that many bytes
            // are then cut from the end. For example, "ab" was padded with 14 zeros, so 14 bytes
            // are cut and 2 remain.
            for(int i=descripted.length-1; i >= 0; i--){
                if(descripted[i] == 0)
                    zcount++;
            }

            if(zcount > 0){
                cleanDescripted = new byte[descripted.length - zcount];
                System.arraycopy(descripted, 0, cleanDescripted, 0, descripted.length - zcount);
            }
        }

        return new String(cleanDescripted);
    }
}
