/*
 * Parses one weather JSON object into display fields, picking the forecast or the current layout
 * by the constructor flag. Both layouts read "dt" as seconds and multiply it by 1000 before
 * formatting, keep temp_max in Kelvin until getTempCelsius converts it, and build an icon URL from
 * the first "weather" entry. Only the current layout also fills description and a "name,country"
 * location; after a forecast parse these stay null. Missing top-level keys leave fields at their
 * defaults.
 */
package com.zenvenix.mob.news.model2;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Weather extends ListItem {
    /**
     * Each icon code is appended to this base with a ".png" suffix.
     */
    private static String ICON_BASE_URL = "http://openweathermap.org/img/w/";

    private String dateText;
    private String description;
    private String location;
    /**
     * Read from temp_max; temp_min is read and dropped, and it only throws if absent or not a
     * number.
     */
    private double maxTempKelvin;
    private String iconUrl;
    private long timestamp;

    public Weather(JSONObject obj, boolean isWeatherDetail) throws JSONException {
        if(isWeatherDetail)
           parseForecast(obj);
        else
           parseCurrent(obj);
    }

    private void parseForecast(JSONObject obj) throws JSONException {
        if(!obj.isNull("dt")){
            timestamp = obj.getLong("dt") * 1000;
            this.dateText = new SimpleDateFormat("HH:mm\nEEE, dd/MM").format(new Date(timestamp));
        }

        if(!obj.isNull("main")){
            JSONObject mainNode = obj.getJSONObject("main");
            maxTempKelvin = mainNode.getDouble("temp_max");
            mainNode.getDouble("temp_min");
        }

        if(!obj.isNull("weather")){
            JSONArray weatherArr = obj.getJSONArray("weather");
            // Only the first entry is used; an empty array throws JSONException.
            JSONObject weatherNode = weatherArr.getJSONObject(0);
            iconUrl = ICON_BASE_URL + weatherNode.getString("icon") + ".png";
        }
    }

    private void parseCurrent(JSONObject obj) throws JSONException{
        if(!obj.isNull("dt")){
            timestamp = obj.getLong("dt") * 1000;
            this.dateText = new SimpleDateFormat("EEEE, dd/MM/yyyy").format(new Date(timestamp));
        }

        if(!obj.isNull("main")){
            JSONObject mainNode = obj.getJSONObject("main");
            maxTempKelvin = mainNode.getDouble("temp_max");
            mainNode.getDouble("temp_min");
        }

        if(!obj.isNull("weather")){
            JSONArray weatherArr = obj.getJSONArray("weather");
            JSONObject weatherNode = weatherArr.getJSONObject(0);
            iconUrl = ICON_BASE_URL + weatherNode.getString("icon") + ".png";
            description = weatherNode.getString("description");
        }

        // Needs both keys; a "sys" object without "country" throws.
        if(!obj.isNull("name") && !obj.isNull("sys")) {
            JSONObject sysNode = obj.getJSONObject("sys");
            location = obj.getString("name") + "," + sysNode.getString("country");
        }
    }

    public String getDateText() {
        return dateText;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Subtracts 273 rather than 273.15, then rounds half up: 300.4 K gives 27.4, returned as 27.
     * With no "main" object the value is 0 K, which gives -273.
     */
    public long getTempCelsius(){
        return Math.round(maxTempKelvin - 273);
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
