/*
 * Holds a display name and a URI, moves them through a Parcel, and compares them ignoring letter
 * case. writeToParcel writes name then uri, and CREATOR rebuilds a Participant through the Parcel
 * constructor, which reads them back in the same order. equals and hashCode fold case the same
 * way, so equal objects hash alike.
 */
package app.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.rcs.log.LogApi;

/**
 * Obtains Participant name and Uri.
 */
public class Participant implements Parcelable {
    public static final Parcelable.Creator<Participant> CREATOR =
            new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel source) {
            return new Participant(source);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };

    public String name;
    public String uri;

    public Participant(String name, String contact) {
        this.name = name;
        uri = contact;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    /**
     * Must read in the order writeToParcel writes: name first, then uri.
     */
    public final void readFromParcel(Parcel source) {
        name = source.readString();
        uri = source.readString();
    }

    /**
     * 判断指定对象是否等于当前对象。
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            LogApi.e("Participat", "equals: obj is null.");
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Participant)) {
            return false;
        } else {
            Participant theOther = (Participant) obj;
            // Both fields must match ignoring case; a null field matches only another null.
            return sameIgnoreCase(this.name, theOther.getName())
                    && sameIgnoreCase(this.uri, theOther.getUri());
        }
    }

    @Override
    public int hashCode() {
        // Combines the two case-folded hashes. With name "Ab" and uri null, this gives 31 * 3105 +
        // 0 = 96255.
        return 31 * hashIgnoreCase(name) + hashIgnoreCase(uri);
    }

    static boolean sameIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * Folds each char through upper case and then lower case, so strings that equalsIgnoreCase
     * treats as equal hash alike. "Ab" and "aB" both give 31 * 97 + 98 = 3105. Null gives 0.
     */
    static int hashIgnoreCase(String s) {
        if (s == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < s.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(s.charAt(i)));
        }
        return h;
    }

    /**
     * 返回当前对象的字符串表示。
     * @return 当前对象的字符串表示。
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Participant: ").append("name=").append(name).append("; ")
                .append("uri=").append(uri);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Parcel is logged and nothing is written.
        if (dest == null) {
            LogApi.e("Participant:", " writeToParcel dest is null.");
            return;
        }
        dest.writeString(name);
        dest.writeString(uri);
    }

    public Participant(Parcel source) {
        readFromParcel(source);
    }
}
