/*
 * Helpers for payloads exchanged with the front end, all static and stateless. compressCss
 * minifies a style sheet, and getRestrictedCss rewrites its selectors so every rule applies only
 * under a prefix selector, going into @media and @supports blocks by recursion. decryptByLZ passes
 * JSON-looking text through and otherwise tries the nested LzString decoder, falling back to the
 * input. getDomain and getBackUrl read the request held by RequestHolder and give "" when there is
 * none.
 */
package com.zalmevel.ebuilder.common.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Common helpers of the e-builder front end contract: css handling, compressed configs, own address.
 */
public class EbuilderCommonUtil {

    private EbuilderCommonUtil() {
    }

    /** Removes comments and needless whitespace from a style sheet. */
    public static String compressCss(String css) {
        if (Util.isEmpty(css)) {
            return "";
        }
        // Comments are removed first so their contents are not reshaped by the whitespace rules.
        // Then whitespace runs become one space, spaces around braces, colons, semicolons, commas
        // and '>' are dropped, and a semicolon before '}' is removed. Example: "a , b { color :
        // red ; }" becomes "a,b{color:red}".
        return css.replaceAll("(?s)/\\*.*?\\*/", "")
                .replaceAll("\\s+", " ")
                .replaceAll("\\s*([{}:;,>])\\s*", "$1")
                .replace(";}", "}")
                .trim();
    }

    /** Scopes every selector of a (compressed) style sheet under the prefix selector; @media and @supports blocks are scoped inside, other at-rule blocks stay as they are. */
    public static String getRestrictedCss(String css, String prefix) {
        if (Util.isEmpty(css) || Util.isEmpty(prefix)) {
            return Util.null2String(css);
        }
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < css.length()) {
            int open = css.indexOf('{', i);
            if (open < 0) {
                out.append(css.substring(i));
                break;
            }
            String selector = css.substring(i, open).trim();
            if (selector.startsWith("@")) {
                // Braces are counted from the at-rule's opening brace, so nested rules are taken
                // as one block. j ends one past the matching '}', so inner is the text between the
                // outer braces. Example: "@media x{a{b}}" gives inner "a{b}".
                int depth = 1;
                int j = open + 1;
                while (j < css.length() && depth > 0) {
                    char c = css.charAt(j);
                    depth += c == '{' ? 1 : c == '}' ? -1 : 0;
                    j++;
                }
                String inner = css.substring(open + 1, j - 1);
                if (selector.startsWith("@media") || selector.startsWith("@supports")) {
                    // Only @media and @supports contents are scoped by recursion. Any other
                    // at-rule block, such as @font-face or @keyframes, is copied unchanged.
                    inner = getRestrictedCss(inner, prefix);
                }
                out.append(selector).append('{').append(inner).append('}');
                i = j;
                continue;
            }
            int close = css.indexOf('}', open);
            if (close < 0) {
                close = css.length() - 1;
            }
            String body = css.substring(open + 1, close);
            if (selector.startsWith("@")) {
                out.append(selector);
            } else {
                StringBuilder scoped = new StringBuilder();
                // Each comma-separated selector gets the prefix and a space unless it already
                // starts with the prefix, so scoping an already scoped sheet does not double it.
                // Example: prefix ".p" with "a,.p b" gives ".p a,.p b".
                for (String part : selector.split(",")) {
                    if (scoped.length() > 0) {
                        scoped.append(',');
                    }
                    String p = part.trim();
                    scoped.append(p.startsWith(prefix) ? p : prefix + " " + p);
                }
                out.append(scoped);
            }
            out.append('{').append(body).append('}');
            i = close + 1;
        }
        return out.toString();
    }

    /**
     * A config the front end sent compressed with lz-string (base64 form) is decompressed; plain text stays as it is.
     */
    public static String decryptByLZ(String text) {
        if (Util.isEmpty(text)) {
            return text;
        }
        String t = text.trim();
        // Text that starts like JSON (an object, array or string) is treated as plain and returned
        // untrimmed.
        if (t.startsWith("{") || t.startsWith("[") || t.startsWith("\"")) {
            return text;
        }
        String decompressed = LzString.decompressFromBase64(t);
        // A null result (a character outside the alphabet or a decoding error) or an empty one
        // falls back to the original text.
        return decompressed == null || decompressed.isEmpty() ? text : decompressed;
    }

    /** scheme://host[:port] of the current request ("" outside a request). */
    public static String getDomain() {
        HttpServletRequest request = RequestHolder.getRequest();
        if (request == null) {
            return "";
        }
        String proto = request.getHeader("X-Forwarded-Proto");
        String scheme = Util.isNotEmpty(proto) ? proto : request.getScheme();
        String host = request.getHeader("X-Forwarded-Host");
        if (Util.isEmpty(host)) {
            host = request.getServerName();
            int port = request.getServerPort();
            if (!("http".equals(scheme) && port == 80) && !("https".equals(scheme) && port == 443)) {
                host = host + ":" + port;
            }
        }
        return scheme + "://" + host;
    }

    /** The context path of the back end. */
    public static String getBackUrl() {
        HttpServletRequest request = RequestHolder.getRequest();
        return request == null ? "" : Util.null2String(request.getContextPath());
    }

    /** lz-string decompression (the format of the lz-string JavaScript library). */
    static final class LzString {
        private static final String KEY = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

        private LzString() {
        }

        /**
         * Returns "" for empty input, and null for any character not in KEY or when decoding
         * throws. Each character becomes its index in KEY, and resetValue 32 makes readBits take
         * six bits from each.
         */
        static String decompressFromBase64(String input) {
            if (input == null || input.isEmpty()) {
                return "";
            }
            for (char c : input.toCharArray()) {
                if (KEY.indexOf(c) < 0) {
                    return null;
                }
            }
            try {
                return decompress(input.length(), 32, index -> KEY.indexOf(input.charAt(index)));
            } catch (RuntimeException e) {
                return null;
            }
        }

        private interface Next {
            int at(int index);
        }

        /**
         * Codes 0 and 1 introduce an 8-bit or 16-bit literal and code 2 ends the stream, so
         * dictionary slots 0 to 2 are placeholders. numBits is the current code width and grows by
         * one whenever enlargeIn reaches zero. data holds the current input value, the bit mask
         * within it and the next input index, and readBits advances it.
         */
        private static String decompress(int length, int resetValue, Next next) {
            java.util.List<String> dictionary = new java.util.ArrayList<>();
            int enlargeIn = 4;
            int dictSize = 4;
            int numBits = 3;
            StringBuilder result = new StringBuilder();
            int[] data = {next.at(0), resetValue, 1}; // val, position, index
            for (int i = 0; i < 3; i++) {
                dictionary.add(String.valueOf((char) i));
            }
            int bits = readBits(2, data, resetValue, next, length);
            String c;
            switch (bits) {
                case 0:
                    c = String.valueOf((char) readBits(8, data, resetValue, next, length));
                    break;
                case 1:
                    c = String.valueOf((char) readBits(16, data, resetValue, next, length));
                    break;
                default:
                    return "";
            }
            dictionary.add(c);
            String w = c;
            result.append(c);
            while (true) {
                if (data[2] > length) {
                    return "";
                }
                int cc = readBits(numBits, data, resetValue, next, length);
                switch (cc) {
                    case 0:
                        dictionary.add(String.valueOf((char) readBits(8, data, resetValue, next, length)));
                        cc = dictSize++;
                        enlargeIn--;
                        break;
                    case 1:
                        dictionary.add(String.valueOf((char) readBits(16, data, resetValue, next, length)));
                        cc = dictSize++;
                        enlargeIn--;
                        break;
                    case 2:
                        return result.toString();
                    default:
                        break;
                }
                if (enlargeIn == 0) {
                    enlargeIn = 1 << numBits;
                    numBits++;
                }
                String entry;
                // A code equal to dictSize names the entry this very step defines, which is w plus
                // its own first character. Any other unknown code means corrupt input and gives
                // null.
                if (cc < dictionary.size() && dictionary.get(cc) != null) {
                    entry = dictionary.get(cc);
                } else if (cc == dictSize) {
                    entry = w + w.charAt(0);
                } else {
                    return null;
                }
                result.append(entry);
                dictionary.add(w + entry.charAt(0));
                dictSize++;
                enlargeIn--;
                w = entry;
                if (enlargeIn == 0) {
                    enlargeIn = 1 << numBits;
                    numBits++;
                }
            }
        }

        /**
         * Reads n bits, lowest first. Each step tests the mask in data[1] against data[0] and
         * halves the mask. At 0, the mask is reset and the next character's value is loaded (0
         * past the end). Example: n 2, value 32, mask 32 gives bit 1, then mask 16 gives bit 0, so
         * the result is 1.
         */
        private static int readBits(int n, int[] data, int resetValue, Next next, int length) {
            int bits = 0;
            int maxpower = 1 << n;
            int power = 1;
            while (power != maxpower) {
                int resb = data[0] & data[1];
                data[1] >>= 1;
                if (data[1] == 0) {
                    data[1] = resetValue;
                    data[0] = data[2] < length ? next.at(data[2]) : 0;
                    data[2]++;
                }
                bits |= (resb > 0 ? 1 : 0) * power;
                power <<= 1;
            }
            return bits;
        }
    }
}
