/*
 * Saves string-to-string records to one-line JSON files and reads them back, either as a list (a
 * JSON array of objects) or as keyed records (a JSON object whose values are objects). Each reader
 * parses only the first line of the file, which works because each writer emits the whole
 * structure as one compact line. All methods are synchronized on the handler instance, so reads
 * and writes through the same handler never interleave. Before creating a file, both writers make
 * sure DownloadManager.downloadTargetDirectory exists.
 */
package tw.net.renneno.hongu.general.downloadcenter.Utils;

import android.support.v4.util.ArrayMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.net.renneno.hongu.general.downloadcenter.DownloadManager;

public class ListFileHandler{


    /**
     * A missing file gives an empty list instead of an error; the JSON-to-map conversion is left
     * to JSONHandler.JSONArrayToMapList.
     */
    public synchronized ArrayList<ArrayMap<String,String>> readListFromFile(String path) throws IOException, JSONException {
        ArrayList<ArrayMap<String, String>> arrayMapList = new ArrayList<>();
        File TargetFile = new File(path);
        if(!TargetFile.exists()) return arrayMapList;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(TargetFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader buf = new BufferedReader(inputStreamReader);
            String line = buf.readLine();
            // An empty file makes readLine return null, which is parsed as an empty array, so the
            // result is an empty list.
            arrayMapList = JSONHandler.JSONArrayToMapList(line != null?new JSONArray(line):new JSONArray());
            buf.close();

        } finally {
            // If parsing throws, buf.close is skipped, so the stream is closed here; a failure on
            // close is only printed and not rethrown.
            if(fileInputStream != null) try {
                fileInputStream.close();
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        return arrayMapList;
    }

    /**
     * A missing file gives an empty map. Any NullPointerException raised while reading or parsing
     * is rethrown as an IOException, so callers only need to handle IOException and JSONException.
     */
    public synchronized ArrayMap<String,ArrayMap<String,String>> readMapFromFile(String path) throws IOException, JSONException {
        ArrayMap<String, ArrayMap<String, String>> arrayMapMap = new ArrayMap<>();
        File TargetFile = new File(path);
        if(!TargetFile.exists()) return arrayMapMap;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(TargetFile);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader buf = new BufferedReader(inputStreamReader);
            String line = buf.readLine();
            JSONObject MapJSONObject = new JSONObject(line);
            Iterator<String> MapKeys = MapJSONObject.keys();
            while (MapKeys.hasNext()) {
                String key = MapKeys.next();
                ArrayMap<String,String> arrayMap = new ArrayMap<>();
                // Outer entries whose value is not a JSON object are skipped, e.g.
                // {"a":{"x":"1"},"b":2} yields only key "a" with {x=1}.
                if(MapJSONObject.get(key) instanceof JSONObject){
                    JSONObject JSONMapElement = MapJSONObject.getJSONObject(key);
                    Iterator<String> MapElementKeys = JSONMapElement.keys();
                    while (MapElementKeys.hasNext()) {
                        String element = MapElementKeys.next();
                        arrayMap.put(element, JSONMapElement.getString(element));
                    }
                    arrayMapMap.put(key, arrayMap);
                }
            }
            buf.close();

        } catch (NullPointerException e) {
            throw new IOException("NullPointerException");
        } finally {
            // Unlike the list reader, a failure on close is passed to the caller.
            if(fileInputStream != null) fileInputStream.close();
        }
        return arrayMapMap;
    }

    /**
     * Writes each map as a JSON object in one JSON array. It returns true on success and throws on
     * failure, so it never returns false.
     */
    public synchronized boolean writeListToFile(String path,ArrayList<ArrayMap<String, String>> files) throws IOException, JSONException {
        OutputStreamWriter out = null;
        try{
            // Only the shared download directory is created here, not the parent of path itself.
            File downloadTargetDirectory = new File(DownloadManager.downloadTargetDirectory);
            if(!downloadTargetDirectory.exists()) downloadTargetDirectory.mkdirs();
            File config = new File(path);
            if(!config.exists()) config.createNewFile();
            // FileOutputStream without append truncates the file, so the earlier contents are
            // replaced in full. The writer and the readers both use the platform default charset,
            // so they agree on encoding.
            out = new OutputStreamWriter(new FileOutputStream(config));
            JSONArray JSONArrayMap = new JSONArray();
            for(ArrayMap<String, String> file:files){
                JSONObject MapElementJSONObject = new JSONObject();
                for (Map.Entry<String, String> element : file.entrySet()) {
                    MapElementJSONObject.put(element.getKey(), element.getValue());
                }
                JSONArrayMap.put(MapElementJSONObject);
            }
            // toString yields compact JSON with newlines inside values escaped, keeping everything
            // on the single line the readers expect.
            out.write(JSONArrayMap.toString());

        }finally {
            if(out != null) out.close();
        }
        return true;
    }

    /**
     * The keyed counterpart of the list writer, read back by readMapFromFile: {"id1":{url=u}} is
     * written as {"id1":{"url":"u"}}.
     */
    public synchronized boolean writeListToFile(String path,ArrayMap<String,ArrayMap<String, String>> files) throws IOException, JSONException {
        OutputStreamWriter out = null;
        try {
            File downloadTargetDirectory = new File(DownloadManager.downloadTargetDirectory);
            if(!downloadTargetDirectory.exists()) downloadTargetDirectory.mkdirs();
            File config = new File(path);
            if(!config.exists()) config.createNewFile();
            out = new OutputStreamWriter(new FileOutputStream(config));
            JSONObject MapJSONObject = new JSONObject();
            for (Map.Entry<String, ArrayMap<String, String>> file:files.entrySet()) {
                JSONObject MapElementJSONObject = new JSONObject();
                for (Map.Entry<String, String> element:file.getValue().entrySet()) {
                    MapElementJSONObject.put(element.getKey(), element.getValue());
                }
                MapJSONObject.put(file.getKey(),MapElementJSONObject);
            }

            out.write(MapJSONObject.toString());
        }finally {
            if(out != null) out.close();
        }
        return true;
    }
}
