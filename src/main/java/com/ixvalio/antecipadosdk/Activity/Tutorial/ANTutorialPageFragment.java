package com.ixvalio.antecipadosdk.Activity.Tutorial;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvalio.antecipadosdk.Fragments.FragmentBase;
import com.ixvalio.antecipadosdk.Utils.ANFonts;

/**
 * The lint warning about the non-default constructor is suppressed. The layout id is kept in the
 * arguments bundle, so a page the system recreates with the default constructor still has it.
 */
@SuppressLint("ValidFragment")
public class ANTutorialPageFragment extends FragmentBase {

    private static final String RESOURCE = "resource";

    private int resource;

    public ANTutorialPageFragment(){ }

    public ANTutorialPageFragment(int resource){
        this();
        Bundle arguments = new Bundle();
        arguments.putInt(RESOURCE, resource);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        resource = getArguments().getInt(RESOURCE);
        ViewGroup rootView = (ViewGroup) inflater.inflate(resource, container, false);

        Typeface typeNexa = ANFonts.getNexaFont(getActivity());

        // Only direct TextView children get the font. Nested views keep their own typeface.
        for( int i = 0; i < rootView.getChildCount(); i++ ) {
            if (rootView.getChildAt(i) instanceof TextView) {
                ((TextView) rootView.getChildAt(i)).setTypeface(typeNexa);
            }
        }

        return rootView;
    }
}
