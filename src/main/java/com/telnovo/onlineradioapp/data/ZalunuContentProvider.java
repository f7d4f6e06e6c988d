/*
 * Serves station data from a local SQLite database through content URIs. Each matched URI code
 * maps to a table or join and fixed filters built with SelectionBuilder. On creation it may copy
 * four translation and genre tables from a separate static database file, depending on a stored
 * version. Query cursors watch their own URI, while inserts, updates and deletes notify the
 * stations URI. During applyBatch those notifications are queued and sent after commit.
 */
package com.telnovo.onlineradioapp.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import android_support.AppPreferences;
import android_support.FavoritesDbHelper;
import android_support.Logger;
import android_support.RadioContract;
import android_support.SelectionBuilder;
import android_support.StaticDataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Content provider
 */
public class ZalunuContentProvider extends ContentProvider {

	/**
	 * Gives access to the main database, used by every query, write and batch.
	 */
	public FavoritesDbHelper dbHelper;
	/**
	 * True only while applyBatch runs its operations; it tells notifyUriChanged to queue
	 * notifications instead of sending them.
	 */
	private boolean batchMode = false;
	/**
	 * Created by the first notification queued in batch mode; it holds each URI at most once.
	 */
	private List<Uri> pendingUris;

	/**
	 * "#" matches only numeric segments and "*" matches any one segment, so stations/favorites
	 * cannot be taken as stations/#. A code with no case in a method falls to that method's
	 * default and throws IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "stations", 1);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "stations/all_active_in_active", 20);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "stations/search_active_in_active", 21);
		
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "stations/type/*", 2);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "stations/type/*/#", 202);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "stations/#", 3);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "stations/favorites", 4);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "stations/by_type_except_id/*/#", 5);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "stations/favorites/*", 6);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "station_category", 8);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "station_category/#", 7);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "station_language", 10);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "station_language/#", 9);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "station_genre", 12);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "station_genre/#", 11);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "station_city", 14);
		URI_MATCHER.addURI("com.telnovo.onlineradioapp.data", "station_city/#", 13);
	}
	
	@Override
	public boolean onCreate() {
		dbHelper = new FavoritesDbHelper(getContext());
		refreshStaticDataIfNeeded();
		return true;
	}
	
	private void refreshStaticDataIfNeeded() {
		// Imports when the preference flag asks for it or the stored version is not 2.
		// insertStaticData then clears the flag and stores 2, so the import does not repeat until
		// one of these changes.
		if (AppPreferences.needsStaticDbImport(getContext())
				|| AppPreferences.getCurrentDbVersion(getContext()) != 2) {
			insertStaticData();
		}
	}
	
	private void insertStaticData() {
		Logger.log("RefreshFavList insertStaticData");
        StaticDataHelper staticDataHelper = new StaticDataHelper(getContext());
    	// Opening and closing the helper's database first lets any setup it does on open finish
    	// before the file is attached below.
    	staticDataHelper.getReadableDatabase().close();
    	
    	SQLiteDatabase db = dbHelper.getWritableDatabase();

        String staticDbFileName = getContext().getDatabasePath("zalunu_static.db").toString();
        // ATTACH makes the static file's tables available as staticDB.<table> on this connection;
        // the path is bound as an argument.
        db.execSQL("ATTACH DATABASE ? AS " + "staticDB", new String[] { staticDbFileName });

        // The four deletes and four copies are committed together, only once
        // setTransactionSuccessful is reached.
        db.beginTransaction();

        // Each table is emptied before it is refilled, so rows are replaced in full, not merged;
        // the logged numbers are the rows removed.
        long categoryTranslationsAffected = db.delete("category_translations", null, null);
        long countryTranslationsAffected = db.delete("country_translations", null, null);
        long genreTranslationsAffected = db.delete("genre_types", null, null);
        long languageTranslationsAffected = db.delete("language_translations", null, null);
        Logger.log("RefreshFavList insertStaticData affected " + 
        		categoryTranslationsAffected + " " + 
        		countryTranslationsAffected + " " + 
        		genreTranslationsAffected + " " +
        		languageTranslationsAffected);

        // SELECT * copies columns by position, so each main table needs the same column order as
        // its staticDB copy.
        String sql = "INSERT INTO category_translations SELECT * FROM " + "staticDB" + "." + "category_translations";
        db.execSQL(sql);

        sql = "INSERT INTO country_translations SELECT * FROM " + "staticDB" + "." + "country_translations";
        db.execSQL(sql);

        sql = "INSERT INTO genre_types SELECT * FROM " + "staticDB" + "." + "genre_types";
        db.execSQL(sql);

        sql = "INSERT INTO language_translations SELECT * FROM " + "staticDB" + "." + "language_translations";
        db.execSQL(sql);

        db.setTransactionSuccessful();
        db.endTransaction();

        // Comes after endTransaction, because SQLite refuses DETACH inside an open transaction.
        db.execSQL("DETACH DATABASE " + "staticDB");
        db.close();
        Logger.log("RefreshFavList insertStaticData DONE");
        // Preferences change only after the copy finishes, so an exception earlier leaves the
        // import due again on the next creation.
        AppPreferences.setNeedToImportStaticDb(getContext(), false);
        AppPreferences.setCurrentDbVersion(getContext(), 2);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Each case sets the table or join and its fixed filter; the caller's selection is added
		// after the switch.
		SelectionBuilder queryBuilder = new SelectionBuilder();

		switch (URI_MATCHER.match(uri)) {
			case 1: // stations
				queryBuilder.setTables("stations");
				// Station lists show only rows with station_active = 1; code 20 is the only
				// station path without this filter.
				queryBuilder.where("station_active = ? ", "1");
				break;
			case 21: // stations/search_active_in_active
				// LEFT JOINs keep stations that lack country, category, language, genre or city
				// rows. A station with several links can appear once for each matching
				// combination.
				String sqlTables = "stations s" 
						+ "  LEFT JOIN country_translations coun_tra ON coun_tra.country_id=s.country" 
						+ "  LEFT JOIN station_categories sc ON sc.station_id=s.server_id" 
						+ "  LEFT JOIN category_translations cat_tra ON cat_tra.category_id=sc.category_id"
						+ "  LEFT JOIN station_language sta_lng ON sta_lng.station_id=s.server_id" 
						+ "  LEFT JOIN language_translations lgn_tra ON lgn_tra.language_id=sta_lng.language_id"
						+ "  LEFT JOIN stations_genre sta_gen ON sta_gen.station_id=s.server_id" 
						+ "  LEFT JOIN genre_types gen_type ON gen_type.genre_id=sta_gen.genre_id" 
						+ " LEFT JOIN stations_city sta_ct ON sta_ct.station_id=s.server_id ";
				
				queryBuilder.setTables(sqlTables);
				
				queryBuilder.where("station_active = ? ", "1");
				break;
			case 20: // stations/all_active_in_active
				queryBuilder.setTables("stations");
				break;
			case 2: // stations/type/*
				// The last segment is the station type. A selection that mentions category_id or
				// language_id replaces the country join with that join and picks the matching
				// translation-language column.
				final String type = uri.getLastPathSegment();
				String tableJoin = countryJoin();
				String currentLanguage = "country_translation_language";
				
				// Category is tested first, so a selection that names both ids uses the category
				// join.
				if(selection != null && selection.contains("category_id"))
				{
					tableJoin = categoryJoin();
					currentLanguage = "category_translation_language";
				}
				else if(selection != null && selection.contains("language_id")) {
					tableJoin = languageJoin();
					currentLanguage = "language_translation_language";
				}
				queryBuilder.setTables(tableJoin);
				
				// The placeholders take the type, "1" for active, and the current language code as
				// the translation language.
				queryBuilder.where("type = ? AND station_active = ? AND " + currentLanguage + " =? ", type, "1", AppPreferences.getCurrentLanguageCode(getContext()));
				break;
			case 202: // stations/type/*/#
				List<String> segments = uri.getPathSegments();
				// For stations/type/X/3, stationType is "X" and viewType is "3".
				final String stationType = segments.get(segments.size() - 2);			
				final String viewType = uri.getLastPathSegment();
				String tableJoinCat = countryJoin();
				String currentLanguageCat = "country_translation_language";
				// View type 3 picks the language join, 2 the category join, and any other value
				// keeps the country join.
				if(viewType.equalsIgnoreCase("3"))
				{
					tableJoinCat = languageJoin();
					currentLanguageCat = "language_translation_language";
				}
				else if(viewType.equalsIgnoreCase("2"))
				{
					tableJoinCat = categoryJoin();
					currentLanguageCat = "category_translation_language";
				}
				else
				{
					currentLanguageCat = "country_translation_language";
				}
				queryBuilder.setTables(tableJoinCat);
				queryBuilder.where("type = ? AND station_active = ? AND " + currentLanguageCat + " =? ", stationType, "1", AppPreferences.getCurrentLanguageCode(getContext()));
				break;
			case 3: // stations/#
				queryBuilder.setTables("stations");
				// An inactive station gives an empty cursor even if its _id exists.
				queryBuilder.where("_id = ? AND station_active = ? ",
						uri.getLastPathSegment(), "1");
				break;
			case 4: // stations/favorites
				queryBuilder.setTables("stations");
				// Any positive is_favorite counts here, while code 6 requires exactly 1.
				queryBuilder.where("is_favorite > 0 AND station_active = ? ", "1");
				break;
			case 5: // stations/by_type_except_id/*/#
				queryBuilder.setTables("stations");
				// For stations/by_type_except_id/pop/7, the type is "pop" and _id 7 is left out,
				// giving the other active stations of that type.
				queryBuilder.where("type = ? AND station_active = ? AND _id <> ?",
						uri.getPathSegments().get(uri.getPathSegments().size() - 2), "1", uri.getLastPathSegment());
				break;
			case 6: // stations/favorites/*
				queryBuilder.setTables("stations");
				queryBuilder.where("type = ? AND is_favorite = ? AND station_active = ? ", uri.getLastPathSegment(),  "1", "1");
				break;
            // Link-table lookups filter by the station_id in the path, with no active-station
            // check.
            case 7: // station_category/#
                queryBuilder.setTables("station_categories");
                queryBuilder.where("station_id = ? ", uri.getLastPathSegment());
                break;
            case 9: // station_language/#
                queryBuilder.setTables("station_language");
                queryBuilder.where("station_id = ? ", uri.getLastPathSegment());
                break;
            case 11: // station_genre/#
                queryBuilder.setTables("stations_genre");
                queryBuilder.where("station_id = ? ", uri.getLastPathSegment());
                break;
            case 13: // station_city/#
                queryBuilder.setTables("stations_city");
                queryBuilder.where("station_id = ? ", uri.getLastPathSegment());
                break;
            default:
				throw new IllegalArgumentException("Uri " + uri + " is not supported");
		}

		queryBuilder.where(selection, selectionArgs);
		Cursor cursor = queryBuilder.query(dbHelper.getReadableDatabase(), projection, sortOrder);
		// Registers the cursor on the requested URI so a matching notifyChange can make its
		// observers reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		Logger.log("RefreshFavList InsertData getType " + uri);
		String result;

		switch (URI_MATCHER.match(uri)) {
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 202:
				result = "vnd.android.cursor.dir/vnd.com.telnovo.onlineradioapp.data.stations";
				break;
			case 3:
				result = "vnd.android.cursor.item/vnd.com.telnovo.onlineradioapp.data.station";
				break;
			default:
				throw new IllegalArgumentException("Uri " + uri + " is not supported");
		}

		Logger.log("RefreshFavList  result return " + result);
		return result;
	}

	/**
	 * Apply the given set of operations atomically within a SQLite transaction
	 * to guarantee either all operations succeed or all fail.
	 * 
	 * @param list The operations to apply
	 * @return A result array with each entry corresponding to a result for
	 *         each operation performed.
	 * @throws android.content.OperationApplicationException
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> list) throws OperationApplicationException {
		ContentProviderResult[] results;
		int numOperations;

		// All operations run on one writable database in a single transaction. Their insert,
		// update and delete calls come back into this provider, which queues notifications while
		// batchMode is set.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			batchMode = true;
			numOperations = list.size();
			results = new ContentProviderResult[numOperations];

			for (int i = 0; i < numOperations; i++) {
				// Passing results and the index lets an operation use back-references to results
				// of earlier operations in the same batch.
				results[i] = list.get(i).apply(this, results, i);
			}
			db.setTransactionSuccessful();
			batchMode = false;

			// Send content update notification
			if ((pendingUris == null) || (getContext() == null)) {
				if (getContext() != null) {
					getContext().getContentResolver().notifyChange(RadioContract.StationUris.contentUri, null);
				}
			} else {
				synchronized(pendingUris) {
					for (Uri itemUri : pendingUris) {
						getContext().getContentResolver().notifyChange(itemUri, null);
					}
				}
			}
		} finally {
			// Runs even when an operation throws; nothing is committed then, because
			// setTransactionSuccessful was never reached.
			batchMode = false;
			db.endTransaction();
		}
		return results;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SelectionBuilder queryBuilder = new SelectionBuilder();

		switch (URI_MATCHER.match(uri)) {
			case 3: // stations/#
				queryBuilder.setTables("stations");
				queryBuilder.where("_id = ?", uri.getLastPathSegment());
				break;
            case 7: // station_category/#
                queryBuilder.setTables("station_categories");
                queryBuilder.where("station_id = ?", uri.getLastPathSegment());
                break;
            case 9: // station_language/#
                queryBuilder.setTables("station_language");
                queryBuilder.where("station_id = ?", uri.getLastPathSegment());
                break;
            case 11: // station_genre/#
                queryBuilder.setTables("stations_genre");
                queryBuilder.where("station_id = ?", uri.getLastPathSegment());
                break;
            case 13: // station_city/#
                queryBuilder.setTables("stations_city");
                queryBuilder.where("station_id = ?", uri.getLastPathSegment());
                break;
            default:
				throw new IllegalArgumentException("Uri " + uri + " is not supported");
		}

		// Delete accepts only a single station or one station's link rows, never the whole
		// stations table.
		queryBuilder.where(selection, selectionArgs);
		int deleteCount = queryBuilder.delete(dbHelper.getWritableDatabase());
		// Notifies only when rows were removed, and always on the stations URI, whatever table
		// changed.
		if (deleteCount > 0){
			notifyUriChanged(RadioContract.StationUris.contentUri);
		}
				
		return deleteCount;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result;

		// The returned URI is built from the new row id; SQLiteDatabase.insert returns -1 on
		// failure, and that value is passed on unchanged.
		switch (URI_MATCHER.match(uri)) {
			case 1: // stations
				result = RadioContract.StationUris.getUriForId(dbHelper.getWritableDatabase().insert(
                        "stations", null, values));
				break;
            case 8: // station_category
                result = RadioContract.StationCategoryUris.getUriForId(dbHelper.getWritableDatabase().insert(
                        "station_categories", null, values));
                break;
            case 10: // station_language
                result = RadioContract.StationLanguageUris.getUriForId(dbHelper.getWritableDatabase().insert(
                        "station_language", null, values));
                break;
            case 12: // station_genre
                result = RadioContract.StationGenreUris.getUriForId(dbHelper.getWritableDatabase().insert(
                        "stations_genre", null, values));
                break;
            case 14: // station_city
                result = RadioContract.StationCityUris.getUriForId(dbHelper.getWritableDatabase().insert(
                        "stations_city", null, values));
                break;
			default:
				throw new IllegalArgumentException("Uri " + uri + " is not supported");
		}
		// Sent after every matched insert, without checking the returned id.
		notifyUriChanged(RadioContract.StationUris.contentUri);
		return result;
	}

	/**
	 * Invokes ContentResolver.notifyChange(). Immediate if not in a {@link #applyBatch(java.util.ArrayList)}
	 * operation, otherwise changes are queued to be executed when the batch operation
	 * is completed.
	 */
	protected void notifyUriChanged(Uri uri) {
		// In batch mode the URI is only recorded, with duplicates dropped, and applyBatch sends
		// them after commit.
		if (batchMode) {
			if (pendingUris == null) {
				pendingUris = new ArrayList<Uri>();
			}
			synchronized(pendingUris) {
				if (!pendingUris.contains(uri))
					pendingUris.add(uri);
			}
		} else {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SelectionBuilder queryBuilder = new SelectionBuilder();

		// Allows one station by id, or through code 1 all stations limited only by the caller's
		// selection; no active filter is added here.
		switch (URI_MATCHER.match(uri)) {
			case 3: // stations/#
				queryBuilder.setTables("stations");
				queryBuilder.where("_id = ?", uri.getLastPathSegment());
				break;
			case 1: // stations
				queryBuilder.setTables("stations");
				break;
			default:
				throw new IllegalArgumentException("Uri " + uri + " is not supported");
		}
		queryBuilder.where(selection, selectionArgs);
		int updateCount = queryBuilder.update(dbHelper.getWritableDatabase(), values);
		if (updateCount > 0){
			notifyUriChanged(RadioContract.StationUris.contentUri);
		}
		Logger.log("RefreshFavList update");
		return updateCount;
	}
	
	/**
	 * Inner joins keep only stations with at least one language link and translation, one row per
	 * translation. The query then filters on language_translation_language.
	 */
	private String languageJoin()
	{
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("stations");
		queryBuilder.append(" JOIN station_language ON stations.server_id").append(" = ").append("station_language.station_id");
		queryBuilder.append(" JOIN language_translations ON language_translations.language_id = station_language.language_id");
		return queryBuilder.toString();
	}
	
	/**
	 * Same pattern as the language join: one row per category translation, and stations without a
	 * category link drop out.
	 */
	private String categoryJoin()
	{
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("stations");
		queryBuilder.append(" JOIN station_categories ON stations.server_id").append(" = ").append("station_categories.station_id");
		queryBuilder.append(" JOIN category_translations ON category_translations.category_id = station_categories.category_id");
		return queryBuilder.toString();
	}
	
	/**
	 * Joins each station to its country's translation rows through stations.country; stations
	 * without a matching row drop out.
	 */
	private String countryJoin() {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("stations");
		queryBuilder.append(" JOIN country_translations").append(" ON ").append("stations.country = country_translations.country_id");
		return queryBuilder.toString();
	}

}
