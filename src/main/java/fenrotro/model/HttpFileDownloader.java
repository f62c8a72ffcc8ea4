package fenrotro.model;

import android.util.Log;

import fenrotro.helpers.AsynchTaskEx;
import fenrotro.helpers.ErrorEx;
import fenrotro.helpers.Helper;
import fenrotro.informationTechnology.InformationTechnologyApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

import org.apache.http.util.ByteArrayBuffer;

/**
 * handle web downloading with http
 * 
 */
public class HttpFileDownloader {

	/**
	 * async task reference for reporting
	 */
	AsynchTaskEx asynchClass = null;
	
	
	// location at the development server
	static public final String C_URL_FENROTRO_SERVER = "http://203.0.113.161/deploy/DailyNews/AndroidFiles/";
	// connection timeout, in seconds
	private static int TIMEOUT = 20;
	/**
	 * Bytes asked for in each read in downloadFromUrl.
	 */
	public final int C_READER_BUFFER = 256;
	/**
	 * A progress update fires once more than this many bytes have built up since the last one,
	 * about every 8 KB.
	 */
	public final int C_PROGRESS_INTERVAL =  8224;
	
	/**
	 * http url for connection 
	 */
	String connectUrl = "";
	
	/**
	 * add prefix to the URL get connection
	 */
	String URL_suffix = "";

	/**
	 * The URL could be registered at some point
	 */
	public HttpFileDownloader(){
		// Ends in "/" because file names are appended to it with no separator.
		connectUrl = C_URL_FENROTRO_SERVER;
		URL_suffix = "";
	}

	/**
	 * The URL could be registered at some point
	 */
	public HttpFileDownloader(String URL){
		// Runs the defaults first so URL_suffix is set, then swaps in the caller's URL. That URL
		// must end in "/" for the same reason.
		this();
		connectUrl = URL;
	}

    /**
	 * 
     * Downloads a file from a URL
	 * fetch a magazine number(cover) and save it in the application media directory
     * 
     * @param imageURL: not used, the file is fetched from the downloader's connectUrl
     * @param fileName: Name of file to download and to store
     * @return true if the file was downloaded
     */
    public boolean downloadFromUrlV1(String imageURL, String fileName) {

            InputStream is = null;
            FileOutputStream fos = null;
        	String tempOutPutFile ="";
			URL url = null;
			boolean bResult=false;
            
            long startTime = 0 ;
            
            try {
            	
            	// compose file name
            	url = new URL(connectUrl + fileName);
            	// The file goes to the media directory named after the application package, not
            	// the magazine directory.
            	tempOutPutFile = Helper.composeMediaFile(InformationTechnologyApplication.class.getPackage().getName(), fileName);

                /* Open a connection to that URL. */
                startTime = System.currentTimeMillis();
    			Helper.displayMessage(null, "HttpConnector, download begining");
    			Helper.displayMessage(null, "HttpConnector, download url:" + url );
    			Helper.displayMessage(null, "HttpConnector, downloaded file name:" + fileName);
                
                URLConnection ucon = url.openConnection();
                // TIMEOUT is in seconds, so 20 becomes 20000 ms for both connecting and reading.
                ucon.setConnectTimeout(TIMEOUT * 1000);
                ucon.setReadTimeout(TIMEOUT * 1000);
                /* Get stream length */
                long contentSize = ucon.getContentLength();
    			Helper.displayMessage(null, "HttpConnector, content legth:" + String.valueOf(contentSize));
                
                /*
                 * Define InputStreams to read from the URLConnection.
                 */
                is = ucon.getInputStream();
                
                /* Creates the output file */
                File file = new File(tempOutPutFile);
                
                // An older copy is removed so the new download replaces it instead of being mixed
                // with stale bytes.
                if (file.exists()){
                	file.delete();
                }
                    
                file.createNewFile();

                fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                
                /*
                 * Read bytes one by one until there is nothing more to read(-1).
                 */
                int currentSize = 0;
                int currentSizeTotal = 0;
                int currentPercent=0;
                int readingSize=0;
                
                // Reads and writes one byte at a time, which is slow. read() returns 0..255 and -1
                // only at the end of the stream.
                while ((currentSize = bis.read()) != -1) {
            		ByteArrayBuffer baf = new ByteArrayBuffer(currentSize);
            		baf.append((byte) currentSize);
		            fos.write(baf.toByteArray());
		            readingSize += baf.length();
                	
                	// update progress
                	if(readingSize > C_PROGRESS_INTERVAL){
                    	currentSizeTotal += readingSize;
                    	readingSize = 0;
			            
		                // progress
                		if (currentSizeTotal > contentSize) {
                			currentPercent = 99;
                		}else{
                			// Example: 16448 of 32896 bytes gives 50. If the length is unknown,
                			// getContentLength is -1, so every total counts as larger and the
                			// value stays at 99.
                			currentPercent = (int) (((float) currentSizeTotal / contentSize) * 100);
                		}
		                
		                if (null != asynchClass) {
			                asynchClass.publish(currentPercent);
		                }
                	}
                }
                
    			Helper.displayMessage(null, "HttpConnector, content size:" + String.valueOf(contentSize));
    			// The elapsed time is in whole seconds, so a download under one second reports 0.
    			Helper.displayMessage(null, "HttpConnector, download ready in" + String.valueOf( (System.currentTimeMillis()- startTime) / 1000) +" sec", Log.INFO);
    			bResult = true;

            } 
            catch (IOException e) {
    			// Only IOException is caught; it is logged and false is returned, and a partial
    			// file can stay on disk.
    			Helper.displayMessage(null, "HttpConnector, Error: " + e);
            }
            finally {
                // The output is closed before the input. An error while closing is swallowed, so
                // the second stream may be left open.
                try {
                    if (fos != null) {
						fos.close();
						fos = null;
					}
	                if (is != null) {
						is.close();
						is = null;
					}
				} catch (Exception e) {
					// ignore any error in closing stream files
				}
            }
            return bResult;
    }

	/**
	 * 
     * Downloads a file from a URL
	 * fetch a magazine number(cover) and save it in the application directory for MAGAZINE
     * 
     * @param magazineID: magazine whose directory receives the file
     * @param inFileName: file name relative to the connection URL
     * @param outFileName: name of the stored file
     * @return true if the file was downloaded
     */
    synchronized public boolean downloadFromUrl(String magazineID, String inFileName, String outFileName) {

            InputStream is = null;
            FileOutputStream fos = null;
        	String tempOutPutFile ="";
			URL url = null;
			// Becomes true only once the whole stream has been written with no exception.
			boolean bResult=false;
            
            long startTime = 0 ;
            
            try {
            	
            	// compose file name
            	url = new URL(connectUrl + inFileName);
            	// The local path is built from the magazine id and outFileName; the remote path
            	// from connectUrl + inFileName.
            	tempOutPutFile = Helper.composeMagazineFile(magazineID, outFileName);

                /* Open a connection to that URL. */
                startTime = System.currentTimeMillis();
    			Helper.displayMessage(null, "HttpConnector, download begining");
    			Helper.displayMessage(null, "HttpConnector, download url:" + url );
    			Helper.displayMessage(null, "HttpConnector, downloaded file name:" + outFileName);
                
                URLConnection ucon = url.openConnection();
                ucon.setConnectTimeout(TIMEOUT * 1000);
                ucon.setReadTimeout(TIMEOUT * 1000);
                /* Get stream length */
                long contentSize = ucon.getContentLength();
    			Helper.displayMessage(null,"HttpConnector, content legth:" + String.valueOf(contentSize));
                
                /*
                 * Define InputStreams to read from the URLConnection.
                 */
                is = ucon.getInputStream();
                
                /* Creates the output file */
                File file = new File(tempOutPutFile);
                
                if (file.exists()){
                	file.delete();
                }
                    
                file.createNewFile();

                fos = new FileOutputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is);
                
                /*
                 * Read bytes to the Buffer until there is nothing more to read(-1).
                 */
                int currentSize = 0;
                int currentSizeTotal = 0;
                // One buffer reused for every read. Only the first currentSize bytes of each read
                // are valid.
                byte[] bufBytes = new byte[C_READER_BUFFER];
                int currentPercent=0;
                
                int readingSize=0;
                while ((currentSize = bis.read(bufBytes,0,C_READER_BUFFER)) != -1) {
                	
		            fos.write(bufBytes,0,currentSize);
		            // Flushing after every chunk keeps bytes already received on disk even if a
		            // later read fails.
		            fos.flush();
			            
	                // progress
                	readingSize += currentSize;
                	currentSize = 0;

                	// update progress
                	if(readingSize > C_PROGRESS_INTERVAL){
	                	Helper.displayMessage(null,"HttpConnector, downloading part:" + String.valueOf(readingSize));
                    	currentSizeTotal += readingSize;
                    	readingSize = 0;
			            
		                // progress
                		if (currentSizeTotal > contentSize) {
                			// If the content length is unknown (-1) or the count runs past it,
                			// progress stops at 99, so 100 is never published from here.
                			currentPercent = 99;
                		}else{
                			currentPercent = (int) (((float) currentSizeTotal / contentSize) * 100);
                		}
		                
		                if (null != asynchClass) {
			                asynchClass.publish(currentPercent);
		                }
                	}
                }
                
    			Helper.displayMessage(null,"HttpConnector, content size:" + String.valueOf(contentSize));
    			Helper.displayMessage(null,"HttpConnector, download ready in" + String.valueOf( (System.currentTimeMillis()- startTime) / 1000) +" sec");
    			bResult = true;

            } 
            catch (Exception e) {
    			// Any failure is logged, stored in the ErrorEx singleton, and false is returned. A
    			// partly written file stays on disk.
    			Helper.displayMessage(null,"HttpConnector, Error: " + e);
            	ErrorEx.getInstance().setExceptionMessages(e.getMessage(), Arrays.toString(e.getStackTrace()));
            }
            finally {
                try {
                    if (fos != null) {
						fos.close();
						fos = null;
					}
	                if (is != null) {
						is.close();
						is = null;
					}
				} catch (Exception e) {
					// ignore any error in closing stream files
				}
            }
            return bResult;
    }

	/**
	 * 
     * Copies a file from the local repository
     * 
     * To MAGAZINE application directory
     * @param magazineID
     * @param inPutFile
     * @return
     * @throws IOException
     */
    public boolean downloadFromUrl_hardcoded(String magazineID, String inPutFile) throws IOException { 

    	String tempInPutFile ="";
    	String tempOutPutFile ="";
    	InputStream in = null;
    	OutputStream out = null;
    	
        try {
        	
        	// compose file name
        	tempInPutFile = Helper.composeMediaFile(InformationTechnologyApplication.class.getPackage().getName()+"/repository/" + magazineID, inPutFile);
        	tempOutPutFile = Helper.composeMagazineFile(magazineID, inPutFile);

            File fileIn = new File(tempInPutFile);
            File fileOut = new File(tempOutPutFile);
            in = new FileInputStream(fileIn);
            out = new FileOutputStream(fileOut);

            byte[] buf = new byte[1024];
            int len;
            // Stops when read returns -1 at end of file. A zero-length read would also stop it.
            while ((len = in.read(buf, 0, buf.length)) > 0) {
                out.write(buf, 0, len);
            }
            // On success a failed close is reported; on an IOException the streams are closed
            // below and the error goes back to the caller.
            in.close();
            out.close();
			Helper.displayMessage(null, "HttpConnector, copy file from " + tempInPutFile + " to " + tempOutPutFile);
            
			return true;
        } catch (IOException ioe) {
			Helper.displayMessage(null, "HttpConnector, Error: " + ioe);
            throw ioe;
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (IOException e) {
                // ignore any error in closing stream files
            }
        }
    }
}
