package com.telmero.ui;

/**
 * Listener for draggable button movement. <code>afterMove</code> is called after the move completes.
 */
public abstract class DragableListener {
	/**
	 * The meaning of the returned flag is left to implementations.
	 */
	public abstract boolean afterMove();
}
