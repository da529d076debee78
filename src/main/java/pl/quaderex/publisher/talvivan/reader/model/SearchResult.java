/*
 * A value object for one search hit that can travel in a Bundle or Intent: writeToParcel and the
 * private Parcel constructor, reached through CREATOR, move its four fields in one fixed order.
 */
package pl.quaderex.publisher.talvivan.reader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search hit: spine index of the chapter, offset of the match in its text, the matched text
 * and the plain-text excerpt around it.
 */
public class SearchResult implements Parcelable {

	public int chapter;
	public int position;
	public String needle;
	public String section;

	public SearchResult(int chapter, int position, String needle, String section) {
		this.chapter = chapter;
		this.position = position;
		this.needle = needle;
		this.section = section;
	}

	private SearchResult(Parcel in) {
		// Reads chapter, position, needle and section in exactly the order writeToParcel writes
		// them; changing the order on one side alone would swap the ints or the strings.
		this(in.readInt(), in.readInt(), in.readString(), in.readString());
	}

	@Override
	public int describeContents() {
		// 0 because the object carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(chapter);
		dest.writeInt(position);
		dest.writeString(needle);
		dest.writeString(section);
	}

	public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {

		@Override
		public SearchResult createFromParcel(Parcel in) {
			return new SearchResult(in);
		}

		@Override
		public SearchResult[] newArray(int size) {
			return new SearchResult[size];
		}
	};
}
