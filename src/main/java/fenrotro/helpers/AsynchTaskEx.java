/*
 * Extends AsyncTask with a progress dialog that opens before the background work and closes after
 * it. A subclass supplies the work by overriding doInBackground. createProgress must run before
 * execute for onPreExecute to show the dialog, and showProgressDialog(false) can suppress it. The
 * dialog is built through Helper.newProgressDialog and is removed in onPostExecute whatever result
 * the work returns.
 */
package fenrotro.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;

/*
This class encapsulate the progress dialog
*/
public class AsynchTaskEx extends AsyncTask<String, Integer, String> 
{
	public static String C_ASYNCH_RESULT_OK = "ok";
	public static String C_ASYNCH_RESULT_ERROR = "error";
	public static String C_ASYNCH_RESULT_FALSE = "false";	
			
	protected ProgressDialog progress = null;
        
	private String progressTitle = "";
    private String progressMessage = "";
    private Context parentContext = null;
    
    private boolean showProgressDialog = false;
    
    public AsynchTaskEx(Context _parentContext)
    {
    	parentContext = _parentContext;
    }
    
    //override
    protected String doInBackground(String... params){
    	return null;
    }
    
    public void publish(int _progressPercent)
    { //this calls publishProgress(of asynchtask), in order to create on screen the visible progress  
    	  
    	// Sets the bar directly as well as posting the value, so onProgressUpdate still receives
    	// it.
    	if( progress != null)
    	{
    		progress.setProgress(_progressPercent);
    	}
    	this.publishProgress(_progressPercent);
    }
    
    public void createProgress(String _progressTitle, String _progressMessage, int _progressType)
    {
    	// An empty cancel title means the dialog gets no button, and with setCancelable(false) the
    	// back key cannot close it either.
    	progress = Helper.newProgressDialog(parentContext, _progressTitle, _progressMessage, "", _progressType);
		if(progress != null)
		{
			showProgressDialog = true;
			progress.setCancelable(false);

			progress.setOnKeyListener(new DialogInterface.OnKeyListener() { //disable search button
			    @Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			         // Returning true consumes the first press of the search key; repeats and
			         // every other key go on to the dialog's normal handling.
			         return (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0);
			    }
			});	
		
		}
    }
    
    public ProgressDialog getProgress()
    {
    	return progress;	
    }
    public Context getParentContext()
    {
    	return parentContext;	
    }
    
    public void showProgressDialog(boolean _progressVisible)
    {
    	showProgressDialog = _progressVisible;
    }
    
    //override
    protected void onPreExecute()
    {
    	if(progress != null && showProgressDialog){
    		
     		progress.dismiss();
     		progress.show();
    	} 
    }
    
    //override
    protected void onProgressUpdate(Integer... values){ 
    	super.onProgressUpdate(values); 
    }

    //override
    protected void onPostExecute(String result)
    {
         if (progress != null){
            progress.cancel(); //closes popup 
            progress.dismiss(); //closes popup 
         }
    }
	
}
