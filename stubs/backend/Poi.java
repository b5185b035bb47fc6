// Stand-in for the app's backend side of AMap: POI search by keyword, city and distance over the seed's POI list.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

class Poi {
    static void register(BackendServer s) {
        s.on("poi/search", r -> {
            String keyword = r.s("keyword"), city = r.s("city");
            boolean here = !r.s("lat").isEmpty() && !r.s("lng").isEmpty();
            List<JSONObject> found = new ArrayList<>();
            for (Object o : s.seedList("pois")) {
                JSONObject p = ((JSONObject) o).clone();
                String text = p.getString("title") + " " + p.getString("snippet") + " " + p.getString("typeDes");
                if (!keyword.isEmpty() && !text.contains(keyword)) {
                    continue;
                }
                if (!city.isEmpty() && !p.getString("cityName").contains(city) && !city.contains(p.getString("cityName"))
                        && !p.getString("provinceName").contains(city)) {
                    continue;
                }
                if (here) {
                    double m = Users.meters(r.d("lat"), r.d("lng"), p.getDoubleValue("lat"), p.getDoubleValue("lng"));
                    if (r.i("radius") > 0 && m > r.i("radius")) {
                        continue;
                    }
                    p.put("distance", (int) Math.round(m));
                }
                found.add(p);
            }
            if (here) {
                found.sort((a, b) -> Integer.compare(a.getIntValue("distance"), b.getIntValue("distance")));
            }
            int size = r.i("pageSize") > 0 ? r.i("pageSize") : 20, from = r.i("page") * size;
            return obj("code", 1, "count", found.size(), "pois", new JSONArray(new ArrayList<Object>(
                    found.subList(Math.min(from, found.size()), Math.min(found.size(), from + size)))));
        });
    }
}
