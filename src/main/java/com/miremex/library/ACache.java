/*
 * Keeps small values as one file per key in the app's cache directory, so they outlast the
 * process. A single static lock serializes every read and write across all instances, since get()
 * builds a new one on each call. Text uses put(String,String) with getAsString, and other values
 * use Java serialization with getAsObject. A key has to be read back with the pair that wrote it.
 */
package com.miremex.library;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * A small file cache: one file per key under getCacheDir()/ACache. Strings (the menus,
 * promotions and coupon malls as JSON) are kept as UTF-8 text, other values serialized.
 * A missing or unreadable entry reads as null; no method throws.
 */
public class ACache {
	/**
	 * Static rather than per instance: each get() returns a fresh ACache, so only a shared lock
	 * keeps concurrent writers and readers of one file apart.
	 */
	private static final Object LOCK = new Object();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getApplicationContext().getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	private File file(String key) {
		// The file name is the key's String hash in decimal, so key "a" becomes file "97" and
		// negative hashes give names such as "-42".
		return new File(dir, key.hashCode() + "");
	}

	public void put(String key, String value) {
		synchronized (LOCK) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file(key));
				out.write(value.getBytes(UTF8));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(out);
			}
		}
	}

	public void put(String key, Serializable value) {
		synchronized (LOCK) {
			ObjectOutputStream out = null;
			try {
				out = new ObjectOutputStream(new FileOutputStream(file(key)));
				out.writeObject(value);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				close(out);
			}
		}
	}

	public String getAsString(String key) {
		synchronized (LOCK) {
			File f = file(key);
			if (!f.exists()) return null;
			FileInputStream in = null;
			try {
				in = new FileInputStream(f);
				// The buffer is sized from the file length; the loop tolerates short reads, stops
				// early at end of stream and decodes only the n bytes actually read.
				byte[] buf = new byte[(int) f.length()];
				int n = 0;
				while (n < buf.length) {
					int r = in.read(buf, n, buf.length - n);
					if (r < 0) break;
					n += r;
				}
				return new String(buf, 0, n, UTF8);
			} catch (Exception e) {
				return null;
			} finally {
				close(in);
			}
		}
	}

	public Object getAsObject(String key) {
		synchronized (LOCK) {
			File f = file(key);
			if (!f.exists()) return null;
			ObjectInputStream in = null;
			try {
				in = new ObjectInputStream(new FileInputStream(f));
				return in.readObject();
			} catch (Exception e) {
				return null;
			} finally {
				close(in);
			}
		}
	}

	public boolean remove(String key) {
		synchronized (LOCK) {
			return file(key).delete();
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
