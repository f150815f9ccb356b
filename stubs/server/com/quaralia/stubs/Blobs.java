/*
 * Part of the stand-in for the app's servers (see LocalServer): the binary content it serves,
 * made in memory: small solid PNGs (icons, user photos), file bodies of a given size, and
 * apk files (a zip with a manifest naming the app and version).
 */
package com.quaralia.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Blobs {
	/** A colour (0xRRGGBB) derived from a name, kept away from very light and dark tones. */
	public static int colorOf(String name) {
		int h = (name == null ? 0 : name.hashCode()) & 0xffffff;
		return 0x303030 | (h & 0xbfbfbf);
	}

	/** A 48x48 PNG in one colour. */
	public static byte[] png(int rgb) {
		return png(48, 48, rgb);
	}

	public static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0);
				for (int x = 0; x < w; x++) {
					raw.write(rgb >> 16 & 0xff);
					raw.write(rgb >> 8 & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater d = new Deflater();
			d.setInput(raw.toByteArray());
			d.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			while (!d.finished()) z.write(buf, 0, d.deflate(buf));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream o = new DataOutputStream(out);
			o.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream ih = new DataOutputStream(ihdr);
			ih.writeInt(w);
			ih.writeInt(h);
			ih.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(o, "IHDR", ihdr.toByteArray());
			chunk(o, "IDAT", z.toByteArray());
			chunk(o, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		o.writeInt(data.length);
		o.write(t);
		o.write(data);
		CRC32 c = new CRC32();
		c.update(t);
		c.update(data);
		o.writeInt((int) c.getValue());
	}

	/** size bytes of a repeating text pattern that names the seed and the offset. */
	public static byte[] pattern(int size, String seed) {
		byte[] b = new byte[size];
		int i = 0;
		for (int line = 0; i < size; line++) {
			byte[] l = (seed + " line " + line + "\n").getBytes(StandardCharsets.UTF_8);
			for (int k = 0; k < l.length && i < size; k++) b[i++] = l[k];
		}
		return b;
	}

	/** An apk: a zip holding a manifest text with the name and version. */
	public static byte[] apk(String name, String version) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ZipOutputStream z = new ZipOutputStream(out);
			z.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			z.write(("Manifest-Version: 1.0\nApp-Name: " + name + "\nApp-Version: " + version + "\n")
					.getBytes(StandardCharsets.UTF_8));
			z.closeEntry();
			z.putNextEntry(new ZipEntry("classes.dex"));
			z.write(pattern(2048, name + " " + version));
			z.closeEntry();
			z.close();
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
