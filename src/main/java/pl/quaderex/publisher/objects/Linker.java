/*
 * Holds one int fixed at construction; getRaw returns it unchanged.
 */
package pl.quaderex.publisher.objects;

/**
 * A link to a row (a page of a sub-issue) of a booklet page.
 */
public class Linker {

	private final int mRaw;

	public Linker(int raw) {
		mRaw = raw;
	}

	public int getRaw() {
		return mRaw;
	}
}
