// Stand-in for Material Dialogs' DialogAction (com.afollestad.materialdialogs).
package com.afollestad.materialdialogs;

public enum DialogAction {
    /**
     * The library also has NEUTRAL and NEGATIVE; only POSITIVE is here.
     */
    POSITIVE
}
