// Stand-in for the MaterialIntroView library's intro overlay: no registry serves it. A small
// working replacement: show() adds, after the delay, a dimmed overlay over the activity's window
// with the info text placed just below the target view (or just above it when the target sits in
// the lower half; centred when there is no target). Each usage id is shown only once: shown ids
// are remembered in the SharedPreferences file "material_intro". A tap dismisses the overlay
// and calls the listener with the usage id. Dot, icon, fade, focus and shape options are
// accepted and not drawn.
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

public class MaterialIntroView extends FrameLayout {

    private static final String PREFERENCES = "material_intro";

    private final Activity activity;
    private final TextView infoView;
    private View target;
    private String usageId;
    private MaterialIntroListener listener;
    private boolean dismissOnTouch;
    private int delayMillis;

    private MaterialIntroView(Activity activity) {
        super(activity);
        this.activity = activity;
        setBackgroundColor(0xCC000000);
        infoView = new TextView(activity);
        infoView.setTextColor(Color.WHITE);
        infoView.setTextSize(16);
        infoView.setPadding(48, 48, 48, 48);
        addView(infoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dismissOnTouch) {
                    ((ViewGroup) getParent()).removeView(MaterialIntroView.this);
                    if (listener != null) {
                        listener.onUserClicked(usageId);
                    }
                }
            }
        });
    }

    private void show() {
        SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (activity.isFinishing() || preferences.getBoolean(usageId, false)) {
            return;
        }
        preferences.edit().putBoolean(usageId, true).apply();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                if (target != null) {
                    int[] location = new int[2];
                    target.getLocationInWindow(location);
                    LayoutParams params = (LayoutParams) infoView.getLayoutParams();
                    if (location[1] + target.getHeight() / 2 < decor.getHeight() / 2) {
                        params.gravity = Gravity.TOP;
                        params.topMargin = location[1] + target.getHeight();
                    } else {
                        params.gravity = Gravity.BOTTOM;
                        params.bottomMargin = decor.getHeight() - location[1];
                    }
                }
                decor.addView(MaterialIntroView.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, delayMillis);
    }

    public static class Builder {

        private final MaterialIntroView view;

        public Builder(Activity activity) {
            view = new MaterialIntroView(activity);
        }

        public Builder enableDotAnimation(boolean enable) { return this; }
        public Builder enableIcon(boolean enable) { return this; }
        public Builder enableFadeAnimation(boolean enable) { return this; }
        public Builder setFocusGravity(FocusGravity focusGravity) { return this; }
        public Builder setFocusType(Focus focus) { return this; }
        public Builder setShape(ShapeType shape) { return this; }

        public Builder dismissOnTouch(boolean dismiss) {
            view.dismissOnTouch = dismiss;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        public Builder setInfoText(CharSequence text) {
            view.infoView.setText(text);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        public MaterialIntroView show() {
            view.show();
            return view;
        }
    }
}
