/*
 * Binds a list of DownloadItem rows to a ListView and starts a download when a row is tapped.
 * getView fills each row from two numbers: a local version of 0 means nothing is stored yet, and a
 * remote version of -1 means no newer version was reported. onItemClick hides the row's icon and
 * status text and shows an indeterminate progress bar. It then hands those views to a
 * DownloadResultHandler, which the adapter's own DownloadService passes to the task that matches
 * the item's type.
 */
package de.ralravia.c31c3.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.ralravia.c31c3.R;
import de.ralravia.c31c3.download.core.DownloadItem;
import de.ralravia.c31c3.download.core.DownloadResultHandler;
import de.ralravia.c31c3.download.core.DownloadService;

import java.util.ArrayList;

public final class DownloadAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Held as passed in, not copied; getCount, getItem, getView and onItemClick all index it by
     * position.
     */
    private ArrayList<DownloadItem> items;
    private LayoutInflater inflater;
    /**
     * One service per adapter: its pool runs every download started by a tap, and it supplies each
     * row's display name.
     */
    private DownloadService service;

    public DownloadAdapter(Context context, ArrayList<DownloadItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        service = new DownloadService();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the id, so ids only stay valid while the list is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Rows are recycled. Only when the ListView offers no old row is a new one inflated and
        // its child views looked up once into a ViewHolder stored as the tag; a reused row takes
        // its holder from the tag.
        View view = convertView; // reuse views
        if (view == null) {
            view = inflater.inflate(R.layout.download_row_layout, parent, false);

            // configure view holder
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.download_row_layout_name);
            viewHolder.versionView = (TextView) view.findViewById(R.id.download_row_layout_version);
            viewHolder.newView = (TextView) view.findViewById(R.id.download_row_layout_new);
            viewHolder.imageView = (ImageView) view.findViewById(R.id.download_row_layout_image);

            view.setTag(viewHolder);
        }

        // fill data
        ViewHolder holder = (ViewHolder) view.getTag();
        DownloadItem item = items.get(position);
        holder.nameView.setText(service.getTypeName(item, context));

        // The image is cleared before each branch below sets its own drawable.
        holder.imageView.setImageBitmap(null);

        // Four cases come from the two versions. For example, local 0 and remote 5 gives an empty
        // version text, "v5 " plus the available label, and the download icon. Local 3 and remote
        // -1 gives "v3", no status text and the refresh_g icon.
        if (item.getLocalVersion() == 0) {
            holder.versionView.setText("");

            // This is the only case that uses refresh_w instead of refresh_g.
            if (item.getRemoteVersion() == -1) {
                holder.newView.setText("");
                holder.imageView.setImageResource(R.drawable.refresh_w);
            } else {
                holder.newView.setText("v" + item.getRemoteVersion() + " " + context.getString(R.string.download_verfuegbar));
                holder.imageView.setImageResource(R.drawable.download_g);
            }

        } else {
            holder.versionView.setText("v" + item.getLocalVersion());

            if (item.getRemoteVersion() == -1) {
                holder.newView.setText("");
                holder.imageView.setImageResource(R.drawable.refresh_g);
            } else {
                holder.newView.setText("v" + item.getRemoteVersion() + " " + context.getString(R.string.download_verfuegbar));
                holder.imageView.setImageResource(R.drawable.download_g);
            }

        }

        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, View view, final int position, final long l) {

        ImageView imageView = (ImageView) view.findViewById(R.id.download_row_layout_image);
        DownloadItem item = items.get(position);

        // The icon's visibility acts as the busy flag. It is set GONE here, and only
        // DownloadResultHandler.onResult makes it visible again, so a tap during a download does
        // nothing.
        if (imageView.getVisibility() == View.VISIBLE) {

            imageView.setVisibility(View.GONE);

            TextView textView = (TextView) view.findViewById(R.id.download_row_layout_new);
            textView.setVisibility(View.GONE);

            TextView versionView = (TextView) view.findViewById(R.id.download_row_layout_version);
            // The version text turns into a progress line. For example, local 3 and remote 5 gives
            // "v3 ", the download_update_zu text and " v5". An item with remote -1 shows the
            // refresh text and " v3".
            if (item.getRemoteVersion() == -1) {
                versionView.setText(context.getString(R.string.download_update_refresh) + " v" + item.getLocalVersion());
            } else {
                versionView.setText("v" + item.getLocalVersion() + " " + context.getString(R.string.download_update_zu) + " v" + item.getRemoteVersion());
            }

            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.download_row_layout_progressbar);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);

            // The handler keeps only weak references to these four views and updates them in
            // onResult.
            DownloadResultHandler downloadHandler = new DownloadResultHandler(context, item, versionView, textView, progressBar, imageView);
            // startDownload picks DataUpdateTask or FeedFetchTask by the item's type and runs it
            // on this adapter's service pool.
            service.startDownload(context, downloadHandler);
        }
    }
}
