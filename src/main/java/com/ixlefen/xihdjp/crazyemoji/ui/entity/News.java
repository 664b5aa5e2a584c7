/*
 * Parses a news server reply into final fields. The constructor reads error_code and reason, and
 * builds a ResultBean only when "result" is an object. ResultBean in turn turns each element of
 * "data" into a Data.
 */
package com.ixlefen.xihdjp.crazyemoji.ui.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One answer of the news server: {"error_code":0,"reason":"...","result":{"data":[{...}]}};
 * on an error error_code is not 0 and result is null.
 */
public class News {
    public final int error_code;
    public final String reason;
    public final ResultBean result;

    public News(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // getInt throws JSONException when error_code is missing, so a reply without it fails the
        // whole parse.
        error_code = o.getInt("error_code");
        reason = o.optString("reason");
        JSONObject r = o.optJSONObject("result");
        // optJSONObject gives null when "result" is missing or not an object, which leaves result
        // null instead of throwing.
        result = r == null ? null : new ResultBean(r);
    }

    public static class ResultBean {
        public final List<Data> data = new ArrayList<>();

        ResultBean(JSONObject o) throws JSONException {
            // Once result exists, "data" must be an array inside it; a missing one throws
            // JSONException.
            JSONArray a = o.getJSONArray("data");
            for (int i = 0; i < a.length(); i++) data.add(new Data(a.getJSONObject(i)));
        }

        public static class Data {
            public final String title, author_name, date, thumbnail_pic_s, url;

            Data(JSONObject o) {
                // optString yields "" for a missing field, so Data fields are never null.
                title = o.optString("title");
                author_name = o.optString("author_name");
                date = o.optString("date");
                thumbnail_pic_s = o.optString("thumbnail_pic_s");
                url = o.optString("url");
            }
        }
    }
}
