/*
 * Masks a name as its first character, two asterisks and its last character; null yields an empty
 * string.
 */
package com.valdeza.ehealth.util;

public class NameMasker
{
    public static String mask(String name)
    {
        if (name == null)
            return "";
        int len = name.length();
        if (len > 1)
            return name.substring(0, 1) + "**" + name.substring(len - 1, len);
        // A one-character or empty name is kept whole with asterisks appended, e.g. "x" becomes
        // "x**".
        return name + "**";
    }
}
