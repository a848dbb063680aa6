/*
 * Inflates the cloud disk home layout and looks up its views. These are the company and team disk
 * lists (NoScrollListView) with their titles, and the personal disk row with its icon and divider.
 * BaseFragment's network callbacks and the findView and setListener hooks are overridden with
 * empty bodies, and initDingCloudDisk does nothing, so no data or listeners are attached to these
 * views here.
 */
package org.lanvavo.dingoa.ding_cloud_disk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.dingoa.BaseFragment;
import org.lanvavo.dingoa.BaseResult;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.widget.NoScrollListView;

import xtom.frame.net.NetRequest;

public class DingDiskFragment extends BaseFragment {

    private TextView companyDiskTitleTv, teamDiskTitleTv;
    private NoScrollListView companyDiskLv, teamDiskLv;
    private RelativeLayout mineDiskTitleRl, mineDiskRl;
    private ImageView mineDiskImg, mineDiskLine;
    /**
     * Kept for the fragment's lifetime, so it gains one more empty string each time the view is
     * created.
     */
    ArrayList<String> strings = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ding_disk, container, false);
        // Views must be found before initDingCloudDisk runs, so anything it is given to do can use
        // them.
        initView(view);
        strings.add("");
        initDingCloudDisk();
        return view;
    }

    private void initDingCloudDisk() {
    }

    /**
     * Server results arrive here through BaseFragment, but success and failure are both ignored,
     * so requests made from this fragment change nothing on screen.
     */
    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult rst) {

    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult rst) {

    }

    @Override
    protected void callBeforeDataBack(NetRequest request) {

    }

    @Override
    protected void callAfterDataBack(NetRequest request) {

    }

    @Override
    protected void findView() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * Each cast must match the view type in fragment_ding_disk, or it throws ClassCastException.
     * An id missing from the layout leaves its field null.
     */
    private void initView(View view) {
        companyDiskTitleTv = (TextView) view.findViewById(R.id.companyDiskTitleTv);
        companyDiskLv = (NoScrollListView) view.findViewById(R.id.companyDiskLv);
        teamDiskTitleTv = (TextView) view.findViewById(R.id.teamDiskTitleTv);
        teamDiskLv = (NoScrollListView) view.findViewById(R.id.teamDiskLv);
        mineDiskTitleRl = (RelativeLayout) view.findViewById(R.id.mineDiskTitleRl);
        mineDiskImg = (ImageView) view.findViewById(R.id.mineDiskImg);
        mineDiskLine = (ImageView) view.findViewById(R.id.mineDiskLine);
        mineDiskRl = (RelativeLayout) view.findViewById(R.id.mineDiskRl);
    }

}
