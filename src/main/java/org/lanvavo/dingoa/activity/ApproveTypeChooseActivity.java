package org.lanvavo.dingoa.activity;

/**
 * 审批子类型选择（H5，extra "weburl"、"title"）。页面选好后调 h5SaveSelectedSubtype，
 * CommonWebActivity 把所选内容放在 "subtypeinfo" 里返回（RESULT_OK）并关闭本页。
 */
public class ApproveTypeChooseActivity extends CommonWebActivity {
}
