/*
 * Builds the list of languages a user can choose from, pairing each locale key with a display name
 * read from the app's string resources. getLanguageList adds fourteen entries in a fixed order,
 * English first, each made by getLanguageObject.
 */
package com.zendavel.helpdesk.util;

import android.content.Context;

import com.zendavel.helpdesk.R;
import com.lanmetro.customerportallibrary.dataStruct.QCP_DataObject;

import java.util.ArrayList;

public class QHL_HelperdeskUtil {

    /**
     * Returns a new list on every call, so callers may change it freely; display names come from
     * the Context's resources and so follow its current locale at call time.
     */
    public static ArrayList<QCP_DataObject> getLanguageList(Context context){
        ArrayList<QCP_DataObject> languageList = new ArrayList<>();
        languageList.add(getLanguageObject(context, "en", R.string.language_en));
        languageList.add(getLanguageObject(context, "zh-cn", R.string.language_zh_cn));
        languageList.add(getLanguageObject(context, "zh-tw", R.string.language_zh_tw));
        languageList.add(getLanguageObject(context, "cs-cz", R.string.language_cs_cz));
        languageList.add(getLanguageObject(context, "de-de", R.string.language_de_de));
        languageList.add(getLanguageObject(context, "es-es", R.string.language_es_es));
        languageList.add(getLanguageObject(context, "fr-fr", R.string.language_fr_fr));
        languageList.add(getLanguageObject(context, "it-it", R.string.language_it_it));
        languageList.add(getLanguageObject(context, "ja-jp", R.string.language_ja_jp));
        languageList.add(getLanguageObject(context, "ko-kr", R.string.language_ko_kr));
        languageList.add(getLanguageObject(context, "pl-pl", R.string.language_pl_pl));
        languageList.add(getLanguageObject(context, "sv-se", R.string.language_sv_se));
        languageList.add(getLanguageObject(context, "nl-nl", R.string.language_nl_nl));
        languageList.add(getLanguageObject(context, "pt-pt", R.string.language_pt_pt));
        return languageList;
    }

    /**
     * The key goes into the API key field and the resolved string into the value field, so each
     * object carries both the code and its localized label.
     */
    private static QCP_DataObject getLanguageObject(Context context, String key, int displayStringRid){
        QCP_DataObject data = new QCP_DataObject();
        data.setAPI_KEY(key);
        data.setVALUE(context.getString(displayStringRid));
        return data;
    }
}
