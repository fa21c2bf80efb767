/*
 * Shared Observable: setFlag notifies every registered observer; getInstance creates the instance
 * on first call.
 */
package com.pelvotix.eddmapspro.event;

import java.util.Observable;

public class QueueObservable extends Observable {

    public static QueueObservable INSTANCE;

    public static QueueObservable getInstance() {
        if (QueueObservable.INSTANCE == null)
            QueueObservable.INSTANCE = new QueueObservable();

        return QueueObservable.INSTANCE;
    }

    public void setFlag() {
        // Without this, notifyObservers skips all observers.
        setChanged();
        notifyObservers();
    }
}
