/*
 * Holds one magazine page: the id of its owning magazine, the URL its image is fetched from and an
 * int resource id, alongside column names for a page table and a helper that builds a page's file
 * name from its zero-based index.
 */
package fenrotro.model;

import fenrotro.helpers.Helper;

public class MagazinePageEntity
{
	public static final String PURCHASE_PAGE_TABLE_NAME = "page";
	public static final String PAGE_IDKEY_COL = "idKey";
	public static final String PAGE_MAGAZINEID_COL = "magazineId";
	public static final String PAGE_IMAGEURL_COL = "imageUrl";//Url to the image file
	
	protected String idKey;
	protected String magazineId;
	protected String imageUrl;
	protected int idResource;
	
	public MagazinePageEntity()
	{

	}
	
	public MagazinePageEntity(String _idKey, String _magazineId, String _imageUrl, int _idResource)
	{
		this.idKey = _idKey;
		this.magazineId = _magazineId;
		this.imageUrl = _imageUrl;
		this.idResource = _idResource;
	}
	
	
	
	
	
	public void setIdKey(String _value)
	{
		this.idKey = _value;
	}
	
	public String getIdKey()
	{
		return this.idKey;
	}

	
	public void setMagazineId(String _value)
	{
		this.magazineId = _value;
	}
	
	public String getMagazineId()
	{
		return this.magazineId;
	}
	
	
	
	public void setImageUrl(String _value)
	{
		this.imageUrl = _value;
	}
	
	public String getImageUrl()
	{
		return this.imageUrl;
	}
	

	
	public void setIdResource(int _value)
	{
		this.idResource = _value;
	}
	
	public int getIdResource()
	{
		return this.idResource;
	}
	

	
	
	@Override
	public String toString()
	{
		return  this.idKey + ", " + this.imageUrl;
	}
	
	
	public String log()
	{
		return "MagazinePageEntity: idKey="+ getIdKey() + ", magazineId="+ getMagazineId() + ", imageUrl="+ getImageUrl() + 
				", idResource="+ String.valueOf(getIdResource()) + "; ";
	}
	
	
	
	/**
	 * Turns a zero-based page index into a one-based file name: index 0 passes 1 to
	 * Helper.stringFormatted with width 3 and then appends .jpg, so the first page of a magazine
	 * is named from 1, not 0.
	 */
	public static String makePageNumber(int _pageRequired)
	{
		String tmpResult = "";
		
		tmpResult = Helper.stringFormatted(_pageRequired+1, 3) + ".jpg";
		
		return tmpResult;
	}
}
