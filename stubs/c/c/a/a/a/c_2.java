// Stand-in for the in-app billing client. Billing is a service that is not rebuilt here: this
// client answers unpaid, and every purchase fails as the billing service is unavailable.
package c.c.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class c_2 {
    /** Error code of a purchase when the billing service is unavailable. */
    public static final int BILLING_UNAVAILABLE = 3;

    private c_3 handler;

    /** Creates the client; the handler hears that it is ready once the caller has it. */
    public c_2(Context context, String licenseKey, c_3 handler) {
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.handler != null) {
                this.handler.a();
            }
        });
    }

    /** Is the product purchased: nothing is. */
    public boolean c(String productId) {
        return false;
    }

    /** Purchases the product: the service is unavailable, so the handler hears of an error. */
    public void a(Activity activity, String productId) {
        if (handler != null) {
            handler.a(BILLING_UNAVAILABLE, null);
        }
    }

    /** Handles an activity result of a purchase flow: none was started. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Releases the client. */
    public void e() {
        handler = null;
    }

    public interface c_3 {
        /** Purchase history restored. */
        void b();

        /** Billing initialized. */
        void a();

        /** Product purchased. */
        void a(String productId, h details);

        /** Billing error. */
        void a(int errorCode, Throwable error);
    }
}
