// Stand-in for the video trimmer library's listener, under the name its callers use.
package life.knowledge4.videotrimmer.a;

import android.net.Uri;

public interface d {

    /** The cut has started. */
    void a();

    /** The cut is written to this file. */
    void a(Uri result);

    /** The cut failed with this message. */
    void a(String message);

    /** The user cancelled. */
    void b();
}
