package app.news.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Dialog that shows the header photo enlarged with its caption. The caller inflates {@link #view}
 * and fills {@link #imageView}; {@link #show()} puts the view in the dialog.
 */
public final class PopupDialog extends Dialog {
    public final Context context;
    public View view;
    public ImageView imageView;

    public PopupDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Full screen fills the whole display over the status bar; otherwise the dialog keeps its
     * default size.
     */
    public void setFullScreen(boolean fullScreen) {
        Window window = getWindow();
        if (fullScreen) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** The dark backdrop behind the enlarged photo. */
    public int getBackgroundColor() {
        return Color.parseColor("#E6000000");
    }

    @Override
    public void show() {
        if (view != null) {
            setContentView(view);
        }
        super.show();
    }
}
