/*
 * Shows one row per day of weather in a RecyclerView: each bind casts the item to Weather, writes
 * its date and Celsius temperature, and loads its icon through Picasso. The list is read on every
 * count and bind, so it must hold only Weather items.
 */
package com.zenvenix.mob.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.RequestCreator;

import com.zenvenix.mob.news.model2.ListItem;
import com.zenvenix.mob.news.model2.Weather;
import com.zenvenix.mob.news.ukraine.R;
import com.zenvenix.mob.news.util.ImageUtils;

import java.util.List;

public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.WeatherViewHolder> {
    private List<ListItem> items;
    private Context context;

    public WeatherAdapter(List<ListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(WeatherViewHolder holder, int position) {
        holder.weather = (Weather) items.get(position);
        holder.dateText.setText(holder.weather.getDateText());
        // Appends " ℃" to the value, so 21 becomes "21 ℃".
        holder.tempText.setText(holder.weather.getTempCelsius() + " ℃");
        // Unlike the article adapters, this bind catches no OutOfMemoryError. fit() waits until
        // the ImageView is measured before resizing.
        RequestCreator load = ImageUtils.get(context).load(holder.weather.getIconUrl());
        load.placeholder(RandomColorPicker.getPlaceholder(position));
        load.error(RandomColorPicker.getErrorImage(position));
        load.fit();
        load.into(holder.iconView);
    }

    @Override
    public WeatherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View streamView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weatherday, parent, false);
        return new WeatherViewHolder(streamView);
    }

    /**
     * Keeps the bound Weather so the row's data can be read back later; root is the inflated item
     * view.
     */
    public class WeatherViewHolder extends RecyclerView.ViewHolder {
        public final View root;
        public final TextView dateText;
        public final TextView tempText;
        public final ImageView iconView;
        public Weather weather;

        public WeatherViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            dateText = itemView.findViewById(R.id.date);
            tempText = itemView.findViewById(R.id.temp);
            iconView = itemView.findViewById(R.id.icon_weather);
        }
    }
}
