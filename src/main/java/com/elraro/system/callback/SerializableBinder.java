package com.elraro.system.callback;

import android.os.Binder;

import java.io.Serializable;

/**
 * A binder that also travels as a Serializable, e.g. in Bundle.putSerializable.
 */
public abstract class SerializableBinder extends Binder implements Serializable {
}
