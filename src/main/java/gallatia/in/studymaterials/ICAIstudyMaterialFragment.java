/*
 * An empty Fragment subclass with no view or behaviour of its own.
 */
package gallatia.in.studymaterials;

import android.support.v4.app.Fragment;

public class ICAIstudyMaterialFragment extends Fragment {
}
