/*
 * Records rows in the t_dl_ed table using the same column layout and per-call connection handling
 * as the other download helpers. Saving always inserts, so repeated saves of one URL pile up as
 * separate rows. getApkModelByUrl returns the first match the cursor reaches.
 */
package com.brasanix.ad.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.brasanix.ad.android.db.constant.AdTableConstant;
import com.brasanix.ad.android.db.helper.AdApkDBUtilHelper;
import com.brasanix.ad.android.model.AdApkModel;
import com.brasanix.ad.android.util.MCLogUtil;

import java.util.ArrayList;
import java.util.List;

public class AdInstallDBUtil extends BaseDBUtil implements AdTableConstant{

	public AdInstallDBUtil(Context context) {
		super(context);
		this.context=context;
	}
	
	public boolean saveApkModel(AdApkModel adApkModel){
		// Passing null skips the write and returns true.
		if(adApkModel==null){
			return true;
		}
		try{
			openWriteableDB();
			ContentValues values=new ContentValues();
			values.put("dl_pn", adApkModel.getAppPackName());
			values.put("dl_url", adApkModel.getApkDLUrl());
			values.put("dl_status", adApkModel.getApkDLStatus());
			values.put("ad_id", adApkModel.getAdId());
			values.put("ad_position", adApkModel.getAdPosition());
			values.put("dl_time", adApkModel.getDownloadTime());
			values.put("app_key", adApkModel.getAppKey());
			// No duplicate check is made. Every successful call grows the table by one row, and a
			// failed insert returns false.
			writableDatabase.insertOrThrow("t_dl_ed", null, values);
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally {
			closeWriteableDB();
		}
	}
	

	public AdApkModel getApkModelByUrl(String downloadUrl){
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query("t_dl_ed", null, "dl_url=?",
					new String[] { String.valueOf(downloadUrl) }, null, null, null);
			// Only the first row is read. Exceptions are dropped silently, so errors and no match
			// both give null.
			if (cursor.moveToFirst()) {
				return AdApkDBUtilHelper.buildAdApkModel(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return null;
	}

	public List<AdApkModel> getApkList() {
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query("t_dl_ed", null, null,
					null, null, null, null);
			// Callers receive null, not an empty list, when the table has no rows or the query
			// fails.
			if (cursor.getCount()==0) {
				return null;
			}
			List<AdApkModel> adApkList=new ArrayList<AdApkModel>();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				AdApkModel adApkModel=AdApkDBUtilHelper.buildAdApkModel(cursor);
				MCLogUtil.e("", adApkModel.toString());
				adApkList.add(adApkModel);
			}
			return adApkList;
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return null;
	}

	public boolean deleteAdApkList() {
		return removeAllEntries("t_dl_ed");
	}

	public boolean deleteAdApkModel(int dlId) {
		try {
			openWriteableDB();
			// Matches on the autoincrement key. True comes back even if nothing was deleted.
			writableDatabase.delete("t_dl_ed", "dl_id=" + dlId, null);
		} catch (Exception e) {
			return false;
		} finally {
			closeWriteableDB();
		}
		return true;
	}

}
