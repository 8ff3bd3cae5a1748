// Stand-in for the host framework's WebViewModel (com.hp.eos): the model registered for "webview".
// It carries only the common UIModel keys.
package com.hp.eos.android.model;

public class WebViewModel extends UIModel {
    private static final long serialVersionUID = 1L;
}
