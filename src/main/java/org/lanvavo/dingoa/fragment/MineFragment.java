/*
 * Shows the logged-in user's avatar, nickname and user code on the "mine" tab, and opens
 * MyInfoActivity with "formset" set to true when the info area is tapped. findView binds the
 * views, and setListener wires the tap. showUser re-reads the user on every resume and every time
 * the tab becomes visible again, so edits made in the profile screen appear on return.
 */
package org.lanvavo.dingoa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.dingoa.BaseSimpleFragment;
import org.lanvavo.dingoa.R;
import org.lanvavo.dingoa.activity.MyInfoActivity;
import org.lanvavo.dingoa.entity.User;

/**
 * 首页的“我的”标签：登录用户的头像、昵称、盯盯号，点击进入个人资料（MyInfoActivity）。
 */
public class MineFragment extends BaseSimpleFragment {

    private View infoLay;
    private ImageView avatar;
    private TextView nickname, usercode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_mine);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs with show/hide does not call onResume, so the user is redrawn here as
        // well when the fragment becomes visible.
        if (!hidden)
            showUser();
    }

    /** 个人资料改过后回来时重新显示 */
    private void showUser() {
        User user = getUser();
        nickname.setText(user.getNickname());
        // A missing user code is passed as an empty string, so the formatted label never contains
        // the text "null".
        usercode.setText(getString(R.string.mine_usercode, isNull(user.getusercode()) ? "" : user.getusercode()));
        loadRoundImage(user.getAvatar(), avatar);
    }

    @Override
    protected void findView() {
        infoLay = rootView.findViewById(R.id.mine_info_lay);
        avatar = (ImageView) rootView.findViewById(R.id.mine_avatar);
        nickname = (TextView) rootView.findViewById(R.id.mine_nickname);
        usercode = (TextView) rootView.findViewById(R.id.mine_usercode);
    }

    @Override
    protected void setListener() {
        infoLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                intent.putExtra("formset", true);
                startActivity(intent);
            }
        });
    }
}
