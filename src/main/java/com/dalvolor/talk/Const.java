package com.dalvolor.talk;

/**
 * Shared constants for the dialogs that implement it. None is read yet, so it holds none.
 */
public interface Const {
}
