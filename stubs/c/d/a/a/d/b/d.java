// Stand-in for the Play services Handler: a Handler on the given Looper.
package c.d.a.a.d.b;

import android.os.Handler;
import android.os.Looper;

public class d extends Handler {
    public d(Looper looper) {
        super(looper);
    }
}
