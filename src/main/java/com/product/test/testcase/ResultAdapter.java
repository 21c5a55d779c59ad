/*
 * List adapter that shows scan results, one row per String[] holding name, MAC and RSSI in that
 * order. setList swaps the backing list and refreshes the view. getView fills a recycled or newly
 * inflated row from the entry at that position.
 */
package com.product.test.testcase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.product.test.R;

import java.util.List;

public class ResultAdapter extends BaseAdapter {
    List<String[]> mList;
    Context mContext;
    LayoutInflater mInflater;

    public ResultAdapter(Context context, List<String[]> list) {
        this.mList = list;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Stores the caller's list itself, so later changes to it show up on the next refresh.
     */
    public void setList(List<String[]> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when setList replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.scan_result_layout, null);
        }

        String[] results = mList.get(position);
        // Entries of any other length leave the row untouched, so a recycled row keeps its
        // previous texts.
        if (results.length == 3) {
            TextView routerNameTextView = (TextView) convertView
                    .findViewById(R.id.router_name);
            routerNameTextView.setText(results[0]);// name
            TextView macTextView = (TextView) convertView
                    .findViewById(R.id.router_mac);
            macTextView.setText(results[1]);

            TextView rssiTextView = (TextView) convertView.findViewById(R.id.rssi);
            rssiTextView.setText(results[2]);// rssi
        }

        return convertView;
    }

    class ViewHolder {
        TextView ssidTextView;
        TextView rssiTextView;
    }
}
