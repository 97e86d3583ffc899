/*
 * Sends a SOAP XML request over HttpURLConnection and returns the reply either as raw text or
 * converted from XML to JSON. The JSONObject form calls the String form with responderInJSON set
 * to true, then parses its result. XMLRequest builds an envelope that callers can pass as the
 * body. Exceptions from connecting or writing propagate to the caller.
 */
package com.elbezo.webcommunication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

public class Soap {
		
		public static JSONObject consumirSOAP(String strUrl,
				String strMetodo,String strHost, String strContentType, String strXml) throws Exception {
			  
			// If xmlStringToJSON returns null, the text becomes "null", which the JSONObject
			// constructor rejects with an exception.
			return new JSONObject(consumirSOAP(strUrl, strMetodo,strHost, strContentType, strXml, true));
		}
		
		public static String consumirSOAP(String StrUrl,
				String StrMetodo,String StrHost, String StrContentType, String StrXml, boolean responderInJSON) throws Exception {
			
			URL urlForInfWebSvc = new URL(StrUrl);
		    URLConnection UrlConnInfWebSvc;
	        try {	    	
		    	UrlConnInfWebSvc = urlForInfWebSvc.openConnection();
		    	HttpURLConnection connection = (HttpURLConnection)UrlConnInfWebSvc;		    	
		    	connection.setDoOutput(true);
		    	connection.setDoInput(true);
		    	connection.setAllowUserInteraction(true);
		    	
		    	// The HTTP method comes from the caller rather than being fixed.
		    	connection.setRequestMethod(StrMetodo);
		    	  		    	
		    	connection.setRequestProperty("Host", StrHost);
		    	connection.setRequestProperty("Content-Type", StrContentType);
		    	
		    	// The request is written as UTF-8, as the reply is read.
		    	OutputStreamWriter infWebSvcReqWriter = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
		    	infWebSvcReqWriter.write(StrXml);
		    	infWebSvcReqWriter.flush();
		    	
		    	BufferedReader in;
		    	// A status of 400 or above makes getInputStream throw, so the error stream is read
		    	// instead and a SOAP fault body is still returned.
		    	try {
		    		in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
		    	}catch(Exception e) {
		    		in = new BufferedReader( new InputStreamReader(connection.getErrorStream(), StandardCharsets.UTF_8));
		    	}
				
				
				StringBuilder sbf = new StringBuilder();
				
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					sbf.append(inputLine);
				}
				in.close();
				if(responderInJSON)
					return xmlStringToJSON(sbf.toString())+"";
				return sbf.toString();

		    } catch (Exception e) {
		    	throw e;
		    }
		}	
		
		public static JSONObject xmlStringToJSON(String xml)
		{
		    JSONObject xmlJSONObj = null;
		    try {
		        // A parse failure gives null instead of an exception, so callers of the String
		        // form receive "null".
		        xmlJSONObj = XML.toJSONObject(xml);
		    } catch (JSONException ex) {
		    	xmlJSONObj = null;
		    }
		    return xmlJSONObj;
		}
		
		public static String XMLRequest( String srtServicio , String srtParametros ) {
	      	// srtServicio names both the opening and the closing wsc element. srtParametros is
	      	// inserted as is, so it must already be well-formed XML with any special characters
	      	// escaped.
	      	String xmlRequest = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:wsc=\"http://wsconsultarpdfxml.webservice.dispapeles.com/\">\n" +
	      			"   <soapenv:Header/>\n" +
	      			"   <soapenv:Body>" + 
	      			"<wsc:" + srtServicio+ ">" + 
	      			"<Fel_ConsultaFacturaArchivo>" + 
	      			srtParametros + 
	      			"</Fel_ConsultaFacturaArchivo>" + 
	      			"</wsc:"+srtServicio+ ">" + 
	      			" </soapenv:Body>\n" +
	      			"</soapenv:Envelope>";
	      		return xmlRequest;
	      }
		
}
