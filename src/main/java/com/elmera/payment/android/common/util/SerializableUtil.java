/*
 * Turns a Serializable object into a single-line Base64 string of its Java serialization and back,
 * so it can be kept as text. Each direction catches every exception, prints the stack trace and
 * returns an empty result instead.
 */
package com.elmera.payment.android.common.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 可序列化对象与字符串（Base64）互转，用于把对象存入首选项
 */
public class SerializableUtil {

	public static String obj2Str(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			// A non-serializable object ends here with an empty string, and str2Obj turns an empty
			// string into null because the empty stream has no serialization header.
			return "";
		}
	}

	public static Object str2Obj(String str) {
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
