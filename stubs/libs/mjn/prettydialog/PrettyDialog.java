package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.PrettyDialogClickListener;

/**
 * Stand-in for the PrettyDialog library: a dialog with a tinted icon, a title, a message and
 * coloured buttons, in that order.
 */
public class PrettyDialog extends Dialog {
    private final LinearLayout layout;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;

    public PrettyDialog(Context context) {
        super(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        icon = new ImageView(context);
        title = new TextView(context);
        message = new TextView(context);
        layout.addView(icon);
        layout.addView(title);
        layout.addView(message);
        setContentView(layout);
    }

    /** The icon. */
    public void a(int drawableResource) {
        // These setters return nothing. In the library the same calls return the dialog, so they
        // can be chained before show().
        icon.setImageResource(drawableResource);
    }

    /** The icon's tint. */
    public void b(int colorResource) {
        icon.setColorFilter(getContext().getColor(colorResource));
    }

    /** The title. */
    public void b(String text) {
        title.setText(text);
    }

    /** The message. */
    public void a(String text) {
        message.setText(text);
    }

    /** What a click on the icon does. */
    public void a(PrettyDialogClickListener listener) {
        icon.setOnClickListener(click(listener));
    }

    /** A button with its text colour and its background colour. */
    public void a(String text, int textColorResource, int backgroundColorResource, PrettyDialogClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(getContext().getColor(textColorResource));
        button.setBackgroundColor(getContext().getColor(backgroundColorResource));
        button.setOnClickListener(click(listener));
        layout.addView(button);
    }

    private static View.OnClickListener click(final PrettyDialogClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick();
            }
        };
    }
}
