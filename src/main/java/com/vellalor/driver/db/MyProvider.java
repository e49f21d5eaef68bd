/*
 * Exposes the eight DBHelper tables to other components as content URIs, with one collection path
 * and one numeric item path per table. query, getType, insert, delete and update each switch on
 * the code the shared static matcher gives for the URI. Each throws IllegalArgumentException for
 * anything unregistered. Item URIs become an equality test on that table's key column, ANDed after
 * any caller selection. Collection URIs pass the caller's selection straight to SQLite. The helper
 * is created in onCreate and opens the database on a data method's first getWritableDatabase call.
 */
package com.vellalor.driver.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.vellalor.driver.tool.LogUtil;

public class MyProvider extends ContentProvider {
	/**
	 * Authority under which every path below is registered. A URI must carry this exact authority
	 * for the matcher to return anything other than NO_MATCH.
	 */
	private static final String providerURI = "com.anxin.driver.provider.myprovider";
	/**
	 * Set in onCreate and used by every data method. It holds no open database until
	 * getWritableDatabase is called.
	 */
	private DBHelper dbHelper;
	/**
	 * Built once when the class loads and shared by all instances. NO_MATCH (-1) is what match
	 * returns for an unregistered URI, which lands in each switch's default branch.
	 */
	private static final UriMatcher MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	/**
	 * Match codes only need to be distinct. PERSONS-style names mark collection paths and
	 * PERSON-style names mark the "/#" item paths. For example, PERSON_KM is the item code even
	 * though it is numbered below PERSONS_KM.
	 */
	private static final int PERSONS = 1;
	private static final int PERSON = 2;
	private static final int PERSONS_OFFLINE = 3;
	private static final int PERSON_OFFLINE = 4;
	private static final int PERSON_KM = 5;
	private static final int PERSONS_KM = 6;
	private static final int PERSON_WAIT = 7;
	private static final int PERSONS_WAIT = 8;
	private static final int PERSON_TO = 9;
	private static final int PERSONS_TO = 10;
	private static final int PERSON_YESTDAY = 11;
	private static final int PERSONS_YESTDAY = 12;
	private static final int ORDER_DATA = 13;
    private static final int ORDERS_DATA = 14;
    private static final int ORDER_CURRENT = 15;
    private static final int ORDERS_CURRENT = 16;

	static {
		// Each table gets two patterns: the bare name for the whole table, and name/# for one row.
		// The # matches a segment of digits only, so person/7 gives PERSON while person/abc gives
		// NO_MATCH.
		MATCHER.addURI(providerURI, "person", PERSONS);
		MATCHER.addURI(providerURI, "person/#", PERSON);
		MATCHER.addURI(providerURI, "person1", PERSONS_OFFLINE);
		MATCHER.addURI(providerURI, "person1/#", PERSON_OFFLINE);
		MATCHER.addURI(providerURI, "personkm", PERSONS_KM);
		MATCHER.addURI(providerURI, "personkm/#", PERSON_KM);
		MATCHER.addURI(providerURI, "personyestday", PERSONS_YESTDAY);
		MATCHER.addURI(providerURI, "personyestday/#", PERSON_YESTDAY);
		MATCHER.addURI(providerURI, "persontoday", PERSONS_TO);
		MATCHER.addURI(providerURI, "persontoday/#", PERSON_TO);
		MATCHER.addURI(providerURI, "personwait", PERSONS_WAIT);
		MATCHER.addURI(providerURI, "personwait/#", PERSON_WAIT);
		
		// The order tables follow the same pairing. A new table needs both patterns here, a case
		// in every switch below and a CREATE statement in DBHelper.
		MATCHER.addURI(providerURI, "order_data", ORDERS_DATA);
        MATCHER.addURI(providerURI, "order_data/#", ORDER_DATA);
        MATCHER.addURI(providerURI, "order_current", ORDERS_CURRENT);
        MATCHER.addURI(providerURI, "order_current/#", ORDER_CURRENT);
	}

	@Override
	public boolean onCreate() {
		System.out.println("---oncreate----");
		// Only constructs the helper. The file is created, and DBHelper.onCreate runs, on the
		// first getWritableDatabase call made by a data method.
		dbHelper = new DBHelper(getContext());
		return false;
	}

	/**
	 * Returns a cursor over the matched table, which the caller must close. A writable handle is
	 * requested even for reads, and that call also creates the database on first access.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (MATCHER.match(uri)) {
		case PERSON:
			// parseId reads the last path segment as a long, so person/5 gives 5. The id is
			// written into the SQL text, so selectionArgs bind only to the ? marks inside the
			// caller's selection.
			long _id = ContentUris.parseId(uri);
			String whereClause = "_id=" + _id;// 构造查询记录的条件
			// The empty-string test comes first but tolerates null, since "".equals(null) is
			// false; only a non-empty selection is wrapped. Example: selection driver_id=? on
			// person/5 becomes (driver_id=?) and _id=5. The parentheses keep an OR inside the
			// selection from escaping the id test.
			if (!"".equals(selection) && selection != null) {
				whereClause = "(" + selection + ") and " + whereClause;
				// 原有selection不为空，则拼接
			}
			LogUtil.showDLog("ZHR2221", projection + selection + selectionArgs + sortOrder);
			cursor = db.query("person", projection, whereClause, selectionArgs,
					null, null, sortOrder);
			break;
		case PERSONS:
			LogUtil.showDLog("ZHR111", projection + selection + selectionArgs + sortOrder);
			// Collection path: the selection passes through unchanged, so a null selection returns
			// every row of person.
			cursor = db.query("person", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case PERSON_OFFLINE:
			long _isoffline = ContentUris.parseId(uri);
			// Each item case uses its own table's key column from DBHelper, so person1 keys on
			// _isoffline, not _id.
			String whereClauseIsOffline = "_isoffline=" + _isoffline;
			if (!"".equals(selection) && selection != null) {
				whereClauseIsOffline = "(" + selection + ") and "
						+ whereClauseIsOffline;
				// 原有selection不为空，则拼接
			}
			cursor = db.query("person1", projection, whereClauseIsOffline,
					selectionArgs, null, null, sortOrder);
			break;
		case PERSONS_OFFLINE:
			cursor = db.query("person1", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case PERSON_KM:
			long _km = ContentUris.parseId(uri);
			String whereClauseISKM = "_km=" + _km;
			if (!"".equals(selection) && selection != null) {
				whereClauseISKM = "(" + selection + ") and "
						+ whereClauseISKM;
				// 原有selection不为空，则拼接
			}
			cursor = db.query("personkm", projection, whereClauseISKM,
					selectionArgs, null, null, sortOrder);
			break;
		case PERSONS_KM:
			cursor = db.query("personkm", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case PERSON_WAIT:
			long _wait = ContentUris.parseId(uri);
			String whereClauseIsWait = "_wait=" + _wait;
			if (!"".equals(selection) && selection != null) {
				whereClauseIsWait = "(" + selection + ") and "
						+ whereClauseIsWait;
				// 原有selection不为空，则拼接
			}
			cursor = db.query("personwait", projection, whereClauseIsWait,
					selectionArgs, null, null, sortOrder);
			break;
		case PERSONS_WAIT:
			cursor = db.query("personwait", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case PERSON_TO:
			long _to = ContentUris.parseId(uri);
			// persontoday keys on _today, and its item match code is PERSON_TO.
			String whereClauseTo = "_today=" + _to;
			if (!"".equals(selection) && selection != null) {
				whereClauseTo = "(" + selection + ") and "
						+ whereClauseTo;
				// 原有selection不为空，则拼接
			}
			LogUtil.showDLog("ZHRtttt", projection + selection + selectionArgs + sortOrder);
			cursor = db.query("persontoday", projection, whereClauseTo,
					selectionArgs, null, null, sortOrder);
			break;
		case PERSONS_TO:
			LogUtil.showDLog("ZHR1ttt", projection + selection + selectionArgs + sortOrder);
			cursor = db.query("persontoday", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case PERSON_YESTDAY:
			long _yestday = ContentUris.parseId(uri);
			String whereClauseYesyday = "_yestday=" + _yestday;
			if (!"".equals(selection) && selection != null) {
				whereClauseYesyday = "(" + selection + ") and "
						+ whereClauseYesyday;
				// 原有selection不为空，则拼接
			}
			cursor = db.query("personyestday", projection, whereClauseYesyday,
					selectionArgs, null, null, sortOrder);
			break;
		case PERSONS_YESTDAY:
			cursor = db.query("personyestday", projection, selection, selectionArgs,
					null, null, sortOrder);
			break;
		case ORDER_DATA:
            long _order = ContentUris.parseId(uri);
            // order_data keys on order_id, its autoincrement column. The path number is therefore
            // the row key, not a value from the order_data text column.
            String whereClauseISOder = "order_id=" + _order;
            if (!"".equals(selection) && selection != null) {
                whereClauseISOder = "(" + selection + ") and "
                        + whereClauseISOder;
                // 原有selection不为空，则拼接
            }
            cursor = db.query("order_data", projection, whereClauseISOder,
                    selectionArgs, null, null, sortOrder);
            break;
        case ORDERS_DATA:
            cursor = db.query("order_data", projection, selection, selectionArgs,
                    null, null, sortOrder);
            break;
        case ORDER_CURRENT:
            long _currentOrder = ContentUris.parseId(uri);
            // order_current keys on id. Its order_id column is the text field and is not what the
            // path number matches.
            String whereClauseCurrentOder = "id=" + _currentOrder;
            if (!"".equals(selection) && selection != null) {
                whereClauseCurrentOder = "(" + selection + ") and "
                        + whereClauseCurrentOder;
                // 原有selection不为空，则拼接
            }
            cursor = db.query("order_current", projection, whereClauseCurrentOder,
                    selectionArgs, null, null, sortOrder);
            break;
        case ORDERS_CURRENT:
            cursor = db.query("order_current", projection, selection, selectionArgs,
                    null, null, sortOrder);
            break;
		// Reached for NO_MATCH, which includes URIs with another authority or a non-numeric item
		// segment.
		default:
			throw new IllegalArgumentException("unknow uri" + uri.toString());
		}
		return cursor;
	}

	/**
	 * Returns the MIME type by match code: dir/<table> for collection paths and item/<table> for
	 * id paths. Unknown URIs throw, as in query.
	 */
	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case PERSONS:
			return "vnd.android.cursor.dir/person";
		case PERSON:
			return "vnd.android.cursor.item/person";
		case PERSONS_OFFLINE:
			return "vnd.android.cursor.dir/person1";
		case PERSON_OFFLINE:
			return "vnd.android.cursor.item/person1";
			
		case PERSONS_KM:
			return "vnd.android.cursor.dir/personkm";
		case PERSON_KM:
			return "vnd.android.cursor.item/personkm";
		case PERSONS_WAIT:
			return "vnd.android.cursor.dir/personwait";
		case PERSON_WAIT:
			return "vnd.android.cursor.item/personwait";
		case PERSONS_TO:
			return "vnd.android.cursor.dir/persontoday";
		case PERSON_TO:
			return "vnd.android.cursor.item/persontoday";
		case PERSONS_YESTDAY:
			return "vnd.android.cursor.dir/personyestday";
		case PERSON_YESTDAY:
			return "vnd.android.cursor.item/personyestday";
		case ORDER_DATA:
			return "vnd.android.cursor.item/order_data";
        case ORDERS_DATA:
            return "vnd.android.cursor.dir/order_data";
        case ORDER_CURRENT:
        	return "vnd.android.cursor.item/order_current";
        case ORDERS_CURRENT:
        	return "vnd.android.cursor.dir/order_current";
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
	}

	/**
	 * Accepts only collection URIs; posting to an item path such as person/5 falls to default and
	 * throws. The result is the posted URI with the new row id appended. For example, inserting
	 * into person as row 3 yields .../person/3.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowid = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (MATCHER.match(uri)) {
		case PERSONS:
			// SQLite consults the second argument only when values is empty. It names a column
			// that receives NULL so the INSERT statement is still valid.
			rowid = db.insert("person", "name", values);
			break;
		case PERSONS_OFFLINE:
			rowid = db.insert("person1", "is_offline", values);
			break;
		case PERSONS_KM:
			rowid = db.insert("personkm", "km", values);
			break;
		case PERSONS_TO:
			rowid = db.insert("persontoday", "today", values);
			break;
		case PERSONS_WAIT:
			rowid = db.insert("personwait", "wait", values);
			break;
		case PERSONS_YESTDAY:
			rowid = db.insert("personyestday", "yestday", values);
			break;
		case ORDERS_DATA:
            rowid = db.insert("order_data", "order_data", values);
            break;
		case ORDERS_CURRENT:
            rowid = db.insert("order_current", "order_current", values);
            break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted. That value is appended
		// as is, so a failed insert yields a URI ending in /-1.
		Uri insertUri = ContentUris.withAppendedId(uri, rowid);
		return insertUri;
	}

	/**
	 * Returns the number of rows deleted. On a collection path, a null selection makes SQLite
	 * delete every row of that table. On an item path the row must also satisfy the selection, so
	 * person/5 with a selection it fails deletes 0 rows.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (MATCHER.match(uri)) {
		case PERSONS:
			count = db.delete("person", selection, selectionArgs);
			break;
		case PERSONS_OFFLINE:
			count = db.delete("person1", selection, selectionArgs);
			break;
		case PERSONS_KM:
			count = db.delete("personkm", selection, selectionArgs);
			break;
		case PERSONS_TO:
			count = db.delete("persontoday", selection, selectionArgs);
			break;
		case PERSONS_WAIT:
			count = db.delete("personwait", selection, selectionArgs);
			break;
		case PERSONS_YESTDAY:
			count = db.delete("personyestday", selection, selectionArgs);
			break;
		case PERSON: {
			long _id = ContentUris.parseId(uri);
			String whereClause = "_id=" + _id;
			// The empty then-branch leaves the bare id test in place. The null check runs before
			// the empty check here, the reverse of query, with the same outcome.
			if (selection == null || "".equals(selection)) {

			} else {
				whereClause = "(" + selection + ") and " + whereClause;

			}
			count = db.delete("person", whereClause, selectionArgs);
			break;
		}
		case PERSON_OFFLINE: {
			long is_offline = ContentUris.parseId(uri);
			String whereClauseIsOffline = "_isoffline=" + is_offline;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseIsOffline = "(" + selection + ") and "
						+ whereClauseIsOffline;

			}
			count = db.delete("person1", whereClauseIsOffline, selectionArgs);
			break;
		}
		case PERSON_KM: {
			long _km = ContentUris.parseId(uri);
			String whereClauseKM = "_km=" + _km;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseKM = "(" + selection + ") and "
						+ whereClauseKM;

			}
			count = db.delete("personkm", whereClauseKM, selectionArgs);
			break;
		}
		case PERSON_TO: {
			long _today = ContentUris.parseId(uri);
			String whereClauseToady = "_today=" + _today;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseToady = "(" + selection + ") and "
						+ whereClauseToady;

			}
			count = db.delete("persontoday", whereClauseToady, selectionArgs);
			break;
		}
		case PERSON_WAIT: {
			long _wait = ContentUris.parseId(uri);
			String whereClauseWait = "_wait=" + _wait;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseWait = "(" + selection + ") and "
						+ whereClauseWait;

			}
			count = db.delete("personwait", whereClauseWait, selectionArgs);
			break;
		}
		case PERSON_YESTDAY: {
			long _yestday = ContentUris.parseId(uri);
			String whereClauseYesday = "_yestday=" + _yestday;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseYesday = "(" + selection + ") and "
						+ whereClauseYesday;

			}
			count = db.delete("personyestday", whereClauseYesday, selectionArgs);
			break;
		}
		case ORDER_DATA: {
            long _order = ContentUris.parseId(uri);
            String whereClauseOder = "order_id=" + _order;
            if (selection == null || "".equals(selection)) {

            } else {
                whereClauseOder = "(" + selection + ") and "
                        + whereClauseOder;

            }
            count = db.delete("order_data", whereClauseOder, selectionArgs);
            break;
        }
        case ORDERS_DATA:
            // With a null selection this empties order_data and returns how many rows it held.
            count = db.delete("order_data", selection, selectionArgs);
            break;
        case ORDER_CURRENT: {
        	long _currentOrder = ContentUris.parseId(uri);
            String whereClauseCurrentOder = "id=" + _currentOrder;
            if (selection == null || "".equals(selection)) {

            } else {
            	whereClauseCurrentOder = "(" + selection + ") and "
            			+ whereClauseCurrentOder;

            }
            count = db.delete("order_current", whereClauseCurrentOder, selectionArgs);
            break;
        }
        case ORDERS_CURRENT:
            count = db.delete("order_current", selection, selectionArgs);
            break;
		default:
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return count;
	}

	/**
	 * Writes values to the matched rows and returns how many changed. Selection and id handling
	 * mirror delete, so a collection path with a null selection updates every row of the table.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (MATCHER.match(uri)) {
		case PERSONS:
			count = db.update("person", values, selection, selectionArgs);
			break;
		case PERSONS_OFFLINE:
			count = db.update("person1", values, selection, selectionArgs);
			break;
		case PERSONS_KM:
			count = db.update("personkm", values, selection, selectionArgs);
			break;
		case PERSONS_TO:
			count = db.update("persontoday", values, selection, selectionArgs);
			break;
		case PERSONS_WAIT:
			count = db.update("personwait", values, selection, selectionArgs);
			break;
		case PERSONS_YESTDAY:
			count = db.update("personyestday", values, selection, selectionArgs);
			break;
			
		case PERSON: {
			long _id = ContentUris.parseId(uri);
			String whereClause = "_id=" + _id;
			if (selection == null || "".equals(selection)) {
				// 如果传进来的selection为空，则只按_id来修改
			} else {
				whereClause = "(" + selection + ") and " + whereClause;
				// 如果传进来的selection不为空，则需要拼接where语句
			}
			count = db.update("person", values, whereClause, selectionArgs);
			break;
		}
		case PERSON_OFFLINE: {
			long is_offline = ContentUris.parseId(uri);
			String whereClauseIsOffline = "_isoffline=" + is_offline;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseIsOffline = "(" + selection + ") and "
						+ whereClauseIsOffline;

			}
			count = db.update("person1", values, whereClauseIsOffline,
					selectionArgs);
			break;
		}
		case PERSON_KM: {
			long is_km = ContentUris.parseId(uri);
			String whereClauseIsKM = "_km=" + is_km;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseIsKM = "(" + selection + ") and "
						+ whereClauseIsKM;

			}
			count = db.update("personkm", values, whereClauseIsKM,
					selectionArgs);
			break;
		}
		case PERSON_WAIT: {
			long is_wait = ContentUris.parseId(uri);
			String whereClauseIsWait = "_wait=" + is_wait;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseIsWait = "(" + selection + ") and "
						+ whereClauseIsWait;

			}
			count = db.update("personwait", values, whereClauseIsWait,
					selectionArgs);
			break;
		}
		case PERSON_TO: {
			long is_to = ContentUris.parseId(uri);
			String whereClauseTo = "_today=" + is_to;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseTo = "(" + selection + ") and "
						+ whereClauseTo;

			}
			count = db.update("persontoday", values, whereClauseTo,
					selectionArgs);
			break;
		}
		case PERSON_YESTDAY: {
			long is_yestday = ContentUris.parseId(uri);
			String whereClauseYesday = "_yestday=" + is_yestday;
			if (selection == null || "".equals(selection)) {

			} else {
				whereClauseYesday = "(" + selection + ") and "
						+ whereClauseYesday;

			}
			count = db.update("personyestday", values, whereClauseYesday,
					selectionArgs);
			break;
		}
		case ORDER_DATA: {
            long order = ContentUris.parseId(uri);
            String whereClauseOrder = "order_id=" + order;
            if (selection == null || "".equals(selection)) {
                // 如果传进来的selection为空，则只按order_id来修改
            } else {
                whereClauseOrder = "(" + selection + ") and "
                        + whereClauseOrder;
                // 如果传进来的selection不为空，则需要拼接where语句
            }
            // Composed as for the person tables: order_data/4 with selection order_data=? becomes
            // (order_data=?) and order_id=4, and selectionArgs fill only the ? mark.
            count = db.update("order_data", values, whereClauseOrder, selectionArgs);
            break;
        }
        case ORDERS_DATA: {
            count = db.update("order_data", values, selection, selectionArgs);
            break;
        }
        case ORDER_CURRENT: {
           long currentOrder = ContentUris.parseId(uri);
           String whereClauseCurrentOrder = "id=" + currentOrder;
           if (selection == null || "".equals(selection)) {
           // 如果传进来的selection为空，则只按id来修改
           } else {
        	   whereClauseCurrentOrder = "(" + selection + ") and "
        			   + whereClauseCurrentOrder;
                // 如果传进来的selection不为空，则需要拼接where语句
           }
           // With a null selection, order_current/2 changes at most the single row whose id is 2.
           count = db.update("order_current", values, whereClauseCurrentOrder, selectionArgs);
           break;
        }
        case ORDERS_CURRENT: {
               count = db.update("order_current", values, selection, selectionArgs);
               break;
        }
		default:
			// Every registered code has a case above, so only URIs the matcher rejects reach this
			// branch.
			throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		return count;
	}
}
