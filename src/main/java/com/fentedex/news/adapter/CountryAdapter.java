/*
 * Lists the countries on the country screen and shows the progress of a country switch. While the
 * adapter's enabled flag is true, each bound row gets a CountryClickListener. That listener clears
 * the flag, marks its country selected and refreshes the list. After that, rows are disabled and
 * unselected ones are covered by their float view. The selected row shows a progress bar while the
 * activity's blockBack is set, and a success icon once it is cleared.
 */
package com.fentedex.news.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.news.activity.CountryManagerActivity;
import com.fentedex.news.data.Country;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class CountryAdapter extends RecyclerView.Adapter {

    public List<Country> countries = new ArrayList();
    final CountryManagerActivity activity;

    public CountryAdapter(CountryManagerActivity activity) {
        this.activity = activity;

    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        final CountryViewHolder vh = (CountryViewHolder) holder;
        final Country country = this.countries.get(position);
        vh.icon.setImageResource(country.icon);
        vh.nameView.setText(country.displayName);
        // Rows are disabled and not clickable while enabled is false, so taps on them are not
        // handled.
        vh.itemView.setEnabled(this.enabled);
        vh.itemView.setClickable(this.enabled);
        if (country.selected) {
            vh.arrowIcon.setVisibility(View.GONE);
            if (vh.adapter.activity.blockBack) {
                vh.progressBar.setVisibility(View.VISIBLE);
                vh.successIcon.setVisibility(View.GONE);
            } else {
                vh.progressBar.setVisibility(View.GONE);
                vh.successIcon.setVisibility(View.VISIBLE);
            }
        } else {
            vh.progressBar.setVisibility(View.GONE);
            vh.successIcon.setVisibility(View.GONE);
            vh.arrowIcon.setVisibility(View.VISIBLE);
        }

        if (!this.enabled) {
            vh.floatView.setVisibility(country.selected ? View.GONE : View.VISIBLE);
        } else {
            vh.floatView.setVisibility(View.GONE);
            vh.itemView.setOnClickListener(new CountryClickListener(vh, country));
        }
    }

    /**
     * Returns -1 when the first country is selected, else 1 when the second is, else 0, which puts
     * the selected country ahead of the rest.
     */
    public static int compareSelected(Country country, Country other) {
        return country.selected ? -1 : (other.selected ? 1 : 0);
    }

    public int getItemCount() {
        return this.countries.size();
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_country, parent, false));
    }

    /**
     * Cleared by CountryClickListener on any tap; nothing in this adapter sets it back to true.
     */
    boolean enabled = true;


    final class CountryViewHolder extends RecyclerView.ViewHolder {

        /**
         * Lets CountryClickListener reach the list, the flag and the activity through the holder.
         */
        final CountryAdapter adapter = CountryAdapter.this;
        AppCompatImageView icon;
        TextView nameView;
        AppCompatImageView successIcon;
        AppCompatImageView arrowIcon;
        ProgressBar progressBar;
        View floatView;

        CountryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            nameView = itemView.findViewById(R.id.tv_name);
            successIcon = itemView.findViewById(R.id.iv_success);
            arrowIcon = itemView.findViewById(R.id.iv_arrow);
            progressBar = itemView.findViewById(R.id.progress);
            floatView = itemView.findViewById(R.id.float_view);

        }

    }
}
