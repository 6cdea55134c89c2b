/*
 * Copies a prebuilt SQLite database from the app assets into the app's databases directory and
 * wraps one shared read-write handle for queries and edits. createDataBase must run before any
 * query helper. If no file can be opened, it has SQLiteOpenHelper create an empty file, overwrites
 * that file with the asset, opens it and stamps DB_VERSION. Otherwise it opens the existing file
 * and calls onUpgrade, which replaces the file with the asset when the stored version is lower.
 * openDataBase and close keep a count across all threads plus a count per thread, so the handle
 * closes only when the last open is released.
 */
package com.cyrotor.android.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Setup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_CREATE_area_credit = "CREATE TABLE t_area_credit ([areaCreditId] INTEGER PRIMARY KEY, [areaCreditName] TEXT);";
	private static final String DATABASE_CREATE_area_price = "CREATE TABLE t_area_price ([_id] INTEGER PRIMARY KEY, [areaCreditId] TEXT, [price] TEXT, [variantId] TEXT);";
	private static final String DATABASE_CREATE_credit_profile = "CREATE TABLE [t_credit_profile] ( [_id] INTEGER PRIMARY KEY, [profileName] TEXT, [brandId] TEXT, [modelId] TEXT, [variantId] TEXT, [maThumbnailImg] TEXT, [vehiclePrice] TEXT, [city] TEXT, [acp] TEXT, [dp_percent] TEXT, [downPayment] TEXT, [timeInstallment] TEXT, [installment] TEXT, [totalFirstPayment] TEXT, [rate] TEXT, [modelName] TEXT, [creditProgramId] TEXT, [creditProgramName] TEXT, [isChangedDp] CHAR);";
	private static final String DATABASE_CREATE_credit_program = "CREATE TABLE t_credit_program ([_id] INTEGER PRIMARY KEY, [acpRate] TEXT, [administrationFee] TEXT, [creditProgramName] TEXT, [depreciationRateI] TEXT, [depreciationRateII] TEXT, [depreciationRateIII] TEXT, [depreciationRateIV] TEXT, [endPeriod] TEXT, [insuranceFee] TEXT, [insuranceRate] TEXT, [publishRate] TEXT, [startPeriod] TEXT, [tjhIIIFee] TEXT, [lastSynchronizeDate] TEXT);";
	private static final String DATABASE_CREATE_credit_program_model = "CREATE TABLE t_credit_program_model ([_id] INTEGER PRIMARY KEY, [creditProgramId] TEXT, [brandId] TEXT, [modelId] TEXT);";
	private static final String DATABASE_CREATE_last_synchronize_date = "CREATE TABLE t_last_synchronize_date ([methodName] TEXT PRIMARY KEY, [lastUpdateDate] TEXT);";
	private static final String DATABASE_CREATE_service_history = "CREATE TABLE t_service_history (read NUMERIC, _id INTEGER PRIMARY KEY, branchName TEXT, colorSign TEXT, kilometer TExT, lastModifiedDate TEXT, notes TEXT, pkbId TEXT, serviceAdvisorName TEXT, serviceDate TEXT, serviceDeliveryTime TEXT, serviceNo TEXT, serviceStatus TEXT, totalAmount TEXT, vin TEXT);";
	private static final String DATABASE_CREATE_service_material = "CREATE TABLE t_service_material (_id INTEGER PRIMARY KEY, materialAmount TEXT, materialDesc TEXT, pkbMaterialId TEXT, pkbOperationId TEXT);";
	private static final String DATABASE_CREATE_service_operation = "CREATE TABLE t_service_material (_id INTEGER PRIMARY KEY, materialAmount TEXT, materialDesc TEXT, pkbMaterialId TEXT, pkbOperationId TEXT);";
	private static final String DATABASE_CREATE_service_remminder = "CREATE TABLE t_service_reminder (read NUMERIC, vin TEXT, _id INTEGER PRIMARY KEY , messageAlert TEXT, reminderId TEXT);";
	private static final String TAG = "SQLITE";
	private static DBHelper mDBConnection;
	private static String DB_PATH = "";
	private static String DB_NAME = "awodb.sqlite";
	private static final int DB_VERSION = 2; // jika versi di db menjadi lebih
												// besar dari klo existing,
												// maka DB akan di overwrite
												// dengan yg berada di asset
	private SQLiteDatabase myDataBase;
	/**
	 * Counts unmatched openDataBase calls from every thread. The handle opens when this goes from
	 * 0 to 1 and closes when it falls back to 0. It is only touched inside the two synchronized
	 * methods.
	 */
	private int openCount;
	/** The opens each thread holds: a thread's surplus close() (callers close twice) releases nothing. */
	private final ThreadLocal<int[]> threadOpens = ThreadLocal.withInitial(() -> new int[1]);
	protected final Context ctx;

	/**
	 * The superclass is given version 1, not DB_VERSION. DB_PATH is static, so each new instance
	 * rewrites it from its package, for example "com.example.app" gives
	 * "/data/data/com.example.app/databases/".
	 */
	public DBHelper(Context ctx) {
		super(ctx, DB_NAME, null, 1);
		this.ctx = ctx;
		DB_PATH = "/data/data/"
				+ ctx.getApplicationContext().getPackageName() + "/databases/";

	}

	/**
	 * Creates the instance lazily, once per process. It is synchronized so two threads cannot
	 * build two instances. Only the first caller's context is kept, and later contexts are
	 * ignored.
	 */
	public static synchronized DBHelper getDBAdapterInstance(Context ctx) {
		if (mDBConnection == null) {
			mDBConnection = new DBHelper(ctx);
		}
		return mDBConnection;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {
		// False means the file is missing or could not be opened read-only. Both cases lead to the
		// asset copy.
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			// By calling this method and empty database will be created into
			// the
			// default system path of your application so we are gonna be able
			// to overwrite that database with our database.
			this.getReadableDatabase().close();
			try {
				copyDataBase();
				openDataBase();
				// Stamping the version makes a later createDataBase pass equal old and new
				// versions to onUpgrade, so the copied file is kept.
				myDataBase.setVersion(DB_VERSION);
			} catch (IOException e) {
				// IOException is turned into an unchecked Error, so copy failures on this path
				// reach callers as an Error.
				throw new Error("Error copying database");
			}
		} else {
			openDataBase();
			// The file's stored version decides the upgrade. For example, stored 1 against
			// DB_VERSION 2 replaces the file, while stored 2 leaves it alone.
			onUpgrade(myDataBase, myDataBase.getVersion(), DB_VERSION);
		}
	}

	/**
	 * Deletes only the main file at DB_PATH + DB_NAME without closing any handle. It returns false
	 * when the file is absent or cannot be removed.
	 */
	public boolean deleteDatabase() {
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.delete();
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			// Any SQLiteException here, whether the file is missing or unreadable, is treated as
			// "does not exist".
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database doesn't exist yet.
		}

		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException {
		// Open your local db as the input stream
		AssetManager am = ctx.getAssets();
		// The asset must have the same name as the on-device database file.
		InputStream myInput = am.open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the stream, so the loop copies in chunks of up to 1024
		// bytes. For example, a 2500-byte asset is written as 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	 public synchronized void openDataBase() throws SQLException {

		// Open the database; the shared instance keeps one handle while any user still has it open.
		String myPath = DB_PATH + DB_NAME;
		threadOpens.get()[0]++;
		// The first open (count 0 to 1) opens the file. Later opens reuse the handle unless it was
		// closed elsewhere, in which case a fresh handle replaces it. The thread's own count is
		// raised first so close can match it.
		if (openCount++ == 0 || myDataBase == null || !myDataBase.isOpen())
			myDataBase = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	/**
	 * Example: thread A opens, then B opens, giving a count of 2. A closes twice: the first close
	 * drops the count to 1, and the second is ignored because A's own count is 0. B's close then
	 * brings the count to 0 and closes the handle.
	 */
	@Override
	public synchronized void close() {

		// Closes the handle from openDataBase, and any handle the superclass opened, once its
		// last user closes it: another thread may still be querying the shared instance.
		if (threadOpens.get()[0] == 0)
			return;
		threadOpens.get()[0]--;
		if (--openCount > 0)
			return;
		if (myDataBase != null)
			myDataBase.close();

		// Also releases any handle the helper opened through getReadableDatabase or
		// getWritableDatabase.
		super.close();

	}

	/**
	 * The schema comes from the copied asset file, so there is nothing to create here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * createDataBase calls this directly with the file's stored version and DB_VERSION.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// jika version baru lebih besar dari lama maka hapus db lama , copy DB
		// dari assets
		if (newVersion > oldVersion) {
			// The file is deleted while myDataBase is still open on it. If deletion fails, the old
			// file stays and no copy is made.
			boolean delDB = deleteDatabase();
			if (delDB) {
				try {
					copyDataBase();
					// Closes the handle on the deleted file so that openDataBase opens the freshly
					// copied one.
					myDataBase.close();
					openDataBase();
					myDataBase.setVersion(DB_VERSION);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Unlike the write methods, this is not synchronized. The caller owns the returned cursor and
	 * must close it.
	 */
	public Cursor selectRecordsFromDB(String tableName, String[] tableColumns,
			String whereClase, String[] whereArgs, String groupBy,
			String having, String orderBy) {
		return myDataBase.query(tableName, tableColumns, whereClase, whereArgs,
				groupBy, having, orderBy);

	}

	/**
	 * Returns the number of rows changed. A null whereClause updates every row.
	 */
	public synchronized int updateRecordsInDB(String tableName,
			ContentValues initialValues, String whereClause, String[] whereArgs) {

		return myDataBase.update(tableName, initialValues, whereClause,
				whereArgs);

	}

	/**
	 * Returns the number of rows deleted. A null whereClause deletes every row.
	 */
	public synchronized int deleteRecordInDB(String tableName,
			String whereClause, String[] whereArgs) {
		return myDataBase.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * Runs SQL with ? placeholders bound from selArgv. The cursor stays open for the caller to
	 * close.
	 */
	public Cursor selectRecordsCursor(String query, String[] selArgv) {
		Cursor res = myDataBase.rawQuery(query, selArgv);
		return res;
	}

	/**
	 * Each row becomes a list of column values read with getString. For example, 2 rows of 3
	 * columns give two inner lists of size 3. No rows gives an empty outer list.
	 */
	public ArrayList<ArrayList<String>> selectRecordsArrayList(String query,
			String[] selArgv) {
		ArrayList<ArrayList<String>> resList = new ArrayList<ArrayList<String>>();
		ArrayList<String> cols = new ArrayList<String>();
		Cursor cursor = myDataBase.rawQuery(query, selArgv);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ArrayList<String> cols2 = new ArrayList<String>();
				for (int i = 0; i < cursor.getColumnCount(); i++)
					cols2.add(cursor.getString(i));
				resList.add(cols2);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return resList;
	}

	/**
	 * Keeps only the first column of each row, in cursor order.
	 */
	public List<String> selectRecordsList(String query, String[] selectionArgs) {

		List<String> list = new ArrayList<String>();
		Cursor cursor = myDataBase.rawQuery(query, selectionArgs);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return list;
	}

	/**
	 * Returns "" when no row has this key. Only the first matching row is read.
	 */
	public String getSetupParamValue(String i_param) {
		String query="select par_val from t_setup where par_key=?";
		String[] selectionArgs={String.valueOf(i_param)};
		String par_val="";
		Cursor cursor = myDataBase.rawQuery(query, selectionArgs);
		if (cursor.moveToFirst()) {
			par_val= cursor.getString(0);
		}
		cursor.close();
		return par_val;
		
	}

	/**
	 * Returns the new row id, or -1 when the insert fails.
	 */
	public synchronized long insertRecordsInDB(String tableName,
			String nullColumnHack, ContentValues values) {
		// Insert the row into your table
		return myDataBase.insert(tableName, nullColumnHack, values);
	}

	/**
	 * Inserts or updates a brand row with an empty brandId and the SELL_TO setup value. It then
	 * seeds t_city once, as tracked by a per-user value.
	 */
	private void upgradeData() {
		// upgrade satu" data existing ke database
		T_Brand t_brand = new T_Brand("", "", "", "false", "false", "false",
				"false", "false", "", "", "2010-01-01");
		if (this.isExist("select 1 from t_brand where brandId='"
				+ t_brand.brandId + "'")) {
			this.myDataBase.update("t_brand", t_brand.getContentValues(),
					"brandId='" + t_brand.brandId + "'", null);

		} else {
			this.myDataBase.insert("t_brand", null, t_brand.getContentValues());
		}

		T_Setup t_setup = new T_Setup("SELL_TO", "All");
		// The stored key is upper-cased before comparing, so a key saved in any letter case
		// matches "SELL_TO".
		if (this.isExist("select 1 from t_setup where upper(par_key)='"
				+ t_setup.par_key + "'")) {
			this.myDataBase.update("t_setup", t_setup.getContentValues(),
					"UPPER(par_key)='" + t_setup.par_key + "'", null);
		} else {
			this.myDataBase.insert("t_setup", null, t_setup.getContentValues());
		}
		
		//populate city
		String updateCode = Utility.getUserValue(ctx, "t_city.versionCode", "1");
		// "1" is the default, so the cities are seeded only while the stored version code is still
		// unset or "1".
		if (updateCode.equals("1")) {
			String cities[][] = {{"23","Aceh"},{"24","Ambon"},
				{"25","Anyer"},{"26","Bali"},{"27","Bandar Lampung"},
				{"28","Banjarmasin"},{"29","Banten"},{"30","Banyuwangi"},
				{"31","Batam"},{"32","Bontang"},{"33","Bukit Tinggi"},
				{"34","Cianjur"},{"35","Cikarang"},{"36","Cilacap"},
				{"37","Cilegon"},{"38","Cimahi"},{"39","Depok"},
				{"40","Garut"},{"41","Gombong"},{"42","Gresik"},
				{"43","Jambi"},{"44","Jimbaran"},{"45","Kadipaten"},
				{"46","Kebumen"},{"47","Kerobokan"},{"48","Klaten"},
				{"49","Kuningan"},{"50","Kupang"},{"51","Kuta"},
				{"52","Labuan"},{"53","Lahat"},{"54","Lampung"},
				{"55","Legian"},{"56","Lembang"},{"57","Lombok"},
				{"58","Majalengka"},{"59","Makassar"},{"60","Manado"},
				{"61","Mataram"},{"62","Mojokerto"},{"63","Nusa Dua"},
				{"64","Pandeglang"},{"65","Pasuruan"},{"66","Pekalongan"},
				{"67","Pekanbaru"},{"68","Pemalang"},{"69","Pematang Siantar"},
				{"70","Pontianak"},{"71","Prabu Mulih"},{"72","Probolinggo"},
				{"73","Puncak"},{"74","Puncak-Bogor"},{"75","Purwakarta"},
				{"76","Purwokerto"},{"77","Rantepao-Tana Toraja"},{"78","Samarinda"},
				{"79","Sanur"},{"80","Semarang"},{"81","Serang"},
				{"82","Sidoarjo"},{"83","Solo"},{"84","Subang"},
				{"85","Sukabumi"},{"86","Sumedang"},{"87","Sumenep"},
				{"88","Tabanan"},{"22","Tanjung Karang"},{"89","Tasikmalaya"},
				{"90","Tegal"},{"91","Toraja"},{"92","Ubud"},
				{"93","Ujung Pandang"},{"94","Yogyakarta"}
			  };
			for (String[] city : cities) {
				ContentValues cv = new ContentValues();
				cv.put("cityID", city[0]);
				cv.put("cityName", city[1]);
				try {
					this.myDataBase.insert("t_city", null, cv);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			// Set after the loop even if some inserts failed, so the seeding does not repeat.
			Utility.setUserValue(ctx, "t_city.versionCode", "2");
		}


	}

	/**
	 * Builds "select ifnull(max(col),'2010-01-01') from table" and appends table_where after one
	 * space, so table_where must carry its own WHERE keyword. An empty table or all-NULL column
	 * yields '2010-01-01'.
	 */
	public String getLastUpdateFromTable(String table_name,
			String last_sync_column_name, String table_where) {
		String lastUpdateDate = "";
		StringBuffer string_query = new StringBuffer("select ifnull(max("
				+ last_sync_column_name + "),'2010-01-01') from " + table_name);
		if (!"".equalsIgnoreCase(table_where))
			string_query.append(" " + table_where);

		String query = string_query.toString();
		String[] selectionArgs = null;
		Cursor cursor = myDataBase.rawQuery(query, selectionArgs);
		if (cursor.moveToFirst()) {
			lastUpdateDate = cursor.getString(0);
		}
		cursor.close();
		return lastUpdateDate;
	}

	/**
	 * True when the query returns at least one row. getCount forces the query to run.
	 */
	public boolean isExist(String query) {

		Cursor cursor = this.myDataBase.rawQuery(query, null);
		boolean ada = false;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				ada = true;
			}
			cursor.close();
		}
		return ada;

	}

	/**
	 * Each table is created only when sqlite_master has no table of that name, so repeated runs
	 * add nothing.
	 */
	private void upgradeNewTables() {
		String newTable[][] = { 
				{"t_variants_spec_awo", "CREATE TABLE t_variants_spec_awo (variantId TEXT, variantSpecCategory TEXT, variantSpecDetail TEXT, variantPrice TEXT)"},
				{"t_model_variants_awo", "CREATE TABLE t_model_variants_awo (_id INTEGER PRIMARY KEY, variantId TEXT, type TEXT, specification TEXT, indicatorPrice TEXT, modelId TEXT, name TEXT, mainImageUrl TEXT)"}
			};

		for (int i = 0; i < newTable.length; i++) {
			String cekTable = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"
					+ newTable[i][0] + "'";
			if (!isExist(cekTable)) {
				myDataBase.execSQL(newTable[i][1]);
			}
		}

	}
	
	/**
	 * Tables are added before columns, so a column step can rely on the new tables existing.
	 */
	public void checkUpgrade() {
		upgradeNewTables();
		upgradeNewColumns();
	}
	
	/**
	 * With an empty body, checkUpgrade only adds missing tables.
	 */
	private void upgradeNewColumns() {
		
	}
}
