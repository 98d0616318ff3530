/*
 * Keeps one SQLite table, Download, listing queued videos with their uploader, where FLAG marks a
 * finished download once updateflag sets it to 1. insertondownload adds rows. Playlist,
 * PlaylistVideoSource and downloads read rows back as DataList objects. The delete methods remove
 * rows by video or by uploader. getInstance shares one helper; the insert, the three list queries
 * and the flag update close their handle before returning, while the existence check and the
 * deletes leave it open.
 */
package com.lantafen.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Database_helper extends SQLiteOpenHelper {

	private Context mContext = null;
	private static String DB_NAME = "LantaFen";
	private SQLiteDatabase mDataBase;
	static Database_helper hp;

	public Database_helper(Context context) {
		// onUpgrade does nothing, so raising this version number leaves an existing table exactly
		// as it was.
		super(context, DB_NAME, null, 1);// 1? its Database Version
		mContext = context;
	}






	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// VIDEOID is not unique, so the same video can be stored several times. FLAG has TEXT
		// affinity, so the integer 1 written by updateflag is stored as '1', and the FLAG=1
		// filters match it through the same conversion.
		db.execSQL("CREATE TABLE Download(AUTOKEY INTEGER PRIMARY KEY AUTOINCREMENT, VIDEOID TEXT,VIDEONAME TEXT,VIDEOIMAGE TEXT,VIDEODESC TEXT,VIDEOSCR TEXT,USERID TEXT,USERNAME TEXT,USERIMAGE TEXT,FLAG TEXT)");
		System.out.println("Database Created Database Created Database");
		
	
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	///insert data into download table
	public String insertondownload(String VIDEOID,String VIDEONAME,String VIDEOIMAGE,String VIDEODESC,String VIDEOSCR,String USERID,String USERNAME,String USERIMAGE,String FLAG)
	{
		// Stays empty when the lookup below finds no row.
		String ID="";
		SQLiteDatabase database=getWritableDatabase();
		
		
		
		ContentValues values = new ContentValues();
		values.put("VIDEOID", VIDEOID);
		values.put("VIDEONAME", VIDEONAME);
		values.put("VIDEOIMAGE", VIDEOIMAGE);
		values.put("VIDEODESC", VIDEODESC);
		values.put("VIDEOSCR", VIDEOSCR);
		values.put("USERID", USERID);
		values.put("USERIMAGE", USERIMAGE);
		values.put("USERNAME", USERNAME);
		values.put("FLAG", FLAG);
		database.insert("Download", null, values);
		database.close();
		//===get ID of inserted data 
		SQLiteDatabase data=getReadableDatabase();
		// Returns the lowest AUTOKEY for the video, not necessarily the row just added: inserting
		// video "v" twice gives keys 1 and 2, and both calls return "1".
		Cursor crs=data.rawQuery( "SELECT AUTOKEY FROM Download WHERE  VIDEOID=? ORDER BY AUTOKEY ASC LIMIT 1",new String[]{String.valueOf(VIDEOID)});
		if (crs != null && crs.moveToFirst()) {
			
			ID=crs.getString(crs.getColumnIndex("AUTOKEY"));
		}
		crs.close();
		data.close();
		return ID;
	
	}
		
		/**
		 * Lists uploaders that have at least one finished video.
		 */
		public List<DataList> Playlist() {
			
			
			 List<DataList> list = new ArrayList<DataList>();
			SQLiteDatabase db=this.getReadableDatabase();
			// DISTINCT applies to all three columns together, so an uploader whose name or image
			// differs between rows appears once per variant.
			Cursor crs = db.rawQuery( "SELECT  DISTINCT USERID,USERNAME,USERIMAGE  FROM Download WHERE FLAG=1", null) ;
			
			if (crs != null && crs.moveToFirst())
			{
				while (!crs.isAfterLast())
				{
					DataList obj = new DataList();

				    String USERNAME =crs.getString(crs.getColumnIndex("USERNAME"));
				    obj.setUSERNAME(USERNAME);
				    String USERID =crs.getString(crs.getColumnIndex("USERID"));
				    obj.setUSERID(USERID);
				    String USERIMAGE =crs.getString(crs.getColumnIndex("USERIMAGE"));
				    obj.setUSERIMAGE(USERIMAGE);
				  
				    list.add(obj);
					
					crs.moveToNext();
				}
			}
			crs.close();
			db.close();
			
			return list;
		}	
		
		
		/**
		 * Lists only finished rows of one uploader, each with its key, flag, name, description and
		 * image.
		 */
		public List<DataList> PlaylistVideoSource(String USERID) {
			
			
			 List<DataList> list = new ArrayList<DataList>();
			SQLiteDatabase db=this.getReadableDatabase();
			Cursor crs = db.rawQuery( "SELECT AUTOKEY,VIDEOID,VIDEONAME,VIDEOIMAGE,FLAG,VIDEODESC FROM Download WHERE FLAG=1 AND USERID=?", new String[]{String.valueOf(USERID)}) ;
			if (crs != null && crs.moveToFirst())
			{
				while (!crs.isAfterLast())
				{
					DataList obj = new DataList();

					String ID =crs.getString(crs.getColumnIndex("AUTOKEY"));
				    obj.setAUTOID(ID);
				    String videoid =crs.getString(crs.getColumnIndex("VIDEOID"));
				    obj.setVIDEOID(videoid);
				    String name =crs.getString(crs.getColumnIndex("VIDEONAME"));
				    obj.setVIDEONAME(name);
				    String FLAG =crs.getString(crs.getColumnIndex("FLAG"));
				    obj.setFLAG(FLAG);
				    String VIDEODESC =crs.getString(crs.getColumnIndex("VIDEODESC"));
				    obj.setVIDEODESC(VIDEODESC);
				    String VIDEOIMAGE =crs.getString(crs.getColumnIndex("VIDEOIMAGE"));
				    obj.setVIDEOIMAGE(VIDEOIMAGE);
				    list.add(obj);
					
					crs.moveToNext();
				}
			}
			crs.close();
			db.close();
			return list;
		}	
		
				/**
				 * Returns every row whatever its flag. Unlike the playlist queries, it also fills
				 * in the source URL.
				 */
				public List<DataList> downloads() {
					
					
					 List<DataList> list = new ArrayList<DataList>();
					SQLiteDatabase db=this.getReadableDatabase();
					Cursor crs = db.rawQuery( "SELECT AUTOKEY,VIDEOID,VIDEONAME,VIDEOIMAGE,FLAG,VIDEODESC,VIDEOSCR FROM Download", null) ;
					if (crs != null && crs.moveToFirst())
					{
						while (!crs.isAfterLast())
						{
							DataList obj = new DataList();

							String ID =crs.getString(crs.getColumnIndex("AUTOKEY"));
						    obj.setAUTOID(ID);
						    String videoid =crs.getString(crs.getColumnIndex("VIDEOID"));
						    obj.setVIDEOID(videoid);
						    String name =crs.getString(crs.getColumnIndex("VIDEONAME"));
						    obj.setVIDEONAME(name);
						    String FLAG =crs.getString(crs.getColumnIndex("FLAG"));
						    obj.setFLAG(FLAG);
						    String VIDEODESC =crs.getString(crs.getColumnIndex("VIDEODESC"));
						    obj.setVIDEODESC(VIDEODESC);
						    String VIDEOIMAGE =crs.getString(crs.getColumnIndex("VIDEOIMAGE"));
						    obj.setVIDEOIMAGE(VIDEOIMAGE);
						    String VIDEOISCR =crs.getString(crs.getColumnIndex("VIDEOSCR"));
						    obj.setVIDEOSCR(VIDEOISCR);
						    list.add(obj);
						    
							
							crs.moveToNext();
						}
					}
					crs.close();
					db.close();
					return list;
				}	
				
				
				/**
				 * Marks all rows with this video id as finished. Any exception is printed and
				 * swallowed, so the caller cannot tell that the update failed.
				 */
				public void updateflag(String videoID) {
					try{
						SQLiteDatabase db = this.getWritableDatabase();
						String s = "UPDATE Download SET FLAG=1 WHERE VIDEOID=?";
						db.execSQL(s, new Object[]{String.valueOf(videoID)});
						db.close();}
						catch(Exception e)
						{
							System.out.println(e);
						}
					}

				/**
				 * Checks row count only, so pending and finished rows both give true.
				 */
				public boolean CheckVideoDownload(String VideoId){
					SQLiteDatabase db=this.getReadableDatabase();
					Cursor crs=db.rawQuery("SELECT * FROM Download WHERE VIDEOID=?", new String[]{String.valueOf(VideoId)});
					if (crs.getCount()<=0) {
						crs.close();
						return false;
					}
					crs.close();
					return true;

				}
		
		
		public void deleteEntry(String VIDEOID) {
		    // An empty id deletes nothing; a null id throws on length(). Otherwise every row of
		    // that video goes.
		    if(VIDEOID.length()>0){
		    SQLiteDatabase db = this.getWritableDatabase();
		    String whereClause = "VIDEOID=?";

		    db.delete("Download", whereClause , new String[]{VIDEOID});
		  }
		}
		
		/**
		 * Removes all rows of the uploader, including pending ones.
		 */
		public void deletePlaylistEntry(String Id) {
		    
		    SQLiteDatabase db = this.getWritableDatabase();
		    String whereClause = "USERID =?";

		    db.delete("Download", whereClause , new String[]{Id});
		  
		}
		

		
		@Override
		public synchronized void close() {
			if (mDataBase != null)
				mDataBase.close();
			super.close();
		}
		/**
		 * The first context given is the one kept; later contexts are ignored.
		 */
		public static Database_helper getInstance(Context ctx) {
			if (hp == null) {
				hp = new Database_helper(ctx);
			}
			return hp;
		}

	}
