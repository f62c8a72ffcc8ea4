package fenrotro.helpers;

import android.net.Uri;

import java.io.File;

/**
 * The fields are public and unset; composeMagazineFile and composeMediaFile fill them only when
 * the directory is available.
 */
public class FileEx {// to keep full file path and name composed from path + file name
	public String filePath;
	public String fileName;
	public File file;
	public Uri uri;
}
