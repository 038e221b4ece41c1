/*
 * Lists selectable languages built from three parallel string arrays and marks the one equal to
 * the language saved when the adapter was created. Tapping a row whose value differs from the
 * current saved language shows a confirmation dialog. The dialog's result goes to a
 * LanguageChangeListener holding that row's language and country values. Tapping the current
 * language does nothing.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.R;
import com.lge.puricarewearable.activity.LanguageActivity;

import app.dialog.MessageDialog;
import app.locale.LocalBean;
import app.ui.LanguageChangeListener;

import common.util.AppUtils;

import java.util.ArrayList;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entry i pairs names[i], values[i] and countries[i], so the value and country arrays need at
     * least as many elements as the name array.
     */
    public ArrayList<LocalBean> languages = new ArrayList<>();
    public final LanguageSelectionListener listener;
    public String selectedValue;

    public LanguageAdapter(LanguageSelectionListener listener, Context context) {
        this.listener = listener;
        String[] names = context.getResources().getStringArray(R.array.array_language_name);
        String[] values = context.getResources().getStringArray(R.array.array_language_value);
        String[] countries = context.getResources().getStringArray(R.array.array_country_value);
        for (int index = 0; index < names.length; index++) {
            LocalBean bean = new LocalBean();
            bean.language = names[index];
            bean.value = values[index];
            bean.country = countries[index];
            this.languages.add(bean);
        }
        // Read once here, so highlighting reflects the language saved at construction, not later
        // changes. The current locale is applied right after.
        this.selectedValue = AppUtils.getLanguage(context);
        AppUtils.loadLocale(context);
    }

    @Override
    public int getItemCount() {
        return this.languages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_language_row, parent, false), this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LanguageViewHolder) {
            LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
            languageViewHolder.label.setText(this.languages.get(position).language);
            // The row counts as selected when its value string equals selectedValue; selected and
            // unselected rows swap both background and icon.
            if (this.selectedValue.equals(this.languages.get(position).value)) {
                languageViewHolder.background.setBackgroundResource(R.drawable.bg_radius_16_color_00a3bb);
                // icon of the currently selected language
                languageViewHolder.flag.setBackgroundResource(2131230855);
                return;
            }
            languageViewHolder.background.setBackgroundResource(R.drawable.bg_radius_16_color_edeff2);
            // icon of a language that is not selected
            languageViewHolder.flag.setBackgroundResource(2131230854);
        }
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LinearLayout background;
        public AppCompatImageView flag;
        public LanguageSelectionListener listener;
        public AppCompatTextView label;

        public LanguageViewHolder(View view, LanguageSelectionListener listener) {
            super(view);
            this.listener = listener;
            view.setOnClickListener(this);
            this.background = (LinearLayout) view.findViewById(R.id.row_bg);
            this.flag = (AppCompatImageView) view.findViewById(R.id.row_image);
            this.label = (AppCompatTextView) view.findViewById(R.id.row_text);
        }

        @Override
        public void onClick(View v) {
            if (this.listener != null) {
                LanguageActivity languageActivity = (LanguageActivity) this.listener;
                String value = LanguageAdapter.this.languages.get(getAdapterPosition()).value;
                String country = LanguageAdapter.this.languages.get(getAdapterPosition()).country;
                if (!AppUtils.getLanguage(languageActivity.getBaseContext()).equals(value)) {
                    MessageDialog dialog = new MessageDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("dialog_msg", languageActivity.getResources().getString(R.string.str_dialog_language_change));
                    dialog.setArguments(bundle);
                    dialog.resultListener = new LanguageChangeListener(languageActivity, value, country);
                    dialog.show(languageActivity.getSupportFragmentManager(), "msg_dialog");
                }
            }
        }
    }

    /**
     * Declares no methods; the row holder casts the listener to LanguageActivity for its context
     * and fragment manager.
     */
    public interface LanguageSelectionListener {
    }
}
