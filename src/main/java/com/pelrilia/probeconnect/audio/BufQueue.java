package com.pelrilia.probeconnect.audio;

/**
 * Fixed-capacity FIFO queue. Pop gives the oldest item first; pushing onto a full queue drops the
 * oldest item, so the queue never holds more than its capacity.
 */
public class BufQueue<T> {
    private final Object[] items;
    private int head = 0;
    private int size = 0;

    public BufQueue(int capacity) {
        items = new Object[capacity];
    }

    public void Push(T item) {
        items[(head + size) % items.length] = item;
        if (size < items.length) {
            size++;
        } else {
            head = (head + 1) % items.length;
        }
    }

    /** Returns null when the queue is empty. */
    @SuppressWarnings("unchecked")
    public T Pop() {
        if (size == 0) {
            return null;
        }
        T item = (T) items[head];
        items[head] = null;
        head = (head + 1) % items.length;
        size--;
        return item;
    }

    public int Size() {
        return size;
    }
}
