/*
 * Lists countries as rows for SplashActivity, each with an icon, a name, and either an arrow or a
 * progress spinner depending on whether the country is selected. The first tap, handled by
 * CountryClickListener2, marks a country selected, clears selectable and sets the activity's
 * initialized flag, then rebinds every row. After that the rows lock, and the float overlay
 * appears over the unselected ones.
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

import com.fentedex.news.activity.SplashActivity;
import com.fentedex.news.data.Country;
import com.transsnet.news.more.R;

import java.util.ArrayList;
import java.util.List;

public final class CountryAdapter2 extends RecyclerView.Adapter {

    /**
     * Read by position on every bind, so changes to it need a matching notify call before the list
     * is redrawn.
     */
    public List<Country> countries = new ArrayList<>();
    /**
     * CountryClickListener2 clears this on the first tap. Every later bind then disables rows
     * instead of attaching listeners.
     */
    boolean selectable = true;

    final SplashActivity activity;

    @Override
    public final int getItemCount() {
        return countries.size();
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country, parent, false));
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CountryViewHolder countryViewHolder = (CountryViewHolder) holder;
        Country country = countries.get(position);
        countryViewHolder.icon.setImageResource(country.icon);
        countryViewHolder.name.setText(country.displayName);
        // Holders are recycled, so every visibility is set on each bind rather than only when it
        // changes; the success icon is always hidden here.
        countryViewHolder.successIcon.setVisibility(View.GONE);
        if (country.selected) {
            countryViewHolder.arrow.setVisibility(View.GONE);
            countryViewHolder.progress.setVisibility(View.VISIBLE);
        } else {
            countryViewHolder.arrow.setVisibility(View.VISIBLE);
            countryViewHolder.progress.setVisibility(View.GONE);
        }
        // Before the activity is initialized no row shows the overlay; afterwards it covers every
        // row except the selected one.
        if(activity.initialized) {
            countryViewHolder.floatView.setVisibility(country.selected ? View.GONE : View.VISIBLE);
        } else {
            countryViewHolder.floatView.setVisibility(View.GONE);
        }
        if (!selectable) {
            countryViewHolder.itemView.setEnabled(false);
            countryViewHolder.itemView.setClickable(false);
        } else {
            // A new listener on each bind ties the tap to this row's current Country object.
            countryViewHolder.itemView.setOnClickListener(new CountryClickListener2(countryViewHolder, country));
        }
    }

    public CountryAdapter2(SplashActivity activity) {
        this.activity = activity;
    }

    /**
     * Caches the row's child views once, so binding and the click listener can reach them without
     * repeated lookups.
     */
    final class CountryViewHolder extends RecyclerView.ViewHolder {
        // Owning adapter, reached from the click listener
        final CountryAdapter2 adapter = CountryAdapter2.this;

        AppCompatImageView icon;
        TextView name;
        AppCompatImageView successIcon;
        AppCompatImageView arrow;
        ProgressBar progress;

        View itemView;
        View floatView;

        CountryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            successIcon = itemView.findViewById(R.id.iv_success);
            arrow = itemView.findViewById(R.id.iv_arrow);
            progress = itemView.findViewById(R.id.progress);
            floatView = itemView.findViewById(R.id.float_view);
        }
    }
}
