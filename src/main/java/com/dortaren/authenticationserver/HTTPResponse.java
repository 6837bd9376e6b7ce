package com.dortaren.authenticationserver;

/**
 * Holds a raw HTTP status line and headers. Every line ends in "\n" only.
 */
public class HTTPResponse {
	StringBuffer response;
	
	public final static int RESPONSE_AUTH_FAILED = 0;
	public final static int RESPONSE_SUCCESS     = 1;
	
	
	/**
	 * Only RESPONSE_AUTH_FAILED fills the buffer. Any other type leaves the response empty.
	 */
	public HTTPResponse(int responseType) {
		response = new StringBuffer();
		switch(responseType) {
			case RESPONSE_AUTH_FAILED:
				createAuthFailResponse();
				break;
		}
	}

	/**
	 * Success needs a non-null address. An empty address produces the 401 response instead of 200.
	 */
	public HTTPResponse(int responseType, String emailAddress) {
		switch(responseType) {
			case RESPONSE_AUTH_FAILED:
				createAuthFailResponse();
				break;
			case RESPONSE_SUCCESS:
				createAuthSuccessResponse(emailAddress);
				break;
		}
	}

	protected void createAuthFailResponse() {
		/*
		 * This format is returned to the client when the 
		 * login attempt failed.:
		 *    HTTP/1.1 401 Unauthorized
		 *    WWW-Authenticate: Basic realm="localhost"
		 */
		response = new StringBuffer();
		response.append("HTTP/1.1 401 Unauthorized" + "\n");
		response.append("WWW-Authenticate: Basic realm=\"localhost\"" + "\n");
		
			
	}

	protected void createAuthSuccessResponse(String emailAddress) {
		/*
		 * This format is returned to the client when the 
		 * login attempt is successfull.  The format is an XML structure
		 * sent back to the client as follows:
		 *    HTTP/1.1 200 OK
		 *    WWW-Authenticate: Basic realm="localhost"
		 *    Content-Type:  text/xml
		 *    Content-Length: 76
		 *    
		 *    <xml>
		 *    	<email>xxx@xxxxx.com</email>
		 *    </xml>
		 * If an empty email address is sent back, this is
		 * considered an authentication failure and the following 
		 * is sent back to the client:
		 *    HTTP/1.1 401 Unauthorized
		 *    WWW-Authenticate: Basic realm="localhost"
		 */
		 response = new StringBuffer();
		 if (emailAddress.equals("")) {
		 	 response.append("HTTP/1.1 401 Unauthorized" + "\n");
			 response.append("WWW-Authenticate: Basic realm=\"localhost\"" + "\n");
		 } else {
			 String responseBody = "<?xml version='1.0'?>" + "\n" + 
	    					   "<xml>" + "\n" +
	    					   "<email>" + emailAddress + "</email>" + "\n" +
	    					   "</xml>";
			 response.append("HTTP/1.1 200 OK" + "\n");
			 response.append("WWW-Authenticate: Basic realm=\"localhost\"" + "\n");
			 response.append("Content-Type: text/xml" + "\n");
			 response.append("Content-Length: " + responseBody.length() + "\n");
			 // This blank line separates the headers from the body.
			 response.append("\n");
			 response.append(responseBody);
		 } 
			
	}
	
	public String getResponse() {
		return response.toString();
	}

}
