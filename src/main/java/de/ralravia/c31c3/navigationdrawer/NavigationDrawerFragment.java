/*
 * Builds the drawer's content: a fixed menu list and a list of schedule days, each backed by an
 * adapter that also handles its own clicks. Each list's height is set to the sum of its row
 * heights, so every row is laid out at once instead of the list scrolling inside a fixed box. The
 * activity must call setUp with its DrawerLayout before closeDrawer has any effect. The adapters
 * reach back into this fragment only through closeDrawer and its fragment manager.
 */
package de.ralravia.c31c3.navigationdrawer;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import de.ralravia.c31c3.R;

/**
 * this class is the fragmentcontainer for the menu and sessionlist
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Both fields stay null until setUp runs; closeDrawer checks drawerLayout for that reason.
     */
    private DrawerLayout drawerLayout;
    private View drawerView;

    /**
     * Neue Methode zum dynamischen Ermitteln der Listenhöhe
     *
     * @param listView ListView
     */
    private void setListHeight(final ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        // Überprüfe Adapter
        if (listAdapter == null) {
            // Pre-condition
            throw new IllegalArgumentException("ListView beinhaltet keinen ListAdapter");
        }

        // Initialisieren
        int totalHeight = 0;

        // Die Width (!!!NICHT Height) des Fensters ermitteln
        // Dies ist notwendig, da die Methode .measure() den Wert zur Berechnung benötigt

        int width = Math.round(getActivity().getResources().getDimension(R.dimen.navigation_drawer_width));

        // Iteriere über alle Elemente des Adapter
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Erhalte das View des Elements
            View row = listAdapter.getView(i, null, listView);

            // .measure() berechnet die Größe des Views zur weiteren Verwendung
            // Werte:
            // int widthMeasureSpec: Horizontale Platzbeschränkung von der Übergeordnetenviews an das Kind
            // int heightMeasureSpec: Vertikale Platzbeschränkung
            row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), 0);

            // Nun sind die Größen erhältlich
            totalHeight += row.getMeasuredHeight();
        }

        /*
         * result = IstHöhe + (Anzahl Elemente - 1)*Separator
         * params = LayoutParams
         * DividerHeight = getDividerHeight()
         */
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1, and none for an empty list. For example,
        // three rows of 48 px with a 2 px divider give 144 + 2*2 = 148 px.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));

        /*
         * Setzt neue LayoutParams
         * params = LayoutParams
         */
        listView.setLayoutParams(params);

        /*
         * Dazu benötigen wir die Methode .requestLayout()
         * Diese sagt uns, dass sich die Größe des Fensters geändert hat, und das Layout
         * somit an neue Gegebenheiten angepasst werden muss
         */
        listView.requestLayout();
    }

    /**
     * Called by both adapters on every item click; it does nothing while setUp has not yet been
     * called.
     */
    protected final void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * The drawer view is looked up in the activity's layout, not in this fragment's view. This
     * call must therefore come after the activity's content view contains R.id.navigation_drawer.
     */
    public final void setUp( int fragmentId, DrawerLayout drawerLayout) {
        this.drawerView = getActivity().findViewById(R.id.navigation_drawer);
        this.drawerLayout = drawerLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Nach dem onCreate wird das Layout auf das Fragment-Container geworfen
     */
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState) {
            /*
             * das Layout wird aufgebloßt
             */
       View rootView = inflater.inflate(R.layout.navigation_drawer_fragment, container, false);

        // Both lists are found in the freshly inflated view, not through the activity, because the
        // view is not yet attached.
        ListView menuList = (ListView) rootView.findViewById(R.id.NavigationDrawer_menu_list);
        ListView sessionList = (ListView) rootView.findViewById(R.id.NavigationDrawer_Session_list);


        // Each adapter keeps only a weak reference to this fragment, so the lists do not keep it
        // alive.
        MenuAdapter menuAdapter = new MenuAdapter(getActivity(),this);
        menuList.setAdapter(menuAdapter);
        // setzen des OnItemClickListener zur Reaktion auf Klicks
        menuList.setOnItemClickListener(menuAdapter);

        SessionAdapter sessionAdapter = new SessionAdapter(getActivity(), this);
        sessionList.setAdapter(sessionAdapter);
        sessionList.setOnItemClickListener(sessionAdapter);

        // Heights must be measured after the adapters are set, because setListHeight throws when a
        // list has no adapter. The session list's height reflects the days its adapter loaded at
        // construction.
        this.setListHeight(menuList);
        this.setListHeight(sessionList);

        return rootView;
    }
}
