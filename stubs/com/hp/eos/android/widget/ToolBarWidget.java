// Stand-in for the host framework's ToolBarWidget (com.hp.eos). The project only loads the class's
// resource "toolbar_bg.png" (absent here, so that stream is null).
package com.hp.eos.android.widget;

public class ToolBarWidget {
}
