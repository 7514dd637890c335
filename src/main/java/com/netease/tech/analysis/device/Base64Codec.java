/*
 * Converts bytes to and from standard Base64 text with the A–Z, a–z, 0–9, '+', '/' alphabet and
 * '=' padding. encode packs every three bytes into a 24-bit value and emits four 6-bit alphabet
 * indices, then pads a one- or two-byte tail. decode runs the string through decodeTo, which
 * reverses that packing group by group into a byte buffer.
 */
package com.netease.tech.analysis.device;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec {
	private static final char ALPHABET[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Maps one Base64 character back to its 6-bit index; '=' maps to 0 so padded groups can still
	 * be summed, and any other character throws.
	 */
	private static int decodeChar(char c) {
		if (c >= 'A' && c <= 'Z') { // uppercase
			return (c - 'A');
		} else if (c >= 'a' && c <= 'z') { // lowercase
			return (c - 'a' + 26);
		} else if (c >= '0' && c <= '9') { // number
			return (c - '0' + 52);
		} else { // misc
			switch (c) {
			case '+':
				return 62; // PLUS
			case '/':
				return 63; // SLASH
			case '=':
				return 0; // PAD
			default:
				throw new RuntimeException("unexpected code: " + c);
			}
		}
	}

	public static String encode(byte data[]) {
		// allocate enough memory (could be a lot less but at least
		// we know we'll have enough)
		StringBuffer sb = new StringBuffer((data.length * 3) / 2);
		int length = data.length;
		// m is the last start index that still has three bytes; e.g. length 5 gives m = 2, so one
		// full group runs and two bytes are left for the tail.
		int m = length - 3;
		int i = 0;

		int a1;
		int a2;
		int a3;
		int combined;

		// each loop converts 3 sets of 8-bit chars into 4 sets of 6-bit
		// chars
		while (i <= m) {
			a1 = data[i++] & 0xFF;
			a2 = data[i++] & 0xFF;
			a3 = data[i++] & 0xFF;
			combined = (a1 << 16) | (a2 << 8) | a3;
			sb.append(ALPHABET[(combined >> 18) & 0x3F]);
			sb.append(ALPHABET[(combined >> 12) & 0x3F]);
			sb.append(ALPHABET[(combined >> 6) & 0x3F]);
			sb.append(ALPHABET[combined & 0x3F]);
		}

		a1 = 0 + length;
		// Two leftover bytes give three characters plus one '=', for example "Ma" becomes "TWE=";
		// one leftover byte gives two characters plus "==".
		if (i == a1 - 2) {
			a3 = (data[i++] & 0xFF);
			combined = ((a3) << 16) | ((data[i++] & 0xFF) << 8);
			sb.append(ALPHABET[(combined >> 18) & 0x3F]);
			sb.append(ALPHABET[(combined >> 12) & 0x3F]);
			sb.append(ALPHABET[(combined >> 6) & 0x3F]);
			sb.append("=");
		} else if (i == a1 - 1) {
			a3 = (data[i++] & 0xFF);
			combined = (a3) << 16;
			sb.append(ALPHABET[(combined >> 18) & 0x3F]);
			sb.append(ALPHABET[(combined >> 12) & 0x3F]);
			sb.append("==");
		}

		return sb.toString();
	}

	private static void decodeTo(String s, OutputStream out) throws java.io.IOException {
		int length = s.length();
		int i; // position counter

		int a;
		char b;
		char c;
		char d;

		// now walk through the string
		i = 0;
		// Input must consist of whole four-character groups; whitespace is skipped only before a
		// group, and a group shorter than four characters makes charAt throw.
		while (i < length) {
			// skip whitespace (if any)
			while (i < length && s.charAt(i) <= ' ')
				i++;
			if (i == length)
				break;

			a = decodeChar(s.charAt(i)) << 18;
			a += decodeChar(s.charAt(i + 1)) << 12;
			a += decodeChar(s.charAt(i + 2)) << 6;
			a += decodeChar(s.charAt(i + 3));

			b = (char) ((a >> 16) & 0xFF);
			out.write(b);

			// A '=' in the third position means the group held one byte, and in the fourth
			// position two bytes, so decoding stops once those are written.
			if (s.charAt(i + 2) == '=')
				break; // all done
			c = (char) ((a >> 8) & 0xFF);
			out.write(c);

			if (s.charAt(i + 3) == '=')
				break; // all done
			d = (char) (a & 0xFF);
			out.write(d);

			i += 4;
		}
	}

	public static byte[] decode(String encoded) {
		byte[] decoded;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			decodeTo(encoded, out);
		} catch (IOException e) {
			throw new RuntimeException();
		}
		decoded = out.toByteArray();
		try {
			out.close();
		} catch (IOException e) {
			new StringBuilder("Error while decoding BASE64: ").append(e.toString());
		}
		return decoded;

	}
}
