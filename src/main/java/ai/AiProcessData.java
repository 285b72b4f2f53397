package ai;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One screen item sent to the AI peer (AccessibilityAiAbility.sendData): its text and its bounds
 * on the screen. Written as the text, then the bounds (or a 0 marker for none).
 */
public class AiProcessData implements Parcelable {
    public static final Creator<AiProcessData> CREATOR = new Creator<AiProcessData>() {
        @Override
        public AiProcessData createFromParcel(Parcel in) {
            return new AiProcessData(in.readString(), in.readInt() != 0 ? Rect.CREATOR.createFromParcel(in) : null);
        }

        @Override
        public AiProcessData[] newArray(int size) {
            return new AiProcessData[size];
        }
    };

    public final String text;

    public final Rect bounds;

    public AiProcessData(String text, Rect bounds) {
        this.text = text;
        this.bounds = bounds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(text);
        out.writeInt(bounds != null ? 1 : 0);
        if (bounds != null) {
            bounds.writeToParcel(out, flags);
        }
    }
}
