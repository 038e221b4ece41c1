/*
 * Shows a flat list of terms items, where each item becomes either a header row or a row with a
 * title and a description. The kind of row comes from each item's type field. Callers fill the
 * items list. getItemViewType passes that type to onCreateViewHolder, and onBindViewHolder fills
 * the text from the same item based on which holder class it gets.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.puricarewearable.R;

import app.locale.TosItem;

import java.util.ArrayList;

/**
 * 약관 상세 RecyclerView Adapter 객체
 */
public class TosDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * List order is display order, and each item's type picks its row kind.
     */
    public ArrayList<TosItem> items = new ArrayList<>();

    public TosDetailAdapter() {
        super();
    }

    public class TosHeaderHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView headerText;

        public TosHeaderHolder(View rowView) {
            super(rowView);

            headerText = rowView.findViewById(R.id.row_header);
        }
    }

    public class TosRowHolder extends RecyclerView.ViewHolder {

        public AppCompatTextView titleText;
        public AppCompatTextView descText;

        public TosRowHolder(View rowView) {
            super(rowView);

            titleText = rowView.findViewById(R.id.row_title);
            descText = rowView.findViewById(R.id.row_desc);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the data. For example, items typed [0, 1, 1] show one
        // heading followed by two entries.
        return items.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 0 inflates the header layout and 1 inflates the layout with a title and a description.
        if (viewType == 0) {

            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tos_detail_header_row, parent, false);
            return new TosHeaderHolder(rowView);

        } else if (viewType == 1) {

            View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tos_detail_row, parent, false);
            return new TosRowHolder(rowView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // A header row shows only the item's title; its description is not used.
        if (viewHolder instanceof TosHeaderHolder) {
            ((TosHeaderHolder) viewHolder).headerText.setText(items.get(position).title);

        } else if (viewHolder instanceof TosRowHolder) {
            ((TosRowHolder) viewHolder).titleText.setText(items.get(position).title);
            ((TosRowHolder) viewHolder).descText.setText(items.get(position).description);
        }
    }
}
