package com.valdeza.ehealth.util.ui;

/** Told when a dragged list item moves from one position to another. */
public interface ItemMoveListener {

    void moveItem(int fromPosition, int toPosition);
}
