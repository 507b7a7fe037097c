/*
 * Base dialog fragment that builds its view through a view binding. onCreate passes the arguments
 * and then any saved state to restoreState, so a saved value overrides an argument with the same
 * key. onCreateView inflates the binding and returns its root, onViewCreated calls setUpUI once
 * the view is in place, and onDestroyView drops the binding. Callers set and read the data-loaded
 * flag; nothing here changes it.
 */
package com.galmenix.fm.ypylibs.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import androidx.viewbinding.ViewBinding;

/**
 * Dialog twin of YPYFragment: state from the arguments and then the saved state through
 * restoreState, views set up in setUpUI.
 */
public abstract class YPYDialogFragment<B extends ViewBinding> extends DialogFragment {
    /**
     * Set between onCreateView and onDestroyView.
     */
    protected B binding;

    private boolean dataLoaded;

    protected abstract B createViewBinding(LayoutInflater inflater, ViewGroup container);

    /**
     * Runs once the view exists.
     */
    public abstract void setUpUI();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(getArguments());
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createViewBinding must return a non-null binding, since its root is returned at once.
        binding = createViewBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The binding is null from here until the next onCreateView, so the dropped view hierarchy
        // is not kept while the dialog fragment object lives on; code that may run without a view
        // must check it.
        binding = null;
    }

    /**
     * Reads the dialog's state; called with the arguments (possibly null) and then with the saved
     * state.
     */
    public void restoreState(Bundle bundle) {
    }

    /**
     * Starts the first load.
     */
    public void startLoadData() {
    }

    /**
     * A dialog is never the selected pager tab: one marked as a tab loads only through
     * startLoadData.
     */
    public boolean isSelectedTab() {
        return false;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }
}
