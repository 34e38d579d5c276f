/*
 * Builds the square/service toolbar as a LinearLayout that holds one inflated layout, and routes
 * clicks on its location image and its two buttons to a single outside listener. The square button
 * starts out selected. setOnClickListener is overridden to store that listener rather than
 * register it on the layout, so the listener receives whichever child was tapped.
 */
package com.aldelin.linkage.view.module.squareandserice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aldelin.linkage.R;

public class SquareHeaderView extends LinearLayout implements  View.OnClickListener{
    private Context mContext;

    private ImageView back;

    private ImageView loaction;

    private Button mSquare;

    private Button mService;

    private View rootView;

    private OnClickListener onClickListener;

    public SquareHeaderView(Context context) {
        super(context);
        mContext=context;
        // Inflated without a parent, so the root layout parameters in the XML are dropped and
        // addView gives default ones.
        rootView=LayoutInflater.from(context).inflate(R.layout.square_service_toolbar_item,null);
        loaction= (ImageView) rootView.findViewById(R.id.square_service_toolbar_item_loactionselect);
        mSquare= (Button) rootView.findViewById(R.id.square_service_toolbar_item_square);
        mService= (Button) rootView.findViewById(R.id.square_service_toolbar_item_service);
        mSquare.setSelected(true);
        mSquare.setOnClickListener(this);
        mService.setOnClickListener(this);
        loaction.setOnClickListener(this);
        addView(rootView);
    }



    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped; the listener tells the children
        // apart by the view passed in.
        if(onClickListener!=null){
            onClickListener.onClick(v);
        }
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener=onClickListener;
    }
}
