// Replacement for the maker's base UI library (not served by any registry): builds and shows the
// dialogs of QBU_DialogDef as AlertDialogs, calls back the listeners, and closes the last shown
// dialog on request. A dialog asked for with a non-activity context is shown on the activity in
// front.
package com.lanmetro.base.ui.widget.dialogFrag;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.listener.QBU_SortingDialogOnClickListener;
import com.lanmetro.debugtools.DebugLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class QBU_DialogMgr {

    private static final QBU_DialogMgr sInstance = new QBU_DialogMgr();
    private static WeakReference<Activity> sForegroundActivity = new WeakReference<>(null);

    private Dialog mCurrentDialog = null;

    public static QBU_DialogMgr getInstance() {
        return sInstance;
    }

    /** Remembers the activity in front, for dialogs asked for with an application context. */
    public static void setForegroundActivity(Activity activity) {
        sForegroundActivity = new WeakReference<>(activity);
    }

    public static void clearForegroundActivity(Activity activity) {
        if (sForegroundActivity.get() == activity) {
            sForegroundActivity = new WeakReference<>(null);
        }
    }

    public DialogBuilder createDialog(Context context, int dialogType) {
        return new DialogBuilder(this, context, dialogType);
    }

    /** Dismisses the dialog shown last, if it is still showing. */
    public void closeDialog() {
        Dialog dialog = mCurrentDialog;
        mCurrentDialog = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    public static class DialogBuilder {
        private final QBU_DialogMgr mMgr;
        private final Context mContext;
        private final int mType;
        private String mTitle;
        private String mSubtitle;
        private String mMessage;
        private String mSubMessage;
        private boolean mMessageAsHtml;
        private View mCustomView;
        private int mIconResId;
        private boolean mUseCustomTitle;
        private boolean mCancelable = true;
        private Boolean mCanceledOnTouchOutside;
        private DialogInterface.OnCancelListener mCancelListener;
        private DialogInterface.OnKeyListener mKeyListener;
        private boolean mShowPositive;
        private boolean mShowNegative;
        private String mPositiveText;
        private String mNegativeText;
        private int mPositiveTextRes;
        private int mNegativeTextRes;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private boolean mCheckboxShow;
        private boolean mCheckboxChecked;
        private String mCheckboxText;
        private CompoundButton.OnCheckedChangeListener mCheckboxListener;
        private ArrayList<HashMap<String, Object>> mArrayItems;
        private ArrayList<Integer> mArrayItemIcons;
        private View.OnClickListener mListItemClickListener;
        private View.OnClickListener mCancelBtnListener;
        private boolean mCancelBtnShow = true;
        private String mCancelBtnText;
        private CharSequence[] mItems;
        private String[] mChoices;
        private int mSelectIndex = -1;
        private DialogInterface.OnClickListener mItemClickListener;
        private int mSortDirection = QBU_DialogDef.SORT_DIRECTION_ASCENDING;
        private QBU_SortingDialogOnClickListener mSortListener;

        DialogBuilder(QBU_DialogMgr mgr, Context context, int type) {
            mMgr = mgr;
            mContext = context;
            mType = type;
        }

        public DialogBuilder setTitle(String title) { mTitle = title; return this; }

        public DialogBuilder setSubtitle(String subtitle) { mSubtitle = subtitle; return this; }

        public DialogBuilder setMessage(String message) { mMessage = message; return this; }

        public DialogBuilder setSubMessage(String subMessage) { mSubMessage = subMessage; return this; }

        public DialogBuilder setIsShowMessageAsHtmlFormat(boolean html) { mMessageAsHtml = html; return this; }

        public DialogBuilder setCustomView(View view) { mCustomView = view; return this; }

        public DialogBuilder setIconResID(int iconResId) { mIconResId = iconResId; return this; }

        /** True draws the title as a plain text line above the message instead of the window title. */
        public DialogBuilder setUseCustomTitle(boolean useCustomTitle) { mUseCustomTitle = useCustomTitle; return this; }

        public DialogBuilder setCancelable(boolean cancelable) { mCancelable = cancelable; return this; }

        public DialogBuilder setCanceledOnTouchOutside(boolean cancel) { mCanceledOnTouchOutside = cancel; return this; }

        public DialogBuilder setCancelableOnTouchOutside(boolean cancel) { mCanceledOnTouchOutside = cancel; return this; }

        public DialogBuilder setCancelListener(DialogInterface.OnCancelListener l) { mCancelListener = l; return this; }

        public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener l) { mCancelListener = l; return this; }

        public DialogBuilder setOnKeyListener(DialogInterface.OnKeyListener l) { mKeyListener = l; return this; }

        public DialogBuilder setShowPositiveBtn(boolean show) { mShowPositive = show; return this; }

        public DialogBuilder setShowNegativeBtn(boolean show) { mShowNegative = show; return this; }

        public DialogBuilder setPositiveBtnString(String text) { mPositiveText = text; return this; }

        public DialogBuilder setNegativeBtnString(String text) { mNegativeText = text; return this; }

        public DialogBuilder setPositiveBtnStringResId(int res) { mPositiveTextRes = res; return this; }

        public DialogBuilder setNegativeBtnStringResId(int res) { mNegativeTextRes = res; return this; }

        public DialogBuilder setPositiveBtnClickListener(DialogInterface.OnClickListener l) { mPositiveListener = l; return this; }

        public DialogBuilder setNegativeBtnClickListener(DialogInterface.OnClickListener l) { mNegativeListener = l; return this; }

        public DialogBuilder setCheckboxShow(boolean show) { mCheckboxShow = show; return this; }

        public DialogBuilder setCheckboxIsChecked(boolean checked) { mCheckboxChecked = checked; return this; }

        public DialogBuilder setCheckboxDescriptor(String text) { mCheckboxText = text; return this; }

        public DialogBuilder setCheckboxChangeListener(CompoundButton.OnCheckedChangeListener l) { mCheckboxListener = l; return this; }

        public DialogBuilder setRememberSettingShow(boolean show) { mCheckboxShow = show; return this; }

        public DialogBuilder setIsRememberSetting(boolean checked) { mCheckboxChecked = checked; return this; }

        public DialogBuilder setRememberSettingChangeListener(CompoundButton.OnCheckedChangeListener l) { mCheckboxListener = l; return this; }

        public DialogBuilder setArrayItemList(ArrayList<HashMap<String, Object>> items) { mArrayItems = items; return this; }

        public DialogBuilder setArrayItemIconList(ArrayList<Integer> icons) { mArrayItemIcons = icons; return this; }

        public DialogBuilder setListViewItemClickListener(View.OnClickListener l) { mListItemClickListener = l; return this; }

        public DialogBuilder setCancelBtnClickListener(View.OnClickListener l) { mCancelBtnListener = l; return this; }

        public DialogBuilder setCancelBtnShow(boolean show) { mCancelBtnShow = show; return this; }

        public DialogBuilder setCancelBtnDescriptor(String text) { mCancelBtnText = text; return this; }

        public DialogBuilder setItemList(CharSequence[] items) { mItems = items; return this; }

        public DialogBuilder setItemClickListener(DialogInterface.OnClickListener l) { mItemClickListener = l; return this; }

        public DialogBuilder setMessageList(String[] choices) { mChoices = choices; return this; }

        public DialogBuilder setSortingOptionList(String[] choices) { mChoices = choices; return this; }

        public DialogBuilder setSelectIndex(int index) { mSelectIndex = index; return this; }

        public DialogBuilder setDefaultSelectIndex(int index) { mSelectIndex = index; return this; }

        public DialogBuilder setSingleChoiceClickListener(DialogInterface.OnClickListener l) { mItemClickListener = l; return this; }

        public DialogBuilder setDefaultDirection(int direction) { mSortDirection = direction; return this; }

        public DialogBuilder setSingChoiceClickListener(QBU_SortingDialogOnClickListener l) { mSortListener = l; return this; }

        /** Builds and shows the dialog; null when there is no activity to show it on. */
        public Dialog show() {
            Context context = mContext instanceof Activity ? mContext : sForegroundActivity.get();
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                DebugLog.log("QBU_DialogMgr: no activity to show the dialog on");
                return null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (mTitle != null && !mTitle.isEmpty()) {
                if (mUseCustomTitle) {
                    TextView title = new TextView(context);
                    int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
                    title.setPadding(pad, pad, pad, 0);
                    title.setTextSize(18);
                    title.setText(mTitle);
                    builder.setCustomTitle(title);
                } else {
                    builder.setTitle(mTitle);
                }
            }
            if (mIconResId > 0) {
                builder.setIcon(mIconResId);
            }
            final AlertDialog[] shown = new AlertDialog[1];
            switch (mType) {
                case QBU_DialogDef.SingleChoiceDialog:
                    addHeader(builder, context, mSubtitle);
                    builder.setSingleChoiceItems(mChoices != null ? mChoices : new String[0], mSelectIndex,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSelectIndex = which;
                                    if (mItemClickListener != null) {
                                        mItemClickListener.onClick(dialog, which);
                                    }
                                }
                            });
                    // The positive button hands its listener the chosen position, not BUTTON_POSITIVE.
                    final DialogInterface.OnClickListener positive = mPositiveListener;
                    if (positive != null) {
                        mPositiveListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                positive.onClick(dialog, mSelectIndex);
                            }
                        };
                    }
                    addButtons(builder);
                    break;
                case QBU_DialogDef.ListChoiceDialog:
                    addHeader(builder, context, mMessage);
                    builder.setItems(mItems != null ? mItems : new CharSequence[0], mItemClickListener);
                    addButtons(builder);
                    break;
                case QBU_DialogDef.SortDialog:
                    builder.setView(buildSortView(context, shown));
                    break;
                case QBU_DialogDef.MultiItemDialog:
                    builder.setView(buildMultiItemView(context, shown));
                    break;
                default:
                    if (mMessage != null && !mMessage.isEmpty()) {
                        builder.setMessage(mMessageAsHtml ? Html.fromHtml(mMessage) : mMessage);
                    }
                    if (mCustomView != null) {
                        if (mCustomView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
                        }
                        builder.setView(mCustomView);
                    } else if (mCheckboxShow) {
                        builder.setView(buildCheckbox(context));
                    }
                    addButtons(builder);
                    break;
            }
            builder.setCancelable(mCancelable);
            if (mCancelListener != null) {
                builder.setOnCancelListener(mCancelListener);
            }
            if (mKeyListener != null) {
                builder.setOnKeyListener(mKeyListener);
            }
            AlertDialog dialog = builder.create();
            shown[0] = dialog;
            if (mCanceledOnTouchOutside != null) {
                dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            }
            dialog.show();
            mMgr.mCurrentDialog = dialog;
            return dialog;
        }

        private void addHeader(AlertDialog.Builder builder, Context context, String text) {
            if (text == null || text.isEmpty()) {
                return;
            }
            TextView header = new TextView(context);
            int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
            header.setPadding(pad, pad / 2, pad, 0);
            header.setText(mMessageAsHtml ? Html.fromHtml(text) : text);
            if (mTitle != null && !mTitle.isEmpty()) {
                LinearLayout box = new LinearLayout(context);
                box.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(context);
                title.setPadding(pad, pad, pad, 0);
                title.setTextSize(20);
                title.setText(mTitle);
                box.addView(title);
                box.addView(header);
                builder.setCustomTitle(box);
            } else {
                builder.setCustomTitle(header);
            }
        }

        private void addButtons(AlertDialog.Builder builder) {
            if (mShowPositive || mPositiveText != null || mPositiveTextRes != 0 || mPositiveListener != null) {
                builder.setPositiveButton(buttonText(mPositiveText, mPositiveTextRes, android.R.string.ok), mPositiveListener);
            }
            if (mShowNegative || mNegativeText != null || mNegativeTextRes != 0 || mNegativeListener != null) {
                builder.setNegativeButton(buttonText(mNegativeText, mNegativeTextRes, android.R.string.cancel), mNegativeListener);
            }
        }

        private CharSequence buttonText(String text, int res, int fallback) {
            if (text != null && !text.isEmpty()) {
                return text;
            }
            return mContext.getString(res > 0 ? res : fallback);
        }

        private CheckBox buildCheckbox(Context context) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(mCheckboxText != null ? mCheckboxText : context.getString(R.string.baseui_dialog_remember));
            checkBox.setChecked(mCheckboxChecked);
            checkBox.setOnCheckedChangeListener(mCheckboxListener);
            return checkBox;
        }

        private View buildSortView(final Context context, final AlertDialog[] shown) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad / 2, pad, 0);
            final RadioGroup options = new RadioGroup(context);
            String[] choices = mChoices != null ? mChoices : new String[0];
            for (int i = 0; i < choices.length; i++) {
                RadioButton option = new RadioButton(context);
                option.setId(i + 1);
                option.setText(choices[i]);
                options.addView(option);
            }
            if (mSelectIndex >= 0 && mSelectIndex < choices.length) {
                options.check(mSelectIndex + 1);
            }
            final RadioGroup direction = new RadioGroup(context);
            direction.setOrientation(RadioGroup.HORIZONTAL);
            RadioButton ascending = new RadioButton(context);
            ascending.setId(R.id.baseui_sort_ascending);
            ascending.setText(R.string.baseui_sort_ascending);
            RadioButton descending = new RadioButton(context);
            descending.setId(R.id.baseui_sort_descending);
            descending.setText(R.string.baseui_sort_descending);
            direction.addView(ascending);
            direction.addView(descending);
            direction.check(mSortDirection == QBU_DialogDef.SORT_DIRECTION_DESCENDING ? R.id.baseui_sort_descending
                    : R.id.baseui_sort_ascending);
            Button done = new Button(context);
            done.setText(android.R.string.ok);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = options.getCheckedRadioButtonId() - 1;
                    int dir = direction.getCheckedRadioButtonId() == R.id.baseui_sort_descending
                            ? QBU_DialogDef.SORT_DIRECTION_DESCENDING : QBU_DialogDef.SORT_DIRECTION_ASCENDING;
                    if (shown[0] != null) {
                        shown[0].dismiss();
                    }
                    if (mSortListener != null && index >= 0) {
                        mSortListener.onClick(shown[0], index, dir);
                    }
                }
            });
            box.addView(options);
            box.addView(direction);
            box.addView(done);
            return box;
        }

        private View buildMultiItemView(final Context context, final AlertDialog[] shown) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad / 2, pad, 0);
            for (String text : new String[]{mMessage, mSubMessage}) {
                if (text != null && !text.isEmpty()) {
                    TextView line = new TextView(context);
                    line.setText(text);
                    box.addView(line);
                }
            }
            final ArrayList<String> labels = new ArrayList<>();
            if (mArrayItems != null) {
                for (HashMap<String, Object> item : mArrayItems) {
                    labels.add(itemLabel(item));
                }
            }
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, labels) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    int icon = mArrayItemIcons != null && position < mArrayItemIcons.size() && mArrayItemIcons.get(position) != null
                            ? mArrayItemIcons.get(position) : 0;
                    row.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
                    return row;
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    view.setTag(position);
                    if (shown[0] != null) {
                        shown[0].dismiss();
                    }
                    if (mListItemClickListener != null) {
                        mListItemClickListener.onClick(view);
                    }
                }
            });
            box.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mCheckboxShow) {
                box.addView(buildCheckbox(context));
            }
            if (mCancelBtnShow) {
                Button cancel = new Button(context);
                cancel.setText(mCancelBtnText != null ? mCancelBtnText : context.getString(android.R.string.cancel));
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (shown[0] != null) {
                            shown[0].dismiss();
                        }
                        if (mCancelBtnListener != null) {
                            mCancelBtnListener.onClick(v);
                        }
                    }
                });
                box.addView(cancel);
            }
            return box;
        }

        /** The label of a multi-item entry: its "title" (or "name") value, else its first text value by key. */
        private static String itemLabel(HashMap<String, Object> item) {
            if (item == null) {
                return "";
            }
            for (String key : new String[]{"title", "name"}) {
                if (item.get(key) instanceof CharSequence) {
                    return item.get(key).toString();
                }
            }
            for (Object value : new TreeMap<>(item).values()) {
                if (value instanceof CharSequence) {
                    return value.toString();
                }
            }
            return "";
        }
    }
}
