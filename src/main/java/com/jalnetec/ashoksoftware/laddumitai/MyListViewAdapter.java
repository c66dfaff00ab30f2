/*
 * Adapter that binds each ModelCust to one row of the listcust layout, filling four text views
 * with its member ID, name, category and experience.
 */
package com.jalnetec.ashoksoftware.laddumitai;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MyListViewAdapter extends ArrayAdapter<ModelCust> {
    public MyListViewAdapter(Context context, List<ModelCust> mems)
    {
        // Zero is passed as the layout resource because getView inflates each row itself instead
        // of using ArrayAdapter's default text view.
        super(context, 0, mems);
    }

    @NonNull
    @Override
    public View getView (int position, View convertedView, ViewGroup parent) {
        ModelCust cust = getItem(position);
        // A recycled row is reused as it is, and a row is inflated only when none is supplied;
        // attachToRoot is false so the list supplies the layout params without the row being added
        // twice.
        if (convertedView == null) {
            convertedView = LayoutInflater.from(getContext()).inflate(R.layout.listcust, parent, false);
        }

        TextView tvMemID = (TextView) convertedView.findViewById(R.id.txtMemID);
        TextView tvName = (TextView) convertedView.findViewById(R.id.txtName);
        TextView tvCat = (TextView) convertedView.findViewById(R.id.txtCat);
        TextView tvExp = (TextView) convertedView.findViewById(R.id.txtExp);

        tvMemID.setText(cust.getMemID());
        tvName.setText(cust.getName());
        tvCat.setText(cust.getCategory());
        tvExp.setText(cust.getExp());

        return convertedView;
    }
}
