/*
 * Turns an object into bytes with Java serialization and back again, with variants that wrap the
 * bytes in Base64 text. Failures are logged and come back as null instead of being thrown.
 */
package com.tortarex.FallingBlockPlus;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

public class SerializationHelper {
	
	public static byte[] serializeObject(Object o) 
	{
		byte[] ret = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try 
        {
            // Closing the stream before toByteArray flushes its buffered data. Without this the
            // byte array could come out short.
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(o);
            out.close();

            // Get the bytes of the serialized object
            ret = bos.toByteArray();
        } 
        catch (IOException ioe) 
        {
            // An object that is not Serializable fails here with an IOException, so null is
            // returned.
            Log.e("serializeObject", "error", ioe);
        }
        
		return ret;
	}   

	public static Object deserializeObject(byte[] b) 
	{
		Object o = null;
        try 
        {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
            // The result has to be cast by the caller. It is null when reading fails for any
            // caught reason.
            o = in.readObject(); 
            in.close();
        } 
        catch (ClassNotFoundException cnfe) 
        {
            Log.e("deserializeObject", "class not found error", cnfe);

        } 
        catch (IOException ioe) 
        {
            Log.e("deserializeObject", "io error", ioe);
        }
        
		return o;
    }

	public static String serializeObjectToString(Object o)
	{		
		byte[] b = serializeObject(o);
		// The same Base64.DEFAULT flag is used for encoding and decoding, so the text from here
		// decodes back to the same bytes.
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	public static Object deserializeObjectFromString(String s)
	{
		byte[] b = Base64.decode(s, Base64.DEFAULT);		
		return deserializeObject(b);
	}
	
}
