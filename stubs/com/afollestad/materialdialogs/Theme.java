// Stand-in for the material-dialogs theme.
package com.afollestad.materialdialogs;

public enum Theme {
    LIGHT
}
