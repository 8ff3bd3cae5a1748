// Stand-in for the host framework's DialogFactory (com.hp.eos): the classes the dialog service
// instantiates (by reflection, with a Context) for its busy and progress dialogs.
package com.hp.eos.android.service.dialog;

public class DialogFactory {
    public static Class<?> BUSY_DIALOG = BusyDialog.class;
    public static Class<?> PROGRESS_DIALOG = ProgressDialog.class;
}
