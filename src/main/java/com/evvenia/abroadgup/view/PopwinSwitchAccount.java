/*
 * A PopupWindow whose content is a ListView backed by the inner AccountAdapter. The adapter reads
 * the outer accountList field directly, so updateAdapter only swaps the reference and asks for a
 * redraw. Row taps and delete-icon taps go through the two listener fields. Each field is checked
 * for null, so clicks made before a listener is set, or after destory, do nothing. showPop drops
 * the window below an anchor only when it is not already showing. destory dismisses the window and
 * clears the list and both listeners, after which getCount reports zero rows.
 */
package com.evvenia.abroadgup.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.utils.PhoneAccountUtils;
import com.quadania.mobileappsdk.common.ResourceUtil;

import java.util.List;

/**
 * Pop-up list of the saved accounts under the account row: a tap on a row picks that account, a
 * tap on its delete icon reports the row position (the icon's Integer tag).
 */
public class PopwinSwitchAccount extends PopupWindow {

    public interface OnPopItemClicklListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnPopClickListener {
        void onClick(View view);
    }

    private Context context;
    private List<AccountBean> accountList;
    private AccountAdapter adapter;
    private OnPopItemClicklListener itemClickListener;
    private OnPopClickListener popClickListener;

    /**
     * A width of zero or less means wrap content. The height is always wrap content, so the list
     * grows with the number of accounts.
     */
    public PopwinSwitchAccount(Context context, List<AccountBean> accountList, int width, int height) {
        super(context);
        this.context = context;
        this.accountList = accountList;
        View contentView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "evvenia_gup_layout_popwin_switch_account"), null);
        ListView listView = contentView.findViewById(ResourceUtil.getId(context, "evvenia_abroadgup_id_popwin_account_lv"));
        adapter = new AccountAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        setContentView(contentView);
        setWidth(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable and touchable outside lets a tap outside the window, or the back key,
        // dismiss it. ColorDrawable(0) gives the window a fully transparent background.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    public void setOnPopItemClickListener(OnPopItemClicklListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnPopClickListener(OnPopClickListener listener) {
        this.popClickListener = listener;
    }

    public void showPop(View anchor, int xoff, int yoff) {
        if (!isShowing()) {
            showAsDropDown(anchor, xoff, yoff);
        }
    }

    public void updateAdapter(List<AccountBean> list) {
        this.accountList = list;
        adapter.notifyDataSetChanged();
    }

    public void destory() {
        dismiss();
        accountList = null;
        itemClickListener = null;
        popClickListener = null;
    }

    /**
     * Maps an account type to its icon drawable; for example, type 6 gives the facebook icon's id.
     * Any type not listed, including 2, returns 0, and setImageResource(0) then shows no image.
     */
    private static int typeIcon(Context context, int type) {
        String name;
        switch (type) {
            case 0: name = "evvenia_abroadgup_image_guest_icon"; break;
            case 1: name = "evvenia_abroadgup_image_mail_icon"; break;
            case 5: name = "evvenia_abroadgup_image_google_icon"; break;
            case 6: name = "evvenia_abroadgup_image_facebook_icon"; break;
            case 9: name = "evvenia_abroadgup_image_twitter_icon"; break;
            case 10: name = "evvenia_abroadgup_image_line_icon"; break;
            case 19: name = "evvenia_abroadgup_image_feishu_icon"; break;
            case 20: name = "evvenia_abroadgup_image_taptap_icon"; break;
            default: return 0;
        }
        return ResourceUtil.getDrawableId(context, name);
    }

    /**
     * An inner class, so it sees accountList as it is at each call. After updateAdapter, the new
     * list is used on the next redraw.
     */
    private class AccountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accountList == null ? 0 : accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, which the item click listener receives as its last
            // argument.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still carries the previous position's icon, text, visibility, tag and
            // listener. For that reason, every one of them is set again below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "evvenia_gup_layout_popwin_switch_account_item"), parent, false);
            }
            AccountBean bean = accountList.get(position);
            ImageView typeView = convertView.findViewById(ResourceUtil.getId(context, "evvenia_abroadgup_id_popwin_item_type"));
            TextView nameView = convertView.findViewById(ResourceUtil.getId(context, "evvenia_abroadgup_id_popwin_item_name"));
            TextView commonView = convertView.findViewById(ResourceUtil.getId(context, "evvenia_abroadgup_id_popwin_item_common"));
            ImageView deleteView = convertView.findViewById(ResourceUtil.getId(context, "evvenia_abroadgup_id_popwin_item_delete"));
            typeView.setImageResource(typeIcon(context, bean.getType()));
            // Type 2 names are formatted through PhoneAccountUtils.getFormatPhoneNum; all other
            // types show view_name as stored.
            nameView.setText(bean.getType() == 2 ? PhoneAccountUtils.getFormatPhoneNum(bean.getView_name()) : bean.getView_name());
            commonView.setVisibility(bean.isCommonUse() ? View.VISIBLE : View.GONE);
            // The listener only receives the icon view, so the Integer tag is how it learns which
            // row's delete icon was tapped. For example, the third row's icon carries tag 2.
            deleteView.setTag(Integer.valueOf(position));
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popClickListener != null) {
                        popClickListener.onClick(v);
                    }
                }
            });
            return convertView;
        }
    }
}
