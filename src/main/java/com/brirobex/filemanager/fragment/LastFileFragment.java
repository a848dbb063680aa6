/*
 * Shows recently used files for the user id passed in the "myuid" argument, read from FileRecordDb
 * by an AsyncTask started in onActivityCreated. Each record is resolved to a path, missing files
 * are dropped, and the rest become FileInfo entries in the files list, which updateList hands to a
 * FileListAdapter. Selection state lives in the host activity behind FileSelListener. The item
 * click handler toggles it and checks the host's count and size limits only when selecting.
 */
package com.brirobex.filemanager.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brirobex.filemanager.R;
import com.brirobex.filemanager.FileInfo;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.RecentFileRecord;
import com.brirobex.filemanager.TimeFormatter;
import com.brirobex.filemanager.adapter.FileListAdapter;
import com.brirobex.filemanager.db.FileRecordDb;
import com.brirobex.filemanager.listener.FileSelListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 最近文件Fragment
 */
public class LastFileFragment extends Fragment {

    /**
     * Shown in place of the list when the adapter reports no items.
     */
    private View emptyView;
    private RecyclerView recyclerView;
    /**
     * Filled by the background task and shared with the adapter. It is created only when records
     * exist, so it stays null when there are none.
     */
    private List<FileInfo> files;
    private FileListAdapter adapter;

    private FileSelListener listener;
    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with an arguments
        // bundle that carries this key.
        uid = getArguments().getString("myuid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.file_fragment_last, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = view.findViewById(R.id.emptylay);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only once the activity exists, because the task reads getActivity() for
        // the database and the working directory.
        new LoadFilesTask().execute();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FileSelListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof FileSelListener) {
            listener = (FileSelListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FileSelListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that the task's onPostExecute can tell the fragment is gone.
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && adapter != null) {
            // Rebinds the rows when the fragment becomes visible again, so they reflect the
            // adapter's current data and selection list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the layout manager and adapter on the first call and only swaps the list and notifies
     * on later calls, then toggles the empty view.
     */
    private void updateList() {
        if (adapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            adapter = new FileListAdapter(getActivity(), files, true);
            adapter.setClickListener(onItemClickListener);
            // The adapter gets the host's selection list, so rows can mark files that are already
            // chosen.
            adapter.setSelectedItems(listener.getsels());
            recyclerView.setAdapter(adapter);

        } else {
            adapter.setFiles(files);
            adapter.notifyDataSetChanged();
        }

        if (adapter.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the list's layout space while the empty view shows.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private class LoadFilesTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            FileRecordDb db = FileRecordDb.getInstance(getActivity(), uid);
            // This is the same query LocalFileFragment makes, but with the flag set to true.
            ArrayList<RecentFileRecord> records = db.queryRecords(true, uid);
            if (records != null && records.size() > 0) {
                String dirPath = FileUtils2.getDingWorkDir(getActivity(), uid);
                if (files == null) {
                    files = new ArrayList<>();
                }
                Calendar cal = Calendar.getInstance();
                int curyear = cal.get(Calendar.YEAR);
                for (RecentFileRecord record : records) {
                    String name = record.getName();
                    File file;
                    // 相对路径的记录位于工作目录下
                    boolean _additem = false;
                    // Names starting with "/" are absolute paths and are used as is. Any other
                    // name is taken as relative to the working directory.
                    if (name.startsWith("/")) {
                        file = new File(name);
                    } else {
                        file = new File(dirPath, record.getName());
                        _additem = true;
                    }
                    // Records whose file no longer exists on disk are skipped.
                    if (file.exists()) {
                        FileInfo info = new FileInfo();
                        String filename = file.getName();
                        if (_additem) {
                            info.setName(filename);
                            info.setPath(file.getAbsolutePath());
                        } else {
                            // The display name is the text after the last '/', e.g.
                            // "/sdcard/docs/plan.doc" gives "plan.doc".
                            String shortName = name.substring(name.lastIndexOf('/') + 1);
                            info.setPath(name);
                            info.setName(shortName);
                        }
                        // The shown time is the record's timestamp, not the file's modification
                        // time.
                        long time = record.getTimestamp();
                        info.setTime(time);
                        String timestr = TimeFormatter.formatTime(time, String.valueOf(curyear));
                        info.setTimeString(timestr);
                        long size = file.length();
                        String sizestr = FileUtils2.formatFileSize(size);
                        info.setSizeString(sizestr);
                        info.setSize(size);
                        files.add(info);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // A null listener means the fragment was detached while loading. updateList needs it
            // for getsels(), so the result is not shown.
            if (listener == null) {
                return;
            }
            updateList();
        }
    }

    /**
     * Toggles a file's selection when its icon is tapped. The clicked view must be an ImageView
     * that the adapter has tagged with its FileInfo.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FileInfo info = (FileInfo) v.getTag();
            long maxsize = listener.getMaxFileSize();
            int maxnum = listener.getMaxFileNum();
            List<FileInfo> selfiles = listener.getsels();
            boolean have = false;
            if (selfiles != null && selfiles.size() > 0) {
                for (FileInfo item : selfiles) {
                    // A file counts as selected when any selected entry has the same name,
                    // whatever its path.
                    if (item.getName().equals(info.getName())) {
                        have = true;
                        break;
                    }
                }
            }
            ImageView iconv = (ImageView) v;
            if (have) {
                iconv.setImageResource(R.drawable.file_icon_nor);
            } else {
                // Limits apply only when selecting. With a limit of 5 and 5 already chosen, the
                // next pick is refused. A file exactly at the size limit is still accepted.
                if (listener.getSeledNum() >= maxnum) {
                    listener.aboveMaxFilenum();
                    return;
                }
                if (info.getSize() > maxsize) {
                    listener.aboveMaxFileSize();
                    return;
                }
                iconv.setImageResource(R.drawable.file_icon_sel);
            }
            // The host is told only after the icon has changed. A refused pick returns earlier
            // with no change.
            listener.setsel(info, !have);
        }
    };

}
