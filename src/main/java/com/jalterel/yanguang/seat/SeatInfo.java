/*
 * Holds one row's label, description and list of Seat objects. getSeat returns a new empty Seat
 * for an out-of-range index instead of throwing, and getDesc turns a null description into an
 * empty string. setSeatList must be called before getSeat or addSeat, since the list starts out
 * null.
 */
package com.jalterel.yanguang.seat;

import java.util.ArrayList;

/**
 * 一排座位
 * 包装座位的数据管理类。
 */
public class SeatInfo {
	private String row = null;
	private String desc = null;
	private ArrayList<Seat> mSeatList = null;

	private String orEmpty(String paramString) {
		if (paramString == null)
			return "";
		return paramString;
	}

	public Seat getSeat(int paramInt) {
		if ((paramInt < this.mSeatList.size()) && (paramInt >= 0))
			return this.mSeatList.get(paramInt);
		return new Seat();
	}

	public String getDesc() {
		return orEmpty(this.desc);
	}

	public void addSeat(Seat paramSeat) {
		this.mSeatList.add(paramSeat);
	}

	public void setRow(String paramString) {
		this.row = paramString;
	}

	public ArrayList getSeatList() {
		return this.mSeatList;
	}

	public void setSeatList(ArrayList<Seat> paramArrayList) {
		this.mSeatList = paramArrayList;
	}

	public void setDesc(String paramString) {
		this.desc = paramString;
	}
}
