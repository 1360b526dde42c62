/*
 * Converts a JSON array of objects into a list of ArrayMaps, one map per element, copying each key
 * and its value; an empty array gives an empty list.
 */
package tw.net.renneno.hongu.general.downloadcenter.Utils;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONHandler {

    /**
     * Turns an array of flat objects back into maps; every field comes back as a String.
     */
    public static ArrayList<ArrayMap<String,String>> JSONArrayToMapList(JSONArray jsonArray) throws JSONException {
        ArrayList<ArrayMap<String, String>> arrayMapList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject element = jsonArray.getJSONObject(i);
            ArrayMap<String, String> arrayMap = new ArrayMap<>();
            Iterator<String> keys = element.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getString coerces numbers and booleans to text, so their types are lost;
                // getJSONObject above throws if an element is not an object.
                arrayMap.put(key, element.getString(key));
            }
            arrayMapList.add(arrayMap);
        }
        return arrayMapList;
    }
}
