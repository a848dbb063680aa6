/*
 * Builds a string of the requested length from the 62 digits and ASCII letters, drawing each
 * character independently from SecureRandom; a length of 0 or less gives an empty string.
 */
package xtom.frame.util;

import java.security.SecureRandom;
import java.util.Random;

public class RandomStrings {
	public static String randomString(int length) {
		StringBuffer baseString = new StringBuffer("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
		StringBuffer randomString = new StringBuffer();
		Random random = new SecureRandom();
		int baseLength = baseString.length();
		for (int i = 0; i < length; i++) {
			randomString.append(baseString.charAt(random.nextInt(baseLength)));
		}
		return randomString.toString();
	}
}
