/**
 * NULL-terminated string
 */
public final class NullTermString
{

    public short[] chars;

    public NullTermString()
    {
        short[] a = new short[1];

        a[0] = 0;
        copyFrom(a, 0, 0, this);
    }

    public NullTermString(int value)
    {
        short[] buffer = new short[16];
        int index = StringUtils.writeInt(buffer, value);
        int diff = 16 - index;

        copyFrom(buffer, index, diff, this);
    }

    private static void copyFrom(short[] source, int offset, int length, NullTermString target)
    {
        if(target.chars == source)
        {
            return;
        }

        target.chars = null;
        target.chars = new short[length + 0x1];
        StringUtils.copyShortString(target.chars, source, 0, offset, length);
        target.chars[target.chars.length + -0x1] = 0;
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
            int tempInt2 = strLen - start;

            if(length < 0 || length > tempInt2)
            {
                length = tempInt2;
            }

            return new NullTermString(str, start, length);
        }

    }

    private static void ensureCapacity(int capacity, NullTermString str)
    {
        if(capacity + 0x1 > str.chars.length)
        {
            short[] temp = str.chars;
            short[] temp2 = new short[((capacity + 0x1 >> 0x4) + 0x1) << 0x4];
            int i = 0;
            short s;

            while(true)
            {
                s = temp[i];
                temp2[i] = s;
                if(s == 0)
                {
                    break;
                }

                i += 0x1;
            }

            str.chars = temp2;
        }
    }

    public final boolean equals(Object obj)
    {
        if(obj instanceof NullTermString)
        {
            return contentEquals((NullTermString) obj, this);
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
            ensureCapacity(strLen + 0x1, str);

            for(int j = strLen + 0x1; j > index; j += -0x1)
            {
                str.chars[j] = str.chars[j + -0x1];
            }

            str.chars[index] = ch;
        }

    }

    public static boolean contentEquals(NullTermString first, NullTermString second)
    {
        int s1Len = StringUtils.shortStrlen(second.chars);
        int s2Len = StringUtils.shortStrlen(first.chars);

        if(s2Len != s1Len)
        {
            return false;
        }
        else
        {
            short[] arr2 = first.chars;
            int i = 0;

            for(; i < s1Len; i += 0x1)
            {
                if(second.chars[i] != arr2[i])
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
            StringUtils.copyShortString(str.chars, suffix, len1, 0, len2 + 0x1);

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

    public static NullTermString prepend(short[] suffix, NullTermString str)
    {
        NullTermString tempStr = new NullTermString(str.chars);

        concat(suffix, tempStr);

        return tempStr;
    }

    public static void toLowerCase(NullTermString str)
    {
        int j = StringUtils.shortStrlen(str.chars);
        int s1 = 0;

        while(s1 < j)
        {
            short temp = str.chars[s1];

            if(temp < 0x41 || temp > 0x5A)
            {
                if(temp >= 0xC0 && temp <= 0xD6)
                {
                    str.chars[s1] = (short) ((temp - 0xC0) + 0xE0);
                }
                else
                if(temp >= 0xD8 && temp <= 0xDE)
                {
                    str.chars[s1] = (short) ((temp - 0xD8) + 0xF8);
                }

            }
            else
            {
                str.chars[s1] = (short) ((temp - 0x41) + 0x61);
            }

            s1 += 0x1;
        }

    }

    public static int indexOf(short ch, int start, NullTermString str)
    {
        int j = StringUtils.shortStrlen(str.chars);

        for(int i = start; i < j; i += 0x1)
        {
            if(str.chars[i] == ch)
            {
                return i;
            }
        }

        return -0x1;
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
