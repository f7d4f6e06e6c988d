/*
 * Creates and versions the local SQLite database "zalunu.db" at schema version 2. onCreate builds
 * nine tables: stations plus link and translation tables keyed by server ids. onUpgrade and
 * onDowngrade flag a static-database import, drop all nine tables, set needsRefresh and call
 * onCreate to rebuild them. Only onUpgrade and onDowngrade set needsRefresh, so only a rebuild
 * after a version change resets the first-sync preference and requests a station refresh. A fresh
 * install skips both.
 */
package android_support;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoritesDbHelper extends SQLiteOpenHelper {
	
	private Context context;
	/**
	 * False after construction; set true only by the upgrade and downgrade paths, just before they
	 * call onCreate, which reads it at its end.
	 */
	private boolean needsRefresh = false;

	public FavoritesDbHelper(Context context) {
		// Passing no cursor factory selects the default. Existing databases with a lower stored
		// version go through onUpgrade, and those with a higher one go through onDowngrade.
		super(context, "zalunu.db", null, 2);
        Logger.log("RefreshFavList constructor call");
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        Logger.log("RefreshFavList onCreate call");

        // The bracketed numbers give each column's position in a full-row cursor. Flags are stored
        // as 0/1 integers with defaults, so inserts may omit is_favorite, reported_as_down,
        // station_active and is_synced.
        db.execSQL("CREATE TABLE stations("
                    /* 0 */  + "_id INTEGER PRIMARY KEY, "			// Used as unique integer
                    /* 1 */	 + "server_id TEXT NOT NULL, "	   		// Unique station id on server
                    /* 2 */	 + "name TEXT NOT NULL, "            	// Station name
					/* 3 */	 + "type TEXT NOT NULL, "            	// Station Type code
					/* 4 */	 + "country TEXT NOT NULL, "			// Country code
					/* 5 */	 + "url TEXT NOT NULL, "				// Stream url
					/* 6 */	 + "logo TEXT NOT NULL, "				// Station Logo Url
					/* 7 */	 + "is_favorite INTEGER NOT NULL DEFAULT 0, "	// Answers does it belongs to favorites
					/* 8 */	 + "source_type TEXT NOT NULL, "
					/* 9 */   + "reported_as_down INTEGER NOT NULL DEFAULT 0, " // Has Station url user reported as down
					/* 10*/	 + "station_active INTEGER NOT NULL DEFAULT 1, "	// Is Station marked as down server side
                    /* 11*/   + "is_synced INTEGER NOT NULL DEFAULT 1"				// Is station synced

                    +")");

        // Has no primary key or uniqueness rule, so the same station and city pair can be stored
        // more than once.
        db.execSQL("CREATE TABLE stations_city("
                + "station_id INTEGER, "			// Unique station id on server
                + "city_name TEXT NOT NULL"
                +")");

        // Like the other link tables below, it has no foreign key, so station_id and genre_id are
        // not checked against existing rows.
        db.execSQL("CREATE TABLE stations_genre("
                + "station_genre_id INTEGER PRIMARY KEY, "			// Unique station_genre id on server
                + "genre_id INTEGER, "	   		// Unique genre id on server
                + "station_id INTEGER "	   		// Unique station id on server
                +")");

        db.execSQL("CREATE TABLE station_categories("
                + "station_category_id INTEGER PRIMARY KEY, "			// Unique station_category id on server
                + "category_id INTEGER, "	   		// Unique category id on server
                + "station_id INTEGER "	   		// Unique station id on server
                +")");

        db.execSQL("CREATE TABLE station_language("
                + "station_language_id INTEGER PRIMARY KEY, "			// Unique station_language id on server
                + "language_id INTEGER, "	   		// Unique language id on server
                + "station_id INTEGER "	   		// Unique station id on server
                +")");

		db.execSQL("CREATE TABLE category_translations("
				+ "category_translation_id INTEGER PRIMARY KEY, "
				+ "category_id INTEGER, "
				+ "category_translation_language TEXT NOT NULL, "	   		
				+ "category_translation_value TEXT NOT NULL"
				+")");

		db.execSQL("CREATE TABLE country_translations("
				+ "country_translation_id INTEGER PRIMARY KEY, "
				+ "country_id INTEGER, "
				+ "country_translation_language TEXT NOT NULL, "	   		
				+ "country_translation_value TEXT NOT NULL"
				+")");

		db.execSQL("CREATE TABLE genre_types("
				+ "genre_id INTEGER PRIMARY KEY, "
				+ "genre_name TEXT NOT NULL"
				+")");

		db.execSQL("CREATE TABLE language_translations("
				+ "language_translation_id INTEGER PRIMARY KEY, "
				+ "language_id INTEGER, "
				+ "language_translation_language TEXT NOT NULL, "
				+ "language_translation_value TEXT NOT NULL"
				+")");

		// Runs at the end of table creation, inside the open, so the first-sync flag is cleared
		// before the refresh request goes out.
		if (needsRefresh) {
            Logger.log("ProcessExeCheck refresh call db");
            AppPreferences.setFirstSyncPerformed(context, false);
            StationSyncAdapter.requestRefresh(context, true, false);
        }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log("RefreshFavList onUpgrade call");
		// Marks that the static data must be imported again, because every table dropped below
		// loses its rows.
		AppPreferences.setNeedToImportStaticDb(context, true);
		// Drops exactly the tables onCreate makes. Its CREATE TABLE statements lack IF NOT EXISTS
		// and would fail on any table still present.
		db.execSQL("DROP TABLE IF EXISTS stations");
		db.execSQL("DROP TABLE IF EXISTS stations_city");
		db.execSQL("DROP TABLE IF EXISTS stations_genre");
		db.execSQL("DROP TABLE IF EXISTS station_categories");
		db.execSQL("DROP TABLE IF EXISTS station_language");
		db.execSQL("DROP TABLE IF EXISTS category_translations");
		db.execSQL("DROP TABLE IF EXISTS country_translations");
		db.execSQL("DROP TABLE IF EXISTS genre_types");
        db.execSQL("DROP TABLE IF EXISTS language_translations");

		// Must be set before onCreate, because onCreate checks it only after creating the tables.
		needsRefresh = true;
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Overriding this replaces SQLiteOpenHelper's default of throwing on a downgrade with the
		// same drop-and-rebuild path as onUpgrade.
		AppPreferences.setNeedToImportStaticDb(context, true);
        Logger.log("RefreshFavList onDowngrade call");

		db.execSQL("DROP TABLE IF EXISTS stations");
		db.execSQL("DROP TABLE IF EXISTS stations_city");
		db.execSQL("DROP TABLE IF EXISTS stations_genre");
		db.execSQL("DROP TABLE IF EXISTS station_categories");
		db.execSQL("DROP TABLE IF EXISTS station_language");
		db.execSQL("DROP TABLE IF EXISTS category_translations");
		db.execSQL("DROP TABLE IF EXISTS country_translations");
		db.execSQL("DROP TABLE IF EXISTS genre_types");
        db.execSQL("DROP TABLE IF EXISTS language_translations");
		// Request refresh
		needsRefresh = true;
		onCreate(db);
    }

}
