/*
 * Opens the lookup database "zalunu_static.db" at version 1 and turns an English country
 * translation into a lowercase, underscore-joined key.
 */
package android_support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StaticDataHelper extends DatabaseHelper {

	public StaticDataHelper(Context context) {
		super(context, "zalunu_static.db", null, 1);
		initialize();
	}
	
	/*
	 * Get normalized english country name.
	 */
	public String getNormalizedCountryName(String countryCode) {
		String countryName = null;
		Cursor cursor = null;

		SQLiteDatabase db = getReadableDatabase();
		try {
			// Looks up rows by country code and the language "en". The loop keeps the last row
			// read, so when several distinct names exist the final one wins. When no row matches,
			// the result stays null.
			cursor = db.rawQuery("SELECT distinct(country_translation_value) as country_name"
								+ " from country_translations "
								+ "where country_id =? AND "
								+ " country_translation_language=?",
					new String[]{countryCode, "en"});
			
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				countryName = cursor.getString(cursor.getColumnIndex("country_name"));
				cursor.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if(cursor!=null) {
				cursor.close();
			}
			// The database is closed after each lookup, so every call opens it again.
			if(db!=null) {
				db.close();
			}

		}
		
		// Worked example: "Korea, Republic of" turns into "Korea,_Republic_of", then
		// "Korea_Republic_of" once the comma is gone, then "korea_republic_of". A null name is
		// returned unchanged.
		return countryName != null ? countryName
				.replaceAll(" ", "_")
				.replaceAll("'", "_")
				.replaceAll("I", "i")
				.replaceAll(",", "")
				.replaceAll("\\(", "")
				.replaceAll("\\)", "")
				.replaceAll("_ _", "_")
				.replaceAll("__", "_")
				.toLowerCase() : countryName;
	}
	
}
