/*
 * A sync adapter that keeps the content provider's station tables in step with a remote station
 * list. Static helpers first make sure the sync account exists with a one-day periodic sync, then
 * request manual, expedited syncs whose extras carry boolean flags. onPerformSync reads those
 * flags and chooses either a full station download or a status-only update from JSON passed in the
 * extras. A full download parses server JSON into Station objects keyed by station id and compares
 * them with active local rows. Changed rows are updated and every matched row has its category,
 * language, genre and city links rebuilt. Rows the server no longer lists are deleted, and
 * remaining server stations are inserted, all in one batch.
 */
package android_support;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.telnovo.onlineradioapp.sync.ZalunuAccountService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationSyncAdapter extends BaseSyncAdapter {
	private static final String TAG = StationSyncAdapter.class.getSimpleName();
	/**
	 * Ensures the sync account has been created and its daily station sync is scheduled
	 */
	private static void ensureSyncAccount(Context context) {
		final Account account = ZalunuAccountService.getAccount();
		// Get an instance of the Android account manager
		final AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

		// The account counts as set up only when the first account of this type has the same name.
		// Otherwise the else branch tries to add it.
		final Account[] accountList = accountManager.getAccountsByType(account.type);

		if (accountList.length > 0 && account.name.equals(accountList[0].name)) {

			final String authority = "com.telnovo.onlineradioapp.data";

			List<PeriodicSync> syncList = ContentResolver.getPeriodicSyncs(account, authority);

			for (PeriodicSync syncTask : syncList) {
				boolean downloadStations = syncTask.extras.getBoolean("downloadStations");

				// 86400 seconds is one day. A download sync with any other period is removed and
				// re-added with a one-day period. removePeriodicSync matches on account, authority
				// and extras, so the new bundle carries the same downloadStations flag as the
				// existing sync.
				if (downloadStations && syncTask.period != 86400L) {
					Bundle newBundle = new Bundle();
					newBundle.putBoolean("downloadStations", true);

					ContentResolver.removePeriodicSync(account, authority, newBundle);
					ContentResolver.addPeriodicSync(account, authority, newBundle, 86400L);
				}
			}
		} else if (accountManager.addAccountExplicitly(account, null, null)) {
			// This runs only when the account was newly added. It turns on global auto-sync, marks
			// the authority syncable and schedules the daily station download. If
			// addAccountExplicitly returns false, nothing is scheduled.
			ContentResolver.setMasterSyncAutomatically(true);
			ContentResolver.setIsSyncable(account, "com.telnovo.onlineradioapp.data", 1);

			Bundle params = new Bundle();
			params.putBoolean("downloadStations", true);

			ContentResolver.setSyncAutomatically(account, "com.telnovo.onlineradioapp.data", true);
			ContentResolver.addPeriodicSync(account, "com.telnovo.onlineradioapp.data", params, 86400L);
		}
	}

	/**
	 * Ensures the account exists, then asks for a one-off sync. The MANUAL and EXPEDITED extras
	 * mark it as user-requested and put it ahead of queued syncs.
	 */
	public static void requestRefresh(Context context, boolean stations, boolean favorites) {
		ensureSyncAccount(context);

		final Bundle params = new Bundle();
		params.putBoolean("downloadStations", stations);
		params.putBoolean("downloadFavorites", favorites);
		params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		Logger.log("RefreshFavList OnClick triggerRefresh " + params.toString());
		ContentResolver.requestSync(ZalunuAccountService.getAccount(), "com.telnovo.onlineradioapp.data", params);
	}

	/**
	 * Both other flags are false, so onPerformSync reaches the downloadSyncStation branch. The ids
	 * array travels as a string and is parsed as a list of StationUpdate, so each element must be
	 * an object using the s, sd and sa keys.
	 */
	public static void requestStationSync(Context context, JSONArray ids) {
		ensureSyncAccount(context);

		final Bundle params = new Bundle();
		params.putBoolean("downloadSyncStation", true);
		params.putBoolean("downloadStations", false);
		params.putBoolean("downloadFavorites", false);

		params.putString("downloadSyncData", ids.toString());
		params.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		params.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		Logger.log("RefreshFavList OnClick triggerRefresh " + params.toString());
		ContentResolver.requestSync(ZalunuAccountService.getAccount(), "com.telnovo.onlineradioapp.data", params);
	}

	public StationSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	@Override public void onPerformSync(Account account, Bundle extras, String authority, final ContentProviderClient client, SyncResult syncResult) {

		// The null check comes first, so isEmpty is never called on null. Periodic syncs carry
		// downloadStations true, and empty extras also trigger a full download.
		if (extras == null || extras.getBoolean("downloadStations") || extras.isEmpty()) {
			try {
				String url = "https://api.radio-stations.example/auth/GetStations";

				// The response is handled asynchronously in the listener, and only a response that
				// passes isSuccessResponse is parsed and applied.
				requestWithSignature(url, getSignatureHash(getContext()), new JsonResponseListener() {
					@Override public void onJsonReceived(JSONObject result) {
						if (isSuccessResponse(result)) {
							try {
								JSONArray stationsArray = result.getJSONArray("data");
								HashMap<String, Station>  serverList = parseStations(stationsArray);

								applyStations(client, serverList);

								// The first-sync flag is set only after applyStations returns
								// without throwing.
								if (!AppPreferences.isFirstSyncPerformed(getContext())) {
									AppPreferences.setFirstSyncPerformed(getContext(), true);
								}

							} catch (Exception e) {
								// Any parse or batch failure is printed here, and the sync then
								// ends without further action.
								e.printStackTrace();
							}
						}
					}
				});
			} catch (Exception e) {
				Logger.log("RefreshFavList Error " + e.getLocalizedMessage());
			}
		} else if (extras.getBoolean("downloadFavorites") && AppPreferences.hasUserId(getContext())) {
		
		} else if (extras.getBoolean("downloadSyncStation", false)) {
			// Defaults to an empty string when the extra is absent.
			String result = extras.getString("downloadSyncData", "");
			updateStationStatus(client, result);
		} else {
			if (AppPreferences.hasUserId(getContext())) {

			}
		}
	}

	/**
	 * For each active local row whose server_id appears among the parsed updates, an update
	 * carrying only the status columns is queued. Other rows are untouched, and the batch is
	 * applied once the cursor is closed.
	 */
	private void updateStationStatus(ContentProviderClient client, String result) {
		try {
			HashMap<String, StationUpdate> stationUpdates = parseStationList(result);

			ArrayList<ContentProviderOperation> batch = new ArrayList<>();

			Cursor stationsCursor = client.query(
					RadioContract.StationUris.getAllActiveUri(), null, null, null, null);

			if (stationsCursor.moveToFirst()) {
				do {
					String serverId = stationsCursor.getString(stationsCursor.getColumnIndex("server_id"));
					Uri uriStation = RadioContract.StationUris.getUriForId(stationsCursor.getLong(stationsCursor.getColumnIndex("_id")));

					if (stationUpdates.containsKey(serverId)) {
						StationUpdate serverStation = stationUpdates.get(serverId);
						batch.add(ContentProviderOperation.newUpdate(uriStation).withValues(serverStation.toContentValues()).build());
					}

					// The id is removed for every row, so if two local rows share a server_id,
					// only the first one is updated. Updates that match no local row are simply
					// dropped.
					stationUpdates.remove(serverId);

				} while (stationsCursor.moveToNext());
			}
			stationsCursor.close();
			client.applyBatch(batch);
		} catch (RemoteException ignored) {
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the JSON array into StationUpdate objects keyed by serverId. With duplicate ids, the
	 * later element replaces the earlier one in the map.
	 */
	private HashMap<String, StationUpdate> parseStationList(String result) {
		final TypeToken<List<StationUpdate>> typeCapture = new TypeToken<List<StationUpdate>>() {};
		// The anonymous TypeToken subclass captures the exact generic list type
		final Type updateListType = typeCapture.getType();
		final Gson jsonMapper = new Gson();

		List<StationUpdate> updates = jsonMapper.fromJson(result, updateListType);
		HashMap<String, StationUpdate> stationUpdates = new HashMap<>();

		for (StationUpdate station : updates) {
				stationUpdates.put(station.serverId, station);
		}
		return stationUpdates;
	}

	private void applyStations(ContentProviderClient client, HashMap<String, Station>  webStations) throws RemoteException, OperationApplicationException {
		// Returning before the query means an empty or null server list never deletes local
		// stations.
		if (webStations == null || webStations.size() == 0) {
			return;
		}
		ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
		// compare each station, and update or delete where appropriate
		Cursor c = client.query(
				RadioContract.StationUris.getAllActiveUri(), null, null, null, null);
		if (c.moveToFirst()) {
			do {
				String serverId = c.getString(c.getColumnIndex("server_id"));
				Uri stationUri = RadioContract.StationUris.getUriForId(c.getLong(c.getColumnIndex("_id")));

				// 2 cases:
				// - Server ID is in the webStations: update the station and replace its links.
				// - Server ID is not in the webStations (server dropped): delete.
				// Stations left in webStations afterwards are inserted.

				if (webStations.containsKey(serverId)) {
					// The entry exists on the server, therefore we want to also have it in our DB
					Station remoteStation = webStations.get(serverId);
					// fromCursor fills only the fields that equals compares, so stationId and the
					// link lists stay at their defaults.
					final Station localStation = Station.fromCursor(c);

					// The row is updated only when a compared field differs. For example, a
					// changed logo alone produces one update operation.
					if (!localStation.equals(remoteStation)) {
						batchOperation.add(ContentProviderOperation.newUpdate(stationUri).withValues(remoteStation.toContentValues()).build());
					}

                    // Remove all links
                    batchOperation.add(ContentProviderOperation.newDelete(RadioContract.StationCategoryUris
                            .getUriForId(c.getLong(c.getColumnIndex("server_id"))))
                            .build());

                    // Links are deleted and re-inserted for every station found on both sides,
                    // whether or not the row itself changed. The delete URI is built from
                    // server_id read as a long.
                    final Uri categories = RadioContract.StationCategoryUris.getContentUri();

                    for (int index = 0; index < remoteStation.categories.size(); ++index) {
                        batchOperation.add(ContentProviderOperation.newInsert(categories)
                                .withValues(remoteStation.categoryValues(index))
                                .build());
                    }

                    // Remove all links
                    batchOperation.add(ContentProviderOperation.newDelete(RadioContract.StationLanguageUris
                            .getUriForId(c.getLong(c.getColumnIndex("server_id"))))
                            .build());

                    final Uri languages = RadioContract.StationLanguageUris.getContentUri();

                    // Each link list must be non-null here, because its size is read directly. One
                    // insert is queued per element.
                    for (int index = 0; index < remoteStation.languages.size(); ++index) {
                        batchOperation.add(ContentProviderOperation.newInsert(languages)
                                .withValues(remoteStation.languageValues(index))
                                .build());
                    }

                    // Remove all links
                    batchOperation.add(ContentProviderOperation.newDelete(RadioContract.StationGenreUris
                            .getUriForId(c.getLong(c.getColumnIndex("server_id"))))
                            .build());

                    final Uri genres = RadioContract.StationGenreUris.getContentUri();

                    for (int index = 0; index < remoteStation.genres.size(); ++index) {
                        batchOperation.add(ContentProviderOperation.newInsert(genres)
                                .withValues(remoteStation.genreValues(index))
                                .build());
                    }

                    // Remove all links
                    batchOperation.add(ContentProviderOperation.newDelete(RadioContract.StationCityUris
                            .getUriForId(c.getLong(c.getColumnIndex("server_id"))))
                            .build());

                    final Uri cities = RadioContract.StationCityUris.getContentUri();

                    for (int index = 0; index < remoteStation.cities.size(); ++index) {
                        // withYieldAllowed lets the provider yield its transaction between
                        // operations during long city insert runs.
                        batchOperation.add(ContentProviderOperation.newInsert(cities)
                                .withYieldAllowed(true)
                                .withValues(remoteStation.cityValues(index))
                                .build());
                    }

					// Remove entry from incoming stations dictionary.
					webStations.remove(serverId);
				} else {
					// An active local station that is absent from the server list is deleted.
					batchOperation.add(ContentProviderOperation.newDelete(stationUri).withYieldAllowed(true).build());
				}
			} while (c.moveToNext());
		}
		c.close();

		// Entries still left in the map are stations new to the device. Each gets a station insert
		// followed by the inserts for its four link types.
		for (Map.Entry<String, Station> entry : webStations.entrySet()) {
			batchOperation.add(ContentProviderOperation.newInsert(RadioContract.StationUris.contentUri)
					.withValues(entry.getValue().toContentValues())
					.build());

            final Uri categories = RadioContract.StationCategoryUris.getContentUri();

            for (int index = 0; index < entry.getValue().categories.size(); ++index) {
                batchOperation.add(ContentProviderOperation.newInsert(categories)
                        .withValues(entry.getValue().categoryValues(index))
                        .build());
            }

            final Uri languages = RadioContract.StationLanguageUris.getContentUri();

            for (int index = 0; index < entry.getValue().languages.size(); ++index) {
                batchOperation.add(ContentProviderOperation.newInsert(languages)
                        .withValues(entry.getValue().languageValues(index))
                        .build());
            }

            final Uri genres = RadioContract.StationGenreUris.getContentUri();

            for (int index = 0; index < entry.getValue().genres.size(); ++index) {
                batchOperation.add(ContentProviderOperation.newInsert(genres)
                        .withValues(entry.getValue().genreValues(index))
                        .build());
            }

            final Uri cities = RadioContract.StationCityUris.getContentUri();

            for (int index = 0; index < entry.getValue().cities.size(); ++index) {
                batchOperation.add(ContentProviderOperation.newInsert(cities)
                        .withYieldAllowed(true)
                        .withValues(entry.getValue().cityValues(index))
                        .build());
            }

		}

		// Apply change
		client.applyBatch(batchOperation);
		// Logs the operation count after the whole batch has been applied.
		Logger.log("ProcessExeCheck Batch DONE " + batchOperation.size());
	}

	/**
	 * The map is pre-sized to the array length and keyed by stationId. A duplicate id keeps the
	 * later station.
	 */
	private HashMap<String, Station> parseStations(JSONArray jsonArray) {
		HashMap<String, Station> remoteStationList = new HashMap<>(jsonArray.length());

		final TypeToken<List<Station>> typeCapture = new TypeToken<List<Station>>() {};
		// The anonymous TypeToken subclass captures the exact generic list type
		final Type stationListType = typeCapture.getType();
		final Gson jsonMapper = new Gson();

		List<Station> stations = jsonMapper.fromJson(jsonArray.toString(), stationListType);

		for (Station station : stations) {
			remoteStationList.put(station.stationId, station);
		}
		return remoteStationList;
	}

	/**
	 * A Gson-mapped server station. Gson can run the private no-arg constructor, so missing string
	 * keys keep these defaults, while missing list keys leave the lists null.
	 */
	static class Station {
		@SerializedName(value = "station_id")
		private String stationId = "";

		@SerializedName(value = "station_name")
		private String name = "";

		@SerializedName(value = "station_type")
		private String type = "";

		@SerializedName(value = "station_country")
		private String country = "";

		@SerializedName(value = "station_categories")
		private List<String> categories;

		@SerializedName(value = "station_language")
		private List<String> languages;

		@SerializedName(value = "station_genre")
		private List<String> genres;

		@SerializedName(value = "station_city")
		private List<String> cities;

		@SerializedName(value = "station_url")
		private String url = "";

		@SerializedName(value = "station_logo")
		private String logo = "";

		@SerializedName(value = "station_reported_down")
		private int reportedDown = 0;

		@SerializedName(value = "station_active")
		private String active = "1";

		@SerializedName(value = "station_link_type")
		private String sourceType = "";

		private Station() { }
		
		/**
		 * Copies only the columns that equals compares into a new Station.
		 */
		public static Station fromCursor(Cursor cursor) {
			final Station station = new Station();

			station.name = cursor.getString(cursor.getColumnIndex("name"));
			station.type = cursor.getString(cursor.getColumnIndex("type"));
			station.country = cursor.getString(cursor.getColumnIndex("country"));
			station.url = cursor.getString(cursor.getColumnIndex("url"));
			station.logo = cursor.getString(cursor.getColumnIndex("logo"));
			station.sourceType = cursor.getString(cursor.getColumnIndex("source_type"));
			station.reportedDown = cursor.getInt(cursor.getColumnIndex("reported_as_down"));
			station.active = cursor.getString(cursor.getColumnIndex("station_active"));

			return station;
		}

        /**
         * The server's station_id is written to the local server_id column alongside the scalar
         * fields; the link lists go to separate tables.
         */
        public ContentValues toContentValues() {
			final ContentValues values = new ContentValues();

			values.put("server_id", stationId);
			values.put("country", country);
			values.put("logo", logo);
			values.put("name", name);
			values.put("type", type);
			values.put("url", url);

			values.put("reported_as_down", reportedDown);
			values.put("source_type", sourceType);
			values.put("station_active", active);

			return values;
		}

        /**
         * Builds one link row pairing stationId with the category at index. The index must be
         * below categories.size().
         */
        public ContentValues categoryValues(int index) {
            final ContentValues values = new ContentValues();

            values.put("station_id", stationId);
            values.put("category_id", categories.get(index));

            return values;
        }

        public ContentValues languageValues(int index) {
            final ContentValues values = new ContentValues();

            values.put("station_id", stationId);
            values.put("language_id", languages.get(index));

            return values;
        }

        public ContentValues genreValues(int index) {
            final ContentValues values = new ContentValues();

            values.put("station_id", stationId);
            values.put("genre_id", genres.get(index));

            return values;
        }

        public ContentValues cityValues(int index) {
            final ContentValues values = new ContentValues();

            values.put("station_id", stationId);
            values.put("city_name", cities.get(index));

            return values;
        }

		/**
		 * Compares eight scalar fields and ignores stationId and the four link lists, so a change
		 * only in links does not trigger a row update; links are rebuilt anyway.
		 */
		@Override
		public boolean equals(Object other) {
			Station remoteObj = (Station) other;

			return remoteObj.name.equals(name) && remoteObj.type.equals(type)
					&& remoteObj.country.equals(country) && remoteObj.url.equals(url) && remoteObj.logo.equals(logo)
					&& remoteObj.sourceType.equals(sourceType) && remoteObj.reportedDown == reportedDown && remoteObj.active.equals(active);

		}
	}
	/**
	 * The short JSON keys s, sd and sa map to a server id and two status fields.
	 */
	public class StationUpdate {
		@SerializedName(value = "s")
		private String serverId;

		@SerializedName(value = "sd")
		private String reportedAsDown;

		@SerializedName(value = "sa")
		private String stationActive;

        /**
         * Only these three columns are written, so the update leaves every other station column
         * unchanged. The two status values are stored as the strings that were parsed.
         */
        public ContentValues toContentValues() {
            final ContentValues values = new ContentValues();

            values.put("server_id", serverId);
            values.put("station_active", stationActive);
            values.put("reported_as_down", reportedAsDown);

            return values;
        }
	}

}
