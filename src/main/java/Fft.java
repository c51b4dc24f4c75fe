/**
 * In-place radix-2 complex FFT.
 */
public class Fft {

	/**
	 * Transforms n points (a power of two) of ar + i*ai in place with exp(sign*2*pi*i*j*k/n),
	 * unscaled.
	 */
	public static void complexToComplex(int sign, int n, float[] ar, float[] ai) {
		// Bit-reversal permutation.
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			for (; (j & bit) != 0; bit >>= 1)
				j ^= bit;
			j ^= bit;
			if (i < j) {
				float t = ar[i]; ar[i] = ar[j]; ar[j] = t;
				t = ai[i]; ai[i] = ai[j]; ai[j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			double ang = sign * 2. * Math.PI / len;
			for (int i = 0; i < n; i += len) {
				for (int k = 0; k < len / 2; k++) {
					double wr = Math.cos(ang * k), wi = Math.sin(ang * k);
					int a = i + k, b = a + len / 2;
					double xr = ar[b] * wr - ai[b] * wi;
					double xi = ar[b] * wi + ai[b] * wr;
					ar[b] = (float) (ar[a] - xr);
					ai[b] = (float) (ai[a] - xi);
					ar[a] = (float) (ar[a] + xr);
					ai[a] = (float) (ai[a] + xi);
				}
			}
		}
	}
}
