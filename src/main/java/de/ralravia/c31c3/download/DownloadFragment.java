/*
 * Shows the download list, a switch for automatic updates, and an options menu item that toggles
 * whether only items with updates are listed. Both settings go to shared preferences under
 * AUTOUPDATE and DOWNLOAD_ONLY_AKT, which DownloadLoader and AutoUpdateTask read. The list is
 * filled by a DownloadLoader run on the fragment's own thread pool, once when the view is created
 * and again after any options item is selected. The pool is made in the constructor and shut down
 * in onDestroy, so every load has to start between those two calls.
 */
package de.ralravia.c31c3.download;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.R;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private ListView listView;
    private ThreadPoolExecutor executor;

    public DownloadFragment() {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(20);
        // Ten core threads, at most 20 threads and a queue of 20 tasks; threads above the core
        // size end after 10 idle seconds.
        executor = new ThreadPoolExecutor(10, 20, 10, TimeUnit.SECONDS, queue);
    }

    @Override
    public void onCheckedChanged(final CompoundButton button, final boolean checked) {

        // Runs for user toggles and also when onCreateView restores the stored value, in which
        // case it writes that same value back.
        SharedPreferences.Editor editor = AppUtils.getEditor(getActivity());
        editor.putBoolean("AUTOUPDATE", checked);
        editor.apply();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Clearing first leaves only the items from the download menu resource.
        menu.clear();
        inflater.inflate(R.menu.donwload, menu);


        SharedPreferences preferences = AppUtils.getPreferences(getActivity());
        // Defaults to true, like DownloadLoader, so an unset preference shows as checked and lists
        // only updates.
        boolean onlyAkt = preferences.getBoolean("DOWNLOAD_ONLY_AKT", true);

        MenuItem menuItem = menu.findItem(R.id.download_settings_only_akt);
        menuItem.setChecked(onlyAkt);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_fragment, container, false);

        listView = (ListView) v.findViewById(R.id.download_list);

        // The loader holds the list only weakly and sets a new adapter on it when it finishes.
        new DownloadLoader(getActivity(), listView).executeOnExecutor(executor);

        SwitchCompat switchCB = (SwitchCompat) v.findViewById(R.id.download_switch);
        // The listener is attached before setChecked, so restoring the saved state can fire
        // onCheckedChanged.
        switchCB.setOnCheckedChangeListener(this);

        SharedPreferences preferences = AppUtils.getPreferences(getActivity());
        switchCB.setChecked(preferences.getBoolean("AUTOUPDATE", false));

        // AppUtils decides whether the notice still has to be shown; the dialog's only button has
        // no listener and just closes it.
        if (!AppUtils.isDownloadNoticeShown(getActivity())) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder
                    .setMessage(getString(R.string.download_dialog_text))
                    .setTitle(getString(R.string.download_dialog_header))
                    .setNeutralButton(R.string.download__dialog_btn, null);

            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.download_settings_only_akt:
                // A checkable menu item is not toggled by the system, so its state is flipped here
                // and the new value is saved.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                SharedPreferences.Editor editor = AppUtils.getEditor(getActivity());
                editor.putBoolean("DOWNLOAD_ONLY_AKT", item.isChecked());
                editor.apply();

                break;
        }

        // This runs for every selected item, not only the toggle, so any option reloads the list.
        // Returning false lets normal menu handling continue.
        new DownloadLoader(getActivity(), listView).executeOnExecutor(executor);
        return false;
    }
}
