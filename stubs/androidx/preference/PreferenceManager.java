// Stand-in for androidx.preference's PreferenceManager (not served here): only
// getDefaultSharedPreferences, which TrustKit 1.1.5's VendorIdentifier calls. Like the library, it
// opens the preferences file named after the package with "_preferences".
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
