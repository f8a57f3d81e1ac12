package com.valdeza.ehealth.util;

/**
 * Spelling used to sort and group contacts by their first letter. No pinyin dictionary is
 * bundled: ASCII letters are kept as they are and every other character (Chinese characters,
 * digits, symbols) becomes '#', so such names fall into the '#' group.
 */
public class PinyinHelper {

    private static final PinyinHelper INSTANCE = new PinyinHelper();

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    /** One output character per input character, e.g. "Li明" gives "Li#". */
    public String toPinyin(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            boolean asciiLetter = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
            sb.append(asciiLetter ? c : '#');
        }
        return sb.toString();
    }

    public String getPinyin(String text) {
        return toPinyin(text);
    }
}
