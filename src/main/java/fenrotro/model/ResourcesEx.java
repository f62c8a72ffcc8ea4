/*
 * Keeps the program's fixed values in static constants: default login and server settings, the
 * keys under which preferences store them, numeric message ids, limits and bitmap-source options,
 * and getString, which maps a message id to its Spanish text.
 */
package fenrotro.model;

/**
 * Clase con miembros estaticos para manejar los recursos del programa
 */

public class ResourcesEx
{
	
	public static final String prefDefaultUsername = "demo_user";
	
	public static final String prefDefaultPassword = "YOUR_PASSWORD";

	public static final String prefDefaultServerHostnamePort = "http://203.0.113.129:3021"; 
	
	// Claves de las preferencias que llevan el usuario, la clave y el servidor.
	public static final String prefUsername = "prefUsername";
	public static final String prefPassword = "prefPassword";
	public static final String prefServerHostnamePort = "prefServerHostnamePort";
	
	public static final String C_XMLFILE_SAVED_MAGAZINES = "saved_magazines.xml";
	
	/**
	 * Message ids are plain ints looked up by the switch in getString; each must stay distinct,
	 * since two equal ids would become duplicate case labels and stop the class from compiling.
	 */
	public static final int errDownloadingMagazinePagesInterrupted = 15;
	public static final int errDownloadingMagazineDataAndCoversInterrupted = 16;
	
	public static final int msgLoginCompleted = 14;
	public static final int msgDownloadingMagazineDataAndCovers = 17;
	public static final int msgDownloadingMagazinePages = 18;
	public static final int msgNotLoged = 19;
	public static final int msgLoging = 20; 
	public static final int msgWSInProgress = 21; 
	public static final int msgUpdatingLibrary = 22; 
	public static final int msgNumberDownloadedComplete = 23;
	public static final int msgAvailableFreeNumbers = 24;
	public static final int msgBillingNotSupported = 25;
	public static final int msgDownloadingStarted = 26; 
	
	
	//Maximo de revistas gratuitas disponibles
	public static final int C_MAX_FREE_MAGAZINES = 2; 
	public static final int C_LONG_CLICK_DURATION = 5000; //In miliseconds
	public static final int C_BITMAPS_FROM_RESOURCE = 1; 
	public static final int C_BITMAPS_FROM_FILE = 2;
	/**
	 * Selects the bitmap source by pointing at one of the two values above; being a compile-time
	 * constant, it can only be changed by editing this line.
	 */
	public static final int C_BITMAPS_SOURCE = C_BITMAPS_FROM_FILE; 
	public static final String OWNER_LOGO_FILE = "logo.png";
	
	public static final String VERSION_INFO = "v0.7.13"; //Es la versión de la app
	
	
	/// <summary>
	/// 
	/// Alcanza con darle el identificador del resource.
	/// </summary>
	/// <param name="resourceID"></param>
	/// <returns></returns>
	public static String getString(int resourceID)
	{
		String result = "";
		
		// An id with no case here falls to default and returns an empty string rather than null,
		// so callers can concatenate the result without a null check; the two download errors
		// share one text.
		switch (resourceID)
		{
			case errDownloadingMagazineDataAndCoversInterrupted:
				result = "En este momento no es posible acceder al servidor de contenido. Reintente nuevamente preferentemente desde una conexi\u00f3n WIFI.";
				break;
		
			case errDownloadingMagazinePagesInterrupted:
				result = "En este momento no es posible acceder al servidor de contenido. Reintente nuevamente preferentemente desde una conexi\u00f3n WIFI.";
				break;
			
			case msgLoginCompleted:
				result = "Ingreso al Portal Satisfactorio.";   
				break; 

			case msgDownloadingMagazineDataAndCovers:
				result = "Descargando nuevos n\u00fameros disponibles.";   
				break;
				
			case msgDownloadingMagazinePages:
				result = "Descargando revista.";   
				break;  
				
			case msgLoging:
				result = "Validando credenciales. \nAguarde por favor....";
				break;
				
			case msgNotLoged:
				result = "Debe logearse antes de utilizar los servicios web.";
				break;
					
			case msgWSInProgress:
				result = "Se est\u00e1 ejecutando un servicio web. \nAguarde por favor....";
				break;
				
			case msgUpdatingLibrary:
				result = "Actualizando biblioteca con n\u00fameros nuevos.";
				break;
				
			case msgNumberDownloadedComplete:
				// Begins with a space and a comma, so it joins onto text placed before it.
				result = " , descarga finalizada.";
				break;
				
			case msgAvailableFreeNumbers:
				// Ends with a space, as does the text for msgDownloadingStarted, so a value
				// appended after it stays separated.
				result = "N\u00fameros gratis disponibles: ";
				break;				
				
			case msgBillingNotSupported:
				result = "Servicio de compra no soportado.";
				break;					
			
			case msgDownloadingStarted:
				result = "Comenzando descarga de ";
				break;	
				
			default:
				break;
		}
		
		
		return result;
	}
	
	

}
