/*
 * Gives BaseFragment empty request hooks and result callbacks, for fragments that load nothing or
 * handle replies elsewhere, so subclasses need not stub them.
 */
package org.lanvavo.dingoa;

import xtom.frame.net.NetRequest;

/**
 * 不处理 callBackForServerSucess / callBackForServerFailed 的 Fragment 的基类：请求前后也不做事。
 */
public abstract class BaseSimpleFragment extends BaseFragment {

    @Override
    protected void callBeforeDataBack(NetRequest request) {
    }

    @Override
    protected void callAfterDataBack(NetRequest request) {
    }

    @Override
    public void callBackForServerSucess(NetRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(NetRequest request, BaseResult result) {
    }
}
