/*
 * Static utilities used across the app: messages shown as toasts or written to the log, folders
 * and file paths on public external storage, preconfigured progress and alert dialogs, and small
 * conversions for dates, screen density and zero-padded numbers. The storage methods chain:
 * composeMagazineFile goes through getMagazineDir, which nests inside the folder from
 * getFenrotroStorageDir, while composeMediaFile uses getFenrotroStorageDir directly. None of the
 * methods keep state between calls.
 */
package fenrotro.helpers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import fenrotro.google.market.Consts;
import fenrotro.informationTechnology.InformationTechnologyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/*
This class provides useful utilities and helper
*/
public class Helper {
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 10;
	public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 11;

    public static final int BUSCADOR_DE_AUTOMOTORES_REQUEST_CODE = 12;
	
	public static final String OK_BUTTON_TEXT = "Aceptar";
	public static final String DIRECTORY_MYAPPLICATION = "Android/data";
	
	
	//----------------------------------------------------------------------------------------------
	public static void displayMessage(Context _context, String _message)	{
		
		// Level 0 equals none of the Log priority constants tested below, so with a null context
		// this form writes nothing.
		displayMessage(_context, _message, 0);
	}
	
	//----------------------------------------------------------------------------------------------
	public static void displayMessage(Context _context, String _message, int _verboseLevel) {
		// A context wins: the message is shown as a long toast and not logged. Without one, it
		// goes to the log only when _verboseLevel matches a Log priority whose Consts switch is
		// on.
		if(_context!=null)
		{
			Toast toast = Toast.makeText(_context, _message, Toast.LENGTH_LONG);
			toast.show();
		}
		else
		{
			if(Consts.LL_ERROR == true && _verboseLevel == Log.ERROR){
				Log.e(Consts.TAG, _message);
			}
			if(Consts.LL_WARN == true && _verboseLevel == Log.WARN){
				Log.w(Consts.TAG, _message);
			}
			
			if(Consts.LL_INFO == true && _verboseLevel == Log.INFO){
				Log.i(Consts.TAG, _message);
			}
			if(Consts.LL_DEBUG == true && _verboseLevel == Log.DEBUG){
				Log.d(Consts.TAG, _message);
			}
			if(Consts.LL_VERBOSE == true && _verboseLevel == Log.VERBOSE){
				Log.v(Consts.TAG, _message);
			}
		} 
	}
	
	private static File getFenrotroStorageDir(String _directory) {
		File mediaStorageDir = null; 
		String state = Environment.getExternalStorageState();

		// Returns null when external storage is not mounted, after telling the user through a
		// toast.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Helper.displayMessage(InformationTechnologyApplication.getElCronistaContext(), "Desconectar el dispositivo de almacenamiento USB.");
		} else {
			mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(DIRECTORY_MYAPPLICATION), _directory );
			
			// A failed mkdirs does not change the result: the File is returned as if the folder
			// existed.
			if ( (!mediaStorageDir.exists() )&& (!mediaStorageDir.mkdirs()) ) {
		        Helper.displayMessage(null, "getFenrotroStorageDir, failed to create directory" + mediaStorageDir.toString());
			}
		}		
		return mediaStorageDir;
	}
	
	private static File getMagazineDir(String _magazineDirectory) {
		File mediaStorageDir = null; 
		// Magazine folders sit under a folder named after the application class's package, e.g.
		// Android/data/<package>/<_magazineDirectory> on external storage.
		File fenrotroStorageDir = getFenrotroStorageDir(InformationTechnologyApplication.class.getPackage().getName());
		
		if (fenrotroStorageDir != null) {
			mediaStorageDir = new File(fenrotroStorageDir, _magazineDirectory );
			
			if ( (!mediaStorageDir.exists() )&& (!mediaStorageDir.mkdirs()) ) {
		        Helper.displayMessage(null, "getFenrotroStorageDir, failed to create directory" + mediaStorageDir.toString());
			}
		}		
		return mediaStorageDir;
	}

	/**
	 * Returns the full path of _fileName inside the magazine folder; an empty _directory, as
	 * PurchaseDatabase passes, puts the file directly in the package folder.
	 */
	public static String composeMagazineFile(String _directory, String _fileName)
    {
		FileEx result = new FileEx();
		File outPutFilename = getMagazineDir(_directory);
		
		if (outPutFilename != null) {
			result.filePath = outPutFilename.getPath();
			result.fileName = _fileName;
			result.file = new File(result.filePath + File.separator + result.fileName);
		}
		
		if (result.file != null){
	        result.uri = Uri.fromFile(result.file);
		}
    
		return result.file.toString();
	}
	
	/**
	 * Like composeMagazineFile, but the folder is _directory directly under Android/data, with no
	 * package folder between.
	 */
	public static String composeMediaFile(String _directory, String _fileName)
    {
		FileEx result = new FileEx();
		File outPutFilename = getFenrotroStorageDir(_directory);
		
		if (outPutFilename != null) {
			result.filePath = outPutFilename.getPath();
			result.fileName = _fileName;
			result.file = new File(result.filePath + File.separator + result.fileName);
		}
		
		if (result.file != null){
	        result.uri = Uri.fromFile(result.file);
		}
    
		return result.file.toString();
	}
	
	//----------------------------------------------------------------------------------------------
	// Check if this device has a camera.
	public static boolean checkCameraHardware(Context context) {
	    if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
	        // this device has a camera
	        return true;
	    } else {
	        // no camera on this device
	        return false;
	    }
	}
	
	//----------------------------------------------------------------------------------------------
	public static String getFormatedDate(Calendar date, String format){
	      // Formats with the device's default locale, so month and day names follow it.
	      SimpleDateFormat sdf = new SimpleDateFormat(format);
	       String formmatedDate = sdf.format(date.getTime());
	       return formmatedDate;
	}	
	
	//----------------------------------------------------------------------------------------------
	public static void setMaxSize(EditText editTextControl, int maxSize){
		// Creating a FilterArray with a single length filter
		InputFilter LengthFilter = new InputFilter.LengthFilter(maxSize);
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = LengthFilter;
		
		// Replaces every filter the field had with this single length filter.
		editTextControl.setFilters(FilterArray);
	}
	
	//----------------------------------------------------------------------------------------------
	public static ProgressDialog newProgressDialog(Context _parentContext, String _title, String _message, String _cancelTitle, int _style){
		
		ProgressDialog progress = new ProgressDialog(_parentContext);
		
		progress.setProgressStyle(_style);
		
		// Title, message and cancel text are each skipped when empty; they must not be null, since
		// length() is called on them.
		if(_title.length() > 0){
			progress.setTitle(_title);	}

        if(_message.length() > 0){
        	progress.setMessage(_message);	}
            
        // A spinner has no measurable progress, so it is marked indeterminate; other styles keep a
        // determinate bar.
        if(_style == ProgressDialog.STYLE_SPINNER){    
            progress.setIndeterminate(true);
		}
        
        progress.setCancelable(false);
		
        if(_cancelTitle.length() > 0){
    		// The listener is empty, so the button adds no action beyond the dialog's default
    		// click handling.
    		progress.setButton(_cancelTitle, new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialoginterface, int i) {
	            }    
	        });
        }
        
        return progress;
	}
	
	//----------------------------------------------------------------------------------------------
    public static AlertDialog newAlertMessage(Context _parentContext, String _title, String _message, String _buttonText){
    	
    	AlertDialog.Builder builder = null;
    	AlertDialog result = null;
    	
    	builder = new AlertDialog.Builder(_parentContext);
    	
    	if(_title.length() > 0){
    		builder.setTitle(_title); }
        if(_message.length() > 0){
        	builder.setMessage(_message); }
        
        // Not cancelable, so the back key cannot close it; when _buttonText is empty the dialog
        // has no button at all.
        builder.setCancelable(false);
       
        if(_buttonText.length() > 0){	
        	builder.setNegativeButton(_buttonText, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                   }
               });
        }
        
        // The dialog is created but not shown; the caller must call show().
        result = builder.create();
    
    	return result;
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The cast keeps the density ratio fractional: at 240 dpi the factor is 1.5, not the 1
        // that integer division by 160 would give, so 10 dp becomes 15 px.
        float px = dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }
    
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 320 dpi the factor is 2, so 30 px becomes 15 dp.
        float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        return dp;
    }	

    public static String stringFormatted(int _number, int _zerosRequired)
    {
    	String result = "";
    	
    	result = String.valueOf(_number).trim();
    	// Numbers already at least _zerosRequired characters long are returned unchanged.
    	if(_zerosRequired > result.length()){
	    	String zeros = ""; 
	        // Builds _zerosRequired zeros and then keeps only as many as the gap:
	        // stringFormatted(7, 3) gives "007", stringFormatted(123, 2) gives "123".
	        for(int i=0; i < (_zerosRequired); i++) //fill field with '0', one-by-one
	        {               
	             zeros = zeros + "0"; 
	        }
	        
	        // left-pad with zeros up to _zerosRequired characters
	        result = zeros.substring(0, ((_zerosRequired) - result.length())) + result;
    	}
    	return result;
    }
    
}
