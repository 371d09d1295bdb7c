/*
 * Hosts the two-pane advanced settings screen, with a settings list in one child container and an
 * operating page in another, both managed through the child fragment manager. On view creation it
 * adds the list if the container does not already hold one, and puts the admin password page in
 * the operating zone. While resumed it listens on the EventBus for ActionDispatcher events, and
 * for code 1 it shows the admin page again unless that page is already current.
 */
package app.advsettings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.smartwares.smartwaresview.gcm.R;

import app.dispatch.ActionDispatcher;
import de.greenrobot.event.EventBus;

/**
 * 高级设置页面
 */
public class AdvancedSettingLandscapeFragment extends Fragment {

    /**
     * The page this instance last placed in the operating zone; showAdminFragment and
     * showOperateFragment check it to avoid replacing a page with the same one.
     */
    private Fragment currentFragment = null;
    private AdvancedSettingFragment settingList = null;

    public static AdvancedSettingLandscapeFragment newInstance() {
        AdvancedSettingLandscapeFragment fragment = new AdvancedSettingLandscapeFragment();
        return fragment;
    }

    public AdvancedSettingLandscapeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("hsc", "FragmentScAdvancedSettingLandscape - onCreateView");
        View contentView = inflater.inflate(R.layout.fragment_sc_advanced_setting_landscape, container, false);

        initViews(contentView);

        return contentView;
    }

    @Override
    public void onDestroyView() {
        Log.v("hsc", "FragmentScAdvancedSettingLandscape - onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        Log.v("hsc", "FragmentScAdvancedSettingLandscape - onPause");
        super.onPause();
        // Leaves the bus while paused; onResume registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        Log.v("hsc", "FragmentScAdvancedSettingLandscape - onResume");
        super.onResume();
        EventBus.getDefault().register(this);
    }

    private void initViews(View contentView) {

        // The list is added to its container unless one is already there, and the admin page is
        // placed in the operate zone on view creation.
        addSettingList();

        showAdminFragment();
    }

    /**
     * A tapped item of the settings list: the admin password (1) opens its page.
     */
    public void onEventMainThread(ActionDispatcher event) {
        if (event.getCode() == 1) {
            showAdminFragment();
        } else {
            Log.v("hsc", "no page for action " + event.getCode());
        }
    }

    private void addSettingList() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // After a configuration change the child manager may already hold a restored list in this
        // container; reusing it avoids stacking a second list.
        Fragment existing = fragmentManager.findFragmentById(R.id.fragmentSettingList);
        if (existing instanceof AdvancedSettingFragment) {
            settingList = (AdvancedSettingFragment) existing;
            return;
        }
        settingList = AdvancedSettingFragment.newInstance();
        // Uses add rather than replace; a list already kept in the container is reused above.
        fragmentManager.beginTransaction()
                .add(R.id.fragmentSettingList, settingList)
                .commit();
    }

    private void showAdminFragment() {
        // Checks the type because each call builds a new instance; without this check, every code
        // 1 event would replace the admin page with a fresh copy and discard the typed input.
        if (currentFragment instanceof AdminPasswordFragment) {
            Log.v("hsc", "same fragment");
            return;
        }
        showOperateFragment(AdminPasswordFragment.newInstance());
    }


    private void showOperateFragment(Fragment fragment) {
        if (fragment.equals(currentFragment)) {
            Log.v("hsc", "same fragment");
            return;
        }

        // Set before the commit, so a second call that arrives before the transaction runs already
        // sees the new page.
        currentFragment = fragment;

        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.fragmentOperateZone, currentFragment)
                .commit();
    }


}
