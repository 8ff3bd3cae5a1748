// Stand-in for the host framework's InitializeException (com.hp.eos): thrown by the start-up hooks.
package com.hp.eos.android.exception;

public class InitializeException extends Exception {
    private static final long serialVersionUID = 1L;

    public InitializeException(String message) {
        super(message);
    }
}
