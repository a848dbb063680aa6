// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch). Geocoding is done
// by the map company's servers, which are not here: every query is answered, on the main thread,
// with no result and an error code (not 1000, the service's success code).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {

    /** Error code of the answers: the search service cannot be reached. */
    public static final int SERVICE_UNAVAILABLE = -1;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(null, SERVICE_UNAVAILABLE);
                }
            }
        });
    }
}
