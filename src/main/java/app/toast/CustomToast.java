/*
 * Builds toasts from a custom layout that holds a text view and an optional icon, centred
 * vertically on screen. createTextToast resolves a string resource and delegates to createToast,
 * which returns a plain Toast rather than this subclass.
 */
package app.toast;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.group1.LayoutIds;
import resources.ViewIds;

public class CustomToast extends Toast {

    public static Toast createToast(Context context,
            Bitmap icon, CharSequence info, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutIds.toastLayout, null);
        TextView textView = (TextView) view.findViewById(ViewIds.toastText);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.toastIcon);
        // A null icon uses GONE rather than INVISIBLE, so the image view takes no space and the
        // text sits alone.
        if (icon == null) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageBitmap(icon);
        }
        textView.setText(info);
        toast.setView(view);
        toast.setDuration(duration);
        // Zero offsets leave the toast exactly at the vertical centre.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        return toast;
    }

    public static Toast createTextToast(Context context, int id, int duration) {
        return createToast(context,
                null, context.getString(id), duration);
    }

    protected CustomToast() {
        super(null);
    }
}
