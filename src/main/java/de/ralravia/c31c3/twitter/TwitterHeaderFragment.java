/*
 * Top pane for one timeline or search. It reads the same four arguments as TweetListFragment,
 * shows a title and places a TweetListFragment, with those arguments copied, into a container in
 * its own layout. A query containing '#' is shown as the title unchanged; any other query gets the
 * timeline header string in front of it.
 */
package de.ralravia.c31c3.twitter;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ralravia.c31c3.R;

public final class TwitterHeaderFragment extends Fragment
{
    private boolean isSearch;
    private String query;
    private int pageSize;
    private int resultType;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // These keys must match the ones TweetListFragment reads, since they are passed on
        // unchanged.
        if (getArguments().containsKey("timelineOrSearch"))
            query = getArguments().getString("timelineOrSearch");

        if (getArguments().containsKey("size"))
            pageSize = getArguments().getInt("size");

        if (getArguments().containsKey("isSearch"))
            isSearch = getArguments().getBoolean("isSearch");
        else
            isSearch = false;

        if (getArguments().containsKey("resulttype"))
            resultType = getArguments().getInt("resulttype");
    }

    @Override
    public final View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
    {
        View _view = inflator.inflate(R.layout.twitter_fragment, container, false);
        TextView _header = (TextView) _view.findViewById(R.id.twitter_title);
        // For example "#c3" is shown as "#c3", while "c3" becomes the timeline header text, a
        // space, then "c3"; a null query would throw here.
        if (query.contains("#"))
            _header.setText(query);
        else
            _header.setText(getString(R.string.twitter_timeline_header) + " " + query);
        Bundle _bundle = new Bundle();
        _bundle.putBoolean("isSearch", isSearch);
        _bundle.putString("timelineOrSearch", query);
        _bundle.putInt("size", pageSize);
        _bundle.putInt("resulttype", resultType);
        Fragment fragment = new TweetListFragment();
        fragment.setArguments(_bundle);
        // Each new view replaces whatever list fragment is in the container; the transaction is
        // not added to the back stack, so Back does not undo it.
        getFragmentManager().beginTransaction()
                .replace(R.id.twitter_listfragment, fragment)
                .commit();

        return _view;
    }

    @Override
    public final void onDestroyView()
    {
        super.onDestroyView();
        // The list stays added when this pane leaves, so its menu must no longer take part.
        getFragmentManager().findFragmentById(R.id.twitter_listfragment).setMenuVisibility(false);
    }
}
