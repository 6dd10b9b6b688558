/*
 * Root model of the app frame. updateData builds the side menu as an ordered map from buttons to
 * content models. Buttons mapped to null run their own action instead. currentModel decides what
 * getbody puts in the frame body and what title the action bar shows. changeModel switches it and
 * redraws both. updateData must run before getMenu or any menu click, because it fills menu and
 * beranda.
 */
package com.bi.kalam.model;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.bi.Util;
import com.bi.fragment.ModelFragment;
import com.bi.kalam.Constant;
import com.bi.kalam.R;
import com.bi.kalam.TSApp;
import com.bi.model.ButtonModel;
import com.bi.model.Model;
import com.bi.model.Models;
import com.bi.model.WrapperModel;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class TS extends Models<ButtonModel> {

    private static final long serialVersionUID = -5816177821485851604L;
    public transient Models<ButtonModel> menus;
    /**
     * Insertion order is the order the entries appear in the side menu. A null value marks a
     * button that handles its own click.
     */
    public transient LinkedHashMap<ButtonModel, Model> menu = new LinkedHashMap<ButtonModel, Model>();
    /**
     * Used only by entries mapped to a model. It closes the menu and then shows the chosen model.
     */
    public transient Util.ReturnInterface<ButtonModel> menuClick = new Util.ReturnInterface<ButtonModel>() {

        @Override
        public void get(ButtonModel obj) {
            Model m = menu.get(obj);
            toggleMenu(currentView, false);
            changeModel(m);
        }
    };
    public transient Model currentModel;
    public transient boolean toggle = false;
    public transient ActionBar ab;

    /**
     * A single shared tutorial pager across all instances. Its callback closes the view it is
     * given.
     */
    public final static Intro intro = new Intro(new Util.ReturnInterface<View>() {
        @Override
        public void get(View v) {
            clickfinish(v);
        }
    }, R.drawable.img_dengar, R.drawable.img_simpan, R.drawable.img_unduh, R.drawable.img_bagi);

    public void changeModel(Model m) {
        // Ignores null and the model already shown, so choosing the current entry only closes the
        // menu.
        if (m != null && m != currentModel) {
            currentModel = m;
            updateView();
            // The custom action bar view is redrawn too, so its title follows the new model.
            if (ab != null && ab.getCustomView() != null) {
                Log.v("MENU", "" + ab.getCustomView());
                updateView(ab.getCustomView());
            }
        }
    }

    public static final String MENU = "MENU";
    public transient MainContainer beranda;

    public TS() {
        // Starts with no buttons. getMenu fills the list from the map.
        super("Menu", R.layout.listview, new ButtonModel[]{});

    }

    public static final String BASE_IMAGE_URL = "assets://example_%s.jpg";

    public Object getbody(View v) {
        // v's context must be a SlidingFragmentActivity, or the cast throws.
        SlidingMenu slidingMenu = ((SlidingFragmentActivity) v.getContext()).getSlidingMenu();
        // Swipe-to-open only from the edge except on the home screen
        if (currentModel != beranda)
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        else
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        return ModelFragment.init(v.getContext(), currentModel);
    }

    @Override
    public CharSequence getTitle() {
        Log.v("MENU:T:", currentModel + "");
        // Falls back to a fixed title before any model is chosen.
        return Util.font(currentModel != null ? currentModel.getTitle() : "Kalam", TSApp.RobotoLight);
    }

    public CharSequence gettitle() {
        return getTitle();
    }

    public void updateData(final Context ctx) {
        Log.v("MENU:X:", menu + "");
        // Each call replaces the map, so buttons from an earlier call no longer resolve in
        // menuClick.
        menu = new LinkedHashMap<ButtonModel, Model>();
        Profile.getCurrent();
        beranda = Util.get(MainContainer.class);
        beranda.reload((Context) null);
        menu.put(new ButtonModel("Beranda", 0, menuClick), beranda);
        menu.put(new ButtonModel("Perpustakaan Saya", 0, menuClick),
                new WrapperModel<Model>(beranda, R.layout.bookmark, "Perpustakaan Saya"));
        menu.put(new ButtonModel("Toko Contoh", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(v);
                Util.openLink(v.getContext(), "http://shop.example/");
                Util.loadUntilPause(v.getContext(), "Mohon Menunggu");
            }
        }), null);
        menu.put(new ButtonModel("Tentang Kami", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(v);
                new About().showAsActivity(v.getContext());
            }
        }), null);
        menu.put(new ButtonModel("Tutorial", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu(v);
                intro.showAsActivity(v.getContext());
            }
        }), null);
        menu.put(
                new ButtonModel("Infaq", 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleMenu(v);
                        Util.get(Subscribe.class).showAsActivity(v.getContext());
                    }
                }), null);
        // Blank entry used as a separator
        menu.put(new ButtonModel("", 0), null);
        menu.put(new ButtonModel("Log Out", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Profile.logout(v.getContext());
            }
        }), null);
        // Set directly and not through changeModel, so nothing is redrawn here.
        currentModel = beranda;
    }

    /**
     * Linear search on each button's text. The first match wins and null means no match.
     */
    public ButtonModel getMenu(String id) {
        for (ButtonModel m : menu.keySet())
            if (m.toString().equals(id)) return m;
        return null;
    }

    public void menu(View v) {
        Util.touchAlpha(v);
    }

    public void clickmenu(View v) {
        toggleMenu(v);
    }

    /**
     * Does nothing when the activity has no sliding menu.
     */
    public static void toggleMenu(View v) {
        Activity a = getActivity(v);
        if (a instanceof SlidingFragmentActivity) {
            ((SlidingFragmentActivity) a).toggle();
        }
    }

    public static void toggleMenu(View v, boolean show) {
        Activity a = getActivity(v);
        if (a instanceof SlidingFragmentActivity) {
            if (!show) {
                ((SlidingFragmentActivity) a).showContent();
            } else {
                ((SlidingFragmentActivity) a).showMenu();
            }
        }
    }

    @Override
    public Model getMenu() {
        // Rebuilds the list from the map on each call, so the menu reflects the latest updateData.
        getTimeline().clear();
        getTimeline().addAll(menu.keySet());
        return new WrapperModel<Model>(this, R.layout.menu, "Menu");
    }

    @Override
    public int getLayout() {
        return R.layout.app_frame;
    }

    @Override
    public void setActionBar(ActionBar ab) {
        // Kept so that changeModel can refresh the custom view later.
        this.ab = ab;
        ab.setCustomView(R.layout.action_bar_cust);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        getData(ab.getCustomView(), -1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater, Context ctx, int id) {
        // The icon's resource id also serves as the item id, and onOptionsItemSelected matches on
        // it.
        menu.add(0, android.R.drawable.ic_menu_rotate, 0, "Ambil Ulang").setIcon(
                android.R.drawable.ic_menu_rotate);
        super.onCreateOptionsMenu(menu, inflater, ctx, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item, final View view) {
        if (item.getItemId() == android.R.drawable.ic_menu_rotate) {
            // The reload reply is handed to the home model. super is still called for every item.
            Constant.RELOAD.requestAsync(view.getContext(), new Util.ReturnInterface<MainContainer>() {
                @Override
                public void get(MainContainer obj) {
                    beranda.reload(obj);
                }
            }, 2);
        }

        return super.onOptionsItemSelected(item, view);
    }

    public List<ButtonModel> getMenus() {
        // Copied so that removing the first entry leaves menus unchanged. An empty timeline makes
        // remove(0) throw.
        List<ButtonModel> m = new ArrayList<ButtonModel>(menus.getTimeline());
        m.remove(0);
        return m;
    }

    public boolean isReady() {
        return true;
    }

}
