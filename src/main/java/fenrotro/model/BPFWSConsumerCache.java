package fenrotro.model;

import fenrotro.helpers.ArrayListEx;
import fenrotro.helpers.Helper;

import org.ksoap2.serialization.SoapObject;

/**
 * use the future wsdl Web Services definitions for coding and defining the entities used in the app
 * 
 * its all jump to understand the model and them sync it with the real one
 */
public class BPFWSConsumerCache extends BPFWSConsumer {
	// these versions has a sleep, polinomical in order to emulate the real server downloads
	public final static int C_LOGIN_EMULATION_ASYNCH = 1000;
	/**
	 * Each sleep stands for one server call; the value is in milliseconds and the callers block
	 * for that long, so 2000 holds a save for two seconds.
	 */
	public final static int C_SAVE_EMULATION_ASYNCH = 2000;
	public final static int C_VEHICLEBYDESCRIPTION_EMULATION_ASYNCH = 2000;
	public final static int C_GETPLANES_EMULATION_ASYNCH = 5000;

    /**
     * Fills in the fixed offline credentials and server address, so getEndPoint works before any
     * login call.
     */
    public BPFWSConsumerCache(){
    	password = "PASSWORD_PLACEHOLDER";
    	userName = "dailynews_offline";
    	hostNamePort = "http://203.0.113.161";
    	applicationName = "deploy/DailyNews/AndroidFiles";
    }

    /**
     * Ctor
     */
    public BPFWSConsumerCache(String soapAction, String methodName, String namespace, String uRL){
	}
    
    @Override
    public String versionExtraInfo(){
    	// Tagged onto the version text so an offline build can be told apart.
    	return "offline";
    }

	@Override
    public boolean callLoginWebService(){
		boolean success = true;
		try {
			// Sleeps on the calling thread, so this must never run on the UI thread. An interrupt
			// is only printed and the login still succeeds.
			Thread.sleep(C_LOGIN_EMULATION_ASYNCH);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Fixed session values: every offline login gets the same creation date and id.
		setCreationDate("2011-12-28T18:12:23.1438489-03:00");
		setId("ae5fdbf7-c7ca-4c83-8b39-d7fc21e00267");
    	// Puts the connection fields back, in case they were changed after the constructor ran.
    	password = "PASSWORD_PLACEHOLDER";
    	userName = "dailynews_offline";
    	hostNamePort = "http://203.0.113.161";
    	applicationName = "deploy/DailyNews/AndroidFiles";
		// Always true; there is no failure path in the offline login.
		return success;
    }

	/**
	 * created to be used in get pages
	 */
	@Override
	public String getEndPoint(){
		// With the values set above this gives host + "/deploy/DailyNews/AndroidFiles/", always
		// ending in a slash so a file name can be appended directly.
		return getHostNamePort() + "/" + applicationName + "/";
	}
    
	public ArrayListEx fetchAvailableMagazinesNumbers(String deviceType, String from){
		SoapObject result = null;
		
		// The device type and the start point are ignored; the list is the same every time.
		return getAvailableMagazinesNumbers(result);
	}

    /**
     * return the available magazines
     * @param result
     * @return
     */
    @Override
    public ArrayListEx getAvailableMagazinesNumbers(SoapObject result){
    	// fake data
    	ArrayListEx r = new ArrayListEx();
    	// The first entry is added out of order (number 8 before 1) and lists 180 pages against 6
    	// for the rest. The cover path is relative to the endpoint, e.g. "8/cover.png".
    	r.add(new MagazineEntity("32","8","2011-08-01","Titulo: 120 paginas","180","180","COVER", "8/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(0)).log());
    	r.add(new MagazineEntity("25","1","2011-01-01","Titulo 1","10","6","COVER", "1/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("26","2","2011-02-01","Titulo 2","20","6","COVER","2/cover.png","","")); 
    	// Several of these log calls read an earlier index instead of the item just added, so the
    	// log can show the same magazine more than once.
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("27","3","2011-03-01","Titulo 3","30","6","COVER","3/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(2)).log());
    	r.add(new MagazineEntity("28","4","2011-04-01","Titulo 4","40","6","COVER","4/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(3)).log());
    	r.add(new MagazineEntity("29","5","2011-05-01","Titulo 5","40","6","COVER","5/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(4)).log());
    	r.add(new MagazineEntity("30","6","2011-06-01","Titulo 4","40","6","COVER","6/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(5)).log());
    	r.add(new MagazineEntity("31","7","2011-07-01","Titulo 7","70","6","COVER","7/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("33","9","2011-09-01","Titulo 9","90","6","COVER","9/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("34","10","2011-10-01","Titulo 10","100","6","COVER","10/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("35","11","2011-11-01","Titulo 11","110","6","COVER","11/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("36","12","2011-12-01","Titulo 12","120","6","COVER","12/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("37","13","2012-01-01","Titulo 13","130","6","COVER","13/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("38","14","2012-02-01","Titulo 14","140","6","COVER","14/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("39","15","2012-03-01","Titulo 15","150","6","COVER","15/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("40","16","2012-04-01","Titulo 16","160","6","COVER","16/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("41","17","2012-05-01","Titulo 17","170","6","COVER","17/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("42","18","2012-06-01","Titulo 18","180","6","COVER","18/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());
    	r.add(new MagazineEntity("43","19","2012-07-01","Titulo 19","190","6","COVER","19/cover.png","",""));
    	Helper.displayMessage(null, ((MagazineEntity) r.get(1)).log());

    	// 19 entries in all; number 8 comes first, so callers must not assume the list is sorted.
    	return r;
    }

	@Override
	public ArrayListEx fetchMagazinesPages(String deviceType, String idMagazine) {
	    ArrayListEx r = new ArrayListEx();
	    
	    // fake magazine pages
	    for (int i =0 ; i < 6;i++){
	    	// Page ids are "0" to "5". The file path is idMagazine + "/" + the page name from
	    	// makePageNumber, so magazine "3" gets paths like "3/" + makePageNumber(0).
	    	MagazinePageEntity newItem = new MagazinePageEntity(String.valueOf(i),idMagazine,idMagazine +"/" + MagazinePageEntity.makePageNumber(i),0); 
	    	r.add(newItem);
	    	System.out.println(newItem.log());
	    }
	    return r;
	}
	
	@Override
	public ArrayListEx getMagazinePages(SoapObject result) {
	    ArrayListEx r = new ArrayListEx();
		// Always empty; offline pages come from fetchMagazinesPages instead.
		return r;
	}
    
    /**
     * fetch an async piece of magazine using the BPF server
     * 
     * Get a piece of magazine into an URL and put it into the repository directory( idMagazine)
     * 
     * @param idMagazine
     * @param pageRequiredInOrder
     * @param inPageFileName
     * @return
     */
    @Override
    public boolean fetchNumber(String idMagazine, int pageRequiredInOrder, String inPageFileName){
    	boolean bResult = false;
    	// Uses the endpoint, so the remote path is endpoint + inFileName, and the file is stored
    	// locally under the page name for pageRequiredInOrder.
    	HttpFileDownloader handlerPageDownloader = new HttpFileDownloader(getEndPoint());
    	// The local name has to match what fetchMagazinesPages produces, because both use
    	// makePageNumber.
    	if(handlerPageDownloader.downloadFromUrl(idMagazine, inPageFileName, MagazinePageEntity.makePageNumber(pageRequiredInOrder))){
    		System.out.println("Getting image:id=" + idMagazine + ", pageName=" + MagazinePageEntity.makePageNumber(pageRequiredInOrder));
    		bResult=true;
    	}
	    return bResult;
    }
    
    /**
     * fetch an async cover of magazine using the BPF server
     * 
     * Get a cover of magazine into an URL and put it into the repository directory( idMagazine -> cover.png)
     * 
     * @param idMagazine
     * @param inIconPicture
     * @return
     */
    @Override
    public boolean fetchCoverPicture(String idMagazine, String inIconPicture){
    	// result is passed as null; getCoverPicture does not read it.
    	return getCoverPicture(null, idMagazine, inIconPicture);
    }
    
    /**
     * get a cover picture from the cache representation of Magazines, for outline 
     * that object is represented by a directory calles with its id, and cover.png file name
     * 
     * return true if it was downloaded
     * 
     */
	@Override
	public boolean getCoverPicture(String result,
			String idMagazine, String inIconPicture) {
		// from id, put a cover.png on its directory
    	boolean bResult=true;
    	HttpFileDownloader handlerDownloader = new HttpFileDownloader(getEndPoint());
    	// The cover is always stored as "cover.png" in the magazine's directory, whatever the
    	// remote name is.
    	bResult = handlerDownloader.downloadFromUrl(idMagazine, inIconPicture, "cover.png");
    	if(bResult) System.out.println("Cover picture:id=" + idMagazine + ", iconPicture=" + inIconPicture);
	    return bResult;
	}
}
