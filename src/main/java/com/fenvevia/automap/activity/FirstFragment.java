package com.fenvevia.automap.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.m_2;

import app.navi.util.FirstFragmentClickListener;

import binding.FragmentBinding;

import common.AppHelper;

public class FirstFragment extends m_2 {

    public FragmentBinding binding;

    // Inflates the layout and binds its required views
    @Override
    public final View C(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(com.fenvevia.automap.R.layout.fragment_first, container, false);
        // Tracks which ID is being checked, so the exception names the first view that is missing.
        int missingId = com.fenvevia.automap.R.id.button_first;
        Button button = (Button) AppHelper.findChildView(view, com.fenvevia.automap.R.id.button_first);
        if (button != null) {
            missingId = com.fenvevia.automap.R.id.textview_first;
            if ((TextView) AppHelper.findChildView(view, com.fenvevia.automap.R.id.textview_first) != null) {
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
    public final void D() {
        // Clearing the binding means L must not run again until C has rebuilt it.
        E = true;
        binding = null;
    }

    @Override
    public final void L(View view) {
        // Requires the binding set by C. If it is null, this throws.
        binding.button.setOnClickListener(new FirstFragmentClickListener(this));
    }

}
