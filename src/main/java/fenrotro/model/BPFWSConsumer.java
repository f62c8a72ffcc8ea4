/*
 * Wraps ksoap2 SOAP 1.0 calls to a .NET-style service and turns some of their answers into lists
 * of magazine and page entities. callLoginWebService sends the credentials to the authentication
 * endpoint and stores the creationDate and id it returns. Every later execWebService call sends
 * those two values back in a TokenInformation header, next to a ContextInformation header. Each
 * callWebService overload first writes the SOAP action, method, namespace and URL into instance
 * fields, then lets execWebService build the envelope from them. execWebService returns the
 * response as a SoapObject, or null on any exception. Because target and token live in fields,
 * calls on a shared instance overwrite each other's settings.
 */
package fenrotro.model;

import fenrotro.helpers.ArrayListEx;
import fenrotro.helpers.Helper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

public class BPFWSConsumer {

	/**
	 * Namespace of the login token fields and of the TokenInformation children, and the default
	 * for getSoapObject().
	 */
	public static final String BPF_COMMON_NAMESPACE = "http://schemas.datacontract.org/2004/07/Bpf.Security.Common";
	
    private static String TAG = BPFWSConsumer.class.getName();
    
    //Service Credentials
    protected String password = "YOUR_PASSWORD";
    /**
     * Read through getUserName and getPassword when callLoginWebService fills the login token; the
     * setters replace them before login.
     */
    protected String userName = "YOUR_USER_NAME";
    
    /**
     * Every endpoint here is built as hostNamePort + "/" + applicationName + a suffix, so changing
     * either setter moves all services at once.
     */
    protected String hostNamePort = "http://apps.newsapp.example";
    protected String applicationName = "newsapp.appserver";
    
    /**
     * Login uses these two fields instead of soapAction and methodName, so logging in leaves the
     * last call target untouched; it does still read the shared namespace field.
     */
    private String logInSoapAction="http://tempuri.org/IAuthenticationService/LogInUserPass";
	private String logInMethodName = "LogInUserPass";
    
    /**
     * URL, soapAction and methodName start empty and are filled by each callWebService overload or
     * the four-argument constructor before execWebService reads them.
     */
    private String URL = "";
    private String soapAction = "";
    private String methodName = "";
    /**
     * Also the namespace of the login request element, so a call that sets another namespace
     * changes the namespace of a later login too.
     */
    private String namespace = "http://tempuri.org/";
    
    /**
     * Session token: empty until callLoginWebService succeeds, sent in every TokenInformation
     * header, and reset to empty by invalidate().
     */
    private String creationDate = "";
    private String id ="";

    public String versionExtraInfo(){
    	return "";
    }
    
    /**
     * Leaves URL, soapAction and methodName empty, so a callWebService overload must set a target
     * before the request is sent.
     */
    public BPFWSConsumer(){
    } 
    
    /**
     * Sets the call target up front so the no-argument execWebService() can be used directly.
     */
    public BPFWSConsumer(String _SoapAction, String _MethodName, String _Namespace, String _URL){
        this.soapAction = _SoapAction;
        this.methodName = _MethodName;
        this.namespace = _Namespace;
        this.URL = _URL;
    }

    /**
     * Accumulates across calls: a separator per callWebService, transport dumps on any failure and
     * on a successful login; nothing in this class clears it.
     */
    public StringBuffer debugMessage = new StringBuffer();
    
    /**
     * Sends the method element with no parameters, using the given target.
     */
    public SoapObject callWebService(String _SoapAction, String _MethodName, String _Namespace, String _URL){
        this.soapAction = _SoapAction;
        this.methodName = _MethodName;
        this.namespace = _Namespace;
        this.URL = _URL;
        
        debugMessage.append("\n----------\n");
        return execWebService();
    }
    
    /**
     * Sends one parameter; it may be null, in which case the body has no parameters.
     */
    public SoapObject callWebService( String _SoapAction, String _MethodName, 
    								  String _Namespace, String _URL,  
    								  PropertyInfo _propertyInfoRequest1){

        this.soapAction = _SoapAction;
        this.methodName = _MethodName;
        this.namespace = _Namespace;
        this.URL = _URL;
        
        debugMessage.append("\n----------\n");
        return execWebService(null, _propertyInfoRequest1,null,null,null);
    }
    
    /**
     * Parameters are added in argument order, and any of them may be null because execWebService
     * skips null entries.
     */
    public SoapObject callWebService( String _SoapAction, String _MethodName, 
			  						  String _Namespace, String _URL,  
			  						  PropertyInfo _propertyInfoRequest1,
			  						  PropertyInfo _propertyInfoRequest2,
			  						  PropertyInfo _propertyInfoRequest3,
			  						  PropertyInfo _propertyInfoRequest4){

		this.soapAction = _SoapAction;
		this.methodName = _MethodName;
		this.namespace = _Namespace;
		this.URL = _URL;
		
		debugMessage.append("\n----------\n");
		return execWebService(null, _propertyInfoRequest1,_propertyInfoRequest2,_propertyInfoRequest3,_propertyInfoRequest4);
    }

    /**
     * Two-parameter form, used by fetchMagazinesPages; the remaining two slots are passed as null.
     */
    public SoapObject callWebService( String _SoapAction, String _MethodName, 
			  						  String _Namespace, String _URL,  
			  						  PropertyInfo _propertyInfoRequest1,
			  						  PropertyInfo _propertyInfoRequest2){

		this.soapAction = _SoapAction;
		this.methodName = _MethodName;
		this.namespace = _Namespace;
		this.URL = _URL;
		
		debugMessage.append("\n----------\n");
		return execWebService(null, _propertyInfoRequest1,_propertyInfoRequest2,null,null);
    }

    /**
     * ssBODY becomes the value of _propertyInfoRequest1, so the PropertyInfo supplies the element
     * name and the SoapObject its children.
     */
    public SoapObject callWebService( String _SoapAction, String _MethodName, 
			  						  String _Namespace, String _URL,
			  						  SoapObject ssBODY,  
			  						  PropertyInfo _propertyInfoRequest1){

		this.soapAction = _SoapAction;
		this.methodName = _MethodName;
		this.namespace = _Namespace;
		this.URL = _URL;
		
		debugMessage.append("\n----------\n");
		return execWebService(ssBODY, _propertyInfoRequest1, null, null, null);
    }

    /**
     * Calls after this send empty creationDate and id in the token header until
     * callLoginWebService succeeds again.
     */
    public void invalidate(){
    	this.creationDate = "";
    	this.id = "";
    }
    
    /**
     * Reuses whatever target the fields currently hold and sends no parameters.
     */
    public SoapObject execWebService(){
    	return execWebService(null,null,null,null,null);
    }
    
   /**
    * Sends a request built from the current target fields with two headers and returns
    * envelope.getResponse() cast to SoapObject. Any exception is caught and logged, with the
    * transport dumps appended to debugMessage. A response that is not a SoapObject makes the cast
    * throw, so it also ends in the catch and yields null. Callers must therefore treat null as
    * failure.
    */
   public SoapObject execWebService(SoapObject ssBODY, 
   								    PropertyInfo _propertyInfoRequest1, 
   								    PropertyInfo _propertyInfoRequest2,
   								    PropertyInfo _propertyInfoRequest3,
   								    PropertyInfo _propertyInfoRequest4){

      Object resultsRequestSOAP = null;
      SoapObject result = null;
	  AndroidHttpTransport androidHttpTransport = null;
      
      try {
      		
          // The request element is named by methodName in namespace and becomes the SOAP body once
          // passed to setOutputSoapObject.
          SoapObject request = new SoapObject(namespace, methodName);

          androidHttpTransport = new AndroidHttpTransport(URL);
         
          Helper.displayMessage(null, "Going ahead, ready to send soap request for " + URL );
        
          SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                  SoapEnvelope.VER10);
          // Switches ksoap2 to the serialisation style .NET services expect for the body.
          envelope.dotNet = true;
          
          //---------- PROPERTIES TO SEND ------------
          // a given body object is sent as the value of the first property
    	  if(ssBODY != null){
    		  // When a body object is given, parameters two to four are ignored even if non-null.
    		  request.addProperty(_propertyInfoRequest1, ssBODY);
    	  }else{

    		  // Null slots are skipped, so the non-null parameters keep their relative order; a
    		  // request whose first and third slots are set sends two children in that order.
    		  if(_propertyInfoRequest1 != null){
    			  request.addProperty(_propertyInfoRequest1);
    		  }

    		  if(_propertyInfoRequest2 != null){
    			  request.addProperty(_propertyInfoRequest2);
    		  }

    		  if(_propertyInfoRequest3 != null){
    			  request.addProperty(_propertyInfoRequest3);
    		  }

    		  if(_propertyInfoRequest4 != null){
    			  request.addProperty(_propertyInfoRequest4);
    		  }
    	  }
          // ------------------------------------------
          
          envelope.setOutputSoapObject(request);
          	        	      	          
          // Context header first, token header second; the token is read from creationDate and id
          // at this moment, so before login it carries empty values.
          envelope.headerOut = new Element[2];           	      
          envelope.headerOut[0] = buildAuthHeader();
          envelope.headerOut[1] = buildToken();
          
          // ------------------------------------------
          Helper.displayMessage(null, " " );
          Helper.displayMessage(null, " " );
          Helper.displayMessage(null, " " );          
          Helper.displayMessage(null, "=============== BEFORE CALL ===============");
          Helper.displayMessage(null, "URL:" + URL);
          Helper.displayMessage(null, "SOAPAction:" + soapAction);
          Helper.displayMessage(null, " " );
          // bodyOut is the request set just above, so this logs the outgoing body before sending.
          Helper.displayMessage(null, "WS_bodyOut=" + envelope.bodyOut.toString());
          Helper.displayMessage(null, " " );
          Helper.displayMessage(null, " " );
          Helper.displayMessage(null, " " );
              
          // ------------------------------------------ Calling....
          
        androidHttpTransport.debug = true;
        // debug = true makes the transport keep requestDump and responseDump, which the logging
        // below and the catch block read.
        androidHttpTransport.call(soapAction, envelope);

        // ------------------------------------------
          Helper.displayMessage(null, "=============== REQUEST AFTER CALL ===============");
          Helper.displayMessage(null, "URL:" + URL);
          Helper.displayMessage(null, "WS_requesdump" + androidHttpTransport.requestDump );
          Helper.displayMessage(null, " " );
          Helper.displayMessage(null, "=============== RESPONSE AFTER CALL ===============");
          Helper.displayMessage(null, "URL:" + URL);
          Helper.displayMessage(null, "WS_response" + androidHttpTransport.responseDump );
          Helper.displayMessage(null, " " );
          Helper.displayMessage(null, " " );
          Helper.displayMessage(null, " " );
          
          resultsRequestSOAP = envelope.getResponse();
          
          String temp = resultsRequestSOAP.toString();
          // A result of "0" is reworded only for the log line; the returned object is unaffected.
          if (temp.equals("0")) {
        	  temp = "The result is 0";
          }
          Helper.displayMessage(null, "Result" + temp);
          Helper.displayMessage(null, "Service completed.");
          // Only reached when the call and logging succeeded; this is the sole place result stops
          // being null.
          result = (SoapObject) resultsRequestSOAP;
      
      } catch (Exception e) {
    	  // Swallows every failure type, so the caller sees only a null result.
    	  Helper.displayMessage(null, e.toString());
          
    	  debugMessage.append( androidHttpTransport.requestDump + "\n" + androidHttpTransport.responseDump  );
    	  
    	  e.printStackTrace();
      }
      
      
      return result;
      
  }
  
  /**
   * Logs in with the stored credentials and stores the returned token. The request carries a
   * single "token" parameter whose value holds company (empty), password and userName, all in the
   * common namespace. Only the context header is sent. The method returns true only if the call,
   * the token extraction and the logging all finish without an exception.
   */
  public boolean callLoginWebService(){

  	  Object resultsRequestSOAP = null;
      boolean success=false;
	  AndroidHttpTransport androidHttpTransport = null;
	
      try {
      		
          SoapObject request = new SoapObject(namespace, logInMethodName);
          
          // The login endpoint is derived from hostNamePort and applicationName, not from the URL
          // field left by earlier calls.
          androidHttpTransport = new AndroidHttpTransport(getLoginEndPoint());
         
          Helper.displayMessage(null, "Ready to send SOAP Request for Authentication on:" + getLoginEndPoint());
          
          
          // ---------------- Simulate Soap UI Request for authentication
  		  PropertyInfo _propertyInfoCompany = new PropertyInfo();
  		  _propertyInfoCompany.setName("company");
  		  _propertyInfoCompany.setValue("");
  		  _propertyInfoCompany.setNamespace("http://schemas.datacontract.org/2004/07/Bpf.Security.Common");
  		  
  		  PropertyInfo _propertyInfoPass = new PropertyInfo();
  		  _propertyInfoPass.setName("password");
  		  _propertyInfoPass.setValue(this.getPassword());
  		  _propertyInfoPass.setNamespace("http://schemas.datacontract.org/2004/07/Bpf.Security.Common");
  		  
  		  PropertyInfo _propertyInfoUser = new PropertyInfo();
  		  _propertyInfoUser.setName("userName");
  		  _propertyInfoUser.setValue(this.getUserName());
  		  _propertyInfoUser.setNamespace("http://schemas.datacontract.org/2004/07/Bpf.Security.Common");
  		  
  		  
  		  // An unnamed wrapper in the common namespace; its three children are serialised in
  		  // insertion order: company, password, userName.
  		  SoapObject ss = new SoapObject("http://schemas.datacontract.org/2004/07/Bpf.Security.Common","");
  		  ss.addProperty(_propertyInfoCompany);
  		  ss.addProperty(_propertyInfoPass);
  		  ss.addProperty(_propertyInfoUser);

  		  PropertyInfo propertyInfo = new PropertyInfo();
  		  propertyInfo.setName("token");
  		  // OBJECT_CLASS typing lets the wrapper SoapObject be written as a complex value rather
  		  // than as text.
  		  propertyInfo.setType(PropertyInfo.OBJECT_CLASS);
  		  request.addProperty(propertyInfo, ss);

          // ---------------- End of Soap UI Request for Authentication

          // ------------------------ Set Parameters for SoapSerializationEnvelope
          
          SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                  SoapEnvelope.VER10);
          envelope.dotNet = true;
 
          envelope.setOutputSoapObject(request);
          
          // Only the context header here, since the token values are what this call obtains.
          envelope.headerOut = new Element[1];           	      
	      envelope.headerOut[0] = buildAuthHeader();          
              
          // ------------------------------------------ Calling....
          
	        androidHttpTransport.debug = true;
	        androidHttpTransport.call(logInSoapAction, envelope);

	        // ------------------------------------------
	          resultsRequestSOAP = envelope.getResponse(); 

	          String temp = resultsRequestSOAP.toString();
	          if (temp.equals("0")) {
	        	  temp = "The result is 0";
	          }
        	  Helper.displayMessage(null, "Result" + temp);
	          Helper.displayMessage(null, "Service completed.");
	      
	      
	          //*************Set Authentication Information.
	          this.setCreationDate(((SoapObject) resultsRequestSOAP).getProperty(0).toString());
	          // The token is read by position: property 0 became creationDate just above and
	          // property 1 becomes id. If the response has fewer than two properties, creationDate
	          // may already be replaced when the exception makes login return false.
	          this.setId(((SoapObject) resultsRequestSOAP).getProperty(1).toString());
	    	  // debugMessage gets both dumps, the response class and the two token properties,
	    	  // even on success.
	    	  debugMessage.append( androidHttpTransport.requestDump + "\n" + 
							       androidHttpTransport.responseDump + "\n" +
							       resultsRequestSOAP.getClass().getName() +":"+ resultsRequestSOAP.toString() + "\n" +
							       ((SoapObject) resultsRequestSOAP).getProperty(0) + "---" +
							       ((SoapObject) resultsRequestSOAP).getProperty(1)
	    	  					);
	    	  // the request dump holds the credentials, so it is not logged
	    	  Helper.displayMessage(null,
	    			                       "WS_DUMP" + 
							       androidHttpTransport.responseDump + "\n" +
							       resultsRequestSOAP.getClass().getName() + ":" + resultsRequestSOAP.toString() + "\n" +
							       ((SoapObject) resultsRequestSOAP).getProperty(0) + "---" +
							       ((SoapObject) resultsRequestSOAP).getProperty(1)
	                   );
	    	  // Set last, so any exception above leaves success false.
	    	  success=true;
          // -------------------------------------------------------------------------------------//
          
      } catch (Exception e) {
    	  Helper.displayMessage(null, e.toString());
          
    	  debugMessage.append( androidHttpTransport.requestDump + "\n" + androidHttpTransport.responseDump  );
    	  
    	  e.printStackTrace();
      }
      
      
      return success;
      
  }  
 
  /**
   * Builds the TokenInformation header: a BPF_NAMESPACE root with creationDate and id children in
   * the common namespace, holding the current field values.
   */
  private Element buildToken(){

      String BPF_NAMESPACE="http://www.w3.org/FenrotroProductivityFramework";
      String BPF_SECURITY_NAMESPACE= BPF_COMMON_NAMESPACE;
      
      Element tokenInformation = new Element().createElement(BPF_NAMESPACE, "TokenInformation"); 
      
      Element creationDate = new Element().createElement(BPF_SECURITY_NAMESPACE, "creationDate");
      creationDate.addChild(Node.TEXT, this.creationDate);   
      tokenInformation.addChild(Node.ELEMENT, creationDate);
      
      Element id = new Element().createElement(BPF_SECURITY_NAMESPACE, "id");
      id.addChild(Node.TEXT, this.id);
      // The "xsd:string" value only resolves because the xsd prefix is declared on the
      // TokenInformation element below.
      id.setAttribute("http://www.w3.org/2001/XMLSchema-instance", "type", "xsd:string" );
      tokenInformation.addChild(Node.ELEMENT, id);
      
      // Declares the xsd prefix used by the type attribute on id.
      tokenInformation.setPrefix("xsd", "http://www.w3.org/2001/XMLSchema");
      
      return tokenInformation;
  }

  
  /**
   * Builds the ContextInformation SOAP header sent with every service call.
   */
  private Element buildAuthHeader() {
      
      // Only ClientIp varies between calls; every other child carries a fixed text or none at all.
      String BPF_NAMESPACE="http://www.w3.org/FenrotroProductivityFramework";
      
      String BPF_SERVICE_NAMESPACE="http://schemas.datacontract.org/2004/07/Bpf.Common.Service";
      
      Element contextInformation = new Element().createElement(BPF_NAMESPACE, "ContextInformation"); 
           
        Element clientIp = new Element().createElement(BPF_SERVICE_NAMESPACE, "ClientIp");
        // getLocalIpAddress returns null when no non-loopback address is found or the interface
        // lookup fails.
        clientIp.addChild(Node.TEXT, this.getLocalIpAddress());   
        contextInformation.addChild(Node.ELEMENT, clientIp);
        
        Element companyId = new Element().createElement(BPF_SERVICE_NAMESPACE, "CompanyId");
        companyId.addChild(Node.TEXT, "1");   
        contextInformation.addChild(Node.ELEMENT, companyId);

        Element culture = new Element().createElement(BPF_SERVICE_NAMESPACE, "Culture");
        culture.addChild(Node.TEXT, "es-AR");   
        contextInformation.addChild(Node.ELEMENT, culture);
        
        Element highCode = new Element().createElement(BPF_SERVICE_NAMESPACE, "HighCode");
        highCode.addChild(Node.TEXT, "0");   
        contextInformation.addChild(Node.ELEMENT, highCode);

        Element maxId = new Element().createElement(BPF_SERVICE_NAMESPACE, "MaxId");
        maxId.addChild(Node.TEXT, "0");   
        contextInformation.addChild(Node.ELEMENT, maxId);

        Element officeId = new Element().createElement(BPF_SERVICE_NAMESPACE, "OfficeId");
        officeId.addChild(Node.TEXT, "0");   
        contextInformation.addChild(Node.ELEMENT, officeId);
        
        Element terminalId = new Element().createElement(BPF_SERVICE_NAMESPACE, "TerminalId");
        terminalId.addChild(Node.TEXT, "0");   
        contextInformation.addChild(Node.ELEMENT, terminalId);
        
        // TimeZone and UserName get no text child, so they are sent as empty elements.
        Element timeZone = new Element().createElement(BPF_SERVICE_NAMESPACE, "TimeZone");
        contextInformation.addChild(Node.ELEMENT, timeZone);
        
        Element userId = new Element().createElement(BPF_SERVICE_NAMESPACE, "UserId");
        userId.addChild(Node.TEXT, "0");   
        contextInformation.addChild(Node.ELEMENT, userId);
        
        Element userName = new Element().createElement(BPF_SERVICE_NAMESPACE, "UserName");
        contextInformation.addChild(Node.ELEMENT, userName);

      return contextInformation;
  }

	/**
	 * Builds a PropertyInfo with a name and type but no value or namespace.
	 */
	public PropertyInfo getPropertyInfo(String _PropertyName, Object _PropertyType){
		PropertyInfo resultPropertyInfo=null;
		
		resultPropertyInfo = new PropertyInfo();
		
		resultPropertyInfo.setName(_PropertyName);
		resultPropertyInfo.setType(_PropertyType);

		return resultPropertyInfo;
	}
	
	/**
	 * Same as the three-argument form with an empty namespace.
	 */
	public PropertyInfo getPropertyInfo(String _PropertyName, String _PropertyValue){
		return getPropertyInfo(_PropertyName, _PropertyValue, "");
	}

	public PropertyInfo getPropertyInfo(String _PropertyName, String _PropertyValue, String _PropertyNameSpace){
		PropertyInfo resultPropertyInfo=null;
		
		resultPropertyInfo = new PropertyInfo();
		
		resultPropertyInfo.setName(_PropertyName);
		resultPropertyInfo.setValue(_PropertyValue);
		resultPropertyInfo.setNamespace(_PropertyNameSpace);

		return resultPropertyInfo;
	}
	  
	/**
	 * Walks every interface and each of its addresses in enumeration order and returns the first
	 * non-loopback one, which may be IPv4 or IPv6. It returns null if every address is loopback or
	 * a SocketException occurs.
	 */
	public String getLocalIpAddress(){

		String result=null;
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                	result = inetAddress.getHostAddress().toString();
	                	return result;
	                }
	            }
	        }
	    } catch (SocketException ex) {
	    	Helper.displayMessage(null, ex.toString());
	    }
	    return result;
	}
    
    public void setPassword(String _Password ){
    	password = _Password;
    }
    
    public String getPassword(){
    	return password; 
    }
    
    public void setUserName(String _UserName ){
    	userName = _UserName;
    }
    
    public String getUserName(){
    	return userName; 
    }

    public void setCreationDate(String _creationDate ){
    	creationDate = _creationDate;
    }
    
    public String getCreationDate(){
    	return creationDate;
    }
    
    public void setId(String _id ){
    	id = _id;
    }
    
    public String getId(){
    	return id;
    }
    
    public void setHostNamePort(String _hostNamePort ){
    	hostNamePort = _hostNamePort;
    }
    
    public String getHostNamePort(){
    	return hostNamePort; 
    }
    
    public void setApplicationName(String _appName ){
    	applicationName = _appName;
    }
    
    public String getApplicationName(){
    	return applicationName; 
    }
    
    /**
     * The trailing slash makes this the base URL that HttpFileDownloader is created with for page
     * and cover downloads.
     */
    public String getEndPoint(){
    	return getHostNamePort() + "/" + applicationName + "/";
    }
    
    /**
     * Endpoint of the authentication service used only by callLoginWebService.
     */
    public String getLoginEndPoint(){
    	return getHostNamePort() + "/" + applicationName + "/Services/AuthenticationService.svc";
    }
    
    /**
     * An unnamed SoapObject in the common namespace, the same shape as the token wrapper
     * callLoginWebService builds.
     */
    public SoapObject getSoapObject(){
    	return getSoapObject(BPF_COMMON_NAMESPACE);
    }
    
    public SoapObject getSoapObject(String _nameSpace){
    	return new SoapObject(_nameSpace, "");
    }
     
    /**
     * Calls GetAvailableMagazines with four parameters in the order magazineType, deviceType,
     * from, token, and parses the reply into magazine entities.
     */
    public ArrayListEx fetchAvailableMagazinesNumbers(String _magazineType, String _deviceType, String _from, String _token){
    	PropertyInfo propertyInfoMagazineType = getPropertyInfo("magazineType", _magazineType);

    	PropertyInfo propertyInfoDeviceType = getPropertyInfo("deviceType", _deviceType);

    	PropertyInfo propertyInfoFrom;
    	// _from must not be null because equals is called on it; an empty value is replaced by
    	// "1900-01-01".
    	if(!_from.equals("")){
    		 propertyInfoFrom = getPropertyInfo("from", _from);
    	}else{
    		propertyInfoFrom = getPropertyInfo("from", "1900-01-01");
    	}

    	PropertyInfo propertyInfoToken = getPropertyInfo("token", "tokentest");
    	
    	// The service URL is built like getLoginEndPoint but ends in MagazineService.svc; a failed
    	// call returns null, which the parser turns into an empty list.
    	SoapObject ss = callWebService("http://tempuri.org/IMagazineService/GetAvailableMagazines",
									   "GetAvailableMagazines",
									   "http://tempuri.org/",
									   getHostNamePort() + "/" + applicationName + "/Services/MagazineService.svc",
									   propertyInfoMagazineType,
									   propertyInfoDeviceType,
									   propertyInfoFrom,
									   propertyInfoToken
									   );
    	
    	return this.getAvailableMagazinesNumbers(ss);
    }
    
   /**
    * Each top-level property of ss is one row SoapObject. Its Id, Code, Date, Title, Price,
    * NumberOfPages, CoverUrl and IsFree fields are passed to MagazineEntity as strings, with the
    * literal "COVER" and an empty string in the seventh and ninth positions. Each entity is logged
    * and added in response order.
    */
   public ArrayListEx getAvailableMagazinesNumbers(SoapObject ss){
	   int i=0;
	   
	   ArrayListEx resultArrayList = new ArrayListEx();
	   
	   // A null response yields an empty list, so a failed call looks the same as a reply with no
	   // magazines.
	   if(ss != null){
		   for(i=0;i<ss.getPropertyCount();i++){
			   MagazineEntity newItem = new MagazineEntity(
			       ((SoapObject) ss.getProperty(i)).getProperty("Id").toString(),
			       ((SoapObject) ss.getProperty(i)).getProperty("Code").toString(),
			       ((SoapObject) ss.getProperty(i)).getProperty("Date").toString(),
			       ((SoapObject) ss.getProperty(i)).getProperty("Title").toString(),
			       ((SoapObject) ss.getProperty(i)).getProperty("Price").toString(),
			       ((SoapObject) ss.getProperty(i)).getProperty("NumberOfPages").toString(),
			       "COVER",
                   ((SoapObject) ss.getProperty(i)).getProperty("CoverUrl").toString(),
			       "",
			       ((SoapObject) ss.getProperty(i)).getProperty("IsFree").toString()
			       );
			   resultArrayList.add(newItem);
			   
			   Helper.displayMessage(null, newItem.log() );
		   }
		   
		   return resultArrayList;
	   }
	   return resultArrayList;
   }

   /**
    * Calls PageService GetList with deviceType then magazineId and parses the rows into page
    * entities.
    */
   public ArrayListEx fetchMagazinesPages(String _deviceType, String _idMagazine){
	   PropertyInfo propertyInfoDeviceType = getPropertyInfo("deviceType", _deviceType);
	   
	   PropertyInfo propertyInfoMagazine = getPropertyInfo("magazineId", _idMagazine);
	   
	   SoapObject ss = callWebService("http://tempuri.org/IPageService/GetList",
								   "GetList", 
								   "http://tempuri.org/",
								   getHostNamePort() + "/" + applicationName + "/Services/PageService.svc",
								   propertyInfoDeviceType,
								   propertyInfoMagazine
								   );
	   return this.getMagazinePages(ss);
   }
   
   /**
    * Each row's Id, MagazineId and ImageUrl become a MagazinePageEntity, with 0 as the fourth
    * argument; a null response gives an empty list.
    */
   public ArrayListEx getMagazinePages(SoapObject ss){
	   int i=0;
	   
	   ArrayListEx resultArrayList = new ArrayListEx();
	   
	   
	   if(ss != null){
		   for(i=0;i<ss.getPropertyCount();i++){
			   MagazinePageEntity newItem = new MagazinePageEntity(
			       ((SoapObject) ss.getProperty(i)).getProperty("Id").toString(),
			       ((SoapObject) ss.getProperty(i)).getProperty("MagazineId").toString(),
			       ((SoapObject) ss.getProperty(i)).getProperty("ImageUrl").toString(),
			       0
			       );
			   resultArrayList.add(newItem);
			   
			   Helper.displayMessage(null, newItem.log() );
		   }
		   
		   return resultArrayList;
	   }
	   
	   return resultArrayList;
   }
   
   /**
    * Downloads _imageUrl for the given magazine and saves it under the local name made from the
    * page number; returns the downloader's success flag.
    */
   public boolean fetchNumber(String _idMagazine, int _pageRequired, String _imageUrl){
	   boolean bResult=false;
	   
	   HttpFileDownloader httpPageDownloader = new HttpFileDownloader(getEndPoint());
	   
	   String inFileName = _imageUrl;
	   // The local file name comes from makePageNumber(_pageRequired), while the remote name is
	   // taken unchanged from _imageUrl.
	   String outFileName = MagazinePageEntity.makePageNumber(_pageRequired);

	   if(httpPageDownloader.downloadFromUrl (_idMagazine, inFileName, outFileName)){
		   
		   Helper.displayMessage(null, "Getting image:id=" + _idMagazine + ", pageName=" + 
				                         MagazinePageEntity.makePageNumber(_pageRequired)
			                 );
		   
		   bResult = true; 
	   }
	   
	   return bResult;
   }
   
   public boolean fetchCoverPicture(String _magazineID, String _coverFileName){
	   return getCoverPicture(null, _magazineID, _coverFileName);
   }
   
   /**
    * _coverFileName is the remote name, while the local file is always "cover.png"; returns true
    * only when downloadFromUrl reports success.
    */
   public boolean getCoverPicture(String ss, String _magazineID, String _coverFileName){
	   boolean result=false;

	   HttpFileDownloader httpCoverDownloader = new HttpFileDownloader(getEndPoint());
	   
	   if(httpCoverDownloader.downloadFromUrl(_magazineID, _coverFileName, "cover.png")){
		   result=true;
		   Helper.displayMessage(null, "Cover picture:id=" + _magazineID + ", iconPicture=" + _coverFileName);
	   }
	   
	   return result;
   }
}
