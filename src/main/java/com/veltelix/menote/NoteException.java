/*
 * Unchecked SQL exception for note errors, carrying only a message.
 */
package com.veltelix.menote;

import android.database.SQLException;

public class NoteException extends SQLException {
    private static final long serialVersionUID = 1685490431242451662L;

    public NoteException(String error) {
        super(error);
    }
}
