/*
 * Inflates its layout, requires a button and a text view in it, and keeps the root and button in a
 * FragmentBinding. onViewCreated then hooks that button to a click listener, and onDestroyView
 * drops the binding.
 */
package com.baidu.mapauto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import databinding.FragmentBinding;
import listener.FirstFragmentClickListener;
import util.ViewUtils;

public class FirstFragment extends Fragment {

    public FragmentBinding binding;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(com.fenvevia.automap.R.layout.fragment_first, container, false);
        // id tracks the lookup in progress, so a failure reports that view: if the button is found
        // but the text view is missing, the exception gives the text view's resource name.
        int id = com.fenvevia.automap.R.id.button_first;
        Button button = (Button) ViewUtils.findChildViewById(view, com.fenvevia.automap.R.id.button_first);
        if (button != null) {
            id = com.fenvevia.automap.R.id.textview_first;
            if (ViewUtils.findChildViewById(view, com.fenvevia.automap.R.id.textview_first) != null) {
                ConstraintLayout layout = (ConstraintLayout) view;
                binding = new FragmentBinding(layout, button, 0);
                return layout;
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        // binding was set by onCreateView, which runs before this method, so binding.button is the
        // button checked there.
        binding.button.setOnClickListener(new FirstFragmentClickListener(this));

    }

    @Override
    public final void onDestroyView() {
        mCalled = true;
        binding = null;
    }

}
