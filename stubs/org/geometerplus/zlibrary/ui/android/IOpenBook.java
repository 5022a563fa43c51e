/*
 * Stand-in for the reader library's AIDL interface of the book-opening service (the library is
 * not available): the service and its clients run in one process, so the stub is handed over
 * directly through the binder's local interface.
 */
package org.geometerplus.zlibrary.ui.android;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenBook extends IInterface {

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString)
            throws RemoteException;

    void openBookPath(String path, String bookName, String bookID, String password) throws RemoteException;

    String getLocalPath() throws RemoteException;

    String showMessage() throws RemoteException;

    boolean isOpened() throws RemoteException;

    abstract class Stub extends Binder implements IOpenBook {
        private static final String DESCRIPTOR = "org.geometerplus.zlibrary.ui.android.IOpenBook";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IOpenBook asInterface(IBinder binder) {
            return binder == null ? null : (IOpenBook) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
