/*
 * Feeds the rows read from the database into the horizontal list, with one page per row. The
 * constructor reads every row at once through DatabaseManager.getText, so the item count is fixed
 * at the number of rows. Each row is an array of the id, text_ar and text_mg columns, which the
 * view holder writes into three text views.
 */
package com.zalvirel.rabbana40.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvirel.rabbana40.R;
import com.zalvirel.rabbana40.helper.DatabaseManager;

import java.util.ArrayList;

public class LectureAdapter  extends RecyclerView.Adapter<LectureAdapter.MyViewHolder>{

    private ArrayList<String[]> list;
    Activity activity;

    public LectureAdapter(Activity activity) {
        this.activity = activity;
        // Runs the query on the calling thread while the activity is being created, and uses the
        // application context for the database.
        this.list = new DatabaseManager(activity.getApplicationContext()).getText();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public LectureAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lecture, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LectureAdapter.MyViewHolder holder, int position) {
        holder.display(list.get(position));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txv_number;
        private TextView txv_ar;
        private TextView txv_mg;

        public MyViewHolder(View view) {
            super(view);

            // The layout holds two views for the text_ar column. Below KitKat (API 19) the second
            // is used and the first is hidden, and otherwise the reverse, so txv_ar always points
            // to the visible one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                view.findViewById(R.id.txv_ar).setVisibility(View.GONE);
                txv_ar = view.findViewById(R.id.txv_ar2);
            } else{
                txv_ar = view.findViewById(R.id.txv_ar);
                view.findViewById(R.id.txv_ar2).setVisibility(View.GONE);
            }
            txv_mg = view.findViewById(R.id.txv_mg);
            txv_number = view.findViewById(R.id.txv_number);
        }

        /**
         * Expects at least three entries in the order id, text_ar, text_mg, as built by
         * DatabaseManager.getText.
         */
        public void display(String[] tab) {
            String number = tab[0];
            String text_ar = tab[1];
            String text_mg = tab[2];

            txv_number.setText(number);
            txv_ar.setText(text_ar);
            txv_mg.setText(text_mg);

        }
    }
}
