/*
 * Turns text into lowercase pinyin for sorting: runs of Han characters go through an ICU Han-Latin
 * transliterator, other characters are copied, and getSelling_2 strips the result to letters and
 * digits. One shared instance holds the transliterator, which is built on first use.
 */
package org.lanvavo.dingoa;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音，用于按拼音排序。汉字转成小写拼音（不带声调，音节间不留空格），其他字符原样保留。
 */
public class CharacterParser {

	private static CharacterParser characterParser;

	private Transliterator transliterator;

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	private CharacterParser() {
	}

	/**
	 * Synchronized because the single transliterator is shared by every caller.
	 */
	private synchronized String toPinyin(String han) {
		if (transliterator == null) {
			// Han-Latin gives pinyin with tone marks, and Latin-ASCII then removes the marks.
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return transliterator.transliterate(han);
	}

	/**
	 * 整句转拼音，例如 "盯盯 Team" → "dingding team"。null 返回空串。
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		int i = 0;
		int length = chs.length();
		while (i < length) {
			int start = i;
			// 连续的汉字一起转换，多音字按词取音
			while (i < length && isHan(chs.codePointAt(i))) {
				// Steps by code point, so Han characters stored as two chars stay whole.
				i += Character.charCount(chs.codePointAt(i));
			}
			if (i > start) {
				String pinyin = toPinyin(chs.substring(start, i));
				for (int k = 0; k < pinyin.length(); k++) {
					char c = pinyin.charAt(k);
					// Transliteration puts spaces between syllables, and they are dropped here,
					// e.g. "测试" gives "ceshi".
					if (c != ' ') {
						buffer.append(c);
					}
				}
			} else {
				// Non-Han text is copied one char at a time, spaces included.
				buffer.append(chs.charAt(i));
				i++;
			}
		}
		return buffer.toString().toLowerCase(Locale.ENGLISH);
	}

	/**
	 * 排序键：拼音中只保留字母和数字，例如 "研发-1部" → "yanfa1bu"。
	 */
	public String getSelling_2(String chs) {
		String selling = getSelling(chs);
		StringBuilder buffer = new StringBuilder(selling.length());
		for (int i = 0; i < selling.length(); i++) {
			char c = selling.charAt(i);
			// Anything outside a-z and 0-9 is dropped; getSelling has already lowercased the text,
			// so uppercase letters survive as lowercase, and null input gives "".
			if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}

	private static boolean isHan(int codePoint) {
		return Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.HAN;
	}
}
