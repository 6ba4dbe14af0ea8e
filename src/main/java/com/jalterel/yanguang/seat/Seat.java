/*
 * Holds a seat's number, damaged flag and love indicator as strings. isLoved is true only for an
 * indicator of "1" or "2", so a null indicator gives false.
 */
package com.jalterel.yanguang.seat;

/**
 *座位
 *由座位相关的数据实体类。
 */
public class Seat {
	private String seatNumber = null;
	private String damagedFlg = null;
	private String loveInd = null;

	public void setN(String paramString) {
		this.seatNumber = paramString;
	}

	public boolean isLoved(){
		if("1".equals(this.loveInd) || "2".equals(this.loveInd))
			return true;
		else
			return false;
	}

	public String getN() {
		return this.seatNumber;
	}

	public void setDamagedFlg(String paramString) {
		this.damagedFlg = paramString;
	}

	public String getDamagedFlg() {
		return this.damagedFlg;
	}

	public void setLoveInd(String paramString) {
		this.loveInd = paramString;
	}

	public String getLoveInd() {
		return this.loveInd;
	}
}
