/*
 * Inflates the disk details layout, finds the folder title text and the RecyclerView, and gives
 * the list a vertical LinearLayoutManager. BaseFragment's network callbacks and its findView and
 * setListener hooks are overridden with empty bodies, so request results are not acted on here.
 */
package org.lanvavo.dingoa.ding_cloud_disk.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.ding_cloud_disk.adapter.FolderDetailsRvAdapter;

import xtom.frame.net.NetRequest;

public class DingDiskDetailsFragment extends BaseFragment {

    private TextView folderNameTv;
    private RecyclerView folderDetailsRv;
    FolderDetailsRvAdapter folderDetailsRvAdapter;
    /**
     * A field that lives as long as the fragment, so each onCreateView call adds three more empty
     * strings to it.
     */
    ArrayList<String> strings = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ding_disk_details, container, false);
        // initView must run before initData, because initData uses folderDetailsRv and would throw
        // NullPointerException if it were still unset.
        initView(view);
        strings.add("");
        strings.add("");
        strings.add("");
        initData();
        return view;
    }

    private void initData() {
        // LinearLayoutManager defaults to a vertical list. getContext is non-null here because
        // this runs during onCreateView.
        folderDetailsRv.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    private void initView(View view) {
        folderNameTv = (TextView) view.findViewById(R.id.folderNameTv);
        folderDetailsRv = (RecyclerView) view.findViewById(R.id.folderDetailsRv);
    }

    /**
     * Required by BaseFragment, but views are found in initView instead, so this stays empty.
     */
    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult rst) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult rst) {

    }
}
