package fenrotro.model;

import fenrotro.helpers.ArrayListEx;
import fenrotro.helpers.AsynchTaskEx;
import fenrotro.helpers.ErrorEx;
import fenrotro.helpers.Helper;
import fenrotro.helpers.ImageProvider;
import fenrotro.helpers.TouchImageView;
import fenrotro.helpers.UIImageSelector;
import fenrotro.informationTechnology.InformationTechnologyApplication;

import java.io.File;

public class Model
{
	public static final String C_DEVICE_TYPE_ANDROID = "Android";
	public static final String C_DEVICE_TYPE_IOS = "iOS";
	private InformationTechnologyApplication app;
	
	
	
//MainActivity 
	private String lastErrorFriendlyDescription = "";
	
	public UIImageSelector imageSlector;//Manejador de seleccion de iconos.
	public ArrayListEx magazines;//Revistas disponibles (Descargadas e ignoradas).
	public ArrayListEx emptyArray = null;//Array vacio reutilizable.
	public MagazineEntity selectedMagazineEntity = null;
	public boolean billingSupported = false;
	
	
	public void setLastErrorFriendlyDescription(String _str)
	{
		this.lastErrorFriendlyDescription = _str;
	}
	
	public String getLastErrorFriendlyDescription()
	{
		return this.lastErrorFriendlyDescription;
	}
	
	
	public ArrayListEx getEmptyArray()
	{
		return this.emptyArray;
	}

	
	
	public void init(InformationTechnologyApplication _app)
	{
		this.app = _app;
		this.emptyArray = new ArrayListEx();

		imageSlector = new UIImageSelector();
		magazines = new ArrayListEx();
		
		//Cargo la collecion magazines con todas los items que estan grabados localmente
		loadSavedMagazines();
		
		m_ImageProvider = new ImageProvider();
		m_ImageProvider.setParentResource(app.getResources());
	}

	

	public void clearData_MainActivity()
	{
		;
	}
	
	public boolean isMandatoryValid_MainActivity()
	{
		return true;
	}
	
	
	public boolean saveDataToSession_MainActivity()
	{
		return true;
	}


	
	/**
	 * Carga el array magazines con las revistas que fueron acquiridas en anteriores ejecuciones de la app.
	 * Lo hace desde el almacenamiento local de la tabla magaine
	 * @param
	 * @return boolean
	 */
	public boolean loadSavedMagazines()
	{
		boolean bResult = true;
		
		magazines.clear();
		
		// The list is replaced by the one the database returns, so the clear above affects only
		// the old list.
		magazines = InformationTechnologyApplication.getDB().loadSavedMagazines();
		sortByDate();
		
		return bResult;
	}
	
	
	
	/**
	 * Persistimos el array magazines en las tablas de la base de datos.
	 * @param
	 * @return boolean
	 */
	public boolean saveMagazinesData()
	{
		
		for (int i = 0; i < magazines.size(); ++i)
			((MagazineEntity)magazines.get(i)).save();

		return true;
	}
	
	
	
	
	
	/**
	 * Este metodo se debera conectar con el web servise para inicializar el array
	 * 'magazines' con revistas nuevas que todavia no estan bajadas (Las que espera por descargar)
	 * @param
	 * @return boolean
	 */
	public boolean fetchMagazinesDataAndCovers(AsynchTaskEx asynchClass)
	{
		boolean bResult = true;
		boolean bSomeNewMagazine = false;

	
		//Se realiza el llamado a los servicio web.
		ArrayListEx magazinesFromWS = InformationTechnologyApplication.getWSConsumer().fetchAvailableMagazinesNumbers(InformationTechnologyApplication.getMagazineType(),InformationTechnologyApplication.getDeviceName(),"","");
		int maxValue = magazinesFromWS.size();
		
		for (int i = 0; i < magazinesFromWS.size(); ++i)
		{
			//Obtengo la revista que recibi del servidor
			MagazineEntity item = (MagazineEntity)magazinesFromWS.get(i);

			//Solo se procesan las revistas que todavia no estan en la coleccion local
			if (!existsMagazine(item))
			{
				// Progress is measured against every magazine from the server, including those
				// skipped as already known, so the value can jump.
				int percent = (int) (((float)(i+1)/maxValue)*100);
				//Publicamos el progreso de la descargar
				asynchClass.publish(percent);
				
				//Descargamos la cover
				if(InformationTechnologyApplication.getWSConsumer().fetchCoverPicture(item.getIdKey(), item.getCoverURL()))
				{
					//Persisto la nueva entidad.
					((MagazineEntity)magazinesFromWS.get(i)).save();
				
					//Lo inserto en la coleccion 'magazines' solo si no existe.
					insertMagazineIfNotExist(item);
					
					bSomeNewMagazine = true;
				}
				else
					Helper.displayMessage(null, "ERROR: al cargar cover de (id = " + item.getIdKey() + ") " + item.getTitle());
			}
		}
		

		//Si se produjo algun cambio lo ordeno por fecha
		if (bSomeNewMagazine)
			sortByDate();

		return bResult;
	}
	
	
	
	
	
	
	public boolean fetchMagazinePages(AsynchTaskEx asynchClass, String _magazineId)
	{
		boolean bResult = true;
		MagazineEntity tmpMagazineEntity = null;
		ArrayListEx magazinesPages = null;
		int maxValue = 0;
		int startPage = 0;
		int percent;
		MagazinePageEntity item = null;
		
		//Obtengo la revista seleccionada a partir de su id.
		tmpMagazineEntity = getMagazineById(_magazineId);        
		
		if(tmpMagazineEntity != null)
		{                                              
			//Se conecta con el web service para optener las paginas de la revista
			magazinesPages = InformationTechnologyApplication.getWSConsumer().fetchMagazinesPages(InformationTechnologyApplication.getDeviceName(),tmpMagazineEntity.getIdKey());
			
			//Si el WS devolvio paginas
			if (magazinesPages.size() > 0)
			{
				//Paso a limpiar el array de paginas y les asigno a la entidad magazine.
				//El setter se encarga de obtener la cantidad
				tmpMagazineEntity.getMagazinePages().clear();
				// Replaces the pages built by loadPages with the server's list and resets
				// numberOfPages to its size.
				tmpMagazineEntity.setMagazinePages(magazinesPages);

				//Esta persistencia se hace en caso q falle el proceso al procesar la hoja 32 por ejm
				//volver a valida desde la hoja 33
				tmpMagazineEntity.save();
				
				//Descargo cada una de las paginas
				maxValue = tmpMagazineEntity.getNumberOfPages_int();
				// Download resumes from the stored index, so the page at that index is fetched
				// again even if it already finished.
				startPage = tmpMagazineEntity.getLastPageDownloaded_int();
				
				for (int i = startPage; i < maxValue; ++i)
	    		{
					item = (MagazinePageEntity) tmpMagazineEntity.getMagazinePages().get(i);
					percent = (int) (((float)(i+1)/maxValue)*100);
					
					asynchClass.publish(percent);
	    		
	    			//Recupera el numero del web server en la posicion determinada
	    			if(InformationTechnologyApplication.getWSConsumer().fetchNumber(tmpMagazineEntity.getIdKey(),i,item.imageUrl)) 
	    			{
	    				// Saved after each page so an interruption resumes from this index.
	    				tmpMagazineEntity.setLastPageDownloaded(String.valueOf(i));
	    				tmpMagazineEntity.save();
	    			}
	    			else
	    			{
	    				// On a failure the page list is left empty but lastPageDownloaded keeps
	    				// the last good index for the next try.
	    				tmpMagazineEntity.getMagazinePages().clear();
	    				
	    				bResult = false;
	    				break;
	    			}
	    		}//del for
			}
			else
				bResult = false;
			
			//Si algo fallo cargo en el objeto error el mensaje.
			if (!bResult)
				ErrorEx.getInstance().setFriendlyMessage(ResourcesEx.getString(ResourcesEx.errDownloadingMagazinePagesInterrupted));
		}
		
		return bResult;
	}
	
	
	
	
	/**
	 * Optiene la referencia de una revista a partir de su id
	 * @param _magazineId
	 * @return
	 */
	public MagazineEntity getMagazineById(String _magazineId)
	{
		MagazineEntity tmpResult = null;
		
		for (int i = 0; i < magazines.size(); ++i)
		{
			if (((MagazineEntity)magazines.get(i)).getIdKey().compareTo(_magazineId) == 0)
			{
				tmpResult = ((MagazineEntity)magazines.get(i));
				break;
			}
		}
		
		
		return tmpResult;
	}
	
	

	
	/**
	 * Elimina el numero de revista que tenga el id que me pasan por parametro.
	 * Solo elimina si lo encuentra.
	 * @param _magazineId
	 * @return
	 */
	public boolean removeById(String _magazineId)
	{
		boolean bResult = false;

		for (int i = 0; i < magazines.size(); ++i)
		{
			if (((MagazineEntity)magazines.get(i)).getIdKey().equals(_magazineId))
			{
				magazines.removeAt(i);
				bResult = true;
				break;
			}
		}
		
		return bResult;
	}
	
	
	
	
	/**
	 * Retorna la cantidad de revistas gratuitas que quedan disponibles.
	 * @return
	 */
	public int freeMagazineAvailable()
	{
		int freeMagazinesAvailables = 0;
		int tmpAquiredQtty = 0;
		
		// Both acquired and still downloading magazines use up a free slot.
		for(int i=0; i < magazines.size(); i++)
			if (((MagazineEntity)magazines.get(i)).isAcquired() || ((MagazineEntity)magazines.get(i)).isDownloading())	
				tmpAquiredQtty++;
		
		Helper.displayMessage(null,"freeMagazineAvailable: magazines free count=" + String.valueOf(tmpAquiredQtty));
		
		// If more magazines than the maximum are counted, the result stays 0 rather than going
		// negative.
		if (tmpAquiredQtty <= ResourcesEx.C_MAX_FREE_MAGAZINES)
			freeMagazinesAvailables = ResourcesEx.C_MAX_FREE_MAGAZINES - tmpAquiredQtty;
		
		Helper.displayMessage(null,"freeMagazineAvailable: free availables=" + String.valueOf(freeMagazinesAvailables));
		
		return freeMagazinesAvailables;
	}
	
	
	
//****************************************************************************************************/
//													ShowMagazineActivity
//****************************************************************************************************/
	
	public void clearData_ShowMagazineActivity()
	{
		;
	}
	
	public boolean isMandatoryValid_ShowMagazineActivity()
	{
		return true;
	}
	
	public boolean saveDataToSession_ShowMagazineActivity()
	{
		return true;
	}
	
	
	
	
	
	
	
	private boolean insertMagazineIfNotExist(MagazineEntity _magazineEntity)
	{
		boolean result = false;
		
		for (int i = 0; i < magazines.size(); ++i)
		{
			if (((MagazineEntity)magazines.get(i)).isIqual(_magazineEntity))
			{
				result = true;
				break;
			}
		}
		
		if (!result)
			magazines.add(_magazineEntity);
		
		return !result;
	}

	
	/**
	 * Ordeno las revistas de mayor a menor de acuerdo al campo date.
	 */
	private void sortByDate()
	{
	        // Swaps whenever item i is not earlier than item j, which leaves the list in
	        // newest-first order by date.
	        for (int i = 0; i<magazines.size(); i ++)
	        {
	        	for (int j = 0; j<magazines.size(); j++)
	        	{
	        		if (((MagazineEntity)magazines.get(i)).compareTo(((MagazineEntity)magazines.get(j))) >= 0)
	        			magazines.swap(i, j);
	        	}
	        }
	        
	        //Solo muestro en consola
	        for (int i = 0; i<magazines.size(); i ++)
        		Helper.displayMessage(null,"magazine id " + ((MagazineEntity)magazines.get(i)).getIdKey() + " date " + ((MagazineEntity)magazines.get(i)).getDate());
	}
	
	
	
	
	
	
	/**
	 * Matches by idKey only, through isIqual.
	 */
	private boolean existsMagazine(MagazineEntity _magazineEntity)
	{
		boolean result = false;
		
		for (int i = 0; i < magazines.size(); ++i)
		{
			if (((MagazineEntity)magazines.get(i)).isIqual(_magazineEntity))
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	

	
	
	private void loadSavedMagazinesHardcoded()
	{
		MagazineEntity item;
		
		//Solo para pruebas dejo hardcoded una revista
		 item = new MagazineEntity("32","8","2012-08-01","Titulo 120 revistas not loaded","180","180","COVER","8/cover.png","","");
		 magazines.add(item);
		 
		 Helper.displayMessage(null, item.log());
		
		
		 item = new MagazineEntity("25","2","2012-02-01","Titulo 2","20","6","COVER","2/cover.png","","");
		 magazines.add(item);
			
		 Helper.displayMessage(null, item.log());
	}
	
	
	
	
	
	
	
	
	public void clearCache()
	{
		InformationTechnologyApplication.getDB().dropTableMagazine();
		InformationTechnologyApplication.getModel().magazines.clear();
	}
	
	

	
	
	public boolean deleteMagazineFromDisk(String _magazineId)
	{
		MagazineEntity magazineEntity = null;
		String tmpOutPutFile = "";
		File file;
		String fileName = "";
		boolean bResult = false;
		
		//Obtengo el objeto magazinEntity
		magazineEntity = getMagazineById(_magazineId);

		if (magazineEntity != null)
		{
			//Primero borro de la tabla
			if (InformationTechnologyApplication.getDB().deleteMagazine(_magazineId))
			{
				//Ahora paso a borrar los files del disco
				for (int i = 0;i < magazineEntity.pages.size(); ++i)
				{
					fileName = MagazinePageEntity.makePageNumber(i);
					tmpOutPutFile = Helper.composeMagazineFile(_magazineId, fileName);
					
					file = new File(tmpOutPutFile);
					file.delete();
				}//for
				
				
				//Borro la cover
				tmpOutPutFile = Helper.composeMagazineFile(_magazineId, MagazineEntity.C_COVER_FILE);

				file = new File(tmpOutPutFile);
				file.delete();
				
				//Borro el objeto del array de magazines
				bResult = removeById(_magazineId);
			}
		}
		

		return bResult;
	}
	
	
	
	
	
	
	
	
	
//********************************
	
	
	public ImageProvider m_ImageProvider = null;

	public TouchImageView m_TouchImageView = null;
	public boolean mFitToPage = false;
	public boolean mPortrait = true;
	
	public boolean mShowHelp = true;
}
