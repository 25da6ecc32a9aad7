/*
 * Groups helpers for networking, request signing and preference storage, all called as instance
 * methods except md5. getRequest and postRequest each build a new OkHttp client with 30-second
 * timeouts and block the calling thread until the call finishes. Each returns the response body
 * text, or a fixed error text instead of throwing. postRequest signs its form with a token from
 * findMD5, which hashes the sorted, lowercased parameter values through md5. setStringResource and
 * getStringResource share the KEY_SETTINGS preferences file, addressed by the KEY_* names.
 */
package com.sydalor.repairs.main.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Function {
    /**
     * Key names within the KEY_SETTINGS preferences file. KEY_VERSION is the one value that does
     * not follow the "car_repairs_key_" prefix.
     */
    public static final String KEY_SETTINGS = "car_repairs_key_settings", KEY_LASTNAME = "car_repairs_key_lastname", KEY_NAME = "car_repairs_key_name",
            KEY_UID_WEB_REFERENCE_ID = "car_repairs_key_uid_web_reference_id", KEY_VERSION = "11",
            KEY_IS_FIRST_START = "car_repairs_key_is_first_start", KEY_CREATE_DATE = "car_repairs_key_create_date",
            KEY_CREATE_TIME = "car_repairs_key_create_time", KEY_MARK_MODEL = "car_repairs_key_mark_model",
            KEY_EVENT_ID = "car_repairs_key_event_id", KEY_ALL_REQUESTS = "car_repairs_key_all_requests",
            KEY_ALL_USERS = "car_repairs_key_all_users", KEY_PESONAL_CODE = "car_repairs_key_personal_code",
            KEY_LAST_SCREEN = "car_repairs_key_last_screen", KEY_UID_TEMPLATE_CHECKLIST = "car_repairs_key_uid_template_checklist",
            KEY_CAR_MILLEAGE = "car_repairs_key_car_milleage", KEY_DOP_INFO = "car_repairs_key_dop_info",
            KEY_CAR_VIN = "car_repairs_key_car_vin", KEY_IS_CARGO_AUTO = "car_repairs_key_is_cargo_auto",
            KEY_IS_ALL_CHECKLIST = "car_repairs_key_is_all_checklist", KEY_IS_FIRST_REQUEST = "car_repairs_key_is_first_request",
            KEY_IS_VNUTRENNII_OSMOTR = "car_repairs_key_is_vnutrennin_osmotr", KEY_IS_FIRST_START_APP = "car_repairs_key_is_first_start_app";

    public static final String KEY_CME_LOGIN = "car_repairs_key_cme_login", KEY_CME_PASSWORD = "car_repairs_key_cme_password";

    public static final String KEY_ITEMS_DETAILS_NAMES = "car_repairs_key_items_details_names",
            KEY_ITEMS_DETAILS_VALUES = "car_repairs_key_items_details_values",
            KEY_ITEMS_DETAILS_RANDNAMES = "car_repairs_key_items_details_randnames",
            KEY_ITEMS_DETAILS_UIDS = "car_repairs_key_items_details_uids",
            KEY_ITEMS_DETAILS_URIS = "car_repairs_key_items_details_uris",
            KEY_ITEMS_DETAILS_TYPES = "car_repairs_key_items_details_types",
            KEY_ITEMS_DETAILS_SECTIONS_UIDS = "car_repairs_key_items_details_sections_uids",
            KEY_ITEMS_CURRENT_COUNT = "car_repairs_key_items_current_count";

    /**
     * execute() blocks until a response arrives or a timeout expires, so this must run off the
     * Android main thread. Callers can only tell a failure from a real body by comparing the
     * result with the error text.
     */
    public String getRequest(String _url) {

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(30, TimeUnit.SECONDS);
        client.readTimeout(30, TimeUnit.SECONDS);
        client.writeTimeout(30, TimeUnit.SECONDS);
        OkHttpClient _client = client.build();
        Request request = new Request.Builder()
                .url(_url)
                .get()
                .build();

        try {
            Response response = _client.newCall(request).execute();
            // string() reads the whole body into memory and closes it.
            return response.body().string();
        } catch(Exception e) {
            e.printStackTrace();
            return "Ошибка при выполнении гет запроса";
        }
    }

    public String postRequest(String _url, ArrayList<Param> _listParameter) {

        // Only the values are collected for the token; the parameter names play no part in the
        // signature.
        ArrayList<String> listFullParams = new ArrayList<>();

        for( int i = 0; i < _listParameter.size(); i++ ) {
            listFullParams.add(_listParameter.get(i).value);
        }

        // The token signing all parameter values is appended after the last parameter
        FormBody.Builder _body = new FormBody.Builder();
        // The token is added inside the loop at the last index, so an empty parameter list sends
        // an empty form with no token field.
        for( int i = 0; i < _listParameter.size(); i++ ) {
            _body.add( _listParameter.get(i).name, _listParameter.get(i).value );
            if( i == _listParameter.size() - 1 ) {
                _body.add("token", findMD5(listFullParams));
            }
        }

        FormBody body = _body.build();

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(30, TimeUnit.SECONDS);
        client.readTimeout(30, TimeUnit.SECONDS);
        client.writeTimeout(30, TimeUnit.SECONDS);

        OkHttpClient _client = client.build();
        Request request = new Request.Builder()
                .url(_url)
                .post(body)
                .build();

        try {
            Response response = _client.newCall(request).execute();
            return response.body().string();
        } catch(Exception e) {
            e.printStackTrace();
            return "Ошибка при выполнении пост запроса";
        }
    }

    /**
     * The token is built from the values: each is lowercased, the list is sorted, the values are
     * joined in sorted order, a fixed suffix is appended, and the result goes through md5. For
     * example, the values "B" and "a" become "a" and "b", giving "ab" plus the suffix.
     */
    public String findMD5(ArrayList<String> _obj) {
        String[] array = new String[_obj.size()];
        for( int i = 0; i < _obj.size(); i++ ) {
            array[i] = _obj.get(i).toLowerCase();
        }
        // Because of the sort, the token does not depend on the parameter order: ["b","a"] and
        // ["a","b"] sign the same.
        Arrays.sort(array);
        StringBuilder builder = new StringBuilder();
        for( int i = 0; i < array.length; i++ ) {
            builder.append(array[i]);
        }
        builder.append("YOUR_TOKEN_SALT");
        Log.d("Полученное MD5", md5(builder.toString()));
        return md5(builder.toString());
    }

    /**
     * Returns the 16-byte MD5 digest as 32 lowercase hex characters. getBytes() uses the
     * platform's default charset.
     */
    public static final String md5(final String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] digest = md.digest();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // 0xFF & b turns a signed byte into the range 0..255, so -1 becomes "ff". Values
                // below 16 are padded, so 10 becomes "0a" and the output length stays fixed.
                String h = Integer.toHexString(0xFF & b);
                while (h.length() < 2)
                    h = "0" + h;
                hex.append(h);
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If MD5 is unavailable, the result is an empty string rather than an exception.
            return "";
        }
    }

    /**
     * Blocks while the image downloads. Returns null if the connection fails or BitmapFactory
     * cannot decode the stream.
     */
    public Bitmap loadImage(String url) {
        Bitmap m = null;
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            InputStream is = conn.getInputStream();
            m = BitmapFactory.decodeStream(is);
            is.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return m;
    }

    public void setStringResource(Context context, String _key, String _value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(_key, _value);
        // apply() writes to disk in the background, but the in-memory value is visible at once to
        // the next getStringResource call.
        editor.apply();
    }

    public String getStringResource(Context context, String _key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_SETTINGS, Context.MODE_PRIVATE);
        // An absent key reads as the string "false", so callers cannot tell a missing key from a
        // stored "false".
        return sharedPreferences.getString(_key, "false");
    }

    // Tells whether the value right after the key starts an object ("{") rather than an array ("[")
    public boolean searchInJson(String _json, String _key) {
        // builder keeps a run of characters and is reset while it is shorter than the key and no
        // longer a substring of it. With key "ab" in the text "xab{", "x" resets the run, "a" is
        // kept and "ab" reaches the key length. The next character is "{", so the result is true.
        StringBuilder builder = new StringBuilder();
        for( int i = 0; i < _json.length(); i++ ) {
            builder.append(_json.charAt(i) + "");
            if( builder.length() < _key.length() && !(_key.contains(builder.toString())) )
                builder = new StringBuilder();

            // Once the run reaches the key length, the next character decides the result. Any
            // character other than "{" or "[" restarts the scan.
            if( builder.length() == _key.length() ) {
                if( (_json.charAt(i + 1) + "").equalsIgnoreCase("{") )
                    return true;
                else if( (_json.charAt(i + 1) + "").equalsIgnoreCase("[") )
                    return false;
                else
                    builder = new StringBuilder();
            }
        }
        // The result is also false when no matching run is followed by "{" or "[".
        return false;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net_info = cm.getActiveNetworkInfo();
        // Returns true when an active network is connected or connecting, and false when there is
        // no active network.
        return net_info != null && net_info.isConnectedOrConnecting();
    }
}
