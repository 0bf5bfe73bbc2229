/*
 * Bit helpers for long values: counting leading zeros, plus right shifts that keep the lost bits
 * either as a sticky low bit or by rounding half to even.
 */
package unnamed;

/**
 * Bit-level helpers for long arithmetic.
 */
public final class BitMath {

	private BitMath() {

	}

	/**
	 * Zero gives 32 and any negative value gives 0. Otherwise the count rises by 16, then 8, then
	 * one per shift until the sign bit is set; for example, 1 gives 31.
	 */
	private static int leadingZeros(int x) {
		if (x <= 0)
			return x == 0 ? 32 : 0;
		int n = 0;

		int i = x;
		if ((i & 0xFFFF0000) == 0) {
			n += 16;
			i <<= 16;
		}
		if ((i & 0xFF000000) == 0) {
			n += 8;
			i <<= 8;
		}
		while (i > 0) {
			n++;
			i <<= 1;
		}
		return n;
	}

	public static int numberOfLeadingZeros(long x) {
		int high = leadingZeros((int) (x >> 32));
		if (high == 32)
			return 32 + leadingZeros((int) x);
		else
			return high;
	}

	public static long shiftRightJam(long value, int offset) {
		if (offset >= 64)
			return value == 0L ? 0 : 1;
		else if (value << 64 - offset == 0)
			return value >>> offset;
		else
			return value >>> offset | 1;
	}

	/**
	 * The dropped bits move to the top of mask, so mask<0 means they are at least half. Exactly
	 * half (Long.MIN_VALUE) rounds up only an odd result: 6 shifted by 2 gives 2, and 2 shifted by
	 * 2 gives 0.
	 */
	public static long shiftRightRound(long value, int offset) {
		if (offset > 64)
			return 0L;

		final long mask;
		final long integer;
		if (offset == 64) {
			mask = value;
			integer = 0L;
		} else {
			mask = value << 64 - offset;
			integer = value >>> offset;
		}

		long result = integer;
		if (mask < 0L && (mask != Long.MIN_VALUE || (result & 0x1) == 1L))
			++result;
		return result;
	}
}
