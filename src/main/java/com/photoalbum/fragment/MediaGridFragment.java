/*
 * Lists one media type from the save folder in a grid and keeps a selection on it. Subclasses
 * supply the type number, extensions, columns, empty image, deletion, MIME type and thumbnail, and
 * this class does the listing, sorting and selecting. onResume rescans the folder, and the
 * EditListenerUtils broadcast switches edit mode for the matching type. In edit mode a tap toggles
 * a file in mSelected, which onSelectAll, onDelete and onShare then act on. The listener is
 * registered in onViewCreated and removed in onDestroyView, so the static list holds no destroyed
 * view.
 */
package com.photoalbum.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.photoalbum.entity.Setting;
import com.photoalbum.listener.EditListener;
import com.photoalbum.utils.EditListenerUtils;
import com.valdelix.macrochip.w.fpv.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Grid of the files in Setting.savePath with the extensions of one media type, newest first.
 * In edit mode a tap selects or unselects a file; the selection can be deleted or shared.
 */
public abstract class MediaGridFragment extends Fragment {
    /**
     * The current listing, newest first. Grid positions index into it, so every change to it must
     * be followed by notifyDataSetChanged.
     */
    private final List<File> mFiles = new ArrayList<>();
    /**
     * Always a subset of mFiles, because loadFiles drops entries that vanished from disk.
     */
    private final Set<File> mSelected = new HashSet<>();
    private GridView mGridView;
    private ImageView mEmptyView;
    private BaseAdapter mAdapter;
    private SimpleDateFormat mDateFormat;
    /**
     * Column width in pixels, also used as the thumbnail height so the cells come out square.
     */
    private int mCellSize;
    /**
     * Changed only by the edit broadcast; while it is false, taps on items do nothing.
     */
    private boolean isEdit;

    /** 0 for photo, 1 for video; the type that EditListenerUtils.setEdit sends. */
    protected abstract int getType();

    /** Lower case file extensions without the dot. */
    protected abstract String[] getExtensions();

    protected abstract int getSpanCount();

    protected abstract int getEmptyResid();

    protected abstract void deleteFile(String path);

    protected abstract String getMimeType();

    /** Shows the thumbnail of file, which is drawn about size pixels square. */
    protected abstract void showThumbnail(ImageView imageView, File file, int size);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once per view from the shared locale, so a locale change shows only after the view
        // is created again.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Setting.getInstance().getLocale());
        // Example: a 1080 px wide screen with 4 columns gives 270 px cells; the two max guards
        // keep the result at least 1 even when the span count is 0.
        mCellSize = Math.max(1, getResources().getDisplayMetrics().widthPixels / Math.max(1, getSpanCount()));
        mEmptyView = view.findViewById(R.id.iv_media_empty);
        mGridView = view.findViewById(R.id.gv_media);
        mGridView.setNumColumns(getSpanCount());
        mGridView.setAdapter(mAdapter = new GridAdapter());
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (!isEdit) return;
                File file = mFiles.get(position);
                // Toggles the file: remove returns false when it was not selected, and only then
                // is it added.
                if (!mSelected.remove(file)) mSelected.add(file);
                mAdapter.notifyDataSetChanged();
            }
        });
        // Paired with the removal in onDestroyView; the contains check in addListener also stops a
        // second add of the same listener.
        EditListenerUtils.addListener(mEditListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rescans on every resume, so files written or deleted while the page was paused show up.
        loadFiles();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters, then clears the view fields; loadFiles and the listener check mAdapter for
        // null, so they skip UI work until a new view exists.
        EditListenerUtils.removeListener(mEditListener);
        mGridView = null;
        mEmptyView = null;
        mAdapter = null;
    }

    /**
     * Reacts only to its own type. Leaving edit mode also empties the selection, so old check
     * marks do not return in the next edit.
     */
    private final EditListener mEditListener = new EditListener() {
        @Override
        public void onEdit(int type, boolean status) {
            if (type != getType()) return;
            isEdit = status;
            if (!status) mSelected.clear();
            if (mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Selects every file when all is true, otherwise clears the selection.
     */
    public void onSelectAll(boolean all) {
        mSelected.clear();
        // Takes the files listed right now; files that appear later are not selected until the
        // user taps them.
        if (all) mSelected.addAll(mFiles);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public void onDelete() {
        // Each path goes through the subclass. The list then comes from a fresh rescan, so the
        // grid shows what is actually left on disk.
        for (File file : mSelected) {
            deleteFile(file.getPath());
        }
        mSelected.clear();
        loadFiles();
    }

    /**
     * Sends the selected files to a chooser as content URIs of the app's FileProvider. Does
     * nothing when no file is selected.
     */
    public void onShare() {
        if (mSelected.isEmpty()) return;
        Context context = requireContext();
        ArrayList<Uri> uris = new ArrayList<>();
        // Walks mFiles rather than the set, so the URIs follow grid order, newest first.
        for (File file : mFiles) {
            if (mSelected.contains(file)) {
                // The authority is the package name plus .fileprovider; it has to match a provider
                // declared for the app, or getUriForFile throws.
                uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(getMimeType());
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving app read the content URIs without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.media_share)));
    }

    /**
     * Reads the save folder again; files that are gone drop out of the selection.
     */
    private void loadFiles() {
        mFiles.clear();
        String path = Setting.getInstance().getSavePath();
        // No save path, a missing folder and an unreadable folder all leave files null, which
        // gives an empty list.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                // Skips subfolders and files with other extensions.
                if (file.isFile() && hasExtension(file.getName())) mFiles.add(file);
            }
        }
        // Sorts newest first by comparing b before a; files with equal times keep their listing
        // order because Collections.sort is stable.
        Collections.sort(mFiles, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        mSelected.retainAll(mFiles);
        // Before the view exists, or after it is destroyed, only the data is refreshed.
        if (mAdapter == null) return;
        mAdapter.notifyDataSetChanged();
        mEmptyView.setImageResource(getEmptyResid());
        // The empty image and the grid always take opposite visibility, so exactly one of them
        // shows.
        mEmptyView.setVisibility(mFiles.isEmpty() ? View.VISIBLE : View.GONE);
        mGridView.setVisibility(mFiles.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private boolean hasExtension(String name) {
        // Uses Locale.ENGLISH so case folding does not depend on the device language;
        // getExtensions must therefore return lower case.
        String lower = name.toLowerCase(Locale.ENGLISH);
        for (String extension : getExtensions()) {
            // Matches with the dot, so a name such as photojpg does not count as a jpg.
            if (lower.endsWith("." + extension)) return true;
        }
        return false;
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public File getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media_grid, parent, false);
                // Set only on a fresh inflate; a recycled view already has the cell height.
                convertView.findViewById(R.id.iv_media_thumb).getLayoutParams().height = mCellSize;
            }
            File file = mFiles.get(position);
            showThumbnail((ImageView) convertView.findViewById(R.id.iv_media_thumb), file, mCellSize);
            TextView date = convertView.findViewById(R.id.tv_media_date);
            date.setText(mDateFormat.format(new Date(file.lastModified())));
            // The colour is read on every bind, so a change in Setting shows at the next refresh.
            date.setTextColor(Setting.getInstance().getDateColor());
            // Visibility is set both ways because recycled views keep the check-mark state of
            // their previous file.
            convertView.findViewById(R.id.tv_media_check)
                    .setVisibility(mSelected.contains(file) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
