/*
 * Reads and writes small items of driver state as strings through a ContentProvider, using one
 * path under a single authority for each item: driver id, offline flag, km, wait flag, today and
 * yesterday figures, per-order data and the current order id. Each item has static Insert, Delete,
 * Update and Query methods that build a content URI and call ContentResolver. When nothing
 * matches, Query methods return a default ("0", "4", "0.0", "false" or "no"), and the offline, km,
 * today and yesterday queries also insert that default row. Update for the driver id, order data
 * and current order queries first and inserts when nothing is found; the other Update methods only
 * update.
 */
package com.vellalor.driver.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ShareData {
	/**
	 * Provider authority used in every URI built here; it must match the authority the provider
	 * registers, or no call in this class reaches it.
	 */
	private final static String providerURI="com.anxin.driver.provider.myprovider";
	//司机
	public static void InsertDriverId(Context cnt, String driverid) throws Exception {
		ContentResolver cr = cnt.getContentResolver();
		Uri insert_uri;
		insert_uri = Uri.parse("content://" + providerURI + "/person");  

		ContentValues value = new ContentValues();

		value.put("driver_id", driverid);

		cr.insert(insert_uri, value);
	}

	/**
	 * Passes no selection and addresses row 1; once that row is gone, QueryDriverId returns "0"
	 * and the next UpdateDriverId inserts.
	 */
	public static void DeleteDriverId(Context cnt) throws Exception {
		ContentResolver cr = cnt.getContentResolver();
		Uri delete_uri;
		delete_uri = Uri.parse("content://" + providerURI + "/person/1");
		cr.delete(delete_uri, null, null);
	}
	public static void UpdateDriverId(Context cnt, String driverid) throws Exception {
		// "0" is the sentinel for no row 1, so the insert branch runs; a stored driver id whose
		// text is "0" reads the same way and takes the insert branch too.
		String m=ShareData.QueryDriverId(cnt);
		if (m.equals("0")){
			InsertDriverId(cnt,driverid);
			return;
		}
		
		ContentResolver cr = cnt.getContentResolver();
		Uri update_uri;
		update_uri = Uri.parse("content://" + providerURI + "/person/1");

		ContentValues value = new ContentValues();
		value.put("driver_id", driverid);

		cr.update(update_uri, value, null, null);
		// Notifies observers of the row-1 URI after the update; InsertDriverId sends no such
		// notification.
		cnt.getContentResolver().notifyChange(update_uri, null);
	}

	public static String QueryDriverId(Context cnt) throws Exception {

		ContentResolver cr = cnt.getContentResolver();
		Uri query_uri;
		query_uri = Uri.parse("content://" + providerURI + "/person/1");


		// The URI already narrows the result to row 1, and the projection and sort need the
		// provider to expose an "_id" column.
		Cursor cursor = cr.query(query_uri, new String[] { "_id","driver_id" }, null,
				null, "_id");

		String id="0";

		//取出cursor中的值，在比较时使用
		if (cursor.moveToNext()){
			// Only the first row is read; any further rows are ignored.
			id=cursor.getString(cursor.getColumnIndex("driver_id"));			
			if (!cursor.isClosed()){
				cursor.close();
			}

		}else{
			if (!cursor.isClosed()){
				cursor.close();
			}

			id="0";
		}
		return id;
	}
	
//离线状态
    public static void InsertIs_offline(Context cnt) throws Exception {
    	// Seeds "/person1" with "4", the same value QueryIs_offline returns on an empty result, so
    	// the first read and the stored row agree.
    	ContentResolver cr = cnt.getContentResolver();
    	Uri insert_uri;
    	insert_uri = Uri.parse("content://" + providerURI + "/person1");  

    	ContentValues value = new ContentValues();
 
    	value.put("is_offline", "4");
    
    	cr.insert(insert_uri, value);
    }

    public static void DeleteIs_offline(Context cnt) throws Exception {
    	ContentResolver cr = cnt.getContentResolver();
    	Uri delete_uri;
    	delete_uri = Uri.parse("content://" + providerURI + "/person1/1");
    	cr.delete(delete_uri, null, null);
    }
    /**
     * Update only, with no insert fallback as in UpdateDriverId; row 1 has to exist already, and
     * QueryIs_offline creates it when its query finds none.
     */
    public static void UpdateIs_offline(Context cnt, String is_offline) throws Exception {
    	ContentResolver cr = cnt.getContentResolver();
    	Uri update_uri;
    	update_uri = Uri.parse("content://" + providerURI + "/person1/1");
  
    	ContentValues value = new ContentValues();    
    	value.put("is_offline", is_offline);
    
    	cr.update(update_uri, value, null, null);  
    	cnt.getContentResolver().notifyChange(update_uri, null);
    }

    public static String QueryIs_offline(Context cnt) throws Exception {

    	ContentResolver cr = cnt.getContentResolver();
     	Uri query_uri;
    	// Addresses row 1 of "/person1", the row the first insert makes; Update and Delete use the same id, so all three must
    	// change together.
    	query_uri = Uri.parse("content://" + providerURI + "/person1/1");

        //查询 
        Cursor cursor = cr.query(query_uri, new String[] { "_isoffline","is_offline" }, null, 
        		            null, "_isoffline"); 

		// "4" is returned when no row is found, matching the value InsertIs_offline has just
		// written.
		String id="4";
         //取出cursor中的值，在比较时使用
		if (cursor.moveToNext()){
				id=cursor.getString(cursor.getColumnIndex("is_offline"));				
				if (!cursor.isClosed()){
					cursor.close();
				}
			
		}else{
			// Reading has a side effect here: on a fresh store, the first query writes the default
			// row before it returns.
			ShareData.InsertIs_offline(cnt);

			if (!cursor.isClosed()){
				cursor.close();
			}
			
			id="4";
	    
		}
	 return id;
   }
	
	
	//千米
	 public static void InsertKM(Context cnt) throws Exception {
	    	// Seeds "/personkm" with "0.0"; QueryKM calls this on an empty result. Unlike the
	    	// driver and offline paths, the km paths carry no row id.
	    	ContentResolver cr = cnt.getContentResolver();
	    	Uri insert_uri;
	    	insert_uri = Uri.parse("content://" + providerURI + "/personkm");  

	    	ContentValues value = new ContentValues();
	 
	    	value.put("km", "0.0");
	    
	    	cr.insert(insert_uri, value);
	    }

	    /**
	     * Neither a row id nor a selection is given, so the provider for "/personkm" decides which
	     * rows are removed.
	     */
	    public static void DeleteKM(Context cnt) throws Exception {
	    	ContentResolver cr = cnt.getContentResolver();
	    	Uri delete_uri;
	    	delete_uri = Uri.parse("content://" + providerURI + "/personkm");
	    	cr.delete(delete_uri, null, null);
	    }
	    /**
	     * Updates whatever rows the provider matches for "/personkm", with no selection and no
	     * notifyChange, and creates nothing when the path is empty.
	     */
	    public static void UpdateKM(Context cnt, String km) throws Exception {
	    	ContentResolver cr = cnt.getContentResolver();
	    	Uri update_uri;
	    	update_uri = Uri.parse("content://" + providerURI + "/personkm");
	  
	    	ContentValues value = new ContentValues();    
	    	value.put("km", km);
	    
	    	cr.update(update_uri, value, null, null);
	    }

	    public static String QueryKM(Context cnt) throws Exception {

	    	ContentResolver cr = cnt.getContentResolver();
	     	Uri query_uri;
	    	// Reads the first row in "_km" order; if several rows exist, the rest are ignored.
	    	query_uri = Uri.parse("content://" + providerURI + "/personkm");

	        //查询 
	        Cursor cursor = cr.query(query_uri, new String[] { "_km","km" }, null, 
	        		            null, "_km"); 

			String id="0.0";
	         //取出cursor中的值，在比较时使用
			if (cursor.moveToNext()){
					id=cursor.getString(cursor.getColumnIndex("km"));				
					if (!cursor.isClosed()){
						cursor.close();
					}
				
			}else{
				// Seeds the row so later UpdateKM calls have something to change; the default is
				// still what gets returned.
				ShareData.InsertKM(cnt);

				if (!cursor.isClosed()){
					cursor.close();
				}
				
				id="0.0";
		    
			}
		 return id;
	   }
	
	//等待状态
		 public static void InsertWait(Context cnt) throws Exception {
		    	// Unlike the other seeding Insert methods, this one calls notifyChange, and no
		    	// method in this class calls it, because QueryWait never seeds.
		    	ContentResolver cr = cnt.getContentResolver();
		    	Uri insert_uri;
		    	insert_uri = Uri.parse("content://" + providerURI + "/personwait");  

		    	ContentValues value = new ContentValues();
		 
		    	value.put("wait", "false");
		    
		    	cr.insert(insert_uri, value);
		    	cnt.getContentResolver().notifyChange(insert_uri, null);
		    }

		    public static void DeleteWait(Context cnt) throws Exception {
		    	ContentResolver cr = cnt.getContentResolver();
		    	Uri delete_uri;
		    	delete_uri = Uri.parse("content://" + providerURI + "/personwait");
		    	cr.delete(delete_uri, null, null);
		    }
		    /**
		     * Update only, with notification; without an earlier InsertWait there is no row to
		     * change, and QueryWait keeps returning "false".
		     */
		    public static void UpdateWait(Context cnt, String wait) throws Exception {
		    	ContentResolver cr = cnt.getContentResolver();
		    	Uri update_uri;
		    	update_uri = Uri.parse("content://" + providerURI + "/personwait");
		  
		    	ContentValues value = new ContentValues();    
		    	value.put("wait", wait);
		    
		    	cr.update(update_uri, value, null, null);
		    	cnt.getContentResolver().notifyChange(update_uri, null);
		    }

		    public static String QueryWait(Context cnt) throws Exception {

		    	ContentResolver cr = cnt.getContentResolver();
		     	Uri query_uri;
		    	query_uri = Uri.parse("content://" + providerURI + "/personwait");

		        //查询 
		        Cursor cursor = cr.query(query_uri, new String[] { "_wait","wait" }, null, 
		        		            null, "_wait"); 

				// "false" is returned only for an empty cursor, and unlike the km and day queries
				// nothing is inserted in that case.
				String id="false";
		         //取出cursor中的值，在比较时使用
				while (cursor.moveToNext()){
						id=cursor.getString(cursor.getColumnIndex("wait"));					
					}
			   if (cursor.moveToNext()){
				
			}
				// Closing comes after the loop, so the cursor is closed for empty and non-empty
				// results alike.
				if (!cursor.isClosed()){
					cursor.close();
				}
		 return id;
	   }
	 
	 //今日
	 public static void InsertToday(Context cnt) throws Exception {
	    	ContentResolver cr = cnt.getContentResolver();
	    	Uri insert_uri;
	    	// Seeds "0.0", matching QueryToday's empty-result default; the yesterday methods below
	    	// follow the same pattern on "/personyestday".
	    	insert_uri = Uri.parse("content://" + providerURI + "/persontoday");  

	    	ContentValues value = new ContentValues();
	 
	    	value.put("today", "0.0");
	    
	    	cr.insert(insert_uri, value);
	    }

	    public static void DeleteToday(Context cnt) throws Exception {
	    	ContentResolver cr = cnt.getContentResolver();
	    	Uri delete_uri;
	    	delete_uri = Uri.parse("content://" + providerURI + "/persontoday");
	    	cr.delete(delete_uri, null, null);
	    }
	    /**
	     * Update only, with no notifyChange and no insert fallback; QueryToday creates the row
	     * when it is missing.
	     */
	    public static void UpdateToday(Context cnt, String today) throws Exception {
	    	ContentResolver cr = cnt.getContentResolver();
	    	Uri update_uri;
	    	update_uri = Uri.parse("content://" + providerURI + "/persontoday");
	  
	    	ContentValues value = new ContentValues();    
	    	value.put("today", today);
	    
	    	cr.update(update_uri, value, null, null);
	    }

	    public static String QueryToday(Context cnt) throws Exception {

	    	ContentResolver cr = cnt.getContentResolver();
	     	Uri query_uri;
	    	query_uri = Uri.parse("content://" + providerURI + "/persontoday");

	        //查询 
	        Cursor cursor = cr.query(query_uri, new String[] { "_today","today" }, null, 
	        		            null, "_today");

			String id="0.0";
			
	         //取出cursor中的值，在比较时使用
			if (cursor.moveToNext()){
					id=cursor.getString(cursor.getColumnIndex("today"));				
					if (!cursor.isClosed()){
						cursor.close();
					}
				
			}else{
				ShareData.InsertToday(cnt);

				if (!cursor.isClosed()){
					cursor.close();
				}
				
				id="0.0";
		    
			}
		 return id;
	   }
	 
	 
	//昨日
	 public static void InsertYestday(Context cnt) throws Exception {
	    	ContentResolver cr = cnt.getContentResolver();
	    	Uri insert_uri;
	    	insert_uri = Uri.parse("content://" + providerURI + "/personyestday");  

	    	ContentValues value = new ContentValues();
	 
	    	value.put("yestday", "0.0");
	    
	    	cr.insert(insert_uri, value);
	    }

	    public static void DeleteYestday(Context cnt) throws Exception {
	    	ContentResolver cr = cnt.getContentResolver();
	    	Uri delete_uri;
	    	delete_uri = Uri.parse("content://" + providerURI + "/personyestday");
	    	cr.delete(delete_uri, null, null);
	    }
	    /**
	     * Same contract as UpdateToday: this writes into an existing row only.
	     */
	    public static void UpdateYestday(Context cnt, String yestday) throws Exception {
	    	ContentResolver cr = cnt.getContentResolver();
	    	Uri update_uri;
	    	update_uri = Uri.parse("content://" + providerURI + "/personyestday");
	  
	    	ContentValues value = new ContentValues();    
	    	value.put("yestday", yestday);
	    
	    	cr.update(update_uri, value, null, null);
	    }

	    public static String QueryYestday(Context cnt) throws Exception {

	    	ContentResolver cr = cnt.getContentResolver();
	     	Uri query_uri;
	    	query_uri = Uri.parse("content://" + providerURI + "/personyestday");

	        //查询 
	        Cursor cursor = cr.query(query_uri, new String[] { "_yestday","yestday" }, null, 
	        		            null, "_yestday");

			String id="0.0";
			
	         //取出cursor中的值，在比较时使用
			if (cursor.moveToNext()){
					id=cursor.getString(cursor.getColumnIndex("yestday"));				
					if (!cursor.isClosed()){
						cursor.close();
					}
				
			}else{
				// Seeds the yesterday row on an empty read, so a first query writes to the
				// provider.
				ShareData.InsertYestday(cnt);

				if (!cursor.isClosed()){
					cursor.close();
				}
				
				id="0.0";
		    
			}
		 return id;
	   }
	 
	 
	 //订单数据
	 public static void InsertOrderData(Context cnt, String order_id, String order_data) throws Exception {
			// Always adds a row, even when order_id is already present; UpdateOrderData is the
			// path that checks first.
			ContentResolver cr = cnt.getContentResolver();

			Uri insert_uri;
			insert_uri = Uri.parse("content://" + providerURI + "/order_data");  

			ContentValues value = new ContentValues();

			value.put("order_id", order_id);
			value.put("order_data", order_data);

			cr.insert(insert_uri, value);
		}

		public static void DeleteOrderData(Context cnt, String order_id) throws Exception {

			// "no" comes back only when no row matched, so the delete runs only for an order that
			// was found.
			String m=ShareData.QueryOrderData(cnt,order_id);//查询id是否存在，不存在返回no
			if (m.equals("no")){
				return;
			}
			ContentResolver cr = cnt.getContentResolver();
			Uri delete_uri;
			delete_uri = Uri.parse("content://" + providerURI + "/order_data");
			// Removes every row whose order_id equals the argument, which is bound as a selection
			// parameter instead of being spliced into the SQL.
			cr.delete(delete_uri,"order_id=?", new String[] { order_id });

		}
		public static void UpdateOrderData(Context cnt, String order_id, String order_data) throws Exception {
			// Inserts when the lookup finds nothing; otherwise rewrites order_data on all rows
			// with this order_id and leaves order_id itself unchanged.
			String m=ShareData.QueryOrderData(cnt,order_id);
			if (m.equals("no")){
				InsertOrderData(cnt,order_id,order_data);
				return;
			}
			
			ContentResolver cr = cnt.getContentResolver();
			Uri update_uri;
			update_uri = Uri.parse("content://" + providerURI + "/order_data");

			ContentValues value = new ContentValues();
			value.put("order_data", order_data);

			cr.update(update_uri, value,"order_id=?", new String[] { order_id });
			// Observers of the collection URI hear about the change, but InsertOrderData sends no
			// notification for new orders.
			cnt.getContentResolver().notifyChange(update_uri, null);
		}

		public static String QueryOrderData(Context cnt, String order_id) throws Exception {

			ContentResolver cr = cnt.getContentResolver();
			Uri query_uri;
			query_uri = Uri.parse("content://" + providerURI + "/order_data");

			//查询 
			Cursor cursor = cr.query(query_uri, new String[] { "order_id","order_data" }, "order_id=?", 
					new String[] { order_id },"order_id desc");

			String m="";
			int j = 0;
			//取出cursor中的值，在比较时使用
			while (true && j!=1){
				if (cursor.moveToNext()){
					j++;  

					m=cursor.getString(cursor.getColumnIndex("order_data"));

				}else{
					break;
				}
			}//end while

			if (!cursor.isClosed()){
				cursor.close();
			}

			// 只有未查到记录时才返回no
			if(j == 0 && m.equals("")) m = "no";

			// A stored order_data of "" comes back as "", but a stored "no" looks the same to
			// callers as a missing order.
			return m;
		}

		//当前订单id
		public static void InsertOrderCurrent(Context cnt, String order_id) throws Exception {
			ContentResolver cr = cnt.getContentResolver();
			Uri insert_uri;
			insert_uri = Uri.parse("content://" + providerURI + "/order_current");  

			ContentValues value = new ContentValues();

			value.put("order_id", order_id);

			cr.insert(insert_uri, value);
			// Sends the notification here even though UpdateOrdercurrent's insert branch arrives
			// without one of its own.
			cnt.getContentResolver().notifyChange(insert_uri, null);
		}

		public static void DeleteOrdercurrent(Context cnt) throws Exception {
			ContentResolver cr = cnt.getContentResolver();
			Uri delete_uri;
			delete_uri = Uri.parse("content://" + providerURI + "/order_current");
			cr.delete(delete_uri, null, null);
		}
		public static void UpdateOrdercurrent(Context cnt, String order_id) throws Exception {
			// "0" from the query stands for no current-order row, so the first call inserts and
			// later calls update.
			String m=ShareData.QueryOrdercurrent(cnt);
			if (m.equals("0")){
				InsertOrderCurrent(cnt,order_id);
				return;
			}

			ContentResolver cr = cnt.getContentResolver();
			Uri update_uri;
			update_uri = Uri.parse("content://" + providerURI + "/order_current");

			ContentValues value = new ContentValues();    
			value.put("order_id", order_id);

			// With no selection, every row the provider matches on "/order_current" gets the new
			// order_id.
			cr.update(update_uri, value, null, null);
			cnt.getContentResolver().notifyChange(update_uri, null);
		}

		public static String QueryOrdercurrent(Context cnt) throws Exception {

			ContentResolver cr = cnt.getContentResolver();
			Uri query_uri;
			query_uri = Uri.parse("content://" + providerURI + "/order_current");

			//查询 
			Cursor cursor = cr.query(query_uri, new String[] { "id","order_id" }, null, 
					null, "id");

			// "0" is both the empty-result default and the sentinel UpdateOrdercurrent tests for.
			String id="0";

			//取出cursor中的值，在比较时使用
			if (cursor.moveToNext()){
				// Only the first row in ascending "id" order is read, so if two rows exist, the
				// one with the smaller id is returned.
				id=cursor.getString(cursor.getColumnIndex("order_id"));			
			}

			// Closing comes once after the branch, so the empty and non-empty paths share it.
			if (!cursor.isClosed()){
				cursor.close();
			}
			return id;

		}
}
