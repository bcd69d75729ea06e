/*
 * Holds one Wi-Fi access point's fields and carries them across Android Parcels. The Parcel
 * constructor must read fields in exactly the order and widths writeToParcel writes them, so a
 * change to one side needs the same change to the other. toString gives a readable, '#'-separated
 * dump of the same fields.
 */
package com.brirolin.base.toolkit;

import android.os.Parcel;
import android.os.Parcelable;

public class WifiAp implements Parcelable {

	public String	ssid;
	public byte		enctype;
	public int		enctypeType;
	public byte		mode;
	public byte		signal;
	public byte		status;
	public int      frequency;

	public WifiAp() {}

	@Override
	public String toString() {

		StringBuffer stringBuffer = new StringBuffer();
		try {
			// For ssid "home" and enctype 3 the output begins "ssid=home#enctype=3#". Only
			// frequency, the last pair, has no trailing '#'.
			stringBuffer.append("ssid=" + this.ssid + "#");
			stringBuffer.append("enctype=" + this.enctype + "#");
			stringBuffer.append("enctypeType=" + this.enctypeType + "#");
			stringBuffer.append("mode=" + this.mode + "#");
			stringBuffer.append("signal=" + this.signal + "#");
			stringBuffer.append("status=" + this.status + "#");
			stringBuffer.append("frequency=" + this.frequency);
		} catch (Throwable e) {

		}
		return stringBuffer.toString();
	}

	/**
	 * Reads, in order, String, byte, int, byte, byte, byte, int. A mismatch with writeToParcel
	 * shifts every later field.
	 */
	public WifiAp(Parcel in) {

		this.ssid 			= in.readString();
		this.enctype		= in.readByte();
		this.enctypeType	= in.readInt();
		this.mode			= in.readByte();
		this.signal			= in.readByte();
		this.status			= in.readByte();
		this.frequency      = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(this.ssid);
		dest.writeByte(this.enctype);
		dest.writeInt(this.enctypeType);
		dest.writeByte(this.mode);
		dest.writeByte(this.signal);
		dest.writeByte(this.status);
		dest.writeInt(this.frequency);
	}

	@Override
	public int describeContents() {
	// No file descriptors are written, so no content flags are reported.
	return 0;
	}

	/**
	 * Android's Parcel code looks up this static field to rebuild instances. newArray only
	 * allocates a typed array of empty slots.
	 */
	public static final Creator<WifiAp> CREATOR = new Creator<WifiAp>() {
		@Override
		public WifiAp createFromParcel(Parcel in) {
			return new WifiAp(in);
		}

		@Override
		public WifiAp[] newArray(int size) {return new WifiAp[size];}
	};
}
