/*
 * Base fragment that inflates a subclass's layout once, caches it in rootView, and reuses it each
 * time the fragment's view is re-created. On the first inflation it builds a cancelable progress
 * dialog with a transparent window background. It then wires an optional header title and two
 * optional right-hand image buttons, and runs the subclass hooks initView and initListener.
 * Subclasses supply getTitle, getlayout and initView, and may override clickOne and clickTwo to
 * react to the header buttons.
 */
package com.tortarel.JustErp.app.stallssync.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tortarel.JustErp.app.stallssync.R;

public abstract class CommonFragment extends Fragment {
    /**
     * Stays set across onCreateView calls; non-null means inflation, header wiring and initView
     * have already run for this instance.
     */
    protected View rootView;
    private TextView title;
    private ImageButton btn_right_one;
    private ImageButton btn_right_two;
    /**
     * Null until the first onCreateView, which is why showProgressDialog and dismissProgressDialog
     * check it before use.
     */
    protected Dialog dialog = null;

    public abstract String getTitle();

    public abstract int getlayout();

    /**
     * Called exactly once per instance, after rootView exists and the header is wired, so
     * implementations can look up views on rootView.
     */
    public abstract void initView();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            rootView = inflater.inflate(getlayout(), container, false);
            dialog = new Dialog(getContext(), R.style.progress_dialog);
            dialog.setContentView(R.layout.view_dialog_process);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Header wiring runs before initView, so a subclass overriding clickOne or clickTwo
            // can rely on the buttons already forwarding clicks.
            appandChild(rootView);
            if (getUserVisibleHint()) {

            }
            initView();
            initListener();
        } else {
            // A view can have only one parent, so the cached view is detached from its previous
            // container before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * No-op hook run once, right after initView.
     */
    public void initListener() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isVisible()) {

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Looks everything up on rootView, not on the view argument. A layout without one of the three
     * ids simply skips that widget.
     */
    public void appandChild(View view) {
        title=(TextView) rootView.findViewById(R.id.lbl_center_title);
        btn_right_one=(ImageButton) rootView.findViewById(R.id.btn_right_one);
        btn_right_two=(ImageButton) rootView.findViewById(R.id.btn_right_two);
        if (title!=null){
            title.setText(getTitle());
        }
        if (btn_right_one!=null){
            btn_right_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickOne(v);
                }
            });
        }
        if (btn_right_two!=null){
            btn_right_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTwo(v);
                }
            });
        }
    }

    public void clickOne(View v) {

    }

    public void clickTwo(View v) {

    }

    /**
     * Only shows the dialog once onCreateView has created it; calling earlier does nothing.
     */
    public void showProgressDialog() {
        if (dialog != null)
            dialog.show();
    }

    public void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
