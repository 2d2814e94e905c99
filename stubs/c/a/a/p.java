// Stand-in for the dialog library's theme.
package c.a.a;

public enum p {
    LIGHT
}
