package com.daldanex.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import java.text.MessageFormat;

/**
 * Input filters and a character counter for text fields.
 */
public class EditTextUtils {

    /** Drops emoji and other symbols outside the basic plane (surrogate pairs) and the emoji blocks in it. */
    public static final InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (isEmojiChar(c)) {
                    if (kept == null) {
                        kept = new StringBuilder(source.subSequence(start, i));
                    }
                } else if (kept != null) {
                    kept.append(c);
                }
            }
            return kept == null ? null : kept.toString();
        }
    };

    public static final InputFilter[] emojiFilters = {emojiFilter};

    private static boolean isEmojiChar(char c) {
        return Character.isSurrogate(c)
                || (c >= 0x2600 && c <= 0x27BF)
                || (c >= 0x2B00 && c <= 0x2BFF)
                || c == 0xFE0F || c == 0x200D;
    }

    /**
     * Shows the text length in the counter view through a MessageFormat pattern, e.g. "{0}/100" shows
     * "12/100", and cuts the text to the limit.
     */
    public static void setOnTextWatcher(final EditText editText, final TextView counter, final int limit,
                                        final String pattern) {
        counter.setText(MessageFormat.format(pattern, String.valueOf(editText.length())));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > limit) {
                    s.delete(limit, s.length());
                }
                counter.setText(MessageFormat.format(pattern, String.valueOf(s.length())));
            }
        });
    }
}
