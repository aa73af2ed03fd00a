/*
 * Sends app events and leaderboard scores as URL-encoded form POSTs on background AsyncTasks, with
 * the static appId and deviceId sent in every request. postEvent and postLeaderboard turn their
 * arguments into strings and start a new task for each call, and the task parses them back.
 * sendDeviceInfo works once per install: it builds a device name, saves it in the "deviceinfo"
 * preferences, and posts it with a sensor list as event 1. deviceId is read when each task runs,
 * so it must be set before anything is posted.
 */
package com.sysavel.lightmeter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Telemetry {

	public static String deviceId;
	public static String appId = "YOUR_APP_ID";
	public static String eventUrl = "http://events.example/addnewevent";
	public static String leaderboardUrl = "http://scores.example/postleaderboarditem";

	public static PostEventTask task = new PostEventTask();

	/**
	 * eventid is passed as a string because the task takes String parameters; PostEventTask parses
	 * it back with Integer.parseInt.
	 */
	static public void postEvent(int eventid, String value){
		Log.i("postEvent", "eventid=" + eventid + ", value=" + value);
		(new PostEventTask()).execute(new String[] {eventid + "" , value});
	}

    /**
     * value is stringified here and read back with Long.parseLong in the task.
     */
    static public void postLeaderboard(String type, long value){
        Log.i("postLeaderboard", "type=" + type + ", value=" + value);
        (new PostLeaderboardTask()).execute(new String[] {type, value + ""});
    }

    static public void sendDeviceInfo(Activity activity){
        SharedPreferences settings = activity.getSharedPreferences("deviceinfo", Context.MODE_PRIVATE);
        // The empty default marks a first call, when no name has been stored yet.
        String name = settings.getString("name", "");
        if(name == null || name == ""){
            // Example: manufacturer "acme" and model "X1" give "Acme X1 - Android " followed by
            // the release string.
            name = getDeviceName() + " - Android " + Build.VERSION.RELEASE;
            SharedPreferences.Editor edit = settings.edit();
            edit.putString("name", name);
            // The name is saved before the report is sent, so later calls find it and skip the
            // report.
            edit.commit();

            // Collect sensors list
            StringBuilder all = new StringBuilder(name);
            // Any failure while listing sensors is ignored, and the report then holds only the
            // name.
            try {
                SensorManager smanager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> deviceSensors = smanager.getSensorList(Sensor.TYPE_ALL);
                for (Sensor s: deviceSensors) {
                    // Each sensor adds its name, its readable type and its full toString.
                    all.append(".  Name:" + s.getName() + "type: " + getTypeString(s.getType()) + ", all: " + s.toString());
                }
            } catch (Exception e) {}

            // Send to cloud
            (new PostEventTask()).execute(new String[] {"1" , all.toString()});
        }
    }

    // Helper functions for sensors
    static String getTypeString(int type) {
        // Maps sensor type constants to their names; any type not listed returns "Unknown".
        if (type == Sensor.TYPE_ACCELEROMETER) return "TYPE_ACCELEROMETER";

        else if (type == Sensor.TYPE_AMBIENT_TEMPERATURE) return "TYPE_AMBIENT_TEMPERATURE";
        else if (type == Sensor.TYPE_GAME_ROTATION_VECTOR) return "TYPE_GAME_ROTATION_VECTOR";
        else if (type == Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR) return "TYPE_GEOMAGNETIC_ROTATION_VECTOR";
        else if (type == Sensor.TYPE_GRAVITY) return "TYPE_GRAVITY";
        else if (type == Sensor.TYPE_GYROSCOPE) return "TYPE_GYROSCOPE";
        else if (type == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) return "TYPE_GYROSCOPE_UNCALIBRATED";
        else if (type == Sensor.TYPE_LIGHT) return "TYPE_LIGHT";
        else if (type == Sensor.TYPE_LINEAR_ACCELERATION) return "TYPE_LINEAR_ACCELERATION";
        else if (type == Sensor.TYPE_MAGNETIC_FIELD) return "TYPE_MAGNETIC_FIELD";
        else if (type == Sensor.TYPE_TEMPERATURE) return "TYPE_TEMPERATURE";
        else if (type == Sensor.TYPE_STEP_DETECTOR) return "TYPE_STEP_DETECTOR";
        else if (type == Sensor.TYPE_SIGNIFICANT_MOTION) return "TYPE_SIGNIFICANT_MOTION";
        else if (type == Sensor.TYPE_ROTATION_VECTOR) return "TYPE_ROTATION_VECTOR";
        else if (type == Sensor.TYPE_RELATIVE_HUMIDITY) return "TYPE_RELATIVE_HUMIDITY";
        else if (type == Sensor.TYPE_PROXIMITY) return "TYPE_PROXIMITY";
        else if (type == Sensor.TYPE_PRESSURE) return "TYPE_PRESSURE";
        else if (type == Sensor.TYPE_ORIENTATION) return "TYPE_ORIENTATION";
        else if (type == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) return "TYPE_MAGNETIC_FIELD_UNCALIBRATED";

        return "Unknown";
    }

    /** Returns the consumer friendly device name */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids a repeated maker name: manufacturer "acme" with model "acme X1" gives "Acme X1",
        // and model "X1" gives "Acme X1". The match is case-sensitive.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        // Only the first character is raised; the rest is left unchanged.
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

	/**
	 * Expects params of [event id as a decimal string, value].
	 */
	public static class PostEventTask extends AsyncTask<String, Void, Void>  {
		private Exception exception;

		@Override
		protected Void doInBackground(String... params)  {	
			try{
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(eventUrl);

                // A non-numeric id throws here, is caught by the outer handler, and nothing is
                // sent.
                int eventid = Integer.parseInt(params[0]);
                String value = params[1];

                // A null value is replaced by the current time as text.
                if(value == null){
                    Time t = new Time();
                    t.setToNow();
                    value = t.toString();
                }

                Log.i("doInBackground", "eventid=" + eventid + ", value=" + value);
				try {
					// Add your data
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
					nameValuePairs.add(new BasicNameValuePair("appid", appId));
					nameValuePairs.add(new BasicNameValuePair("userid", deviceId));
					nameValuePairs.add(new BasicNameValuePair("eventid", "" + eventid));
					nameValuePairs.add(new BasicNameValuePair("value", value));
					// The form carries appid, userid, eventid and value in that order.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// Execute HTTP Post Request
					httpclient.execute(httppost);
					httpclient.getConnectionManager().shutdown();
					// Protocol and I/O errors from the post are caught and ignored, so a failed
					// post logs nothing and stores no exception.
					Log.i("Event", "posted");
				} 
				catch (ClientProtocolException e) {
				} 
				catch (IOException e) {
				}				

			}catch(Exception e){
				// Keeps the exception on the task; the method returns null on every path.
				this.exception = e;
				return null;
			}
			return null;
		}

		protected void onPostExecute() {
		}
	}

    /**
     * Expects params of [type, score as a decimal string].
     */
    public static class PostLeaderboardTask extends AsyncTask<String, Void, Void>  {
        private Exception exception;

        @Override
        protected Void doInBackground(String... params)  {
            try{
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(leaderboardUrl);

                // A non-numeric score throws before any request is built.
                long value = Long.parseLong(params[1]);
                String type = params[0];

                // A missing type is sent as "0".
                if(type == null || type == ""){
                  type = "0";
                }

                Log.i("Leaderboard-async", "value=" + value);
                try {
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
                    nameValuePairs.add(new BasicNameValuePair("appid", appId));
                    nameValuePairs.add(new BasicNameValuePair("userid", deviceId));
                    // Every score is posted under the fixed user name "anon".
                    nameValuePairs.add(new BasicNameValuePair("username", "anon"));
                    nameValuePairs.add(new BasicNameValuePair("type", type));
                    nameValuePairs.add(new BasicNameValuePair("value", "" + value));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // Execute HTTP Post Request
                    httpclient.execute(httppost);
                    httpclient.getConnectionManager().shutdown();
                    Log.i("Leaderboard", "posted");
                }
                catch (ClientProtocolException e) {
                }
                catch (IOException e) {
                }

            }catch(Exception e){
                this.exception = e;
                return null;
            }
            return null;
        }

        protected void onPostExecute() {
        }
    }
}
