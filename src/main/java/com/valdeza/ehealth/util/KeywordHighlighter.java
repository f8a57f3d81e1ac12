/*
 * Colors every match of a search keyword inside a text and returns a SpannableString for display.
 */
package com.valdeza.ehealth.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class KeywordHighlighter {

    public static SpannableString highlightKeyword(int color, String content, String keyword) {
        if (TextUtils.isEmpty(content)) {
            return new SpannableString("");
        }
        SpannableString spannableString = new SpannableString(content);
        if (TextUtils.isEmpty(keyword)) {
            return spannableString;
        }
        Pattern pattern;
        try {
            // The keyword is used as a regular expression, so "a.c" also colors "abc"; invalid
            // syntax returns the text uncolored instead of throwing.
            pattern = Pattern.compile(keyword);
        } catch (PatternSyntaxException e) {
            return spannableString;
        }
        Matcher matcher = pattern.matcher(spannableString);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            ForegroundColorSpan highlightSpan = new ForegroundColorSpan(color);
            // Each match gets its own span, and the exclusive flags keep text inserted at either
            // edge from taking the color.
            spannableString.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
