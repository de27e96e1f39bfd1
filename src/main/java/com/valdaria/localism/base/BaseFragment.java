/*
 * Base fragment that sends the hardware back key to its own onBackPressed, whose default hands it
 * to the hosting activity. onResume makes the root view focusable and focused and attaches the key
 * listener, which reacts only to the key-down event of BACK. It also offers two toast helpers and
 * an empty updateDate hook for subclasses.
 */
package com.valdaria.localism.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

public class BaseFragment extends Fragment {


    /**
     * Consumes only the BACK key-down event; every other key, including BACK's key-up, returns
     * false and passes on.
     */
    public View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handlerResult = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                BaseFragment.this.onBackPressed();  // 实际处理Back的地方
                handlerResult = true;
            }
            return handlerResult;
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Before onCreateView has returned a view there is nothing to focus, so the listener is
        // not attached.
        if (getView() == null) {
            return;
        }
        getView().setFocusableInTouchMode(true);
        // The view must hold focus for the key listener to receive the back key.
        getView().requestFocus();
        getView().setOnKeyListener(mOnKeyListener);
    }

    public void onBackPressed() {
        getActivity().onBackPressed();
    }

    /**
     * Empty hook that subclasses override to refresh their content for a given schema.
     */
    public void updateDate(int schema) {

    }

    public void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

}
