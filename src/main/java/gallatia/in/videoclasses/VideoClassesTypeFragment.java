/*
 * An empty Fragment subclass with no view or behaviour of its own.
 */
package gallatia.in.videoclasses;

import android.support.v4.app.Fragment;

public class VideoClassesTypeFragment extends Fragment {
}
