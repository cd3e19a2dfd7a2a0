// Stand-in for androidx.activity's ActivityResultLauncher (not served here): only the type, which
// javac needs to choose among GoogleApiAvailability.showErrorDialogFragment's overloads.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
}
