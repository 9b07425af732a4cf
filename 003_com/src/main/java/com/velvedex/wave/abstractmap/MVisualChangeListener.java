package com.velvedex.wave.abstractmap;

/**
 * Receives MVisualChangeEvents from MVisual.fireMVChange; it is called synchronously on the thread
 * that made the change.
 */
public abstract interface MVisualChangeListener {

    /**
     * This method is called to inform the receiver that some
     * part of the Visual have changed.
     */
    public abstract void MVStateChanged (MVisualChangeEvent e);
};
