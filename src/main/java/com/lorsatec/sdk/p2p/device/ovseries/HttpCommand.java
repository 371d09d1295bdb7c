/*
 * Sends Wi-Fi credentials to a camera over HTTP and reports whether the camera answered as
 * expected. setWifi builds a text body holding the network name and password and POSTs it to the
 * camera's setsta path with five-second connect and read timeouts. It then reads the reply through
 * getUngzippedContent, which inflates gzip-encoded bodies, and returns true when the reply
 * contains SUCCESS or PASSWORD ERROR. Any exception is logged and leaves the result false.
 */
package com.lorsatec.sdk.p2p.device.ovseries;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class HttpCommand {
	 public static boolean setWifi(String net_mWiFiName,String net_mWifiPassword){
		   boolean result=false;
	        HttpParams httpParameters = new BasicHttpParams(); 
	        HttpConnectionParams.setConnectionTimeout(httpParameters, 5000); 
	        HttpConnectionParams.setSoTimeout(httpParameters, 5000); 
	        
	        HttpClient client = new DefaultHttpClient(httpParameters); 
	        String req="name=\"ssid_name\"\r\n"
	        +"\r\n"+net_mWiFiName+"\r\n name=\"password\"\r\n"
	        +"\r\n"+net_mWifiPassword+"\r\n";
	        HttpEntityEnclosingRequestBase hcr=null; 
	            
	        // The host is read from the camera.address system property on each call, with a
	        // built-in fallback when it is unset.
	        hcr = new HttpPost("http://" + System.getProperty("camera.address", "192.168.2.101") + "/setsta");
	        HttpResponse response =null;
	        try {
	            hcr.setEntity(new StringEntity(req));
	            response = client.execute(hcr);
	            // getContentCharSet gives null when the Content-Type names no charset, so UTF-8 is
	            // used in that case.
	            String charset = EntityUtils.getContentCharSet(response.getEntity());
	            if (charset == null) {
		            charset = "UTF-8";
	            }
	            InputStream is = getUngzippedContent(response.getEntity());
	            // Wraps the possibly inflated stream with unknown length (-1) so EntityUtils can
	            // decode it with the chosen charset.
	            HttpEntity tempEntity = new InputStreamEntity(is, -1);
	            String responseString=EntityUtils.toString(tempEntity, charset);
	            Log.d("JSW", "Responese="+responseString);
	            // A PASSWORD ERROR reply also yields true, so true alone does not mean the
	            // password was accepted.
	            if(responseString.contains("SUCCESS")||responseString.contains("PASSWORD ERROR")){
		            result=true;
	            }
	        } catch (Exception e) {            
	        Log.d("JSW", "SendHtt= "+e.toString());            
	            e.printStackTrace();            
	                 
	        } finally {
	            // Shutting down in finally releases the client's connections whether the request
	            // succeeded or threw.
	            client.getConnectionManager().shutdown();
	        }
		   
		   return result;
	   }

	/** The entity's content, inflated when its Content-Encoding is gzip. */
	public static InputStream getUngzippedContent(HttpEntity entity) throws IOException {
		InputStream is = entity.getContent();
		Header encoding = entity.getContentEncoding();
		// Returns the raw stream when there is no Content-Encoding header or it lacks gzip; a null
		// content stream comes back as null.
		return is != null && encoding != null && encoding.getValue() != null && encoding.getValue().contains("gzip") ? new GZIPInputStream(is) : is;
	}

}
