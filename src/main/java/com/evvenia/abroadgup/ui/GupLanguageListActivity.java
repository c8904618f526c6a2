/*
 * Shows the languages from two parallel string arrays in a single-choice ListView, with the
 * language saved in shared preferences already checked. A tap passes the code at that position to
 * IZTLibBase.setLocalLanguage and closes the screen. initData uses the listView that initView
 * looks up, so it must run after initView.
 */
package com.evvenia.abroadgup.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvenia.abroadgup.view.GupTitleViewUtils;
import com.evvenia.gup.oversea.baseac.EVVENIAOverseaBaseActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.Arrays;

/**
 * The languages the SDK offers (string arrays evvenia_abroadgup_language_code / _name). A choice
 * is stored as "evvenia_base_Language" and applied through IZTLibBase.setLocalLanguage.
 */
public class GupLanguageListActivity extends EVVENIAOverseaBaseActivity {

    private ListView listView;
    private String[] codes;

    @Override
    public String operationViewID() {
        return "evvenia_gup_layout_oversea_language_list";
    }

    @Override
    public String getADOnClickId() {
        return "";
    }

    @Override
    public String getCloseOnClickId() {
        return "";
    }

    @Override
    protected void initView() {
        listView = findCastViewById("evvenia_abroadgup_id_language_lv");
    }

    @Override
    protected void initData() {
        GupTitleViewUtils.setViewTitle(this, ResourceUtil.getStringForResName(this, "evvenia_abroadgup_string_usercenter_tool4"), "");
        // Both arrays are resolved by name at runtime. names[i] must describe codes[i], because a
        // tap at position i applies codes[i]; for example, a tap on the third name applies
        // codes[2].
        codes = getResources().getStringArray(getResources().getIdentifier("evvenia_abroadgup_language_code", "array", getPackageName()));
        String[] names = getResources().getStringArray(getResources().getIdentifier("evvenia_abroadgup_language_name", "array", getPackageName()));
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when no language is saved (null) or when the saved code is not in the
        // array, and then no row is checked.
        int current = Arrays.asList(codes).indexOf(ZTSharedPrefs.getString(this, ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE));
        if (current >= 0) {
            listView.setItemChecked(current, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                chooseLanguage(codes[position]);
            }
        });
    }

    private void chooseLanguage(String code) {
        IZTLibBase.getInstance().setLocalLanguage(code);
        finish();
    }
}
