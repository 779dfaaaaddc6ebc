/**
 * NULL-terminated string
 */
public final class NullTermString
{

    public short[] chars;

    public NullTermString()
    {
        short[] empty = new short[1];

        empty[0] = 0;
        copyFrom(empty, 0, 0, this);
    }

    public NullTermString(int value)
    {
        short[] buffer = new short[16];
        int index = StringUtils.writeInt(buffer, value);
        int length = 16 - index;

        copyFrom(buffer, index, length, this);
    }

    private static void copyFrom(short[] source, int offset, int length, NullTermString target)
    {
        if(target.chars == source)
        {
            return;
        }

        target.chars = null;
        target.chars = new short[length + 1];
        StringUtils.copyShortString(target.chars, source, 0, offset, length);
        target.chars[target.chars.length - 1] = 0;
    }

    public NullTermString(String value)
    {
        this(StringUtils.toShortArray(value));
    }

    public static NullTermString substring(int start, int length, NullTermString str)
    {
        int strLen = StringUtils.shortStrlen(str.chars);

        if(start >= strLen)
        {
            return new NullTermString();
        }
        else
        {
            int rest = strLen - start;

            if(length < 0 || length > rest)
            {
                length = rest;
            }

            return new NullTermString(str, start, length);
        }

    }

    private static void ensureCapacity(int capacity, NullTermString str)
    {
        if(capacity + 1 > str.chars.length)
        {
            short[] oldChars = str.chars;
            short[] newChars = new short[((capacity + 1 >> 4) + 1) << 4];
            int i = 0;
            short ch;

            while(true)
            {
                ch = oldChars[i];
                newChars[i] = ch;
                if(ch == 0)
                {
                    break;
                }

                i++;
            }

            str.chars = newChars;
        }
    }

    public final boolean equals(Object other)
    {
        if(other instanceof NullTermString)
        {
            return contentEquals((NullTermString) other, this);
        }
        else
        {
            return false;
        }

    }

    public static void insertChar(int index, short ch, NullTermString str)
    {
        int strLen = StringUtils.shortStrlen(str.chars);

        if(index <= strLen)
        {
            ensureCapacity(strLen + 1, str);

            for(int j = strLen + 1; j > index; j--)
            {
                str.chars[j] = str.chars[j - 1];
            }

            str.chars[index] = ch;
        }

    }

    public static boolean contentEquals(NullTermString first, NullTermString second)
    {
        int secondLen = StringUtils.shortStrlen(second.chars);
        int firstLen = StringUtils.shortStrlen(first.chars);

        if(firstLen != secondLen)
        {
            return false;
        }
        else
        {
            short[] firstChars = first.chars;
            int i = 0;

            for(; i < secondLen; i++)
            {
                if(second.chars[i] != firstChars[i])
                {
                    return false;
                }
            }

            return true;
        }
    }

    public static NullTermString concat(short[] suffix, NullTermString str)
    {
        if(str.chars == suffix)
        {
            return str;
        }
        else
        {
            int len1 = StringUtils.shortStrlen(str.chars);
            int len2 = StringUtils.shortStrlen(suffix);

            ensureCapacity(len1 + len2, str);
            StringUtils.copyShortString(str.chars, suffix, len1, 0, len2 + 1);

            return str;
        }

    }

    public static NullTermString copyTo(NullTermString source, NullTermString target)
    {
        copyFrom(source.chars, 0, StringUtils.shortStrlen(source.chars), target);

        return target;
    }

    public static void shiftLeft(int index, int count, NullTermString str)
    {
        int i = index;

        do
        {
            str.chars[i] = str.chars[i + count];
        }
        while(str.chars[i++] != 0);

    }

    public static NullTermString concatCopy(short[] suffix, NullTermString str)
    {
        NullTermString result = new NullTermString(str.chars);

        concat(suffix, result);

        return result;
    }

    public static void toLowerCase(NullTermString str)
    {
        int length = StringUtils.shortStrlen(str.chars);
        int i = 0;

        while(i < length)
        {
            short ch = str.chars[i];

            if(ch < 0x41 || ch > 0x5A)
            {
                if(ch >= 0xC0 && ch <= 0xD6)
                {
                    str.chars[i] = (short) ((ch - 0xC0) + 0xE0);
                }
                else
                if(ch >= 0xD8 && ch <= 0xDE)
                {
                    str.chars[i] = (short) ((ch - 0xD8) + 0xF8);
                }

            }
            else
            {
                str.chars[i] = (short) ((ch - 0x41) + 0x61);
            }

            i++;
        }

    }

    public static int indexOf(short ch, int start, NullTermString str)
    {
        int length = StringUtils.shortStrlen(str.chars);

        for(int i = start; i < length; i++)
        {
            if(str.chars[i] == ch)
            {
                return i;
            }
        }

        return -1;
    }

    public NullTermString(NullTermString other)
    {
        NullTermString target = this;
        int len = StringUtils.shortStrlen(other.chars);

        copyFrom(other.chars, 0, len, target);
    }

    public NullTermString(NullTermString source, int offset, int length)
    {
        copyFrom(source.chars, offset, length, this);
    }

    public NullTermString(short[] source)
    {
        NullTermString target = this;
        int strLen = StringUtils.shortStrlen(source);

        copyFrom(source, 0, strLen, target);
    }

    public NullTermString(byte value)
    {
        this((int) value);
    }

    public NullTermString(short value)
    {
        this((int) value);
    }

    public static NullTermString ofChar(short value)
    {
        return new NullTermString(
                new short[]{value, '\u0000'}
        );
    }
}
