/*
 * Serializes one object per call to java.beans XML in memory and writes it to the given stream,
 * encrypted with a DES key decoded from passphase. Each call encrypts a complete XML document on
 * its own. close does nothing, so the caller closes out.
 */
package dalderen;

import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 *  Creates an XML encoder that is protected by DES encryption
 */
public class EncryptedXMLEncoder {
    OutputStream out;
    String passphase;

    public EncryptedXMLEncoder(OutputStream out, String passphase){
        this.out = out;
        this.passphase = passphase;
    }

    public void writeObject(Object obj)
      throws IOException, Exception
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      XMLEncoder xmlEncoder = new XMLEncoder(baos);
      xmlEncoder.writeObject(obj);
      // Closing the encoder writes the end of the XML document, so it must happen before
      // toByteArray.
      xmlEncoder.close();

      InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
      baos.close();
      // The passphrase is a Base64-encoded DES key
      byte[] encodedKey = Base64.decode(passphase);
      // The whole decoded byte array is used as key material.
      SecretKey originalKey = new SecretKeySpec(encodedKey, 0, encodedKey.length, "DES");

      String keyString = "";
      if( originalKey != null )
          keyString  = Base64.encode(originalKey.getEncoded());

      DesEncrypter encrypter = new DesEncrypter( originalKey );
      encrypter.encrypt(inputStream, out);
    }

    public void close(){
    }

}
