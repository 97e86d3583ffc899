/*
 * Base64 helpers built on Apache Commons Codec: encoding and decoding of strings and bytes, a
 * decode that retries on shorter input, and writing a base64 payload to a file after a strict
 * pattern check. The string versions trim their input and turn any exception into an empty string.
 * decodeIOS relies on that empty result as its signal to try again.
 */
package com.elbezo.security;

import com.elbezo.exceptions.CoviBase64UtilsException;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

public class CoviBase64Utils
{
    /**
     * A null argument becomes the text "null" through the concatenation. While the decode is empty
     * and more than one character remains, the method drops the first character and recurses. A
     * 5-character input is therefore tried at lengths 5, 4, 3, 2 and 1 at most, and recursion
     * depth grows with input length.
     */
    public static String decodeIOS(String cadena){
        String value = cadena+"";
        
        String valueDeco = decode(value);
        
        if((valueDeco == null || valueDeco.equalsIgnoreCase("")) && value.length() > 1){
        	return decodeIOS(value.substring(1));//Si la cadena no es reconocida, vuelva a probar quitandole el primer caractrer
        }
        
        return valueDeco;
        
    }

    public static byte[] encode(byte[] b) throws Exception
    {
        return Base64.encodeBase64(b);
    }
    
    public static String encode(String texto)
    {
        try
        {
        	texto = texto.trim();
            // Encodes the platform-default bytes of the trimmed text. A null argument fails at
            // trim and returns an empty string.
            return new String(encode(texto.getBytes()));
        }
        catch (Exception err)
        {
            return "";
        }
    }
    
    public static String decode(String b)
    {
        try
        {
        	b = b.trim();
        	
            // Decoded bytes are read as UTF-8. A null argument fails at trim and returns an empty
            // string.
            return new String(decode(b.getBytes()), StandardCharsets.UTF_8);
        }
        catch (Exception err)
        {
            return "";
        }
    }
    
    public static byte[] decode(byte[] b) throws Exception
    {
        return Base64.decodeBase64(b);
    }
    
    
    /**
     * Escribe el contenido base64 en un archivo; si trae un prefijo como "data:image/png;base64," se descarta
     * @param pBase64String
     * @param filepath
     * @return
     * @throws CoviBase64UtilsException
     */
    public static boolean base64StringToArchivo(String pBase64String, String filepath) throws CoviBase64UtilsException {
        try {
        	// With a comma present, only the segment after the first comma is used, so
        	// "data:image/png;base64,AAAA" becomes "AAAA". Input without a comma is used whole.
        	String[] vector = pBase64String.split(",");
        	String base64String = pBase64String;
        	if(vector.length>1)
        		base64String = vector[1];
            // Only a payload that passes isBase64Valid is written. Otherwise
            // CoviBase64UtilsException is thrown and rethrown unchanged by the first catch, while
            // I/O and other errors return false.
            if (isBase64Valid(base64String)) {
                FileOutputStream fos = new FileOutputStream(filepath);
                fos.write(Base64.decodeBase64(base64String.getBytes(StandardCharsets.UTF_8)));
                fos.close();
                return true;
            } else {
                throw new CoviBase64UtilsException("Codifiación Invalida");
            }
        } catch (CoviBase64UtilsException el) {
            throw el;
        } catch (Exception e) {
            System.out.println(e.getStackTrace());
            return false;
        }
    }

    public static boolean isBase64Valid(String pBase64String) {
        // The whole string must be groups of four alphabet characters, and the last group may end
        // in "=" or "==". "abc=" passes, while "abc" and the empty string fail because the final
        // group is required.
        String pattern = "^([A-Za-z0-9+/]{4})*"
                + "([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(pBase64String);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }
    
}
