// Stand-in for AMap's POI search (com.amap.api.services.poisearch.PoiSearch): asks the replacement server's poi/search (system property tuodanyy.server).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Sends an HTTP GET to poi/search on the server named by the tuodanyy.server system property
 * instead of AMap's service, and answers on the main thread; onPoiItemSearched is never called.
 */
public class PoiSearch {
    // 高德的返回码：1000 成功，1801 协议解析错误，1803 URL 异常，1806 连接失败
    private static final int CODE_SUCCESS = 1000, CODE_PROTOCOL = 1801, CODE_URL = 1803, CODE_CONNECTION = 1806;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * The ctgr argument is ignored; only keyword and city reach the request.
         */
        public Query(String query, String ctgr, String city) {
            this.keyword = query;
            this.city = city;
        }

        public void requireSubPois(boolean require) {
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /**
         * isDistanceSort is ignored; result order is whatever the server sends.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Searches on a worker thread and answers on the main thread: a result with code 1000, or null with an error code. */
    public void searchPOIAsyn() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                final int code = search(pois);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(code == CODE_SUCCESS ? new PoiResult(query, pois) : null, code);
                        }
                    }
                });
            }
        }.start();
    }

    private int search(ArrayList<PoiItem> pois) {
        String server = System.getProperty("tuodanyy.server");
        // With no server set, nothing is sent and the listener gets null with 1803.
        if (server == null || server.length() == 0) {
            return CODE_URL;
        }
        try {
            StringBuilder url = new StringBuilder(server).append("poi/search?keyword=").append(encode(query.keyword))
                    .append("&city=").append(encode(query.city));
            if (bound != null) {
                url.append("&lat=").append(bound.center.getLatitude()).append("&lng=").append(bound.center.getLongitude())
                        .append("&radius=").append(bound.radius);
            }
            url.append("&page=").append(query.pageNum).append("&pageSize=").append(query.pageSize);
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                in.close();
                conn.disconnect();
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            // A top-level code other than 1, or a pois entry lacking lat or lng, gives 1801.
            if (json.optInt("code") != 1) {
                return CODE_PROTOCOL;
            }
            JSONArray list = json.getJSONArray("pois");
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                PoiItem item = new PoiItem(new LatLonPoint(o.getDouble("lat"), o.getDouble("lng")),
                        o.optString("title"), o.optString("snippet"));
                item.setProvinceName(o.optString("provinceName"));
                item.setCityName(o.optString("cityName"));
                item.setAdName(o.optString("adName"));
                pois.add(item);
            }
            return CODE_SUCCESS;
        } catch (IOException e) {
            return CODE_CONNECTION;
        } catch (JSONException e) {
            return CODE_PROTOCOL;
        }
    }

    private static String encode(String s) throws IOException {
        return s == null ? "" : URLEncoder.encode(s, "UTF-8");
    }
}
