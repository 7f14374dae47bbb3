/*
 * Converts cursor rows to JSON and sends form-encoded parameters over HTTP. cursorToJsonArray
 * turns every row into an object whose values are strings, with BLOB and NULL cells becoming empty
 * strings. request encodes the parameter map, sends it by POST in the body or by GET in the query
 * string, reads the whole response and parses it as one JSON object. The connection, the builders
 * and the result are instance fields overwritten by each call, so one instance should serve one
 * request at a time.
 */
package eltabex.txjiapu;

import android.database.Cursor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpJsonClient {
	String charset = "UTF-8";
	
	HttpURLConnection connection;
	DataOutputStream outputStream;
	JSONObject result =null;
	  StringBuilder paramBuilder;
	  StringBuilder responseBuilder;
	  URL url;
	  String encodedParams;
	  
	
	/**
	 * Always starts from the first row, whatever the cursor's current position, and closes the
	 * cursor at the end, so the caller must not use the cursor afterwards.
	 */
	public JSONArray cursorToJsonArray(Cursor cursor)
	{
	    JSONArray array = new JSONArray();
	    cursor.moveToFirst();
	    while ( !cursor.isAfterLast()) {
	        int columns = cursor.getColumnCount();
	        JSONObject o = new JSONObject();
	        for (int i = 0; i < columns; ++i) {
	            if (cursor.getColumnName(i) != null)
	                try {
	                    // BLOB cells become an empty string, non-null text becomes its string
	                    // value, and NULL cells fall to the else branch and also become an empty
	                    // string.
	                    if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB || cursor.getString(i) != null)
	                    	if( cursor.getType(i)== Cursor.FIELD_TYPE_BLOB){
	                    		o.put(cursor.getColumnName(i), "");
	                    	}else{
	                    		o.put(cursor.getColumnName(i), cursor.getString(i));
	                    	}
	                        
	                    else
	                        o.put(cursor.getColumnName(i), "");
	                } catch (Exception e) {
	                    // A failing cell is logged and left out of the row object, while the other
	                    // cells and rows continue.
	                    Log.d("TAG_NAME", e.getMessage());
	                }
	        }
	        array.put(o);
	        cursor.moveToNext();
	    }
	    cursor.close();
	    Log.d("TAG_NAME", array.toString());
	    return array;
	  }

	  /**
	   * Returns the parsed JSON object, or null when connecting, sending or reading fails or when
	   * the body is not valid JSON. Only the method names "POST" and "GET" are handled.
	   */
	  public JSONObject request(String requestURL, String methodType, HashMap<String, String> postDataParams) {
		   int p=0;
		    // result is reset first, so a failed parse cannot return the previous call's object.
		    result = null;
		    paramBuilder = new StringBuilder();
		    for (String param : postDataParams.keySet()) {
		      try {
		        // p counts the pairs already written, so "&" appears only between pairs. For {a:
		        // "x y"} the text is "a=x+y", because URLEncoder encodes a space as "+". Pair
		        // order follows HashMap iteration.
		        if(p!=0) {
		          paramBuilder.append("&");
		        }
		        paramBuilder.append(param).append("=").append(URLEncoder.encode(postDataParams.get(param), charset));
		      } catch (UnsupportedEncodingException e) {
		        e.printStackTrace();
		      }
		      p++;
		    }
		    
				   
		    if (methodType.equals("POST")) { //POST METHOD
		      try {
		        url = new URL(requestURL);
		        connection = (HttpURLConnection) url.openConnection();
		        // Output must be enabled before getOutputStream can carry the form body. The
		        // timeouts are in milliseconds: 10 s for reading and 15 s for connecting.
		        connection.setDoOutput(true);
		       connection.setRequestMethod("POST");
		       
		        connection.setRequestProperty("Accept-Charset", charset);
		        connection.setReadTimeout(10000);
		        connection.setConnectTimeout(15000);
		        
		        connection.connect();
		      
		        						        
		        encodedParams = paramBuilder.toString();
				        
		        outputStream = new DataOutputStream(connection.getOutputStream());
		        // writeBytes emits the low byte of each char, which is lossless here because URL
		        // encoding leaves only ASCII characters.
		        outputStream.writeBytes(encodedParams);
		        outputStream.flush();
		        outputStream.close();
		      } catch (IOException e) {
		        e.printStackTrace();
		        return null;
		      }
		    } else if (methodType.equals("GET")) {
		      // The "?" is added only when there are parameters, so an empty map leaves the URL
		      // unchanged.
		      if(paramBuilder.length()!=0) {
		        requestURL += "?" + paramBuilder.toString();
		      }
		      try {
		    	  
		        url = new URL(requestURL);
		        connection = (HttpURLConnection) url.openConnection();
		        connection.setDoOutput(false);
		        connection.setRequestMethod("GET");
		        connection.setRequestProperty("Accept-Charset", charset);
		        connection.setReadTimeout(10000);
		        connection.setConnectTimeout(15000);
		        connection.connect();
		      } catch (IOException e) {
		        e.printStackTrace();
		        return null;
		      }
		    }
		    
		    try {
		      BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
		      // The reader uses the platform default charset, and lines are joined without
		      // separators, which is harmless for JSON.
		      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		      responseBuilder = new StringBuilder();
		      String line = "";
		      while((line = reader.readLine()) != null) {
		    	  responseBuilder.append(line);
		      }
		      Log.d("JSON Parser", "result: "+responseBuilder.toString());
		    } catch (IOException e) {
		      e.printStackTrace();
		      // The connection is released on a read error as well as after a successful read.
		      connection.disconnect();
		      return null;
		    }
		    connection.disconnect();
		    
		    try {
		        result = new JSONObject(responseBuilder.toString());
		        
		    } catch (JSONException e) {
		        // A parse failure is only logged, so the method returns null here.
		        Log.e("JSON Parser", "Error parsing data " + e.toString());
		    }
		    
		    return result;
		  }
	
}
