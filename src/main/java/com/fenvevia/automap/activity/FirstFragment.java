package com.fenvevia.automap.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.navi.util.FirstFragmentClickListener;

import binding.FragmentBinding;

import common.AppHelper;

public class FirstFragment extends Fragment {

    public FragmentBinding binding;

    // Inflates the layout and binds its required views
    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(com.fenvevia.automap.R.layout.fragment_first, container, false);
        // Tracks which ID is being checked, so the exception names the first view that is missing.
        int missingId = com.fenvevia.automap.R.id.button_first;
        Button button = (Button) AppHelper.findChildView(view, com.fenvevia.automap.R.id.button_first);
        if (button != null) {
            missingId = com.fenvevia.automap.R.id.textview_first;
            if (AppHelper.findChildView(view, com.fenvevia.automap.R.id.textview_first) != null) {
                // The layout root must be a ConstraintLayout, otherwise this cast throws.
                ConstraintLayout layout = (ConstraintLayout) view;
                binding = new FragmentBinding(layout, button, 0);
                return layout;
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    // Drops the view binding
    @Override
    public final void onDestroyView() {
        // Clearing the binding means onViewCreated must not run again until onCreateView has
        // rebuilt it.
        mCalled = true;
        binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Requires the binding set by onCreateView. If it is null, this throws.
        binding.button.setOnClickListener(new FirstFragmentClickListener(this));
    }

}
