package com.daldanex.utils;

import java.nio.charset.Charset;

/**
 * Spells Chinese text by pinyin initial letters, for sorting names into letter sections. Level-1
 * GB2312 characters are ordered by pinyin, so the initial is found from the first character of each
 * letter's range; characters outside that range are kept as they are.
 */
public class CharacterParser {

    // The first level-1 GB2312 character of each initial, in order; I, U and V begin no syllable.
    private static final String LETTERS = "abcdefghjklmnopqrstwxyz";
    private static final String FIRST_CHARS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final int LEVEL1_END = 0xD7F9;

    private static CharacterParser sInstance;
    private final Charset gb2312;
    private final int[] starts = new int[FIRST_CHARS.length()];

    private CharacterParser() {
        gb2312 = Charset.forName("GB2312");
        for (int i = 0; i < starts.length; i++) {
            starts[i] = code(FIRST_CHARS.charAt(i));
        }
    }

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    /** The two-byte GB2312 code of a character, or -1 when it has none. */
    private int code(char c) {
        byte[] bytes = String.valueOf(c).getBytes(gb2312);
        if (bytes.length != 2) {
            return -1;
        }
        return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
    }

    /** Each Chinese character replaced by its lower-case pinyin initial, e.g. "北京" gives "bj". */
    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            int code = c < 0x80 ? -1 : code(c);
            if (code < starts[0] || code > LEVEL1_END) {
                sb.append(c);
                continue;
            }
            int letter = 0;
            while (letter + 1 < starts.length && code >= starts[letter + 1]) {
                letter++;
            }
            sb.append(LETTERS.charAt(letter));
        }
        return sb.toString();
    }
}
