/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back, using two
 * lookup tables built once in the static block. encode walks the input in 3-byte groups, turning
 * each into four 6-bit table indexes, then pads a 1- or 2-byte tail. decode strips spaces, tabs,
 * CR and LF in place, requires a multiple of four remaining characters, decodes every quad but the
 * last directly and accepts padding only in the final quad. Malformed text makes decode return
 * null, and null input returns null from both directions.
 */
package com.valdeza.ehealth.util;

/**
 * 自定义 Base64 编解码工具类
 */
public final class Base64Codec
{
    /**
     * Maps an ASCII code to its 6-bit value, or -1 for characters outside the alphabet; 128
     * entries let any char below 128 index it directly.
     */
    private static final byte[] decodeTable = new byte[128];
    /**
     * Maps a 6-bit value 0..63 back to its alphabet character.
     */
    private static final char[] encodeTable = new char[64];

    static
    {
        // 初始化解码表
        for (int i = 0; i < decodeTable.length; i++)
            decodeTable[i] = -1;
        // 'A'..'Z' take 0..25, 'a'..'z' 26..51, digits 52..61, then '+' 62 and '/' 63; '=' stays
        // -1, so padding is never decoded as data.
        for (int i = 'Z'; i >= 'A'; i--)
            decodeTable[i] = (byte) (i - 'A');
        for (int i = 'z'; i >= 'a'; i--)
            decodeTable[i] = (byte) (i - 'a' + 26);
        for (int i = '9'; i >= '0'; i--)
            decodeTable[i] = (byte) (i - '0' + 52);
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // 初始化编码表
        for (int i = 0; i <= 25; i++)
            encodeTable[i] = (char) ('A' + i);
        // With j fixed at 26, i runs 0..25 and fills indexes 26..51; the digit loop below fills
        // 52..61 the same way.
        for (int i = 0, j = 26; i + j <= 51; i++)
            encodeTable[i + j] = (char) ('a' + i);
        for (int i = 0, j = 52; i + j <= 61; i++)
            encodeTable[i + j] = (char) ('0' + i);
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * 判断字符是否为合法的 Base64 字符
     */
    private static boolean isBase64Char(char chr)
    {
        // The range check runs first, so a char of 128 or above never indexes past the table.
        return chr < 128 && decodeTable[chr] != -1;
    }

    /**
     * 移除空白字符（空格、换行等）
     */
    private static int removeWhitespace(char[] data)
    {
        if (data == null)
            return 0;
        // Compacts the array in place: kept chars shift left and the returned count marks the
        // valid prefix, while anything after it is stale and must be ignored.
        int charPos = 0;
        for (char element : data)
            if (!isWhitespace(element))
                data[charPos++] = element;
        return charPos;
    }

    /**
     * 判断字符是否为空白字符
     */
    private static boolean isWhitespace(char chr)
    {
        return chr == ' ' || chr == '\r' || chr == '\n' || chr == '\t';
    }

    /**
     * 判断字符是否为填充字符 '='
     */
    private static boolean isPadding(char chr)
    {
        return chr == '=';
    }

    /**
     * 将字节数组编码为 Base64 字符串
     */
    public static String encode(byte[] data)
    {
        if (data == null)
            return null;
        int totalBits = data.length * 8;
        if (totalBits == 0)
            return "";

        // Each 24 bits (3 bytes) become four characters, and a leftover 8 or 16 bits still take a
        // whole padded group. E.g. 4 bytes: 32 bits give one full group plus remainder 8, so 8
        // output chars.
        int remainder = totalBits % 24;
        int fullGroups = totalBits / 24;
        int groups = remainder != 0 ? fullGroups + 1 : fullGroups;
        char[] result = new char[groups * 4];

        int dataIndex = 0;
        int resultIndex = 0;
        for (int group = 0; group < fullGroups; group++)
        {
            byte a = data[dataIndex++];
            byte b = data[dataIndex++];
            byte c = data[dataIndex++];
            byte b1 = (byte) (b & 0xf);
            byte b2 = (byte) (a & 3);
            // Java bytes are signed, so >> copies the sign bit into the top; the XOR with 192, 240
            // or 252 clears those copied bits and leaves an index in 0..63. E.g. a = -1: a >> 2 is
            // -1, and XOR 192 cast to byte gives 63.
            byte pos1 = (byte) ((a & -128) == 0 ? a >> 2 : (a >> 2) ^ 192);
            byte pos2 = (byte) ((b & -128) == 0 ? b >> 4 : (b >> 4) ^ 240);
            byte pos3 = (byte) ((c & -128) == 0 ? c >> 6 : (c >> 6) ^ 252);
            result[resultIndex++] = encodeTable[pos1];
            // The second char joins the low 2 bits of a (moved to bits 4-5) with b's high 4 bits,
            // the third joins b's low 4 bits with c's top 2. Trace for bytes 77, 97, 110: indexes
            // 19, 22, 5, 46 give "TWFu".
            result[resultIndex++] = encodeTable[pos2 | (b2 << 4)];
            result[resultIndex++] = encodeTable[(b1 << 2) | pos3];
            result[resultIndex++] = encodeTable[c & 0x3f];
        }

        // One leftover byte gives two chars, its low 2 bits shifted into the second, followed by
        // "==".
        if (remainder == 8)
        {
            byte b = data[dataIndex];
            byte b2 = (byte) (b & 3);
            byte pos1 = (byte) ((b & -128) == 0 ? b >> 2 : (b >> 2) ^ 192);
            result[resultIndex++] = encodeTable[pos1];
            result[resultIndex++] = encodeTable[b2 << 4];
            result[resultIndex++] = '=';
            result[resultIndex++] = '=';
        }
        else if (remainder == 16)
        {
            // Two leftover bytes give three chars and a single '='.
            byte a = data[dataIndex++];
            byte b = data[dataIndex];
            byte b1 = (byte) (b & 0xf);
            byte b2 = (byte) (a & 3);
            byte pos1 = (byte) ((a & -128) == 0 ? a >> 2 : (a >> 2) ^ 192);
            byte pos2 = (byte) ((b & -128) == 0 ? b >> 4 : (b >> 4) ^ 240);
            result[resultIndex++] = encodeTable[pos1];
            result[resultIndex++] = encodeTable[pos2 | (b2 << 4)];
            result[resultIndex++] = encodeTable[b1 << 2];
            result[resultIndex++] = '=';
        }

        return new String(result);
    }

    /**
     * 将 Base64 字符串解码为字节数组
     */
    public static byte[] decode(String encoded)
    {
        if (encoded == null)
            return null;

        char[] base64Data = encoded.toCharArray();
        // Whitespace is dropped before the length check, so line breaks in wrapped input don't
        // count toward the multiple of four.
        int len = removeWhitespace(base64Data);
        if (len % 4 != 0)
            return null;

        int numberQuadruple = len / 4;
        // Empty or whitespace-only input decodes to an empty array, not null.
        if (numberQuadruple == 0)
            return new byte[]{};

        byte tmp1;
        byte tmp2;
        byte tmp3;
        byte tmp4;
        char ch0;
        char ch1;
        char ch2;
        char ch3;
        // Sized for full quads; the padded branches below copy into a shorter array.
        byte[] decodedData = new byte[(numberQuadruple) * 3];

        int charsProcessed = 0;
        int bytesProcessed = 0;
        // Every quad except the last is decoded here; '=' has no table entry, so padding anywhere
        // before the final quad returns null.
        for (int i = 0; i < numberQuadruple - 1; i++)
        {
            ch0 = base64Data[charsProcessed++];
            if (isBase64Char(ch0))
                tmp1 = decodeTable[ch0];
            else
                return null;
            ch1 = base64Data[charsProcessed++];
            if (isBase64Char(ch1))
                tmp2 = decodeTable[ch1];
            else
                return null;
            ch2 = base64Data[charsProcessed++];
            if (isBase64Char(ch2))
                tmp3 = decodeTable[ch2];
            else
                return null;
            ch3 = base64Data[charsProcessed++];
            if (isBase64Char(ch3))
                tmp4 = decodeTable[ch3];
            else
                return null;
            // Four 6-bit values repack into three bytes as 6+2, 4+4 and 2+6 bits; the byte casts
            // drop bits shifted above the low eight.
            decodedData[bytesProcessed++] = (byte) ((tmp1 << 2) | (tmp2 >> 4));
            decodedData[bytesProcessed++] = (byte) (((tmp2 & 0xf) << 4) | ((tmp3 >> 2) & 0xf));
            decodedData[bytesProcessed++] = (byte) (tmp4 | (tmp3 << 6));
        }

        ch0 = base64Data[charsProcessed++];
        if (isBase64Char(ch0))
            tmp1 = decodeTable[ch0];
        else
            return null;

        ch1 = base64Data[charsProcessed++];
        if (isBase64Char(ch1))
            tmp2 = decodeTable[ch1];
        else
            return null;

        // Only the last two chars of the final quad may be padding, so both are read before
        // matching the three allowed shapes.
        ch2 = base64Data[charsProcessed++];
        ch3 = base64Data[charsProcessed++];
        if (isBase64Char(ch2) && isBase64Char(ch3))
        {
            tmp3 = decodeTable[ch2];
            tmp4 = decodeTable[ch3];
            decodedData[bytesProcessed++] = (byte) ((tmp1 << 2) | (tmp2 >> 4));
            decodedData[bytesProcessed++] = (byte) (((tmp2 & 0xf) << 4) | ((tmp3 >> 2) & 0xf));
            decodedData[bytesProcessed] = (byte) (tmp4 | (tmp3 << 6));
            return decodedData;
        }
        else if (isPadding(ch2) && isPadding(ch3))
        {
            // xx==，第2个tmp2的后四位应该为空
            if ((tmp2 & 0xf) != 0)
                return null;
            // With "xx==" one byte results, so the array is 3n-2 long; bytesProcessed equals
            // 3(n-1) here, exactly the bytes copied from the full quads.
            byte[] newDecodedData = new byte[numberQuadruple * 3 - 2];
            System.arraycopy(decodedData, 0, newDecodedData, 0, numberQuadruple * 3 - 3);
            newDecodedData[bytesProcessed] = (byte) ((tmp1 << 2) | (tmp2 >> 4));
            return newDecodedData;
        }
        else if (isBase64Char(ch2) && isPadding(ch3))
        {
            tmp3 = decodeTable[ch2];
            // xxx=，第3个tmp3的后二位应该为空
            if ((tmp3 & 3) != 0)
                return null;
            // With "xxx=" two bytes result; the check above rejects a third char whose low 2 bits
            // would otherwise be lost.
            byte[] newDecodedData = new byte[numberQuadruple * 3 - 1];
            System.arraycopy(decodedData, 0, newDecodedData, 0, numberQuadruple * 3 - 3);
            newDecodedData[bytesProcessed] = (byte) ((tmp1 << 2) | (tmp2 >> 4));
            newDecodedData[bytesProcessed + 1] = (byte) (((tmp3 >> 2) & 0xf | ((tmp2 & 0xf) << 4)));
            return newDecodedData;
        }
        else
        {
            // Any other final shape, such as "x=x=" or a non-alphabet char in the last two places,
            // yields null.
            return null;
        }
    }
}
