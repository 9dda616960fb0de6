/*
 * Builds the settings list rows, pairing the icon resource and the label at the same index of two
 * parallel arrays. The row count comes from the icon array, so the label array must be at least as
 * long; rows are looked up only by position.
 */
package com.allario.bx.apply.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.allario.bx.R;

public class SettingAdapter extends BaseAdapter {

    private Context context;
    private int[] imageicons;
    private String[] settingStrs;
    public SettingAdapter(Context context, int[] imageicons, String[] settingStrs) {
        super();
        this.context = context;
        this.imageicons = imageicons;
        this.settingStrs = settingStrs;
    }

    @Override
    public int getCount() {
        return imageicons.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder = null;
        if(convertView==null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, null);
            holder = new ViewHolder();
            // The holder is set as the tag before its fields are filled; this works because the
            // same object is filled in on the next lines.
            convertView.setTag(holder);
            holder.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.tv_setting = (TextView) convertView.findViewById(R.id.tv_setting);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
        // Both views are rebound on every call so a reused row never keeps the old icon or text.
        // For example, position 2 shows imageicons[2] beside settingStrs[2].
        holder.img_icon.setImageResource(imageicons[position]);
        holder.tv_setting.setText(settingStrs[position]);
        
        return convertView;
    }
    /**
     * Holds the icon and label views so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView img_icon;
        TextView tv_setting;
    }
}
