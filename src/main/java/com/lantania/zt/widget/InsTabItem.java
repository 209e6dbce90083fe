/*
 * A tab item that inflates its own view and shows a name. It marks selection with the text colour
 * and an indicator icon, and updates the base class's isSelected field alongside.
 */
package com.lantania.zt.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantania.zt.R;

/**
 * 自定义tab
 */

public class InsTabItem extends BaseTabItem {

    private TextView nameTv;
    private ImageView selIv;

    private View rootView;
    private Context mCtx;

    public InsTabItem(Context ctx) {
        super();
        // Inflating with a null parent returns the layout's root unattached, so its layout_
        // attributes are not applied.
        rootView = LayoutInflater.from(ctx).inflate(R.layout.tab_item_ins, null);
        nameTv = rootView.findViewById(R.id.name_tv);
        selIv = rootView.findViewById(R.id.select_iv);
        mCtx = ctx;
    }

    public InsTabItem setText(String text) {
        nameTv.setText(text);
        return this;
    }

    @Override
    public View getContentView() {
        return rootView;
    }

    @Override
    public void setOnClickListner(View.OnClickListener listner) {
        rootView.setOnClickListener(listner);
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected  = selected;
        // When selected, the text is darker and the indicator is visible. When unselected, the
        // indicator becomes INVISIBLE rather than GONE, so it keeps its space.
        if (selected){
            nameTv.setTextColor(mCtx.getResources().getColor(R.color.text_color_333));

            selIv.setVisibility(View.VISIBLE);

        }else{
            selIv.setVisibility(View.INVISIBLE);
            nameTv.setTextColor(mCtx.getResources().getColor(R.color.text_color_666));
        }
    }
}
