// Stand-in for the unserved library recyclertreeview_lib: HomePageActivity only declares a field of this type.
package tellh.com.recyclertreeview_lib;

/**
 * Empty here, while the library's class is a RecyclerView adapter.
 */
public class TreeViewAdapter {
}
