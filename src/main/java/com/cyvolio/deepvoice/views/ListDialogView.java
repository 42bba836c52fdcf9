/*
 * Shows a single-choice list in a DialogFragment. showListChoice packs the items, the highlighted
 * index and the title into arguments, attaches a listener and shows the dialog. onCreateView
 * builds a ListView whose adapter colours the selected row. A tap dismisses the dialog and reports
 * the index at most once. Arguments survive the framework recreating the fragment, but the
 * listener is a plain field, so a recreated dialog has none and a tap there only dismisses.
 */
package com.cyvolio.deepvoice.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvolio.deepvoice.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialogView extends DialogFragment implements AdapterView.OnItemClickListener {
    private static final String LIST = "list";
    private static final String TITLE = "title";
    private static final String SELECT_POSITION = "select_position";
    private static final String TEXT_COLOR_PRIMARY = "#666666";
    private static final String TEXT_COLOR_ACTIVE = "#ff33b5e5";

    /**
     * Layout ids shared through static fields by every instance.
     */
    private static int listLayoutResId = R.layout.alert_dialog_list_choice;
    private static int listItemLayoutResId = R.layout.alert_dialog_list_item;

    /**
     * Everything goes into the arguments Bundle so onCreateView can read it again after the
     * fragment is recreated.
     */
    private static ListDialogView newInstanceWithList(ArrayList<String> datas, int selectPosition, String title) {
        ListDialogView alertDialog = new ListDialogView();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(LIST, datas);
        bundle.putInt(SELECT_POSITION, selectPosition);
        bundle.putString(TITLE, title);
        alertDialog.setArguments(bundle);
        return alertDialog;
    }

    public static void showListChoice(ArrayList<String> datas, int selectPosition, String title,
                                      OnDialogListClickListener listener, FragmentManager manager) {
        ListDialogView dialog = newInstanceWithList(datas, selectPosition, title);
        dialog.setOnDialogListClickListener(listener);
        // Shown with a null tag, so each call adds a separate dialog.
        dialog.show(manager, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; the list layout supplies its own title view.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.list_dialog_bg);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists by now, so dim and width are set here. Width is 80 percent of
        // the screen: 1080 px gives 1080 * 80 / 100 = 864. Multiplying first keeps integer
        // division from reducing the factor to 0.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        //设置透明度对话框出来后的透明度效果
        lp.dimAmount = 0.5f;
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels * 80 / 100;
        getDialog().getWindow().setAttributes(lp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(listLayoutResId, container, false);
        ListView listview = (ListView) view.findViewById(R.id.choice_list);
        //设置dialog的title
        TextView titleTv = (TextView) view.findViewById(R.id.list_dialog_title);
        String title = getArguments().getString(TITLE);
        titleTv.setText(title);
        // An empty or null title hides the header row.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        }
        // showListChoice always sets this. A value of -1 or below highlights no row.
        int selPosition = getArguments().getInt(SELECT_POSITION);
        ItemListAdpter adapter = new ItemListAdpter(getActivity(), listItemLayoutResId,
                getArguments().getStringArrayList(LIST), selPosition);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses first, then reports. The listener is cleared after its one call, so a second
        // tap before the dialog closes reports nothing.
        dismiss();
        if (listListener != null) {
            listListener.onListClick(position);
            listListener = null;
        }
    }

    public interface OnDialogListClickListener {
        void onListClick(int position);
    }

    private OnDialogListClickListener listListener;

    private void setOnDialogListClickListener(OnDialogListClickListener listener) {
        listListener = listener;
    }

    /**
     * Highlights the row at selectedPos and shows all other rows in the primary grey.
     */
    public class ItemListAdpter extends ArrayAdapter<String> {
        private int resId;
        private int selectedPos;

        public ItemListAdpter(Context context, int resource, List<String> objects, int selectedPos) {
            super(context, resource, objects);
            resId = resource;
            this.selectedPos = selectedPos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.text_of_list);
            if (selectedPos > -1 && selectedPos == position) {
                textView.setTextColor(Color.parseColor(TEXT_COLOR_ACTIVE));
            } else {
                textView.setTextColor(Color.parseColor(TEXT_COLOR_PRIMARY));
            }
            return super.getView(position, convertView, parent);
        }
    }

}
