package dalderen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;

/**
 * Encrypts and decrypts streams with a DES key (the protection of saved profile files).
 */
public class DesEncrypter {
    private final Cipher ecipher;
    private final Cipher dcipher;

    public DesEncrypter(SecretKey key) throws GeneralSecurityException {
        ecipher = Cipher.getInstance("DES");
        dcipher = Cipher.getInstance("DES");
        ecipher.init(Cipher.ENCRYPT_MODE, key);
        dcipher.init(Cipher.DECRYPT_MODE, key);
    }

    /** Encrypts everything read from in and writes it to out, then closes out. */
    public void encrypt(InputStream in, OutputStream out) throws IOException {
        try (OutputStream cout = new CipherOutputStream(out, ecipher)) {
            in.transferTo(cout);
        }
    }

    /** Returns a stream reading the decrypted content of in. */
    public InputStream decrypt(InputStream in) {
        return new CipherInputStream(in, dcipher);
    }
}
