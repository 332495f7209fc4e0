/*
 * Saves and loads single objects with Java serialization, so the object must be Serializable.
 * Failures are printed and swallowed, so load returns null for a missing or unreadable file.
 */
package com.syridex.englishnew.storage;

import com.syridex.core.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ObjectStore {

	public static void save(Object obj, String path) {
		FileOutputStream fos = null;
		try {
			// Serializes into memory first, so a failing writeObject never opens or truncates the
			// target file.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			bos.close();
			byte[] data = bos.toByteArray();
			File file = new File(path);
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fos);
		}
	}

	public static Object load(String path) {
		Object obj = null;
		FileInputStream fis = null;
		try {
			File file = new File(path);
			fis = new FileInputStream(file);
			ObjectInputStream ois = new ObjectInputStream(fis);
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(fis);
		}

		return obj;
	}
}
