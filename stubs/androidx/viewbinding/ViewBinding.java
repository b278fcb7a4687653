// Stand-in for AndroidX's view binding runtime (androidx.databinding:viewbinding is not served here):
// the one interface the app's hand-written bindings implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
