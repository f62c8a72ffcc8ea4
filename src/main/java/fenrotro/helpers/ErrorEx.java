/*
 * Holds the last error's message, stack trace text and a user-facing message in one shared
 * instance, created lazily by getInstance. Each setter overwrites the earlier value, and
 * setExceptionMessages sets the first two together while leaving the friendly message unchanged.
 */
package fenrotro.helpers;

public class ErrorEx
{
	private static ErrorEx mInstance = null;
	private String errorMessage = ""; //text of the exception
	private String stackTraceMessage = "";
	private String friendlyMessage = "";
	
	public static ErrorEx getInstance(){
		if(mInstance == null)
		{
			mInstance = new ErrorEx();
		}
		
		return mInstance;
	}
		
	public void setErrorMessage(String _message){
		errorMessage = _message;
	}
	
	public String getErrorMessage(){
		return errorMessage;
	}
	
	
	public void setStackTraceMessage(String _text){
		stackTraceMessage = _text;
	}
	
	public String getStackTraceMessage(){
		return stackTraceMessage;
	}

	public String getFriendlyMessage(){
		return friendlyMessage;
	}
	
	public void setFriendlyMessage(String _text){
		friendlyMessage = _text;
	}
	
	public void setExceptionMessages(String _messageText, String _stackTraceText){
		
		setErrorMessage(_messageText);
		setStackTraceMessage(_stackTraceText);
	}

}
