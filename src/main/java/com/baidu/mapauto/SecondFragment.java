package com.baidu.mapauto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import databinding.FragmentBinding;
import listener.SecondFragmentClickListener;
import util.ViewUtils;

public class SecondFragment extends Fragment {

    public FragmentBinding binding;

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        View view = inflater.inflate(com.fenvevia.automap.R.layout.fragment_second, container, false);
        // id always holds the view currently being checked, so the exception reports the first one
        // missing. With button_second present but textview_second absent, it names
        // textview_second.
        int id = com.fenvevia.automap.R.id.button_second;
        Button button = (Button) ViewUtils.findChildViewById(view, com.fenvevia.automap.R.id.button_second);
        if (button != null) {
            id = com.fenvevia.automap.R.id.textview_second;
            if (ViewUtils.findChildViewById(view, com.fenvevia.automap.R.id.textview_second) != null) {
                // The cast requires the root view of fragment_second to be a ConstraintLayout.
                ConstraintLayout layout = (ConstraintLayout) view;
                binding = new FragmentBinding(layout, button, 1);
                return layout;
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        binding.button.setOnClickListener(new SecondFragmentClickListener(this));

    }

    @Override
    public final void onDestroyView() {
        mCalled = true;
        // binding is null after this, so any later use of binding.button throws.
        binding = null;
    }

}
