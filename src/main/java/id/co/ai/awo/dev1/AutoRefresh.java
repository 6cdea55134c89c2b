/*
 * Starts background re-syncs of contact, news and catalogue data when enough time has passed since
 * each was last stored. Each refresh method takes the difference that Utility.getMinDiff gives
 * between a table's last-update value and the date read when the object was built, and compares it
 * with an interval from the setup parameters. It launches its AsyncTask only when the difference
 * reaches that interval. The tasks call the webservice classes for each brand read from the local
 * database, and they clear their field in this object when they finish or are cancelled.
 */
package id.co.ai.awo.dev1;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Model;

import id.co.ai.awo.dev1.catalog.CatalogueGroup;
import id.co.ai.awo.dev1.catalog.webservice.GetBIA;
import id.co.ai.awo.dev1.contact.webservice.GetBranchList;
import id.co.ai.awo.dev1.contact.webservice.GetPoiList;
import id.co.ai.awo.dev1.contact.webservice.GetPoiSubMasterList;
import id.co.ai.awo.dev1.news.webservice.GetNews;

import java.util.ArrayList;
import java.util.List;

public class AutoRefresh {

	private Context ctx;
	/**
	 * Read once in the constructor, so every refresh method on one instance measures against the
	 * same moment.
	 */
	private String sCurrDate;
	private TaskRefreshContact _taskRefreshContact=null;
	private TaskRefreshNews _taskRefreshNews=null;
	private TaskRefreshBIA _taskRefreshBIA=null;

	public AutoRefresh(Context ctx) {
		this.ctx = ctx;
		sCurrDate = Utility.getCurrentDate();
	}

	public void refreshContact() {

		String sContactDate = Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", "");
		int iDiffContact = Utility.getMinDiff(sContactDate, sCurrDate);

		// sync interval is read from the setup parameters
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		dbHelper.openDataBase();
		String sContactInterval = dbHelper.getSetupParamValue("SYNC_PERIOD_CONTACT");
		dbHelper.close();

		// A missing or non-numeric SYNC_PERIOD_CONTACT value makes Integer.parseInt throw
		// NumberFormatException, and this method does not catch it.
		int iContactInterval = Integer.parseInt(sContactInterval);

		// An equal value counts as due: with an interval of 60 and a difference of 60 the task
		// starts, and with 59 it does not.
		if (iDiffContact >= iContactInterval) {
			_taskRefreshContact = new TaskRefreshContact();
			_taskRefreshContact.execute();
		}

	}

	public void refreshNews() {
		String sNewsDate = Utility.getLastUpdateDateFromTable(ctx, "t_news_brand", "lastSynchronizeDate", "");
		int iDiffNews = Utility.getMinDiff(sNewsDate, sCurrDate);

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		dbHelper.openDataBase();
		String sNewsInterval = dbHelper.getSetupParamValue("SYNC_PERIOD_NEWS");
		dbHelper.close();

		int iNewsInterval = Integer.parseInt(sNewsInterval);

		if (iDiffNews >= iNewsInterval ) {
			_taskRefreshNews = new TaskRefreshNews();
			_taskRefreshNews.execute();
		}

	}

	public void refreshBIA() {
		String sBIADate = Utility.getLastUpdateDateFromTable(ctx, "t_model", "lastSynchDate", "");
		int iDiffBIA = Utility.getMinDiff(sBIADate, sCurrDate);

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		dbHelper.openDataBase();
		String sCatalogInterval = dbHelper.getSetupParamValue("SYNC_PERIOD_CATALOG");
		dbHelper.close();

		int iCatalogInterval = Integer.parseInt(sCatalogInterval);

		if (iDiffBIA >= iCatalogInterval) {
			_taskRefreshBIA = new TaskRefreshBIA();
			_taskRefreshBIA.execute();
		}
	}

	/**
	 * Returns the upper-cased brand names from t_brand sorted by brand name; if the query throws,
	 * the empty list created above is returned and the database is still closed in finally.
	 */
	private List<String> loadBrandNameLogo() {
		List<String> _list = new ArrayList<String>();
		String query;
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();
			query = "select UPPER(brandName) brandName from t_brand order by brandName ASC";
			_list = dbHelper.selectRecordsList(query, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return _list;
	}

	/**
	 * Ordered by brand name like loadBrandNameLogo, so index i in both lists refers to the same
	 * brand. Used by the news task.
	 */
	private List<String> loadBrandIdLogo() {
		List<String> _list = new ArrayList<String>();
		String query;
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();
			query = "select UPPER(brandId) brandId from t_brand order by brandName ASC";
			_list = dbHelper.selectRecordsList(query, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return _list;
	}

	public class TaskRefreshBIA extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Whether the task is cancelled or finishes, its field in the outer object goes back
			// to null.
			_taskRefreshBIA = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String response = "";

				// The catalogue's brands, each refreshed through the catalogue's own sync
				// (GetBIA, as BrandsActivity.TaskDownloadBIA runs it) with the app's Context.
				ArrayList<T_Brand> brands = Utility.getBrandListAWOFromDB(ctx, Constan.getApp().equalsIgnoreCase("Auto2000"));
				// Every brand's models and last sync date are read before the first sync, which
				// stamps every t_model row.
				List<ArrayList<T_Model>> models = new ArrayList<ArrayList<T_Model>>();
				List<String> lastSynchDates = new ArrayList<String>();
				for (T_Brand brand : brands) {
					ArrayList<T_Model> t_model = CatalogueGroup.getModelListFromDB(ctx, brand.brandName);
					// This starting value is kept when a brand has no models or none with a date.
					// Dates are compared as strings, which orders them by time only while every
					// value shares the same year-month-day layout. Example: rows "2012-03-05" and
					// null give "2012-03-05", and no rows give "2010-01-01".
					String lastSynchDate = "2010-01-01";
					for (T_Model model : t_model)
						if (model.lastSynchDate != null && model.lastSynchDate.compareTo(lastSynchDate) > 0) lastSynchDate = model.lastSynchDate;
					models.add(t_model);
					lastSynchDates.add(lastSynchDate);
				}

				for (int i = 0; i < brands.size(); i++) {
					new GetBIA(ctx, brands.get(i).brandId, lastSynchDates.get(i), brands.get(i).brandName, models.get(i),
							CatalogueGroup.getModelInActionFromDB(ctx, models.get(i))).reqGetBIASync();
					// The result is "DONE" once at least one brand has been synced; with no brands
					// it stays the empty string, and any exception makes the task return null.
					response = "DONE";
				}
				return response;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_taskRefreshBIA = null;
		}

	}

	public class TaskRefreshContact extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			_taskRefreshContact = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String response = "";

				List<String> _LogoList = loadBrandNameLogo();
				// Every brand is sent the same contact last-update date, read once before the first
				// brand's sync stamps the rows.
				String sContactDate = Utility.getLastUpdateDateFromTable(ctx, "t_contact", "lastUpdate", "");

				for (int i = 0; i < _LogoList.size(); i++) {
					// Each upper-cased brand name gets its own GetBranchList request, all sent the
					// single date read above.
					GetBranchList gbl = new GetBranchList(ctx, (_LogoList.get(i)).toString(), sContactDate);

					// the result of a branch sync is not evaluated
					if (gbl.reqGetBranchList()) {
					}

				}

				// The POI sub-master and POI dates are read only here, after all branch syncs have
				// run. The POI list is requested only when the sub-master sync succeeds, so the
				// response names whichever of the two steps failed first.
				GetPoiSubMasterList gpsml = new GetPoiSubMasterList(ctx, Utility.getLastUpdateDateFromTable(ctx,
						"t_poi_submaster", "lastSynchronizeDate", ""));

				if (gpsml.reqGetPoiSubMasterList()) {
					GetPoiList gpl = new GetPoiList(ctx, Utility.getLastUpdateDateFromTable(ctx, "t_poi",
							"lastSynchronizeDate", ""));
					if (gpl.reqGetPoiList()) {
						response = "DONE";
					} else{
						response = "Request Sync POI Data Failed";
					}

				} else{
					response = "Request Sync POI Sub Master Data Failed";
				}

				return response;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_taskRefreshContact = null;
		}

	}

	public class TaskRefreshNews extends AsyncTask<Void, Void, String> {

		ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
			_taskRefreshNews = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				String response = "";

				List<String> _LogoList = new ArrayList<String>();
				// The empty list is replaced at once by the brand ids, upper-cased and in
				// brand-name order.
				_LogoList = loadBrandIdLogo();

				for (int i = 0; i < _LogoList.size(); i++) {
					// Unlike the contact task, each brand's news date is read just before that
					// brand's own request, filtered by its id.
					GetNews gn = new GetNews(ctx, (_LogoList.get(i)).toString(), Utility.getLastUpdateDateFromTable(ctx,
							"t_news_brand", "lastSynchronizeDate", "where brandId = '"+(_LogoList.get(i)).toString()+"'"));

					// response is overwritten for every brand, so only the last brand decides it:
					// ids A then B, where A succeeds and B fails, give "Request Sync News Data
					// Failed".
					if (gn.reqGetNewsSync()) {
						response = "DONE";
					} else{
						response = "Request Sync News Data Failed";
					}

				}

				return response;


			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			_taskRefreshNews = null;
		}

	}
}
