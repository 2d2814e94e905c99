package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.api.Scope;

import java.util.Set;

public interface l1 {
    /**
     * Implementers receive an accessor with its Scope set in a, and a result in b.
     */
    void a(com.google.android.gms.common.internal.l accessor, Set<Scope> scopes);

    void b(c.d.a.a.b.a_2 result);
}
