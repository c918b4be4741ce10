/*
 * Displays the app's requested Android permissions, one row per distinct label and description,
 * with an OK button and slide animations. onCreate inflates the layout and turns each permission
 * name into a PermissionItem. Each item reads its label from the PackageManager and its hint from
 * the local maps. Items that fail lookup or repeat an earlier row are skipped, and DisplayHelper
 * scaling is then applied. Gaining window focus slides the content up; dismiss slides it down and
 * closes the dialog only when that animation ends, with the dismissing flag ignoring repeat calls
 * meanwhile.
 */
package com.elvaren.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvaren.base.display.DisplayHelper;
import com.elvaren.base.util.AppTypefaces;
import com.elvaren.aimera.camera.log.Logger;
import com.elvaren.base.ui.ScaleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionDialog extends Dialog {

    /**
     * Invoked with a null view on back press, before the default back handling runs.
     */
    private View.OnClickListener cancelListener;

    /**
     * Attached directly to the OK button in onCreate, so it alone decides whether the dialog
     * closes.
     */
    private View.OnClickListener okListener;

    /**
     * Manifest permission names to list; null shows no rows, and repeated names collapse into one
     * row in onCreate.
     */
    private String[] permissions;

    private DisplayHelper displayHelper;

    private View softKeyView;

    private int itemLayout = R.layout.dialog_permission_item;

    /**
     * Set to AppTypefaces.defaultTypeface by the constructor; setFont only affects the views if
     * called before onCreate, where typefaces are applied.
     */
    private Typeface font = null;

    private int dialogLayoutId = R.layout.dialog_permission;

    private TextView titleView;
    private ScaleImageView okButton;
    private LinearLayout dialogLayout;
    private LinearLayout permissionWrapper;
    private Spanned title;
    /**
     * True from the start of the slide-down animation until its end, so dismiss calls in between
     * are ignored; show resets it.
     */
    private boolean dismissing;

    /**
     * Local icons preferred over the system group icon by resolveIcon; read and write storage
     * share one icon, as do contacts and accounts.
     */
    private HashMap<String, Integer> permissionIcons = new HashMap<String, Integer>() {{
        put(Manifest.permission.READ_EXTERNAL_STORAGE, R.drawable.permission_ic_folder);
        put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.drawable.permission_ic_folder);
        put(Manifest.permission.CAMERA, R.drawable.permission_ic_camera);
        put(Manifest.permission.ACCESS_COARSE_LOCATION, R.drawable.permission_ic_location);
        put(Manifest.permission.RECORD_AUDIO, R.drawable.permission_ic_mic);
        put(Manifest.permission.SYSTEM_ALERT_WINDOW, R.drawable.permission_ic_popup);
        put(Manifest.permission.READ_CONTACTS, R.drawable.permission_ic_address);
        put(Manifest.permission.GET_ACCOUNTS, R.drawable.permission_ic_address);
    }};

    /**
     * These strings become each row's hint text through resolveDescription, replacing the system
     * description; unlisted permissions keep the system text.
     */
    private HashMap<String, Integer> permissionLabels = new HashMap<String, Integer>() {{
        put(Manifest.permission.READ_EXTERNAL_STORAGE, R.string.permission_folder);
        put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_folder);
        put(Manifest.permission.CAMERA, R.string.permission_camera);
        put(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permission_location);
        put(Manifest.permission.RECORD_AUDIO, R.string.permission_mic);
        put(Manifest.permission.SYSTEM_ALERT_WINDOW, R.string.permission_popup);
        put(Manifest.permission.READ_CONTACTS, R.string.permission_address);
        put(Manifest.permission.GET_ACCOUNTS, R.string.permission_address);
    }};

    public PermissionDialog(Context context, String[] permissions, View.OnClickListener okListener, View.OnClickListener cancelListener) {
        // Only fields are stored here; no views exist until onCreate runs.
        super(context, R.style.CustomAlertDialog);

        this.okListener = okListener;
        this.cancelListener = cancelListener;
        this.permissions = permissions;
        this.font = AppTypefaces.defaultTypeface;
    }

    public void setFont(Typeface font) {
        this.font = font;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs each time the window regains focus, so the slide-up replays after another window
        // held focus; before onCreate dialogLayout is null and nothing animates.
        if (hasFocus && dialogLayout != null) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.content_noti_dialog_slide_up);
            dialogLayout.startAnimation(anim);
        }
    }

    @Override
    public void show() {
        super.show();
        // Resets the flag in case an earlier dismiss animation was cut short before its end
        // callback, and shows the layout that the slide-down left invisible.
        dismissing = false;
        if (dialogLayout != null) {
            dialogLayout.clearAnimation();
            dialogLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns # and % markers into a grey font span, e.g. "Allow #camera% access" becomes "Allow
     * <font color='#454545'>camera</font> access" before HTML parsing; every # and % in the string
     * is rewritten, so they must pair up.
     */
    private Spanned formatHtml(String s) {
        String html = s.replaceAll("#", "<font color='#454545'>").replaceAll("%", "</font>");

        return Html.fromHtml(html);

    }

    private View inflateItem(PermissionItem permission, int layout) {
        // Items whose permission the PackageManager did not know produce no row; onCreate checks
        // for the null.
        if (!permission.isValid()) {
            Logger.error("HJ","Parse failed");
            return null;
        }

        // Inflated without a parent; onCreate attaches it with addView.
        View inflated = getLayoutInflater().inflate(layout,
                null);

        TextView title = inflated.findViewById(R.id.tv_permission_name);
        TextView hint = inflated.findViewById(R.id.tv_permission_hint);

        title.setTypeface(font);
        title.setText(permission.getLabel());

        hint.setTypeface(font);
        hint.setText(permission.getDescription());

        // Sizes come from dimension resources only through DisplayHelper; when scaling is on, the
        // item margins are also recomputed in pixels.
        if (displayHelper != null) {
            displayHelper.applyTypeface(font, R.dimen.custom_dialog_permission_item_title_font_size, title);
            displayHelper.applyTypeface(font, R.dimen.custom_dialog_permission_item_hint_font_size, hint);

            if (displayHelper.isScaleApplied()) {
                View itemView = inflated.findViewById(R.id.ly_permission_item);
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                param.leftMargin = (int) displayHelper.convertDimenToPx(R.dimen.custom_dialog_permission_item_margin_left);
                param.topMargin = (int) displayHelper.convertDimenToPx(R.dimen.custom_dialog_permission_item_margin_top);
                itemView.setLayoutParams(param);
            }
        }

        return inflated;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must contain ly_dialog, ly_permission_fail, tv_permission_title and, when
        // permissions are given, ly_permissions, because these lookups are not null-checked.
        setContentView(dialogLayoutId);

        displayHelper = DisplayHelper.getInstance(getContext());

        dialogLayout = findViewById(R.id.ly_dialog);
        permissionWrapper = dialogLayout.findViewById(R.id.ly_permission_dialog_wrapper);
        // The layout also holds activity.PermissionDialog's title, message and buttons, which this dialog hides.
        findViewById(R.id.ly_permission_fail).setVisibility(View.GONE);

        // 확인 버튼
        okButton = findViewById(R.id.btn_ok);
        if (okButton != null) {
            okButton.setOnClickListener(okListener);
        }

        titleView = findViewById(R.id.tv_permission_title);
        // Passed through formatHtml so any #...% markers in the resource text render grey.
        title = formatHtml(getContext().getResources().getString(R.string.permission_title));
        titleView.setText(title);

        // 권한 설명
        if (permissions != null) {

            LinearLayout permissionLayout = findViewById(R.id.ly_permissions);


            // Holds every item already handled; contains relies on PermissionItem.equals, so two
            // names yielding the same label and hint, such as READ_CONTACTS and GET_ACCOUNTS when
            // their group labels match, give one row. Invalid items are stored too but match
            // nothing, since equals needs the stored item to be valid.
            java.util.List<PermissionItem> shownItems = new ArrayList<PermissionItem>();

            for (int i = 0; i < permissions.length; i++) {
                PermissionItem item = new PermissionItem(permissions[i]);


                if (!shownItems.contains(item)) {
                    View row = inflateItem(item, itemLayout);
                    if (row != null) {
                        permissionLayout.addView(row);
                    }
                    shownItems.add(item);
                }

            }
        }

//      소프트 키 높이 설정
        softKeyView = findViewById(R.id.dummy_softkey);
        // The bottom spacer, if present, takes the navigation bar height reported by
        // DisplayHelper.
        if (softKeyView != null && getContext() != null) {
            DisplayHelper.setViewHeight(DisplayHelper.getInstance(getContext()).getNavBarHeight(), softKeyView);
        }

        // Must follow the lookups above, because it restyles titleView, permissionWrapper and
        // okButton.
        applyStyle();
    }

    private void applyStyle() {
        if (displayHelper == null)
            return;

        displayHelper.applyTypeface(font, R.dimen.custom_dialog_permission_title_font_size, titleView);

        // Paddings, margins and button height are overridden only when DisplayHelper reports
        // scaling; otherwise the layout's own values stand.
        if (displayHelper.isScaleApplied()) {
            if (permissionWrapper != null) {
                int padding = (int) displayHelper.convertDimenToPx(R.dimen.custom_dialog_permission_wrapper_padding_lr);
                permissionWrapper.setPadding(padding, (int) displayHelper.convertDimenToPx(R.dimen.custom_dialog_permission_wrapper_padding_top),
                        padding, (int) displayHelper.convertDimenToPx(R.dimen.custom_dialog_permission_wrapper_padding_bottom));
            }

            if (titleView != null) {
                ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
                param.bottomMargin = (int) displayHelper.convertDimenToPx(R.dimen.custom_dialog_permission_title_margin_bottom);
                titleView.setLayoutParams(param);
            }

            if (okButton != null) {
                // Changes the existing params in place; 60dp is converted for the current density,
                // e.g. 180px at a density of 3.
                okButton.getLayoutParams().height = displayHelper.convertDpToPx(60);
            }
        }


    }

    @Override
    public void dismiss() {
        // A slide-down already under way completes the dismissal itself; acting again would
        // restart it.
        if (dismissing) return;

        // Until onCreate has found dialogLayout this method does nothing, so the dialog stays
        // open.
        if (dialogLayout != null) {
            Animation animationDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            animationDown.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    dismissing = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (dialogLayout != null) {
                        // Hidden before closing so the content is not drawn back at its resting
                        // position once the animation stops; show makes it visible again.
                        dialogLayout.setVisibility(View.INVISIBLE);
                    }
                    dismissing = false;
                    // Reaches Dialog's own dismiss, bypassing this override and its animation.
                    PermissionDialog.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            dialogLayout.startAnimation(animationDown);
        }
    }

    @Override
    public void onBackPressed() {
        // cancelListener runs first; super.onBackPressed then cancels the dialog if it is
        // cancelable, which goes through the animated dismiss above.
        if (cancelListener != null) {
            cancelListener.onClick(null);
        }
        super.onBackPressed();
    }

    /**
     * Display data for one permission, resolved once from the PackageManager when constructed.
     */
    private class PermissionItem {
        private String permission;
        private String label;
        private String description;
        private int icon = -1;
        private boolean valid = false;

        public PermissionItem(String permission) {
            this.permission = permission;
            try {
                // Throws NameNotFoundException for a permission the system does not define; the
                // outer catch then leaves the item invalid.
                PermissionInfo info = getContext().getPackageManager().getPermissionInfo(permission, PackageManager.GET_META_DATA);

                try {
                    // If the permission's group cannot be found, the inner catch uses the
                    // permission's own label and description instead; both paths mark the item
                    // valid.
                    PermissionGroupInfo group = getContext().getPackageManager().getPermissionGroupInfo(info.group, PackageManager.GET_META_DATA);

                    label = group.loadLabel(getContext().getPackageManager()).toString();
                    // The label always comes from the system, while the description is replaced by
                    // the local string when one is mapped.
                    description = resolveDescription(permission, group.loadDescription(getContext().getPackageManager()));
                    icon = resolveIcon(permission, group.icon);

                    valid = true;
                } catch (PackageManager.NameNotFoundException e) {
                    Logger.error("HJ", "Permission Error : " + permission);
                    label = info.loadLabel(getContext().getPackageManager()).toString();
                    description = resolveDescription(permission, info.loadDescription(getContext().getPackageManager()));
                    icon = resolveIcon(permission, info.icon);

                    valid = true;
                }

            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("HJ", "Permission Error : " + permission);
            }
        }

        /**
         * A mapped icon wins; otherwise the system icon id is returned, which is 0 when the system
         * sets none.
         */
        private int resolveIcon(String permission, int icon) {
            if (permissionIcons.containsKey(permission)) {
                return permissionIcons.get(permission);
            } else {
                Logger.warn("HJ", "Error : Can't find permission describe : " + permission + " -> convert default : " + icon);
                return icon;
            }
        }

        private String resolveDescription(String permission, CharSequence description) {
            if (permissionLabels.containsKey(permission)) {
                return getContext().getResources().getString(permissionLabels.get(permission));
            } else {
                Logger.warn("HJ", "Error : Can't find permission describe : " + permission + " -> convert default : " + description);
                // A null system description becomes an empty string, so equals can call
                // description.equals on it.
                return description == null ? "" : description.toString();
            }
        }

        public boolean isValid() {
            return valid;
        }

        public String getDescription() {
            return description;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Two items match when the other one is valid and both label and description are equal;
         * permission names and icons are not compared, so different permissions can share one row.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof PermissionItem) {
                PermissionItem item = (PermissionItem) o;
                if (item.valid && item.getLabel().equals(label) && item.getDescription().equals(description)) {
                    return true;
                }
            }
            return false;
        }
    }

}
