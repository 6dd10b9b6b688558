/*
 * A playable audio item that binds a DefaultPlayer to its file, drives play and pause from its
 * detail view, and fires Constant SHARE, DOWNLOAD and PLAY requests asynchronously. clickitem gets
 * or reuses the player, opens the detail layout and adds the item to recents a second later. The
 * player reports back through the StreamingHandler callbacks: setIndicator marks the end of
 * buffering, and setPlay swaps the play icon. The static current field holds the player last
 * started by any Trip, so starting one pauses the previous one and the drawer player.
 */
package com.bi.kalam.model;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.bi.Util;
import com.bi.kalam.Constant;
import com.bi.kalam.DefaultPlayer;
import com.bi.kalam.R;
import com.bi.kalam.StreamingHandler;
import com.bi.model.Model;

import org.holoeverywhere.widget.SeekBar;

public class Trip extends Model implements StreamingHandler {
    public String update_date, title, thumbnail, file, duration, category_name, category_id;
    public int id;

    public String getavatar() {
        return thumbnail;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    public String gettitle_detail() {
        return title + " [" + duration + "]";
    }

    public static DefaultPlayer current;
    public transient DefaultPlayer p;

    public void clickitem(View v) {
        // getplay and setPlay read these drawables, so clickitem must run before the detail view
        // binds; until then both are null.
        play = Util.getSelector(R.drawable.ic_play_purple, R.drawable.ic_play);
        pause = Util.getSelector(R.drawable.ic_pause_purple, R.drawable.ic_pause);
        // One player per Trip, reused across opens while it stays cached (a failed one is dropped).
        if (p == null || p != DefaultPlayer.players.get(file)) {
            p = DefaultPlayer.getInstance(file, this);
        }
        showAsActivity(v.getContext(), R.layout.list_detail, category_name);
        // The recent entry is added one second after showAsActivity, through the view's message
        // queue.
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                Util.get(MainContainer.class).addrecent(Trip.this);
            }
        }, 1000);
    }

    @Override
    public void clickshare(View v) {
        Constant.SHARE.set("content_id", id).requestAsync();
        super.clickshare(v);
    }

    @Override
    public void clicksave(View v) {
        // Unsubscribed users get the Subscribe screen instead, and no DOWNLOAD request is sent.
        if (!MainContainer.issubscribed()) {
            Util.get(Subscribe.class).showAsActivity(v.getContext());
            return;
        }
        Constant.DOWNLOAD.set("content_id", id).requestAsync();
        // On API 11 and later the file is downloaded under title plus ".mp3"; older devices open
        // the file URL as a link instead.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            try { Util.download(v.getContext(), ""+file, title+".mp3"); } catch (Exception e) {
                Log.e("IMG:", Log.getStackTraceString(e));
            }
        } else Util.openLink(v.getContext(), ""+file);
    }

    @Override
    public String getShareText(View v) {
        return "Saya sedang mendengarkan "+title+" via aplikasi Kalam. Download aplikasinya di https://play.google.com/store/apps/details?id=com.bi.kalam";
    }

    public void wish(View v) {
        ((ImageView) v).setImageResource(Util.get(MainContainer.class).bookmark.contains(id)?R.drawable.ic_bookmarked:R.drawable.ic_bookmark);
    }

    public void clickwish(View v) {
        Util.get(MainContainer.class).toggleBookmark(v, this);
        wish(v);
    }

    public void scroll(View v) {
        if (v instanceof HorizontalScrollView) v.scrollTo(0, 0);
    }

    @Override
    public int getHeader(View v) {
        return R.id.header;
    }

    @Override
    public String getId() {
        return "" + id;
    }

    @Override
    public int getLayout() {
        return R.layout.item_view;
    }

    public MainContainer.Ads getads() {
        return Util.get(MainContainer.class).ads;
    }

    public Player getplayer(View v) {
        Log.w("MP:PLAY:S:", MainContainer.drawer.uri.equals(file)+":"+file+":"+MainContainer.drawer.uri);
        // Returns the drawer player only when the drawer's uri equals this file, otherwise null.
        return MainContainer.drawer.uri.equals(file)? MainContainer.drawer: null;
    }
    private transient Drawable pause, play;
    public Drawable getplay(View v) {
        // Shows the pause icon while running and the play icon otherwise; p must already exist.
        return p.isRunning()?pause:play;
    }

    public transient boolean isPrepared;
    public transient Dialog loading;

    public void clickplay(View v) {
        // Before buffering ends a tap only shows the dialog; setIndicator later calls
        // clickplay(null), which is fine because the prepared branch never uses v.
        if (!isPrepared) loading = Util.showLoading(v.getContext(), "Buffering...");
        else {
            if (p.isRunning()) p.pause();
            else {
                // Only one source plays at a time: the last started Trip player and the drawer
                // player are paused before p starts.
                if (current != null && current.isRunning()) current.pause();
                if (MainContainer.drawer.mp.isRunning()) MainContainer.drawer.mp.pause();
                current = p;
                // The PLAY request is sent only on a fresh start at position 0 or less, not on a
                // resume after pause.
                if (p.getCurrentPosition() <= 0) Constant.PLAY.set("content_id", id).requestAsync();
                p.start();
            }
        }
    }

    @Override
    public void onClose() {
        // Pauses the shared current player, which may belong to another Trip if that one was
        // started last.
        if (current != null && current.isRunning()) current.pause();
    }

    @Override
    public void setPlay(boolean isPlay) {
        updateView(R.id.play, isPlay?pause:play);
        // Only a failed player reports false while buffering: close the dialog.
        if (!isPlay && loading != null) loading.cancel();
    }

    // Synchronized: the player's preparing thread and onPrepared both report the end of buffering.
    @Override
    public synchronized void setIndicator(boolean show) {
        // show is true while buffering, so prepared is its inverse.
        isPrepared = !show;
        if (this.isPrepared && loading != null) {
            // Start playback once buffering finishes while the loading dialog is still shown
            if (loading.isShowing()) {
                loading.cancel();
                clickplay(null);
            }

            // Cleared even when the dialog was already dismissed, so a buffering wait the user
            // cancelled does not start playback.
            loading = null;
        }
    }

    @Override
    public void setRecording(boolean record) {
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    public String getc_duration() {
        return Util.toTime(p != null? p.getCurrentPosition(): -1);
    }

    public String gett_duration() {
        return duration;
    }

    @Override
    public int getPlayerId() {
        // A null file gives id 0; otherwise the id is the file string's hash.
        return file == null? 0: file.hashCode();
    }

    public void progress(View v) {
        final SeekBar s = (SeekBar) v;
        // A max of 0 marks the duration as unknown; the first progress callback replaces it with
        // p.getDuration().
        s.setMax(0);
        p.setProgress(new Util.ReturnInterface<Integer>() {
            @Override
            public void get(Integer obj) {
                if (s.getMax() == 0) s.setMax(p.getDuration());
                s.setProgress(obj);
                updateView(R.id.c_duration, Util.toTime(obj));
            }
        });
        s.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set by the callback above arrives with fromUser false, so only user
                // drags seek and no seek loop forms.
                if (!fromUser) return;
                p.seekTo(progress);
            }
        });
    }

    @Override
    public int compareTo(Model another) {
        // Negates the String order of update_date, so later-sorting dates come first; comparisons
        // with non-Trip models fall back to Model's order.
        return another instanceof Trip? -this.update_date.compareTo(((Trip) another).update_date): super.compareTo(another);
    }
}
