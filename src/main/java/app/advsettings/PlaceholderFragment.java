/*
 * Empty fragment that adds no view or behaviour to Fragment; newInstance just calls the public
 * constructor.
 */
package app.advsettings;

import android.app.Fragment;

public class PlaceholderFragment extends Fragment {


    public static PlaceholderFragment newInstance() {
        PlaceholderFragment fragment = new PlaceholderFragment();
        return fragment;
    }

    public PlaceholderFragment() {
    }

}
