/*
 * Keeps one row per download URL in the t_dl table, turning AdApkModel objects into rows and back
 * through AdApkDBUtilHelper. Each method opens its own connection through BaseDBUtil, runs one
 * query or write, and closes it in a finally block, so calls need no setup and may come in any
 * order. Errors are caught inside and come back as false or null instead of being thrown.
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

public class AdDLDBUtil extends BaseDBUtil implements AdTableConstant{

	public AdDLDBUtil(Context context) {
		super(context);
	}
	
	/**
	 * 添加或更新apk的信息
	 * @param adApkModel
	 * @return
	 */
	public boolean saveApkModel(AdApkModel adApkModel){
		// A null model counts as nothing to save and returns true without touching the database.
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
			// The URL serves as the key. A second save with the same URL overwrites all seven
			// columns of the existing row instead of adding a new one.
			if(!isRowExisted(writableDatabase, "t_dl", "dl_url", adApkModel.getApkDLUrl())){
				writableDatabase.insertOrThrow("t_dl", null, values);
			}else {
				writableDatabase.update("t_dl", values, "dl_url=?", new String[] { String.valueOf(adApkModel.getApkDLUrl()) });
			}
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally {
			closeWriteableDB();
		}
	}
	
	
	/**
	 * 根据url地址查找app的model
	 * @param downloadUrl
	 * @return
	 */
	public AdApkModel getApkModelByUrl(String downloadUrl){
		Cursor cursor = null;
		try {
			openReadableDB();
			// String.valueOf turns a null URL into the text "null", so a null argument matches
			// only a row storing that literal. Null comes back when no row matches.
			cursor = readableDatabase.query("t_dl", null, "dl_url=?",
					new String[] { String.valueOf(downloadUrl) }, null, null, null);
			MCLogUtil.i("", "the loading apk's count is"+cursor.getCount());
			if (cursor.moveToFirst()) {
				return AdApkDBUtilHelper.buildAdApkModel(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return null;
	}
	
	/**
	 * 根据packageName查找app的model
	 * @param packageName
	 * @return
	 */
	public AdApkModel getApkModelByPN(String packageName){
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query("t_dl", null, "dl_pn=?",
					new String[] { String.valueOf(packageName) }, null, null, null);
			if (cursor.moveToFirst()) {
				return AdApkDBUtilHelper.buildAdApkModel(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return null;
	}
	
	/**
	 * 清空全部数据
	 * @return
	 */
	public boolean deleteAdApkList(){
		return removeAllEntries("t_dl");
	}
	
	/**
	 * 根据dlId删除对应的记录
	 * @param dlId
	 * @return
	 */
	public boolean deleteAdApkModel(int dlId){
		try{
			openWriteableDB();
			// Deletes by the dl_id primary key. The result is true even when no row has that id,
			// because the affected count is not checked.
			writableDatabase.delete("t_dl", "dl_id="+dlId, null);
		}catch (Exception e) {
			return false;
		}finally{
			closeWriteableDB();
		}
		return true;
	}
	
	/**
	 * 根据url更新状态
	 * @param adApkModel
	 * @return
	 */
	public boolean updateAdApkModel(AdApkModel adApkModel){
		try {
			openWriteableDB();
			// Only status and package name are rewritten and the other columns keep their values.
			// When no row has the URL, nothing changes but true is still returned. A null model
			// throws inside the try and yields false.
			ContentValues contentValues=new ContentValues();
			contentValues.put("dl_status", adApkModel.getApkDLStatus());
			contentValues.put("dl_pn", adApkModel.getAppPackName());
			writableDatabase.update("t_dl", contentValues, "dl_url=?", 
					new String[] { String.valueOf(adApkModel.getApkDLUrl()) });
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			closeWriteableDB();
		}
		return true;
	}

	public List<AdApkModel> getApkList() {
		Cursor cursor = null;
		try {
			openReadableDB();
			cursor = readableDatabase.query("t_dl", null, null,
					null, null, null, null);
			// An empty table returns null rather than an empty list, and so does any error, so
			// callers must test for null.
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

	public boolean checkAdApkLoading(int status) {
		Cursor cursor = null;
		try {
			openReadableDB();
			// True when at least one row's dl_status equals status. For example, passing 1 asks
			// whether any row is in state 1. An error gives false.
			cursor = readableDatabase.query("t_dl", null, "dl_status="+status,
					null, null, null, null);
			MCLogUtil.i("", "the loading apk's num is "+cursor.getCount());
			if (cursor.getCount()>0) {
				return true;
			}else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeReadableDB();
		}
		return false;
	}
}
