/*
 * Holds a ticket for one show (seat, price, venue, time, order id) with its list of Data image
 * entries, and lets both travel through an Android Parcel. The Parcel constructor and
 * writeToParcel must read and write the fields in the same order, and that order is not the
 * declaration order.
 */
package com.jalterel.yanguang.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class JsonTick implements Parcelable {

	public String seat_name;
	public String show_id;
	public String show_place;
	public String price;
	public String show_time;
	public String venue_name;
	public String order_id;
	public List<Data> data;

	/**
	 * A single ticket image record; it parcels its six strings in declaration order and supplies
	 * its own CREATOR so it can be rebuilt as a list element.
	 */
	public static class Data implements Parcelable {

		public String filename;
		public String id;
		public String show_id;
		public String sort;
		public String url;
		public String yd;


        protected Data(Parcel in){
            this.filename = in.readString();
            this.id = in.readString();
            this.show_id = in.readString();
            this.sort = in.readString();
            this.url = in.readString();
            this.yd = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.filename);
            dest.writeString(this.id);
            dest.writeString(this.show_id);
            dest.writeString(this.sort);
            dest.writeString(this.url);
            dest.writeString(this.yd);
        }

        public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
	}



    /**
     * Reads fields in exactly the order writeToParcel wrote them, starting with order_id; swapping
     * any two lines would put values into the wrong fields, since a Parcel stores no names.
     */
    protected JsonTick(Parcel in) {
        this.order_id = in.readString();
        this.price=in.readString();
        this.seat_name = in.readString();
        this.show_id = in.readString();
        this.show_place = in.readString();
        this.show_time = in.readString();
        this.venue_name = in.readString();
        // Data's class loader is needed because writeList stores each element with its class name,
        // and unparceling finds that class's CREATOR through this loader.
        this.data = in.readArrayList(Data.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_id);
        dest.writeString(this.price);
        dest.writeString(this.seat_name);
        dest.writeString(this.show_id);
        dest.writeString(this.show_place);
        dest.writeString(this.show_time);
        dest.writeString(this.venue_name);
        dest.writeList(this.data);

    }

    public static final Parcelable.Creator<JsonTick> CREATOR = new Parcelable.Creator<JsonTick>() {
        @Override
        public JsonTick createFromParcel(Parcel in) {
            return new JsonTick(in);
        }

        @Override
        public JsonTick[] newArray(int size) {
            return new JsonTick[size];
        }
    };
}
