package fenrotro.model;

import android.database.Cursor;

import fenrotro.helpers.ArrayListEx;
import fenrotro.informationTechnology.InformationTechnologyApplication;
import fenrotro.informationTechnology.R;

public class MagazineEntity
{
	public static final String MAGAZINE_TABLE_NAME = "magazine";
	public static final String MAGAZINE_IDKEY_COL = "idKey";
	public static final String MAGAZINE_CODE_COL = "code";
	public static final String MAGAZINE_DATE_COL = "date";
	public static final String MAGAZINE_TITLE_COL = "title";
	public static final String MAGAZINE_PRICE_COL = "price";
	public static final String MAGAZINE_NUMBEROFPAGES_COL = "numberOfPages";
	public static final String MAGAZINE_STATE_COL = "state";
	public static final String MAGAZINE_COVERURL_COL = "coverURL";
	public static final String MAGAZINE_LASTPAGEDOWNLOADED_COL = "lastPageDownloaded";
	public static final String MAGAZINE_ISFREE_COL = "isfree";
	
	
	public static final String[] MAGAZINE_COLUMNS = { MAGAZINE_IDKEY_COL, MAGAZINE_CODE_COL, MAGAZINE_DATE_COL,
													  MAGAZINE_TITLE_COL, MAGAZINE_PRICE_COL, MAGAZINE_NUMBEROFPAGES_COL,
													  MAGAZINE_STATE_COL, MAGAZINE_COVERURL_COL,MAGAZINE_LASTPAGEDOWNLOADED_COL, MAGAZINE_ISFREE_COL};

	
	public static final String C_DATA_FILE = "magazine.xml";
	public static final String C_COVER_FILE = "cover.png";
	
	protected ArrayListEx pages = new ArrayListEx();
	protected boolean downloadingInProgress = false;
	protected String idKey;//El identificador que optiene el servicio web
	protected String code;
	protected String date;
	protected String title;
	protected String price;
	protected String numberOfPages;
	protected String state;
	protected String coverURL;//Donde se debe descargar la tapa definitiva
	protected String lastPageDownloaded;
	protected String isFree;
	
	public static final String C_MAGAZINE_STATE_ACQUIRED = "ACQUIRED";	
	//Hay que establecer este estado ni bien el usuario compro la revista.
	//Sirve para poder mostrar la revista en modo cartel
	
	public static final String C_MAGAZINE_STATE_DOWNLOADING = "DOWNLOADING";
	//Hay que establecer este estado ni bien se comienza a descargar las hojas de la revista.
	//Sirve para poder mostrar la revista en modo cartel con una iamgen de carga
	
	public static final String C_MAGAZINE_STATE_COVER = "COVER";
	//Estado que indica que es solo una portada libre.
	
	
	public MagazineEntity()
	{

	}
	
	/**
	 * Columns are read by position, so the cursor must be projected in MAGAZINE_COLUMNS order;
	 * reordering that array shifts every field. A null cursor leaves every field null, including
	 * pages' count source.
	 */
	public MagazineEntity(Cursor _cursor)
	{
		if (_cursor != null)
		{
			// A cursor positioned before the first row or past the last throws here; the caller
			// must move it onto a row first.
			idKey 					= _cursor.getString(0);
			code				 	= _cursor.getString(1);
			date	 				= _cursor.getString(2);
			title				 	= _cursor.getString(3);
			price 					= _cursor.getString(4);
			numberOfPages 			= _cursor.getString(5);
			state 					= _cursor.getString(6);
			coverURL 				= _cursor.getString(7);
			lastPageDownloaded		= _cursor.getString(8);
			isFree					= _cursor.getString(9);
			// Pages are rebuilt from numberOfPages and coverURL, so both must be set before this
			// call.
			loadPages();
		}
	}
	


	/**
	 * Every field but idKey starts empty rather than null, so the string getters and isFree() can
	 * be called without a null check; the state starts as a free cover.
	 */
	public MagazineEntity(String _idKey)
	{
		this.idKey 					= _idKey;
		this.code					= "";
		this.date 					= "";
		this.title  	 			= "";
		this.price  				= "";
		this.numberOfPages 			= "";
		this.state 					= C_MAGAZINE_STATE_COVER;//Defecto
		this.coverURL 				= "";
		this.lastPageDownloaded 	= "";
		this.isFree					= "";

	}
	
	public MagazineEntity(String _idKey,String _code, String _date, String _title, String _price, String _numberOfPages, String _state, String _coverURL, String _lastPageDownloaded, String _isFree)
	{
		this.idKey 					= _idKey;
		this.code					= _code;
		this.date 					= _date;
		this.title  	 			= _title;
		this.price  				= _price;
		this.numberOfPages 			= _numberOfPages;
		this.state 					= _state;
		this.coverURL 				= _coverURL;
		this.lastPageDownloaded 	= _lastPageDownloaded;
		this.isFree					= _isFree;

		loadPages();
	}
	
	
	
	/**
	 * Copies field by field and rebuilds the page list, so the pages of the source object are not
	 * shared; a null argument leaves this object unchanged.
	 */
	public void Clone(MagazineEntity _magazineEntity)
	{
		if(_magazineEntity != null)
		{
			this.idKey 					= _magazineEntity.getIdKey();
			this.code					= _magazineEntity.getCode();
			this.date 					= _magazineEntity.getDate();
			this.title  	 			= _magazineEntity.getTitle();
			this.price  				= _magazineEntity.getPrice();
			this.numberOfPages 			= _magazineEntity.getNumberOfPages();
			this.coverURL 				= _magazineEntity.getCoverURL();
			this.state 					= _magazineEntity.getState();
			this.lastPageDownloaded		= _magazineEntity.getLastPageDownloaded();
			this.isFree					= _magazineEntity.getFree();
			
			loadPages();
		}
	}
	
	
	
	
	
	public void setIdKey(String _value)
	{
		this.idKey = _value;
	}
	
	public String getIdKey()
	{
		return this.idKey;
	}

	
	public void setCode(String _value)
	{
		this.code = _value;
	}
	
	public String getCode()
	{
		return this.code;
	}

	
	public void setDate(String _value)
	{
		this.date = _value;
	}
	
	public String getDate()
	{
		return this.date;
	}

	
	public void setTitle(String _value)
	{
		this.title = _value;
	}
	
	public String getTitle()
	{
		return this.title;
	}

	
	public void setPrice(String _value)
	{
		this.price = _value;
	}
	
	public String getPrice()
	{
		return this.price;
	}

	
	public void setNumberOfPages(String _value)
	{
		this.numberOfPages = _value;
	}
	
	public String getNumberOfPages()
	{
		return this.numberOfPages;
	}

	/**
	 * An empty string counts as zero pages; a null value or any non-numeric text throws instead.
	 */
	public int getNumberOfPages_int()
	{
		return this.numberOfPages.equals("")? 0 : Integer.parseInt(this.numberOfPages);
	}

	
	public void setCoverURL(String _value)
	{
		this.coverURL = _value;
	}
	
	public String getCoverURL()
	{
		return this.coverURL;
	}

	
	/**
	 * Optiene a partir del nombre de la tapa (debe ser cover.png) el path donde se encuentra la revista
	 * en el servidor
	 * @return
	 */
	public String getCoverBasePath()
	{
		String result = "";
		
		// Stops at i > 0, so a slash at index 0 is never matched. For "8/cover.png" the result is
		// "8/"; with no slash past index 0 the result is empty.
		for(int i = coverURL.length()-1; i > 0; --i)
			if (coverURL.charAt(i) == '/')
			{
				result = coverURL.substring(0, i+1);
				break;//Termino el ciclo
			}
		
		return result;
	}
	
	
	
	public void setState(String _value)
	{
		this.state = _value;
	}
	
	public String getState()
	{
		return this.state;
	}

	
	public void setLastPageDownloaded(String _value)
	{
		this.lastPageDownloaded = _value;
	}
	
	public String getLastPageDownloaded()
	{
		return this.lastPageDownloaded;
	}

	/**
	 * An empty value counts as zero, the same as a first page finished at index 0, so the two
	 * cases cannot be told apart from this number.
	 */
	public int getLastPageDownloaded_int()
	{
		return this.lastPageDownloaded.equals("")? 0 : Integer.parseInt(this.lastPageDownloaded);
	}
	
	
	
	public void setFree(String _isFree)
	{
		this.isFree = _isFree;
	}
	
	public String getFree()
	{
		return this.isFree;
	}

	
	
	public void setDownloadingInProgress(boolean _value)
	{
		this.downloadingInProgress= _value;
	}
	
	public boolean isDownloadingInProgress()
	{
		return this.downloadingInProgress;
	}
	
	
	
	/**
	 * Como tiene un atributo q es un array list de paginas, devuelvo por referencia el array.
	 * This method return the reference of the nested collection
	 * @return
	 */
	public ArrayListEx getMagazinePages()
	{
		return this.pages;
	}
	
	
	
	/**
	 * numberOfPages is kept in step with the list size; a null list is stored as is but counted as
	 * "0".
	 */
	public void setMagazinePages(ArrayListEx _pages)
	{
		pages = _pages;

		if (_pages != null)
			setNumberOfPages(String.valueOf(_pages.size()));
		else
			setNumberOfPages("0");
	}
	
	
	
	
	
	public void setStateAcquired()
	{
		this.state = C_MAGAZINE_STATE_ACQUIRED;
	}

	
	
	
	
	/**
	 * Throws if state is null, which the cursor constructor can leave.
	 */
	public boolean isAcquired()
	{
		boolean bResult = false;
		
		bResult = this.state.equals(C_MAGAZINE_STATE_ACQUIRED);
		
		return bResult;
	}

	
	
	
	
	public void setStateDownloading()
	{
		this.state = C_MAGAZINE_STATE_DOWNLOADING;
	}
	
	
	

	

	public boolean isDownloading()
	{
		boolean bResult = false;
		
		bResult = this.state.equals(C_MAGAZINE_STATE_DOWNLOADING);
		
		return bResult;
	}
	

	
	public boolean isCover()
	{
		boolean bResult = false;
		
		bResult = this.state.equals(C_MAGAZINE_STATE_COVER);
		
		return bResult;
	}
	

	
	
	

	/**
	 * Compara la fecha de este objeto con el que me pasan como parametro para saber cual
	 * es mayor/menor.
	 * @param _magazine
	 * @return
	 */
	public int compareTo(MagazineEntity _magazine)
	{
		return getDate().compareTo(_magazine.getDate());
	}
	

	
	public void addMagazinePage(MagazinePageEntity magazinePictureEntity)
	{
		this.pages.add(magazinePictureEntity);
	}
	
	
	public String getMagazineDir()
	{
		return this.idKey;
	}
	
	
	/**
	 * Comparo dos entidades de tipo magazine para sabe si son iguales.
	 * @param _magazineEntity
	 * @return
	 */
	public boolean isIqual(MagazineEntity _magazineEntity)
	{
		
		boolean result = false;
		
		if (_magazineEntity.idKey.compareTo(this.idKey) == 0)
			result = true;
		
		return result;
	}
	
	
	public boolean isFree()
	{
		boolean result = false;
		
		// Only the exact lowercase text "true" counts as free.
		if (getFree().equals("true"))
			result = true;
		
		return result;
	}
	
	
	
	//This method should return the magazine title
	@Override
	public String toString()
	{
		return  this.title;
	}
	
	
	public String log()
	{
		return "MagazineEntity: idKey="+ getIdKey() + ", code="+ getCode() + ", date="+ getDate() + ", title=" + getTitle() + ", price="+ getPrice()+ 
				", numberOfPages="+ getNumberOfPages() + ", state="+ getState() + ", coverURL="+ getCoverURL() + 
				", lastPageDownloaded=" + getLastPageDownloaded() + ",isfree="+getFree()+"; ";
	}
	
	
	
	public boolean save()
	{
		//Este save() es dentro de la entidad ya no tiene nada mas que hacer.
		//La delego al que tiene la responsabilidad de persistir
		
		InformationTechnologyApplication.getDB().insertMagazine(this.getIdKey(), this.getCode(), this.getDate(), this.getTitle(),
							  							   this.getPrice(), this.getNumberOfPages(), this.getState(), this.getCoverURL(), this.getLastPageDownloaded(), this.getFree());
		
		
		
		return true;
	}
	
	
	/**
	 * Each page gets a placeholder drawable and an image path of the cover's base path plus a
	 * numbered file name. With base "2/" and 6 pages the names are "2/001.jpg" to "2/006.jpg".
	 */
	public void loadPages()
	{
		String tmpBasePath = "";
		MagazinePageEntity tmpMagazinePageEntidad = null;
		
		this.pages.clear();
		
		tmpBasePath = getCoverBasePath();
		
		
		//Creamos la cantidad de hojas q tiene esta revista.
		for (int i = 0; i < getNumberOfPages_int(); i++)
		{
			tmpMagazinePageEntidad = new MagazinePageEntity("", getIdKey(), tmpBasePath + MagazinePageEntity.makePageNumber(i), R.drawable.empty_magazine);
			
			//Se la agrego a la lista
			addMagazinePage(tmpMagazinePageEntidad);
		}
		
		
	}

	
	public int getDownloadingProgress()
	{
		int result = 0;
		
		// With no pages known there is nothing to measure, so the progress stays 0.
		if (isDownloading() && getNumberOfPages_int() > 0)
		{
			int maxValue = getNumberOfPages_int();
			int startPage = getLastPageDownloaded_int();
			
			// Progress counts the last downloaded index as done: with index 4 of 10 pages the
			// result is 50.
			result = (int) (((float)(startPage+1)/maxValue)*100);
		}
		
		
		return result;
	}
}
