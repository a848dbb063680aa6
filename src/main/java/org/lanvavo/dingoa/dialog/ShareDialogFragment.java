package org.lanvavo.dingoa.dialog;

/**
 * 分享单节课程的底部框：与 ShareCommomFragment 相同（盯盯好友、微信好友、朋友圈、QQ）。
 */
public class ShareDialogFragment extends ShareCommomFragment {
}
