// Stand-in for the Play services account accessor; the project's code only names it.
package com.google.android.gms.common.internal;

public interface IAccountAccessor {
}
