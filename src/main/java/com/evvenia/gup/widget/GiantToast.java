/*
 * Shows a short toast at the top of the screen that welcomes a signed-in account. The toast has an
 * icon chosen by an integer account type and the account name with its middle masked. One lazily
 * built Toast, with its inflated image and text views, is kept in the process-wide singleton and
 * reused on every call. Each showText call releases the previous bitmap, picks a drawable from a
 * table that differs between overseas and domestic modes, decodes it, and appends a localized
 * welcome string to the masked name. clearToastImg drops all held references, so the next call
 * inflates the layout again.
 */
package com.evvenia.gup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.utils.UIUtils;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantTools;

public class GiantToast {

    private ImageView evvenia_gup_toast_img;
    /**
     * Holds the bitmap currently shown in the image view; it is owned here and recycled at the
     * start of the next show.
     */
    private Bitmap toastBitmap;
    private TextView evvenia_gup_toast_txt;
    private Toast toast;
    /**
     * Only these three codes have names; the other codes handled in showToast are plain literals,
     * and a code with no matching branch gets no icon.
     */
    private static final int TYPE_GUEST = 0;
    private static final int TYPE_PASSPORT = 1;
    private static final int TYPE_MOBILE = 2;


    /**
     * The holder class is loaded only on the first call, so the instance is created lazily, and
     * JVM class initialization makes that happen once.
     */
    public static GiantToast getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static GiantToast INSTANCE = new GiantToast();
    }

    /**
     * Builds the toast and finds its views only while toast is null, so the toast and view keep
     * the context from the first call, or from the first call after clearToastImg. Layout and view
     * ids are looked up by resource name at runtime.
     */
    private void initToast(Context mContext) {
        if (toast == null) {
            toast = new Toast(mContext);
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the root's layout_ attributes are not applied and the
            // Toast becomes the container.
            View view = inflater.inflate(ResourceUtil.getLayoutId(mContext, "evvenia_gup_enter_game_toast"), null);
            evvenia_gup_toast_img = view.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_toast_img"));
            evvenia_gup_toast_txt = view.findViewById(ResourceUtil.getId(mContext, "evvenia_gup_toast_txt"));
            toast.setView(view);
            // Anchors the toast at the top of the screen with no x or y offset.
            toast.setGravity(Gravity.TOP, 0, 0);
        }
    }

    /**
     * Steps in order: free the old bitmap, make sure the toast exists, choose and decode the icon,
     * set the image and the masked welcome text, then show. Every call resets the duration to
     * short.
     */
    private void showToast(Context mContext, CharSequence text, int passportType) {
        // Recycles the previous icon first, so only one decoded bitmap is held at a time. Nulling
        // the field means a type with no icon branch leaves it null instead of pointing at a
        // recycled bitmap.
        if (toastBitmap != null) {
            toastBitmap.recycle();
            toastBitmap = null;
        }
        initToast(mContext);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Overseas mode uses its own drawable names and accepts fewer codes; for example, code 2
        // has a branch only in the domestic table, so in overseas mode it shows no icon.
        if (ZTGiantTools.isOverseas()) {


            if (passportType == TYPE_PASSPORT) {
                // Each branch looks up its drawable by name and decodes it through
                // UIUtils.decodeScaledBitmap, with 100 and 100 as its size arguments.
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_abroadgup_image_mail_icon"), 100, 100);
            } else if (passportType == TYPE_GUEST) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_abroadgup_image_guest_icon"), 100, 100);
            } else if (passportType == 5) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_abroadgup_image_google_icon"), 100, 100);
            } else if (passportType == 6) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_abroadgup_image_facebook_icon"), 100, 100);
            } else if (passportType == 9) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_abroadgup_image_twitter_icon"), 100, 100);
            } else if (passportType == 10) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_abroadgup_image_line_icon"), 100, 100);
            }else if (passportType == 20) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_abroadgup_image_taptap_icon"), 100, 100);
            }else if(passportType == 19){
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_abroadgup_image_feishu_icon"), 100, 100);
            }


        } else {

            // The domestic table covers more codes than the overseas one. A code outside both
            // tables, such as 8, leaves toastBitmap null.
            if (passportType == TYPE_PASSPORT) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_giantsmell_nor"), 100, 100);
            } else if (passportType == TYPE_MOBILE) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_phone_nor"), 100, 100);
            } else if (passportType == TYPE_GUEST) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_uesr_nor"), 100, 100);
            } else if (passportType == 3) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_wechat_icon_nor"), 100, 100);
            } else if (passportType == 4) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_qq_icon_nor"), 100, 100);
            } else if (passportType == 5) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_google_icon_nor"), 100, 100);
            } else if (passportType == 6) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_facebook_icon_nor"), 100, 100);
            } else if (passportType == 7) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_weibo_icon_nor"), 100, 100);
            } else if (passportType == 9) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_twitter_icon_nor"), 100, 100);
            } else if (passportType == 10) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_line_icon_nor"), 100, 100);
            } else if (passportType == 12) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_tik_icon_nor"), 100, 100);
            } else if (passportType == 17) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_qw_icon_nor"), 100, 100);
            } else if (passportType == 19) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_feishu_icon_nor"), 100, 100);
            }else if (passportType == 20) {
                toastBitmap = UIUtils.decodeScaledBitmap(mContext.getResources(), ResourceUtil.getDrawableId(mContext, "evvenia_gup_image_taptap_icon_nor"), 100, 100);
            }
        }
        // A null bitmap clears the image view, so the previous icon does not stay visible.
        evvenia_gup_toast_img.setImageBitmap(toastBitmap);
        // The welcome suffix also switches on overseas mode. The name is masked first, so
        // "player123" becomes "pla****23" followed by the welcome string.
        String welcome = ZTGiantTools.isOverseas() ? getFormatString(text.toString()) + ResourceUtil.getStringForResName(mContext,
                "evvenia_abroadgup_string_weicome") : getFormatString(text.toString()) + ResourceUtil.getStringForResName(mContext, "evvenia_gup_string_weicome");
        evvenia_gup_toast_txt.setText(welcome);
        toast.show();
    }

    /**
     * passportType selects the icon. text must be non-null, because showToast calls toString on
     * it.
     */
    public void showText(Context mContext, CharSequence text, int passportType) {
        showToast(mContext, text, passportType);
    }

    // Masks the middle of the account name, keeping the first three and last two characters
    private static String getFormatString(String oldString) {
        String newString = oldString;
        // Empty names, and names of five characters or fewer, come back unchanged. Longer names
        // always produce a nine-character result, so a six-character name such as "abcdef" grows
        // to "abc****ef".
        if (!TextUtils.isEmpty(oldString) && oldString.length() > 5) {
            newString = oldString.substring(0, 3) + "****" + oldString.substring(oldString.length() - 2);
        }
        return newString;
    }

    /**
     * Only nulls the references to the views, bitmap and toast. The next show then rebuilds
     * everything through initToast with the context it is given.
     */
    public void clearToastImg() {
        if (evvenia_gup_toast_img != null) {
            evvenia_gup_toast_img = null;
        }
        if (toastBitmap != null) {
            toastBitmap = null;
        }
        if (evvenia_gup_toast_txt != null) {
            evvenia_gup_toast_txt = null;
        }
        if (toast != null) {
            toast = null;
        }
    }

}
