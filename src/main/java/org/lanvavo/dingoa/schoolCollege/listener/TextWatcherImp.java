/*
 * TextWatcher whose three callbacks do nothing, so an instance only needs to override the
 * callbacks it uses.
 */
package org.lanvavo.dingoa.schoolCollege.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher 的空实现，使用时只重写需要的方法。
 */
public class TextWatcherImp implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
