/*
 * Shows a foldable listen area above a web page of selected articles, which is hosted in a child
 * WebViewFragment loaded from selectArticleUrl. The fold and extend images hide and show the
 * listen area and swap their own visibility. A back press pops the activity's fragment back stack
 * at once and reports the press as handled.
 */
package com.cyvolio.deepvoice.plugin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyvolio.deepvoice.R;
import com.cyvolio.deepvoice.listener.ActivityBackPressedListener;
import com.cyvolio.deepvoice.webview.WebViewFragment;

public class MainFragment extends Fragment implements ActivityBackPressedListener
        , View.OnClickListener {

    /**
     * The area hidden by the fold image and shown again by the extend image.
     */
    View listenView;
    View selectView;
    View mainView;
    ImageView foldImg;
    ImageView extendImg;

    /**
     * Given to the WebViewFragment only when the child is first added.
     */
    String selectArticleUrl = "http://listen.example/#channel";

    public static Fragment newInstance() {
        return new MainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_frag, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // This must run after the view exists, because select_container is in this fragment's
        // layout. The page is this fragment's child, added once; a view created again gets the
        // child that is already there.
        if (getChildFragmentManager().findFragmentById(R.id.select_container) == null) {
            getChildFragmentManager().beginTransaction().
                    add(R.id.select_container,
                            WebViewFragment.newInstance(selectArticleUrl)).commit();
        }
        listenView = view.findViewById(R.id.listen_container);
        selectView = view.findViewById(R.id.select_container);
        mainView = view.findViewById(R.id.mainView);
        foldImg = (ImageView) view.findViewById(R.id.fold_img);
        extendImg = (ImageView) view.findViewById(R.id.extend_img);
        // Both images share this fragment's onClick, which tells them apart by view id.
        foldImg.setOnClickListener(this);
        extendImg.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // After either click, only the image that undoes it is shown.
        if (v.getId() == R.id.fold_img) {
            listenView.setVisibility(View.GONE);
            foldImg.setVisibility(View.GONE);
            extendImg.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.extend_img) {
            listenView.setVisibility(View.VISIBLE);
            foldImg.setVisibility(View.VISIBLE);
            extendImg.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Pops synchronously and returns true whether or not there was an entry to pop.
        getActivity().getSupportFragmentManager().popBackStackImmediate();
        return true;
    }

}
