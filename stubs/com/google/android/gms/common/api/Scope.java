// Stand-in for the Play services type of an OAuth scope; the project's code only names it.
package com.google.android.gms.common.api;

public final class Scope {
}
