/*
 * Parcelable form of an application entry with 28 String fields, so one can travel inside an
 * Intent or Bundle. writeToParcel writes the fields in a fixed order, and the private Parcel
 * constructor reads them back in exactly that order. CREATOR is the entry point the platform calls
 * to rebuild single instances and arrays. Any field added, removed or reordered must change both
 * methods the same way, or every later field lands in the wrong slot.
 */
package com.allario.bx.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplyItemForCreatForm implements Parcelable {
	
	private String id;
	
	private String applyer;
	
	private String dept;
	
	private String deptName;
	
	private String beginDate;
	 
	 private String customer;
	 
	 private String type;
	 
	 private String typeValue;
	 
	 private String money;
	 
	 private String remark;
	 
	 private String applyDate;
	 
	 private String saveDate;
	 
	 private String isEnd;
	 
	 private String place;
	 
	 private String isPassed;
	 
	 private String currentAuditor;
	 
	 private String currentAuditorName;
	 
	 private String state;

	 private String extendsColumn1;
	 
	 private String extendsColumn2;
	 
	 private String extendsColumn3;
	 
	 private String applyerName;
	 
	 private String attachmentsUrl;
	 
	 private String attachmentsUrlFileNameSize;
	 
	 private String content;
	 
	 private String commentDate;
	 
	 private String auditorName;
	 
	 private String auditorId;
	 
	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor, so no special marshalling flags apply.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel des, int flags) {
		// This sequence is the wire format: Parcel stores values by position with no field names,
		// and writeString accepts null, which the reader gets back as null.
		des.writeString(id);
		des.writeString(applyer);
		des.writeString(dept);
		des.writeString(deptName);
		des.writeString(beginDate);
		des.writeString(customer);
		des.writeString(type);
		des.writeString(typeValue);
		des.writeString(money);
		des.writeString(remark);
		des.writeString(applyDate);
		des.writeString(saveDate);
		des.writeString(isEnd);
		des.writeString(place);
		des.writeString(isPassed);
		des.writeString(currentAuditor);
		des.writeString(currentAuditorName);
		des.writeString(state);
		des.writeString(extendsColumn1);
		des.writeString(extendsColumn2);
		des.writeString(extendsColumn3);
		des.writeString(applyerName);
		des.writeString(attachmentsUrl);
		des.writeString(attachmentsUrlFileNameSize);
		des.writeString(content);
		des.writeString(commentDate);
		des.writeString(auditorName);
		des.writeString(auditorId);
		
	}
	
	/**
	 * The platform finds this static field by the name CREATOR. It calls createFromParcel for each
	 * object and newArray for typed arrays.
	 */
	public static final Parcelable.Creator<ApplyItemForCreatForm> CREATOR = new Parcelable.Creator<ApplyItemForCreatForm>() {

		@Override
		public ApplyItemForCreatForm createFromParcel(Parcel in) {
			return new ApplyItemForCreatForm(in);
		}

		@Override
		public ApplyItemForCreatForm[] newArray(int size) {
			return new ApplyItemForCreatForm[size];
		}

	};
	
	/**
	 * Private, so outside code rebuilds instances through CREATOR; each read must mirror the write
	 * order above, one for one.
	 */
	private ApplyItemForCreatForm(Parcel in){
		id = in.readString();
		applyer = in.readString();
		dept = in.readString();
		deptName = in.readString();
		beginDate = in.readString();
		customer = in.readString();
		type = in.readString();
		typeValue = in.readString();
		money = in.readString();
		remark = in.readString();
		applyDate = in.readString();
		saveDate = in.readString();
		isEnd = in.readString();
		place = in.readString();
		isPassed = in.readString();
		currentAuditor = in.readString();
		currentAuditorName = in.readString();
		state = in.readString();
		extendsColumn1 = in.readString();
		extendsColumn2 = in.readString();
		extendsColumn3 = in.readString();
		applyerName = in.readString();
		attachmentsUrl = in.readString();
		attachmentsUrlFileNameSize = in.readString();
		content = in.readString();
		commentDate = in.readString();
		auditorName = in.readString();
		auditorId = in.readString();
	}

	
}
