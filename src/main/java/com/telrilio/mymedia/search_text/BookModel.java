package com.telrilio.mymedia.search_text;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text file offered for full-text indexing. Books with the same file path are equal, so files
 * already indexed are not offered again.
 */
public class BookModel implements Parcelable {
	/** MediaStore id. */
	private String id;
	/** Full file path; two books are equal when it is. */
	private String data;
	/** File name. */
	private String title;
	/** MIME type. */
	private String mimeType;

	public static final Creator<BookModel> CREATOR = new Creator<BookModel>() {
		@Override
		public BookModel createFromParcel(Parcel in) {
			BookModel book = new BookModel();
			book.id = in.readString();
			book.data = in.readString();
			book.title = in.readString();
			book.mimeType = in.readString();
			return book;
		}

		@Override
		public BookModel[] newArray(int size) {
			return new BookModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(data);
		dest.writeString(title);
		dest.writeString(mimeType);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BookModel && (data == null ? ((BookModel) o).data == null : data.equals(((BookModel) o).data));
	}

	@Override
	public int hashCode() {
		return data == null ? 0 : data.hashCode();
	}

	@Override
	public String toString() {
		return title + " (" + data + ")";
	}
}
