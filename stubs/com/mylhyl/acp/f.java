// Stand-in for mylhyl's MIUI helper (com.mylhyl.acp.f, obfuscated MiuiOs): this is not MIUI.
package com.mylhyl.acp;

import android.content.Context;
import android.content.Intent;

public class f {
    /** isMIUI */
    public static boolean c() {
        return false;
    }

    /** MIUI's permission settings screen for this app. */
    public static Intent a(Context context) {
        return new Intent("miui.intent.action.APP_PERM_EDITOR").putExtra("extra_pkgname", context.getPackageName());
    }

    /** Whether an activity answers the intent. */
    public static boolean a(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
