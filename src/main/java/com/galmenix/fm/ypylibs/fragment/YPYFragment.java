/*
 * Base fragment that builds its view through a view binding and keeps the lifecycle bookkeeping
 * its subclasses share. onCreate passes the arguments and then any saved state to
 * restoreStateFromBundle, so saved values override arguments. onCreateView inflates the binding
 * and keeps its root in rootView, onActivityCreated runs setUpUI, and onDestroyView clears both
 * references. The firstTab and dataLoaded flags are only set and read by callers, with resetData
 * clearing dataLoaded. The many empty methods are hooks for subclasses to override.
 */
package com.galmenix.fm.ypylibs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import androidx.viewbinding.ViewBinding;

/**
 * Base fragment over a view binding. Its state comes from the arguments and then from the saved
 * state, both through restoreStateFromBundle; the subclass sets its views up in setUpUI.
 */
public abstract class YPYFragment<B extends ViewBinding> extends Fragment {
    /**
     * Argument key read by getScreenName.
     */
    private static final String KEY_NAME_SCREEN = "name_screen";

    /**
     * Set between onCreateView and onDestroyView.
     */
    protected B viewBinding;
    protected View rootView;
    /**
     * The items the fragment shows, for subclasses that keep them here.
     */
    protected ArrayList<?> listModels;

    private boolean firstTab;
    private boolean dataLoaded;

    protected abstract B createBinding(LayoutInflater inflater, ViewGroup container);

    /**
     * Runs once the view exists.
     */
    public abstract void setUpUI();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreStateFromBundle(getArguments());
        // Runs only on re-creation; on first creation only the arguments are read.
        if (savedInstanceState != null)
            restoreStateFromBundle(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewBinding = createBinding(inflater, container);
        // rootView is the same view as the binding's root and is cleared together with it.
        rootView = viewBinding.getRoot();
        return rootView;
    }

    /**
     * Runs setUpUI once the activity's onCreate is done: a fragment that a layout declares gets its
     * view while the activity is still being set up.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both references are null from here until the next onCreateView; subclass code that may
        // run without a view must check them first.
        viewBinding = null;
        rootView = null;
    }

    /**
     * Reads the fragment's state; called with the arguments (possibly null) and then with the
     * saved state.
     */
    public void restoreStateFromBundle(Bundle bundle) {
    }

    /**
     * Starts the first load; a tab calls it when it is selected.
     */
    public void loadInitialData() {
    }

    /**
     * True for the tab shown first, which loads without being selected.
     */
    public boolean isSelectedTab() {
        // The flag is only what setFirstTab last stored; it does not follow the pager's actual
        // selection.
        return firstTab;
    }

    public void setFirstTab(boolean firstTab) {
        this.firstTab = firstTab;
    }

    /**
     * Forgets the load, so the next loadInitialData loads again; notify also redraws the list.
     */
    public void resetData(boolean notify) {
        // Only the flag is cleared; items already in listModels stay until the subclass replaces
        // them.
        dataLoaded = false;
        if (notify) {
            notifyDataChanged();
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }

    public void notifyDataChanged() {
    }

    public void notifyItemChanged(int position) {
    }

    /**
     * The title of the screen, from the argument "name_screen"; null when not given.
     */
    public String getScreenName() {
        Bundle args = getArguments();
        return args != null ? args.getString(KEY_NAME_SCREEN) : null;
    }

    /**
     * True when the fragment consumed the back press.
     */
    public boolean handleBackPressed() {
        return false;
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    /**
     * True while the fragment is loading or scrolling.
     */
    public boolean isBusy() {
        return false;
    }
}
