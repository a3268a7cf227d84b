package androidx.multidex;

import android.app.Application;

/**
 * Stand-in for androidx.multidex's MultiDexApplication (served only as an AAR, which Maven cannot
 * compile against). The host loads every class itself, so there is nothing to install.
 */
public class MultiDexApplication extends Application {
}
