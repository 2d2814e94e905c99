/*
 * Declares two methods: one takes an account accessor together with a set of scopes, and the other
 * takes a connection result.
 */
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

public interface l1 {
    void a(IAccountAccessor accessor, Set<Scope> scopes);

    void b(ConnectionResult result);
}
