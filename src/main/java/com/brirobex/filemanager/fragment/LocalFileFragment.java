/*
 * Lists files for the user id from the "myuid" argument, split into five tabs by FileInfo type.
 * loadFiles runs on the main thread from onActivityCreated. It scans the working directory, then
 * adds the paths recorded in FileRecordDb, and addFile puts each entry into one of five lists,
 * newest first. selectedTab picks which list refreshList hands to the single FileListAdapter, and
 * each tab click updates selectedTab, the tab styling and the shown list. Selection goes through
 * FileSelListener: a tap toggles by name, and count and size limits are checked only when
 * selecting.
 */
package com.brirobex.filemanager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirobex.filemanager.R;
import com.brirobex.filemanager.adapter.FileListAdapter;
import com.brirobex.filemanager.FileInfo;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.RecentFileRecord;
import com.brirobex.filemanager.TimeFormatter;
import com.brirobex.filemanager.db.FileRecordDb;
import com.brirobex.filemanager.listener.FileSelListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 本地文件Fragment
 */
public class LocalFileFragment extends Fragment {

    /**
     * Set by loadFiles before any addFile call, because addFile passes it to TimeFormatter with
     * each timestamp.
     */
    private int currentYear;

    private View wordTab, excelTab, pptTab, pdfTab, otherTab;
    private TextView wordLabel, excelLabel, pptLabel, pdfLabel, otherLabel;
    private ImageView wordLine, excelLine, pptLine, pdfLine, otherLine;
    private View emptyView;
    private RecyclerView recyclerView;

    /**
     * Ranges from 1 to 5. Tabs 1 to 4 show the lists for FileInfo types 1 to 4, and tab 5 shows
     * otherFiles, which holds every other type. The fragment starts on tab 1.
     */
    private int selectedTab = 1;

    /**
     * Each list is created with its first file, so a list stays null when no file of that type was
     * found.
     */
    private List<FileInfo> wordFiles;
    private List<FileInfo> excelFiles;
    private List<FileInfo> pptFiles;
    private List<FileInfo> pdfFiles;
    private List<FileInfo> otherFiles;

    private String uid;

    private FileListAdapter adapter;

    private FileSelListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getArguments().getString("myuid");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both calls use views found in onCreateView, which runs before this method.
        setTabListeners();
        loadFiles();
    }

    /**
     * Fills the five type lists from two sources and then shows the current tab. The file-system
     * and database work runs on the calling thread.
     */
    private void loadFiles() {
        //加载工作目录下的文件
        String path = FileUtils2.getDingWorkDir(getActivity(), uid);
        File dir = new File(path);
        // listFiles() returns null when the path is not a readable directory, so that case is
        // treated as empty.
        File[] files = dir.listFiles();
        Calendar curcal = Calendar.getInstance();
        currentYear = curcal.get(Calendar.YEAR);
        if (files != null && files.length > 0) {
            for (File file : files) {
                String name = file.getName();
                // Entries with these two suffixes are left out of the list.
                if (name.endsWith(".mlpeng")) {
                    continue;
                }
                if (name.endsWith(".temp")) {
                    continue;
                }
                addFile(file);
            }
        }

        //加载数据库中记录的文件
        FileRecordDb db = FileRecordDb.getInstance(getActivity(), uid);
        // The false flag is passed here, while LastFileFragment passes true to the same query.
        ArrayList<RecentFileRecord> records = db.queryRecords(false, uid);
        if (records != null && records.size() > 0) {
            for (RecentFileRecord record : records) {
                // Record names are used directly as paths, with no existence check. For a missing
                // file, java.io.File returns 0 from both length() and lastModified().
                File file = new File(record.getName());
                addFile(file);
            }
        }

        refreshList();
    }

    /**
     * Builds a FileInfo from the file's name, absolute path, modification time and size, then
     * places it in the list for its type.
     */
    private void addFile(File file) {
        FileInfo info = new FileInfo();
        String name = file.getName();
        info.setName(name);
        info.setPath(file.getAbsolutePath());
        long time = file.lastModified();
        info.setTime(time);
        String str = TimeFormatter.formatTime(time, String.valueOf(currentYear));
        info.setTimeString(str);
        long size = file.length();
        String sizestr = FileUtils2.formatFileSize(size);
        info.setSizeString(sizestr);
        info.setSize(size);
        // The type comes from FileInfo, and any value other than 1 to 4 lands in otherFiles.
        int type = info.getType();
        if (type == 1) {
            if (wordFiles == null) {
                wordFiles = new ArrayList<>();
            }
            insertSorted(wordFiles, info);
        } else if (type == 2) {
            if (excelFiles == null) {
                excelFiles = new ArrayList<>();
            }
            insertSorted(excelFiles, info);
        } else if (type == 3) {
            if (pptFiles == null) {
                pptFiles = new ArrayList<>();
            }
            insertSorted(pptFiles, info);
        } else if (type == 4) {
            if (pdfFiles == null) {
                pdfFiles = new ArrayList<>();
            }
            insertSorted(pdfFiles, info);
        } else {
            if (otherFiles == null) {
                otherFiles = new ArrayList<>();
            }
            insertSorted(otherFiles, info);
        }
    }

    // 按时间从新到旧插入
    public void insertSorted(List<FileInfo> files, FileInfo info) {
        if (files.size() == 0) {
            files.add(info);
        } else {
            // Walks to the first item older than info and inserts before it, so an entry with an
            // equal time goes after the existing ones. For example, inserting 30 into [50, 30, 10]
            // stops at index 2 and gives [50, 30, 30, 10]. If no item is older, index ends at the
            // list size and info is appended.
            int index = 0;
            for (FileInfo item : files) {
                if (info.getTime() > item.getTime()) {
                    break;
                }
                index++;
            }
            files.add(index, info);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views found here are used by setTabListeners and refreshList, which are both called
        // later from onActivityCreated.
        View view = inflater.inflate(R.layout.file_fragment_local, container, false);

        wordTab = view.findViewById(R.id.wordlay);
        excelTab = view.findViewById(R.id.excellay);
        pptTab = view.findViewById(R.id.pptlay);
        pdfTab = view.findViewById(R.id.pdflay);
        otherTab = view.findViewById(R.id.otherlay);

        wordLabel = (TextView) view.findViewById(R.id.wordtxt);
        excelLabel = (TextView) view.findViewById(R.id.exceltxt);
        pptLabel = (TextView) view.findViewById(R.id.ppttxt);
        pdfLabel = (TextView) view.findViewById(R.id.pdftxt);
        otherLabel = (TextView) view.findViewById(R.id.othertxt);

        wordLine = (ImageView) view.findViewById(R.id.wordline);
        excelLine = (ImageView) view.findViewById(R.id.excelline);
        pptLine = (ImageView) view.findViewById(R.id.pptline);
        pdfLine = (ImageView) view.findViewById(R.id.pdfline);
        otherLine = (ImageView) view.findViewById(R.id.otherline);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        emptyView = view.findViewById(R.id.emptylay);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FileSelListener, or attaching throws a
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
        // Cleared on detach and set again by the next onAttach.
        listener = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebinds the rows when the fragment is shown again, so they reflect the adapter's current
        // data and selection list.
        if (!hidden && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On the first call, builds the layout manager and an adapter over the list for selectedTab.
     * Later calls swap the adapter's list and notify it. The empty view then replaces the list
     * whenever the adapter has no items.
     */
    private void refreshList() {
        if (adapter == null) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            if (selectedTab == 1) {
                adapter = new FileListAdapter(getActivity(), wordFiles, false);
            } else if (selectedTab == 2) {
                adapter = new FileListAdapter(getActivity(), excelFiles, false);
            } else if (selectedTab == 3) {
                adapter = new FileListAdapter(getActivity(), pptFiles, false);
            } else if (selectedTab == 4) {
                adapter = new FileListAdapter(getActivity(), pdfFiles, false);
            } else if (selectedTab == 5) {
                adapter = new FileListAdapter(getActivity(), otherFiles, false);
            }
            adapter.setClickListener(onItemClickListener);
            // Passing the host's selection list lets the rows mark files that are already chosen.
            adapter.setSelectedItems(listener.getsels());
            recyclerView.setAdapter(adapter);
        } else {
            if (selectedTab == 1) {
                adapter.setFiles(wordFiles);
            } else if (selectedTab == 2) {
                adapter.setFiles(excelFiles);
            } else if (selectedTab == 3) {
                adapter.setFiles(pptFiles);
            } else if (selectedTab == 4) {
                adapter.setFiles(pdfFiles);
            } else if (selectedTab == 5) {
                adapter.setFiles(otherFiles);
            }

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

    private void setTabListeners() {
        // Each tab handler ignores taps on the tab already shown. Otherwise it sets selectedTab,
        // highlights its own label and underline, resets the other four and refreshes the list.
        wordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 1) {
                    selectedTab = 1;

                    // The chosen tab's label gets the first colour, and the other labels get the
                    // second.
                    wordLabel.setTextColor(0xFF28B7AD);
                    excelLabel.setTextColor(0xFF999999);
                    pptLabel.setTextColor(0xFF999999);
                    pdfLabel.setTextColor(0xFF999999);
                    otherLabel.setTextColor(0xFF999999);

                    wordLine.setVisibility(View.VISIBLE);
                    excelLine.setVisibility(View.GONE);
                    pptLine.setVisibility(View.GONE);
                    pdfLine.setVisibility(View.GONE);
                    otherLine.setVisibility(View.GONE);

                    refreshList();
                }
            }
        });

        // Same pattern as the first tab, for tab 2.
        excelTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 2) {
                    selectedTab = 2;

                    wordLabel.setTextColor(0xFF999999);
                    excelLabel.setTextColor(0xFF28B7AD);
                    pptLabel.setTextColor(0xFF999999);
                    pdfLabel.setTextColor(0xFF999999);
                    otherLabel.setTextColor(0xFF999999);

                    wordLine.setVisibility(View.GONE);
                    excelLine.setVisibility(View.VISIBLE);
                    pptLine.setVisibility(View.GONE);
                    pdfLine.setVisibility(View.GONE);
                    otherLine.setVisibility(View.GONE);

                    refreshList();
                }
            }
        });

        pptTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 3) {
                    selectedTab = 3;

                    wordLabel.setTextColor(0xFF999999);
                    excelLabel.setTextColor(0xFF999999);
                    pptLabel.setTextColor(0xFF28B7AD);
                    pdfLabel.setTextColor(0xFF999999);
                    otherLabel.setTextColor(0xFF999999);

                    wordLine.setVisibility(View.GONE);
                    excelLine.setVisibility(View.GONE);
                    pptLine.setVisibility(View.VISIBLE);
                    pdfLine.setVisibility(View.GONE);
                    otherLine.setVisibility(View.GONE);

                    refreshList();
                }
            }
        });

        pdfTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 4) {
                    selectedTab = 4;

                    wordLabel.setTextColor(0xFF999999);
                    excelLabel.setTextColor(0xFF999999);
                    pptLabel.setTextColor(0xFF999999);
                    pdfLabel.setTextColor(0xFF28B7AD);
                    otherLabel.setTextColor(0xFF999999);

                    wordLine.setVisibility(View.GONE);
                    excelLine.setVisibility(View.GONE);
                    pptLine.setVisibility(View.GONE);
                    pdfLine.setVisibility(View.VISIBLE);
                    otherLine.setVisibility(View.GONE);

                    refreshList();
                }
            }
        });

        // Tab 5 shows otherFiles, which collects every type outside 1 to 4.
        otherTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedTab != 5) {
                    selectedTab = 5;

                    wordLabel.setTextColor(0xFF999999);
                    excelLabel.setTextColor(0xFF999999);
                    pptLabel.setTextColor(0xFF999999);
                    pdfLabel.setTextColor(0xFF999999);
                    otherLabel.setTextColor(0xFF28B7AD);

                    wordLine.setVisibility(View.GONE);
                    excelLine.setVisibility(View.GONE);
                    pptLine.setVisibility(View.GONE);
                    pdfLine.setVisibility(View.GONE);
                    otherLine.setVisibility(View.VISIBLE);

                    refreshList();
                }
            }
        });
    }

    /**
     * Toggles selection when a file icon is tapped. The view must be an ImageView that the adapter
     * has tagged with its FileInfo.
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
                    // Matching is by name only, so files with equal names in different folders
                    // count as the same selection.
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
                // Limits are checked only when selecting. With a limit of 5 and 5 selected, a
                // sixth pick is refused through aboveMaxFilenum. A file exactly at maxsize passes,
                // because the size check is strictly greater.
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
            // Reached only after the icon has changed, and !have turns a selected file off and an
            // unselected one on.
            listener.setsel(info, !have);
        }
    };

}
