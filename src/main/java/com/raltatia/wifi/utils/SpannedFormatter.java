package com.raltatia.wifi.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements Spanned-aware version of {@link String#format}.
 * Keeps the spans of Spanned arguments substituted with '%s'.
 */
public class SpannedFormatter {
    /**
     * Group 1 is an explicit "n$" index or "<", group 2 the flags, width and precision, group 3
     * the conversion. "t"/"T" take a second letter, as date conversions do.
     */
    public static final Pattern PLACEHOLDER_PATTERN = Pattern
            .compile("%([0-9]+\\$|<?)([^a-zA-z%]*)([[a-zA-Z%]&&[^tT]]|[tT][a-zA-Z])");

    /**
     * Spanned-aware equivalent of {@link String#format(String, Object...)}.
     * Based on {@link java.util.Formatter}.
     * <p/>
     * Supports '<' to reuse the last argument.
     * <br/>'%%' -> '%', '%n' -> '\n'
     *
     * @param format format string
     * @param args   arguments for substitution
     * @return formatted SpannedString
     */
    public static SpannedString format(CharSequence format, Object... args) {
        return formatWithLocale(Locale.getDefault(), format, args);
    }

    /**
     * Spanned-aware equivalent of {@link String#format(String, Object...)}.
     * Based on {@link java.util.Formatter}.
     * <p/>
     * Supports '<' to reuse the last argument.
     * <br/>'%%' -> '%', '%n' -> '\n'
     *
     * @param locale locale
     * @param format format string
     * @param args   arguments for substitution
     * @return formatted SpannedString
     */
    public static SpannedString formatWithLocale(Locale locale, CharSequence format, Object... args) {
        SpannableStringBuilder formattedSpannableBuilder = new SpannableStringBuilder(format);
        int i = -1;
        int fromIndex = 0;
        // The string is re-read after each replacement because replacing shifts every later
        // offset.
        while (fromIndex < formattedSpannableBuilder.length()) {
            String fmt = formattedSpannableBuilder.toString();
            Matcher matcher = PLACEHOLDER_PATTERN.matcher(fmt);
            // Searching from fromIndex skips text already substituted, so a '%' inside an argument
            // is never parsed as a placeholder.
            if (!matcher.find(fromIndex))
                break;

            int start = matcher.start();
            int end = matcher.end();

            String index = matcher.group(1);
            String flags = matcher.group(2);
            String conversion = matcher.group(3);

            CharSequence replacementCharSequence;
            if (conversion.equals("%"))
                replacementCharSequence = "%";
            else if (conversion.equals("n"))
                replacementCharSequence = "\n";
            else {
                int index_int;
                // An unnumbered placeholder advances i, so the first one uses args[0]. "<" reuses
                // i unchanged, so a leading "%<s" indexes -1 and throws.
                if (index.equals(""))
                    index_int = ++i;
                else if (index.equals("<"))
                    index_int = i;
                else
                    index_int = Integer.parseInt(index.substring(0, index.length() - 1)) - 1;
                Object arg = args[index_int];
                // Only a plain %s keeps a Spanned argument as is; any flags or width are then
                // ignored. Every other case goes through String.format and loses spans.
                if (conversion.equals("s") && arg instanceof Spanned)
                    replacementCharSequence = (Spanned) arg;
                else
                    replacementCharSequence = String.format(locale, "%" + flags + conversion,
                            arg);
            }

            formattedSpannableBuilder.replace(start, end, replacementCharSequence);
            // Resuming after the inserted text keeps "%%" from being matched again as "%".
            fromIndex = start + replacementCharSequence.length();
        }
        return new SpannedString(formattedSpannableBuilder);
    }
}
