/*
 * Converts a Serializable to Base64 text through Java serialization, and converts such text back
 * into an object.
 */
package com.bi.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialized objects as Base64 text, for storing them in preferences.
 */
public class Base64 {

	/**
	 * Returns null when the object cannot be serialized.
	 */
	public static String encodeObject(Serializable obj) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(obj);
			out.close();
			// NO_WRAP keeps the text on one line with no line breaks, so it can be stored as a
			// single value.
			return android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Object decodeToObject(String data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(android.util.Base64.decode(data, android.util.Base64.DEFAULT)));
		try {
			return in.readObject();
		} finally {
			// Closing in finally releases the stream whether readObject returns or throws.
			in.close();
		}
	}
}
