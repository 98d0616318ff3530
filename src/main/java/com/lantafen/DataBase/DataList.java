/*
 * Plain holder for ten text values, each with a getter and setter that store and return it
 * unchanged. Nothing is checked or converted, every value is kept as String, ids included, and a
 * value never set reads as null. FragSourceVideos copies VIDEOID, VIDEODESC and VIDEOIMAGE into
 * JSON for its list, and the download tests read FLAG.
 */
package com.lantafen.DataBase;

/**
 * One row of the Download table, as Database_helper reads it.
 */
public class DataList {
	private String AUTOID;
	private String VIDEOID;
	private String VIDEONAME;
	private String VIDEOIMAGE;
	private String VIDEODESC;
	private String VIDEOSCR;
	private String USERID;
	private String USERNAME;
	private String USERIMAGE;
	/**
	 * The tests read "0" here while a download is pending and "1" once it has finished.
	 */
	private String FLAG;

	public String getAUTOID() {
		return AUTOID;
	}

	public void setAUTOID(String AUTOID) {
		this.AUTOID = AUTOID;
	}

	public String getVIDEOID() {
		return VIDEOID;
	}

	public void setVIDEOID(String VIDEOID) {
		this.VIDEOID = VIDEOID;
	}

	public String getVIDEONAME() {
		return VIDEONAME;
	}

	public void setVIDEONAME(String VIDEONAME) {
		this.VIDEONAME = VIDEONAME;
	}

	public String getVIDEOIMAGE() {
		return VIDEOIMAGE;
	}

	public void setVIDEOIMAGE(String VIDEOIMAGE) {
		this.VIDEOIMAGE = VIDEOIMAGE;
	}

	public String getVIDEODESC() {
		return VIDEODESC;
	}

	public void setVIDEODESC(String VIDEODESC) {
		this.VIDEODESC = VIDEODESC;
	}

	public String getVIDEOSCR() {
		return VIDEOSCR;
	}

	public void setVIDEOSCR(String VIDEOSCR) {
		this.VIDEOSCR = VIDEOSCR;
	}

	public String getUSERID() {
		return USERID;
	}

	public void setUSERID(String USERID) {
		this.USERID = USERID;
	}

	public String getUSERNAME() {
		return USERNAME;
	}

	public void setUSERNAME(String USERNAME) {
		this.USERNAME = USERNAME;
	}

	public String getUSERIMAGE() {
		return USERIMAGE;
	}

	public void setUSERIMAGE(String USERIMAGE) {
		this.USERIMAGE = USERIMAGE;
	}

	public String getFLAG() {
		return FLAG;
	}

	public void setFLAG(String FLAG) {
		this.FLAG = FLAG;
	}
}
