/*
 * Holds a left and a right value that are fixed at construction.
 */
package de.seldadex.xmlpipe.util;

/**
 * Two values kept together.
 */
public class Tuple<L, R> {

	private final L _left;
	private final R _right;

	public Tuple(final L left, final R right) {
		_left = left;
		_right = right;
	}

	public L getLeft() {
		return _left;
	}

	public R getRight() {
		return _right;
	}
}
