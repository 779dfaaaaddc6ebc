/**
 * Stores keyed multi-channel samples in one short array: buffer[0] is the key count, [1] channels,
 * [2] bytes per sample, [3] a shift, [4] is set to 1, [5] a fallback key that also selects
 * wrapping, [6] the cached index or -1, then the keys from index 7, then the packed sample data.
 * findIndex maps a value to the last key not above it, first trying the cached index. clampIndex
 * keeps an index in range, and readSamples and writeSamples move one entry's channels in 1, 2 or 4
 * byte units.
 */
public final class SampleBuffer
{
    public static int[] cursors = new int[8];

    public static int findIndex(int value, short[] buffer)
    {
        // try the cached index and the one after it before searching
        if(buffer[6] != -1)
        {
            short cached = buffer[6];
            short next;
            // The index after the cached one wraps to 0 past the last key.
            if(cached < buffer[0] - 1)
            {
                next = (short)(cached + 1);
            }
            else
            {
                next = 0;
            }
            short candidate = next;
            // With keys 0, 10, 20, cache 1 and value 15, key 10 is not above 15 and key 20 is, so
            // 1 is returned; the last key matches any value at or above it.
            if(buffer[7 + cached] <= value && (next == 0 || buffer[7 + next] > value))
            {
                return cached;
            }
            short afterCandidate;
            if(candidate < buffer[0] - 1)
            {
                afterCandidate = (short)(candidate + 1);
            }
            else
            {
                afterCandidate = 0;
            }
            // A value in the next interval moves the cache one step forward; with value 25 the
            // cache becomes 2.
            if(buffer[7 + candidate] <= value && (afterCandidate == 0 || buffer[7 + afterCandidate] > value))
            {
                buffer[6] = candidate;
                return candidate;
            }
        }
        // Binary search that assumes ascending keys and ends on the last key not above value.
        int middle = buffer[0] >> 1;
        int high = buffer[0] - 1;
        int low = 0;
        while(high != low)
        {
            short key = buffer[7 + middle];
            if(key < value)
            {
                low = middle;
                int step;
                // The step is at least 1, so the search keeps moving when low and high are
                // adjacent.
                if((step = high - middle >> 1) <= 0)
                {
                    step = 1;
                }
                middle += step;
            }
            else if(key > value)
            {
                int newHigh = middle - 1;
                middle = newHigh - (newHigh - low >> 1);
                high = newHigh;
            }
            else
            {
                buffer[6] = (short)middle;
                return middle;
            }
        }
        // A value below the first key clears the cache; with a nonzero fallback key in buffer[5]
        // that differs from value, the search repeats with that key, else -1.
        if(low == 0 && buffer[7] > value)
        {
            buffer[6] = -1;
            if(buffer[5] != 0 && buffer[5] != value)
            {
                return findIndex(buffer[5], buffer);
            }
            else
            {
                return -1;
            }
        }
        else
        {
            buffer[6] = (short)low;
            return low;
        }
    }
    
    public static int clampIndex(int index, short[] buffer)
    {
        short count = buffer[0];
        int clamped;
        // With buffer[5] nonzero an index one past either end wraps, else it clamps: with 4 keys,
        // index 5 becomes 0 when wrapping and 3 when clamping.
        if(index < 0)
        {
            if(buffer[5] != 0)
            {
                clamped = count - 1;
            }
            else
            {
                clamped = 0;
            }
            index = clamped;
        }
        else if(index >= count)
        {
            if(buffer[5] != 0)
            {
                clamped = 0;
            }
            else
            {
                clamped = count - 1;
            }
            index = clamped;
        }
        return index;
    }
    
    public static void readSamples(int index, int[] output, int offset, short[] buffer)
    {
        short count = buffer[0];
        short sampleSize = buffer[2];
        short channels = buffer[1];
        int dataStart = 7 + count;
        // position is a byte offset into the data; for 2 and 4 byte samples it is halved into a
        // short index after the header and keys.
        int position = clampIndex(index, buffer) * sampleSize * channels;
        if(sampleSize > 1)
        {
            position = (position >> 1) + dataStart;
        }
        for(int channel = 0; channel < channels; channel++)
        {
            int sample;
            if(sampleSize == 4)
            {
                // The high short comes first, and the low short is masked so its sign does not
                // spread into the result.
                sample = buffer[position++] << 16 | buffer[position] & '\uFFFF';
            }
            else if(sampleSize == 2)
            {
                sample = buffer[position];
            }
            else
            {
                // One-byte samples are packed two per short, an even offset in the high byte; the
                // byte cast sign-extends.
                sample = (byte)(buffer[dataStart + (position >> 1)] >> ((~position & 1) << 3));
            }
            position++;
            output[channel + offset] = sample;
        }
    }
    
    public static void writeSamples(int index, short key, int[] samples, short[] buffer)
    {
        // Keys must be written in ascending order for findIndex to work.
        buffer[7 + index] = key;
        for(int channel = 0; channel < buffer[1]; channel++)
        {
            short shift = buffer[3];
            // Shifts each caller sample in place by -buffer[3]; with buffer[3] of -4 every sample
            // is shifted right by 4.
            samples[channel] >>= -shift;
        }
        int dataStart = 7 + buffer[0];
        short sampleSize = buffer[2];
        int position = index * (sampleSize * buffer[1]);
        if(sampleSize > 1)
        {
            position = (position >> 1) + dataStart;
        }
        for(int channel = 0; channel < buffer[1]; channel++)
        {
            int sample = samples[channel];
            if(sampleSize == 4)
            {
                buffer[position++] = (short)(sample >> 16);
                buffer[position] = (short)sample;
            }
            else if(sampleSize == 2)
            {
                buffer[position] = (short)sample;
            }
            else
            {
                int packedIndex = dataStart + (position >> 1);
                // Keeps the other byte of the short and writes the sample into the high byte for
                // an even offset or the low byte for an odd one.
                buffer[packedIndex] = (short)(buffer[packedIndex] & 255 << ((position & 1) << 3) | (sample & 255) << ((~position & 1) << 3));
            }
            position++;
        }
    }

    public static short[] createBuffer(short count, byte sampleSize, byte shift, byte channels)
    {
        // Data bytes rounded up to whole shorts, plus 7 header shorts and one per key: 3 keys of 1
        // byte on 2 channels give 3 + 10 = 13 shorts.
        short[] buffer = new short[(count * sampleSize * channels + 1 >> 1) + (7 + count)];
        buffer[0] = count;
        buffer[2] = sampleSize;
        buffer[3] = shift;
        buffer[1] = channels;
        buffer[4] = 1;
        buffer[5] = 0;
        buffer[6] = -1;
        return buffer;
    }
}
