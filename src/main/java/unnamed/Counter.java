/*
 * Returns 0, 1, 2 and so on from next(); synchronized so concurrent increments are not lost.
 */
package unnamed;

public class Counter {
	private static int count = 0;

	public static synchronized int next() {
		return count++;
	}
}
