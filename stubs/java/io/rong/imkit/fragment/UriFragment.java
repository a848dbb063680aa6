// Stands in for the RongCloud IM SDK (not served): a support Fragment told what to show by a URI
// (kept in its arguments, so it survives re-creation).
package io.rong.imkit.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class UriFragment extends Fragment {
    private static final String ARG_URI = "RongUri";

    public void setUri(Uri uri) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putParcelable(ARG_URI, uri);
        if (getArguments() == null)
            setArguments(args);
    }

    public Uri getUri() {
        return getArguments() == null ? null : (Uri) getArguments().getParcelable(ARG_URI);
    }
}
