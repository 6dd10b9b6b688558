/*
 * Backs the two infaq (subscription) screens. Each buy or cancel click sets sub_choice to the
 * type, remembers the clicked view and sends the SUBSCRIBE request with that type. When the reply
 * arrives, get merges it, stores this object and opens the next screen. Title and layout depend on
 * sub_choice: 0 gives the first screen and 1 or 2 gives the detail screen.
 */
package com.bi.kalam.model;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bi.Util;
import com.bi.kalam.Constant;
import com.bi.kalam.R;
import com.bi.model.Model;

public class Subscribe extends Model implements Util.ReturnInterface<Subscribe> {

    private static final long serialVersionUID = -9004554267156433457L;
    /**
     * 1 for the six-month option, 2 for the twelve-month option, 0 after a cancel.
     */
    public int sub_choice;
    public int subscriber_id;
    public int subscription_type;
    public String expired_time;
    public String price;
    public boolean prev_active_subscription;

    public String getprice() {
        return Util.asCurrency(price);
    }

    public String getduration() {
        // Any value other than 1, including 0, reads as twelve months.
        return sub_choice == 1 ? "6 Bulan" : "12 Bulan";
    }

    public void clickbuy(View v) {
        sub_choice = 1;
        // The view is kept for the async reply, which needs its context to open the next screen
        // and close this one.
        this.v = v;
        Constant.SUBSCRIBE.set("type", sub_choice + "").requestAsync(v.getContext(), this);
    }

    public void clickbuy2(View v) {
        sub_choice = 2;
        this.v = v;
        Constant.SUBSCRIBE.set("type", sub_choice + "").requestAsync(v.getContext(), this);
    }

    public void clickcancel(View v) {
        sub_choice = 0;
        this.v = v;
        // Sends type 0, and the reply reopens the model on the first screen.
        Constant.SUBSCRIBE.set("type", sub_choice + "").requestAsync(v.getContext(), this);
    }

    public void clickconfirm(View v) {
        Util.openLink(v.getContext(), "sms:+620000000000");
    }

    @Override
    public CharSequence getTitle() {
        return sub_choice > 0 ? "Detail Infaq" : "Infaq";
    }

    @Override
    public int getLayout() {
        return sub_choice > 0 ? R.layout.infaq_2 : R.layout.infaq_1;
    }

    public void msg(View v) {
        // Changes the banner only while the stored subscribe_expired is above zero. Otherwise the
        // text stays as laid out.
        if (Util.get(MainContainer.class).subscribe_expired > 0) {
            TextView text = (TextView) v;
            text.setText("Status langganan anda telah aktif. Jika anda melakukan Infaq lagi, maka masa aktif langganan anda akan ditambahkan sesuai dengan Infaq yang anda lakukan");
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(v.getResources().getColor(R.color.theme_color1));
        }
    }

    public transient View v;

    @Override
    public void get(Subscribe obj) {
        if (obj != null) {
            // The reply is given the local choice before the merge, so both objects carry the same
            // sub_choice and getLayout still picks the matching screen.
            obj.sub_choice = this.sub_choice;
            merge(obj);
            Util.setInstance(this);
            // Opens the next screen before closing the one that was clicked.
            showAsActivity(v.getContext());
            clickfinish(v);
        }
    }

}
