package fenrotro.google.market;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import fenrotro.google.market.Consts.PurchaseState;
import fenrotro.helpers.ArrayListEx;
import fenrotro.helpers.Helper;
import fenrotro.informationTechnology.InformationTechnologyApplication;
import fenrotro.model.MagazineEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An interface to the local SQLite database.
 */
public class PurchaseDatabase {
    private static final String TAG = "PurchaseDatabase";

    private static final String DATABASE_NAME = "purchase.db";
	private static String DB_PATH = "/data/data/fenrotro.elcronista/databases/";
	private static final int DATABASE_VERSION = 1;
    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
    private static final String PURCHASE_HISTORY_TABLE_NAME = "history";
    
    // These are the column names for the purchased items table and the purchase
    // history table
    static final String PURCHASED_PRODUCT_ID_COL = "_id";
    static final String PURCHASED_QUANTITY_COL = "quantity";
    static final String HISTORY_ORDER_ID_COL = "_id";
    static final String HISTORY_PRODUCT_ID_COL = "productId";
    static final String HISTORY_STATE_COL = "state";
    static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
    static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";
    private static final String[] HISTORY_COLUMNS = {
            HISTORY_ORDER_ID_COL, HISTORY_PRODUCT_ID_COL, HISTORY_STATE_COL,
            HISTORY_PURCHASE_TIME_COL, HISTORY_DEVELOPER_PAYLOAD_COL
    };
    private static final String[] PURCHASED_COLUMNS = {
            PURCHASED_PRODUCT_ID_COL, PURCHASED_QUANTITY_COL
    };
    
    public static final String DB_INITIALIZED = "db_initialized";

    private DatabaseHelper mDatabaseHelper = null;
    private SQLiteDatabase mDb = null;

   /**
    * Constructor : Open or create database
    */
    public PurchaseDatabase(Context context) {
    	mDatabaseHelper = new DatabaseHelper(context);
    	// Opening here runs onCreate on first use, so all three tables exist before any other
    	// method runs.
    	mDb = mDatabaseHelper.getWritableDatabase();
    }
    
    /**
     * Check db is open
     */
 	public void testOpen() {
		// Reopens only a handle that exists but was closed; a null mDb is left as it is.
		if (mDb != null && !mDb.isOpen()){
			mDb = mDatabaseHelper.getWritableDatabase();
    	}
	}
	
    /**
     * Runs at most once per install: the preference flag is written after the first pass, so later
     * calls skip the whole block.
     */
    public void init(){
    	boolean bDB_Initialized = false;
		bDB_Initialized = InformationTechnologyApplication.getPrefs().getBoolean(PurchaseDatabase.DB_INITIALIZED, false);
	    if(!bDB_Initialized){
	    	this.clearDataBase(); //if not initialized.
	    	Helper.displayMessage(null, "Restoring database");
			
	 	    SharedPreferences.Editor edit = InformationTechnologyApplication.getPrefs().edit();
		    edit.putBoolean(PurchaseDatabase.DB_INITIALIZED, true);
	        // commit() writes synchronously, so the flag is on disk before init returns.
	        edit.commit();
	    }    	
    }

    /**
     * Close the current database
     */
    public void close() {
        mDatabaseHelper.close();
    }
    
    public void copyDataBase() throws IOException {
        mDatabaseHelper.copyDataBase(mDb.getPath());
    }
    
    public void clearDataBase() {
        // onUpgrade only logs when the new version differs, so this call drops no tables and
        // clears nothing; rows from earlier runs stay in place.
        mDatabaseHelper.onUpgrade(mDb, 1, 2); //any version > 1.
    }
   
    /**
     * This is a helper class to manage database creation and version
     * management. This is required to use SQLite in Android. All database access
     * should go through this class.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
    	private final Context myContext;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.myContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPurchaseTable(db);
            createMagazineTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (newVersion != DATABASE_VERSION ) {
                Log.w(TAG, "Database upgrade from old: " + oldVersion + " to: " + newVersion);
            }
        }

         private void createPurchaseTable(SQLiteDatabase db) {
            // The order id is the primary key, so replace() on a repeated order overwrites its row
            // instead of adding one.
            db.execSQL("CREATE TABLE " + PURCHASE_HISTORY_TABLE_NAME + "("
                    + HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY, "
                    + HISTORY_STATE_COL + " INTEGER, "
                    + HISTORY_PRODUCT_ID_COL + " TEXT, "
                    + HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT, "
                    + HISTORY_PURCHASE_TIME_COL + " INTEGER)");

             // The product id is the primary key, so replace() keeps exactly one quantity row per
             // product.
             db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "("
                    + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY, "
                    + PURCHASED_QUANTITY_COL + " INTEGER)");
        }
         
    	private void createMagazineTable(SQLiteDatabase db) {
			// Every column is TEXT, so numbers, dates and flags come back as strings and compare
			// as strings in SQL.
			db.execSQL("CREATE TABLE magazine(idKey TEXT PRIMARY KEY, code TEXT, date TEXT, title TEXT, price TEXT, numberOfPages TEXT, state TEXT, coverURL TEXT, lastPageDownloaded TEXT, isfree TEXT)");
		}
    	
    	/**
    	 * Copies the open database file byte for byte into the magazine storage folder under the
    	 * same file name; the streams are closed even if a read or write throws.
    	 */
    	private void copyDataBase(String _srcDBpath) throws IOException{
    		//Open your local db as the input stream
    		InputStream myInput = new FileInputStream(_srcDBpath);
    		OutputStream myOutput = null;
    		try {
    			String directory = "";
    			// An empty directory name places the copy directly in the application's storage
    			// folder.
    			File destinationFile = new File(Helper.composeMagazineFile(directory, DATABASE_NAME));
    		
    			//Open the destination file on external storage as the output stream
    			myOutput = new FileOutputStream(destinationFile);

    			//transfer bytes from the inputfile to the outputfile
    			byte[] buffer = new byte[1024];
    			int length;
    			// read() returns -1 at end of stream, which ends the loop; a 0 from read would also
    			// end it.
    			while ((length = myInput.read(buffer))>0){
    				myOutput.write(buffer, 0, length);
    			}

    			//Close the streams
    			myOutput.flush();
    			myOutput.close();
    			myInput.close();  	
    		} finally {
    			try {
    				if (myOutput != null) myOutput.close();
    				myInput.close();
    			} catch (IOException e) {
    				// closing twice does nothing; an error here is ignored
    			}
    		}
    	}
    }

    private void insertOrder(String orderId, String productId, PurchaseState purchaseState,
            long purchaseTime, String developerPayload) {
        final ContentValues values = new ContentValues();
        values.put(HISTORY_ORDER_ID_COL, orderId);
        values.put(HISTORY_PRODUCT_ID_COL, productId);
        // Stores the enum ordinal, so reordering PurchaseState constants would change the meaning
        // of saved rows.
        values.put(HISTORY_STATE_COL, purchaseState.ordinal());
        values.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
        values.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
        // Replace any existing row. There should only be one of these.
        mDb.replace(PURCHASE_HISTORY_TABLE_NAME, null /* nullColumnHack */, values);
    }

    private void updatePurchasedItem(String productId, int quantity) {
        // A zero count removes the row, so queryAllPurchasedItems lists only products with at
        // least one counted order.
        if (quantity == 0) {
            mDb.delete(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_PRODUCT_ID_COL + "=?",
                    new String[] { productId });
        } else {
            final ContentValues values = new ContentValues();
            values.put(PURCHASED_PRODUCT_ID_COL, productId);
            values.put(PURCHASED_QUANTITY_COL, quantity);
            mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null /* nullColumnHack */, values);
        }
    }

    /**
     * This method is synchronized because there is a potential concurrency issue when updating
     * the quantity that is saved in the database. For example, there could be a race condition
     * if two new orders arrive in the following sequence:
     * 1) orderA of productM arrives and starts to get saved in DB
     * 2) orderB of productM arrives and starts to get saved in DB
     * 3) orderA computes the product quantity and finds it to be 1, based on existing records
     * 4) orderB computes the product quantity and finds it to be 1, also based on existing records
     * 5) orderA inserts its own record and then updates the PurchasedItem records with
     *    quantity 1
     * 6) orderB inserts its own record and then updates PurcahsedItem records with quantity 1.
     *
     * The select and the insert operations are not grouped as one transaction, hence a race
     * condition is possible. By making this method synchronized, we disallow the race condition
     * to occur.
     */
    public synchronized int updatePurchase(String orderId, String productId,
           PurchaseState purchaseState, long purchaseTime, String developerPayload) {
        // The order row is written before counting, so the count below already includes this
        // order.
        insertOrder(orderId, productId, purchaseState, purchaseTime, developerPayload);
        int quantity = 0;
        Cursor c = mDb.query(PURCHASE_HISTORY_TABLE_NAME, HISTORY_COLUMNS,
               HISTORY_PRODUCT_ID_COL + "=?", new String[] { productId }, null, null, null, null);
        try {
            if (c == null) {
                quantity = 0;
            } else {
                while (c.moveToNext()) {
                    // Index 2 is HISTORY_STATE_COL in HISTORY_COLUMNS; reordering that array
                    // breaks this read.
                    int stateOrdinal = c.getInt(2);
                    PurchaseState state = PurchaseState.valueOf(stateOrdinal);
                    // Refunded orders still count. For example, one PURCHASED, one REFUNDED and
                    // one other state gives quantity 2.
                    if (state == PurchaseState.PURCHASED ||
                            state == PurchaseState.REFUNDED) {
                        quantity++;
                    }
                }
                // Skipped when the cursor is null, so the purchased table keeps its old value and
                // 0 is returned.
                updatePurchasedItem(productId, quantity);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return quantity;
    }
    
    public Cursor queryAllPurchasedItems() {
        return mDb.query(PURCHASED_ITEMS_TABLE_NAME, PURCHASED_COLUMNS,
                null, null, null, null, null);
    }
    
    public Cursor queryAllMagazines() {
        return mDb.query("magazine", MagazineEntity.MAGAZINE_COLUMNS,
                null, null, null, null, null);
    }
    
    public void insertMagazine(String _idKey, String _code, String _date, String _title, String _price, String _numberOfPages, String _state, String _coverURL, String _lastPageDownloaded, String _isFree) {
        final ContentValues values = new ContentValues();
        values.put("idKey", _idKey);
        values.put("code", _code);
        values.put("date", _date);
        values.put("title", _title);
        values.put("price", _price);
        values.put("numberOfPages", _numberOfPages);
        values.put("state", _state);
        values.put("coverURL", _coverURL);
        values.put("lastPageDownloaded", _lastPageDownloaded);
        values.put("isfree", _isFree);
        mDb.replace("magazine", null /* nullColumnHack */, values);
	}

    public void dropTableMagazine()
    {
        mDb.execSQL("DROP TABLE IF EXISTS magazine");
        // Recreating straight after the drop leaves an empty magazine table rather than none.
        mDatabaseHelper.createMagazineTable(mDb);
    }

	public boolean deleteMagazine(String _magazineId) {
		boolean bResult = false;
		try{
			// Removing no row still counts as success; false means only that an exception was
			// thrown.
			mDb.execSQL("DELETE FROM magazine WHERE idKey = ?", new Object[] { _magazineId });
			bResult = true;
		} catch(Exception e){
            Helper.displayMessage(null, e.getMessage());
		}
		return bResult;
	}

	public MagazineEntity getMagazineByID(String _idKey) {
		MagazineEntity newItem = null;
        Cursor c = mDb.query("magazine",
                MagazineEntity.MAGAZINE_COLUMNS, "idKey=?", new String[] { _idKey }, null, null, null, null);
        try {
	        	// idKey is the primary key, so at most one row matches; null is returned when none
	        	// does.
	        	while (c.moveToNext()) {
					newItem = new MagazineEntity(c);
					Helper.displayMessage(null, "Loaded from DB: " + newItem.log());
				}
        } finally {
            if (c != null) {
                c.close();
            }
        }  
        return newItem;
	}
	
	/**
	 * Get all Magazine
	 * @return [ArrayListEx]
	 */
	public ArrayListEx getMagazineAll() {
		ArrayListEx result = new ArrayListEx();
        Cursor c = mDb.query("magazine",
                MagazineEntity.MAGAZINE_COLUMNS, null, null, null, null, null);
        try {
	        	while (c.moveToNext()) {
					MagazineEntity newItem = new MagazineEntity(c);
					result.add(newItem);
					Helper.displayMessage(null, "Loaded from DB: " + newItem.log());
				}
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
		return result;
	}

	/**
	 * Get all Saved Magazines
	 * @return [ArrayListEx] 
	 */
	public ArrayListEx loadSavedMagazines() {
		ArrayListEx result = new ArrayListEx();
		ArrayListEx allMagazines = getMagazineAll();
		MagazineEntity item = null;
		
		for(int i=0; i < allMagazines.size(); i++)
		{
			item = (MagazineEntity)allMagazines.get(i);
			// Keeps magazines that are acquired or still downloading and drops the rest, in table
			// order.
			if(    (   item.isAcquired() )
	            || (  ( item.isDownloading() )  )	  
			  ){    result.add(item);
			}
		}
		
		return result;
	}
}
